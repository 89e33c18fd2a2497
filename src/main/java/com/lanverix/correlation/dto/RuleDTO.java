/*
 * Holds one rule's match criteria: identifying strings, a numeric threshold and frequency, and
 * lists of patterns, devices, addresses, ports, severities, keywords, user names and hosts. Most
 * setters store the caller's vector, but the two IP setters append to the vectors created here,
 * padding range ends and turning "internal" or "external" into flags. Setting the pattern list
 * also compiles its first entry, so getPattern reflects the latest non-empty list.
 */
package com.lanverix.correlation.dto;

import java.util.Vector;
import java.util.regex.Pattern;

public class RuleDTO {

	private int 			iThreshold = 0;
	private int 			iFrequency = 0;
	private String 			strRuleID = "",
	    					strCondition = "",
					        strRuleName = "",
					        strRuleDesc = "",
					        strExtractionCode = "";	
		
	private String  strPacketsSent = "",
					strPacketsRcvd = "", 
					strBytesSent = "", 
					strBytesRcvd = "";
	
	/**
	 * Set to true by the IP setters when they meet "internal" or "external"; those setters never
	 * set them back to false, so only the setIs* methods can clear them.
	 */
	private boolean	internalSource = false,
					externalSource = false,
					internalDest = false,
					externalDest = false;							
							
	/**
	 * Compiled from the first vPattern entry by setVPattern; null until a non-empty list is set.
	 */
	private Pattern pattern = null;
	
	private Vector<String>	vPattern = new Vector<String>();
	private Vector<String>  vDevices = new Vector<String>();
	
	private Vector<String>	vSourceIP = new Vector<String>();
	private Vector<String>  vDestIP = new Vector<String>();
	private Vector<String>  vSourcePort = new Vector<String>();
	private Vector<String>  vDestPort = new Vector<String>();
	
	private Vector<String>  vSeverity = new Vector<String>();
	private Vector<String>  vKeyword = new Vector<String>();	
	private Vector<String>  vUserName = new Vector<String>();

	private Vector<String>  vSourceHost = new Vector<String>();
	private Vector<String>  vDestHost = new Vector<String>();
	
	public RuleDTO() {
		super();
	
	}
	
	/**
	 * @param vDestHost the vDestHost to set
	 */
	public void setVDestHost(Vector<String> vDestHost) {
		this.vDestHost = vDestHost;
	}

	/**
	 * @return the vDestHost
	 */
	public Vector<String> getVDestHost() {
		return vDestHost;
	}

	/**
	 * @param vSourceHost the vSourceHost to set
	 */
	public void setVSourceHost(Vector<String> vSourceHost) {
		this.vSourceHost = vSourceHost;
	}

	/**
	 * @return the vSourceHost
	 */
	public Vector<String> getVSourceHost() {
		return vSourceHost;
	}

	/**
	 * @param vUserName the vUserName to set
	 */
	public void setVUserName(Vector<String> vUserName) {
		this.vUserName = vUserName;
	}

	/**
	 * @return the vUserName
	 */
	public Vector<String> getVUserName() {
		return vUserName;
	}

	public void setStrRuleID(String strRuleID) {
		this.strRuleID = strRuleID;
	}

	public String getStrRuleID() {
		return strRuleID;
	}

	public void setIThreshold(int iThreshold) {
		this.iThreshold = iThreshold;
	}

	public int getIThreshold() {
		return iThreshold;
	}

	public void setstrCondition(String strCondition) {
		this.strCondition = strCondition;
	}

	public String getstrCondition() {
		return strCondition;
	}

	public void setStrRuleName(String strRuleName) {
		this.strRuleName = strRuleName;
	}

	public String getStrRuleName() {
		return strRuleName;
	}

	public void setStrRuleDesc(String strRuleDesc) {
		this.strRuleDesc = strRuleDesc;
	}

	public String getStrRuleDesc() {
		return strRuleDesc;
	}

	public void setstrExtractionCode(String strExtractionCode) {
		this.strExtractionCode = strExtractionCode;
	}

	public String getstrExtractionCode() {
		return strExtractionCode;
	}

	/**
	 * @param vPattern the vPattern to set
	 */
	public void setVPattern(Vector<String> vPattern) {
		this.vPattern = vPattern;
		
		// Only element 0 is compiled; later entries stay in the list uncompiled. A null or empty
		// list leaves the previously compiled pattern in place, and an invalid regex throws
		// PatternSyntaxException after vPattern has already been replaced.
		if(getVPattern()!=null && (getVPattern()).size() > 0)
			pattern = Pattern.compile(getVPattern().get(0));
		
	}

	/**
	 * @return
	 * the vPattern
	 */
	public Vector<String> getVPattern() {
		return vPattern;
	}
	
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * @param vDevices the vDevices to set
	 */
	public void setVDevices(Vector<String> vDevices) {
		this.vDevices = vDevices;
	}

	/**
	 * @return the vDevices
	 */
	public Vector<String> getVDevices() {
		return vDevices;
	}

	/**
	 * @param vSourceIP the vSourceIP to set
	 */
	
	
	public void setVSourceIP(Vector<String> vSourceIP) {
		
		// Entries are added to the existing vector rather than replacing it, so a second call
		// accumulates onto the first; a null argument changes nothing.
		if(vSourceIP!=null)
		{
			for(String strIPAddress:vSourceIP)
			{
				if("internal".equalsIgnoreCase(strIPAddress))
				{
					setIsInternalSource(true);
					this.vSourceIP.add(strIPAddress);
					break;
				}
				else if("external".equalsIgnoreCase(strIPAddress))
				{
					setIsExternalSource(true);
					this.vSourceIP.add(strIPAddress);
					break;
				}
				else if(strIPAddress.indexOf("-")>=0)
				{
					String strIPArray[] = strIPAddress.split("-", -1);
					
					strIPAddress = padIpAddress(strIPArray[0]) + '-' + padIpAddress(strIPArray[1]);
					
					this.vSourceIP.add(strIPAddress);
				}
				else
					this.vSourceIP.add(strIPAddress);
			}
		}		
	}

	/**
	 * @return the vSourceIP
	 */
	public Vector<String> getVSourceIP() {
		return vSourceIP;
	}

	/**
	 * @param vDestIP the vDestIP to set
	 */
	
	
	public void setVDestIP(Vector<String> vDestIP) {
		// Same rules as setVSourceIP: appends to the existing vector, stops at the first
		// "internal" or "external" after setting the destination flag, pads both ends of a range
		// and stores single addresses unpadded.
		if(vDestIP!=null)
		{
			for(String strIPAddress:vDestIP)
			{			
				
				if("internal".equalsIgnoreCase(strIPAddress))
				{
					setIsInternalDest(true);
					this.vDestIP.add(strIPAddress);
					break;
				}
				else if("external".equalsIgnoreCase(strIPAddress))
				{
					setIsExternalDest(true);
					this.vDestIP.add(strIPAddress);
					break;
				}
				else{					
					
					if(strIPAddress.indexOf("-")>=0)
					{
						String strIPArray[] = strIPAddress.split("-", -1);
						
						strIPAddress = padIpAddress(strIPArray[0]) + '-' + padIpAddress(strIPArray[1]);
					
						this.vDestIP.add(strIPAddress);
					}
					else
						this.vDestIP.add(strIPAddress);
				}
			}
		}		
	}

	/**
	 * @return the vDestIP
	 */
	public Vector<String> getVDestIP() {
		return vDestIP;
	}

	/**
	 * @param vSourcePort the vSourcePort to set
	 */
	public void setVSourcePort(Vector<String> vSourcePort) {
		// Unlike the IP setters, this and the other vector setters keep the caller's vector
		// itself, so later changes the caller makes to it show through the getter; a null argument
		// is stored as null.
		this.vSourcePort = vSourcePort;
	}

	/**
	 * @return the vSourcePort
	 */
	public Vector<String> getVSourcePort() {
		return vSourcePort;
	}

	/**
	 * @param vDestPort the vDestPort to set
	 */
	public void setVDestPort(Vector<String> vDestPort) {
		this.vDestPort = vDestPort;
	}

	/**
	 * @return the vDestPort
	 */
	public Vector<String> getVDestPort() {
		return vDestPort;
	}

	/**
	 * @param vSeverity the vSeverity to set
	 */
	public void setVSeverity(Vector<String> vSeverity) {
		this.vSeverity = vSeverity;
	}

	/**
	 * @return the vSeverity
	 */
	public Vector<String> getVSeverity() {
		return vSeverity;
	}

	/**
	 * @param vKeyword the vKeyword to set
	 */
	public void setVKeyword(Vector<String> vKeyword) {
		this.vKeyword = vKeyword;
	}

	/**
	 * @return the vKeyword
	 */
	public Vector<String> getVKeyword() {
		return vKeyword;
	}
	
	

	
	
	public void setStrPacketsSent(String strPacketsSent) {
		this.strPacketsSent = strPacketsSent;
	}

	public String getStrPacketsSent() {
		return strPacketsSent;
	}

	public void setStrPacketsRcvd(String strPacketsRcvd) {
		this.strPacketsRcvd = strPacketsRcvd;
	}

	public String getStrPacketsRcvd() {
		return strPacketsRcvd;
	}

	public void setStrBytesSent(String strBytesSent) {
		this.strBytesSent = strBytesSent;
	}

	public String getStrBytesSent() {
		return strBytesSent;
	}

	public void setStrBytesRcvd(String strBytesRcvd) {
		this.strBytesRcvd = strBytesRcvd;
	}

	public String getStrBytesRcvd() {
		return strBytesRcvd;
	}

	/**
	 * @param iFrequency the iFrequency to set
	 */
	public void setIFrequency(int iFrequency) {
		this.iFrequency = iFrequency;
	}

	/**
	 * @return the iFrequency
	 */
	public int getIFrequency() {
		return iFrequency;
	}

	private String padIpAddress(String ipAddress){
		

		String delims = "\\.";

		String stuff = "0";

		if (ipAddress.length() == 0)
			return ipAddress;

		// split drops trailing empty parts, so "1.2." yields "001.002"; parts already three or
		// more characters long are left as they are.
		String[] ipTok = ipAddress.split(delims);

		String[] newTok = new String[4];

		for (int i = 0; i < ipTok.length; i++) {

		String temp = ipTok[i];

		while (temp.length() < 3)

		temp = stuff.concat(temp);

		ipTok[i] = temp;

		}
		
		ipAddress = String.join(".", ipTok);
		
		return ipAddress;
	}
	
	public void setIsInternalSource(boolean value){
		
		internalSource = value;		
	}
	
	public boolean isInternalSource(){
		return internalSource;
	}
	
	public void setIsExternalSource(boolean value){
		
		externalSource = value;		
	}
	
	public boolean isExternalSource(){
		return externalSource;
	}
	
	public void setIsInternalDest(boolean value){
		
		internalDest = value;		
	}
	
	public boolean isInternalDest(){
		return internalDest;
	}
	
	public void setIsExternalDest(boolean value){
		
		externalDest = value;		
	}
	
	public boolean isExternalDest(){
		return externalDest;
	}
	
	
	
	
	
}
