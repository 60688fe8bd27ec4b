/*
 * Implements the update contract by running each call's statements inside ExeBase.inTransaction,
 * so they commit or roll back together and the result tells whether the commit happened. Every SQL
 * string passes through parseHzSql before it is prepared. Statements run in the map's iteration
 * order, which the caller's choice of map decides.
 */
package com.evtetec.db.access.def;

import com.evtetec.db.access.IExeUpdate;
import com.evtetec.db.module.StorageBlob;
import com.evtetec.db.module.StorageClob;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 提供执行数据库更新相关SQL方法的默认实现类，每次调用在一个事务中执行
 */
public class ExeUpdate extends ExeBase implements IExeUpdate {

	/**
	 * 每个SQL执行一次，map的值为该SQL的参数序列
	 */
	@Override
	public boolean executeUpdate(String dbIdentifier, Map<String, ? extends Collection<?>> mapSqlParameters) {
		return inTransaction(dbIdentifier, conn -> {
			for (Map.Entry<String, ? extends Collection<?>> entry : mapSqlParameters.entrySet()) {
				try (PreparedStatement pstmt = conn.prepareStatement(parseHzSql(dbIdentifier, entry.getKey()))) {
					// A null collection becomes null and binds nothing.
					setParameters(pstmt, toList(entry.getValue()));
					pstmt.executeUpdate();
				}
			}
		});
	}

	@Override
	public boolean executeUpdate(String dbIdentifier, String sql, List lstParameters) {
		// A null list becomes empty, and the raw cast lets the single SQL reuse the map overload.
		Map<String, List> map = Collections.singletonMap(sql, lstParameters == null ? new ArrayList<>() : lstParameters);
		return executeUpdate(dbIdentifier, (Map) map);
	}

	/**
	 * 每个SQL按其参数序列的序列批量执行
	 */
	@Override
	public boolean executeMultiUpdate(String dbIdentifier, Map<String, ? extends Collection<?>> mapSqlParameters) {
		return inTransaction(dbIdentifier, conn -> {
			for (Map.Entry<String, ? extends Collection<?>> entry : mapSqlParameters.entrySet()) {
				try (PreparedStatement pstmt = conn.prepareStatement(parseHzSql(dbIdentifier, entry.getKey()))) {
					for (Object parameters : entry.getValue()) {
						// Each element must itself be a collection: [[1, x], [2, y]] for insert
						// into t(a,b) values(?,?) batches two rows.
						setParameters(pstmt, toList((Collection<?>) parameters));
						pstmt.addBatch();
					}
					for (int count : pstmt.executeBatch()) {
						// A failed slot aborts the whole transaction; a BatchUpdateException from
						// the driver rolls back the same way.
						if (count == Statement.EXECUTE_FAILED) {
							throw new IllegalStateException("批量执行失败：" + entry.getKey());
						}
					}
				}
			}
		});
	}

	/**
	 * 参数序列为：[CLOB内容, 主键(为空时新增), 对象ID]
	 */
	@Override
	public boolean updateClob(String dbIdentifier, String tableName, String columnName, List lstParameters) {
		StorageClob clob = new StorageClob();
		clob.setTableName(tableName);
		clob.setColumnName(columnName);
		// Read before the transaction starts, so an empty list or a non-String element throws to
		// the caller instead of returning false.
		clob.setClobContent((String) lstParameters.get(0));
		clob.setId(lstParameters.size() > 1 ? (String) lstParameters.get(1) : null);
		clob.setObjectId(lstParameters.size() > 2 ? (String) lstParameters.get(2) : null);
		// The processor is created inside the work, so a bad class name rolls back and returns
		// false.
		return inTransaction(dbIdentifier, conn -> getLobProcessorClass(dbIdentifier).saveUpdateClob(conn, clob));
	}

	/**
	 * 更新主键为idValue的记录的BLOB内容
	 */
	@Override
	public boolean updateBlob(String dbIdentifier, String tableName, String columnName, InputStream inputStream, String idValue) {
		StorageBlob blob = new StorageBlob();
		blob.setTableName(tableName);
		blob.setColumnName(columnName);
		blob.setContent(inputStream);
		blob.setId(idValue);
		// The stream is handed to the processor and not closed here.
		return inTransaction(dbIdentifier, conn -> getLobProcessorClass(dbIdentifier).saveUpdateBlob(conn, blob));
	}

	/**
	 * Copying gives setParameters indexed access in the collection's iteration order.
	 */
	private static List toList(Collection<?> parameters) {
		return parameters == null ? null : new ArrayList<>(parameters);
	}
}
