/*
 * Receives the collector's normalized records over RMI and passes each one to the correlation
 * process. Main starts the monitor only while the evaluation check passes. The constructor exports
 * the object through UnicastRemoteObject and binds it in the RMI registry. StreamLogs takes the IP
 * from the first field and the priority from the second, and hands both, with the whole record, to
 * every process. The pause and resume calls switch this hand-off off and on.
 */
package com.lanverix.realtimemonitor.core;

import com.lanverix.api.common.lrc.util.EvaluationUtil;
import com.lanverix.correlation.core.CorrelationProcess;
import com.lanverix.correlation.util.CorrelationUtil;
import com.lanverix.logging.core.Logger;
import com.lanverix.rmi.RMIRegistry;
import com.lanverix.rmi.interfaces.RealTimeMonitorInterface;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The real-time monitor: receives the collector's normalized records over RMI and hands each one
 * to its processes.
 */
public class RealTimeMonitor extends UnicastRemoteObject implements RealTimeMonitorInterface {

	private Process[] processes = null;
	/**
	 * Volatile so that a pause made by one RMI call thread is seen by the threads running
	 * streamLogs.
	 */
	private volatile boolean paused = false;

	public static void main(String[] args) throws Exception {
		if (EvaluationUtil.isEvalExpired()) {
			Logger.getLogger(RealTimeMonitor.class).warn("Aborting Real-time Monitor startup now..");
			return;
		}
		new RealTimeMonitor();
	}

	public RealTimeMonitor() throws RemoteException {
		super();
		processes = new Process[] { CorrelationProcess.getInstance() };
		new RMIRegistry().bindMe(2, this);
		Logger.getLogger(RealTimeMonitor.class).info("Real-time Monitor started.");
	}

	public void streamLogs(Object[] logs) throws RemoteException {
		// While paused, a whole batch is dropped, not held back.
		if (paused) {
			return;
		}
		for (Object log : logs) {
			String[] fields = DelimitedTextParserUtil.getInstance().parse((String) log);
			int priority = fields.length > 1 && fields[1].length() > 0 && CorrelationUtil.isDigit(fields[1]) ? Integer.parseInt(fields[1]) : 0;
			for (Process process : processes) {
				process.recordEvent(fields[0], priority, (String) log);
			}
		}
	}

	public void pauseMonitor() throws RemoteException {
		paused = true;
	}

	public void resumeMonitor() throws RemoteException {
		paused = false;
	}

	/**
	 * The monitor keeps no device list of its own: every record is handed on.
	 */
	public void reloadAllDevices() throws RemoteException {
	}
}
