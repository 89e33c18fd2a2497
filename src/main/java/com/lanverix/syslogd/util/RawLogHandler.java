/*
 * Thread that drives raw log storage. On start it launches the zip helper threads; then, in the
 * RUN state, it takes the raw logs the parser has gathered every RAW_LOG_INSERT_WAIT_TIME and
 * schedules a RawLogFileWriterUtilTimer to write them. State lives in the static volatile status
 * and is moved between RUN, PAUSE and STOP by pause, wakeUp and requestStop. A paused thread waits
 * on its own monitor until notified. When STOP is seen, the helper threads and the timer are shut
 * down.
 */
package com.lanverix.syslogd.util;

import com.lanverix.constant.common.SharedConstants;
import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.parser.Parser;

import java.util.Hashtable;
import java.util.Timer;

public class RawLogHandler extends Thread {
	
	private ZipStatusTracker.CurrentZipHandler currentZipHandler = null;
	private ZipStatusTracker.PreviousZipHandler previousZipHandler = null;
	private AllDayZipFileHandlerThread allDayZipHandler = null;
	
	private Hashtable rawLogs = new Hashtable();
	
	public static final int RUN   = 1;	
	public static final int PAUSE = 2;
	public static final int STOP  = 3;	

	/**
	 * Static, so it is shared by every instance; the value 0 matches none of the states until
	 * initializeSubThreads sets RUN.
	 */
	public static volatile int status = 0;

	/**
	 * One Timer runs its tasks one after another on a single background thread, so write tasks do
	 * not overlap.
	 */
	private Timer timer = new Timer();
	
	public RawLogHandler() {
		super("RawLogHandler");
	}

	public void run() {
		
		initializeSubThreads();
		// keep the thread alive
		while(RawLogHandler.getThreadStatus() != RawLogHandler.STOP) {
			
			if(RawLogHandler.getThreadStatus() == RawLogHandler.RUN) {
				try {
	            	rawLogs = Parser.getRawLogFromContainer();
	            	if( rawLogs != null && rawLogs.size()>0 ) {
	            		// Delay 0 queues the task to run as soon as the timer thread is free; the
	            		// table returned by the parser is handed to it as is.
	            		timer.schedule(new RawLogFileWriterUtilTimer(rawLogs), 0);
	            	}
					Thread.sleep( SyslogdConstant.RAW_LOG_INSERT_WAIT_TIME );
				} catch (InterruptedException ex) {
					Logger.getLogger(RawLogHandler.class).error("Failed to write raw logs",ex);
				}
			} else if ( RawLogHandler.getThreadStatus() == RawLogHandler.PAUSE ) {
				try {					
					synchronized( this ) {
						// Checked again while holding the lock. wakeUp and requestStop change
						// status before taking the lock to notify, so a change made before this
						// point skips the wait, and one made after it cannot notify until wait has
						// released the lock.
						if ( RawLogHandler.getThreadStatus() == RawLogHandler.PAUSE ) {
							this.wait();
						}
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}
		shutdownSubThreads();
	}
	
	public void pause() {
		try {
			if ( RawLogHandler.getThreadStatus() == RawLogHandler.RUN ) {
				LoggingUtil
						.Log_Debug("***** RawLogHandler - PAUSE state");
				RawLogHandler.setThreadStatus( RawLogHandler.PAUSE );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
		
	public static int getThreadStatus() {
		return status;
	}
	
	public static void setThreadStatus(int st) {
		status = st;
	}
	
	public void requestStop() {
		try {
			RawLogHandler.setThreadStatus(RawLogHandler.STOP);
			synchronized(this) {
				this.notify();
			}
			Logger.getLogger(RawLogHandler.class).debug("Stopping state");
		} catch(Exception ex) {
			Logger.getLogger(RawLogHandler.class).error("Failed to stop thread",ex);
		}
	}

	public void wakeUp() {
		try {		
			if ( RawLogHandler.getThreadStatus() == RawLogHandler.PAUSE ) {
				RawLogHandler.setThreadStatus( RawLogHandler.RUN );
				synchronized(this) {
					this.notify();
				}
				Logger.getLogger(RawLogHandler.class).debug("Waking up state");
			}
		} catch(Exception ex) {
			Logger.getLogger(RawLogHandler.class).error("Failed to wakeup thread",ex);
		}
	}

	private void initializeSubThreads() {
		startAllDayZipHandler();
		startPreviousZipHandlerIfNeeded();
		startCurrentZipHandler();
		setThreadStatus( RawLogHandler.RUN );
	}
	
	private void startCurrentZipHandler() {
		currentZipHandler = new ZipStatusTracker().new CurrentZipHandler();
		currentZipHandler.start();
	}
	
	private void startPreviousZipHandler() {
		previousZipHandler = new ZipStatusTracker().new PreviousZipHandler();
		previousZipHandler.start();
	}
	
	private void startAllDayZipHandler() {
		allDayZipHandler = new AllDayZipFileHandlerThread();
		allDayZipHandler.start();
		
	}
	
	public void shutdownSubThreads() {
		try {
			LoggingUtil.Log_Debug("**** RawLogHandler - stopping all sub-threads");
			allDayZipHandler.stopThread();
			currentZipHandler.requestStop();
			if ( previousZipHandler != null ) {
				previousZipHandler.requestStop();
			}
			// Cancelling the timer drops queued write tasks; a task already running is allowed to
			// finish.
			timer.cancel();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	private void startPreviousZipHandlerIfNeeded() {
		try {
		FilePathExtractor fpe = new FilePathExtractor();
		FileFilter fileFilter = new FileFilter();
		
		String path	= SharedConstants.RAW_LOG_OUTPUT_PATH;

		// file filter return true means there is previous file need to be zipped
		if(fileFilter.processPaths(path, fpe.extractPaths(path))){
			startPreviousZipHandler();
		}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
