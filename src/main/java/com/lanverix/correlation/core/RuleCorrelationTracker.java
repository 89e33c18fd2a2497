package com.lanverix.correlation.core;

import com.lanverix.correlation.dto.RuleCorrelationDTO;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 *	This class is for keeping track which correlation had imported the rule
 *	
 */
public class RuleCorrelationTracker {
	
	/**
	 * The map is static, so it is shared by every tracker instance and therefore by all
	 * controllers.
	 */
	private static 	Hashtable<String, RuleCorrelationDTO> ruleCorrelations =new Hashtable<String, RuleCorrelationDTO>();
	
	/**
	 * This method is used to register the ruleID
	 * 
	 * @param ruleID
	 * @param correlationID
	 * @param ruleHandler
	 * @throws Exception
	 */
	public synchronized void register(String ruleID,String correlationID, RuleHandler ruleHandler)throws Exception{
		// The map is always assigned at class initialisation, so this check is always true.
		synchronized (ruleCorrelations) {
			if(ruleCorrelations  != null ){
				if(containsRule(ruleID)== true){
					addCorrelation(ruleID, correlationID);
				}else{
					createTracking(ruleID, correlationID,ruleHandler);
				}
			}
		}
	}
	/**
	 * This method is for finding out if the ruleID contains correlation ID
	 * 
	 * @param ruleID
	 * @param correlationID
	 * @return boolean
	 */
	public boolean  containsCorrelation(String ruleID,String correlationID){
		
		// Throws NullPointerException if ruleID is not tracked; callers check containsRule first.
		return ruleCorrelations.get(ruleID).getAlCorrelationId().contains(correlationID);		
	}
	/**
	 * 
	 * @param ruleID
	 * @param correlationID
	 */
	public void removeCorrelation(String ruleID,String correlationID){
		// Locks the shared map. The caller needs the ruleID to be present or a
		// NullPointerException follows.
		synchronized (ruleCorrelations) {
			ruleCorrelations.get(ruleID).removeCorrelationId(correlationID);
		}
	}
	
	/**
	 * This method is to add correlation into the correlationid collection for a particular rule		
	 * @param ruleID
	 * @param correlationID
	 */
	private void addCorrelation(String ruleID,String correlationID){		
		
		// Ensures each correlation ID appears at most once per rule, so one removal fully
		// unregisters it.
		if(containsCorrelation(ruleID, correlationID)==false){			
			ruleCorrelations.get(ruleID).getAlCorrelationId().add(correlationID);
		}		
	}
	/**
	 * This method is to find out if the ruleid exist in the collection
	 * @param ruleID
	 * @return boolean
	 */
	public synchronized boolean containsRule(String ruleID){
		
		return ruleCorrelations.containsKey(ruleID);
	}
	/**
	 * 
	 * @return Hashtable
	 */
	public Hashtable<String, RuleCorrelationDTO> getHtRuleCorrelationTracker(){
		
		return ruleCorrelations;
	}
	
	/**
	 * 
	 * @param ruleID
	 * @return
	 */
	public RuleHandler getRuleHandler2(String ruleID) {
		
		return ruleCorrelations.get(ruleID).getRuleHandler();
	}
	/**
	 * 
	 * @param ruleID
	 * @param correlationID
	 * @param ruleHandler
	 */
	private void createTracking(String ruleID,String correlationID, RuleHandler ruleHandler){
		ArrayList<String> alCorrelationId = new ArrayList<String>();
		RuleCorrelationDTO ruleCorrelationDTO = new RuleCorrelationDTO();
		alCorrelationId.add(correlationID);
		ruleCorrelationDTO.setAlCorrelationId(alCorrelationId);
		ruleCorrelationDTO.setRuleHandler(ruleHandler);		
		// Replaces any existing entry for ruleID. register only reaches this when the rule is
		// absent.
		ruleCorrelations.put(ruleID,ruleCorrelationDTO);		
	}
}
