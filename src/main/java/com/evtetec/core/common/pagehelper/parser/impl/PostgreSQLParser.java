/*
 * Adapts queries for PostgreSQL. getKey supplies this dialect's expressions, such as STRPOS and
 * interval arithmetic. getPageSql appends "limit ? offset ?" to the whole query, or only to the
 * parenthesized subquery before an HQL_PAGE marker. setPageParameter fills the two markers with
 * pageSize and then startRow, matching that limit-then-offset order.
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
 *  postgresql的sql解析
 */
public class PostgreSQLParser extends AbstractParser {
    // 关键字参数集合
	  private static final String[] POSTGRESQL =  {   " || ",
	   																																"TO_TIMESTAMP(to_char(now(),'yyyy-mm-dd hh24:mi:ss'),'yyyy-mm-dd hh24:mi:ss')",
	  																		     													"TO_TIMESTAMP(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')", 
	  																		     													"TO_CHAR(HQL_TMP_PARA,'hh24:mi:ss')",
	  																		     													"SUBSTR",
	  																																	"HQL_TMP_PARA_DATE + interval 'HQL_TMP_PARA_NO MONTH'",
	  																																	"STRPOS(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)",
	   																																"LENGTH",
	   																																"REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
	   																																"TO_CHAR(HQL_TMP_PARA,'yyyy-mm')",
	                                                                                                "TO_CHAR(TO_DATE(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss'),'yyyy')",
	                                                                                                "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi')",
	   															     									  																  "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')",
	   															     									  																  "CAST(HQL_TMP_PARA AS INTEGER)",
	   															     									  																  "HQL_TMP_PARA",
	   															     									  																  "TO_TIMESTAMP(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')"
	                                                                                                 } ;

	/**
	 * 获取对应KEY
	 *  
	 * @return String
	 */
	protected String[] getKey() {
        // Each index lines up with the same slot in the other dialects' arrays. For example, slot
        // 6 is STRPOS here and INSTR for Oracle.
        return POSTGRESQL;
    		}

	/*
	 * 分页
	 */
	public String getPageSql(String sql) {
		if(super.isSubPage(sql))
			return dealPageHql(sql);
		StringBuilder sqlBuilder = new StringBuilder(sql.length() + 14);
		sqlBuilder.append(sql);
		// Here the first ? is the row count and the second is the number of rows skipped, which is
		// the reverse of MySQL's limit offset,count.
		sqlBuilder.append(" limit ? offset ?");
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
		// With pageSize 10 and startRow 20, the query gets limit 10 offset 20, which returns rows
		// 21 to 30.
		paramMap.put("First_PageHelper", page.getPageSize());
	    paramMap.put("Second_PageHelper", page.getStartRow());
	    return paramMap;
	}
	/**
	 * 处理分页处理
	 * @param sql
	 * @return
	 */
	 private String dealPageHql(String sql) {
			// The (?1) recursion matches one balanced parenthesized block, nested to any depth,
			// followed by HQL_PAGE. Only the first such block is changed.
			Matcher matcher =  Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE").matcher(sql);
			boolean result = matcher.find();
			StringBuffer sb = new StringBuffer();
			if(!result) return sql;
			String content = matcher.group(1);
			if(StringUtil.hasValue(content) &&  content.startsWith("(") && content.endsWith(")")) {
				content = content.substring(1,content.length() - 1);
				// Only the inner query is limited, and HQL_PAGE is put back after the closing
				// parenthesis, so the outer statement still refers to the subquery by that alias.
				content = "("+content+" limit ? offset ?) HQL_PAGE";
				matcher.appendReplacement(sb, content);
			}
			matcher.appendTail(sb);
			return sb.toString();
		}
}
