/*
 * Database-specific builders for a single-page version of a query and for the query that lists
 * table names.
 */
package com.evtetec.db.sql;

import java.util.List;

/**
 * 数据库方言的分页与表名SQL
 */
public interface SQLParser {

	String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions);

	String getTableNameSql();
}
