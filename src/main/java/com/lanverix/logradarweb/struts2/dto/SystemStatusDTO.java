/*
 * Holds a status snapshot: flags for asset discovery, data restore and data integration running,
 * counts of active correlations, running automated reports and running forensic jobs, and the
 * capture time. The boolean fields themselves begin with "is", so their JavaBeans getters are
 * named isIsAssetDiscoveryRunning and so on, giving property names such as
 * isAssetDiscoveryRunning. Flags default to false, counts to 0 and the timestamp to null until
 * set.
 */
package com.lanverix.logradarweb.struts2.dto;

import java.util.Date;

public class SystemStatusDTO{
	
	private boolean isAssetDiscoveryRunning;
	private int activeCorrelationCount;
	private int runningAutomatedReportCount;
	private int runningForensicCount;
	private boolean isDataRestoreRunning;
	private boolean isDataIntegrationRunning;
	/**
	 * The given Date reference is stored as is, so later changes to that Date object show through
	 * here.
	 */
	private Date timeStampCaptured;
	
	public boolean isIsAssetDiscoveryRunning() {
		return isAssetDiscoveryRunning;
	}
	public void setIsAssetDiscoveryRunning(boolean isAssetDiscoveryRunning) {
		this.isAssetDiscoveryRunning = isAssetDiscoveryRunning;
	}
	public int getActiveCorrelationCount() {
		return activeCorrelationCount;
	}
	public void setActiveCorrelationCount(int activeCorrelationCount) {
		this.activeCorrelationCount = activeCorrelationCount;
	}
	public int getRunningAutomatedReportCount() {
		return runningAutomatedReportCount;
	}
	public void setRunningAutomatedReportCount(int runningAutomatedReportCount) {
		this.runningAutomatedReportCount = runningAutomatedReportCount;
	}
	public int getRunningForensicCount() {
		return runningForensicCount;
	}
	public void setRunningForensicCount(int runningForensicCount) {
		this.runningForensicCount = runningForensicCount;
	}
	public boolean isIsDataRestoreRunning() {
		return isDataRestoreRunning;
	}
	public void setIsDataRestoreRunning(boolean isDataRestoreRunning) {
		this.isDataRestoreRunning = isDataRestoreRunning;
	}
	public Date getTimeStampCaptured() {
		return timeStampCaptured;
	}
	public void setTimeStampCaptured(Date timeStampCaptured) {
		this.timeStampCaptured = timeStampCaptured;
	}

	public boolean isIsDataIntegrationRunning() {
		return isDataIntegrationRunning;
	}
	public void setIsDataIntegrationRunning(boolean isDataIntegrationRunning) {
		this.isDataIntegrationRunning = isDataIntegrationRunning;
	}

}
