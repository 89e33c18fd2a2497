/*
 * Keeps open UTF-8 BufferedWriters that append, in a static three-level Hashtable keyed by date
 * key, time key and source IP. initFileWriter opens a writer the first time an IP appears in a
 * bucket, and retrieveFileWriter hands it out. closePreviousCompletedFileWriters flushes and
 * closes a finished bucket and registers each closed file with ZipStatusTracker.
 * forceCloseAndReAddFileWriter replaces one writer in place.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.core.LogRadarDaemon;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 *  This class is for tracking all the possible destination file's writer
 *
 */
public class FileWriterTracker {
	
	public static Hashtable fileWriterTracker = new Hashtable();
	
	/**
	 * Order matters: addTimeKey and addFileWriter write only into levels that the earlier step
	 * created.
	 */
	public static void initFileWriter(String datetimekey, String timekey, String ip, String path) {
		addDateKey(datetimekey);
		
		addTimeKey(datetimekey, timekey);
		
		addFileWriter(datetimekey, timekey, ip, path);
	}
	
	private static void addDateKey(String datetimekey) {
		if (!fileWriterTracker.containsKey(datetimekey)) {
			fileWriterTracker.put(datetimekey, new Hashtable());
		}		
	}
	
	private static void addTimeKey(String datetimekey, String timekey) {
		if (fileWriterTracker.containsKey(datetimekey)) {
			Hashtable t1 = (Hashtable) fileWriterTracker.get(datetimekey);
			if (t1 == null || t1.size() <= 0) {
				t1.put(timekey, new Hashtable());
			} else if (!t1.containsKey(timekey)) {
				t1.put(timekey, new Hashtable());
			}
		}
	}
	
	/**
	 * The file is opened in append mode, so existing content is kept. If the IP already has a
	 * writer, path is ignored. If opening fails, the error is logged and nothing is stored, so
	 * retrieveFileWriter returns null for that IP.
	 */
	private static void addFileWriter(String datetimekey, String timekey, String ip, String path) {
		try {
			if (fileWriterTracker.containsKey(datetimekey)) {
				Hashtable t1 = (Hashtable) fileWriterTracker.get(datetimekey);
				if (t1.containsKey(timekey)) {
					Hashtable t2 = (Hashtable) t1.get(timekey);
					if (!t2.containsKey(ip)) {
						t2.put(ip, new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path, true), "UTF8")));
						LoggingUtil.Log_Debug("FileWriterTracker - New File Writer : " + datetimekey + "_" + timekey + "_" + ip + "_" + path);
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(FileWriterTracker.class).error("Failed to add file writer for datekey: " + datetimekey + ", timekey: " + timekey + ", ip: " + ip, e);
		}
	}
	
	/**
	 * Returns null when any of the three levels lacks the key, so callers must check before
	 * writing.
	 */
	public static BufferedWriter retrieveFileWriter(String datetimekey, String timekey, String ip) {				
		BufferedWriter bw = null;
		try {
			if (fileWriterTracker.containsKey(datetimekey)) {
				Hashtable t1 = (Hashtable) fileWriterTracker.get(datetimekey);
				if (t1.containsKey(timekey)) {
					Hashtable t2 = (Hashtable) t1.get(timekey);
					if (t2.containsKey(ip)) {						
						bw = (BufferedWriter) t2.get(ip);
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to retrieve file writer for datekey: " + datetimekey + 
					", timekey: " + timekey + ", ip: " + ip, e);
		}		
		return bw;
	}
	
	/**
	 * Removes the date bucket only; the writers in it are not flushed or closed here.
	 */
	public static void removeDateKey(String datetimekey) {
		try {		
			if (fileWriterTracker.containsKey(datetimekey)) {
				fileWriterTracker.remove(datetimekey);
				LoggingUtil.Log_Debug("FileWriterTracker - Remove Date Key : " + datetimekey);
			}
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to remove time key: " + datetimekey, e);
		}
	}
	
	/**
	 * Closes the bucket named by FilePathTracker.previousDateKey and previousTimeKey unless
	 * previousTimeKey equals the given key, in which case the writers stay open.
	 */
	public static void closePreviousCompletedFileWriters(String datetimekey) {
		try {
			if (!FilePathTracker.previousTimeKey.equals(datetimekey)) {
				closeTimeKeyWriters(FilePathTracker.previousDateKey, FilePathTracker.previousTimeKey);
		        }
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to close all previous completed file writer for timekey: " + datetimekey, e);
		}		
	}
	
	private static void closeTimeKeyWriters(String datetimekey, String timekey) {
		Iterator iterator = null;		
		try {
			if (fileWriterTracker.containsKey(datetimekey)) {
				Hashtable t1 = (Hashtable) fileWriterTracker.get(datetimekey);
				if (t1.containsKey(timekey)) {
					Hashtable t2 = (Hashtable) t1.get(timekey);
					
					Set s = t2.keySet();
					iterator = s.iterator();
									
					// Flush has its own try, so a flush failure still reaches close, and close
					// errors also go to LogRadarDaemon.writeException. The innermost finally
					// registers datekey_timekey_ip with "0_0" even when closing failed.
					while(iterator.hasNext()) {
						String key = (String)iterator.next();
						BufferedWriter bw = (BufferedWriter) t2.get(key);
						Logger.getLogger(FilePathTracker.class).debug("Closing File Writer : " + datetimekey + "_" + timekey + "_" + key);
						try {
							if (bw != null) { bw.flush(); }
						} catch (Exception e) {
							e.printStackTrace(); 
						} finally {
							try {
								if (bw != null) { bw.close(); }								
							} catch (Exception e) {
								e.printStackTrace();
								LogRadarDaemon.writeException(e);
							} finally {
								bw = null;
								
								ZipStatusTracker.addNew(datetimekey + "_" + timekey + "_" + key, "0_0");
							}							
						}						
					}
					// The time bucket is dropped after the loop ends; a later initFileWriter for
					// the same keys then opens a fresh writer.
					t1.remove(timekey);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to close file write for datekey: " + datetimekey + ", timekey: " + timekey, e);
		}
		
	}
	
	/**
	 * Does nothing unless a non-null writer exists for the IP. Removal and re-open sit in finally,
	 * so even when close throws, the entry is replaced by a new writer that appends to path.
	 */
	public static void forceCloseAndReAddFileWriter(String datetimekey, String timekey, String ip, String path) {
		if (fileWriterTracker.containsKey(datetimekey)) {
			Hashtable t1 = (Hashtable) fileWriterTracker.get(datetimekey);
			if (t1.containsKey(timekey)) {
				Hashtable t2 = (Hashtable) t1.get(timekey);
				if(t2.containsKey(ip)) {
					BufferedWriter bw = (BufferedWriter)t2.get(ip);
					if (bw != null) {
						try {
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}finally {
							t2.remove(ip);
							FileWriterTracker.initFileWriter(datetimekey, timekey, ip, path);
						}
					}
				}
			}
		}
	}

}
