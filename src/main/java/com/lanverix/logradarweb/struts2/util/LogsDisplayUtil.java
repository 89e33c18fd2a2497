/*
 * Turns raw delimited log lines into rows for display, with the columnMode fixed at construction
 * deciding which fields each row keeps. Each non-empty line is split by the shared
 * DelimitedTextParserUtil. Only lines that give exactly 34 fields become rows, and every kept
 * field is HTML-escaped.
 */
package com.lanverix.logradarweb.struts2.util;

import com.lanverix.util.text.DelimitedTextParserUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class LogsDisplayUtil {
	/**
	 * 0 keeps every field except index 30; 1 keeps only index 30.
	 */
	private int columnMode;
	
	public LogsDisplayUtil(int columnMode){
		this.columnMode = columnMode;
	}
	
	public ArrayList<String []> parseLogLines(LinkedList <String> logLines){
		String tempLog = null;
		String[] unParsedDatas = new String[0];
		String[] parsedDatas = null;
		ArrayList<String[]> parsedDataList = new ArrayList<String[]>();
		int newLength = 0;
		
		// Empty or null lines and lines whose field count is not 34 add no row, so result rows
		// need not line up with input lines.
		for(int i=0; i<logLines.size(); i++){
			tempLog = logLines.get(i);

			if(tempLog != null && tempLog.length() > 0){
				unParsedDatas = DelimitedTextParserUtil.getInstance().parse(tempLog);
				
				if (unParsedDatas != null && (unParsedDatas.length == 34) ) {
					switch (columnMode){
						case 0: // all columns except 30
							newLength = 0;
							// The row has 33 fields; fields after index 30 move down one place, so
							// field 31 lands at index 30.
							parsedDatas = new String[(unParsedDatas.length - 1)];
							
							// copy and escape all characters - for XSS
							for (int j = 0; j < unParsedDatas.length; j++) {
								// skip column 30
								if(j != 30) {
									// replace escape characters
									parsedDatas[newLength++] = EscapeCharacterUtil.forHTMLTag(unParsedDatas[j]);
								}
							}
							
							break;

						case 1: // column 30 only
							parsedDatas = new String[]{EscapeCharacterUtil.forHTMLTag(unParsedDatas[30])}; 
							break;
							
						// Under any other mode the row added is whatever parsedDatas already held:
						// the previous line's array, or null for the first row.
						default:break;
					}
					
					// Add row to list.
					parsedDataList.add(parsedDatas);
				}
			}
		}
		
		return parsedDataList;
	}
	
}
