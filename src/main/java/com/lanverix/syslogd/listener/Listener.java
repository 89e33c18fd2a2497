/*
 * Base thread for the network listeners, routing each received log by the sender's address. Static
 * tables shared by every listener map addresses to parser class names for syslog and to DeviceData
 * for SNMP, and list ignored addresses. The tables are filled or edited through the static
 * methods, and setThreadPool must run before any dispatch because dispatch calls
 * poolmanager.execute directly. A known sender gets a parser object built by ReflectorUtil and run
 * on the pool. An unknown sender's log is written to the unsupported-log file unless it is
 * ignored. Subclasses supply run and shutdown.
 */
package com.lanverix.syslogd.listener;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.data.DeviceData;
import com.lanverix.syslogd.parser.Parser;
import com.lanverix.syslogd.threadpool.PoolManager;
import com.lanverix.syslogd.util.LoggingUtil;
import com.lanverix.syslogd.util.ReflectorUtil;
import com.lanverix.syslogd.util.UnsupportedLogUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class Listener extends Thread
{
	
	public Listener(String name)
	{
		super(name);
	}
	
	/**
	 * Whether or not a device parser runs, every syslog line is also added to the parser container
	 * under its address.
	 */
	protected void dispatchLog(String strRawLog, String strAddress)
	{
		// containsKey throws while htDevice is still null, so a table must be loaded, or a device
		// added, before the first log arrives.
		if(htDevice.containsKey(strAddress)) // parse devices by ip
		{
			try
			{
				// An address mapped to null or to the SNMP parser class gets no syslog parser
				// here, yet it still counts as known and is not stored as unhandled.
				if((htDevice.get(strAddress) != null) && !SyslogdConstant.SNMP_CLASS_PARSER.equalsIgnoreCase(htDevice.get(strAddress)))
				{
					poolmanager.execute(ReflectorUtil.spawnClass(htDevice.get(strAddress), strAddress, strRawLog));
				}
			}
			catch(InterruptedException ixp)
			{
				LoggingUtil.Log_Error("Failed to execute device parser!");
				ixp.printStackTrace();
			}
			
		}else{
			storeUnhandledLog(strRawLog, strAddress);
		}
		//add the raw log to the parser's container
		Parser.addRawLogToContainer(strAddress, strRawLog);
	}
	
	/**
	 * SNMP packets are parsed only for addresses in the SNMP table, which must be non-null here.
	 * The fixed SNMP parser class receives the raw bytes, the sender's host address and port, the
	 * device entry and the version boxed as Integer. Bytes from unknown senders are stored as text
	 * decoded with the platform default charset.
	 */
	protected void dispatchSnmpLog(byte[] data, String address, String hostaddress, Integer snmpport, int version)
	{
		if(htSnmpDevice.containsKey(address)) // parse devices by ip
		{
			try
			{
				poolmanager.execute(ReflectorUtil.spawnClass(SyslogdConstant.SNMP_CLASS_PARSER, address, data, hostaddress, snmpport, htSnmpDevice.get(address), new Integer(version)));
			}
			catch(InterruptedException ixp)
			{
				LoggingUtil.Log_Error("Failed to execute device parser!");
				ixp.printStackTrace();
			}
			
		}else{
			storeUnhandledLog(new String(data), address);
		}
	}

	/**
	 * Logs from ignored addresses are dropped without a trace.
	 */
	protected void storeUnhandledLog(String strRawLog, String strAddress)
	{
		if( !arIgnoredDevice.contains(strAddress) )
		{
			UnsupportedLogUtil.storeUnhandledLogToFile(strAddress, strRawLog );
		}
	}

	/**
	 * The caller's table is taken as is rather than copied, so later addDevice and removeDevice
	 * calls change that same table.
	 */
	public static void loadDeviceFirstTime(Hashtable htDevice)
	{
		Listener.htDevice = htDevice;
	}
	
	public static void loadSnmpDeviceFirstTime(Hashtable htSnmpDevice)
	{
		Listener.htSnmpDevice = htSnmpDevice;
	}
	
	public static void loadIgnoredDeviceFirstTime(ArrayList arIgnoredDevice)
	{
		Listener.arIgnoredDevice = arIgnoredDevice;
	}
	
	/**
	 * Creates the table lazily; a second call for the same address replaces its parser class name.
	 */
	public static void addDevice(String host_address, String parserClassName)
	{
		if(htDevice == null) htDevice = new Hashtable<String, String>();
		
		htDevice.put(host_address, parserClassName);
	}
	
	/**
	 * This overload fills the SNMP table, keyed the same way as the syslog table.
	 */
	public static void addDevice(String host_address, DeviceData deviceData)
	{
		if(htSnmpDevice == null) htSnmpDevice = new Hashtable<String, DeviceData>();
		htSnmpDevice.put(host_address, deviceData);
	}
	
	/**
	 * The SNMP entry is removed only when the syslog table exists; if htDevice is null, nothing is
	 * removed and a debug line is logged.
	 */
	public static void removeDevice(String host_address)
	{
		if(htDevice != null)
		{
			htDevice.remove(host_address);
			if (htSnmpDevice != null) htSnmpDevice.remove(host_address);
			
		} else {
			LoggingUtil.Log_Debug("Listener.removeDevice() - htDevice==null error!");
		}
	}
	
	/**
	 * The list allows duplicates and remove deletes only the first match, so an address added
	 * twice needs two removes.
	 */
	public static void addIgnoredDevice(String host_address)
	{
		arIgnoredDevice.add(host_address);
	}
	
	public static void removeIgnoredDevice(String host_address)
	{
		arIgnoredDevice.remove(host_address);
	}
	
	public static void setThreadPool(PoolManager poolmanager)
	{
		Listener.poolmanager = poolmanager;
	}
	
	/**
	 * The syslog table is listed only when it is non-empty; the SNMP table is listed whenever it
	 * is non-null.
	 */
	public static void displayDevices()
	{
		Logger.getLogger(Listener.class).debug("------------- Display Device --------- start");
		
		if(htDevice != null && htDevice.size() > 0){
			Logger.getLogger(Listener.class).debug("htDevice ****");
			for(String _k : htDevice.keySet())
			{
				Logger.getLogger(Listener.class).debug("k:" + _k + " , v:" + htDevice.get(_k));
			}
		}
		
		if(htSnmpDevice != null){
			Logger.getLogger(Listener.class).debug("htSnmpDevice ****");
			for(String _k : htSnmpDevice.keySet())
			{
				Logger.getLogger(Listener.class).debug("k:" + _k + " , v:" + htSnmpDevice.get(_k).getStrIP() + ":" + htSnmpDevice.get(_k).getSnmpTrapPort() );
			}
		}
		
		Logger.getLogger(Listener.class).debug("------------- Display devices --------- end");
	}
	
	public abstract void shutdown();
	
	/**
	 * These statics are shared by every listener thread; Hashtable synchronizes each single call,
	 * while the ArrayList does no locking.
	 */
	public static PoolManager poolmanager = null;
	public static Hashtable<String, String> htDevice = null;
	public static ArrayList arIgnoredDevice = new ArrayList();
	public static Hashtable<String, DeviceData> htSnmpDevice = null;

}
