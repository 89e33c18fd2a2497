/*
 * Runs a polling thread that turns each new storage name from NormalizedLogStorageHandler into a
 * timestamped output file. It passes the normalized logs drained from Parser to a pooled
 * SyslogFileWriterThread, and also to the real-time streamer when one is set. The static running
 * flag controls the loop: stopNow clears it and stops the streamer and the writer pool, and
 * setDaemon sets it again so a handler can run afterwards.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.parser.Parser;
import com.lanverix.util.fileio.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Normalized Log Handler
 */
public final class NormalizedLogHandler extends Thread {

    private static volatile boolean running = true;
    private static String lastDirectoryName = "";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    private static RealTimeMonitorStreamingBufferThread rtmStreamer = null;

    public NormalizedLogHandler() {
    	super("NormalizedLogHandlerThread");
    }

    @Override
    public void run() {
    	String oldStorageFileName = "";
		String normalizedSyslogFileName = "";
		Object[] syslogs = null;
		
		// Make sure the output folder exists
		createOutputFolder();
		
		while (running) {
		    try {			
				// The loop polls again after 10 ms only when the previous and current names are
				// equal and non-empty; otherwise it waits NORMALIZED_LOG_INSERT_WAIT_TIME.
				if ("".equals(oldStorageFileName) || !oldStorageFileName.equals(normalizedSyslogFileName)) {
					Thread.sleep(SyslogdConstant.NORMALIZED_LOG_INSERT_WAIT_TIME);
				} else {
				    Thread.sleep(10);
				}
				
				oldStorageFileName = normalizedSyslogFileName;
				normalizedSyslogFileName = (String)NormalizedLogStorageHandler.getNormalizedSyslogFileName();				
				// The fetched name, with its in-progress extension swapped for the completed one,
				// becomes a folder under the output path. The file inside is named by the current
				// time as HHmmss plus the in-progress extension, so at 15:30:45 the name ends in
				// 153045 followed by that extension.
				normalizedSyslogFileName = normalizedSyslogFileName.replace(SyslogdConstant.IN_PROGRESS_NORMALIZED_SYSLOG_FILE_EXTENSION, SyslogdConstant.COMPLETED_NORMALIZED_SYSLOG_FILE_EXTENSION);
			
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				
				if (!oldStorageFileName.equals(normalizedSyslogFileName)) {
					ensureDateFolder(normalizedSyslogFileName);
				    normalizedSyslogFileName = normalizedSyslogFileName + System.getProperty("file.separator") + timeFormat.format(c.getTime()) + SyslogdConstant.IN_PROGRESS_NORMALIZED_SYSLOG_FILE_EXTENSION;
				    
					syslogs = Parser.getNormalizedLogFromContainer();
						
					if (syslogs != null && syslogs.length > 0) {
						if (rtmStreamer != null) {
							rtmStreamer.addToBuffer(syslogs);
						}
					    
						if (normalizedSyslogFileName != null && !"".equals(normalizedSyslogFileName)) {
							SyslogFileWriterThread thread = FileWriterThreadPool.getInstance().getAvailableThread();
							thread.submitBatch(normalizedSyslogFileName, syslogs);
							thread.wakeUp();
						}					
					}
				}
		    } catch (InterruptedException ie) {
		    	Logger.getLogger(NormalizedLogHandler.class).error("Failed to write logs", ie);
		    }
		}
    }
    
    public static void stopNow() {
		running = false;
		if (rtmStreamer != null) {
			rtmStreamer.setStopped(true);
		}
		FileWriterThreadPool.getInstance().stopAllThreads();
    }

    public static void setRtmStreamer(RealTimeMonitorStreamingBufferThread streamer) {
		rtmStreamer = streamer;
    }
    
    public static void setDaemon() {
		running = true;
    }
    
	private void createOutputFolder() {
	    FileUtil.ensureFolderExist(SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH);		
	}
	
	private void ensureDateFolder(String newDirectory) {
		// Compares case-insensitively with the last folder created, so the folder check runs only
		// when the name changes; lastDirectoryName is static and shared by all handler instances.
		if ("".equals(lastDirectoryName) || !lastDirectoryName.equalsIgnoreCase(newDirectory)) {
			FileUtil.ensureFolderExist(SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH + System.getProperty("file.separator") + newDirectory);
			lastDirectoryName = newDirectory;
		}
	}

}
