/*
 * Carries one rule's outcome: its id, the threshold and match count, and a raw list of file names.
 * Setters and getters only store and return values; nothing compares the count to the threshold
 * here, and setAlFileNames replaces the list with the caller's own.
 */
package com.lanverix.correlation.dto;

import java.util.ArrayList;

public class RuleHandlerResultDTO {
	
	private String strRuleID = "";	
	private int iThreshold = 0;
	private int iMatchCount = 0;
	private ArrayList alFileNames = new ArrayList();
	
	public RuleHandlerResultDTO() {
		super();
	}
	

	public void setIThreshold(int threshold){
		iThreshold = threshold;
	}
	
	public int getIThreshold(){
		return iThreshold;
	}
	
	public void setIMatchCount(int matchCount){
		iMatchCount = matchCount;
	}
	
	public int getIMatchCount(){
		return iMatchCount;
	}
	
	public void setAlFileNames(ArrayList fileNamesArr){
		alFileNames = fileNamesArr;
	}
	
	public ArrayList getAlFileNames(){
		return alFileNames;
	}

	/**
	 * @param strRuleID the strRuleID to set
	 */
	public void setStrRuleID(String strRuleID) {
		this.strRuleID = strRuleID;
	}

	/**
	 * @return the strRuleID
	 */
	public String getStrRuleID() {
		return strRuleID;
	}
}
