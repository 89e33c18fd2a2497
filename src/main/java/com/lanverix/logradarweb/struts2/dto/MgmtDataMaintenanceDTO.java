package com.lanverix.logradarweb.struts2.dto;

import java.io.Serializable;

/**
 * This class represents a maintained value (mgmt_datamaintenance), e.g. a device type, used by management module.
 */
public class MgmtDataMaintenanceDTO implements Serializable {

	private String value;
	private String description;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
