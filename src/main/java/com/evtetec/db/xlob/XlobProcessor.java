/*
 * Contract for large-object access: reading CLOB text, streaming BLOB bytes to an output, and
 * saving StorageBlob or StorageClob records on a connection the caller supplies. Every method
 * declares Exception, so callers must handle checked failures.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.module.StorageBlob;
import com.evtetec.db.module.StorageClob;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;

/**
 * 大字段（CLOB/BLOB）处理接口
 */
public interface XlobProcessor {

	String getClobContent(Clob clob) throws Exception;

	void getBlob(Blob blob, OutputStream out) throws Exception;

	void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws Exception;

	void saveUpdateClob(Connection conn, StorageClob storageClob) throws Exception;
}
