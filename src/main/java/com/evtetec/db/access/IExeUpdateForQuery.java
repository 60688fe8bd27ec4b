/*
 * Runs several updates on a connection supplied by the caller, such as one kept open by a locking
 * query.
 */
package com.evtetec.db.access;

import java.sql.Connection;
import java.util.LinkedHashMap;

/**
 * 在查询锁定记录的连接上执行更新
 */
public interface IExeUpdateForQuery {

	boolean executeMultiUpdateForQuery(String dbIdentifier, LinkedHashMap mapSqlParameters, Connection conn, boolean autoComm);
}
