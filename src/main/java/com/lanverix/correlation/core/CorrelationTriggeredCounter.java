package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.dto.CorrelationDTO;
import com.lanverix.logging.core.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/*****NOTES*****
 * CorrelationTriggeredCounter - UTILITY TO STORE TRIGGERED COUNT AND TIMESTAMP, 
 * IT WILL BE READ FROM CSV FILE THE FIRST TIME AND THEN ONLY STORED IN MEMORY
*****NOTES ENDS*****/

public class CorrelationTriggeredCounter {

	// COUNTER HOLDER
        private static Hashtable<String, long[]> triggeredCounts = new Hashtable<String, long[]>();
	
	// SUMMARY FILE FOLDER
	private String summaryPath = CorrelationConstant.CONSOLE_TRIGGERED_REPORT_SUMMARY_PATH;

	/**
	 * RETURNS THE LIVE MAP, NOT A COPY. EACH VALUE IS {COUNT, LAST TRIGGERED TIME}.
	 */
	public static Hashtable<String, long[]> getHtCorrelationCounter() {
		return triggeredCounts;
	}
	
	/**
	 * IDS NOT LOADED BY loadCounters ARE IGNORED. FOR EXAMPLE {4, t0} BECOMES {5,
	 * ltTriggeredTime}.
	 */
	public synchronized void incrementCount(String reqCorrID, long ltTriggeredTime){

		long[] counts = triggeredCounts.get(reqCorrID);
		if(counts != null){
			counts[0] = counts[0]+1;
			counts[1] = ltTriggeredTime;
		}
		
	}

	/**
	 * CSV LAYOUT: ONE HEADER LINE, THEN id,count,time. LINES WITHOUT EXACTLY 3 FIELDS ARE SKIPPED.
	 * A NON-NUMBER STOPS THE READ, BUT ROWS ALREADY READ ARE KEPT. IDS ABSENT FROM THE FILE START
	 * AT {0, 0}.
	 */
	public synchronized void loadCounters(ArrayList<CorrelationDTO> correlations){
		
		// DECLARATION
		BufferedReader br = null;
		CorrelationDTO correlationDTO = null;
		String strCorrId = "";
		String strLine = null;
		String[] splitLine;
		File summaryTable = null;
		Hashtable<String, long[]> htCounterInFile = new Hashtable<String, long[]>();

		// BUILD FILENAME
		StringBuffer sb = new StringBuffer();
		sb.append(summaryPath + "Correlation_Summary_Table" + ".csv");
		summaryTable = new File(sb.toString());
		
		// LOAD ALL COUNTER FROM CSV FILE
		htCounterInFile = new Hashtable<String, long[]>();
		if (summaryTable.exists()) {

			try {
				br = new BufferedReader(new FileReader(summaryTable));
				int counter = 0;
				while((strLine = br.readLine()) != null){
					
					// EXCLUDED THE HEADER CSV LINE
					if (counter > 0) {
						splitLine = strLine.split(",");
						if (splitLine.length == 3) {
							htCounterInFile.put(splitLine[0], new long[]{Long.parseLong(splitLine[1]), Long.parseLong(splitLine[2])});	
						}
					}
					counter++;
				}
				
			} catch (Exception e) {
				Logger.getLogger(CorrelationTriggeredCounter.class).debug("Exception in initCounter method", e);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						Logger.getLogger(CorrelationTriggeredCounter.class).debug("Exception in initCounter method", e);
					}
				}
			}
		}
		
		
		// CHECK THE LOADED CORRELATION INDEX BY ASSIGN TO THE HASHTABLE
		for (Iterator<CorrelationDTO> iterator = correlations.iterator(); iterator.hasNext();) {
			correlationDTO = iterator.next();
			strCorrId = correlationDTO.getStrCorrID();
			
			// CHECK IF THE CORRELATION COUNTER FOUND IN THE FILE, YES -> PUT VALUE IN THE HASHTABLE
			if (htCounterInFile.containsKey(strCorrId)) {
				triggeredCounts.put(strCorrId, htCounterInFile.get(strCorrId));
			}else{
				triggeredCounts.put(strCorrId, new long[]{0, 0});	
			}

		}	
		
	}

	/**
	 * CALLED WHEN A CORRELATION STOPS. LATER incrementCount CALLS FOR THIS ID DO NOTHING UNTIL IT
	 * IS LOADED AGAIN.
	 */
	void removeCounter(String reqCorrID) {
		triggeredCounts.remove(reqCorrID);
	}
	
}
