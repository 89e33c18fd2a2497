/*
 * Plain holder for the criteria of one job: fifteen text fields, each with a getter and setter and
 * no parsing, checking or defaults.
 */
package com.lanverix.logradarweb.struts2.dto;

/**
 * The criteria of a log analytics job (frc_crit rows), each a ", "-separated list
 */
public class FrcCritDTO {

	/**
	 * Every field starts as null, and its getter returns null until the setter is called.
	 */
	private String strDeviceList;
	private String strSourceIP;
	private String strDestinationIP;
	/**
	 * Ports are kept as text, so a list such as "80, 443" passes through as one string.
	 */
	private String strSourcePort;
	private String strDestinationPort;
	private String strSourceHost;
	private String strDestinationHost;
	/**
	 * Packet and byte figures are also kept as text, not numbers, so any range or list syntax is
	 * left for the code that reads them.
	 */
	private String strPacketsSent;
	private String strPacketsReceived;
	private String strBytesSent;
	private String strBytesReceived;
	/**
	 * Severity and pattern are stored exactly as given; nothing here splits the list or checks its
	 * entries.
	 */
	private String strSeverity;
	private String strPattern;
	private String strIPClass;
	/**
	 * The username criterion is kept like the others, as one unsplit string.
	 */
	private String strUsername;

	public String getStrDeviceList() {
		return strDeviceList;
	}

	public void setStrDeviceList(String strDeviceList) {
		this.strDeviceList = strDeviceList;
	}

	public String getStrSourceIP() {
		return strSourceIP;
	}

	public void setStrSourceIP(String strSourceIP) {
		this.strSourceIP = strSourceIP;
	}

	public String getStrDestinationIP() {
		return strDestinationIP;
	}

	public void setStrDestinationIP(String strDestinationIP) {
		this.strDestinationIP = strDestinationIP;
	}

	public String getStrSourcePort() {
		return strSourcePort;
	}

	public void setStrSourcePort(String strSourcePort) {
		this.strSourcePort = strSourcePort;
	}

	public String getStrDestinationPort() {
		return strDestinationPort;
	}

	public void setStrDestinationPort(String strDestinationPort) {
		this.strDestinationPort = strDestinationPort;
	}

	public String getStrSourceHost() {
		return strSourceHost;
	}

	public void setStrSourceHost(String strSourceHost) {
		this.strSourceHost = strSourceHost;
	}

	public String getStrDestinationHost() {
		return strDestinationHost;
	}

	public void setStrDestinationHost(String strDestinationHost) {
		this.strDestinationHost = strDestinationHost;
	}

	public String getStrPacketsSent() {
		return strPacketsSent;
	}

	public void setStrPacketsSent(String strPacketsSent) {
		this.strPacketsSent = strPacketsSent;
	}

	public String getStrPacketsReceived() {
		return strPacketsReceived;
	}

	public void setStrPacketsReceived(String strPacketsReceived) {
		this.strPacketsReceived = strPacketsReceived;
	}

	public String getStrBytesSent() {
		return strBytesSent;
	}

	public void setStrBytesSent(String strBytesSent) {
		this.strBytesSent = strBytesSent;
	}

	public String getStrBytesReceived() {
		return strBytesReceived;
	}

	public void setStrBytesReceived(String strBytesReceived) {
		this.strBytesReceived = strBytesReceived;
	}

	public String getStrSeverity() {
		return strSeverity;
	}

	public void setStrSeverity(String strSeverity) {
		this.strSeverity = strSeverity;
	}

	public String getStrPattern() {
		return strPattern;
	}

	public void setStrPattern(String strPattern) {
		this.strPattern = strPattern;
	}

	public String getStrIPClass() {
		return strIPClass;
	}

	public void setStrIPClass(String strIPClass) {
		this.strIPClass = strIPClass;
	}

	public String getStrUsername() {
		return strUsername;
	}

	public void setStrUsername(String strUsername) {
		this.strUsername = strUsername;
	}

}
