/*
 * Holds one regular expression together with the numbers of its capture groups that need
 * conversion; the constructor copies the numbers into a set, so isConvertionGroup answers
 * membership directly, and duplicate numbers collapse into one entry.
 */
package com.lanverix.syslogd.util.aventail;

import java.util.HashSet;

public class AventailUserConvertionPattern {
	private String regex = null;
	private int[] convertionGroupIndex = null;

	private HashSet<Integer> groupIndexSet = null;
	
	public AventailUserConvertionPattern(String regex, int[] convertionGroupIndex) {
		this.regex = regex;
		this.convertionGroupIndex = convertionGroupIndex;
		
		groupIndexSet = new HashSet<Integer>();
		for(int i=0; i<convertionGroupIndex.length; i++) {
			groupIndexSet.add(convertionGroupIndex[i]);
		}
	}
	
	public String getRegex() {
		return regex;
	}

	public int[] getConvertionGroupIndex() {
		return convertionGroupIndex;
	}
	
	public boolean isConvertionGroup(int index) {
		return groupIndexSet.contains(index);
	}
}
