package com.quanovio.plugin.db;

/**
 * 分页信息: page number (from 1) and page size; a DAO's paging SQL reads offset and pageSize.
 */
public class Page<T> {

	private int pageNo = 1;

	private int pageSize = 10;

	public Page() {
	}

	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Row number of the first row of this page, from 0.
	 */
	public int getOffset() {
		return (pageNo - 1) * pageSize;
	}
}
