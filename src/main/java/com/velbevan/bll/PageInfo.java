package com.velbevan.bll;

/**
 * Paging data of a list reply: page size, page number, record count and whether a next page
 * exists.
 */
public class PageInfo {
	private int pageSize;
	private int page;
	private int recordCount;
	private boolean haveNext;

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public boolean isHaveNext() {
		return haveNext;
	}

	public void setHaveNext(boolean haveNext) {
		this.haveNext = haveNext;
	}
}
