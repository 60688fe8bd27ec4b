/*
 * Exercises AttachmentUtil against the database and a temporary directory: attachments stored in
 * TA_HORIZON_BLOB and one stored as a file are saved, listed by field, read back, moved to another
 * object, cloned and deleted by id or object id, with content rows and files checked at each step.
 * Other tests cover argument errors, a failing save, upload settings and stream helpers.
 */
package com.evtetec.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.db.Access;
import com.evtetec.db.module.StorageBlob;
import com.evtetec.exception.HorizonException;
import com.evtetec.file.entity.StorageAttachment;
import com.evtetec.file.util.FileInfo;
import com.evtetec.file.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 附件的保存、列表、读取内容、关联数据对象、克隆与删除（MariaDB 与硬盘）
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AttachmentUtilTest {

	@TempDir
	Path dir;

	/**
	 * Eight characters of a random UUID, appended to every id so rows from other runs in the same
	 * tables cannot collide.
	 */
	private final String run = UUID.randomUUID().toString().substring(0, 8);

	private String id(String name) {
		return name + "-" + run;
	}

	/**
	 * Builds an attachment of save type 1 whose content goes as a new row into
	 * TA_HORIZON_BLOB.BLOB_CONTENT, with the file name formed as the id plus .txt.
	 */
	private StorageAttachment dbAttachment(String id, String objectId, String field, String content) {
		StorageAttachment sa = new StorageAttachment();
		sa.setId(id);
		sa.setObjectId(objectId);
		sa.setFieldName(field);
		sa.setFileName(id + ".txt");
		sa.setSaveName(id);
		sa.setExtention("txt");
		sa.setFileSize(String.valueOf(content.length()));
		sa.setOrderNo(1);
		sa.setSaveType("1");
		sa.setSaveTime("2024-05-01 10:00:00");
		sa.setTableName("TA_HORIZON_BLOB");
		sa.setColumnName("BLOB_CONTENT");
		sa.setUploadType("4");
		sa.setContentSaveType("insert");
		StorageBlob sb = new StorageBlob();
		sb.setContent(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		sa.setStorageBlob(sb);
		return sa;
	}

	/**
	 * try-with-resources closes the content stream after it is read fully.
	 */
	private static String content(String attachmentId) throws Exception {
		try (InputStream in = AttachmentUtil.getStorageAttachmentAndContent(attachmentId).getStorageBlob().getContent()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Content rows are keyed by OBJECT_ID equal to the attachment id.
	 */
	private static int contentRows(String attachmentId) {
		return Access.getRsCount("select * from TA_HORIZON_BLOB where OBJECT_ID=?", Collections.singletonList(attachmentId));
	}

	@Test
	void saveListReadAttachCloneAndDelete() throws Exception {
		String a1 = id("A1"), a2 = id("A2"), f1 = id("F1"), obj1 = id("OBJ1"), obj2 = id("OBJ2"), obj3 = id("OBJ3");
		assertTrue(AttachmentUtil.saveAttachment(Arrays.asList(dbAttachment(a1, obj1, "photo", "hello"),
				dbAttachment(a2, obj1, "doc", "文档")), "system"));

		Map<String, List<StorageAttachment>> byField = AttachmentUtil.getStorageAttachments(obj1);
		// Field names come back as keys in the order doc, photo.
		assertEquals(Arrays.asList("doc", "photo"), Arrays.asList(byField.keySet().toArray()));
		assertEquals(a2, AttachmentUtil.getSingleStorageAttachments(obj1).get(0).getId());
		assertEquals("hello", content(a1));
		assertEquals("文档", content(a2));

		// 更新内容：旧的内容记录被删除
		StorageAttachment update = dbAttachment(a1, obj1, "photo", "hello again");
		update.setContentSaveType("update");
		// The id of the current content row is passed with contentSaveType update, so that row is
		// the one replaced.
		update.setFileContentId(AttachmentUtil.getStorageAttachmentAndContent(a1).getFileContentId());
		assertTrue(AttachmentUtil.saveAttachment(Collections.singletonList(update)));
		assertEquals("hello again", content(a1));
		assertEquals(1, contentRows(a1));

		// 文件方式的附件：文件由上传组件写入，记录通过 saveObjectData 保存
		Files.write(dir.resolve(f1 + ".txt"), "on disk".getBytes(StandardCharsets.UTF_8));
		StorageAttachment file = new StorageAttachment();
		file.setId(f1);
		file.setFieldName("photo");
		file.setFileName("disk.txt");
		file.setSaveName(f1);
		file.setExtention("txt");
		file.setSaveType("0");
		file.setSavePath(dir.toString() + File.separator);
		file.setSaveTime("2024-05-01 10:00:00");
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		// Fills the map with the attachment record bound to obj1 in a form saveObjectData accepts.
		AttachmentUtil.putUpdateObjectId(map, new StorageAttachment[] { file }, obj1);
		assertTrue(Access.saveObjectData(map, "system"));
		assertEquals("on disk", content(f1));

		// Ids are separated by semicolons; afterwards obj1 has none left, and obj2 holds a1 and f1
		// under photo, which makes 2.
		assertTrue(AttachmentUtil.updateAttachments(a1 + ";" + a2 + ";" + f1, obj2));
		assertTrue(AttachmentUtil.getStorageAttachments(obj1).isEmpty());
		assertEquals(2, AttachmentUtil.getAttachmentByObjIdAndField(obj2, "photo").size());

		// Clones of obj2's three attachments go to obj3, each with a new save time and its own
		// readable content.
		assertTrue(AttachmentUtil.cloneAttachments(new String[] { obj2 }, new String[] { obj3 }, true));
		List<StorageAttachment> clones = AttachmentUtil.getAttachmentByObjIdAndField(obj3, "photo");
		assertEquals(2, clones.size());
		for (StorageAttachment clone : clones) {
			assertNotEquals("2024-05-01 10:00:00", clone.getSaveTime());
			assertEquals("0".equals(clone.getSaveType()) ? "on disk" : "hello again", content(clone.getId()));
		}
		// 原文件与以新保存名复制的文件
		assertEquals(2, dir.toFile().list().length);

		assertTrue(AttachmentUtil.deleteAttachment(new String[] { a1, f1 }));
		// Deleting by id removes the record, its content row and the file on disk.
		assertNull(AttachmentUtil.getStorageAttachmentAndContent(a1));
		assertEquals(0, contentRows(a1));
		assertFalse(Files.exists(dir.resolve(f1 + ".txt")));

		assertTrue(AttachmentUtil.deleteAttachmentByObjectId(new String[] { obj3, obj2 }));
		assertTrue(AttachmentUtil.getStorageAttachments(obj3).isEmpty());
		// The clones and a2 have no content rows left.
		assertEquals(0, contentRows(clones.get(0).getId()) + contentRows(clones.get(1).getId()) + contentRows(a2));
		// The copied file went with the clone, leaving the directory empty.
		assertEquals(0, dir.toFile().list().length);
	}

	@Test
	void badArgumentsAndFailingSave() {
		// A null list or a list holding something other than StorageAttachment is rejected with
		// HorizonException rather than a false result.
		assertThrows(HorizonException.class, () -> AttachmentUtil.saveAttachment(null, "system"));
		assertThrows(HorizonException.class, () -> AttachmentUtil.saveAttachment(Collections.singletonList("x"), "system"));
		assertThrows(HorizonException.class, () -> AttachmentUtil.cloneAttachments(null, new String[] { "x" }, true, "system"));

		StorageAttachment broken = dbAttachment(id("B1"), id("OBJB"), "photo", "x");
		broken.setTableName("NO_SUCH_TABLE");
		// A content insert into a missing table makes the save return false and leaves no
		// attachment record behind.
		assertFalse(AttachmentUtil.saveAttachment(Collections.singletonList(broken), "system"));
		assertNull(AttachmentUtil.getStorageAttachmentAndContent(id("B1")));
	}

	@Test
	void uploadSettingsAndStreams() throws Exception {
		assertEquals("10485760", FileInfo.getMaxSize());
		assertEquals("upload", FileInfo.getStorePath());
		assertTrue(FileInfo.getAllowableExtensions().contains("png"));

		byte b = 0x41;
		// Encoding changes the byte and decoding restores it.
		assertEquals(b, StreamUtil.decodeByte(StreamUtil.encodeByte(b)));
		assertNotEquals(b, StreamUtil.encodeByte(b));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A buffer of 2 bytes is smaller than the 3-byte UTF-8 form of the character, so the copy
		// must loop over several reads.
		StreamUtil.exchangeStream(new ByteArrayInputStream("流".getBytes(StandardCharsets.UTF_8)), out, 2);
		assertEquals("流", new String(out.toByteArray(), StandardCharsets.UTF_8));
	}
}
