package com.lanverix.correlation.dto;

import java.util.Hashtable;

/**
 * Holds one correlation definition with its rules. Every String field starts as "" and the
 * recipient array starts as null, so callers must null-check only the recipient emails before use.
 */
public class CorrelationDTO {
	
	private String strCorrID = "";
	private String strCorrName = "";
	private String strCorrDesc = "";
	private String strSeverityLevel = "";
	private String strAlert = "";
	private String strAction = "";
	private String strRuleGrouping = "";
	private String strStatus = "";
	private String strGroupReceipientIndex = "";
	private String strActionKey = "";
	private String [] astrReceipientEmails = null; 	

	/**
	 * Rules are keyed by String. Hashtable rejects null keys and values, and its methods are
	 * synchronized.
	 */
	private Hashtable<String, RuleDTO> htRules = new Hashtable<String, RuleDTO>();		
	
	public CorrelationDTO()
	{
		
	}

	/**
	 * @param strCorrID the strCorrID to set
	 */
	public void setStrCorrID(String strCorrID) {
		this.strCorrID = strCorrID;
	}

	/**
	 * @return the strCorrID
	 */
	public String getStrCorrID() {
		return strCorrID;
	}

	/**
	 * @param strCorrName the strCorrName to set
	 */
	public void setStrCorrName(String strCorrName) {
		this.strCorrName = strCorrName;
	}

	/**
	 * @return the strCorrName
	 */
	public String getStrCorrName() {
		return strCorrName;
	}

	/**
	 * @param strCorrDesc the strCorrDesc to set
	 */
	public void setStrCorrDesc(String strCorrDesc) {
		this.strCorrDesc = strCorrDesc;
	}

	/**
	 * @return the strCorrDesc
	 */
	public String getStrCorrDesc() {
		return strCorrDesc;
	}

	/**
	 * @param strSeverityLevel the strSeverityLevel to set
	 */
	public void setStrSeverityLevel(String strSeverityLevel) {
		this.strSeverityLevel = strSeverityLevel;
	}

	/**
	 * @return the strSeverityLevel
	 */
	public String getStrSeverityLevel() {
		return strSeverityLevel;
	}

	/**
	 * @param strAlert the strAlert to set
	 */
	public void setStrAlert(String strAlert) {
		this.strAlert = strAlert;
	}

	/**
	 * @return the strAlert
	 */
	public String getStrAlert() {
		return strAlert;
	}

	/**
	 * @return the strAction
	 */
	public String getStrAction() {
		return strAction;
	}

	/**
	 * @param strAction the strAction to set
	 */
	public void setStrAction(String strAction) {
		this.strAction = strAction;
	}

	/**
	 * @param strRuleGrouping the strRuleGrouping to set
	 */
	public void setStrRuleGrouping(String strRuleGrouping) {
		this.strRuleGrouping = strRuleGrouping;
	}

	/**
	 * @return the strRuleGrouping
	 */
	public String getStrRuleGrouping() {
		return strRuleGrouping;
	}

	/**
	 * @param strStatus the strStatus to set
	 */
	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	/**
	 * @return the strStatus
	 */
	public String getStrStatus() {
		return strStatus;
	}

	/**
	 * @param htRules the htRules to set
	 */
	public void setHtRules(Hashtable<String, RuleDTO> htRules) {
		// Stores the caller's table itself, so later changes made through either reference are
		// seen by both.
		this.htRules = htRules;
	}

	/**
	 * @return the htRules
	 */
	public Hashtable<String, RuleDTO> getHtRules() {
		// Returns the live table rather than a copy, so callers can add or remove rules in place.
		return htRules;
	}

	/**
	 * @param strGroupReceipientIndex the strGroupReceipientIndex to set
	 */
	public void setStrGroupReceipientIndex(String strGroupReceipientIndex) {
		this.strGroupReceipientIndex = strGroupReceipientIndex;
	}

	/**
	 * @return the strGroupReceipientIndex
	 */
	public String getStrGroupReceipientIndex() {
		return strGroupReceipientIndex;
	}

	/**
	 * @param astrReceipientEmails the astrReceipientEmails to set
	 */
	public void setAstrReceipientEmails(String[] astrReceipientEmails) {
		this.astrReceipientEmails = astrReceipientEmails;
	}

	/**
	 * @return the astrReceipientEmails
	 */
	public String[] getAstrReceipientEmails() {
		// May return null when no recipients were set, because the field starts as null.
		return astrReceipientEmails;
	}

	/**
	 * @param strActionKey the strActionKey to set
	 */
	public void setStrActionKey(String strActionKey) {
		this.strActionKey = strActionKey;
	}

	/**
	 * @return the strActionKey
	 */
	public String getStrActionKey() {
		return strActionKey;
	}
}
