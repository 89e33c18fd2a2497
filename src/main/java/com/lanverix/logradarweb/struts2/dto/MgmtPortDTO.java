package com.lanverix.logradarweb.struts2.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * This class represents port information used by management module.
 */
public class MgmtPortDTO implements Serializable{

	Integer id;
	String protocol;
	String port;
	Date updatedDate;
	
	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}
	/**
	 * @param protocol the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}
	/**
	 * @return the updateddate
	 */
	public Date getUpdateddate() {
		return updatedDate;
	}
	/**
	 * @param updateddate the updateddate to set
	 */
	public void setUpdateddate(Date updateddate) {
		this.updatedDate = updateddate;
	}
	


}
