/*
 * Holds a matched-log count and a StringBuffer of matched logs; the count is set on its own and is
 * never derived from the buffer.
 */
package com.lanverix.correlation.dto;

public class ResultDTO {
	
	private int iMatchedLogCount = 0;
	private StringBuffer sbMatchedLogs = new StringBuffer();
	
	public ResultDTO() {
		super();
	}

	public void setIMatchedLogCount(int count){
		iMatchedLogCount = count;
	}
	
	public int getIMatchedLogCount(){
		return iMatchedLogCount;
	}
	
	public void setSbMatchedLogs(StringBuffer str){
		sbMatchedLogs = str;
	}
	
	public StringBuffer getSbMatchedLogs(){
		return sbMatchedLogs;
	}

}
