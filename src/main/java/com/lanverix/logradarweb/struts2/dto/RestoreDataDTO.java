/*
 * Plain holder for a restore request: source and destination paths, a status, and four list
 * strings for restore, syslog, report and raw-log entries, each stored and returned exactly as
 * given.
 */
package com.lanverix.logradarweb.struts2.dto;

/**
 * This class represents data used for restoring.
 */
public class RestoreDataDTO {
	
	/**
	 * Every property is a String with no default, so each getter returns null until its setter has
	 * been called.
	 */
	private String srcPath;
	private String destPath;
	private String status;	
	private String restoreList;
	private String syslogList;
	private String reportList;
	private String rawlogList;
	
	public String getSrcPath() {
		return srcPath;
	}
	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}
	public String getDestPath() {
		return destPath;
	}
	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSyslogList() {
		return syslogList;
	}
	public void setSyslogList(String syslogList) {
		this.syslogList = syslogList;
	}
	public String getReportList() {
		return reportList;
	}
	public void setReportList(String reportList) {
		this.reportList = reportList;
	}
	public String getRawlogList() {
		return rawlogList;
	}
	public void setRawlogList(String rawlogList) {
		this.rawlogList = rawlogList;
	}
	
	/**
	 * @return the restorelist
	 */
	public String getRestoreList() {
		return restoreList;
	}
	/**
	 * @param restorelist the restorelist to set
	 */
	public void setRestoreList(String restorelist) {
		this.restoreList = restorelist;
	}
	
	
}
