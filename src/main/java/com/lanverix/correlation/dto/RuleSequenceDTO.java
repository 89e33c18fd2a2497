/*
 * Pairs a sequence group string with two ordered string lists, a rule sequence and an operand
 * sequence. Nothing here checks that the lists' lengths agree; each setter stores the caller's
 * list itself, replacing the empty list created here.
 */
package com.lanverix.correlation.dto;

import java.util.ArrayList;

public class RuleSequenceDTO {
	
	private String strSequenceGroup = "";
	private ArrayList<String> alRuleSequence = new ArrayList<String>();
	private ArrayList<String> alOperandSequence = new ArrayList<String>();
	
	public RuleSequenceDTO() {
		super();
	}

	public void setAlRuleSequence(ArrayList<String> alRuleSequence){
		this.alRuleSequence = alRuleSequence;
	}
	
	public ArrayList<String> getAlRuleSequence(){
		return alRuleSequence;
	}
	
	public void setAlOperandSequence(ArrayList<String> alOperandSequence){
		this.alOperandSequence = alOperandSequence;
	}
	
	public ArrayList<String> getAlOperandSequence(){
		return alOperandSequence;
	}
	
	public void setStrSequenceGroup(String strSequenceGroup){
		this.strSequenceGroup = strSequenceGroup;
	}
	
	public String getStrSequenceGroup(){
		return strSequenceGroup;
	}

}
