/*
 * Keeps a static map from in-progress file names to open, appending UTF-8 writers in the
 * normalized syslog output folder. Writers are created by initFileWriter, fetched by
 * retrieveFileWriter and released by closeFileWriter, which flushes and closes the writer and then
 * drops the map entry. initFileWriter and retrieveFileWriter are synchronized on the class;
 * removeFileKey and closeFileWriter are not.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.core.LogRadarDaemon;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class SyslogFileWriterTracker {
	
	/**
	 * Shared writer registry. Entries are added only by addFileWriter and removed only by
	 * removeFileKey.
	 */
	public static Hashtable fileWriterTracker = new Hashtable();
	private static final String outputPath = SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH;
	
	public static synchronized void initFileWriter(String key){
		addFileWriter(key);
	}		
	
	private static void addFileWriter(String key){
		try{
			// Hashtable.containsKey throws NullPointerException for a null key, so a null key goes
			// to the catch and is logged instead of being added.
			if(!fileWriterTracker.containsKey(key) && key!=null 
					&& key.endsWith(SyslogdConstant.IN_PROGRESS_NORMALIZED_SYSLOG_FILE_EXTENSION)){
				// Append mode means reopening an existing in-progress file continues it instead of
				// truncating it.
				fileWriterTracker.put(key, new BufferedWriter(new OutputStreamWriter(new FileOutputStream( outputPath + key, true),"UTF8")));
				Logger.getLogger(SyslogFileWriterTracker.class).debug("Adding new file write for filekey: " + key);			
			}
		}catch(Exception ex){
			Logger.getLogger(SyslogFileWriterTracker.class).error("Failed to add new file write for filekey: " + key, ex);			
		}
	}
	
	public static synchronized BufferedWriter retrieveFileWriter(String key){	
		BufferedWriter writer = null;
		try{
			// An unknown key yields null; a null key throws inside containsKey, is logged, and
			// also yields null.
			if(fileWriterTracker.containsKey(key)){
				writer = (BufferedWriter)fileWriterTracker.get(key);
			}
		}catch(Exception ex){
			Logger.getLogger(SyslogFileWriterTracker.class).error("Failed to retrieve file write for filekey: " + key, ex);			
		}
		return writer;
	}
	
	public static void removeFileKey(String key){
		try{			
			if(fileWriterTracker.containsKey(key)){
				fileWriterTracker.remove(key);
				Logger.getLogger(SyslogFileWriterTracker.class).debug("Removing file write for filekey: " + key);			
			}
		}catch(Exception ex){
			Logger.getLogger(SyslogFileWriterTracker.class).error("Failed to remove file write for filekey: " + key, ex);			
		}
	}
	
	public static void closeFileWriter(String key){		
		try {
			if(fileWriterTracker.containsKey(key)){
				BufferedWriter writer = (BufferedWriter)fileWriterTracker.get(key);
				Logger.getLogger(SyslogFileWriterTracker.class).debug("Closing file writer for filekey: " + key);		
				try {
					if(writer!=null){
						writer.flush();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally{
					// Close is still attempted when flush fails.
					try {
						if(writer!=null){
							writer.close();	
						}
						// Only the local reference is cleared; the map entry goes away in
						// removeFileKey below.
						writer = null;
					} catch (Exception e1) {
						e1.printStackTrace();
						LogRadarDaemon.writeException(e1);
						writer = null;
					}					
				}
			}
			// Runs whether or not the close succeeded, so a writer whose close failed is still
			// dropped from the map.
			removeFileKey(key);
		}catch(Exception ex){
			Logger.getLogger(SyslogFileWriterTracker.class).error("Failed to close file write for filekey: " + key, ex);			
		}
	}
	
}
