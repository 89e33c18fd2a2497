/*
 * Holds one license record with company, contact, key, activation, expiry and device-count values
 * as plain bean properties. Every string starts as "" and intID as 0, so an unfilled object reads
 * as empty text rather than null. The dates are kept as text, so parsing or comparing them, for
 * example to test expiry, is left to the reader.
 */
package com.lanverix.logradarweb.struts2.dto;

public class SysLicenseDTO {
	/**
	 * The only int field defaults to 0, so a record never given an ID cannot be told apart from
	 * one whose ID is 0.
	 */
	private int intID = 0;
	private String customerID = "";
	private String customerGroupID = "";
	private String compName = "";
	private String compAddress = "";
	private String compTel = "";
	private String compFax = "";
	private String contactPerson = "";
	private String contactEmail = "";
	private String licenseKNo = "";
	private String activateDate = "";
	private String expireDate = "";
	/**
	 * The device count defaults to the string "0", not a number. Callers parse it and must handle
	 * a non-numeric value themselves.
	 */
	private String noDeviceLicense = "0";

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getCompAddress() {
		return compAddress;
	}

	public void setCompAddress(String compAddress) {
		this.compAddress = compAddress;
	}

	public String getCompTel() {
		return compTel;
	}

	public void setCompTel(String compTel) {
		this.compTel = compTel;
	}

	public String getCompFax() {
		return compFax;
	}

	public void setCompFax(String compFax) {
		this.compFax = compFax;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getLicenseKNo() {
		return licenseKNo;
	}

	public void setLicenseKNo(String licenseKNo) {
		this.licenseKNo = licenseKNo;
	}

	public String getActivateDate() {
		return activateDate;
	}

	public void setActivateDate(String activateDate) {
		this.activateDate = activateDate;
	}

	public String getExpireDate() {
		return expireDate;
	}
	
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	
	public String getNoDeviceLicense() {
		return noDeviceLicense;
	}
	
	public void setNoDeviceLicense(String noDeviceLicense) {
		this.noDeviceLicense = noDeviceLicense;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}
	
	public String getCustomerGroupID() {
		return customerGroupID;
	}

	public void setCustomerGroupID(String customerGroupID) {
		this.customerGroupID = customerGroupID;
	}
	
	public int getIntID() {
		return intID;
	}

	public void setIntID(int intID) {
		this.intID = intID;
	}
}
