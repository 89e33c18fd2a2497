package com.lanverix.syslogd.util.snmp;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SnmpConstants;
import com.lanverix.syslogd.dao.SnmpDAO;
import com.lanverix.syslogd.dao.SyslogDAO;
import com.lanverix.syslogd.data.DeviceData;
import com.lanverix.syslogd.parser.Parser;
import com.lanverix.util.fileio.PropertiesLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import org.snmp4j.smi.VariableBinding;

/**
 * This class is the main class for the SNMP package. It manages all managers for the
 * SNMP trap message and other SNMP based processing. Presently these managers are:
 * (SnmpBeanLoaderManager and SnmpAccessFrequencyManager).
 * 
 */
public class SnmpController {

	// Is a Singleton, containing the single instance here
	public static SnmpController snmpController = null;
	/**
	 * Managers are called in this order for every trap.
	 */
	private Vector<SnmpInterface> managers = new Vector<SnmpInterface>();
	private Timer timer = new Timer();
	

	private SnmpDAO snmpDAO = new SnmpDAO();
	private SyslogDAO syslogDAO = new SyslogDAO();
	
	/**
	 * Retrieves the single instance of the class
	 * 
	 * @return returns the single instance of the class
	 */
	public static SnmpController getInstance() {
		if (snmpController == null) {
			snmpController = new SnmpController();
		} 
		return snmpController;		
	}
	
	/**
	 * It simply calls the loadProperties() and registerManagers()
	 */
	public SnmpController() {
		loadProperties();
		registerManagers();
	}
	
	/**
	 * This method loads properties and processes them
	 */
	private void loadProperties() {
		Properties prop = null;
		// load snmp properties
		try {
			prop = PropertiesLoader.load(SnmpConstants.PROPERTIES_FILE);
		} catch (Exception e) {
			Logger.getLogger(SnmpController.class).warn("NO PROPERTIES FILE FOUND FOR SNMP - USING DEFAULT PROPERTIES");
		}
		
		// set properties based on loaded preferences
		if (prop != null) {
			// A missing key makes parseInt fail, which escapes the constructor.
			SnmpBeanLoaderManager.MAX_STORED_BEAN = Integer.parseInt(prop.getProperty("max_storable_beans"));
			SnmpConstants.DEVICE_SPECIFC_KEY = prop.getProperty("snmp_device_specific");
			// Minutes converted to milliseconds, e.g. 5 gives 300000.
			SnmpConstants.STATISTICS_DB_UPDATER_RUN_INTERVAL = Integer.parseInt(prop.getProperty("snmp_statistics_to_db_run_interval_minutes")) * 60 * 1000;
			SnmpConstants.STATISTICS_PERCENTAGE_TO_BE_FILETERED = Integer.parseInt(prop.getProperty("statistics_percentage_to_be_filtered"));
		}
	}
	
	/**
	 * This method loads system managers into memory for SNMP processing. The two 
	 * managers are:
	 * - SnmpBeanLoaderManager
	 * - SnmpAccessFrequencyManager
	 * 
	 */
	private void registerManagers() {
		// add new manager classes here
		managers.add(SnmpBeanLoaderManager.getInstance());
		managers.add(SnmpAccessFrequencyManager.getInstance());
		
		// initializes the manager containers for contexts and statistics
		initializeManagers();
		
		// start the watchers
		scheduleStatisticsUpdates();
	}
	
	/**
	 * This triggers the initialization of the loaded managers 
	 */
	private void initializeManagers() {
		// Null fetches every SNMP enabled device.
		HashMap<String,String> deviceMap = getDeviceTypeMap(null);
		// loads each managers values for use in processing a SNMP trap packet
		for(int i=0;i < managers.size();i++) {
			// MIB tables are loaded once per manager, so two managers mean two database reads.
			managers.get(i).processVariables(snmpDAO.loadAllMibTables(), deviceMap);
		}			
	}
	
	/**
	 * This method is a main interfacing method for external classes to access 
	 * the SNMP managers
	 *
	 * @param source - contains the ipaddress of device that this SNMP trap came from
	 * @param vb - contains the variablebinding information obtained from a trap
	 * @param parser - contains the parser that handles the resulting snmp info
	 */
	public void dispatchVariableBindings(String source, Vector<VariableBinding> vb,Parser parser) {
		// dispatches each trap pdu to all known processors
		for(int i =0;i < managers.size();i++) {
			managers.get(i).processTrap(source, vb, parser);
		}		
	}
	
	/**
	 * This method is a main interfacing method for external classes to access 
	 * the managers.
	 *
	 * @param ip - contains the ipaddress of device that is to be tracked afresh. Note if ip = null
	 * then all devices are to be tracked (see getDeviceTypeMap)
	 */
	public void refreshDevices(String ip) {
		// tell manager that devices in container needs to be refreshed
		for(int i =0;i < managers.size();i++) {
			managers.get(i).processResult(getDeviceTypeMap(ip));
		}
	}
	
	/**
	 * This method is a main interfacing method for external classes to access 
	 * the managers. This call hook is used for removing specific devices.
	 *
	 * @param ip - contains the ipaddress of device that is to be removed
	 */
	public void removeDevice(String ip) {
		// tell managers that the device is to be removed
		for(int i =0;i < managers.size();i++) {
			managers.get(i).processOid(ip);
		}
	}
	
	/**
	 * This method is a main interfacing method for external classes to access 
	 * the managers. This allows the disabling of the SnmpAccessFrequencyManager
	 * from processing. Note that if it is currently running it will shutdown processing
	 * 	 		
	 */
	public void disableAccessFrequencyManager() {
		if (managers.contains(SnmpAccessFrequencyManager.getInstance())) {
			managers.remove(SnmpAccessFrequencyManager.getInstance());
			// Cancelling ends the timer's schedules; a fresh timer takes the next ones.
			cancelStatisticsUpdates();
		}
	}
	
	/**
	 * This method is a main interfacing method for external classes to access 
	 * the managers. This allows the enabling of the SnmpAccessFrequencyManager
	 * for use in statistics generation and schedules the statistics updates.
	 * 	 		
	 */
	public void enableAccessFrequencyManager() {
		if (!managers.contains(SnmpAccessFrequencyManager.getInstance())) {
			managers.add(SnmpAccessFrequencyManager.getInstance());
			scheduleStatisticsUpdates();
		}
	}
	
	
	/**
	 * This triggers the reinitialization of the loaded managers 
	 */
	public void resetManagers() {
		// loads each managers values for use in processing a SNMP trap packet
		for(int i=0;i < managers.size();i++) {
			managers.get(i).start();
		}
	}
	
	/**
	 * This method schedules repeated statistics updates starting at the given date.
	 */
	public void scheduleStatisticsUpdate(Date runDate, long delay) {
		timer.schedule(new SnmpStatisticsToDBUpdater(), runDate, delay);
	}

	public void scheduleStatisticsUpdateOnce(long delay) {
		timer.schedule(new SnmpStatisticsToDBUpdater(), delay);
	}
	
	/**
	 * This method schedules the statistics update task at a fixed rate of
	 * STATISTICS_DB_UPDATER_RUN_INTERVAL.
	 *
	 */
	private void scheduleStatisticsUpdates() {
		// Delay 0 runs the first update at once.
		timer.scheduleAtFixedRate(new SnmpStatisticsToDBUpdater(),0, SnmpConstants.STATISTICS_DB_UPDATER_RUN_INTERVAL);
	}
	
	/**
	 * This method cancel all statistics update schedules using timer.
	 *
	 */
	public void cancelStatisticsUpdates() {
		timer.cancel();
		timer = new Timer();
	}
	
	/**
	 * This obtains the device information of SNMP enabled devices.
	 * 
	 * @param ip - the ipaddress of a device that needs its information updated in the 
	 * container. Note if ip = null then all devices are returned
	 * 
	 * @return the device ip is the key, and the device type is the value.
	 */ 
	private HashMap<String,String> getDeviceTypeMap(String ip) {
		HashMap<String,String> deviceMap = new HashMap<String,String>();
		ArrayList<DeviceData> devices = syslogDAO.getAddedDevices();
		for (int i=0;i < devices.size();i++) {
			DeviceData device = devices.get(i);
			// if ip has not been set save all devices into container else only the device with that ip
			if (ip == null) {
				if (device.isSnmp()) {
					deviceMap.put(device.getStrIP(),device.getStrDeviceType());
				}
			} else {
				// Only SNMP enabled devices are returned, so a disabled device yields an empty map
				// and no change.
				if (device.getStrIP().equals(ip) && device.isSnmp()) {
					deviceMap.put(device.getStrIP(),device.getStrDeviceType());
				}	
			}
		}
		return deviceMap;
	}
	
}
