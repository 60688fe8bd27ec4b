/*
 * Contract for a database-specific SQL parser used with PageHelper paging. One group of methods
 * takes SQL that contains the HQL_ markers and returns it rewritten, one method for each marker. A
 * second group builds the count query and the paged query from the original SQL, and supplies the
 * extra parameter mappings and parameter values those paged queries need.
 * isSupportedMappedStatementCache reports whether the parser allows mapped statement caching.
 */
package com.evtetec.core.common.pagehelper.parser;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import com.github.pagehelper.Page;

import java.util.List;
import java.util.Map;

public interface Parser {
	/**
	 * Each marker's value is its own name; for example, HQL_CONCAT holds the string HQL_CONCAT.
	 */
	public static final String HQL_CONCAT = "HQL_CONCAT";
	public static final String HQL_REPLACE = "HQL_REPLACE";
	public static final String HQL_INSTR = "HQL_INSTR";
	public static final String HQL_ADDMONTH = "HQL_ADDMONTH";
	public static final String HQL_GETTIME = "HQL_GETTIME";
	public static final String HQL_GETDATE = "HQL_GETDATE";
	public static final String HQL_GETYM = "HQL_GETYM";
	public static final String HQL_GETYEAR = "HQL_GETYEAR";
	public static final String HQL_GETDATETIME = "HQL_GETDATETIME";
	public static final String HQL_GETSYSDATE = "HQL_GETSYSDATE";
	public static final String HQL_LENGTH = "HQL_LENGTH";
	public static final String HQL_SUBSTR = "HQL_SUBSTR";
	public static final String HQL_TOINT = "HQL_TOINT";
	public static final String HQL_TOCHAR = "HQL_TOCHAR";
	public static final String HQL_TODATETIME = "HQL_TODATETIME";

	/**
	 * 参数hql语法处理
	 */
	public String dealHqlConcat(String sql);

	public String dealHqlReplace(String sql);

	public String dealHqlInstr(String sql);

	public String dealHqlAddmonth(String sql);

	public String dealHqlGettime(String sql);

	public String dealHqlGetdate(String sql);

	public String dealHqlGetym(String sql);

	public String dealHqlGetyear(String sql);

	public String dealHqlGetsysdate(String sql);

	public String dealHqlGetdatetime(String sql);

	public String dealHqlToDatetime(String sql);

	public String dealHqlLength(String sql);

	public String dealHqlSubstr(String sql);

	public String dealHqlToint(String sql);

	public String dealHqlTochar(String sql);

	/**
	 * Boolean answer from the implementing parser.
	 */
	boolean isSupportedMappedStatementCache();

	/**
	 * Takes the original SQL and returns the query used to count its rows.
	 */
	String getCountSql(String sql);

	/**
	 * Takes the original SQL and returns the query that fetches one page.
	 */
	String getPageSql(String sql);

	/**
	 * Builds the parameter mappings for the paged query from the configuration and the original
	 * bound SQL.
	 */
	List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql);

	/**
	 * Returns the parameter map for the paged query, built from the statement, its parameter
	 * object, the bound SQL and the page.
	 */
	Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql, Page<?> page);

}
