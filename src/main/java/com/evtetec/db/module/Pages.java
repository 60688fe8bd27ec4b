/*
 * Holds a page number and a page size as plain ints; the no-argument constructor leaves both at
 * zero, and no setter checks the range.
 */
package com.evtetec.db.module;

/**
 * 分页信息
 */
public class Pages {

	private int page;
	private int pageSize;

	public Pages() {
	}

	public Pages(int page, int pageSize) {
		this.page = page;
		this.pageSize = pageSize;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
