/*
 * Runs a query with auto-commit off and returns the still open connection under connection and the
 * mapped rows under list. The statement and result set are closed here, but the caller must commit
 * and close the connection. If anything fails after the connection is obtained, the connection is
 * closed and null comes back.
 */
package com.evtetec.db.access.def;

import com.evtetec.db.access.IExeQueryForUpdate;
import com.evtetec.db.resultset.ResultSetProcessorImpl4Object;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在未提交的连接上查询（select ... for update），返回 {connection: 连接, list: 结果}，
 * 连接交给 ExeUpdateForQuery 更新后提交并关闭
 */
public class ExeQueryForUpdate extends ExeBase implements IExeQueryForUpdate {
	private static Logger logger = LoggerFactory.getLogger(ExeQueryForUpdate.class);

	private ResultSetProcessorImpl4Object rsProcessor4Object = new ResultSetProcessorImpl4Object();

	@Override
	public Map getMultiObject(String dbIdentifier, String sql, List lstConditions, Class dataObjectClass) {
		// Outside the try, so a failure to get a connection is thrown to the caller instead of
		// returning null.
		Connection conn = getConnection(dbIdentifier);
		try {
			conn.setAutoCommit(false);
			try (PreparedStatement pstmt = conn.prepareStatement(parseHzSql(dbIdentifier, sql))) {
				setParameters(pstmt, lstConditions);
				try (ResultSet rs = pstmt.executeQuery()) {
					// The shared processor is given the target class before the rows are read.
					rsProcessor4Object.setDataObjectClass(dataObjectClass);
					Map<String, Object> result = new HashMap<>();
					result.put("connection", conn);
					result.put("list", rsProcessor4Object.getResultSet(rs));
					return result;
				}
			}
		} catch (Exception e) {
			logger.error("查询失败，sql: " + sql, e);
			releaseDbResource(conn, null, null);
			return null;
		}
	}
}
