package com.lanverix.rmi.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 
 * Implement this interface to gain access to the RealTimeMonitor to perform its management tasks.
 *
 */
public interface RealTimeMonitorInterface extends Remote {

	/**
	 * Tells the RealTimeMonitor to pause.
	 * @throws RemoteException
	 */
	public void pauseMonitor() throws RemoteException;

	/**
	 * Tells the RealTimeMonitor to resume.
	 * @throws RemoteException
	 */
	public void resumeMonitor() throws RemoteException;

	/**
	 * Tells the RealTimeMonitor to reload its device list.
	 * @throws RemoteException
	 */
	public void reloadAllDevices() throws RemoteException;

	/**
	 * Hands the RealTimeMonitor a batch of the collector's normalized records.
	 * @throws RemoteException
	 */
	public void streamLogs(Object[] logs) throws RemoteException;
}
