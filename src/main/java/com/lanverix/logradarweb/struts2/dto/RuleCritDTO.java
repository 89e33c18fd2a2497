/*
 * Holds the matching criteria of one rule as plain bean properties, with no logic beyond storing
 * and returning references. Ten string lists hold multi-valued criteria such as device, address,
 * host, port, severity, related-keyword and username entries. Seven single strings hold the
 * packet, byte, keyword-category, keyword and pattern values. One list holds
 * RulePredefinedSettingsDTO type/value pairs. RuleMainDTO keeps one instance as its criteria.
 * Every field starts as null, and nothing here replaces a null with an empty list.
 */
package com.lanverix.logradarweb.struts2.dto;

import java.util.ArrayList;

public class RuleCritDTO {

	/**
	 * The list setters store the caller's ArrayList itself, and the getters return that same
	 * object. Adding to or clearing a list after setting it therefore changes the criteria held
	 * here, and two DTOs given the same list share it.
	 */
	private ArrayList<String> arrDevList;
	private ArrayList<String> arrSourceIPs;
	private ArrayList<String> arrDestIPs;
	private ArrayList<String> arrSourceHosts;
	private ArrayList<String> arrDestHosts;
	/**
	 * Ports are kept as strings, so no range or number check happens here; "8080" and "abc" are
	 * both stored exactly as given.
	 */
	private ArrayList<String> arrSourcePorts;
	private ArrayList<String> arrDestPorts;
	/**
	 * The packet and byte values are single strings, not numbers, so parsing them and handling an
	 * empty or non-numeric value is left to the code that reads them.
	 */
	private String strPacketsSent;
	private String strPacketsReceived;
	private String strBytesSent;
	private String strBytesReceived;
	private ArrayList<String> arrSeverities;
	private String strKeywordCategory;
	private String strKeyword;
	private ArrayList<String> arrRelatedKeywords;
	private String strPattern;
	/**
	 * Each element pairs a predefined type with a value, both strings. Null and an empty list stay
	 * distinct states, since nothing here creates the list.
	 */
	private ArrayList<RulePredefinedSettingsDTO> arrPredefined;
	private ArrayList<String> arrUsername;

	public ArrayList<String> getArrDevList() {
		return arrDevList;
	}
	public void setArrDevList(ArrayList<String> arrDevList) {
		this.arrDevList = arrDevList;
	}
	public String getStrPacketsSent() {
		return strPacketsSent;
	}
	public void setStrPacketsSent(String strPacketsSent) {
		this.strPacketsSent = strPacketsSent;
	}
	public ArrayList<String> getArrRelatedKeywords() {
		return arrRelatedKeywords;
	}
	public void setArrRelatedKeywords(ArrayList<String> arrRelatedKeywords) {
		this.arrRelatedKeywords = arrRelatedKeywords;
	}
	public ArrayList<String> getArrSeverities() {
		return arrSeverities;
	}
	public void setArrSeverities(ArrayList<String> arrSeverities) {
		this.arrSeverities = arrSeverities;
	}
	public String getStrBytesReceived() {
		return strBytesReceived;
	}
	public void setStrBytesReceived(String strBytesReceived) {
		this.strBytesReceived = strBytesReceived;
	}
	public String getStrBytesSent() {
		return strBytesSent;
	}
	public void setStrBytesSent(String strBytesSent) {
		this.strBytesSent = strBytesSent;
	}
	public String getStrKeyword() {
		return strKeyword;
	}
	public void setStrKeyword(String strKeyword) {
		this.strKeyword = strKeyword;
	}
	public String getStrPacketsReceived() {
		return strPacketsReceived;
	}
	public void setStrPacketsReceived(String strPacketsReceived) {
		this.strPacketsReceived = strPacketsReceived;
	}
	public String getStrPattern() {
		return strPattern;
	}
	public void setStrPattern(String strPattern) {
		this.strPattern = strPattern;
	}
	public ArrayList<String> getArrSourceIPs() {
		return arrSourceIPs;
	}
	public void setArrSourceIPs(ArrayList<String> arrSourceIPs) {
		this.arrSourceIPs = arrSourceIPs;
	}
	public ArrayList<String> getArrDestIPs() {
		return arrDestIPs;
	}
	public void setArrDestIPs(ArrayList<String> arrDestIPs) {
		this.arrDestIPs = arrDestIPs;
	}
	public ArrayList<String> getArrSourcePorts() {
		return arrSourcePorts;
	}
	public void setArrSourcePorts(ArrayList<String> arrSourcePorts) {
		this.arrSourcePorts = arrSourcePorts;
	}
	public ArrayList<String> getArrDestPorts() {
		return arrDestPorts;
	}
	public void setArrDestPorts(ArrayList<String> arrDestPorts) {
		this.arrDestPorts = arrDestPorts;
	}
	public String getStrKeywordCategory() {
		return strKeywordCategory;
	}
	public void setStrKeywordCategory(String strKeywordCategory) {
		this.strKeywordCategory = strKeywordCategory;
	}
	public ArrayList<RulePredefinedSettingsDTO> getArrPredefined() {
		return arrPredefined;
	}
	public void setArrPredefined(
			ArrayList<RulePredefinedSettingsDTO> arrPredefined) {
		this.arrPredefined = arrPredefined;
	}
	public ArrayList<String> getArrSourceHosts() {
		return arrSourceHosts;
	}
	public void setArrSourceHosts(ArrayList<String> arrSourceHosts) {
		this.arrSourceHosts = arrSourceHosts;
	}
	public ArrayList<String> getArrDestHosts() {
		return arrDestHosts;
	}
	public void setArrDestHosts(ArrayList<String> arrDestHosts) {
		this.arrDestHosts = arrDestHosts;
	}
	public ArrayList<String> getArrUsername() {
		return arrUsername;
	}
	public void setArrUsername(ArrayList<String> arrUsername) {
		this.arrUsername = arrUsername;
	}

}
