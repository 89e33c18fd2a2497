/*
 * Timer task that writes one snapshot of buffered raw log lines to disk. For each key of the table
 * it derives the current date, time and path names and hands that key's list to
 * RawLogFileWriter.writeRawlogs. It then records the names in FilePathTracker and, at the end,
 * logs the line count and the summed write time.
 */
package com.lanverix.syslogd.util;

import com.lanverix.constant.common.SharedConstants;
import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SyslogdConstant;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

public class RawLogFileWriterUtilTimer extends TimerTask {
	
	private long lastRunTimestamp = System.currentTimeMillis();
	
	private Hashtable pendingLogs = null; // to store the Syslog messages data
	private Object lock = null;
	private String currentKey = "";
	private String[] currentNames = new String[0];
	
	private static final String outputPath = SharedConstants.RAW_LOG_OUTPUT_PATH;
	// a slow flush threshold (ms). If flushing takes longer than this, the flush is considered 'slow'
	private static final int slowFlushThresholdMs = 1500;

	public RawLogFileWriterUtilTimer( Hashtable pendingLogs ) {
		this.pendingLogs = pendingLogs;
	}

	@Override
	public void run() {
		flushPendingLogs();
	}

	private void flushPendingLogs() {		
		// Despite the name, this adds up the durations returned by each writeRawlogs call rather
		// than holding a start time.
		long retryIniTimeInMilis= 0;
		// An exception on any key ends the pass, so keys after it are not written this run.
		try {
			lastRunTimestamp = System.currentTimeMillis();
			if(pendingLogs != null && pendingLogs.size() > 0) {
				Enumeration keys = pendingLogs.keys();
				while(keys.hasMoreElements()) {
					currentKey = (String) keys.nextElement();
					currentNames = TimeIntervalNamingPolicy.getCurrentNames(outputPath, currentKey, SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL);
					// Index 0 is the date key, 1 the time key and 3 the absolute file path; the
					// value under each key is cast to ArrayList.
					retryIniTimeInMilis += RawLogFileWriter.writeRawlogs( currentNames[0], currentNames[1], currentKey, currentNames[3], ((ArrayList)pendingLogs.get(currentKey)).toArray());
					FilePathTracker.initPathTracker(currentNames[0], currentNames[1], currentKey, currentNames);
					FilePathTracker.previousDateKey = currentNames[0];
					FilePathTracker.previousTimeKey = currentNames[1];
				}
			}
		} catch(Exception ex) {
			Logger.getLogger(RawLogFileWriterUtilTimer.class).error("Failed to write logs", ex);
		} finally {	
			String info = "------ Flushing rawlog ["+ countPendingLogs(pendingLogs) + "] ["+retryIniTimeInMilis + "ms]------- ";
			// A pass that spent 1500 ms or more writing is logged at error level instead of debug.
			if ( retryIniTimeInMilis < slowFlushThresholdMs ) {
				LoggingUtil.Log_Debug(info);
			} else {
				LoggingUtil.Log_Error(info);
			}
		}
	}

	private int countPendingLogs(Hashtable pendingLogs2) {
		int count = 0;
		Enumeration keys = pendingLogs2.keys();
		while(keys.hasMoreElements()) {
			count += ((ArrayList)pendingLogs2.get( (String) keys.nextElement() )).size();
		}
		return count;
	}

}
