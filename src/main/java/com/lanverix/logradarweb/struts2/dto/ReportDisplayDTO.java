package com.lanverix.logradarweb.struts2.dto;

import java.util.Map;
import java.util.Vector;

public class ReportDisplayDTO {
	private int masterId;
	private int reportId;	
	private String category;
	private Map tableData;
	private boolean hasMore;
	private int chartCount;
	private String[] columnName;
	private int[] columnDataType;
	private int totalRecords;
	private Vector drillDownData;
	private boolean hasTotal;
	
	/**
	 * Constructor of ReportDisplayDTO.
	 *
	 */
	public ReportDisplayDTO() {}

	/**
	 * @return the reportId
	 */
	public int getReportId() {
		return reportId;
	}

	/**
	 * @param reportId the reportId to set
	 */
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the tableData
	 */
	public Map getTableData() {
		return tableData;
	}

	/**
	 * @param tableData the tableData to set
	 */
	public void setTableData(Map tableData) {
		this.tableData = tableData;
	}

	/**
	 * @return the hasMore
	 */
	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * @param hasMore the hasMore to set
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * @return the masterId
	 */
	public int getMasterId() {
		return masterId;
	}

	/**
	 * @param masterId the masterId to set
	 */
	public void setMasterId(int masterId) {
		this.masterId = masterId;
	}

	/**
	 * @return the chartCount
	 */
	public int getChartCount() {
		return chartCount;
	}

	/**
	 * @param chartCount the chartCount to set
	 */
	public void setChartCount(int chartCount) {
		this.chartCount = chartCount;
	}

	/**
	 * @return the columnName
	 */
	public String[] getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName the columnName to set
	 */
	public void setColumnName(String[] columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return the columnDataType
	 */
	public int[] getColumnDataType() {
		return columnDataType;
	}

	/**
	 * @param columnDataType the columnDataType to set
	 */
	public void setColumnDataType(int[] columnDataType) {
		this.columnDataType = columnDataType;
	}

	/**
	 * @return the totalRecords
	 */
	public int getTotalRecords() {
		return totalRecords;
	}

	/**
	 * @param totalRecords the totalRecords to set
	 */
	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	/**
	 * @return the drillDownData
	 */
	public Vector getDrillDownData() {
		return drillDownData;
	}

	/**
	 * @param drillDownData the drillDownData to set
	 */
	public void setDrillDownData(Vector<String[]> drillDownData) {
		this.drillDownData = drillDownData;
	}

	/**
	 * @return the hasTotal
	 */
	public boolean isHasTotal() {
		return hasTotal;
	}

	/**
	 * @param hasTotal the hasTotal to set
	 */
	public void setHasTotal(boolean hasTotal) {
		this.hasTotal = hasTotal;
	}
}
