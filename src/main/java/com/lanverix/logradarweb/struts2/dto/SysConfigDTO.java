/*
 * Holds one configuration entry as three strings: a constant's name and value plus a system name.
 * All are null until set and returned unchanged.
 */
package com.lanverix.logradarweb.struts2.dto;

public class SysConfigDTO {
	private String constantValue;
	private String systemName;
	private String constantName;
	
	public String getConstantValue() {
		return constantValue;
	}
	public void setConstantValue(String constantValue) {
		this.constantValue = constantValue;
	}
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public String getConstantName() {
		return constantName;
	}
	public void setConstantName(String constantName) {
		this.constantName = constantName;
	}
}
