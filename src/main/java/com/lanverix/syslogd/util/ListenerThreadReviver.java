/*
 * Replaces the listener registered for a protocol and port in the daemon's listener tracker.
 * reviveListener first starts a new UDPListener or TCPListener. It then shuts down the old entry
 * under the key protocol,port, for example "udp,514", and stores the new listener in its place.
 * setLRDaemon must be called before reviveListener; any failure, including a missing daemon, is
 * logged rather than thrown.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.listener.Listener;
import com.lanverix.syslogd.listener.TCPListener;
import com.lanverix.syslogd.listener.UDPListener;

public class ListenerThreadReviver {
	
	private static ListenerThreadReviver instance = null;
	private LogRadarDaemon daemon = null;
	
	public static ListenerThreadReviver getInstance() {
		if (instance == null) {
			instance = new ListenerThreadReviver();
		}
		return instance;
	}
	
	public void setLRDaemon(LogRadarDaemon ld) {
		this.daemon = ld;
	}
	
	public void reviveListener(String protocol, int port) {
		Listener l = null;
		try {
			if ("udp".equalsIgnoreCase(protocol)) {
				Logger.getLogger(ListenerThreadReviver.class).debug("Reloading new listener udp port: " + port);
				l = new UDPListener(port);
				l.start();
			} else if ("tcp".equalsIgnoreCase(protocol)) {
				Logger.getLogger(ListenerThreadReviver.class).debug("Reloading new listener for tcp port: " + port);
				l = new TCPListener(port);
				l.start();
			}
			
			// The key uses protocol exactly as passed, so "UDP" and "udp" name different entries
			// even though both start a UDP listener.
			Listener oldListener = daemon.getListenerTracker().get(protocol + ',' + String.valueOf(port));
			if(oldListener != null){
				oldListener.shutdown();
			}
			
			daemon.getListenerTracker().remove(protocol + ',' + String.valueOf(port));
			daemon.getListenerTracker().put(protocol + ',' + String.valueOf(port), l);
			
		} catch (Exception e) {
			Logger.getLogger(ListenerThreadReviver.class).error("Failed to re-init listener of [" + protocol + "|" + port + "]", e);
		}
	}
}
