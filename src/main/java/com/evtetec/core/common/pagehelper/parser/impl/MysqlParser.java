/*
 * Adapts queries for MySQL. getKey supplies this dialect's expressions, and dealHqlConcat maps the
 * HQL_CONCAT token to CONCAT. getPageSql appends "limit ?,?" to the whole query, or to the
 * parenthesized subquery before an HQL_PAGE marker. setPageParameter supplies startRow and
 * pageSize for the two markers, in that order.
 */
package com.evtetec.core.common.pagehelper.parser.impl;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import com.github.pagehelper.Page;
import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 *  MySql的解析
 */
public  class MysqlParser extends AbstractParser {
    // 关键字参数集合
	private  static String[] MYSQL =   {   "CONCAT"
																											,"NOW()"
																											,"DATE_FORMAT(HQL_TMP_PARA,'%Y-%m-%d')"
																											,"TIME_FORMAT(HQL_TMP_PARA,'%H:%i:%S')"
																											,"SUBSTRING"
																											,"DATE_ADD(HQL_TMP_PARA_DATE,INTERVAL HQL_TMP_PARA_NO MONTH)"
																											,"INSTR(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)"
																											,"CHAR_LENGTH"
																											,"REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)"
																											,"DATE_FORMAT(HQL_TMP_PARA,'%Y-%m')"
																											,"DATE_FORMAT(HQL_TMP_PARA,'%Y')"
																											,"DATE_FORMAT(HQL_TMP_PARA,'%Y-%m-%d %H:%i')"
																											,"DATE_FORMAT(HQL_TMP_PARA,'%Y-%m-%d %H:%i:%S')"
																											,"CAST(HQL_TMP_PARA AS SIGNED)"
																											,"CAST(HQL_TMP_PARA AS CHAR)"
																											,"STR_TO_DATE(HQL_TMP_PARA,'%Y-%m-%d %H:%i:%S')"
                                                     } ;

	/**
	 * 获取对应KEY
	 *  
	 * @return String
	 */
	protected String[] getKey() {
		// Each index matches the same slot in the other dialects' arrays. For example, index 7 is
		// CHAR_LENGTH here and LENGTH in the || dialects.
		return MYSQL;
	}

	/**
	 * 特定DB处理concat
	 */
	public String dealHqlConcat(String sql) {
		// Every HQL_CONCAT becomes CONCAT, and its argument list is left as written, because
		// CONCAT takes any number of arguments.
		return sql.replaceAll("HQL_CONCAT", MYSQL[0]);
	}

	/**
	 * sql分页处理
	 */
	public String getPageSql(String sql) {
		if(super.isSubPage(sql)) return dealPageHql(sql);
		StringBuilder sqlBuilder = new StringBuilder(sql.length() + 14);
		sqlBuilder.append(sql);
		// In limit offset,count, the first ? is the number of rows to skip and the second is the
		// page length.
		sqlBuilder.append(" limit ?,?");
		return sqlBuilder.toString();
	}

	/*
	 * 参数映射
	 */
	public List<ParameterMapping> getPageParameterMapping(
			Configuration configuration, BoundSql boundSql) {
		return super.pageParameterMapping(configuration, boundSql);
	}
	/*
	 * 参数封装
	 */
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql, Page<?> page){
		Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
		// With startRow 20 and pageSize 10, the query gets limit 20,10, which returns rows 21 to
		// 30.
		paramMap.put("First_PageHelper", page.getStartRow());
	    paramMap.put("Second_PageHelper", page.getPageSize());
	    return paramMap;
	}
	
	/**
	 * 处理分页处理
	 * @param sql
	 * @return
	 */
	 private String dealPageHql(String sql) {
		// The (?1) recursion matches one balanced parenthesized block, at any nesting depth, that
		// is followed by HQL_PAGE. Only the first such block is handled.
		Matcher matcher =  Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE").matcher(sql);
		boolean result = matcher.find();
		StringBuffer sb = new StringBuffer();
		if(!result) return sql;
		String content = matcher.group(1);
		if(StringUtil.hasValue(content) &&  content.startsWith("(") && content.endsWith(")")) {
			content = content.substring(1,content.length() - 1);
			// Only the inner query gets the limit, so the outer statement keeps all its rows and
			// its HQL_PAGE alias.
			content = "("+content+" limit ?,?) HQL_PAGE";
			matcher.appendReplacement(sb, content);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
