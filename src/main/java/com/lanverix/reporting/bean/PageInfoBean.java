package com.lanverix.reporting.bean;

/**
 * Where a detail page read stopped: the page and the record total, handed back on the next read.
 */
public class PageInfoBean {
	private int page;
	private int totalRecords;

	public PageInfoBean(int page, int totalRecords) {
		this.page = page;
		this.totalRecords = totalRecords;
	}

	public int getPage() {
		return page;
	}

	public int getTotalRecords() {
		return totalRecords;
	}
}
