package com.lanverix.logradarweb.struts2.dto;

/**
 * 
 * The sub panel(rule panel) of correlation page
 * 
 * 
 */
public class CorrRuleDTO {
	/**
	 * rule id
	 */
	private String ruleId;
	/**
	 * rule name
	 */
	private String ruleName;
	/**
	 * rule threshold
	 */
	private String threshold;
	/**
	 * rule condition
	 */
	private String ruleCond;
	/**
	 * event frequency for this rule
	 */
	private String frequency;

	public CorrRuleDTO() {
		super();
	}

	/**
	 * get rule id
	 * 
	 * @return the ruleId.
	 */
	public String getStrRuleID() {
		return ruleId;
	}

	/**
	 * set rule id
	 * 
	 * @param strRuleID
	 *            The ruleId to set.
	 */
	public void setStrRuleID(String strRuleID) {
		this.ruleId = strRuleID;
	}

	/**
	 * get rule condition
	 * 
	 * @return the ruleCond
	 */
	public String getStrRuleCond() {
		return ruleCond;
	}

	/**
	 * set rule condition
	 * 
	 * @param strRuleConditon
	 *            The ruleCond to set.
	 */
	public void setStrRuleCond(String strRuleConditon) {
		this.ruleCond = strRuleConditon;
	}

	/**
	 * get frequency
	 * 
	 * @return the frequency
	 */
	public String getStrFrequency() {
		return frequency;
	}

	/**
	 * set frequency
	 * 
	 * @param strFrequency
	 *            The frequency to set.
	 */
	public void setStrFrequency(String strFrequency) {
		this.frequency = strFrequency;
	}

	/**
	 * get threshold
	 * 
	 * @return the threshold
	 */
	public String getStrThreshold() {
		return threshold;
	}

	/**
	 * Set threshold
	 * 
	 * @param strThreshold
	 *            The threshold to set.
	 */
	public void setStrThreshold(String strThreshold) {
		this.threshold = strThreshold;
	}

	/**
	 * get rule name
	 * 
	 * @return ruleName
	 */
	public String getStrRuleName() {
		return ruleName;
	}

	/**
	 * set rule name
	 * 
	 * @param strRuleName
	 */
	public void setStrRuleName(String strRuleName) {
		this.ruleName = strRuleName;
	}
}
