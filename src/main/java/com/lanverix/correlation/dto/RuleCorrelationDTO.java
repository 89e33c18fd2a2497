/*
 * Ties a rule id to a list of correlation ids and a RuleHandler reference, letting callers drop
 * single ids or release the handler.
 */
package com.lanverix.correlation.dto;

import com.lanverix.correlation.core.RuleHandler;
import com.lanverix.logging.core.Logger;

import java.util.ArrayList;

public class RuleCorrelationDTO {
	
	private String 		strRuleId  = "";
	private String 		strRuleName = "";
	private ArrayList 	alCorrelationId = null;	
	private RuleHandler ruleHandler = null;
	
	public RuleCorrelationDTO()
	{
		
	}
	
	public ArrayList getAlCorrelationId() {
		return alCorrelationId;
	}
	public void setAlCorrelationId(ArrayList alCorrelationId) {
		this.alCorrelationId = alCorrelationId;
	}
	public RuleHandler getRuleHandler() {
		return ruleHandler;
	}
	public void setRuleHandler(RuleHandler ruleHandler) {
		this.ruleHandler = ruleHandler;
	}
	public String getStrRuleId() {
		return strRuleId;
	}
	public void setStrRuleId(String strRuleId) {
		this.strRuleId = strRuleId;
	}
	
	/**
	 * The list starts null, so setAlCorrelationId must run first; ArrayList.remove(Object) drops
	 * only the first entry equal to the id and does nothing if none matches.
	 */
	public void removeCorrelationId(String strCorrID)
	{
		alCorrelationId.remove(strCorrID);
		
		Logger.getLogger(RuleCorrelationDTO.class).debug("RuleHandler [" + strCorrID + "] is removed ............ ");	
	}
	
	public void clearRuleHandler()
	{
		ruleHandler = null;	
	}
}
