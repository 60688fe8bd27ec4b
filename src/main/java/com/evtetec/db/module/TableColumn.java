/*
 * Carries the metadata of one table column (naming, type, size and precision, nullability, key
 * membership and remarks) as a mutable bean whose accessors perform no checks.
 */
package com.evtetec.db.module;

/**
 * 表字段信息
 */
public class TableColumn {

	private String columnName;
	private String columnClassName;
	private String columnTypeName;
	/**
	 * Nullability is stored as an int rather than a boolean, so more than two states can be held;
	 * its meaning depends on the code that fills it.
	 */
	private int nullable;
	/**
	 * Size and scale are stored exactly as given and are zero until set.
	 */
	private int columnSize;
	private int scale;
	/**
	 * Defaults to false until set, so a column is only marked as key when a caller sets it.
	 */
	private boolean primaryKey;
	private String remarks;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnClassName() {
		return columnClassName;
	}

	public void setColumnClassName(String columnClassName) {
		this.columnClassName = columnClassName;
	}

	public String getColumnTypeName() {
		return columnTypeName;
	}

	public void setColumnTypeName(String columnTypeName) {
		this.columnTypeName = columnTypeName;
	}

	public int getNullable() {
		return nullable;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
