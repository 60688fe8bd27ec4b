/*
 * Stores and retrieves attachment metadata rows in TA_HORIZON_INFO, whose content lives either in
 * a file on disk or in a row of another table named by each record's table_name and column_name.
 * Saving walks groups of attachments on one connection with autocommit off: it writes blob rows
 * first, queues metadata inserts and updates in JDBC batches, then commits once or rolls back and
 * returns false. Reads group rows by field name, or attach an InputStream built from the file or
 * the blob column. Deletion either runs at once or fills a caller-supplied LinkedHashMap that maps
 * SQL text to lists of parameter lists for Access.executeMultiUpdate; in the methods that run it,
 * files are removed only after that call returns true. Overloads without dbIdentifier take the
 * data source name from DataSourceContextHolder, and cloning is handed to AttachmentClone.
 */
package com.evtetec.file;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.datasource.util.DataSourceContextHolder;
import com.evtetec.db.Access;
import com.evtetec.db.access.def.ExeQuery;
import com.evtetec.db.module.StorageBlob;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.exception.HorizonException;
import com.evtetec.file.entity.StorageAttachment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 说明：
 * 利用数据库执行器 Access, 对 TA_HORIZON_INFO 表中的附件信息（StorageAttachment）
 * 以及附件内容（StorageBlob）进行CRUD的工具类。
 * 
 * 附件上传类型：
 * "0" 不保存；
 * "1" 文件化方式；
 * "4"、"5" 数据库方式，附件内容保存在附件信息的 tableName / columnName 所指定的数据表字段中。
 * 
 * 附件保存类型：
 * "0" 文件；
 * "1" 数据库。
 * 
 * 本类封装了附件信息的查询、保存、删除等功能：
 * a) 保存附件:
 *    boolean saveAttachment(List)
 *    boolean saveAttachment(List,String)
 * b) 获得多个附件:
 *    List<StorageAttachment> getSingleStorageAttachments(String)
 *    List<StorageAttachment> getSingleStorageAttachments(String,String)
 *    Map<String, List<StorageAttachment>> getStorageAttachments(String)
 *    Map<String, List<StorageAttachment>> getStorageAttachments(String,String)
 * c) 获得单个附件：
 *    StorageAttachment getSingleStorageAttachment(String)
 *    StorageAttachment getSingleStorageAttachment(String,String)
 *    StorageAttachment getStorageAttachmentAndContent(String)
 *    StorageAttachment getStorageAttachmentAndContent(String,String)
 * d) 将更新附件数据对象ID的SQL条件放入给出的LinkedHashMap，以便进一步保存:
 *    void putUpdateObjectIdCondition(LinkedHashMap,StorageAttachment[],String)
 * e) 将附件信息对象的数据对象ID更新为指定值，并放入给出的LinkedHashMap，以便进一步保存:
 *    void putUpdateObjectId(LinkedHashMap,StorageAttachment[],String)
 * f) 删除附件:
 *    boolean deleteAttachment(String[])
 *    boolean deleteAttachment(String[],String)
 * g) 删除数据对象关联的附件:
 *    boolean deleteAttachmentByObjectId(String[])
 *    boolean deleteAttachmentByObjectId(String[],String)
 *    File[] deleteAttachmentByObjectId(LinkedHashMap,String[])
 *    File[] deleteAttachmentByObjectId(LinkedHashMap,String[],String)
 * h) 克隆附件:
 *    boolean cloneAttachments(...)
 * i) 批量更新附件的数据对象ID信息:
 *    boolean updateAttachments(String ids, String objectId, String dbIdentifier)
 *    boolean updateAttachments(String ids, String objectId)
 * j) 获取指定数据对象、指定字段上已经保存的所有附件信息列表:
 *    List<StorageAttachment> getAttachmentByObjIdAndField(String objectId, String fieldName, String dbIdentifier)
 * k) 获取指定数据对象、指定字段上，指定文件名和扩展名的全部附件信息:
 *    List<StorageAttachment> getAttachments(StorageAttachment storageAttachment, String dbIdentifier)
 * </pre>
 */
public class AttachmentUtil {

    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentUtil.class);
    
    /**
     * 附件上传类型 : "0" 不保存。
     */
    private static final String FILEUPLOAD_TYPE_NOSAVE = "0";
    
    /**
     * 附件上传类型 : "1" 文件化方式 : 
     * 附件文件保存在硬盘上的路径中。
     */
    private static final String FILEUPLOAD_TYPE_FILE = "1";
    
    /**
     * 附件上传类型 : "4" 数据库方式 : 
     * 附件信息保存在 TA_HORIZON_INFO 表中；
     * 附件内容保存在附件信息所指定的数据表字段中。
     */
    private static final String FILEUPLOAD_TYPE_ATTACH_BLOB_ALL = "4";
    
    /**
     * 附件上传类型 : "5" 数据库方式 : 
     * 附件信息保存在 TA_HORIZON_INFO 表中；
     * 附件内容保存在附件信息所指定的数据表字段中。
     */
    private static final String FILEUPLOAD_TYPE_ATTACH_BLOB = "5";
    
    /**
     * The 19 placeholders follow the column list in order, and setPreparedParameters binds them by
     * position, so adding or moving a column here means changing the insert branch of that method
     * in step.
     */
    private static final String SQL_INSERT_STORAGE_ATTACHMENT = "insert into TA_HORIZON_INFO" +
                   "(id, file_name, save_name, extention, file_size, order_no, " +
                   "object_id, active, save_type, save_time, save_path, view_file_name, " +
                   "comments, user_id, table_name, column_name, file_content_id, field_name,status)" + 
                   " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    /**
     * Binds the same 18 data columns as the insert, in the same order, and then the id as the 19th
     * placeholder in the where clause; this matches the update branch of setPreparedParameters,
     * which puts getId() last.
     */
    private static final String SQL_UPDATE_STORAGE_ATTACHMENT = 
                "update TA_HORIZON_INFO set " +
                "file_name=?, save_name=?, extention=?, file_size=?, " + 
                "order_no=?, object_id=?," + 
                " active=?, save_type=?, save_time=?,"+ 
                " save_path=?, view_file_name=?," + 
                " comments=?, user_id=?," +
                " table_name=?, column_name=?, file_content_id=?," +
                " field_name=?, status=? where id=?";
    
    /**
     * Besides its use as a statement, this exact text is the map key under which the deletion
     * methods collect id parameter lists, so every delete of a metadata row gathered in one map
     * shares a single list.
     */
    private static final String SQL_DELETE_STORAGE_ATTACHMENT = "delete from TA_HORIZON_INFO where id=?";

    /**
     * 查询，根据附件Id
     */
    private static final String SQL_ATTACHMENT_SELECT = "select * from TA_HORIZON_INFO where id=?";
    
    /**
     * 更新，数据对象Id，根据附件Id
     */
    private static final String SQL_ATTACHMENT_UPDATET_OBJECT_ID = "update TA_HORIZON_INFO set object_id=? where id=?";
    
    
    /**
     * The contentSaveType values read by saveAttachment: "insert" queues an insert row, while
     * "update" and "renew" both take the same update path; any other value, null included, aborts
     * the save.
     */
    private static final String SAVE_TYPE_INSERT = "insert";
    
    private static final String SAVE_TYPE_UPDATE = "update";
    
    private static final String SAVE_TYPE_RENEW = "renew";
    
    /**
     * 附件的保存类型：文件
     */
    private static final String SAVE_TYPE_FILE = "0";

    /**
     * 附件的保存类型：数据库
     */
    private static final String SAVE_TYPE_DB = "1";
    
    private static final String DOT = ".";

    
    /**
     * 防止产生实例
     */
    private AttachmentUtil() {
    }

    
    // --------------------------------------------------
    // ［保存附件 : boolean saveAttachment(List)］
    // --------------------------------------------------
    /**
     * 使用当前数据源保存本次提交的附件信息。<br/>
     * 
     * 若附件的上传类型为数据库方式，则将附件内容保存在数据表中。<br/>
     * 
     * @param List lstStorageAttachments 附件对象列表(不可为null或内容为空)；
     *             此列表中的对象可以是 StorageAttachment，或 StorageAttachment[] ，
     *             或是 List<StorageAttachment>。
     * @exception HorizonException 参数非法时抛出
     * @return isOk -boolean型 若成功返回 true，否则返回 false
     */
    @SuppressWarnings("rawtypes")
    public static boolean saveAttachment(List lstStorageAttachments) throws HorizonException {
        // The data source name comes from DataSourceContextHolder, so this overload saves to
        // whatever data source that holder reports at the moment of the call.
        return saveAttachment (lstStorageAttachments, DataSourceContextHolder.getDataSourceName ());
    }
    
    
    // --------------------------------------------------
    // ［保存附件 : boolean saveAttachment(List,String)］
    // --------------------------------------------------
    /**
     * 保存本次提交的附件信息。<br/>
     * 
     * 若附件的上传类型为数据库方式，则将附件内容保存在数据表中。
     * 
     * @param List lstStorageAttachments 附件对象列表(不可为null或内容为空)；
     *             此列表中的对象可以是 StorageAttachment，或 StorageAttachment[] ，
     *             或是 List<StorageAttachment>。
     * @param String dbIdentifier 数据库标识
     * @exception HorizonException 参数非法时抛出
     * @return isOk -boolean型 若成功返回 true，否则返回 false
     */
    @SuppressWarnings("rawtypes")
    public static boolean saveAttachment(List lstStorageAttachments, String dbIdentifier) throws HorizonException
    {
        // Bad arguments are thrown here, before the try block, so they reach the caller as
        // HorizonException; failures inside the try block are caught instead, and the caller sees
        // only false.
        if (lstStorageAttachments == null || lstStorageAttachments.isEmpty())
        {
            throw new HorizonException(
            "非法的参数：lstStorageAttachments为null或没有元素(Invalid parameter: lstStorageAttachments is null or empty)");
        }
        // The name is trimmed before its length is checked, so an identifier made only of spaces
        // is rejected the same way as null.
        if ((dbIdentifier == null) || (dbIdentifier.trim().length() == 0))
        {
            throw new HorizonException(
            "非法的参数：dbIdentifier为null或没有元素(Invalid parameter: dbIdentifier is null or empty)"); 
        }
        
        // The element types are checked in a first pass, before any connection is taken, so a bad
        // element fails fast with its index and no transaction is ever opened; for example, a
        // String at index 2 throws with "index: 2".
        int len = lstStorageAttachments.size();
        Object objSas;
        for (int i=0; i<len; ++i)
        {
            objSas = lstStorageAttachments.get(i);
            if (objSas instanceof StorageAttachment[])
            {
                continue;
            }
            if (objSas instanceof StorageAttachment)
            {
                continue;
            }
            if (objSas instanceof List)
            {
                continue;
            }
            throw new HorizonException(
            "lstStorageAttachments参数列表对象中的对象不是" + 
            " 附件信息对象、或附件信息对象数组、或包含附件信息对象的列表对象。index: "+i);
        }

        // 事务开始 
        boolean oldAutoCommit = true; // 原来的commit状态
        
        // These are declared outside the try block so that the finally block can restore
        // autocommit and release them however the block ends.
        Connection conn = null;
        PreparedStatement pstmtInsertSA = null;
        PreparedStatement pstmtUpdateSA = null;
        PreparedStatement pstmtDeleteSB = null;
        
        try
        {
            // The lob processor is looked up by the same dbIdentifier and later handed the same
            // connection conn, whose autocommit is off by the time it writes any blob row.
            XlobProcessor xlobProcessor = ExeQuery.getLobProcessorClass(dbIdentifier);
            conn = ExeQuery.getConnection(dbIdentifier);
            // The previous autocommit mode is kept so that the finally block can restore it; the
            // connection is then released in the mode it arrived in, whether the save succeeded or
            // not.
            oldAutoCommit = conn.getAutoCommit();
            // With autocommit off, every group in the list forms one unit of work: a single commit
            // after the last group, or a rollback of everything from the catch block.
            conn.setAutoCommit(false);
            
            String tableName = null;
            String columnName = null;
            String uploadType;
            String contentOperationType;

            String saveType;
            // Each flag records whether its statement has had at least one parameter set added, so
            // executeBatch is only called on statements that actually queued work for the current
            // group.
            boolean isInsertSA = false; // 插入sql无sql未执行时为false, 执行后为true
            boolean isUpdateSA = false; // 更新sql无sql未执行时为false, 执行后为true
            boolean isDeleteSB = false; // 删除sql无sql未执行时为false, 执行后为true
            StorageAttachment sa;
            StorageAttachment[] sas = null;
            int len1 = lstStorageAttachments.size();
            /**
             * 对列表中的每个元素（附件信息对象数组），都进行如下处理：
             * 1. 若第一个附件信息对象为null，或其上传类型为null或空值，则跳过整个数组。
             * 2. 若上传类型为文件化方式（"1"）或不保存（"0"），则跳过整个数组。
             * 3. 若保存类型为数据库方式（"1"），则表名和字段名不能为空，且数组中各附件的表名、字段名必须一致。
             * 4. 按各附件的内容保存类型（insert、update、renew）插入或更新 TA_HORIZON_INFO 表中的附件信息；
             *    上传类型为"4"或"5"时，同时保存附件内容，更新时删除原来的附件内容记录。
             * 5. 全部处理完毕后提交事务，出现异常时回滚并返回 false。
             */
            for (int i=0; i<len1; ++i)
            {
                // Each element is turned into an array so that one code path serves all three
                // shapes; a single attachment becomes a one-element array, and a list is copied
                // into an array of the same size.
                objSas = lstStorageAttachments.get(i);
                if (objSas instanceof StorageAttachment[])
                {
                    sas = (StorageAttachment[])objSas;
                }
                else if (objSas instanceof StorageAttachment)
                {
                    sas = new StorageAttachment[] {(StorageAttachment)objSas};
                }
                else if (objSas instanceof List)
                {
                    List lstObjSas = (List)objSas;
                    sas = new StorageAttachment[lstObjSas.size()];
                    // toArray fills the given array because its size matches the list; an element
                    // that is not a StorageAttachment makes it throw ArrayStoreException, which
                    // the catch block turns into a rollback and a false result.
                    lstObjSas.toArray(sas);
                }
                else
                {
                    throw new HorizonException(
                    "lstStorageAttachments参数列表中的对象不是预期的对象类型。"+
                    "index: "+i+", 对象类名 : "+objSas.getClass().getName());
                }

                // The first element decides the upload type, table and column for the whole group;
                // when it is null the entire group is skipped, even if later elements are present.
                sa = null;
                if (sas != null && sas.length > 0)
                {
                    sa = sas[0];
                }
                if (sa == null)
                {
                    LOGGER.error("附件信息对象为null，因此整个数组的附件信息对象跳过不保存。index: 0");
                    continue;
                }
                
                // The group is judged by the first element's upload type; a null or blank type
                // skips the whole group with an error log and does not stop the save.
                uploadType = sa.getUploadType();
                if (uploadType == null || uploadType.trim().length() == 0)
                {
                    LOGGER.error("附件上传类型为null或空值。index: 0");
                    continue;
                }
                
                // Groups in file mode ("1") or no-save mode ("0") are passed over completely, so
                // this method writes no TA_HORIZON_INFO rows for them.
                if (FILEUPLOAD_TYPE_FILE.equals(uploadType) ||
                    FILEUPLOAD_TYPE_NOSAVE.equals(uploadType))
                {
                    LOGGER.debug("附件信息对象的上传类型为文件或不保存。index: 0");
                    continue;
                }
                
                // The first element's table and column become the reference values for the group;
                // the inner loop compares every other member against them when the save type is
                // database.
                tableName = sa.getTableName();
                columnName = sa.getColumnName();

                saveType = sa.getSaveType();
                // A missing table or column is only an error for database save type "1". The
                // HorizonException is thrown inside the try block, so it is caught by catch
                // (Exception): the transaction rolls back and the caller gets false.
                if (SAVE_TYPE_DB.equals(saveType))
                {
                    if (tableName == null || tableName.trim().length() == 0)
                    {
                        throw new HorizonException(
                        "用于保存附件内容的表名为null或空值。index: 0");
                    }
                    if (columnName == null || columnName.trim().length() == 0)
                    {
                        throw new HorizonException(
                        "用于保存附件内容的字段名为null或空值。index: 0");
                    }
                }
                
                // The flags are reset for every group, because each group prepares new statements
                // and must execute only the batches it filled itself.
                isInsertSA = false; // 插入sql无sql未执行时为false, 执行后为true
                isUpdateSA = false; // 更新sql无sql未执行时为false, 执行后为true
                isDeleteSB = false; // 删除sql无sql未执行时为false, 执行后为true
                // New statements are prepared for each group, and all of this group's rows are
                // queued on them until the batches run after the inner loop.
                pstmtInsertSA = conn.prepareStatement(SQL_INSERT_STORAGE_ATTACHMENT);
                pstmtUpdateSA = conn.prepareStatement(SQL_UPDATE_STORAGE_ATTACHMENT);
                // The content-delete statement is only prepared for blob upload types "4" and "5".
                // The group's table name is joined into the SQL text as a string, and only the
                // content id is bound.
                if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType) ||
                    FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType))
                {
                    pstmtDeleteSB = conn.prepareStatement("delete from " + tableName + " where id=?");
                }
                
                int leng = sas.length;
                for (int j=0; j<leng; ++j)
                {
                    // Null members of a group are skipped one by one and logged at debug level;
                    // the other members are still saved.
                    sa = sas[j];
                    if (sa == null)
                    {
                        // 附件对象数组中的某个附件对象不存在
                        if (LOGGER.isDebugEnabled ())
                        {
                            LOGGER.debug ("附件信息对象为null。index: "+j);
                        }
                        continue;
                    }
                    
                    // Under database save type, every member must name the same table and column
                    // as the first member; a mismatch throws, which rolls back everything done so
                    // far, earlier groups included.
                    if (SAVE_TYPE_DB.equals(saveType))
                    {
                        if (! tableName.equals(sa.getTableName()))
                        {
                            throw new HorizonException("用于保存附件内容的表名非法。index: "+j);
                        }
                        if (! columnName.equals(sa.getColumnName()))
                        {
                            throw new HorizonException("用于保存附件内容的字段名非法。index: "+j);
                        }
                    }
                    
                    // The upload type is read again for each member, so the blob handling below
                    // follows each attachment's own type, while skipping the group depended only
                    // on the first member's type.
                    uploadType = sa.getUploadType();
                    // The content save type picks the branch: "insert" goes to the insert batch,
                    // "update" or "renew" to the update batch, and anything else, null included,
                    // reaches the throwing else branch.
                    contentOperationType = sa.getContentSaveType();
                    
                    if (SAVE_TYPE_INSERT.equals(contentOperationType))
                    {
                        // 插入一条记录
                        if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType) ||
                            FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType))
                        {
                            // The blob row is written at once, before the metadata row is queued,
                            // so that its new key is available for file_content_id when
                            // setPreparedParameters copies the attachment's fields.
                            StorageBlob sb = sa.getStorageBlob();
                            if (sb != null)
                            {
                                sb.setId(null); // 清空blob记录的主键，保存后再取得新的主键
                                // 将附件信息的主键Id值设置给blob记录的objectId
                                sb.setObjectId(sa.getId());
                                sb.setTableName(sa.getTableName());
                                sb.setColumnName(sa.getColumnName());
                                // 保存，并得到blob数据所对应的记录id主键值
                                xlobProcessor.saveUpdateBlob(conn, sb);
                                sa.setFileContentId(sb.getId());
                            }
                            else // 没有附件内容，fileContentId值设为null
                            {
                                // With no StorageBlob attached, file_content_id is cleared, so the
                                // inserted metadata row points at no content row.
                                sa.setFileContentId(null);
                            }
                        }

                        // objectId 由调用者自行指定，保存到"object_id"字段中

                        boolean isInsert = true;
                        // Binding only queues a row with addBatch; nothing reaches TA_HORIZON_INFO
                        // until the insert batch runs after the inner loop.
                        setPreparedParameters(pstmtInsertSA, sa, isInsert);
                        isInsertSA = true;
                    }
                    else if (SAVE_TYPE_UPDATE.equals(contentOperationType) ||
                             SAVE_TYPE_RENEW.equals(contentOperationType))
                    {
                        // An update is only carried out when the file name or the file size is
                        // non-blank, or when the attachment does not hold its content. Example: a
                        // blank name, a blank size and isHoldContent() true leave that attachment
                        // untouched, with no metadata update and no change to its blob.
                        if ((sa.getFileName() != null && sa.getFileName().trim().length() != 0) ||
                            (sa.getFileSize() != null && sa.getFileSize().trim().length() != 0) ||
                            (! sa.isHoldContent()))
                        {
                            // Blob表更新：
                            if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType) ||
                                FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType))
                            {
                                // 删除附件原来关联的blob记录
                                String oldFileContentId = sa.getFileContentId();
                                // The old content row is only queued for deletion by its id. It is
                                // removed when the delete batch runs, after this group's inserts
                                // and before its updates.
                                if (oldFileContentId != null && oldFileContentId.trim().length() > 0)
                                {
                                    pstmtDeleteSB.setString(1, oldFileContentId);
                                    pstmtDeleteSB.addBatch();
                                    isDeleteSB = true;
                                }
    
                                // A new content row, if supplied, is written at once with a fresh
                                // key, while the old one waits in the delete batch; for a short
                                // time both rows exist inside the open transaction.
                                StorageBlob sb = sa.getStorageBlob();
                                
                                // 有附件内容时保存新的blob记录
                                if (sb != null)
                                {
                                    sb.setId(null); // 清空blob记录的主键，保存后再取得新的主键
                                    // 将附件信息的主键Id值设置给blob记录的objectId
                                    sb.setObjectId(sa.getId());
                                    sb.setTableName(sa.getTableName());
                                    sb.setColumnName(sa.getColumnName());
                                    xlobProcessor.saveUpdateBlob(conn, sb);// 保存，并得到blob数据所对应的记录id主键值
                                    sa.setFileContentId(sb.getId());
                                }
                                else // 没有附件内容时，设置 fileContentId 为null
                                {
                                    sa.setFileContentId(null);
                                }
                            }

                            boolean isInsert = false;
                            // The update statement binds the id last, as its where value, so the
                            // row whose id matches sa.getId() receives all the other fields,
                            // including the new file_content_id.
                            setPreparedParameters(pstmtUpdateSA, sa, isInsert);
                            isUpdateSA = true;
                        }
                    }
                    else
                    {
                        // The message gives both loop positions, i for the list element and j for
                        // the member of the group; the exception is thrown inside the try block,
                        // so the caller receives false after a rollback rather than the exception.
                        String msg = "未知的附件保存类型：" + contentOperationType +
                                     "（索引: 内：" + i + "/外:" + j +
                                     "）。目前仅支持 " + SAVE_TYPE_INSERT + "," +
                                     SAVE_TYPE_UPDATE + "," + SAVE_TYPE_RENEW +
                                     "，请在调用sa.setContentSaveType(String contentSaveType)" +
                                     "时使用正确的值。";
                        throw new HorizonException(msg);
                    }
                } // end for (j)
                
                // Each group's batches run in a fixed order: inserts, then deletions of content
                // rows, then updates. New blob rows were already written while the members were
                // processed.
                if (isInsertSA)
                {
                    // The return codes are only logged, and only when debug logging is on; a count
                    // of zero does not change the result.
                    int[] rs = pstmtInsertSA.executeBatch();
                    if (LOGGER.isDebugEnabled ())
                    {
                        if (rs != null && rs.length > 0)
                        {
                            for (int k=0, length = rs.length; k<length; ++k)
                            {
                                LOGGER.debug(k+". Insert attachment, code: " + rs[k]);
                            }
                        }
                        else
                        {
                            LOGGER.debug("Insert attachment: no code.");
                        }
                    }
                }
                if (isDeleteSB)
                {
                    int[] rs = pstmtDeleteSB.executeBatch();
                    if (LOGGER.isDebugEnabled ())
                    {
                        if (rs != null && rs.length > 0)
                        {
                            for (int k=0, length = rs.length; k<length; ++k)
                            {
                                LOGGER.debug(k+". Delete attachment content, code: " + rs[k]);
                            }
                        }
                        else
                        {
                            LOGGER.debug("Delete attachment content: no code.");
                        }
                    }
                }
                if (isUpdateSA)
                {
                    int[] rs = pstmtUpdateSA.executeBatch();
                    if (LOGGER.isDebugEnabled ())
                    {
                        if (rs != null && rs.length > 0)
                        {
                            for (int k=0, length = rs.length; k<length; ++k)
                            {
                                LOGGER.debug(k+". Update attachment, code: " + rs[k]);
                            }
                        }
                        else
                        {
                            LOGGER.debug("Update attachment: no code.");
                        }
                    }
                }
            } // end for (i)
            
            // 提交事务 
            conn.commit();
        }
        catch (InvalidIdentifierException e)
        {
            // This catch must stay above catch (Exception) because it is the more specific type.
            // It returns false without any rollback, and the finally block still restores
            // autocommit and releases whatever was opened.
            e.printStackTrace();
            return Boolean.FALSE;
        }
        catch (Exception e)
        {
            // The rollback undoes everything run on conn since autocommit was turned off, which
            // covers every group handled before the failure.
            if (conn != null)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException sqlEx)
                {
                    LOGGER.error("数据库回滚操作时产生异常：");
                    sqlEx.printStackTrace();
                }
            }
            LOGGER.error("数据库操作时产生异常：");
            e.printStackTrace();

            // Boolean.FALSE is unboxed to the primitive return type, and the finally block runs
            // before the method returns.
            return Boolean.FALSE;
        }
        finally
        {
            // When conn is null, no connection was obtained, so nothing is restored or released.
            if (conn != null)
            {
                // 恢复Auto-Commit模式
                try
                {
                    // A failure to restore the mode is only logged at debug level, so that release
                    // of the statements and the connection still goes ahead.
                    conn.setAutoCommit(oldAutoCommit);
                }
                catch (SQLException e)
                {
                    LOGGER.debug("设置还原数据库连接的 commit状态时发生异常：");
                    e.printStackTrace();
                }

                // 释放数据库连接以及statement
                ExeQuery.releaseDbResource(null, pstmtDeleteSB, null);
                ExeQuery.releaseDbResource(null, pstmtUpdateSA, null);
                ExeQuery.releaseDbResource(conn, pstmtInsertSA, null);
            }
        }

        // Only reached after the commit; every failure path has already returned false.
        return Boolean.TRUE;
    }
    
    
    // --------------------------------------------------
    // ［内部方法: 设置 PreparedStatement 的参数］
    // --------------------------------------------------
    /**
     * 从 StorageAttachment 对象的各字段中提取值，填充到 
     * SQL_INSERT_STORAGE_ATTACHMENT 或 SQL_UPDATE_STORAGE_ATTACHMENT 语句的 19 个参数中，
     * 并加入批处理。
     * @param PreparedStatement pstmt
     * @param StorageAttachment sa
     * @param boolean isInsert 为true时为 INSERT 语句，否则为 UPDATE 语句。
     */
    private static void setPreparedParameters(PreparedStatement pstmt, 
                                              StorageAttachment sa, 
                                              boolean isInsert) throws SQLException
    {
        // Both branches bind the same 18 fields in the same order; they differ only in where the
        // id goes, first for the insert and last for the update's where clause. For example, the
        // file name is parameter 2 when inserting and parameter 1 when updating.
        if (isInsert)
        {
            pstmt.setString(1, sa.getId());
            pstmt.setString(2, sa.getFileName());
            pstmt.setString(3, sa.getSaveName());
            pstmt.setString(4, sa.getExtention());
            pstmt.setString(5, sa.getFileSize());

            // order_no is bound with setInt, while every other column is bound as a string.
            pstmt.setInt(6, sa.getOrderNo());
            pstmt.setString(7, sa.getObjectId());
            pstmt.setString(8, sa.getActive());
            pstmt.setString(9, sa.getSaveType());
            pstmt.setString(10, sa.getSaveTime());

            pstmt.setString(11, sa.getSavePath());
            pstmt.setString(12, sa.getViewFileName());
            pstmt.setString(13, sa.getComments());
            pstmt.setString(14, sa.getUserId());
            
            pstmt.setString(15, sa.getTableName());
            pstmt.setString(16, sa.getColumnName());
            pstmt.setString(17, sa.getFileContentId());
            pstmt.setString(18, sa.getFieldName());
            pstmt.setString(19, sa.getStatus());
            // Only queues the row; the caller decides when executeBatch runs and checks whether
            // anything was queued.
            pstmt.addBatch();
        }
        else
        {
            
            pstmt.setString(1, sa.getFileName());
            pstmt.setString(2, sa.getSaveName());
            pstmt.setString(3, sa.getExtention());
            pstmt.setString(4, sa.getFileSize());

            pstmt.setInt(5, sa.getOrderNo());
            pstmt.setString(6, sa.getObjectId());
            pstmt.setString(7, sa.getActive());
            pstmt.setString(8, sa.getSaveType());
            pstmt.setString(9, sa.getSaveTime());

            pstmt.setString(10, sa.getSavePath());
            pstmt.setString(11, sa.getViewFileName());
            pstmt.setString(12, sa.getComments());
            pstmt.setString(13, sa.getUserId());
            
            pstmt.setString(14, sa.getTableName());
            pstmt.setString(15, sa.getColumnName());
            pstmt.setString(16, sa.getFileContentId());
            pstmt.setString(17, sa.getFieldName());
            pstmt.setString(18, sa.getStatus());
            // The id is placed in position 19 to match "where id=?", the last placeholder of
            // SQL_UPDATE_STORAGE_ATTACHMENT.
            pstmt.setString(19, sa.getId());
            pstmt.addBatch();
        } // end if (isInsert)
    }
    
    
    
    /**
     * 根据特定的数据对象ID（objectId）获取唯一的附件信息对象。
     * @param  String objectId 数据对象ID
     * @return StorageAttachment 附件信息对象
     */
    public static StorageAttachment getSingleStorageAttachment(String objectId) {
    	// Resolves the data source name from DataSourceContextHolder and passes it on.
    	return getSingleStorageAttachment (objectId, 
    								DataSourceContextHolder.getDataSourceName ());
    }

    
    /**
     * 根据特定的数据对象ID（objectId）获取唯一的附件信息对象。
     * @param  String objectId 数据对象ID
     * @param  String dbIdentifier 数据库标识
     * @return StorageAttachment 附件信息对象
     */
    public static StorageAttachment getSingleStorageAttachment(String objectId,
                                                               String dbIdentifier)
    {
    	
        // Takes the first field-name group and returns its first element. Because the query orders
        // by field_name, save_time and order_no, this is the earliest saved attachment, lowest
        // order first, of the first field name. It returns null on bad arguments or when there are
        // no rows.
        List lst = getSingleStorageAttachments(objectId, dbIdentifier);
        if (lst != null && !lst.isEmpty())
        {
            return (StorageAttachment)lst.get(0);
        }
        return null;
    }

    
    /**
     * 根据特定的数据对象ID（objectId）获取附件信息列表。
     * @param  String objectId 数据对象ID
     * @return List<StorageAttachment> 附件信息列表
     */
    public static List<StorageAttachment> getSingleStorageAttachments(String objectId)
    {
        // Resolves the data source name from DataSourceContextHolder and passes it on.
        return getSingleStorageAttachments(objectId, 
                                                        DataSourceContextHolder.getDataSourceName ());
    }

    
    /**
     * 根据特定的数据对象ID（objectId）获取附件信息列表（第一个字段名下的附件）。
     * @param  String objectId 数据对象ID
     * @param  String dbIdentifier 数据库标识
     * @return List<StorageAttachment> 附件信息列表
     */
    @SuppressWarnings("unchecked")
    public static List<StorageAttachment> getSingleStorageAttachments(String objectId,
                                                            String dbIdentifier)
    {
        // A null map means the arguments were invalid, and an empty map means there were no rows;
        // the empty case comes back as an empty list, so callers can tell the two apart.
        Map<String, List<StorageAttachment>> m = getStorageAttachments(objectId, dbIdentifier);
        if (m == null)
        {
            return null;
        }
        if (m.isEmpty())
        {
            return (List<StorageAttachment>)new ArrayList(0);
        }

    	List<StorageAttachment> lst = null;
        
        // Only the first key in iteration order is used. getStorageAttachments builds a
        // LinkedHashMap in query order, so with fields "a" and "b" this returns the list for "a";
        // the other groups are ignored.
        for (Iterator<String> it = m.keySet().iterator(); it.hasNext(); )
        {
            String key = it.next();
            lst = m.get(key);
            break;
        }
        
        return lst;
    }

    
    // --------------------------------------------------
    // ［获得多个附件                                    ］
    // ［getStorageAttachments(objectId)                ］
    // --------------------------------------------------
    /**
     * 根据特定的数据对象ID（objectId）获取附件信息的Map。
     * @param  String objectId 数据对象ID
     * @return Map<String, List<StorageAttachment>> 附件信息列表的Map,key为字段名称
     */
    @SuppressWarnings("unchecked")
    public static Map<String, List<StorageAttachment>> getStorageAttachments(String objectId)
    {
    	// Resolves the data source name from DataSourceContextHolder and passes it on.
    	return getStorageAttachments (objectId, 
                								DataSourceContextHolder.getDataSourceName ());
    }

    
    // --------------------------------------------------
    // ［获得多个附件                                    ］
    // ［getStorageAttachments(objectId,dbIdentifier)    ］
    // --------------------------------------------------
    /**
     * 根据特定的数据对象ID（objectId）获取附件信息的Map。
     * @param  String objectId 数据对象ID
     * @param  String dbIdentifier 数据库标识
     * @return Map<String, List<StorageAttachment>> 附件信息列表的Map,key为字段名称
     */
    @SuppressWarnings("unchecked")
    public static Map<String, List<StorageAttachment>> getStorageAttachments(String objectId, String dbIdentifier)
    {
        // Invalid arguments are logged and answered with null rather than an exception, unlike
        // saveAttachment, which throws.
        if (objectId == null)
        {
            LOGGER.error("非法的参数：数据对象Id为null(Invalid parameter: objectId is null)");
            return null;
        }
        // The trimmed value is used in the query, so " 42 " is looked up as "42".
        objectId = objectId.trim ();
        if (objectId.length() == 0)
        {
            LOGGER.error("非法的参数：数据对象Id为空(The objectId is empty).");
            return null;
        }
        if (dbIdentifier == null || dbIdentifier.trim ().length() == 0)
        {
            LOGGER.error("非法的参数：dbIdentifier为null或空(Invalid parameter: dbIdentifier is null or empty)");
            return null;
        }

        // Sorting by field_name brings each field's rows together in order, and save_time and
        // order_no then fix the order inside each field's list.
        String sql = "select * from TA_HORIZON_INFO "+
                     "where object_id=? order by field_name, save_time, order_no";
        List lstConditions = new java.util.ArrayList(1);
        lstConditions.add(objectId);
        List<StorageAttachment> lstStorageAttachments = 
            Access.getMultiObject(sql, lstConditions, StorageAttachment.class, dbIdentifier);
        // No rows give an empty HashMap; callers can check isEmpty() instead of testing for null.
        if (lstStorageAttachments == null || lstStorageAttachments.isEmpty())
        {
            if (LOGGER.isDebugEnabled ())
            {
                LOGGER.debug("没有附件记录。(数据)对象Id: "+objectId);
            }
            return (Map<String, List<StorageAttachment>>)new HashMap(0);
        }
        int len = lstStorageAttachments.size();
        
        // A LinkedHashMap keeps field names in the order they first appear in the sorted result. A
        // null field_name is also accepted as a key, so such rows form their own group.
        Map<String, List<StorageAttachment>> m = new LinkedHashMap<String, List<StorageAttachment>>(len);
        for (int i=0; i < len; ++i)
        {
            StorageAttachment sa = lstStorageAttachments.get(i);
            String fieldName = sa.getFieldName();
            // Rows are grouped by field name. For example, rows (f1,a), (f1,b), (f2,c) become
            // {f1:[a,b], f2:[c]}, with each list keeping the query order.
            Object objList = m.get(fieldName); // List<StorageAttachment>
            if (objList != null)
            {
            	List<StorageAttachment> lst = (List<StorageAttachment>)objList;
                lst.add(sa);
            }
            else
            {
            	List<StorageAttachment> lst = new ArrayList<StorageAttachment>(5);
                lst.add(sa);
                m.put(fieldName, lst);
            }
        }
        // Only the list returned by Access is emptied; the StorageAttachment objects stay
        // reachable through the lists in the map.
        lstStorageAttachments.clear();
        return m;
    }
    
    
    /**
     * 根据特定的附件信息ID（attachmentId）获取附件信息对象。
     * @param  String attachmentId 附件Id
     * @return StorageAttachment 附件信息对象
     */
    public static StorageAttachment getStorageAttachmentAndContent(String attachmentId)
    {
        // Resolves the data source name from DataSourceContextHolder and passes it on.
        return getStorageAttachmentAndContent (attachmentId,
        							DataSourceContextHolder.getDataSourceName ());
    }
    
    
    // --------------------------------------------------
    // ［根据特定的附件信息ID获取附件信息对象，］
    // ［获得单个附件                           ］
    // --------------------------------------------------
    /**
     * 根据特定的附件信息ID（attachmentId）获取附件信息对象。
     * （根据不同的附件保存类型，提供附件内容的inputStream流对象）。
     * 
     * 参数attachmentId如果是非法的值（null或空值），本方法将返回null。
     * 
     * @param  String attachmentId 附件Id
     * @param  String dbIdentifier 数据库标识
     * @return StorageAttachment 附件信息对象
     */
    public static StorageAttachment getStorageAttachmentAndContent(String attachmentId,
                                                            String dbIdentifier)
    {
        // Both arguments are required; a null or blank value is logged and null is returned,
        // without touching the database.
        if (attachmentId == null || attachmentId.trim().length() == 0)
        {
            LOGGER.error("非法的参数：附件信息Id为null或空值。(Invalid parameter: attachmentId is null or empty)");
            return null;
        }
        if (dbIdentifier == null || dbIdentifier.trim().length() == 0)
        {
            LOGGER.error("非法的参数：dbIdentifier为null或空(Invalid parameter: dbIdentifier is null or empty)");
            return null;
        }
        
        // The id is trimmed only after validation, so the lookup uses the trimmed form.
        attachmentId = attachmentId.trim ();
        List lstConditions = new java.util.ArrayList(1);
        lstConditions.add(attachmentId);

        // One metadata row is loaded by its primary key; when there is none, the error is logged
        // and null is returned.
        StorageAttachment sa = 
        Access.getSingleObject(SQL_ATTACHMENT_SELECT, 
                               lstConditions, StorageAttachment.class, dbIdentifier);
        
        lstConditions.clear();
        lstConditions = null;
        if (sa == null)
        {
            LOGGER.error("异常信息：未获得附件信息Id所对应的附件信息数据。附件信息Id：" + attachmentId);
            return null;
        }
        
        // A new empty StorageBlob is always attached before the save type is examined, so callers
        // receive a non-null blob even when its content could not be loaded.
        StorageBlob sb = new StorageBlob();
        sa.setStorageBlob (sb);
        String saveType = sa.getSaveType();
        String extension = sa.getExtention();
        
        // 附件内容是保存在硬盘上文件夹中的文件：
        if (SAVE_TYPE_FILE.equals(saveType))
        {
            // The file path is savePath as the directory plus saveName, with "." and the extension
            // added when the extension is non-blank. Example: "/data/att", "abc", "pdf" give
            // /data/att/abc.pdf.
            String dirPath = sa.getSavePath();
            String saveName = sa.getSaveName();

            StringBuffer sbFileName = new StringBuffer(saveName);
            if (extension != null && extension.trim().length() > 0)
            {
                sbFileName.append(".").append(extension);
            }
            
            String fileName = sbFileName.toString();
            File file = new File(dirPath, fileName);
            // A missing file is not fatal: the metadata is returned with an empty blob and the
            // error is only logged.
            if (! file.exists())
            {
                LOGGER.error("异常信息：文件不存在（附件信息Id: " + attachmentId + "）");
                return sa;
            }
            
            try
            {
                // The stream is opened here and handed to the blob without being closed, so
                // whoever reads the content is responsible for closing it.
                InputStream inputStream = new FileInputStream(file);
                sb.setContent(inputStream);
            }
            catch (FileNotFoundException e)
            {
                // The file can still fail to open after the exists() check; in that case the stack
                // trace is printed and sa comes back without content.
                e.printStackTrace();
            }
        }
        // 附件内容是保存在附件信息所指定的数据表字段中：
        else if (SAVE_TYPE_DB.equals(saveType))
        {
            // Database content needs all three values: the table, the column and the content row
            // id. If any is blank, the metadata is returned without content.
            String tableName = sa.getTableName();
            String columnName = sa.getColumnName();
            String fileContentId = sa.getFileContentId();
            if (tableName == null || tableName.trim().length() == 0 || 
                columnName == null || columnName.trim().length() == 0 ||
                fileContentId == null || fileContentId.trim().length() == 0)
            {
                LOGGER.error("所查看的附件没有上传内容（附件信息Id: " + attachmentId + "），" + 
                            "请检查附件表名、附件字段名、附件内容ID值。");
                return sa;
            }
            
            // The table and column names are joined into the SQL text and only the content id is
            // bound. Example: column "content", table "T_BLOB" give "select content from T_BLOB
            // where id=?".
            StringBuffer sbSql = new StringBuffer();
            sbSql.append("select ").append(columnName);
            sbSql.append(" from ").append(tableName);
            sbSql.append(" where id=?");
            String sql = sbSql.toString();
            
            Connection conn = null;
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            
            try
            {
                conn = ExeQuery.getConnection(dbIdentifier);
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, fileContentId);
                rs = pstmt.executeQuery();
                // Only the first matching row is read. When no row matches, the blob keeps its
                // empty state, with no id or table set.
                if (rs.next())
                {
                    sb.setId(fileContentId);
                    sb.setObjectId(attachmentId);
                    sb.setTableName(tableName);
                    sb.setColumnName(columnName);
                    
                    // The whole column is read into memory with getBytes and then wrapped in a
                    // ByteArrayInputStream, so the size of the content directly sets the memory
                    // needed.
                    byte[] bytes = rs.getBytes(1);
                    if (bytes != null)
                    {
                        InputStream inputStream = new ByteArrayInputStream(bytes);
                        sb.setContent(inputStream);
                    }
                    else
                    {
                        // A null column value leaves the blob's identifying fields set but its
                        // content unset.
                        LOGGER.warn("Blob字段没有内容。SQL: "+sql+" , 主键值: "+fileContentId);
                    }
                }
            }
            catch (InvalidIdentifierException e)
            {
                // Every failure while reading is printed and swallowed; sa is still returned, only
                // without content.
                e.printStackTrace();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // 释放数据库连接和statement/resultset
                ExeQuery.releaseDbResource(conn, pstmt, rs);
            }
        }
        else
        {
            // A save type other than "0" or "1" gets only a log entry; the metadata is returned
            // with its empty blob.
            LOGGER.error("非预期的附件保存类型："+saveType);
        }

        return sa;
    }

    
    // --------------------------------------------------
    // ［更新附件关联信息的条件对象给出的LinkedHashMap， ］
    // ［以便进一步保存。                               ］
    // --------------------------------------------------
    /**
     * 将附件信息对象数组中各个对象的【更新条件】和【更新值】保存在给出的LinkedHashMap中。
     * 更新条件以附件信息对象的ID判定，更新值是指定的数据对象ID String 对象。
     * 通常供本方法外部执行具体的数据库更新操作时使用。
     * @param LinkedHashMap mapSqlParameters(注：由调用者自行维护此Map对象不为null，否则不执行操作)
     * @param StorageAttachment[] sas, 附件对象数组
     * @param String objectId 数据对象ID
     */
    @SuppressWarnings("unchecked")
    public static void putUpdateObjectIdCondition(LinkedHashMap mapSqlParameters, 
                                                  StorageAttachment[] sas,
                                                  String objectId)
    {
        // Every invalid argument returns silently after a log entry, leaving the map unchanged;
        // nothing is thrown.
        if (mapSqlParameters == null)
        {
            LOGGER.error("LinkedHashMap mapSqlParameters对象为null (mapSqlParameters is null)");
            return;
        }
        if (sas == null)
        {
            LOGGER.debug("附件信息对象数组为null (attachment-info-object array is null)");
            return;
        }
        int len = sas.length;
        if (len == 0)
        {
            LOGGER.debug("没有附件信息对象(no element)");
            return;
        }
        if (objectId == null)
        {
            LOGGER.error("参数objectId为null (objectId is null)");
            return;
        }
        // The trimmed object id is the value written into every parameter list.
        objectId = objectId.trim ();
        if (objectId.length() == 0)
        {
            LOGGER.error("参数objectId为空 (objectId is empty)");
            return;
        }

        StorageAttachment sa;
        String saId;
        // New conditions are added to any list already stored under the same SQL key, so repeated
        // calls accumulate. For example, two calls with two valid attachments each give one key
        // holding four parameter lists.
        List lstConditions = (List)mapSqlParameters.get(SQL_ATTACHMENT_UPDATET_OBJECT_ID);
        if (lstConditions == null)
        {
            // The list is only created when the key is missing; it is sized for the array, but
            // null or blank ids add nothing to it.
            lstConditions = new ArrayList(len);
        }
        for (int i=0; i<len; ++i)
        {
            sa = sas[i];
            if (sa == null)
            {
                LOGGER.error("附件对象为null (attachment-object is null) index: "+i);
                continue;
            }
            
            saId = sa.getId();
            if (saId == null)
            {
                LOGGER.error("附件Id为null (attachment-id is null) index: "+i);
                continue;
            }
            
            saId = saId.trim();
            if (saId.length() == 0)
            {
                LOGGER.error("附件Id为空 (attachment-id is empty) index: "+i);
                continue;
            }
            
            // The order [objectId, attachmentId] matches "set object_id=? where id=?"; swapping
            // them would write the attachment id into object_id.
            List lstParameters = new ArrayList(2);
            lstParameters.add(objectId);
            lstParameters.add(saId);
            lstConditions.add(lstParameters);
        }

        // A list that was already present is the same object, so putting it again changes nothing;
        // a new list that stayed empty is never stored, so the map never holds an empty entry
        // under this key.
        if (! lstConditions.isEmpty())
        {
            mapSqlParameters.put(SQL_ATTACHMENT_UPDATET_OBJECT_ID, lstConditions);
        }
    }
    
    
    // --------------------------------------------------
    // ［更新附件信息的数据对象ID的全部附件信息对象到 ］
    // ［LinkedHashMap中，以便进一步保存            ］
    // --------------------------------------------------
    /**
     * 将附件信息对象数组中各个附件信息对象的数据对象ID（objectId）字段值，
     * 更新为指定的数据对象ID值，
     * 并以"TA_HORIZON_INFO"为键，将全部的附件信息对象放入给出的LinkedHashMap中。
     * 通常供本方法外部执行具体的数据库更新操作时使用。
     * @param LinkedHashMap mapSqlParameters(注：由调用者自行维护此Map对象不为null，否则不执行操作)
     * @param StorageAttachment[] sas, 附件对象数组
     * @param String objectId 数据对象ID
     */
    @SuppressWarnings("unchecked")
    public static void putUpdateObjectId(LinkedHashMap mapSqlParameters, 
                                         StorageAttachment[] sas,
                                         String objectId)
    {
        if (mapSqlParameters == null)
        {
            LOGGER.error("LinkedHashMap mapSqlParameters对象为null (mapSqlParameters is null)");
            return;
        }
        if (sas == null)
        {
            LOGGER.debug("附件信息对象数组为null (attachment-info-object array is null)");
            return;
        }
        int len = sas.length;
        if (len == 0)
        {
            LOGGER.debug("没有附件信息对象(no element)");
            return;
        }
        if (objectId == null)
        {
            LOGGER.error("参数objectId为null (objectId is null)");
            return;
        }
        objectId = objectId.trim ();
        if (objectId.length() == 0)
        {
            LOGGER.error("参数objectId为空 (objectId is empty)");
            return;
        }
        
        StorageAttachment sa;
        // The objects are changed in place, so the caller's array holds the new objectId whether
        // or not the map is used later.
        for (int i=0; i<len; ++i)
        {
            sa = sas[i];
            if (sa == null)
            {
                LOGGER.error("附件对象为null(attachment-object is null) index: "+i);
                continue;
            }
            sa.setObjectId (objectId);
        }
        // The whole array, null elements included, is stored under "TA_HORIZON_INFO" and replaces
        // any value already there. Unlike putUpdateObjectIdCondition, it does not merge, so a
        // second call overwrites the first call's array.
        mapSqlParameters.put("TA_HORIZON_INFO", sas);
    }
    
    
    // --------------------------------------------------
    // ［删除附件信息ID对应的附件］
    // --------------------------------------------------
    /**
     * 删除附件信息ID对应的附件。
     * @param String[] attachmentIds
     * @return isOk -boolean型 若成功返回 true，否则返回 false
     */
    public static boolean deleteAttachment(String[] attachmentIds) {
    	// Resolves the data source name from DataSourceContextHolder and passes it on.
    	return deleteAttachment (attachmentIds, 
					    					DataSourceContextHolder.getDataSourceName ());
    }
    
    
    // --------------------------------------------------
    // ［删除附件 : boolean deleteAttachment(String[],String)］
    // --------------------------------------------------
    /**
     * 删除附件信息ID对应的附件。
     * @param String[] attachmentIds
     * @param String dbIdentifier 数据库标识
     * @return isOk -boolean型 若成功返回 true，否则返回 false
     */
    @SuppressWarnings("unchecked")
    public static boolean deleteAttachment(String[] attachmentIds, 
                                           String dbIdentifier)
    {
        // Invalid input is logged and answered with false; no exception leaves this method.
        if (attachmentIds == null || attachmentIds.length == 0)
        {
            LOGGER.error ("非法的参数：附件ID数组为null或空。");
            return false;
        }
        if (dbIdentifier == null || dbIdentifier.trim().length() == 0)
        {
            LOGGER.error ("非法的参数：数据库标识为null或空。");
            return false;
        }
        
        // One single-element condition list is reused for every lookup and cleared after each one,
        // so every query receives exactly one id.
        List lstConditions = new ArrayList(1);
        int size = attachmentIds.length;
        StorageAttachment[] sas = new StorageAttachment[size];
        Object obj;
        String id;
        int idx = 0;
        // Each id is looked up on its own, and blank or unknown ids are skipped. Rows that are
        // found are packed at the front of sas, and the remaining slots stay null. Example:
        // ["a","","b"] with no row for b gives [A, null, null].
        for (int i=0; i<size; ++i)
        {
            id = attachmentIds[i];
            if (id == null || id.trim().length() <= 0)
            {
                if (LOGGER.isDebugEnabled ())
                {
                    LOGGER.debug ("没有附件ID值，因此被忽略。索引："+i);
                }
                continue;
            }
            
            lstConditions.add(id);
            obj = Access.getSingleObject(SQL_ATTACHMENT_SELECT, 
                                         lstConditions, StorageAttachment.class, dbIdentifier);
            lstConditions.clear();
            if (obj != null)
            {
                sas[idx] = (StorageAttachment)obj;
                ++idx;
            }
            else
            {
                if (LOGGER.isDebugEnabled ())
                {
                    LOGGER.debug ("不存在对应的附件信息。ID: "+id+" , 索引: "+i);
                }
            }
        }
        
        // 收集删除附件信息与附件内容的SQL条件，以及需要删除的文件
        String sqlDeleteSB = null;
        // Maps SQL text to a list of parameter lists. The LinkedHashMap keeps the key for deleting
        // from TA_HORIZON_INFO first, because it is inserted first.
        LinkedHashMap mapSqlParameters = new LinkedHashMap(size);
        List lstDeleteFiles = new ArrayList(size);
        List lstDeleteSA;
        List lstDelConditionsSA;
        List lstDeleteSB;
        String saveType;
        String sbTableName;
        StorageAttachment sa;
        
        // The loop runs over the full array length and skips the null slots left after packing.
        for (int i=0; i<size; ++i)
        {
            sa = sas[i];
            if (sa == null)
            {
                continue;
            }

            // SQL语句
            lstDeleteSA = (List)mapSqlParameters.get(SQL_DELETE_STORAGE_ATTACHMENT);
            // A single list for the metadata delete is created for the first attachment and reused
            // for every later one.
            if (lstDeleteSA == null)
            {
                lstDeleteSA = new ArrayList(size);
                mapSqlParameters.put(SQL_DELETE_STORAGE_ATTACHMENT, lstDeleteSA);
            }
            // Each attachment adds one parameter list holding only its id, matching "delete from
            // TA_HORIZON_INFO where id=?".
            lstDelConditionsSA = new ArrayList(1);
            lstDelConditionsSA.add(sa.getId());
            lstDeleteSA.add(lstDelConditionsSA);
            
            // 删除内容表和文件等
            saveType = sa.getSaveType();
            // File-stored attachments are only remembered here; their files are deleted after the
            // database step, and only when it succeeds.
            if (SAVE_TYPE_FILE.equals(saveType))
            {
                lstDeleteFiles.add(sa);
            }
            else if (SAVE_TYPE_DB.equals(saveType))
            {
                // SQL语句
                sbTableName = sa.getTableName();
                
                // A database-stored attachment with no table name still has its metadata row
                // deleted, but no content SQL is added for it.
                if (sbTableName == null || sbTableName.trim().length() == 0)
                {
                    continue;
                }
                
                // The content delete is keyed by object_id, and the table name is joined into the
                // text, so each distinct table gets its own map key.
                sqlDeleteSB = "delete from " +sbTableName+ " where object_id=?";

                lstDeleteSB = (List)mapSqlParameters.get(sqlDeleteSB);
                if (lstDeleteSB == null)
                {
                    mapSqlParameters.put(sqlDeleteSB, lstDeleteSA);
                }
            }
            else
            {
                LOGGER.error("未知的保存类型（"+saveType+"）Unknown save type, saveType: "+saveType);
            }
        }

        // Files are removed only when the database update reports success; after a failure the
        // files stay on disk.
        boolean isOk = Access.executeMultiUpdate(mapSqlParameters, dbIdentifier);
        if (isOk && (!lstDeleteFiles.isEmpty()))
        {
            final String slash = "/";
            final String dot = ".";
            
            size = lstDeleteFiles.size();
            for (int i=0; i<size; ++i)
            {
                sa = (StorageAttachment)lstDeleteFiles.get(i);
                String savePath = sa.getSavePath();
                String saveName = sa.getSaveName();
                String extention = sa.getExtention();
                
                // Joins the path with exactly one slash. If savePath ends with "/", all leading
                // slashes are removed from saveName; otherwise one is added when missing.
                // Examples: "/data/" + "/abc" and "/data" + "abc" both give "/data/abc".
                if (savePath.endsWith(slash))
                {
                    while (saveName.startsWith(slash))
                    {
                        saveName = saveName.substring(1);
                    }
                }
                else
                {
                    if (! saveName.startsWith(slash))
                    {
                        saveName = slash + saveName;
                    }
                }
                
                StringBuffer sb = new StringBuffer();
                sb.append(savePath);
                sb.append(saveName);
                if (extention != null && extention.trim().length() > 0)
                {
                    // The extension is trimmed before it is added, so " pdf" becomes ".pdf".
                    sb.append(dot).append(extention.trim());
                }
                String filePath = sb.toString();
                try
                {
                    File deleteFile = new File(filePath);
                    // Only regular files are deleted. Directories and missing paths are only
                    // logged at debug level, and neither changes the result.
                    if (deleteFile.exists())
                    {
                        if (deleteFile.isFile ())
                        {
                            deleteFile.delete();
                        }
                        else
                        {
                            if ( LOGGER.isDebugEnabled ())
                            {
                                LOGGER.debug("所删除的不是文件：" + filePath);
                            }
                        }
                    }
                    else
                    {
                        if ( LOGGER.isDebugEnabled ())
                        {
                            LOGGER.debug("文件不存在：" + filePath);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A failure on one file is logged and the loop moves on to the next; it does
                    // not change isOk.
                    ex.printStackTrace();
                    LOGGER.error("删除文件失败：" + filePath);
                }
            }
        }
        
        // The result reflects only the database update, not whether the files were deleted.
        return isOk;
    }
    
    
    /**
     * 删除指定数据对象ID所关联的全部附件信息和附件内容，成功后删除附件文件。
     * @param  String[] objectIds 数据对象ID数组
     * @param  String dbIdentifier 数据库标识
     * @return boolean 若成功返回 true，否则返回 false
     */
    public static boolean deleteAttachmentByObjectId(String[] objectIds, String dbIdentifier)
    {
        // A fresh map is filled by the map-based overload and then executed here. That overload
        // throws HorizonException on bad arguments, so this method throws in that case rather than
        // returning false.
        LinkedHashMap map = new LinkedHashMap();
        File[] files = deleteAttachmentByObjectId (map, objectIds, dbIdentifier);
        
        boolean isOk = Access.executeMultiUpdate(map, dbIdentifier);
        // files is null when nothing on disk needs deleting. The files are deleted only after the
        // database update has returned true.
        if (isOk && files != null)
        {
            // 删除附件文件
            for (File file : files)
            {
                file.delete();
            }
        }
        
        return isOk;
    }

    
    /**
     * 删除指定数据对象ID所关联的全部附件（使用当前数据源）。
     * @param String[] objectIds
     * @return boolean
     */
    public static boolean deleteAttachmentByObjectId(String[] objectIds)
    {
        // Resolves the data source name from DataSourceContextHolder and passes it on.
        return deleteAttachmentByObjectId(objectIds, DataSourceContextHolder.getDataSourceName()); 
    }

    
    /**
     * 将删除指定数据对象ID所关联附件的SQL条件放入给出的LinkedHashMap中（使用当前数据源），
     * 并返回需要删除的附件文件。
     * @param LinkedHashMap mapSqlParameters
     * @param String[] objectIds
     * @return File[]
     */
    public static File[]  deleteAttachmentByObjectId(LinkedHashMap mapSqlParameters, 
            String[] objectIds)
    {
        // Resolves the data source name from DataSourceContextHolder and passes it on.
        return deleteAttachmentByObjectId(mapSqlParameters, objectIds, DataSourceContextHolder.getDataSourceName());
    }

    
    /**
     * 查询指定数据对象ID所关联的附件，将删除附件信息和数据库中附件内容的SQL条件放入给出的LinkedHashMap中，
     * 并返回需要删除的附件文件（没有时返回null）。本方法不执行数据库删除操作。
     * @param LinkedHashMap mapSqlParameters
     * @param String[] objectIds
     * @param String dbIdentifier
     * @return File[]
     */
    public static File[]  deleteAttachmentByObjectId(LinkedHashMap mapSqlParameters,
                                                     String[] objectIds, 
                                                     String dbIdentifier)
    {
        // ****** Parameter check Begin。
        if(null == mapSqlParameters)
            throw new HorizonException("非法的参数：mapSqlParameters为null。");
        // Unlike deleteAttachment, bad arguments here are thrown as HorizonException rather than
        // answered with false.
        if(null == objectIds || objectIds.length == 0)
            throw new HorizonException("非法的参数：数据对象ID数组为null或空。");
        if(null == dbIdentifier || dbIdentifier.trim().length() == 0)
            throw new HorizonException("非法的参数：数据库标识为null或空。");
        
        int idNumber = objectIds.length;
        // 过滤掉空的数据对象ID
        List lstValidObjectIds = new ArrayList(idNumber);
        // Only non-null, non-blank ids are kept, and they are kept untrimmed, so " a" is queried
        // as " a".
        for(int i = 0; i < idNumber; ++i)
        {
            if(null != objectIds[i] && objectIds[i].trim().length() > 0)
                lstValidObjectIds.add(objectIds[i]);
        }
        if(lstValidObjectIds.isEmpty())
            throw new HorizonException("非法的参数：数据对象ID数组中不存在有效的值。");
        
        String[] dataIds;
        // When every id is valid, the caller's array is used as it is; otherwise a compacted copy
        // is made. Example: ["a", null, "b"] becomes ["a","b"].
        if(idNumber == lstValidObjectIds.size())
        {
            dataIds = objectIds;
        }
        else
        {
            dataIds = new String[lstValidObjectIds.size()];
            lstValidObjectIds.toArray(dataIds);
        }
        // ****** Parameter check End.

        List lstFile = new ArrayList();
        // No order is requested, because the rows are only collected for deletion.
        String sqlQuery = "select * from TA_HORIZON_INFO where object_id=?";
        List lstConditions = new ArrayList(1);
        for(int i = 0, len = dataIds.length; i < len; ++i)
        {
            // Each object id runs its own query, reusing one condition list that is cleared after
            // every call.
            lstConditions.add(dataIds[i]);
            List lstSas = Access.getMultiObject(sqlQuery, lstConditions,
                                                StorageAttachment.class, dbIdentifier);
            lstConditions.clear();
            if(null == lstSas || lstSas.isEmpty())
                continue;
            StorageAttachment sa;
            for (int j = 0, leng = lstSas.size(); j < leng; ++j)
            {
                sa = (StorageAttachment) lstSas.get(j);
                String saId = sa.getId();
                // A row with a null id cannot be deleted by id, so it is logged and skipped; its
                // content and file are not touched either.
                if(null == saId)
                {
                    LOGGER.error("附件信息ID为null, 数据对象ID：" + dataIds[i]);
                    continue;
                }
                List lstDeleteSA = new ArrayList(1);
                lstDeleteSA.add(saId);
                
                // SQL语句
                List lstConditionForDeleteSA = 
                    (List) mapSqlParameters.get(SQL_DELETE_STORAGE_ATTACHMENT);
                // Metadata deletes are added to the shared list under
                // SQL_DELETE_STORAGE_ATTACHMENT, so they merge with anything the caller or earlier
                // calls already put under that key.
                if(null == lstConditionForDeleteSA)
                {
                    lstConditionForDeleteSA = new ArrayList();
                    mapSqlParameters.put(SQL_DELETE_STORAGE_ATTACHMENT, lstConditionForDeleteSA);
                }
                lstConditionForDeleteSA.add(lstDeleteSA);
                
                String saveType = sa.getSaveType();
                // Database-stored content is deleted by its file_content_id from the record's
                // table, and file-stored content becomes a file to delete.
                if(SAVE_TYPE_DB.equals(saveType))
                {
                    String tableName = sa.getTableName();
                    String id = sa.getFileContentId(); // 附件内容记录的id
                    putDeleteSAContentCondition(mapSqlParameters, tableName, id);
                }
                else if(SAVE_TYPE_FILE.equals(saveType))
                {
                    putDeleteFile(sa, lstFile);
                }
                else
                {
                    // For any other save type, the record's own fields decide: a table name and
                    // content id lead to a content delete, a save path and save name lead to a
                    // file delete, and anything else is logged and skipped.
                    String tableName = sa.getTableName();
                    String id = sa.getFileContentId();
                    if((null != tableName && tableName.trim().length() > 0) 
                            && (null != id && id.trim().length() > 0))
                    {
                        putDeleteSAContentCondition(mapSqlParameters, tableName, id);
                    }
                    else // 将附件文件作为删除对象
                    {
                        String dirPath = sa.getSavePath();
                        String saveName = sa.getSaveName();
                        if((null != dirPath && dirPath.trim().length() > 0) 
                                && (null != saveName && saveName.trim().length() > 0))
                        {
                            putDeleteFile(sa, lstFile);
                        }
                        else
                        {
                            LOGGER.error("未知的保存类型：" + saveType + " , 附件ID：" + saId);
                        }
                    }
                }
            }
        }
        // Returns null rather than an empty array when no file was collected; callers must test
        // for null.
        if(lstFile.isEmpty())
        {
            return null;
        }
        File[] files = new File[lstFile.size()];
        lstFile.toArray(files);
        return files;
    }
    
    
    /**
     * 将删除附件内容记录的SQL条件放入给出的Map中。
     * @param mapSqlParameters
     * @param tableName 附件内容表名
     * @param id 附件内容记录的id
     */
    private static void putDeleteSAContentCondition(Map mapSqlParameters, 
                                                    String tableName, 
                                                    String id)
    {
        // The SQL is built per table and the map is keyed by its text, so all content ids of one
        // table share one list. Example: table "T_BLOB" and id "c1" give the key "delete from
        // T_BLOB where id=?" with [[c1]].
        String sqlDeleteSaContent = "delete from " + tableName + " where id=?";
        List lstConditionForDeleteContent = 
            (List) mapSqlParameters.get(sqlDeleteSaContent);
        if(null == lstConditionForDeleteContent)
        {
            lstConditionForDeleteContent = new ArrayList();
            mapSqlParameters.put(sqlDeleteSaContent, lstConditionForDeleteContent);
        }
        // Each content id becomes a one-element parameter list, matching the single placeholder.
        List lst = new ArrayList(1);
        lst.add(id);
        lstConditionForDeleteContent.add(lst);
    }

    
    /**
     * 若附件文件存在，则将其加入待删除文件列表。
     * @param sa StorageAttachment
     * @param lstFile 待删除文件列表
     */
    private static void putDeleteFile(StorageAttachment sa, List lstFile)
    {
        // The file is found the same way as in getStorageAttachmentAndContent: the saveName plus
        // ".extension" when the extension is non-blank, inside savePath.
        String dirPath = sa.getSavePath();
        String saveName = sa.getSaveName();
        String extension = sa.getExtention();
        
        StringBuffer sbFileName = new StringBuffer(saveName);
        if (extension != null && extension.trim().length() > 0)
        {
            sbFileName.append(".").append(extension);
        }
        
        String fileName = sbFileName.toString();
        File file = new File(dirPath, fileName);
        // Only files that exist when they are collected are returned; a missing file is logged and
        // leaves the delete of the database rows unaffected.
        if(file.exists())
        {
            lstFile.add(file);
        }
        else
        {
            LOGGER.error("不存在的附件文件：" + file.getAbsolutePath() + " , 附件ID：" + sa.getId());
        }
    }
    
    

    /**
     * 将数据对象的附件克隆到新的数据对象（使用当前数据源）。
     * @param objectIds
     * @param newObjectIds
     * @param isRenewSaveTime
     * @return boolean
     */
    public static boolean cloneAttachments(String[] objectIds, 
                                           String[] newObjectIds, 
                                           boolean   isRenewSaveTime)
    {
        // Resolves the data source name from DataSourceContextHolder and passes it on.
        return cloneAttachments
        (objectIds, newObjectIds, isRenewSaveTime, 
			DataSourceContextHolder.getDataSourceName ());
    }
    
    
    /**
     * 将数据对象的附件克隆到新的数据对象。
     * @param objectIds
     * @param newObjectIds
     * @param isRenewSaveTime
     * @param dbIdentifier
     * @return boolean
     */
    public static boolean cloneAttachments(String[] objectIds, 
                                           String[] newObjectIds, 
                                           boolean isRenewSaveTime, 
                                           String dbIdentifier)
    {
        // ****** Parameter check Begin。
        if(null == objectIds || objectIds.length == 0)
            throw new HorizonException("非法的参数：源附件的数据对象ID数组为null或空。");
        // Only checks that both arrays are non-empty; the rest of the work, dbIdentifier included,
        // is left to AttachmentClone, which receives dbIdentifier as its first argument.
        if (null == newObjectIds || newObjectIds.length == 0)
            throw new HorizonException("非法的参数：新附件的数据对象ID数组为null或空。");
        // ****** Parameter check End.
        
        AttachmentClone ac = new AttachmentClone();
        // A new AttachmentClone is created for each call, so no clone state is shared between
        // calls.
        return ac.cloneAttachments (dbIdentifier, objectIds, newObjectIds, isRenewSaveTime);
    }
    

    /**
     * 按 数据对象ID 与 附件ID 的映射克隆附件到新的数据对象（使用当前数据源）。
     * @param mapObjectIdAndAttachmentIds
     * @param mapNewObjectIdAndAttachmentIds
     * @param isRenewSaveTime
     * @return boolean
     */
    public static boolean cloneAttachments(Map mapObjectIdAndAttachmentIds, 
                                           Map mapNewObjectIdAndAttachmentIds, 
                                           boolean   isRenewSaveTime)
    {
        // Resolves the data source name from DataSourceContextHolder and passes it on.
        return cloneAttachments
        (mapObjectIdAndAttachmentIds, mapNewObjectIdAndAttachmentIds, isRenewSaveTime, 
				DataSourceContextHolder.getDataSourceName ());
    }
    
    
    /**
     * 按 数据对象ID 与 附件ID 的映射克隆附件到新的数据对象(指定数据库标识)。
     * @param mapObjectIdAndAttachmentIds
     * @param mapNewObjectIdAndAttachmentIds
     * @param isRenewSaveTime
     * @param dbIdentifier
     * @return boolean
     */
    public static boolean cloneAttachments(Map mapObjectIdAndAttachmentIds, 
                                           Map mapNewObjectIdAndAttachmentIds, 
                                           boolean isRenewSaveTime, 
                                           String dbIdentifier)
    {
        // No arguments are checked here; both maps and the flag are passed straight to
        // AttachmentClone, with dbIdentifier first.
        AttachmentClone ac = new AttachmentClone();
        return ac.cloneAttachments (dbIdentifier, mapObjectIdAndAttachmentIds, 
                                            mapNewObjectIdAndAttachmentIds, isRenewSaveTime);
    }

    
    /**
     * Sets object_id to one value on every attachment whose id is listed in a semicolon-separated
     * string, and returns the result of Access.executeMultiUpdate.
     */
    public static boolean updateAttachments
    (String ids, String objectId, String dbIdentifier)
    {
        // The statement does the same as SQL_ATTACHMENT_UPDATET_OBJECT_ID, but its text differs,
        // so as a map key it would not merge with lists stored under that constant.
        String insertOpinionSql = " UPDATE TA_HORIZON_INFO SET OBJECT_ID=? WHERE ID=?";
        List<String> results = Lists.newArrayList();
        // Splits on ";", trims each piece and drops empty ones. Example: " a; ;b;" gives
        // ["a","b"]. Guava's Splitter rejects a null input with NullPointerException.
        Splitter splitter = Splitter.on(";")
                // 忽略空字符串
                .omitEmptyStrings()
                // 过滤结果中的空格
                .trimResults();
        results = splitter.splitToList(ids);
        List lstConditions = Lists.newArrayList();
        // Each id becomes [objectId, id], matching "SET OBJECT_ID=? WHERE ID=?"; objectId is not
        // checked and may be null.
        for(String id : results){
            List list = Lists.newArrayList();
            list.add(objectId);
            list.add(id);
            lstConditions.add(list);
        }
        // A plain HashMap is enough here because it only ever holds this one statement.
        Map dataMap = Maps.newHashMap();
        dataMap.put(insertOpinionSql, lstConditions);
        boolean isOk = Access.executeMultiUpdate(dataMap, dbIdentifier);
        
        return isOk;
    }
    
    
    public static boolean updateAttachments
    (String ids, String objectId)
    {
        // Resolves the data source name from DataSourceContextHolder and passes it on.
        return updateAttachments(ids, objectId, DataSourceContextHolder.getDataSourceName());
    }
    
    
    /**
     * Returns the attachments of one field of one data object, ordered by save_time and then
     * order_no. It checks no arguments and returns whatever Access.getMultiObject returns.
     */
    public static List<StorageAttachment> getAttachmentByObjIdAndField(String objectId, String fieldName, String dbIdentifier)
    {
        String sql = "SELECT * FROM TA_HORIZON_INFO WHERE OBJECT_ID=? AND FIELD_NAME=? ORDER BY FIELD_NAME, SAVE_TIME, ORDER_NO";
        // The two values are listed in placeholder order, object id first and then field name.
        List lstConditions = Lists.newArrayList(objectId, fieldName);
        return Access.getMultiObject(sql, lstConditions, StorageAttachment.class, dbIdentifier);
    }
    
    
    /**
     * Resolves the data source name from DataSourceContextHolder and passes it on.
     */
    public static List<StorageAttachment> getAttachmentByObjIdAndField(String objectId, String fieldName)
    {
        return getAttachmentByObjIdAndField(objectId, fieldName, DataSourceContextHolder.getDataSourceName());
    }
    
    
    /**
     * Finds stored attachments that match the given one on object id, field name, file name and
     * extension; storageAttachment serves only as the source of the four values.
     */
    public static List<StorageAttachment> getAttachments(StorageAttachment storageAttachment, String dbIdentifier)
    {
        // All four columns use "=?". In SQL, a comparison with NULL is never true, so if any of
        // the four values is null, no rows are returned.
        String sql = "SELECT * FROM TA_HORIZON_INFO WHERE OBJECT_ID=? AND FIELD_NAME=? AND FILE_NAME=? AND EXTENTION=?"+
                     "  ORDER BY FIELD_NAME, SAVE_TIME, ORDER_NO";
        List lstConditions = Lists.newArrayList();
        // A null storageAttachment fails here with NullPointerException, before any query is run.
        lstConditions.add(storageAttachment.getObjectId());
        lstConditions.add(storageAttachment.getFieldName());
        lstConditions.add(storageAttachment.getFileName());
        lstConditions.add(storageAttachment.getExtention());
        List<StorageAttachment> lstStorageAttachments = 
            Access.getMultiObject(sql, lstConditions, StorageAttachment.class, dbIdentifier); 
        return lstStorageAttachments;
    }
    
    
    
    public static List<StorageAttachment> getAttachments(StorageAttachment storageAttachment)
    {
        // Resolves the data source name from DataSourceContextHolder and passes it on.
        return getAttachments(storageAttachment, DataSourceContextHolder.getDataSourceName());
    }
    
    
}
