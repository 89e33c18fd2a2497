/*
 * Runs a background thread that keeps a shared storage name in step with a fixed rename interval.
 * Each pass asks TimeIntervalNamingPolicy for the current names and stores the first one in
 * normalizedSyslogFileName when it differs. It then sleeps until the next interval boundary, as
 * computed by computeSleepMillis. The running flag and the stored name are static, so all
 * instances and all callers of the static methods share them.
 * recheckAndRecreateNormalizedSyslogFolderName sets the name outside the loop and makes sure the
 * matching folder exists under the output path.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.util.fileio.FileUtil;

import java.util.Calendar;

public final class NormalizedLogStorageHandler extends Thread{
	/**
	 * Static and volatile so that stopNow and setDaemon, called from another thread, are seen by
	 * the loop. The flag is checked only between passes, so a stop takes effect once the current
	 * sleep ends.
	 */
	private static volatile boolean running = true;
	// The storage folder to redirect streaming output 
	private static volatile Object normalizedSyslogFileName = "";
	private int sleepTime = 0;
	private static int namingOffset = 1;
	
	public NormalizedLogStorageHandler() {
		super("NormalizedLogStorageHandler");
	}
	public void run() {	
		Calendar calendar = null;
		Calendar calendar2 = null;
		
		while (running) {
			try {
				calendar = Calendar.getInstance();
				calendar2 = Calendar.getInstance();
				
				long retryIniTimeInMilis=System.currentTimeMillis();
				String [] tmpFileName = TimeIntervalNamingPolicy.getCurrentNames(
						SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL, namingOffset, calendar);
				// Only the first name is used; a null or empty result leaves the current name in
				// place.
				if((tmpFileName!=null && tmpFileName.length>0) && !(tmpFileName[0].equals((String)normalizedSyslogFileName))){
					synchronized(NormalizedLogStorageHandler.class) {
						normalizedSyslogFileName = tmpFileName[0];
					}
				}
				long retryFinalTimeMilis=System.currentTimeMillis();
				Logger.getLogger(NormalizedLogStorageHandler.class).debug("Total end - start = "+(retryFinalTimeMilis-retryIniTimeInMilis)+"ms");
				sleepTime = computeSleepMillis(SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL,calendar2);
				Thread.sleep(sleepTime); // sleep till the next rename interval boundary
			} catch (Exception e) {	  
				Logger.getLogger(NormalizedLogStorageHandler.class).error("Failed to change storage",e);
			}
		}
	}
	
	/**
	 * Returns the milliseconds from the time in calendar to the next minute that is a multiple of
	 * interval. With interval 15 at 10:37:20.500, the loop stops at i=30 and gives 8 minutes, so
	 * 8*60000 - (20*1000 + 500) = 459500 ms.
	 */
	private static int computeSleepMillis(int interval, Calendar calendar) {
		int interval_minute = 0, interval_second=0, interval_millisecond=0,interval_60Second=0;
		int tmpInterval = 0;
		int sleepMillis = 0;
		
		int cal = calendar.get(Calendar.MINUTE);

		for(int i=0; i<60; i+=interval){
			 if(cal>=i && cal<i+interval){
				tmpInterval = i+interval - cal;
				interval_minute =  tmpInterval + 0;
				break;
			 }
	    }
		
		interval_second = calendar.get(Calendar.SECOND);
		interval_millisecond = calendar.get(Calendar.MILLISECOND);
		
		Logger.getLogger(NormalizedLogStorageHandler.class).debug("Sleep Now with MinuteInterval= "+interval_minute);
		Logger.getLogger(NormalizedLogStorageHandler.class).debug("Sleep Now with minus interval_second= "+interval_second);
		Logger.getLogger(NormalizedLogStorageHandler.class).debug("Sleep Now with minus interval_millisecond= "+interval_millisecond);
		
		sleepMillis=(60*interval_minute*1000)-(interval_second*1000 + interval_millisecond);
		Logger.getLogger(NormalizedLogStorageHandler.class).debug("Sleep with interval [Miliseconds] = "+sleepMillis+"millis");
		
		return sleepMillis;
	}	
	
	public static void stopNow() {
		running = false;
	}

	public static void setDaemon() {
		running = true;
	}

	public static Object getNormalizedSyslogFileName() {
		return normalizedSyslogFileName;
	}
	
	public static void setNormalizedSyslogFileName(String normalizedSyslogFileName) {
		NormalizedLogStorageHandler.normalizedSyslogFileName = normalizedSyslogFileName;
	}
	
	public static void recheckAndRecreateNormalizedSyslogFolderName(){
		try{
			Calendar calendar = Calendar.getInstance();
			String [] tmpFileName = TimeIntervalNamingPolicy.getCurrentNames(SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL
					, namingOffset, calendar);
			if ( tmpFileName != null ) {
				// Swaps the in-progress extension for the completed one before storing the name,
				// unlike the loop, which stores the name as returned.
				tmpFileName[0] = tmpFileName[0].replace(SyslogdConstant.IN_PROGRESS_NORMALIZED_SYSLOG_FILE_EXTENSION, SyslogdConstant.COMPLETED_NORMALIZED_SYSLOG_FILE_EXTENSION);
				NormalizedLogStorageHandler.setNormalizedSyslogFileName(tmpFileName[0]);
				// Make sure the folder exists
				FileUtil.ensureFolderExist(SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH
						+ System.getProperty("file.separator") + tmpFileName[0]);
			}
			Logger.getLogger(NormalizedLogStorageHandler.class).error("Creating new folder : "+ SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH
					+ System.getProperty("file.separator") + tmpFileName[0]);

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
