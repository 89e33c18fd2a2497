package com.lanverix.rmi.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface offers runtime management for the CorrelationEngine.
 *
 */
public interface CorrelationInterface extends Remote {
	
    /**
     * Starts a specified correlation thread.
     * 
     * @param threadName the name of the correlation thread to start
     */
    public void startIndividualThread(String threadName) throws RemoteException;
    
    /**
     * Stops a specified correlation thread.
     * 
     * @param threadName the name of the correlation thread to stop
     */
    public void stopCorrelationThread(String threadName) throws RemoteException;
    
    /**
     * Edits a specified correlation thread.
     * 
     * @param threadName the name of the correlation thread to be edited
     */
    public void editCorrelationThread(String threadName) throws RemoteException;
    
    /**
     * Re-loads the email properties in an active correlation engine.
     * 
     */
    public void reloadEmailProperties() throws RemoteException;

	/**
	 * Starts all the correlation threads.
	 * @throws RemoteException
	 */
	public void startAllCorrelationThread() throws RemoteException;	
}
