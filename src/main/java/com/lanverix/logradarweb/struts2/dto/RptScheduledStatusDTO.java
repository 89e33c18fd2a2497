/*
 * Plain holder for a scheduled report run's status: start and end date-time, process status, and
 * next and last run times, each kept as a String exactly as set.
 */
package com.lanverix.logradarweb.struts2.dto;

public class RptScheduledStatusDTO {
	
	private String reportId;
	private String startDateTime;
	private String processStatus;
	private String endDateTime;
	private String nextRunTime;
	private String lastRunTime;
	
	public String getReportID() {
		return reportId;
	}
	/**
	 * Though named setSchedulerID, this setter writes the same field that getReportID reads, so
	 * the report id is filled in through this method.
	 */
	public void setSchedulerID(String reportID) {
		this.reportId = reportID;
	}
	public String getStartDateTime() {
		return startDateTime;
	}
	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}
	public String getProcessStatus() {
		return processStatus;
	}
	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}
	public String getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
	public String getNextRunTime() {
		return nextRunTime;
	}
	public void setNextRunTime(String nextRunTime) {
		this.nextRunTime = nextRunTime;
	}
	public String getLastRunTime() {
		return lastRunTime;
	}
	public void setLastRunTime(String lastRunTime) {
		this.lastRunTime = lastRunTime;
	}
}
