package com.lanverix.syslogd.util;

import com.lanverix.syslogd.constant.SyslogdConstant;

/**
 * Thread to move unprocessable logs to pending folder.
 */
public final class UnhandledLogHandler extends Thread{	
	
	/**
	 * Static, so stopNow() and setDaemon() apply to every instance at once.
	 */
	private static volatile boolean running = true;
	
	public UnhandledLogHandler(){		
		super("UnhandledLogHandler");		
	}  
	
	public void run() {				
	    
		while(running){
	        try {	            	            
	            // Sleeps before the first move, so files are moved no earlier than one wait period
	            // after start.
	            Thread.sleep(SyslogdConstant.REMOVE_UNHANDLED_LOG_WAIT_TIME);	                                               
	            UnsupportedLogUtil.renameFolder();	                
	        } catch (InterruptedException e) {	            
	            e.printStackTrace();
	        }			
		}
    }
	
	/**
	 * Stops the daemon.
	 */
	public static void stopNow() {
		running = false;
	}
	
	/**
	 * Lets the daemon loop run again.
	 */
	public static void setDaemon() {
		running = true;
	}
}
