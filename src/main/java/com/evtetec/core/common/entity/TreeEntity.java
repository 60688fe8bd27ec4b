/*
 * Adds a name, a parent id and an order number to the base entity for tree nodes, with equality
 * and hashing based only on the id.
 */
package com.evtetec.core.common.entity;

import java.util.Objects;

/**
 * 树结构实体
 */
public class TreeEntity extends DataEntity {

	private static final long serialVersionUID = 1L;

	private String name;
	/** 父节点ID，为空时为根节点 */
	private String parentId;
	/** 排序号 */
	private Integer orderNo;

	public TreeEntity() {
	}

	public TreeEntity(String id) {
		super(id);
	}

	public TreeEntity(String id, String name) {
		super(id);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TreeEntity)) {
			return false;
		}
		// Two nodes with null ids are equal only if they are the same object; a subclass instance
		// with the same id also counts as equal.
		return id != null && id.equals(((TreeEntity) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0; since preInsert can set the id, a node put in a hash set before
		// insert may not be found there afterwards.
		return Objects.hashCode(id);
	}
}
