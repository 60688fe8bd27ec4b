/*
 * Runs batched updates on a connection the caller already holds. Each map key is an SQL text
 * passed through parseHzSql, and each value is a collection of parameter collections, giving one
 * batch per key in map insertion order. With autoComm the method commits and passes the connection
 * to releaseDbResource; without it the connection is left open for the caller. Any exception is
 * logged, rolled back and released, and the method returns false instead of throwing.
 */
package com.evtetec.db.access.def;

import com.evtetec.db.access.IExeUpdateForQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在查询锁定记录的连接上批量更新；autoComm为true时提交并关闭连接，失败时回滚并关闭连接
 */
public class ExeUpdateForQuery extends ExeBase implements IExeUpdateForQuery {
	private static Logger logger = LoggerFactory.getLogger(ExeUpdateForQuery.class);

	@Override
	public boolean executeMultiUpdateForQuery(String dbIdentifier, LinkedHashMap mapSqlParameters, Connection conn, boolean autoComm) {
		try {
			for (Object o : mapSqlParameters.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				try (PreparedStatement pstmt = conn.prepareStatement(parseHzSql(dbIdentifier, (String) entry.getKey()))) {
					for (Object parameters : (Collection) entry.getValue()) {
						// Each parameter collection is copied into a new ArrayList, so
						// setParameters gets a list whatever Collection type the caller used.
						setParameters(pstmt, new ArrayList((Collection) parameters));
						pstmt.addBatch();
					}
					pstmt.executeBatch();
				}
			}
			if (autoComm) {
				conn.commit();
				releaseDbResource(conn, null, null);
			}
			return true;
		} catch (Exception e) {
			logger.error("更新失败：" + e.getMessage(), e);
			try {
				// A failed rollback is only logged, so the connection is still released and false
				// is still returned.
				conn.rollback();
			} catch (Exception ex) {
				logger.error(ex.getMessage());
			}
			releaseDbResource(conn, null, null);
			return false;
		}
	}
}
