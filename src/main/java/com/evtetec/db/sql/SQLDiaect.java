/*
 * Each method takes the full SQL text and returns rewritten text, so the rewrites can be applied
 * one after another; implementations also supply the pagination and table-name queries inherited
 * from SQLParser.
 */
package com.evtetec.db.sql;

/**
 * 数据库方言：HZSQL_* 元函数转换为各数据库的函数
 */
public interface SQLDiaect extends SQLParser {

	String deal_HZSQL_CONCAT(String sql);

	String deal_HZSQL_REPLACE(String sql);

	String deal_HZSQL_INSTR(String sql);

	String deal_HZSQL_ADDMONTH(String sql);

	String deal_HZSQL_GETTIME(String sql);

	String deal_HZSQL_GETDATE(String sql);

	String deal_HZSQL_GETYM(String sql);

	String deal_HZSQL_GETYEAR(String sql);

	String deal_HZSQL_GETSYSDATE(String sql);

	String deal_HZSQL_GETDATETIME(String sql);

	String deal_HZSQL_LENGTH(String sql);

	String deal_HZSQL_SUBSTR(String sql);

	String deal_HZSQL_ORDERBY(String sql);
}
