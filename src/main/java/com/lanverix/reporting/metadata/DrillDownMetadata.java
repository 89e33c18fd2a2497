package com.lanverix.reporting.metadata;

import java.util.List;

/**
 * What a cell opens: the detail records (type 0) or a sub-report (type 1, reportId), filtered by
 * the filters; totalIndex is the column holding the cell's record count.
 */
public class DrillDownMetadata {
	private List<ReportFilterMetadata> filterMetadata;
	private int drillDownType;
	private int totalIndex;
	private int reportId;

	public DrillDownMetadata(List<ReportFilterMetadata> filterMetadata, int drillDownType, int totalIndex, int reportId) {
		this.filterMetadata = filterMetadata;
		this.drillDownType = drillDownType;
		this.totalIndex = totalIndex;
		this.reportId = reportId;
	}

	public List<ReportFilterMetadata> getFilterMetadata() {
		return filterMetadata;
	}

	public int getDrillDownType() {
		return drillDownType;
	}

	public int getTotalIndex() {
		return totalIndex;
	}

	public int getReportId() {
		return reportId;
	}
}
