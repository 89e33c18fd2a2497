/*
 * Serializable holder for one device group: a number, its id, its name and its last update date.
 * The id's accessors are getGroup_id and setGroup_id, so bean-style access sees the property as
 * group_id.
 */
package com.lanverix.logradarweb.struts2.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * This class represents a device group (mgmt_groupinfo) used by management module.
 */
public class MgmtDataGroupDTO implements Serializable {

	private int intNumber;
	private String groupId;
	private String groupname;
	/**
	 * The Date reference is stored and returned as is, so a later change to that Date object by a
	 * caller also changes what this DTO returns.
	 */
	private Date updateddate;

	public int getIntNumber() {
		return intNumber;
	}

	public void setIntNumber(int intNumber) {
		this.intNumber = intNumber;
	}

	public String getGroup_id() {
		return groupId;
	}

	public void setGroup_id(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public Date getUpdateddate() {
		return updateddate;
	}

	public void setUpdateddate(Date updateddate) {
		this.updateddate = updateddate;
	}
}
