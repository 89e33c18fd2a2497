package com.lanverix.logradarweb.struts2.dto;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReportParam {
	private Date dateFrom;
	private Date dateTo;
	private List<String> path;
	private String[] deviceId;
	private String[] classId;
	private Map<String, List<String>> devPath;
	private String filterValue;
	
	/**
	 * Constructor of ReportParam with device ids.
	 *
	 * @param dateFrom
	 * @param dateTo
	 * @param deviceId
	 * @param classId
	 */
	public ReportParam(Date dateFrom, Date dateTo, String[] deviceId, String[] classId) {
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.deviceId = deviceId;
		this.classId = classId;
	}
	
	/**
	 * Constructor of ReportParam with device paths.
	 *
	 * @param dateFrom
	 * @param dateTo
	 * @param devPath
	 * @param classId
	 */
	public ReportParam(Date dateFrom, Date dateTo, Map<String, List<String>> devPath, String[] classId) {
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.devPath = devPath;
		this.classId = classId;
	}

	/**
	 * @return the dateFrom
	 */
	public Date getDateFrom() {
		return dateFrom;
	}

	/**
	 * @return the dateTo
	 */
	public Date getDateTo() {
		return dateTo;
	}

	/**
	 * @return the path
	 */
	public List<String> getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(List<String> path) {
		this.path = path;
	}

	/**
	 * @return the deviceId
	 */
	public String[] getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the classId
	 */
	public String[] getClassId() {
		return classId;
	}

	/**
	 * @return the devPath
	 */
	public Map<String, List<String>> getDevPath() {
		return devPath;
	}

	/**
	 * @param devPath the devPath to set
	 */
	public void setDevPath(Map<String, List<String>> devPath) {
		this.devPath = devPath;
	}
	
	/**
	 * @return the filterValue
	 */
	public String getFilterValue() {
		return filterValue;
	}

	/**
	 * @param filterValue the filterValue to set
	 */
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}
}
