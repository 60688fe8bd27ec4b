/*
 * Base entity with a string key; a record without a key counts as new, and preInsert gives it one.
 */
package com.evtetec.core.common.entity;

import com.evtetec.utils.StringUtil;

import java.io.Serializable;
import java.util.UUID;

/**
 * 实体基类
 */
public class DataEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 主键 */
	protected String id;

	public DataEntity() {
	}

	public DataEntity(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 是否新记录（主键为空）
	 */
	public boolean isNewRecord() {
		return !StringUtil.hasValue(id);
	}

	/**
	 * 插入之前执行，主键为空时生成主键
	 */
	public void preInsert() {
		if (isNewRecord()) {
			// A UUID string is 36 characters with four hyphens, so the key is 32 hex characters;
			// an existing key is kept.
			id = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/**
	 * 更新之前执行
	 */
	public void preUpdate() {
	}
}
