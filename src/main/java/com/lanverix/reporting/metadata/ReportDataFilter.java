package com.lanverix.reporting.metadata;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The aggregated files (or folders) of one data root and the values each column must take there,
 * keyed by column index (0 device, 15 class).
 */
public class ReportDataFilter {
	private List<File> path;
	private Map filters;

	public ReportDataFilter(List<File> path, Map filters) {
		this.path = path;
		this.filters = filters;
	}

	public Map getFilters() {
		return filters;
	}

	public List<File> getPath() {
		return path;
	}

	public void setPath(List<File> path) {
		this.path = path;
	}
}
