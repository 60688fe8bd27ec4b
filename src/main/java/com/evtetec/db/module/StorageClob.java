/*
 * Describes one text large-object record by its target table and column, its own ID and the ID of
 * its owning object, with the content held as a String. isNew treats a null or blank ID as a
 * record still to be inserted; CommonXlobProcessor uses that and fills in a default table and
 * column when the table name is null.
 */
package com.evtetec.db.module;

/**
 * CLOB大字段记录：ID, OBJECT_ID 与内容字段
 */
public class StorageClob {

	private String id;
	private String objectId;
	private String tableName;
	private String columnName;
	private String clobContent;

	/**
	 * 主键为空时为新记录
	 */
	public boolean isNew() {
		return id == null || id.trim().isEmpty();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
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

	public String getClobContent() {
		return clobContent;
	}

	public void setClobContent(String clobContent) {
		this.clobContent = clobContent;
	}
}
