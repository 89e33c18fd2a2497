package com.lanverix.reporting.metadata;

/**
 * A report column: its display type (ReportingConstants.DATA_TYPE_*), whether it is totalled, its
 * drill-down (or null) and the report columns the drill-down's filters stand for.
 */
public class ColumnMetadata {
	private int dataType;
	private boolean hasTotal;
	private DrillDownMetadata drillDownMetadata;
	private int[] uiFilterIndex;

	public ColumnMetadata(int dataType, boolean hasTotal, DrillDownMetadata drillDownMetadata, int[] uiFilterIndex) {
		this.dataType = dataType;
		this.hasTotal = hasTotal;
		this.drillDownMetadata = drillDownMetadata;
		this.uiFilterIndex = uiFilterIndex;
	}

	public int getDataType() {
		return dataType;
	}

	public boolean isHasTotal() {
		return hasTotal;
	}

	public DrillDownMetadata getDrillDownMetadata() {
		return drillDownMetadata;
	}

	public int[] getUiFilterIndex() {
		return uiFilterIndex;
	}
}
