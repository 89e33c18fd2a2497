package com.lanverix.rmi.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 
 * This interface defines operations on the Collector Server and that can be invoked
 * from remote clients.
 *
 */
public interface CollectorMgmtInterface extends Remote {

	/**
	 * Used to add a new device to be collected.
	 * @param deviceId the device_id for the new device.
	 * @throws RemoteException
	 */
	public void addDevice(int deviceId) throws RemoteException;

	/**
	 * Used to remove a device from collection.
	 * @param deviceName the device name for the device to be removed.
	 * @throws RemoteException
	 */
	public void removeDevice(String deviceName) throws RemoteException;

	/**
	 * Used to modify a device that is already being collected.
	 * @param deviceId the device_id for the device to be modified.
	 * @param oldDeviceName the old device name for the device to be modified.
	 * @throws RemoteException
	 */
	public void editDevice(int deviceId, String oldDeviceName) throws RemoteException;

	/**
	 * Used to update the intranet settings.
	 * @throws RemoteException
	 */
	public void updateIntranetSetting() throws RemoteException;

	/**
	 * Used to update the classification.
	 * @throws RemoteException
	 */	
	public void updateClassification() throws RemoteException;

	/**
	 * Pings the Collector Server to see if it is alive.  Returns true if alive.
	 * @return boolean
	 * @throws RemoteException
	 */
	public boolean isAlive() throws RemoteException;

	/**
	 * Used to add an ignored device to the collector.
	 * @param deviceName the device name for the device to be ignored.
	 * @throws RemoteException
	 */
	public void addIgnoredDevice(String deviceName) throws RemoteException;

	/**
	 * Used to remove an ignored device from the collector.
	 * @param deviceName the device name for the device to be removed from ignored list.
	 * @throws RemoteException
	 */	
	public void removeIgnoredDevice(String deviceName) throws RemoteException;

	/**
	 * Restarts the raw log handler in the collector.
	 * @throws RemoteException
	 */
	public void restartRawLogHandler() throws RemoteException;

	/**
	 * Stops the raw log handler in the collector.
	 * @throws RemoteException
	 */	
	public void stopRawLogHandler() throws RemoteException;
	
	/**
	 * Start/Stop the SNMP statistics collection. 
	 * @param start if true, start SNMP statistics collection, stop otherwise 
	 * @throws RemoteException
	 */
	public void startStopSnmpStatisticsCollection(boolean start) throws RemoteException;
	
	/**
	 * Pause the collector.
	 * @throws RemoteException
	 */
	public void pauseCollector() throws RemoteException;
	
	/**
	 * Resume the collector.
	 * @throws RemoteException
	 */
	public void resumeCollector() throws RemoteException;
}
