/*
 * Bean for one attachment record and its content. The persisted fields match the column list that
 * AttachmentClone copies, so a field added here must also be added to that SQL to survive a clone.
 * The fields that the field comments mark as not saved (upload type, content save type, hold
 * content and the content itself) only carry request state through the code. The content field is
 * transient, so serialization never carries the stream.
 */
package com.evtetec.file.entity;

import com.evtetec.db.module.StorageBlob;

import java.io.Serializable;

/**
 * 附件信息（TA_HORIZON_INFO）及其内容
 */
public class StorageAttachment implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable across compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/** 附件ID */
	private String id;
	/** 文件名 */
	private String fileName;
	/** 保存名 */
	private String saveName;
	/** 扩展名 */
	private String extention;
	/** 文件大小 */
	private String fileSize;
	/** 排序号 */
	private int orderNo;
	/** 数据对象ID */
	private String objectId;
	/** 是否有效 */
	private String active;
	/** 保存类型："0" 文件，"1" 数据库 */
	private String saveType;
	/** 保存时间 */
	private String saveTime;
	/** 保存路径 */
	private String savePath;
	/** 显示文件名 */
	private String viewFileName;
	/** 备注 */
	private String comments;
	/** 上传人 */
	private String userId;
	/** 内容表名 */
	private String tableName;
	/** 内容字段名 */
	private String columnName;
	/** 内容记录ID */
	private String fileContentId;
	/** 所属字段 */
	private String fieldName;
	/** 状态 */
	private String status;
	/** 上传类型（不保存）："0" 不保存，"1" 文件，"4"、"5" 数据库 */
	private String uploadType;
	/** 内容保存方式（不保存）：insert、update、renew */
	private String contentSaveType;
	/** 更新时保留原内容（不保存） */
	private boolean holdContent;
	/** 附件内容（不保存） */
	private transient StorageBlob storageBlob;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getExtention() {
		return extention;
	}

	public void setExtention(String extention) {
		this.extention = extention;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * A primitive int, so an attachment with no order number reads as zero.
	 */
	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	/**
	 * AttachmentClone compares this with "0" to decide whether a disk file is copied; any other
	 * value, including null, takes the content-table branch.
	 */
	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	/**
	 * Kept as text, so a clone either copies it unchanged or replaces it with freshly formatted
	 * text.
	 */
	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getViewFileName() {
		return viewFileName;
	}

	public void setViewFileName(String viewFileName) {
		this.viewFileName = viewFileName;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * When this and the content table name both have values, a clone copies the referenced content
	 * row and points the new record at the copy.
	 */
	public String getFileContentId() {
		return fileContentId;
	}

	public void setFileContentId(String fileContentId) {
		this.fileContentId = fileContentId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUploadType() {
		return uploadType;
	}

	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

	public String getContentSaveType() {
		return contentSaveType;
	}

	public void setContentSaveType(String contentSaveType) {
		this.contentSaveType = contentSaveType;
	}

	/**
	 * Defaults to false until set.
	 */
	public boolean isHoldContent() {
		return holdContent;
	}

	public void setHoldContent(boolean holdContent) {
		this.holdContent = holdContent;
	}

	/**
	 * Returns null after deserialization, because the content field is transient.
	 */
	public StorageBlob getStorageBlob() {
		return storageBlob;
	}

	public void setStorageBlob(StorageBlob storageBlob) {
		this.storageBlob = storageBlob;
	}
}
