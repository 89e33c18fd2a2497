package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.crypto.CipherManager;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.zip.ZipWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * Zips one raw log file, records the result and retry count in the zip status tracker, and deletes
 * the raw file on success.
 */
public class SingleZipHandlerThread implements Runnable {

	private int retryCount = 0;
	
	// absolute location of zip file
	private String zipFilePath = "";
	
	private String[] entryNames = new String[0];
	private String[] rawLogPaths = new String[0];
	
	private String [] dateKey = new String[0];
	private String [] timeKey = new String[0];
	private String [] typeKey = new String[0];
	
	public static final int MAX_RETRIES = 5;
	
	private StringBuffer keyBuilder = new StringBuffer();
	private StringBuffer statusBuilder = new StringBuffer();

	/**
	 * Parameters are read by position: 0 date key, 1 time key, 2 entry name, 3 raw log path, 5 zip
	 * path, 10 type key.
	 */
	public void setZipParameters(String[] zipParameters) {
		this.zipFilePath = zipParameters[5];
		this.entryNames = new String[] {zipParameters[2]};
		this.rawLogPaths = new String[] {zipParameters[3]};
		this.dateKey = new String[] {zipParameters[0]};
		this.timeKey = new String[] {zipParameters[1]};
		this.typeKey = new String[] {zipParameters[10]};
	}

	public void run() {
		zipRawLog();
	}
	
	private void zipRawLog() {
		int operation = 0;
		boolean isZippedSuccessful = false;
		String key = "";
		
		BufferedReader in = null;
		ZipWriter out = null;
		long retryIniTimeInMilis=System.currentTimeMillis();
		try {
			key = buildKey(dateKey[0], timeKey[0], typeKey[0]);
			// The old status is taken out before the attempt, and a new one is always added in the
			// finally block.
			operation = ZipStatusTracker.getRetryCount(key);
			ZipStatusTracker.removeKey(key);
			
			// check if retry limit has reached
			if(hasReachedRetryLimit(operation))
				return;
			
			// A single entry holds the whole raw file, copied line by line. The raw file is opened
			// first, so a missing one leaves an existing zip as it is.
			in = new BufferedReader(new FileReader(rawLogPaths[0]), 1024);
			out = new ZipWriter(zipFilePath, 1024);
			out.addEntry(entryNames[0]); // Only one file in each ZIP
			String strLine = "";
			while ((strLine = in.readLine()) != null) {
				out.writeLine(strLine);
			}
			isZippedSuccessful = true;
			// Streams are closed here on success; the finally block closes any left open.
			in.close();
			in = null;
			out.close();
			out = null;
		} catch (FileNotFoundException e) {
			Logger.getLogger(SingleZipHandlerThread.class).error("File not found [zip to: "+zipFilePath+"] [read from: "+rawLogPaths[0]+"]",e);
			isZippedSuccessful = false;
		} catch (Exception e) {			
			Logger.getLogger(SingleZipHandlerThread.class).error("Failed to zip raw log",e);
			isZippedSuccessful = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					Logger.getLogger(SingleZipHandlerThread.class).debug("Failed to close raw log reader");
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					Logger.getLogger(SingleZipHandlerThread.class).debug("Failed to close zip writer");
				}
			}
			int retriedTime = 0;
			int isZippedSuccessfulFlag = 0;
			// Status records 1 and the unchanged retry count on success, 0 and count plus one on
			// failure, or -1 once the retry limit is reached.
			if ( isZippedSuccessful ) {
				isZippedSuccessfulFlag = 1;
				retriedTime = operation;
				deleteRawLogFile();
			} else {
				isZippedSuccessfulFlag = 0;
				if (!hasReachedRetryLimit(operation)) {
					retriedTime = operation + 1;
				} else {
					retriedTime = -1;
				}
			}
			
			// save zip status in the status tracker
			ZipStatusTracker.addNew(key, buildStatus(isZippedSuccessfulFlag, retriedTime));
			Logger.getLogger(SingleZipHandlerThread.class).debug("Reading log file from [ "+rawLogPaths[0]+"]");
			Logger.getLogger(SingleZipHandlerThread.class).debug("Zipping status for - [" + rawLogPaths[0] + ","
					+ isZippedSuccessfulFlag + ","+ retriedTime + "]");
			Logger.getLogger(SingleZipHandlerThread.class).debug("Time Taken to Zip RawLogs - ["
					+ ((System.currentTimeMillis()-retryIniTimeInMilis))+"ms]");
			
		}
	}
	
	/**
	 * Key format is date_time_type, such as "d_t_x" for date d, time t and type x; it must match
	 * the tracker keys.
	 */
	private String buildKey(String dateKey, String timeKey, String typeKey) {
		keyBuilder.delete(0, keyBuilder.length());
		keyBuilder.append(dateKey);
		keyBuilder.append("_");
		keyBuilder.append(timeKey);
		keyBuilder.append("_");
		keyBuilder.append(typeKey);
		return keyBuilder.toString();
	}

	/**
	 * Status format is flag_retries, so success on the first try is "1_0".
	 */
	private String buildStatus(int isZippedSuccessfulFlag, int retriedTime) {
		statusBuilder.delete(0, statusBuilder.length());
		statusBuilder.append(isZippedSuccessfulFlag);
		statusBuilder.append("_");
		statusBuilder.append(retriedTime);
		return statusBuilder.toString();
	}

	/*
	 * This method will delete the rawlog if the zipping is done successfully.
	 */
	private synchronized void deleteRawLogFile() {
		try {
			Logger.getLogger(SingleZipHandlerThread.class).debug("Removing file : " + rawLogPaths[0]);
			deleteFile(rawLogPaths[0]);
		} catch (Exception ex) {
			Logger.getLogger(SingleZipHandlerThread.class).error("Failed to remove raw log file: " + rawLogPaths[0],ex);
		}
	}	
	
	/*
	 * This function will encrypt the generated Zip file
	 * @param secureKey : Key used in encryption process
	 * @param inputFilePath : Plain Text file
	 * @param outputFilePath : Name of Encrypted text file
	 */	
	private void encryptLog(String secureKey, String inputFilePath, String outputFilePath) {
		CipherManager.getInstance().init(secureKey);
	    CipherManager.getInstance().encrypt(inputFilePath, outputFilePath);
	}
	
	private void deleteFile(String fname) {
		FileUtil.removeFile(new File(fname));
	}
	
	private boolean hasReachedRetryLimit( int operation ) {
		return ZipStatusTracker.isReachedRetryLimit( operation );
	}
}
