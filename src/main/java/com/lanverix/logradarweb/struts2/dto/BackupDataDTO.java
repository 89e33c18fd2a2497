/*
 * Carries backup settings between a form and its handler: a storage path, then a day count and an
 * on or off flag for each of the report, syslog and raw log data kinds, and an encryption key
 * string. The accessors only read and write fields and perform no checks.
 */
package com.lanverix.logradarweb.struts2.dto;

public class BackupDataDTO {

	private String storagePath;
	/**
	 * Day counts default to 0 and accept any int, negative values included; no range is enforced
	 * here.
	 */
	private int reportDays;
	private int syslogDays;
	private int rawlogDays;
	
	/**
	 * Each flag defaults to false until its setter is called.
	 */
	private boolean backupReport;
	private boolean backupSyslog;
	private boolean backupRawlog;
	
	/**
	 * Kept as a plain String and returned as stored; null until set.
	 */
	private String encryptionKey;
	
	
	public String getStoragePath() {
		return storagePath;
	}
	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}
	public int getReportDays() {
		return reportDays;
	}
	public void setReportDays(int reportDays) {
		this.reportDays = reportDays;
	}
	public int getSyslogDays() {
		return syslogDays;
	}
	public void setSyslogDays(int syslogDays) {
		this.syslogDays = syslogDays;
	}
	public boolean isBackupReport() {
		return backupReport;
	}
	public void setBackupReport(boolean backupReport) {
		this.backupReport = backupReport;
	}
	public boolean isBackupSyslog() {
		return backupSyslog;
	}
	public void setBackupSyslog(boolean backupSyslog) {
		this.backupSyslog = backupSyslog;
	}
	/**
	 * @return the encryptionKey
	 */
	public String getEncryptionKey() {
		return encryptionKey;
	}
	/**
	 * @param encryptionKey the encryptionKey to set
	 */
	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}
	/**
	 * @return the rawlogDays
	 */
	public int getRawlogDays() {
		return rawlogDays;
	}
	/**
	 * @param rawlogDays the rawlogDays to set
	 */
	public void setRawlogDays(int rawlogDays) {
		this.rawlogDays = rawlogDays;
	}
	/**
	 * @return the backupRawlog
	 */
	public boolean isBackupRawlog() {
		return backupRawlog;
	}
	/**
	 * @param backupRawlog the backupRawlog to set
	 */
	public void setBackupRawlog(boolean backupRawlog) {
		this.backupRawlog = backupRawlog;
	}
	
	
	
}
