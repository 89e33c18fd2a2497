/*
 * AS A TIMER TASK, EACH RUN REBUILDS THE WHOLE CSV TEXT FROM THE SHARED COUNTER TABLE AND HANDS IT
 * TO ONE WRITE CALL.
 */
package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.util.CorrelationUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.TimerTask;

/**
 * WRITES THE COUNTERS OF CorrelationTriggeredCounter TO Correlation_Summary_Table.csv (HEADER,
 * THEN id,count,time), THE FILE loadCounters READS.
 */
public class CorrelationTriggeredWriter extends TimerTask {

	public void run() {
		Hashtable<String, long[]> counters = CorrelationTriggeredCounter.getHtCorrelationCounter();
		StringBuffer sb = new StringBuffer("Correlation ID,Triggered Count,Last Triggered Time" + CorrelationConstant.LINE_SEPARATOR);
		// HASHTABLE KEYS COME IN NO FIXED ORDER, SO THE ROWS ARE NOT SORTED; counter[0] IS THE
		// COUNT AND counter[1] THE TIME, AS THE HEADER NAMES THEM.
		for (String corrId : counters.keySet()) {
			long[] counter = counters.get(corrId);
			sb.append(corrId + "," + counter[0] + "," + counter[1] + CorrelationConstant.LINE_SEPARATOR);
		}
		File folder = new File(CorrelationConstant.CONSOLE_TRIGGERED_REPORT_SUMMARY_PATH);
		// THE SUMMARY FOLDER IS CREATED FIRST SO THE FILE HAS A PARENT TO GO INTO.
		CorrelationUtil.createFolders(folder);
		CorrelationUtil.writeStringToTargetFile(sb.toString(), new File(folder, "Correlation_Summary_Table.csv"));
	}
}
