/*
 * Carries thirteen settings as strings, with plain getters and setters and no checking or
 * conversion. Fields have no initial values, so every property reads null until its setter runs.
 * Numeric-looking settings such as timeout or percentage are kept as text. Parsing, range checks
 * and the handling of an empty or non-numeric entry therefore fall to the caller.
 */
package com.lanverix.logradarweb.struts2.dto;

public class SettingsDTO {
	/**
	 * A value like "30" or " 30 " is stored unchanged; nothing here trims or validates it.
	 */
	private String timeout;
	private String minpwdlen;
	private String maxfailattempt;
	private String numpwdret;
	private String pwdexp;
	private String maxinactive;
	private String housekeep;
	private String percentage;
	private String usersToNotify;
	/**
	 * enableBackupRawlog, dataIntegration and localhostRole are plain strings too, so no set of
	 * allowed values is enforced by this class.
	 */
	private String enableBackupRawlog;
	private String dataIntegration;
	private String localhostRole;
	/**
	 * usersToNotify and this field each hold one string; if it carries several entries, splitting
	 * them is not done here.
	 */
	private String dataIntegrationAlertList;
	/**
	 * @return the percentage
	 */
	public String getPercentage() {
		return percentage;
	}

	/**
	 * @param percentage the percentage to set
	 */
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	/**
	 * @return the enableBackupRawlog
	 */
	public String getEnableBackupRawlog() {
		return enableBackupRawlog;
	}

	/**
	 * @param enableBackupRawlog the enableBackupRawlog to set
	 */
	public void setEnableBackupRawlog(String enableBackupRawlog) {
		this.enableBackupRawlog = enableBackupRawlog;
	}

	/**
	 * @return the localhostRole
	 */
	public String getLocalhostRole() {
		return localhostRole;
	}

	/**
	 * @param localhostRole the localhostRole to set
	 */
	public void setLocalhostRole(String localhostRole) {
		this.localhostRole = localhostRole;
	}

	/**
	 * @return the dataIntegration
	 */
	public String getDataIntegration() {
		return dataIntegration;
	}

	/**
	 * @param dataIntegration the dataIntegration to set
	 */
	public void setDataIntegration(String dataIntegration) {
		this.dataIntegration = dataIntegration;
	}

	public String getTimeout() {
		return timeout;
	}
	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
	public String getMinpwdlen() {
		return minpwdlen;
	}
	public void setMinpwdlen(String minpwdlen) {
		this.minpwdlen = minpwdlen;
	}
	public String getMaxfailattempt() {
		return maxfailattempt;
	}
	public void setMaxfailattempt(String maxfailattempt) {
		this.maxfailattempt = maxfailattempt;
	}
	public String getNumpwdret() {
		return numpwdret;
	}
	public void setNumpwdret(String numpwdret) {
		this.numpwdret = numpwdret;
	}
	public String getPwdexp() {
		return pwdexp;
	}
	public void setPwdexp(String pwdexp) {
		this.pwdexp = pwdexp;
	}
	public String getMaxinactive() {
		return maxinactive;
	}
	public void setMaxinactive(String maxinactive) {
		this.maxinactive = maxinactive;
	}
	public String getHousekeep() {
		return housekeep;
	}
	public void setHousekeep(String housekeep) {
		this.housekeep = housekeep;
	}

	public String getUsersToNotify() {
		return usersToNotify;
	}

	public void setUsersToNotify(String usersToNotify) {
		this.usersToNotify = usersToNotify;
	}
    public String getDataIntegrationAlertList() {
		    return dataIntegrationAlertList;
		      }

     public void setDataIntegrationAlertList(String dataIntegrationAlertList) {
		    this.dataIntegrationAlertList = dataIntegrationAlertList;
		   }

}
