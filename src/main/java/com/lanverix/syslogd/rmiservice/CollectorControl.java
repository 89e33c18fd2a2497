/*
 * Remote control endpoint through which a management client changes a running collector. Device
 * calls reload a device's record with SyslogDAO, register it with the static Listener registry and
 * the daemon, and for SNMP devices also with the SNMP controller, walker and status-updater
 * singletons. Removal works from the daemon's device-host tracker, whose keys begin with "ip:" and
 * whose values are listener keys, and from its listener tracker of listener key to Listener. A
 * listener is shut down only when no remaining device uses it. editDevice is a removeDevice on the
 * old IP followed by a fresh load by id. The other calls forward settings toggles, raw-log
 * handling and pause or resume straight to the daemon.
 */
package com.lanverix.syslogd.rmiservice;

import com.lanverix.logging.core.Logger;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.dao.SyslogDAO;
import com.lanverix.syslogd.data.DeviceData;
import com.lanverix.syslogd.listener.Listener;
import com.lanverix.syslogd.util.SnmpStatusUpdaterThread;
import com.lanverix.syslogd.util.snmp.SnmpController;
import com.lanverix.syslogd.util.snmp.SnmpWalk;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extending UnicastRemoteObject exports the object during construction, which is why the
 * constructor can throw RemoteException.
 */
public class CollectorControl extends UnicastRemoteObject implements CollectorMgmtInterface {

    private LogRadarDaemon daemon = null;

    public CollectorControl(LogRadarDaemon daemon) throws RemoteException { 
        super(); 
        this.daemon = daemon;
    }

    /**
     * Loads the device by reference id and registers it: by IP and parser file unless its log type
     * is "2", and again with its full DeviceData if it uses SNMP. A null load registers nothing,
     * but the before and after tracker dumps still run.
     */
    public void addDevice(int pintDeviceRefID) throws RemoteException {
    	Logger.getLogger(CollectorControl.class).debug("RMI - Adding device with ID " + pintDeviceRefID);
        Logger.getLogger(CollectorControl.class).debug("****** Current device tracker (before adding)");
        this.daemon.logDeviceHostTracker();
        this.daemon.logListenerTracker();
 
        SyslogDAO sysdao = new SyslogDAO();
        DeviceData deviceInfo = sysdao.loadDevice(pintDeviceRefID);
        
        if(deviceInfo != null){
        	// "2" is the log type that needs no parser
        	if(!"2".equals(deviceInfo.getStrLogType())){
            	Listener.addDevice(deviceInfo.getStrIP(), deviceInfo.getStrParserFileName());
        	}
        	
        	if(deviceInfo.isSnmp())
        		Listener.addDevice(deviceInfo.getStrIP(), deviceInfo);
        
        	this.daemon.loadDevice(deviceInfo);
           
        	if(deviceInfo.isSnmp()){
        		SnmpController.getInstance().refreshDevices(deviceInfo.getStrIP());
        		// The second argument is the previous IP; a new device has none, whereas
        		// editDevice passes the IP it replaced.
        		SnmpWalk.getInstance().addSnmpDevice(deviceInfo, null);
        		SnmpStatusUpdaterThread.getInstance().addActiveKey(deviceInfo.getStrIP());
        	}
        }
        
        Logger.getLogger(CollectorControl.class).debug("****** Current device tracker (after adding)");
        this.daemon.logDeviceHostTracker();
        this.daemon.logListenerTracker();
        Listener.displayDevices();
    }
    
    
    public void editDevice(int pintDeviceRefId, String pstrIP) throws RemoteException {
    	Logger.getLogger(CollectorControl.class).debug("RMI - Editing device with ID " + pintDeviceRefId + ", pstrIP=" + pstrIP);

    	SyslogDAO sysdao = new SyslogDAO();
    	SyslogDAO dao = new SyslogDAO();
    	
    	Logger.getLogger(CollectorControl.class).debug("****** Current device tracker (before editing)");
    	this.daemon.logDeviceHostTracker();
    	this.daemon.logListenerTracker();
    	
        // Runs before the reload so the entries for the old IP are cleared even when the edited
        // record now carries a different IP. If the reload returns null, the device stays removed.
        removeDevice(pstrIP);
        
        DeviceData deviceInfo = dao.loadDevice(pintDeviceRefId);
        
        if(deviceInfo != null){
        	// "2" is the log type that needs no parser
        	if(!"2".equals(deviceInfo.getStrLogType())){
            	Listener.addDevice(deviceInfo.getStrIP(), deviceInfo.getStrParserFileName());
        	}
        	
        	if(deviceInfo.isSnmp())
        		Listener.addDevice(deviceInfo.getStrIP(), deviceInfo);
        
        	this.daemon.loadDevice(deviceInfo);
           
        	if(deviceInfo.isSnmp()){
        		SnmpController.getInstance().refreshDevices(deviceInfo.getStrIP());
        		SnmpWalk.getInstance().addSnmpDevice(deviceInfo, pstrIP);
        		SnmpStatusUpdaterThread.getInstance().addActiveKey(deviceInfo.getStrIP());
        	}
        }
        
    	Logger.getLogger(CollectorControl.class).debug("****** Current device tracker (after editing)");
        this.daemon.logDeviceHostTracker();
        this.daemon.logListenerTracker();
        Listener.displayDevices();
    }


    public void removeDevice(String pstrIP) throws RemoteException {
    	Logger.getLogger(CollectorControl.class).debug("RMI - Removing device with IP " + pstrIP);
    	Logger.getLogger(CollectorControl.class).debug("****** Current device tracker (before removing)");
    	daemon.logDeviceHostTracker();
    	daemon.logListenerTracker();
        
        String strListenerKey = null;

        // Matching keys are copied into a separate Vector first, so removing tracker entries
        // inside the loop doesn't disturb an enumeration over the Hashtable.
        Vector<String> vectDevices = findDevicesByIp(this.daemon.getDeviceHostTracker(), pstrIP);
        
        if (vectDevices.size() > 0){
        	for(int i=0; i<vectDevices.size(); i++){
        		strListenerKey = this.daemon.getDeviceHostTracker().get(vectDevices.get(i));
        		
        		// Runs once per matching tracker key, including keys whose listener key is null.
        		Listener.removeDevice(pstrIP);
            
        		if(strListenerKey != null){
        			// The tracker entry is dropped before the in-use check; the listener is shut
        			// down and forgotten only when isInUse reports no other user of that listener
        			// key.
        			this.daemon.getDeviceHostTracker().remove(vectDevices.get(i));
        			if(daemon.isInUse(strListenerKey)){
        				Logger.getLogger(CollectorControl.class).debug(strListenerKey + " still in use by other devices. Listener not stopped.");
        			}else{
        				Logger.getLogger(CollectorControl.class).debug(strListenerKey + " not in use by other devices. Stopping listener now.");
        				Listener lst = this.daemon.getListenerTracker().get(strListenerKey);
        				lst.shutdown();
        				this.daemon.getListenerTracker().remove(strListenerKey);
        			}
        		
        			// SNMP cleanup is keyed by IP and runs once per matching key that had a
        			// listener key.
        			SnmpController.getInstance().removeDevice(pstrIP);
        			SnmpWalk.getInstance().removeSnmpDevice2(pstrIP);
        			SnmpStatusUpdaterThread.getInstance().removeActiveKey(pstrIP);
        		}else{
        			Logger.getLogger(CollectorControl.class).error("An error occured while removing " + pstrIP + " from collector. " + 
        					"Reason - Port and Protocol not found in tracker.");
        		}
        	}//end for loop
        }
        
        Logger.getLogger(CollectorControl.class).debug("****** Current device tracker (after removing)");
        this.daemon.logDeviceHostTracker();
        this.daemon.logListenerTracker();
        Listener.displayDevices();
    }

   @SuppressWarnings("unchecked")
private void logDeviceTracker(Hashtable<String, String> htDeviceHostTracker)
   { 
        Object objKey = null;
        Enumeration enumDeviceHost = htDeviceHostTracker.keys();
        Logger.getLogger(CollectorControl.class).debug("       -- This is htDeviceHostTracker");
        while (enumDeviceHost.hasMoreElements()) 
        {
            objKey = enumDeviceHost.nextElement();
            Logger.getLogger(CollectorControl.class).debug("             " + objKey + "  --> " + htDeviceHostTracker.get(objKey));
        }
    }

    @SuppressWarnings("unchecked")
	private void logListenerTracker(Hashtable<String, Listener> htListenerTracker){
        Object objKey = null;
        Enumeration enumListener = htListenerTracker.keys();
        Logger.getLogger(CollectorControl.class).debug("       -- This is htListenerTracker");
        while (enumListener.hasMoreElements()) 
        {
            objKey = enumListener.nextElement();
            Logger.getLogger(CollectorControl.class).debug("             " + objKey + "  --> " + htListenerTracker.get(objKey));
        }
    }
    
    // searches for the "ip:port" keys of a certain IP in the device host tracker
    private Vector<String> findDevicesByIp(Hashtable<String, String> htDeviceHostTracker, String ip){
        Enumeration<String> enumDeviceHost = htDeviceHostTracker.keys();
        String device = "";
        Vector<String> deviceList = new Vector<String>(); 
        
        while (enumDeviceHost.hasMoreElements()) {
        	 device = enumDeviceHost.nextElement();
        	 if(device.startsWith(ip + ":")){
        	 	deviceList.add(device);
        	 }
        }
        return deviceList;
    }
    
    public void updateIntranetSetting() throws RemoteException
    {
 	   Logger.getLogger(CollectorControl.class).debug("Received request to update intranet setting. Updating now.");
 	   daemon.reloadIntranetSetting();
    }
    
    public void updateClassification() throws RemoteException
    {
 	   Logger.getLogger(CollectorControl.class).debug("Received request to update classification setting. Updating now.");
 	   daemon.reloadClassification();
    }

    /**
     * Returns true whenever the call reaches the object; an unreachable collector shows up at the
     * caller as a RemoteException instead.
     */
    public boolean isAlive() throws RemoteException{
		Logger.getLogger(CollectorControl.class).debug("PINGGGGGGG!!!");
		return true;
	}

	public void addIgnoredDevice(String ip) throws RemoteException {
		// A null IP is ignored without any message.
		if(ip != null){
			Listener.addIgnoredDevice(ip);
			Logger.getLogger(CollectorControl.class).debug("Added ignored device");
		}
	}
	
	
	public void removeIgnoredDevice(String ip) throws RemoteException {
		if(ip != null){
			Listener.removeIgnoredDevice(ip);
			Logger.getLogger(CollectorControl.class).debug("Removed ignored device");
		}
	}
        
        public void restartRawLogHandler() throws RemoteException {
            Logger.getLogger(CollectorControl.class).debug("RMI - restart RawLogHandler");
            daemon.enableRawLog();
         }

        public void stopRawLogHandler() throws RemoteException {
            Logger.getLogger(CollectorControl.class).debug("RMI - suspend RawLogHandler");
            daemon.disableRawLog();
        }
        
        public void startStopSnmpStatisticsCollection(boolean enabled) throws RemoteException {
            Logger.getLogger(CollectorControl.class).debug("RMI - start stop snmp statistics collection");
            daemon.setCollectStatistics(enabled);
        }
        
        public void removeFromRegistry() {
            try {
                // Passing true forces unexport even if calls are pending or in progress.
                // NoSuchObjectException means the object was not exported, and it is only printed.
                UnicastRemoteObject.unexportObject(this, true);
                Logger.getLogger(CollectorControl.class).debug("Collector Control removed from registry successfully.");
                
            } catch (NoSuchObjectException ex) {
                ex.printStackTrace();
            }
        }

        public void pauseCollector() throws RemoteException {
            // Pausing is carried out by reloading the daemon, and resumeCollector below
            // re-initializes it.
            daemon.reload();
        }

        public void resumeCollector() throws RemoteException {
            daemon.initialize();
        }
}
