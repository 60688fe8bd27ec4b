/*
 * Source and target objects are paired by position. The rows for each source are loaded from
 * TA_HORIZON_INFO and optionally filtered to chosen attachment IDs. Each kept row is cloned under
 * a new ID, which is taken in order from the target's ID list or generated. When a row's save type
 * is "0", its disk file is copied with the new ID as save name; otherwise, when the row points at
 * a content table, that content row is copied first. Copied files are collected in a list, so they
 * can be deleted when the transaction reports failure.
 */
package com.evtetec.file;

import com.evtetec.db.Access;
import com.evtetec.db.access.def.ExeBase;
import com.evtetec.file.entity.StorageAttachment;
import com.evtetec.utils.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件克隆：把数据对象的附件复制到新的数据对象。
 * 每条附件记录得到新的ID，数据库中的内容记录被复制，硬盘上的文件以新的保存名复制；在一个事务中执行，失败时删除已复制的文件。
 */
class AttachmentClone {

	/**
	 * The fixed ordering by field, save time and order number makes the position-based pairing
	 * with the new ID list repeatable.
	 */
	private static final String SQL_SELECT = "select * from TA_HORIZON_INFO where object_id=? order by field_name, save_time, order_no";

	/**
	 * The insert copies every column of the source row chosen by ID, replacing only the ID, save
	 * name, object ID, save time and content ID, which are bound in that order.
	 */
	private static final String SQL_CLONE = "insert into TA_HORIZON_INFO"
			+ "(id, file_name, save_name, extention, file_size, order_no, "
			+ "object_id, active, save_type, save_time, save_path, view_file_name, "
			+ "comments, user_id, table_name, column_name, file_content_id, field_name, status)"
			+ " select ?, file_name, ?, extention, file_size, order_no, ?, active, save_type, ?, save_path, view_file_name,"
			+ " comments, user_id, table_name, column_name, ?, field_name, status from TA_HORIZON_INFO where id=?";

	/**
	 * 第i个源数据对象的附件克隆到第i个新数据对象
	 */
	boolean cloneAttachments(String dbIdentifier, String[] objectIds, String[] newObjectIds, boolean isRenewSaveTime) {
		Map<String, Object> from = new LinkedHashMap<>();
		Map<String, Object> to = new LinkedHashMap<>();
		// Only the first min(length) pairs are used. Both maps are LinkedHashMaps, so a repeated
		// ID keeps a single entry and later pairs shift: sources {A,A,B} with targets {X,Y,Z} pair
		// A with X and B with Y.
		for (int i = 0; i < Math.min(objectIds.length, newObjectIds.length); i++) {
			from.put(objectIds[i], null);
			to.put(newObjectIds[i], null);
		}
		return cloneAttachments(dbIdentifier, from, to, isRenewSaveTime);
	}

	/**
	 * 第i项（源数据对象ID → 附件ID，为空时全部附件）克隆到第i项（新数据对象ID → 新附件ID，为空时生成）
	 */
	boolean cloneAttachments(String dbIdentifier, Map from, Map to, boolean isRenewSaveTime) {
		List<File> newFiles = new ArrayList<>();
		// newFiles is filled inside the lambda and read after it, so it lives outside the
		// transaction and survives a rollback.
		boolean isOk = ExeBase.inTransaction(dbIdentifier, conn -> {
			Iterator<Map.Entry> sources = from.entrySet().iterator();
			Iterator<Map.Entry> targets = to.entrySet().iterator();
			// Pairing follows each map's own iteration order and stops at the shorter map, so
			// unordered maps give an arbitrary pairing.
			while (sources.hasNext() && targets.hasNext()) {
				Map.Entry source = sources.next();
				Map.Entry target = targets.next();
				List<String> ids = toIds(source.getValue());
				List<String> newIds = toIds(target.getValue());
				List<StorageAttachment> sas = Access.getMultiObject(SQL_SELECT,
						Collections.singletonList(source.getKey()), StorageAttachment.class, dbIdentifier);
				int n = 0;
				for (StorageAttachment sa : sas) {
					// An empty ID list means every attachment of the source. n counts only cloned
					// rows, so the k-th cloned attachment takes the k-th new ID, and a UUID is
					// generated once the list runs out; for example, three attachments with new
					// IDs {N1} get N1 and then two UUIDs.
					if (ids.isEmpty() || ids.contains(sa.getId())) {
						String newId = n < newIds.size() ? newIds.get(n) : Access.getUUID();
						n++;
						cloneAttachment(conn, sa, newId, (String) target.getKey(), isRenewSaveTime, newFiles);
					}
				}
			}
		});
		if (!isOk) {
			// 事务已回滚，删除已复制的文件
			for (File file : newFiles) {
				file.delete();
			}
		}
		return isOk;
	}

	private void cloneAttachment(Connection conn, StorageAttachment sa, String newId, String newObjectId,
			boolean isRenewSaveTime, List<File> newFiles) throws Exception {
		String saveName = sa.getSaveName();
		String contentId = sa.getFileContentId();
		// Files.copy without options throws if the target file already exists, which fails the
		// whole transaction.
		if ("0".equals(sa.getSaveType())) {
			// 文件以新的保存名复制
			saveName = newId;
			File target = file(sa.getSavePath(), saveName, sa.getExtention());
			Files.copy(file(sa.getSavePath(), sa.getSaveName(), sa.getExtention()).toPath(), target.toPath());
			newFiles.add(target);
		} else if (StringUtil.hasValue(contentId) && StringUtil.hasValue(sa.getTableName())) {
			// Runs only when both a content ID and a content table are set; the copied content row
			// takes newId as its object ID, and the clone points to it. When the branch is
			// skipped, the clone keeps the source's content ID.
			String newContentId = Access.getUUID();
			execute(conn, "insert into " + sa.getTableName() + "(id,object_id," + sa.getColumnName() + ") select ?,?,"
					+ sa.getColumnName() + " from " + sa.getTableName() + " where id=?", newContentId, newId, contentId);
			contentId = newContentId;
		}
		// A renewed time is the current local time formatted as yyyy-MM-dd HH:mm:ss text;
		// otherwise the source's stored text is copied unchanged.
		String saveTime = isRenewSaveTime ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : sa.getSaveTime();
		execute(conn, SQL_CLONE, newId, saveName, newObjectId, saveTime, contentId, sa.getId());
	}

	private static File file(String savePath, String saveName, String extention) {
		// The extension is trimmed and joined with a dot, for example save name N1 with extension
		// " pdf " gives N1.pdf; without an extension the save name stands alone, and a null path
		// resolves against the working directory.
		String name = StringUtil.hasValue(extention) ? saveName + "." + extention.trim() : saveName;
		return new File(savePath == null ? "" : savePath, name);
	}

	private static void execute(Connection conn, String sql, Object... parameters) throws Exception {
		try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
			// Values are bound with setObject in argument order, starting at JDBC index 1.
			for (int i = 0; i < parameters.length; i++) {
				pstmt.setObject(i + 1, parameters[i]);
			}
			pstmt.executeUpdate();
		}
	}

	/**
	 * 附件ID：String[]、Collection 或以";"分隔的字符串
	 */
	private static List<String> toIds(Object ids) {
		List<String> list = new ArrayList<>();
		// An array is taken as is; collection elements pass through String.valueOf; a string is
		// split on ";", pieces that fail StringUtil.hasValue are dropped and the rest are trimmed.
		// Any other type, including null, gives an empty list, which callers read as "all
		// attachments" or "generate every ID".
		if (ids instanceof String[]) {
			list.addAll(Arrays.asList((String[]) ids));
		} else if (ids instanceof Collection) {
			for (Object id : (Collection<?>) ids) {
				list.add(String.valueOf(id));
			}
		} else if (ids instanceof String) {
			for (String id : ((String) ids).split(";")) {
				if (StringUtil.hasValue(id)) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}
}
