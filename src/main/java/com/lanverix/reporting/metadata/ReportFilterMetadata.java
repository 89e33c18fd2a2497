package com.lanverix.reporting.metadata;

/**
 * One filter of a drill-down: the column it applies to, and its values, either fixed or taken from
 * a column of the clicked row (-1 none).
 */
public class ReportFilterMetadata {
	private int columnIndex;
	private int dynamicColumnValue;
	private String[] fixedColumnValues;

	public ReportFilterMetadata(int columnIndex, int dynamicColumnValue) {
		this.columnIndex = columnIndex;
		this.dynamicColumnValue = dynamicColumnValue;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public int getDynamicColumnValue() {
		return dynamicColumnValue;
	}

	public String[] getFixedColumnValues() {
		return fixedColumnValues;
	}

	public void setFixedColumnValues(String[] fixedColumnValues) {
		this.fixedColumnValues = fixedColumnValues;
	}
}
