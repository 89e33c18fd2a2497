package com.lanverix.forensic.core;

import com.lanverix.logging.core.Logger;

import java.util.Hashtable;

/**
 * Runs the log analytics jobs, each in its own thread, and keeps the running ones by id
 */
public class ForensicMonitor {

	private static ForensicMonitor instance;
	private Hashtable<String, Forensic> forensics = new Hashtable<String, Forensic>();
	private Hashtable<String, Thread> threads = new Hashtable<String, Thread>();

	private ForensicMonitor() {
	}

	public static synchronized ForensicMonitor getInstance() {
		if (instance == null) {
			instance = new ForensicMonitor();
		}
		return instance;
	}

	/** Starts the job, after stopping a running one of the same id */
	public synchronized void submitForensic(final Forensic forensic) {
		stopForensic(forensic.getId());
		Thread thread = new Thread(new Runnable() {
			public void run() {
				forensic.run();
				forensics.remove(forensic.getId(), forensic);
				threads.remove(forensic.getId(), Thread.currentThread());
			}
		}, "Forensic-" + forensic.getId());
		forensics.put(forensic.getId(), forensic);
		threads.put(forensic.getId(), thread);
		thread.start();
	}

	/** The running job of that id, or null */
	public Forensic getForensic(String id) {
		return forensics.get(id);
	}

	private void stopForensic(String id) {
		Forensic forensic = forensics.remove(id);
		Thread thread = threads.remove(id);
		if (forensic != null) {
			forensic.stop();
			try {
				thread.join(10000);
			} catch (InterruptedException e) {
				Logger.getLogger(ForensicMonitor.class).warn("Interrupted while stopping forensic [ID: " + id + "].");
			}
		}
	}

	/** Stops the job if it runs and removes its result */
	public synchronized void removeForensic(String id) {
		stopForensic(id);
		new Forensic(id, null, null, null, null).getReportFile().delete();
	}
}
