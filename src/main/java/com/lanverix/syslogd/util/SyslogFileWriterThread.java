/*
 * Writes one submitted batch of string records to a file in the normalized syslog output folder,
 * then blocks on its own monitor until it is woken again. A caller hands over a file name and
 * record array with submitBatch and then calls wakeUp; run writes the batch, clears it and waits
 * again. The status field is the handshake: pauseAndWait sets PAUSE just before waiting, and
 * wakeUp only notifies when it sees PAUSE. Each batch replaces the file's content, and a failed
 * write triggers a folder recheck and one more attempt.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SyslogdConstant;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SyslogFileWriterThread extends Thread {	
	public static final int RUN = 1;
	public static final int PAUSE = 2;
	public static final int TERMINATE = 3;
	/**
	 * Starts at -1, which matches no constant, so getStringStatus returns an empty string until
	 * the first pause. Changed under the instance monitor, the same one pauseAndWait waits on.
	 */
	public int status = -1;
	private String fileName = null;
	private Object[] records = null;
	private String filePath = null;
	private static final int defaultWaitMillis = 1000;
    private long startTime = System.currentTimeMillis() ;
    private boolean stopped = false;
    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * With 250 records, flushes happen after records 100 and 200, and the last 50 reach the file
     * when the finally block flushes and closes.
     */
    private static final int flushBatchSize=100;
    private BufferedWriter writer = null;
    /**
     * Set only while the single retry inside writeBatch runs, so a failing retry does not start
     * another one.
     */
    private boolean retryingBatch = false;
    /**
     * A batch taking 1500 ms or more is logged at error level instead of debug.
     */
    private static final int slowFlushThreshold=1500;

	public SyslogFileWriterThread(String threadName){
		super("SyslogFileWriterThread-"+threadName);
	}

	public void run(){
		// The flag is read only when the loop comes round, so a thread blocked in wait must also
		// be woken before it can end.
		while(!stopped){
			//write the submitted batch to file, then wait for the next one
			try {
				// On the first pass no batch has been submitted yet, so the thread goes straight
				// to waiting.
				if(fileName!=null && records!=null && records.length>0){					
					writeBatch();
					// Clearing after the write means a later wakeUp without a new submitBatch
					// writes nothing.
					clearBatch();
				}				
				pauseAndWait();
			} catch (Exception e) {				
				Logger.getLogger(SyslogFileWriterThread.class).error("Error while running writer thread",e);
			}			
		}
	}
	
	public void setStopped(boolean isStopped){
		this.stopped=isStopped;
	}

	public synchronized void setStatus(int status) {
		this.status = status;
	}

	public synchronized int getStatus() {
		return this.status;
	}

	private String statusName(int status) {
		String s = "";
		if (status == RUN) {
			s = "RUN";
		} else if (status == PAUSE) {
			s = "PAUSE";
		} else if (status == TERMINATE) {
			s = "TERMINATE";
		}
		return s;
	}

	public String getStringStatus() {
		String s = "";
		if (this.status == RUN) {
			s = "RUN";
		} else if (this.status == PAUSE) {
			s = "PAUSE";
		} else if (this.status == TERMINATE) {
			s = "TERMINATE";
		}
		return s;
	}

	private void pauseAndWait() {
		try {
			// No wait happens when the status is already PAUSE or TERMINATE; control returns to
			// run at once.
			if (getStatus() != TERMINATE && getStatus() != PAUSE) {
				synchronized (this) {
					// PAUSE is set while this thread holds the monitor, and the monitor is
					// released only by wait. A wakeUp that sees PAUSE therefore blocks on its
					// synchronized block until the wait has begun, so its notify is not lost.
					setStatus(PAUSE);
					wait();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void wakeUp() {
		try {
			if (getStatus() == PAUSE) {
				synchronized (this) {
					// Setting RUN before notify makes a second wakeUp, arriving before the thread
					// pauses again, do nothing.
					setStatus(RUN);
					notify();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must be called before wakeUp, because run checks the batch only after waking. Elements are
	 * later cast to String.
	 */
	public void submitBatch(String fileName,Object records[]){
		this.fileName=fileName;
		this.records=records;
	}
	
	
	/**
	 * Clear list
	 */
	private void clearBatch(){
		this.fileName=null;
		this.records=null;
	}
	
	public void writeBatch(){		
        int writeBatchCount=0;
        boolean errorOnWrite=false;
		try {         
			this.startTime=System.currentTimeMillis();
			this.filePath = SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH + this.fileName;
			// FileOutputStream opened without append truncates an existing file, so each batch
			// replaces the file's content.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.filePath),"UTF8")); 
			if(writer !=null){				
				for(int i=0; i< this.records.length; i++){
					// A non-String element throws ClassCastException, which the catch below treats
					// as a write failure.
					writer.write( (String)this.records[i] + lineSeparator);
					++writeBatchCount;
					if(writeBatchCount == flushBatchSize){	
						writer.flush();	
						writeBatchCount=0;
					}					
				}				
			}           				
		} catch (Exception e) {
			Logger.getLogger(SyslogFileWriterThread.class).error("Failed to write syslog",e);
			NormalizedLogStorageHandler.recheckAndRecreateNormalizedSyslogFolderName();			
			errorOnWrite=true;
			// The finally block still runs after this return, closing the writer and starting the
			// retry.
			return;
		} 
		
		finally{
			try {
				if(writer!=null){
					writer.flush();
					writer.close();	
				}
				// The timing line is logged only on success; the failure path has already logged
				// the exception.
				if(!errorOnWrite){
					long elapsedTime = System.currentTimeMillis() - this.startTime;
					String message = "*** ["+this.getName()+"] Flushing syslog ["+
							this.records.length+"] "+
							"["+elapsedTime+"ms]***";													
					if(elapsedTime < slowFlushThreshold ){
						LoggingUtil.Log_Debug(message);	
					}else{
						LoggingUtil.Log_Error(message);
					}
				}
			} catch (IOException e) {				
				Logger.getLogger(SyslogFileWriterThread.class).error("Error occured when attempting to flush buffered writer",e);
				e.printStackTrace();
			}									
			// retry the whole batch after a failed write
			if(errorOnWrite && !retryingBatch){
				retryingBatch = true;
				try {
					writeBatch();
				} finally {
					retryingBatch = false;
				}
			}
		}
	}
}
