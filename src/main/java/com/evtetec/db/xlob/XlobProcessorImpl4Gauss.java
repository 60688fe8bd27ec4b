/*
 * Writes binary and text large-object content into a named table for a Gauss database, binding all
 * content as bytes. Each method checks its inputs and then inserts a row of ID, OBJECT_ID and
 * content when the storage object is new. For inserts it generates a UUID ID if none is set and
 * writes it back to the object; otherwise it updates the content column of the row with the
 * object's ID. Failures in the SQL phase are logged and rethrown as a HorizonException with a
 * generic message. The finally blocks close the statement, and for blobs also the caller's input
 * stream.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.db.module.StorageBlob;
import com.evtetec.db.module.StorageClob;
import com.evtetec.exception.HorizonException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XlobProcessorImpl4Gauss extends CommonXlobProcessor
{
    private static Logger logger = LoggerFactory.getLogger(XlobProcessorImpl4Gauss.class);
    
	//保存或更新StorageBlob对象
    @Override
    public void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws Exception
	{
		if(conn == null)
		{
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		}
	
		if(storageBlob == null)
		{
			throw new HorizonException("参数storageBlob为null.[the parameter storageBlob is null.]");
		}
	
		String tableName = storageBlob.getTableName();
		if(isNullOrEmpty(tableName))
		{
			throw new HorizonException("StorageBlob对象中没有设置表名.[the StorageBlob object hasn't the table name.]");
		}
	
		String columnName = storageBlob.getColumnName();
		if(isNullOrEmpty(columnName))
		{
			throw new HorizonException("StorageBlob对象中没有设置Blob字段名.[the StorageBlob object hasn't the blob column name.]");
		}
	
		InputStream inputStream = storageBlob.getContent();
		if(inputStream == null)
		{
			throw new HorizonException("StorageBlob对象中没有设置内容（InputStream对象）.[the StorageBlob object hasn't content(An InputStream object).]");
		}
		
        // The whole stream is buffered in memory in 1024-byte reads until read returns -1. For
        // example, a 2500-byte stream is read as 1024, 1024 and 452 bytes into one 2500-byte
        // array, and an empty stream yields an empty array that is still written.
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();  
		byte[] buff = new byte[1024];
        int rc = 0;
        while ((rc = inputStream.read(buff)) > 0)
        {
            swapStream.write(buff, 0, rc);  
        }
        
        byte[] bytes = swapStream.toByteArray();
	
		PreparedStatement pstmt = null;
		try
		{
			if(storageBlob.isNew())
			{
				//insert
				String objectId = storageBlob.getObjectId();
				// The object ID is required only for inserts; the update branch keys on the row ID
				// alone.
				if(isNullOrEmpty(objectId))
				{
					throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
				}
				
				String primaryId = storageBlob.getId();
				if(primaryId == null || primaryId.trim().length() == 0)
				{
					// The generated ID is written back to the storage object so the caller can
					// find the new row afterwards.
					primaryId = Access.getUUID();
					storageBlob.setId(primaryId);
				}
				
				// Table and column names are spliced into the SQL text because they cannot be
				// bound as parameters; the values go through placeholders.
				pstmt = conn.prepareStatement("INSERT INTO " + tableName + "(ID,OBJECT_ID," + columnName + ") VALUES(?,?,?)");
				pstmt.setString(1, primaryId);
				pstmt.setString(2, objectId);
				pstmt.setBytes(3, bytes);
				pstmt.executeUpdate();
			}
			else
			{
				//update
				pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?");
				pstmt.setBytes(1, bytes);
				// The row count returned by executeUpdate is not checked, so an ID that matches no
				// row finishes without error.
				pstmt.setString(2, storageBlob.getId());
				pstmt.executeUpdate();
			}
		}
		catch(Exception ex)
		{
		    // HorizonExceptions thrown inside the try, such as the one for a missing object ID,
		    // are also caught here and replaced by the generic message; the original cause is only
		    // printed and logged.
		    ex.printStackTrace();
		    logger.error(ex.getMessage());
			throw new HorizonException("保存BLOB大字段操作失败！[failed to save the blob content.]");
		}
		finally
		{
			//关闭资源
			if(pstmt != null)
			{
				try
				{
					pstmt.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				pstmt = null;
			}
	
			if(inputStream != null)
			{
				try
				{
					// The caller's stream is closed here, so the StorageBlob content cannot be
					// read again after this call.
					inputStream.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				inputStream = null;
			}
		}
	}

    //保存或更新StorageClob对象
	@Override
	public void saveUpdateClob(Connection conn, StorageClob storageClob) throws Exception
	{
		if(conn == null)
		{
			throw new HorizonException("数据库连接为null.[database connection is null.]");
		}
	
		if(storageClob == null)
		{
			throw new HorizonException("参数storageClob为null.[the parameter storageClob is null.]");
		}
		
		// Only a null table name triggers the defaults, and then the column name is overwritten
		// too, even if it was set; an empty table name is passed through unchanged.
		if(storageClob.getTableName() == null)
		{
		    storageClob.setTableName("TA_HORIZON_CLOB");
		    storageClob.setColumnName("CLOB_CONTENT");
		    if(logger.isDebugEnabled())
		    {
		        logger.debug("use the default clob table name [TA_HORIZON_CLOB] and column name [CLOB_CONTENT].");
		    }
		}
		
		PreparedStatement pstmt = null;
		try
        {
            if(storageClob.isNew())
            {
                //insert
                String objectId = storageClob.getObjectId();
                if(isNullOrEmpty(objectId))
                {
                    throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
                }
                
                // The text is encoded as UTF-8 and bound as bytes, so "é" is stored as two bytes.
                // Null content raises a NullPointerException that the catch turns into the generic
                // failure.
                byte[] bytes = storageClob.getClobContent().getBytes("utf-8");
                
                String primaryId = storageClob.getId();
                if(primaryId == null || primaryId.trim().length() == 0)
                {
                    primaryId = Access.getUUID();
                    storageClob.setId(primaryId);
                }
                
                pstmt = conn.prepareStatement("INSERT INTO " + storageClob.getTableName() + "(ID,OBJECT_ID," + storageClob.getColumnName() + ") VALUES(?,?,?)");
                pstmt.setString(1, primaryId);
                pstmt.setString(2, objectId);
                pstmt.setBytes(3, bytes);
                pstmt.executeUpdate();
            }
            else
            {
                byte[] bytes = storageClob.getClobContent().getBytes("utf-8");
                
                //update
                pstmt = conn.prepareStatement("UPDATE " + storageClob.getTableName() + " SET " + storageClob.getColumnName() + "=? WHERE ID=?");
                pstmt.setBytes(1, bytes);
                pstmt.setString(2, storageClob.getId());
                pstmt.executeUpdate();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("保存CLOB大字段操作失败！[can not save the clob success.]");
        }
		finally
		{
			//关闭资源
			if(pstmt != null)
			{
				try
				{
					pstmt.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				pstmt = null;
			}
		}
	}
}
