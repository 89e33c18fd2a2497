/*
 * Holds the data transfer settings as plain strings (host, port, account name, password and
 * transfer method), with a getter and setter for each and no checks or conversion.
 */
package com.lanverix.logradarweb.struts2.dto;

/**
 * <p>Title : DataTransferDTO</p>
 * The data transfer settings: the head office's FTP or SFTP server and its account.
 */
public class DataTransferDTO {
	private String host;
	/**
	 * The port is stored as text and never parsed here, so a non-numeric value is kept as given.
	 */
	private String port;
	private String username;
	/**
	 * The password is stored and returned exactly as set.
	 */
	private String hidPassword;
	private String transferMethodSelect;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHidPassword() {
		return hidPassword;
	}

	public void setHidPassword(String hidPassword) {
		this.hidPassword = hidPassword;
	}

	public String getTransferMethodSelect() {
		return transferMethodSelect;
	}

	public void setTransferMethodSelect(String transferMethodSelect) {
		this.transferMethodSelect = transferMethodSelect;
	}
}
