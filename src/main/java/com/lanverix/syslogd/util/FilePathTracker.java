/*
 * Keeps two static records of output file paths. A nested Hashtable maps a date key to time keys,
 * each time key to source IPs, and each IP to the String[] first registered for it.
 * initPathTracker fills it level by level, the retrieveTimeKeyPaths overloads read it, and
 * removeDateKey drops a whole date. A bounded list of date-and-path strings lets isPathExist
 * report whether a path was seen before. Every public method is synchronized on the class.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is for tracking all the possible destination files path
 */
public class FilePathTracker {
	
	/**
	 * A missing key at any level makes a lookup return an empty list rather than fail.
	 */
	public static Hashtable previousFilePathTracker = new Hashtable();
	/**
	 * Read by FileWriterTracker to pick the date and time bucket whose writers get closed; both
	 * start empty.
	 */
	public static String previousTimeKey = "";
	public static String previousDateKey = "";
	
	/**
	 * Holds strings of the form datetimekey + SEPARATOR + path, oldest first; isPathExist appends
	 * to it and trims it, and removeTimeKeyRelatedPaths deletes from it by substring.
	 */
	public static ArrayList currentFilePathTracker = new ArrayList();	
	private static final int maxPathCount = 500;
	public static final String SEPARATOR = "_";
	
	/**
	 * Order matters: each later step writes only into a level the earlier step created, and does
	 * nothing if that level is absent.
	 */
	public static synchronized void initPathTracker(String datetimekey, String timekey, String ip, String[] s) {
		
		addDateKey(datetimekey);
		
		addTimeKey(datetimekey, timekey);
		
		addFilePath(datetimekey, timekey, ip, s);
		
	}
	
	private static void addDateKey(String datetimekey) {
		if (!previousFilePathTracker.containsKey(datetimekey)) {
			previousFilePathTracker.put(datetimekey, new Hashtable());
		}		
	}
	
	private static void addTimeKey(String datetimekey, String timekey) {
		if (previousFilePathTracker.containsKey(datetimekey)) {
			Hashtable t1 = (Hashtable) previousFilePathTracker.get(datetimekey);
			if (t1 == null || t1.size() <= 0) {
				t1.put(timekey, new Hashtable());
			} else if (!t1.containsKey(timekey)) {
				t1.put(timekey, new Hashtable());
			}
		}
	}
	
	/**
	 * Only the first String[] stored for an IP in a bucket is kept; repeat calls leave it
	 * unchanged.
	 */
	private static void addFilePath(String datetimekey, String timekey, String ip, String[] s) {
		
		try {
		
			if (previousFilePathTracker.containsKey(datetimekey)) {
				Hashtable t1 = (Hashtable) previousFilePathTracker.get(datetimekey);
				if (t1.containsKey(timekey)) {
					Hashtable t2 = (Hashtable) t1.get(timekey);										
					if (!t2.containsKey(ip)) {							
						t2.put(ip, s);
					}
				}
			}
		
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to add new file path with datekey: " + datetimekey + ", timekey: " + timekey + ", ip: " + ip, e);
		}
	}
	
	public static synchronized ArrayList retrieveTimeKeyPaths(String datetimekey, String timekey) {
		ArrayList paths = new ArrayList();
		try {
			if (previousFilePathTracker.containsKey(datetimekey)) {
				Hashtable t1 = (Hashtable) previousFilePathTracker.get(datetimekey);
				if (t1.containsKey(timekey)) {
					Hashtable t2 = (Hashtable) t1.get(timekey);
					Enumeration e = t2.elements();
					while (e.hasMoreElements()) {
						paths.add((String[])e.nextElement());
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to retrieve file path with datekey: " + datetimekey + ", timekey: " + timekey, e);
		}		
		return paths;
	}	
	
	/**
	 * Flattens every time bucket of one date, so an IP under two time keys gives two entries; the
	 * order follows Hashtable enumeration.
	 */
	public static synchronized ArrayList retrieveTimeKeyPaths(String datetimekey) {
		ArrayList paths = new ArrayList();
		try {
			if (previousFilePathTracker.containsKey(datetimekey)) {
				Hashtable t1 = (Hashtable) previousFilePathTracker.get(datetimekey);
				Set ks = t1.keySet();				
				Iterator iks = ks.iterator();
				while(iks.hasNext()) {
					String ky = (String) iks.next();
					Hashtable t2 = (Hashtable)t1.get(ky);
					Enumeration e = t2.elements();
					while (e.hasMoreElements()) {
						paths.add((String[])e.nextElement());
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to retrieve file writer for datekey: " + datetimekey, e);
		}		
		return paths;
	}

	public static synchronized ArrayList retrieveTimeKeyPaths(String datetimekey, String timekey, String ip) {				
		ArrayList paths = new ArrayList();
		try {
			if (FilePathTracker.previousFilePathTracker.containsKey(datetimekey)) {
				Hashtable t1 = (Hashtable) previousFilePathTracker.get(datetimekey);
				if (t1.containsKey(timekey)) {
					Hashtable t2 = (Hashtable) t1.get(timekey);
					if (t2.containsKey(ip)) {						
						paths.add((String[])t2.get(ip));
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to retrieve file path for datekey: " + datetimekey + 
					", timekey: " + timekey + ", ip: " + ip, e);
		}		
		return paths;
	}
	
	public static synchronized void removeDateKey(String datetimekey) {
		try {		
			if (previousFilePathTracker.containsKey(datetimekey)) {
				previousFilePathTracker.remove(datetimekey);
			}
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to remove date key: " + datetimekey, e);
		}
	}
	
	public static synchronized void removeTimeKeyRelatedPaths(String startWithPath) {
		String s = null;
		try {
			// Matches a substring anywhere, not only a prefix. A removal shifts later entries
			// left, so i-- re-checks the same index: in [a, b, c] with a match at 0, b moves to 0
			// and is checked next.
			for (int i=0; i<currentFilePathTracker.size(); i++) {
				s = (String) currentFilePathTracker.get(i);
				if (s.indexOf(startWithPath) != -1) {
					currentFilePathTracker.remove(i);
					i--;
				}
			}
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to remove file path for datekey: " + startWithPath, e);
		}		
	}	
	
	/**
	 * Works as test-and-set: it returns true if datetimekey_path was recorded before, otherwise it
	 * records the pair and returns false. For "d1" and "/x" the entry is "d1_/x", so a second
	 * identical call returns true.
	 */
	public static synchronized boolean isPathExist(String datetimekey, String path) {
		boolean status = false;
		try {
			if (currentFilePathTracker.size() > 0) {				
				if (currentFilePathTracker.contains(datetimekey + SEPARATOR + path)) {
					status = true;
				} else {	
					currentFilePathTracker.add(datetimekey + SEPARATOR + path);		
					status = false;
				}
			} else {
				currentFilePathTracker.add(datetimekey + SEPARATOR + path);		
				status = false;
			}
			// At most one entry is added per call, so removing the oldest once keeps the size at
			// maxPathCount; an evicted pair counts as new again.
			if (currentFilePathTracker.size() > maxPathCount) {
				currentFilePathTracker.remove(0);
			}		
		} catch (Exception e) {
			Logger.getLogger(FilePathTracker.class).error("Failed to check file path: " + path + " for datetimekey: " + datetimekey, e);
		}		
		return status;
	}
}
