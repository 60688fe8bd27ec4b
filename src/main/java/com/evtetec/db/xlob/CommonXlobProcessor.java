/*
 * Reads and writes CLOB and BLOB content through plain JDBC streams. Reading copies a Clob's
 * character stream into a String, or a Blob's binary stream into an output stream the caller owns.
 * Saving takes a StorageBlob or StorageClob and inserts a new row with a fresh UUID as its ID when
 * the record has no ID; otherwise it updates the content column of the row with that ID. The
 * generated ID is written back onto the record. Statements run on the caller's connection, and
 * nothing here commits or closes it.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.db.module.StorageBlob;
import com.evtetec.db.module.StorageClob;
import com.evtetec.exception.HorizonException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 通用的大字段处理类（标准JDBC流方式）
 */
public class CommonXlobProcessor implements XlobProcessor {

	/**
	 * Blank strings count as empty, so a table or column name made only of spaces is rejected in
	 * the same way as null.
	 */
	protected boolean isNullOrEmpty(String str) {
		return str == null || str.trim().isEmpty();
	}

	@Override
	public String getClobContent(Clob clob) throws Exception {
		if (clob == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try (Reader reader = clob.getCharacterStream()) {
			char[] buff = new char[1024];
			int len;
			// Characters are appended in chunks of up to 1024 until the stream ends; a null Clob
			// gives null, and an empty one gives an empty string.
			while ((len = reader.read(buff)) > 0) {
				sb.append(buff, 0, len);
			}
		}
		return sb.toString();
	}

	@Override
	public void getBlob(Blob blob, OutputStream out) throws Exception {
		if (blob == null) {
			return;
		}
		try (InputStream in = blob.getBinaryStream()) {
			// transferTo copies until the end of the stream and leaves out open, so the caller
			// keeps ownership of it.
			in.transferTo(out);
		}
	}

	//保存或更新StorageBlob对象
	@Override
	public void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws Exception {
		if (conn == null) {
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		}
		if (storageBlob == null) {
			throw new HorizonException("参数storageBlob为null.[the parameter storageBlob is null.]");
		}
		String tableName = storageBlob.getTableName();
		if (isNullOrEmpty(tableName)) {
			throw new HorizonException("StorageBlob对象中没有设置表名.[the StorageBlob object hasn't the table name.]");
		}
		String columnName = storageBlob.getColumnName();
		if (isNullOrEmpty(columnName)) {
			throw new HorizonException("StorageBlob对象中没有设置Blob字段名.[the StorageBlob object hasn't the blob column name.]");
		}
		InputStream inputStream = storageBlob.getContent();
		if (inputStream == null) {
			throw new HorizonException("StorageBlob对象中没有设置内容（InputStream对象）.[the StorageBlob object hasn't content(An InputStream object).]");
		}
		// This try-with-resources closes the record's content stream after either statement, so
		// the same StorageBlob cannot supply its content a second time.
		try (InputStream in = inputStream) {
			if (storageBlob.isNew()) {
				// newId checks the object ID and throws before anything is written; the new ID is
				// stored on the record, so a later save of the same record takes the update
				// branch.
				storageBlob.setId(newId(storageBlob.getObjectId()));
				try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO " + tableName + "(ID,OBJECT_ID," + columnName + ") VALUES(?,?,?)")) {
					pstmt.setString(1, storageBlob.getId());
					pstmt.setString(2, storageBlob.getObjectId());
					pstmt.setBinaryStream(3, in);
					pstmt.executeUpdate();
				}
			} else {
				try (PreparedStatement pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?")) {
					pstmt.setBinaryStream(1, in);
					pstmt.setString(2, storageBlob.getId());
					pstmt.executeUpdate();
				}
			}
		}
	}

	//保存或更新StorageClob对象
	@Override
	public void saveUpdateClob(Connection conn, StorageClob storageClob) throws Exception {
		if (conn == null) {
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		}
		if (storageClob == null) {
			throw new HorizonException("参数storageClob为null.[the parameter storageClob is null.]");
		}
		// Only a null table name triggers the default, and the column name is overwritten together
		// with it, so a column name set without a table name is replaced.
		if (storageClob.getTableName() == null) {
			storageClob.setTableName("TA_HORIZON_CLOB");
			storageClob.setColumnName("CLOB_CONTENT");
		}
		// Null content is written as an empty string, so this method never sets the column to
		// null.
		String content = storageClob.getClobContent() == null ? "" : storageClob.getClobContent();
		if (storageClob.isNew()) {
			String id = newId(storageClob.getObjectId());
			storageClob.setId(id);
			try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO " + storageClob.getTableName() + "(ID,OBJECT_ID," + storageClob.getColumnName() + ") VALUES(?,?,?)")) {
				pstmt.setString(1, id);
				pstmt.setString(2, storageClob.getObjectId());
				pstmt.setCharacterStream(3, new StringReader(content));
				pstmt.executeUpdate();
			}
		} else {
			try (PreparedStatement pstmt = conn.prepareStatement("UPDATE " + storageClob.getTableName() + " SET " + storageClob.getColumnName() + "=? WHERE ID=?")) {
				pstmt.setCharacterStream(1, new StringReader(content));
				pstmt.setString(2, storageClob.getId());
				pstmt.executeUpdate();
			}
		}
	}

	/**
	 * 新记录必须有对象ID，返回新记录的主键
	 */
	private String newId(String objectId) {
		if (isNullOrEmpty(objectId)) {
			throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
		}
		// The object ID is only checked here and takes no part in the returned ID.
		return Access.getUUID();
	}
}
