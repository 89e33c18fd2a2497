/*
 * Plain holder for a report scheduler: an id, a scheduler type, a name, a type-parameter string
 * and a date-time string, all Strings that start as null and are stored unchanged.
 * RptScheduledReporterDTO holds one of these through its scheduler property.
 */
package com.lanverix.logradarweb.struts2.dto;

public class RptScheduledSchedulerDTO {
	
	private String id;
	private String schedulerType;
	private String name;
	private String typeParameters;
	private String dateTime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSchedulerType() {
		return schedulerType;
	}
	public void setSchedulerType(String schedulerType) {
		this.schedulerType = schedulerType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTypeParameters() {
		return typeParameters;
	}
	public void setTypeParameters(String typeParameters) {
		this.typeParameters = typeParameters;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
