/*
 * Thread that streams buffered log lines to the real-time monitor service over RMI. Producers call
 * addToBuffer, and the run loop looks up the service, takes a batch of at most sendBufferInterval
 * lines and passes it to streamLogs, repeating until the buffer is empty. Failed lookups raise
 * retryCount. After maxRetries the buffer is dropped and the thread sleeps 20 seconds, during
 * which addToBuffer refuses new lines.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.rmi.RMIServiceLocator;
import com.lanverix.rmi.interfaces.RealTimeMonitorInterface;
import com.lanverix.syslogd.constant.SyslogdConstant;

import java.util.ArrayList;
import java.util.Arrays;

public class RealTimeMonitorStreamingBufferThread extends Thread {

	// log buffer for streaming
	private static ArrayList logBuffer = new ArrayList();

	private RealTimeMonitorInterface rtmService = null;

	public final int sendBufferInterval = SyslogdConstant.SEND_BUFFER_INTERVAL;
	
	public final int retryLimitSleepMillis = 20000; // 20 seconds

	public final int maxBufferLimit = SyslogdConstant.MAX_BUFFER_LIMIT;
	public final int maxRetries = 10;

	private volatile boolean stopped = false;
	private ArrayList batch = new ArrayList();
	
	private int retryCount = 0;

	public final int emptyBufferRetryLimit = 3;
	public final int emptyBufferSleepMillis = 1000; // 1 second
	private int emptyCount = 0;

	public void run() {
		while(!stopped) {
			try {
				// Reset on every outer pass, so addToBuffer stays closed only for the 20-second
				// sleep after the limit is hit.
				retryCount = 0;
				if(getBufferSize()==0) {
					// emptyCount is not reset when data arrives, so the one-second sleep comes on
					// every third empty pass, not every third in a row; the other empty passes
					// loop straight on.
					emptyCount++;
					if(emptyCount>=emptyBufferRetryLimit) {
			        	Logger.getLogger(RealTimeMonitorStreamingBufferThread.class).debug("No data in buffer. Retry limit reached. Sleeping for 1 second.");
						emptyCount=0;
						Thread.sleep(emptyBufferSleepMillis);
					}
				}
				while(getBufferSize() != 0) {
					lookupRtmService();
					if(rtmService!=null) {
						rtmService.streamLogs(takeBatchForStreaming());
					}
					if(retryCount>=maxRetries){
						Logger.getLogger(RealTimeMonitorStreamingBufferThread.class).warn("RTM retry limit reached. Sleep for 20 seconds");
						synchronized(this) { logBuffer.clear(); }
						Thread.sleep(retryLimitSleepMillis);						
					} 
					
				}
			} catch(InterruptedException ex) {
				ex.printStackTrace();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	    Logger.getLogger(RealTimeMonitorStreamingBufferThread.class).debug("Thread exiting gracefully at end of run() block");
	}
	
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
	
	public synchronized void addToBuffer(Object[] logs) {
		// The size check happens before adding, so a whole array is accepted while the buffer
		// holds no more than sendBufferInterval lines, even if the buffer ends up above that.
		if(retryCount < maxRetries && !isBufferLimitReached() && logs != null && logs.length>0) {
			logBuffer.addAll(Arrays.asList(logs));
		}
	}
		
	private int getBufferSize() {
		return logBuffer.size();
	}
	
	private boolean isBufferLimitReached() {
		boolean limitReached = false;
		if(getBufferSize() > sendBufferInterval) {
			limitReached = true;
		}
		return limitReached;
	}
	
	private Object[] removeLogs(int size) {
		batch.clear();
		if(logBuffer.size()>0){
			for(int i=0; i<size; i++) {
				batch.add(logBuffer.remove(0));
			}
		}
		return batch.toArray(new Object[batch.size()]);
	}
	
	private synchronized Object[] takeBatchForStreaming() {
		Object[] logs = null;
		// If sendBufferInterval were 100 and 250 lines were buffered, 100 are taken and 150
		// remain; with 80 buffered, all 80 are taken.
		if(isBufferLimitReached()) {
			logs = removeLogs(sendBufferInterval); // drain out until out of the threshold
		} else {
			logs = removeLogs(logBuffer.size()); // drain out all
		}
		flushIfOverLimit();
		Logger.getLogger(RealTimeMonitorStreamingBufferThread.class).debug("Streaming " + logs.length + " logs to RTM");
		return logs;
	}	

	private synchronized void flushIfOverLimit() {
		if(logBuffer.size()>=maxBufferLimit){
			Logger.getLogger(RealTimeMonitorStreamingBufferThread.class).warn("RTM storage buffer limit reached. Flushing buffer.");
			logBuffer.clear();
		}
	}
	
	private void lookupRtmService() {
		try { 
			rtmService = (RealTimeMonitorInterface) RMIServiceLocator.getInstance().lookupService(RealTimeMonitorInterface.class);
			if(rtmService==null){
				Logger.getLogger(RealTimeMonitorStreamingBufferThread.class).error("Unable to stream to RTM");
				flushIfOverLimit();
				retryCount++;
			}
		} catch(Exception e) {
			Logger.getLogger(RealTimeMonitorStreamingBufferThread.class).error("Failed to stream to RTM",e);
			retryCount++;
		}
	}

}
