/*
 * Holds a lazily created static pool of SyslogFileWriterThread workers, started when the pool is
 * built, and hands out one worker per request. getAvailableThread probes random slots, drops dead
 * threads, and returns the first worker whose status is 2. If it finds none, it starts and adds a
 * new worker. stopAllThreads marks every worker stopped and clears the singleton, so the next
 * getInstance builds a fresh pool.
 */
package com.lanverix.syslogd.util;

import com.lanverix.syslogd.constant.SyslogdConstant;

import java.util.Random;
import java.util.Vector;

public class FileWriterThreadPool {

	public static FileWriterThreadPool fileWriterPool = null;
	private static final int initialPoolSize = SyslogdConstant.INIT_THREAD_POOL_SIZE;
	public Vector threads = null;
	private SyslogFileWriterThread currentThread = null;
	private boolean threadAvailable = false;
	private static Random random = new Random();
	
	public static FileWriterThreadPool getInstance() {
		if (fileWriterPool == null) {
			fileWriterPool = new FileWriterThreadPool();
		}
		return fileWriterPool;
	}
	
	public FileWriterThreadPool() {
		initThreads();
	}

	private void initThreads() {
		threads = new Vector();
		SyslogFileWriterThread thread = null;
		for (int i=0; i<initialPoolSize; i++) {
			thread = new SyslogFileWriterThread(String.valueOf(i));
			thread.start();
			threads.addElement(thread);
		}
	}

	public SyslogFileWriterThread getAvailableThread() {
		threadAvailable = false;
		int j = 0;
		// The loop makes threads.size() random probes, and these can repeat a slot, so a status-2
		// worker may be missed and a new one started instead.
		for (int i=0; i<threads.size(); i++) {
			try {
				currentThread = (SyslogFileWriterThread) threads.get(randomIndex(j, threads.size()-1));
			} catch (IndexOutOfBoundsException ioe) {
				ioe.printStackTrace();
				i = 0; continue;
			}
			if (!currentThread.isAlive()) {
				threads.removeElement(currentThread);
				currentThread = null;
				i = 0; continue;
			} else if (currentThread.getStatus() == 2) {
				threadAvailable = true;
				break;
			}
		}
		
		// No waiting thread found: grow the pool
		if (!threadAvailable) {
			currentThread = new SyslogFileWriterThread(String.valueOf(threads.size()+1));
			currentThread.start();
			threads.addElement(currentThread);	
			LoggingUtil.Log_Debug("New File Writer Thread created!!!, new FileWriter Thread Pool Size [" + threads.size() + "]");
		}
		return currentThread;
	}
	
	/**
	 * Returns a value in [min, max]: the remainder of a random int by the range width, made
	 * non-negative. With min 0 and max 4, a draw of -13 gives -3, then 3.
	 */
	private static int randomIndex(int min, int max) {
		int r = random.nextInt() %(max-min+1);
		if(r<0) r = -r;
		return min + r;
	}

	public void stopAllThreads() {
		SyslogFileWriterThread thread = null;
		for (int i=0; i<threads.size(); i++) {
			thread = (SyslogFileWriterThread) threads.get(i);
			thread.setStatus(3);
			thread.setStopped(true);
		}
		// a restarted collector gets a new pool: stopped threads can't be handed out again
		fileWriterPool = null;
	}
	
	
}
