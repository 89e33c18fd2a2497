/*
 * Holds the settings of one automated scheduler entry as plain strings: type, time, day, date,
 * running value, email and IP. Each accessor pair reads or writes one field under a Str-prefixed
 * property name, so bean binding must use names such as strDate rather than date.
 */
package com.lanverix.logradarweb.struts2.dto;

public class ASDAutomatedDTO {	

	/**
	 * No field has a default, so each getter returns null until its setter runs.
	 */
	private String schedulerType;
	private String time;
	private String day;
	private String date;
	private String running;
	private String email ;
	private String ip;

	public String getStrDate() {
		return date;
	}

	public void setStrDate(String strDate) {
		this.date = strDate;
	}

	public String getStrDay() {
		return day;
	}

	public void setStrDay(String strDay) {
		this.day = strDay;
	}

	public String getStrEmail() {
		return email;
	}

	public void setStrEmail(String strEmail) {
		this.email = strEmail;
	}

	public String getStrRunning() {
		return running;
	}

	public void setStrRunning(String strRunning) {
		this.running = strRunning;
	}

	public String getStrSchedulerType() {
		return schedulerType;
	}

	public void setStrSchedulerType(String strSchedulerType) {
		this.schedulerType = strSchedulerType;
	}

	public String getStrTime() {
		return time;
	}

	public void setStrTime(String strTime) {
		this.time = strTime;
	}

	public String getStrIp() {
		return ip;
	}

	public void setStrIp(String strIp) {
		this.ip = strIp;
	}

	
}
