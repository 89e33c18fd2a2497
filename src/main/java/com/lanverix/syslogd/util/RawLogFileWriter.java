package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Appends batches of raw log lines to the writer tracked for a date, time and type key.
 */
public final class RawLogFileWriter {

	private static BufferedWriter writer = null;
    private static final String lineSeparator = System.getProperty("line.separator");
    
	// this method will write the buffered raw logs to a file
	public static long writeRawlogs(String dateKey, String timeKey, String typeKey, String absolutePath, Object[] logs) {
    	long retryIniTimeInMilis=System.currentTimeMillis();
    	int flag = 0;
		try {			
			writeBatch(dateKey, timeKey, typeKey, absolutePath, logs);
		} catch(Exception ex) {
			Logger.getLogger(RawLogFileWriter.class).error("Failed to write raw logs",ex);
			// ensure folder/file exist and then re-attempt write
			flag = 1;
		} finally {
			try {
				if ( writer != null ) {
					writer.flush();					
				}				
			} catch ( IOException e ) {
				Logger.getLogger(RawLogFileWriter.class).error("Error while attempting to flush buffered writer in finally block",e);
			} finally{
				// this will attempt to close the previous (i.e. non-current) files only and set for zipping
				// it will have no effect or any impacts on current file writers.
				FileWriterTracker.closePreviousCompletedFileWriters(timeKey);
			}
			// On a failed write with an open writer, the file writer is rebuilt and the file
			// recreated, then the whole batch is written again. This is re-attempted once only.
			if(flag != 0 && writer != null) {
				// close if file writer is already open
				FileWriterTracker.forceCloseAndReAddFileWriter( dateKey, timeKey, typeKey, absolutePath );
				FileUtil.ensureFileExist ( absolutePath );
				try {
					writeBatch(dateKey, timeKey, typeKey, absolutePath, logs);
					if(writer != null) {
						writer.flush();
					}
				} catch(Exception ex) {
					Logger.getLogger(RawLogFileWriter.class).error("Failed to re-attempt writing raw logs",ex);
				}
			}					
		}
		long retryFinalTimeMilis=System.currentTimeMillis();
		return retryFinalTimeMilis-retryIniTimeInMilis;		
	}

	private static void writeBatch(String dateKey, String timeKey, String typeKey, String absolutePath, Object[] logs) throws IOException {
		// The writer is registered first so that the lookup on the next line finds one for
		// these keys.
		FileWriterTracker.initFileWriter ( dateKey, timeKey, typeKey, absolutePath );
		writer = FileWriterTracker.retrieveFileWriter( dateKey, timeKey, typeKey );
		if(writer != null) {
			for(int i=0; i<logs.length; i++) {
				writer.write((String) logs[i] + lineSeparator);
			}
		}
	}

}
