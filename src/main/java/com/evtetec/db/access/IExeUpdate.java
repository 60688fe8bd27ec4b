/*
 * Runs update SQL on the database named by the identifier; each method returns whether its work
 * succeeded.
 */
package com.evtetec.db.access;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 执行数据库更新SQL的接口
 */
public interface IExeUpdate {

	/**
	 * Each key is one SQL string, and its value holds the parameters for a single run.
	 */
	boolean executeUpdate(String dbIdentifier, Map<String, ? extends Collection<?>> mapSqlParameters);

	boolean executeUpdate(String dbIdentifier, String sql, List lstParameters);

	/**
	 * Each value holds one parameter collection per batched run of its SQL.
	 */
	boolean executeMultiUpdate(String dbIdentifier, Map<String, ? extends Collection<?>> mapSqlParameters);

	boolean updateClob(String dbIdentifier, String tableName, String columnName, List lstParameters);

	boolean updateBlob(String dbIdentifier, String tableName, String columnName, InputStream inputStream, String idValue);
}
