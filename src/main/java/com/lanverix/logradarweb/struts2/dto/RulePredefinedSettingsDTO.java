/*
 * Holds one predefined type and value pair as two strings, both null until set; RuleCritDTO keeps
 * a list of these.
 */
package com.lanverix.logradarweb.struts2.dto;

public class RulePredefinedSettingsDTO {


	private String predefinedType;
	private String predefinedValue;


	public String getPredefinedType() {
		return predefinedType;
	}
	public void setPredefinedType(String predefinedType) {
		this.predefinedType = predefinedType;
	}
	public String getPredefinedValue() {
		return predefinedValue;
	}
	public void setPredefinedValue(String predefinedValue) {
		this.predefinedValue = predefinedValue;
	}
}
