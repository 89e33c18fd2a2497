/*
 * Keeps two static key lists and pushes them to DashboardDAO.updateDeviceStatus through a single
 * shared instance. Active keys are replaced, added or removed directly. Pending keys are collected
 * without duplicates and handed over in a batch by flushPendingKeys.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.dao.DashboardDAO;

import java.util.ArrayList;
import java.util.Enumeration;

public class SnmpStatusUpdaterThread {

	/**
	 * Guarded by its own monitor in addPendingKey and flushPendingKeys; activeKeys has no such
	 * lock.
	 */
	private static ArrayList<String> pendingKeys = new ArrayList<String>();
	private static ArrayList<String> activeKeys = new ArrayList<String>();
	private DashboardDAO dashboardDao = new DashboardDAO();
	
	public static SnmpStatusUpdaterThread snmpStatusUpdater = null;
	
	/**
	 * Lazy creation, locked so that only one instance is ever built.
	 */
	public static synchronized SnmpStatusUpdaterThread getInstance() {
		if ( snmpStatusUpdater == null ) {
			snmpStatusUpdater = new SnmpStatusUpdaterThread();
		}
		return snmpStatusUpdater;
	}

	public void replaceActiveKeys ( Enumeration<String> keys ) {
		// Clears first, so a null enumeration leaves the active list empty.
		activeKeys.clear();
		if(keys != null) {
			while ( keys.hasMoreElements() ) {
				activeKeys.add ( keys.nextElement() );
			}
		}
	}
 
	public void addActiveKey( String key ) {
		activeKeys.add ( key );
	}
	
	public void removeActiveKey( String key ) {
		activeKeys.remove ( key );
	}
	
	public void addPendingKey( String key ) {
		synchronized ( pendingKeys ) {
			if ( !pendingKeys.contains( key ) ) {
				pendingKeys.add ( key );
			}
		}		
	}

	public void flushPendingKeys() {
		ArrayList<String> pendingKeys=null;
		try{
		  // The copy is taken and the list cleared under one lock, so no key added meanwhile is lost.
		  synchronized(SnmpStatusUpdaterThread.pendingKeys){
		    pendingKeys=(ArrayList<String>) SnmpStatusUpdaterThread.pendingKeys.clone();
		    SnmpStatusUpdaterThread.pendingKeys.clear();
		  }
		  updateStatuses(pendingKeys);
		}catch(Exception e){
		  // On failure the snapshot keys go back through addPendingKey, which skips any that were
		  // queued again meanwhile, so they are retried on the next flush.
		  if(pendingKeys != null){
		    for(String key : pendingKeys){
		      addPendingKey(key);
		    }
		  }
		  Logger.getLogger(SnmpStatusUpdaterThread.class).error("Unable to execute batch status for status update: " + e);
		}
	}

	private void updateStatuses( ArrayList<String> pendingKeys ) {
		dashboardDao.updateDeviceStatus ( activeKeys, pendingKeys );
	}
	
}
