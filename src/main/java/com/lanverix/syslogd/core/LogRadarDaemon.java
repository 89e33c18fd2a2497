/*
 * Runs a log collector process. main builds one instance and calls start2, which checks the
 * evaluation licence, loads ssvr.properties into static SyslogdConstant fields and checks that the
 * database answers before calling initialize. initialize creates the database pools and the RMI
 * control object, loads intranet and classification settings from the database, and starts the
 * handler threads, the thread pool, the SNMP controller and the walk scheduler, in that order.
 * Only after all of that does it open per-device listeners. Two Hashtables hold the shared state:
 * listenerTracker maps "PROTOCOL,port" keys to running listeners, and deviceHostTracker maps
 * "ip:port" to those keys. reload tears most of this down and sets the static RELOAD flag while it
 * works.
 */
package com.lanverix.syslogd.core;

import com.lanverix.api.common.lrc.util.EvaluationUtil;
import com.lanverix.logging.core.Logger;
import com.lanverix.repository.pool.LR_Driver;
import com.lanverix.repository.util.DatabaseConnectionUtil;
import com.lanverix.rmi.RMIRegistry;
import com.lanverix.syslogd.constant.SnmpConstants;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.dao.SyslogDAO;
import com.lanverix.syslogd.data.DeviceData;
import com.lanverix.syslogd.listener.Listener;
import com.lanverix.syslogd.listener.TCPListener;
import com.lanverix.syslogd.listener.UDPListener;
import com.lanverix.syslogd.rmiservice.CollectorControl;
import com.lanverix.syslogd.threadpool.PoolManager;
import com.lanverix.syslogd.util.GeneralUtil;
import com.lanverix.syslogd.util.ListenerThreadReviver;
import com.lanverix.syslogd.util.LoggingUtil;
import com.lanverix.syslogd.util.NormalizedLogHandler;
import com.lanverix.syslogd.util.NormalizedLogStorageHandler;
import com.lanverix.syslogd.util.RawLogHandler;
import com.lanverix.syslogd.util.RealTimeMonitorStreamingBufferThread;
import com.lanverix.syslogd.util.SnmpStatusUpdaterThread;
import com.lanverix.syslogd.util.UnhandledLogHandler;
import com.lanverix.syslogd.util.snmp.SnmpController;
import com.lanverix.syslogd.util.snmp.SnmpWalk;
import com.lanverix.util.fileio.PropertiesLoader;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public final class LogRadarDaemon {

	/**
	 * Created lazily by whichever loader runs first and then shared by every later database read
	 * in this instance.
	 */
	private transient SyslogDAO syslogDAO = null;

	/**
	 * Scratch slot: each load method stores the listener it just started here before putting it
	 * into listenerTracker, so afterwards it only holds the most recent one.
	 */
	private Listener listener = null;
	/**
	 * Set by startThreadPool; reload calls shutdown on it, so reload depends on initialize having
	 * reached that step.
	 */
	private PoolManager poolManager = null;

	private CollectorControl collectorControl = null;
	private RawLogHandler rawLogHandler = null;

	private RMIRegistry rmiRegistry = null;

	private Scheduler scheduler;

	/**
	 * Key "ip:port", value the listener key it uses, e.g. "deviceIP:514" maps to "UDP,514";
	 * several devices can map to one value.
	 */
	private Hashtable<String, String> deviceHostTracker = new Hashtable<String, String>();
	/**
	 * Keys are "PROTOCOL,port"; isPortInUse parses the text after the comma, so every key must
	 * keep that layout.
	 */
	private Hashtable<String, Listener> listenerTracker = new Hashtable<String, Listener>();

	/**
	 * Public static flag that is true only while reload is tearing things down; start2 and the end
	 * of reload both reset it to false.
	 */
	public static boolean RELOAD = false;

	public static void main(String[] args) {
		new LogRadarDaemon().start2();
	}

	/**
	 * Synchronized with reload, so a restart cannot overlap a teardown. Every failure ends startup
	 * quietly: an expired evaluation logs a warning, a failed connection check returns with no
	 * log, and exceptions are only logged.
	 */
	public synchronized void start2() {
		try {
			RELOAD = false;

			if (EvaluationUtil.isEvalExpired()) {
				Logger.getLogger(LogRadarDaemon.class).warn("Aborting Collector startup now..");
				return;
			}
			// Must run before the connection check, because DatabaseConnectionUtil is built from
			// the DB_HOST and DB_PORT values this step may overwrite.
			loadProperties();

			DatabaseConnectionUtil dbUtil = new DatabaseConnectionUtil(SyslogdConstant.DB_HOST, SyslogdConstant.DB_PORT);
			if (dbUtil.checkConnection()) {
				initialize();

			} else {
				return;
			}

		} catch (Exception e) {
			Logger.getLogger(LogRadarDaemon.class).error(
					"Exception occurred when starting up Collector.", e);
		}
	}

	/**
	 * Stop all listener threads and handlers, and clear the trackers.
	 */
	public synchronized void reload() {
		RELOAD = true;
		// Hashtable methods lock the table itself, so holding its monitor stops other threads from
		// adding listeners while the values view is being iterated.
		synchronized (listenerTracker) {
			Collection<Listener> col = listenerTracker.values();
			for (Listener current : col) {
				current.shutdown();
				LoggingUtil.Log_Debug(current + " stopped successfully.");
				try {
					// One-second pause after each shutdown, so stopping five listeners takes about
					// five seconds.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// The interrupt is swallowed and the loop carries on with the next listener.
					e.printStackTrace();
				}
			}
		}
		// Cleared only after every listener has been shut down, so isPortInUse reports all ports
		// free for the next load.
		this.listenerTracker.clear();
		this.deviceHostTracker.clear();

		NormalizedLogHandler.stopNow();
		Logger.getLogger(LogRadarDaemon.class).debug("NormalizedLogHandler stopped successfully.");

		this.poolManager.shutdown();
		Logger.getLogger(LogRadarDaemon.class).debug("Thread pool cleared successfully.");

		// Pairs with the two LR_Driver constructions in initDatabasePool.
		LR_Driver.deRegisterDrivers();

		if (this.rawLogHandler != null) {
			this.rawLogHandler.requestStop();
		}

		SnmpWalk.getInstance().closeAll2();
		// Only flips the flag; the scheduler thread exits after its current walk and sleep end.
		this.scheduler.stopScheduler();
		RELOAD = false;
	}

	/**
	 * This is for Admin Console to register the AdminInterface to the RMI
	 * registry
	 */
	public void initialize() {

		// If either pool fails, nothing else starts and no listener is opened; only the error
		// below is logged.
		if (initDatabasePool()) {
			Logger.getLogger(LogRadarDaemon.class).debug("Database pool initialized.");

			try {
				// Send own reference to CollectorStreamer (allow it access to
				// Collector controllable components
				if (this.collectorControl == null) {
					this.collectorControl = new CollectorControl(this);
					ListenerThreadReviver.getInstance().setLRDaemon(this);
					// Initiate RMI
					if (this.rmiRegistry == null) {
						this.rmiRegistry = new RMIRegistry();
						this.rmiRegistry.bindMe(2, collectorControl);
					}
				}
			} catch (RemoteException e) {
				// An RMI failure is logged, but startup continues without remote control.
				Logger.getLogger(LogRadarDaemon.class).error(
						"Failed to register CollectorStreamer to RMI registry.", e);
			}

			startNormalizedLogStorageHandler();

			// Settings are copied into static constants before any handler or listener starts, so
			// those see the database values from their first message.
			loadIntranetSetting();
			loadClassificationSetting();
			startThreadPool();
			startNormalizedLogHandler();
			startRawLogHandler();
			startSnmpController();

			// start UnhandledLogHandler
			startUnhandledLogHandler();

			// load ignore devices (multiple)
			loadIgnoredDevices();

			// Scheduler for SNMP walks
			startScheduler();

			// loading/initiate devices (multiple)
			loadDevices(loadAddedDevices());

		} else {
			// Nothing here retries, and start2 returns normally afterwards.
			LoggingUtil.Log_Error("Failed to initialize database pool.");
		}
	}

	/**
	 * Each key overrides its static default only when present, and numeric keys also have to pass
	 * GeneralUtil.isDigit; a key that fails keeps the default. A missing file logs a warning and
	 * leaves every default in place.
	 */
	private static void loadProperties() {
		// Load the properties file first.
		Properties props = null;
		try {
			props = PropertiesLoader.load("ssvr.properties");
		} catch (Exception ex) {
			Logger.getLogger(LogRadarDaemon.class).warn(
					"NO PROPERTIES FILE FOUND FOR SYSLOG SERVER - USING DEFAULT PROPERTIES");
		}

		if (props != null) {
			if (props.getProperty("db_host") != null) {
				SyslogdConstant.DB_HOST = props.getProperty("db_host");
			}
			// The port is checked for digits but stored as text, which is the form
			// DatabaseConnectionUtil and LR_Driver receive.
			if (props.getProperty("db_port") != null
					&& GeneralUtil.isDigit(props.getProperty("db_port"))) {
				SyslogdConstant.DB_PORT = props.getProperty("db_port");
			}
			if (props.getProperty("db_pool_size") != null
					&& GeneralUtil.isDigit(props.getProperty("db_pool_size"))) {
				SyslogdConstant.DB_POOL_SIZE = Integer.parseInt(props.getProperty("db_pool_size"));
			}
			if (props.getProperty("thread_pool_size") != null
					&& GeneralUtil.isDigit(props.getProperty("thread_pool_size"))) {
				SyslogdConstant.THREAD_POOL_SIZE =
						Integer.parseInt(props.getProperty("thread_pool_size"));
			}
			if (props.getProperty("insert_interval") != null
					&& GeneralUtil.isDigit(props.getProperty("insert_interval"))) {
				SyslogdConstant.NORMALIZED_LOG_INSERT_WAIT_TIME =
						Integer.parseInt(props.getProperty("insert_interval"));
			}
			if (props.getProperty("normalized_syslog_storage_rename_interval") != null
					&& GeneralUtil.isDigit(
							props.getProperty("normalized_syslog_storage_rename_interval"))) {
				SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL =
						Integer.parseInt(props.getProperty("normalized_syslog_storage_rename_interval"));
			}
			if (props.getProperty("normalized_syslog_output_path") != null) {
				SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH =
						props.getProperty("normalized_syslog_output_path");
			}
			if (props.getProperty("dns_cache_size") != null
					&& GeneralUtil.isDigit(props.getProperty("dns_cache_size"))) {
				SyslogdConstant.DNS_CACHE_SIZE =
						Integer.parseInt(props.getProperty("dns_cache_size"));
			}
			if (props.getProperty("dns_cache_removal_size") != null
					&& GeneralUtil.isDigit(props.getProperty("dns_cache_removal_size"))) {
				SyslogdConstant.DNS_CACHE_REMOVAL_SIZE =
						Integer.parseInt(props.getProperty("dns_cache_removal_size"));
			}

			if (props.getProperty("send_buffer_limit_interval") != null
					&& GeneralUtil.isDigit(props.getProperty("send_buffer_limit_interval"))) {
				SyslogdConstant.SEND_BUFFER_INTERVAL =
						Integer.parseInt(props.getProperty("send_buffer_limit_interval"));
			}

			if (props.getProperty("max_buffer_limit") != null
					&& GeneralUtil.isDigit(props.getProperty("max_buffer_limit"))) {
				SyslogdConstant.MAX_BUFFER_LIMIT =
						Integer.parseInt(props.getProperty("max_buffer_limit"));
			}

			if (props.getProperty("init_syslog_thread_pool_size") != null
					&& GeneralUtil.isDigit(props.getProperty("init_syslog_thread_pool_size"))) {
				SyslogdConstant.INIT_THREAD_POOL_SIZE =
						Integer.parseInt(props.getProperty("init_syslog_thread_pool_size"));
			}

			if (props.getProperty("snmp_walker_run_interval_minutes") != null
					&& GeneralUtil.isDigit(props.getProperty("snmp_walker_run_interval_minutes"))) {
				// The property is given in minutes and stored in milliseconds, because Scheduler
				// passes it straight to Thread.sleep: 5 becomes 300000.
				SyslogdConstant.SNMP_WALKER_RUN_INTERVAL_MINUTES =
						Integer.parseInt(props.getProperty("snmp_walker_run_interval_minutes")) * 60000;
			}
		}

		//print them out
		LoggingUtil.Log_Debug("Properties file loaded:");
		// Only these settings are echoed; the buffer limits, the initial thread pool size and the
		// walk interval are not logged.
		LoggingUtil.Log_Debug("Database host: " + SyslogdConstant.DB_HOST);
		LoggingUtil.Log_Debug("Database port: " + SyslogdConstant.DB_PORT);
		LoggingUtil.Log_Debug("Database pool size: " + SyslogdConstant.DB_POOL_SIZE);
		LoggingUtil.Log_Debug("Thread pool size: " + SyslogdConstant.THREAD_POOL_SIZE);
		LoggingUtil.Log_Debug("Insert Interval: " + SyslogdConstant.NORMALIZED_LOG_INSERT_WAIT_TIME);
		LoggingUtil.Log_Debug(
				"Normalized Syslog Storage Rename Interval: " + SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL);
		LoggingUtil.Log_Debug(
				"Normalized Syslog Output Path: " + SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH);
		LoggingUtil.Log_Debug("DNS Cache size: " + SyslogdConstant.DNS_CACHE_SIZE);
		LoggingUtil.Log_Debug("DNS Cache removal size: " + SyslogdConstant.DNS_CACHE_REMOVAL_SIZE);

	}

	/**
	 * Retrieve all device information. Devices whose log type is not "2" are
	 * registered with their parsers; SNMP-enabled devices are registered
	 * separately and handed to the SNMP walker and status updater.
	 */
	private ArrayList loadAddedDevices() {
		ArrayList<DeviceData> arlResult = null;
		Hashtable<String, String> hmSyslogDevices = null; // Device IPs and their parsers
		Hashtable hmSnmpDevices = null; // SNMP-enabled devices

		if (syslogDAO == null) {
			syslogDAO = new SyslogDAO();
		}
		// A null or empty result takes the else branch, which clears the SNMP device sets rather
		// than keeping the old ones.
		arlResult = syslogDAO.getAddedDevices();

		if (arlResult != null && arlResult.size() > 0) {
			LoggingUtil.Log_Debug("Loading " + arlResult.size() + " device(s) now.");
			hmSyslogDevices = new Hashtable<String, String>();
			hmSnmpDevices = new Hashtable();
			for (DeviceData deviceData : arlResult) {
				// Type "2" devices are left out of the parser map only; they can still enter the
				// SNMP map and are still returned, so loadDevices opens their listeners.
				if (!"2".equals(deviceData.getStrLogType())) {
					// A second device with the same IP overwrites the first one's parser.
					// Hashtable rejects null, so a null IP or parser file name throws
					// NullPointerException.
					hmSyslogDevices.put(deviceData.getStrIP(), deviceData.getStrParserFileName());
				}

				if (deviceData.isSnmp()) {
					hmSnmpDevices.put(deviceData.getStrIP(), deviceData);
				}
			}

			Listener.loadDeviceFirstTime(hmSyslogDevices);
			Listener.loadSnmpDeviceFirstTime(hmSnmpDevices);

			SnmpWalk.getInstance().setSnmpDevices(hmSnmpDevices);
			// Passes an enumeration over the same table that was just given to SnmpWalk, so the
			// walker and the status updater start from one key set.
			SnmpStatusUpdaterThread.getInstance().replaceActiveKeys(hmSnmpDevices.keys());
		} else {
			SnmpWalk.getInstance().setSnmpDevices(null);
			// The cast gives the null argument the same Enumeration type as the call in the branch
			// above.
			SnmpStatusUpdaterThread.getInstance().replaceActiveKeys((Enumeration) null);
			LoggingUtil.Log_Debug("No devices to be loaded.");
		}

		// May be null or empty; loadDevices checks for both before loading anything.
		return arlResult;

	}

	/**
	 * Load ignored devices into memory.
	 */
	private void loadIgnoredDevices() {
		ArrayList arlResult = null;
		if (syslogDAO == null) {
			syslogDAO = new SyslogDAO();
		}
		// When the result is null or empty, Listener is not called at all.
		arlResult = syslogDAO.getIgnoredDevices();

		if (arlResult != null && arlResult.size() > 0) {
			LoggingUtil.Log_Debug("Loading " + arlResult.size() + " ignored device(s) now.");
			Listener.loadIgnoredDeviceFirstTime(arlResult);
		} else {
			LoggingUtil.Log_Debug("No ignored devices to be loaded.");
		}

	}

	public void noop() {

	}

	/**
	 * Opens listeners for every returned device, then writes both trackers and Listener's device
	 * list to the debug log.
	 */
	private void loadFirstTime(ArrayList<DeviceData> arlDevices) {
		for (DeviceData objDeviceData : arlDevices) {
			loadDeviceListeners(objDeviceData);
		}
		Logger.getLogger(LogRadarDaemon.class).debug("****** 1st Loading listener");
		logDeviceHostTracker();
		logListenerTracker();
		Listener.displayDevices();
	}

	/**
	 * Intranet setting handler. Will replace the host resolution flags and the
	 * intranet IP list in SyslogdConstant.
	 */
	private void loadIntranetSetting() {
		if (syslogDAO == null) {
			syslogDAO = new SyslogDAO();
		}
		Hashtable<String, String> hmResult = syslogDAO.getIntranetSetting();
		applyIntranetSettings(hmResult);
	}

	/**
	 * Classification setting handler. Will replace classification settings in
	 * Classification Hashtable in SyslogDConstant.
	 */
	private void loadClassificationSetting() {
		if (syslogDAO == null) {
			syslogDAO = new SyslogDAO();
		}
		Hashtable classificationSettings = syslogDAO.getClassificationSetting();
		// Both this and loadIntranetSetting are also reached at runtime through the public reload
		// methods further down.
		buildClassification(classificationSettings); // replace Hashtable data in
		// SyslogDConstant with
		// classification settings
	}

	/**
	 * Replace classification rules in hmClassification per category.
	 */
	private static void buildClassification(Hashtable<String, String> hmClassificationSettings) {
		Hashtable<String, String> hmClassification = null;
		String key;
		String convertedIP;
		String[] ipPatterns;

		if (hmClassificationSettings != null && hmClassificationSettings.size() > 0) {
			hmClassification = new Hashtable();
			Set<String> keys = hmClassificationSettings.keySet();

			for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
				key = iter.next();
				// Unlike the intranet list, entries are not trimmed before conversion.
				ipPatterns = hmClassificationSettings.get(key).split(",");
				for (String ip : ipPatterns) {
					convertedIP = GeneralUtil.convertToPattern(ip);
					if (convertedIP != null && convertedIP.length() > 0) {
						hmClassification.put(convertedIP, key);
					}
				}
			}
		}
		// The whole table is swapped in with one assignment, so readers see either the old mapping
		// or the new one.
		SyslogdConstant.htClassification = hmClassification;

	}

	/**
	 * Both resolve flags default to false whenever their key is missing, and only "yes" in any
	 * case turns one on. With no settings at all, everything is reset.
	 */
	private static void applyIntranetSettings(Hashtable<String, String> hmResult) {
		String ipAddress;
		StringBuffer toStore;

		if (hmResult != null && hmResult.size() > 0) {

			if (hmResult.containsKey("resolve_internal")) {
				SyslogdConstant.RESOLVE_INTERNAL_HOST =
						"yes".equalsIgnoreCase(hmResult.get("resolve_internal")) ? true : false;
			} else {
				SyslogdConstant.RESOLVE_INTERNAL_HOST = false;
			}

			if (hmResult.containsKey("resolve_external")) {
				SyslogdConstant.RESOLVE_EXTERNAL_HOST =
						"yes".equalsIgnoreCase(hmResult.get("resolve_external")) ? true : false;
			} else {
				SyslogdConstant.RESOLVE_EXTERNAL_HOST = false;
			}

			// An empty intranet_ip value leaves the list null, the same as a missing key.
			if (hmResult.containsKey("intranet_ip") && hmResult.get("intranet_ip").length() > 0) {
				String[] ipArray = hmResult.get("intranet_ip").split(",");
				toStore = new StringBuffer();
				// split never returns null, but it can return an empty array: "," splits into zero
				// parts, which sets the list to null.
				if (ipArray != null && ipArray.length > 0) {
					for (String ip : ipArray) {
						ipAddress = GeneralUtil.convertToPattern(ip.trim());
						if (ipAddress.length() > 0) {
							if (toStore.length() > 0) {
								toStore.append(",");
							}
							toStore.append(ipAddress);
						}
					}
					// Join-then-split drops the patterns that converted to empty text, so " a , b
					// " gives two converted entries.
					SyslogdConstant.INTRANET_IP_LIST = toStore.toString().split(",");
				} else {
					SyslogdConstant.INTRANET_IP_LIST = null;
				}

			} else {
				SyslogdConstant.INTRANET_IP_LIST = null;
			}

		} else {
			SyslogdConstant.RESOLVE_INTERNAL_HOST = false;
			SyslogdConstant.RESOLVE_EXTERNAL_HOST = false;
			SyslogdConstant.INTRANET_IP_LIST = null;
		}

	}

	/**
	 * A port of 0 or less means no syslog listener; the SNMP trap listener is decided separately.
	 */
	private void loadDeviceListeners(DeviceData objDeviceData) {
		if (objDeviceData.getIPort() > 0) {
			loadSyslogListener(objDeviceData);
		}
		if (objDeviceData.isSnmp()) {
			loadSnmpTrapListener(objDeviceData);
		}
	}

	private void loadSyslogListener(DeviceData objDeviceData) {

		// The check compares the port number only. A TCP device on 514 while "UDP,514" runs starts
		// no listener, yet is still recorded below with the value "TCP,514".
		if (isPortInUse(objDeviceData.getIPort())) {
			LoggingUtil.Log_Debug("Port " + objDeviceData.getIPort() + " already in use by protocol.");

		} else {
			if ("udp".equalsIgnoreCase(objDeviceData.getStrProtocol())) {
				LoggingUtil.Log_Debug("Loading new listener for UDP " + objDeviceData.getIPort());
				listener = new UDPListener(objDeviceData.getIPort());
				listener.start();
			} else {
				if ("tcp".equalsIgnoreCase(objDeviceData.getStrProtocol())) {

					LoggingUtil.Log_Debug("Loading new listener for TCP " + objDeviceData.getIPort());
					listener = new TCPListener(objDeviceData.getIPort());
					listener.start();
				} else {
					// no listener for the protocol, so the device is not tracked either
					LoggingUtil.Log_Error("Unrecognized or unsupported protocol.");
					return;
				}
			}
			// The tracker key is "PROTOCOL,port", for example "UDP,514". isPortInUse splits on the
			// comma and parses the second part, so the port must stay after the comma.
			listenerTracker.put(
					objDeviceData.getStrProtocol().toUpperCase() + ',' + objDeviceData.getIPort(),
					listener);
		}
		// Written whether a new listener started or an existing port was reused; a second device
		// with the same ip:port overwrites the entry.
		deviceHostTracker.put(objDeviceData.getStrIP() + ":" + objDeviceData.getIPort(),
				objDeviceData.getStrProtocol().toUpperCase() + ',' + objDeviceData.getIPort());
	}

	private void loadSnmpTrapListener(DeviceData objDeviceData) {
		// With no trap protocol, the device gets neither a trap listener nor a tracker entry.
		if (objDeviceData.getStrSnmpTrapProtocol() == null) {
			return;
		}
		if (isPortInUse(objDeviceData.getSnmpTrapPort())) {
			LoggingUtil.Log_Debug(
					"Port " + objDeviceData.getSnmpTrapPort() + "(snmp trap) already in use by protocol.");

		} else {
			if ("udp".equalsIgnoreCase(objDeviceData.getStrSnmpTrapProtocol())) {
				LoggingUtil.Log_Debug("Loading new listener for UDP " + objDeviceData.getSnmpTrapPort());
				listener = new UDPListener(objDeviceData.getSnmpTrapPort());
				listener.start();
			} else {
				if ("tcp".equalsIgnoreCase(objDeviceData.getStrSnmpTrapProtocol())) {

					LoggingUtil.Log_Debug("Loading new listener for TCP " + objDeviceData.getSnmpTrapPort());
					listener = new TCPListener(objDeviceData.getSnmpTrapPort());
					listener.start();
				} else {
					LoggingUtil.Log_Error("Unrecognized or unsupported protocol.");
					return;
				}
			}
			// Same "PROTOCOL,port" layout as syslog listeners, so trap and syslog listeners share
			// one port space in isPortInUse.
			listenerTracker.put(objDeviceData.getStrSnmpTrapProtocol().toUpperCase() + ','
					+ objDeviceData.getSnmpTrapPort(), listener);
		}
		deviceHostTracker.put(objDeviceData.getStrIP() + ":" + objDeviceData.getSnmpTrapPort(),
				objDeviceData.getStrSnmpTrapProtocol().toUpperCase() + ','
						+ objDeviceData.getSnmpTrapPort());
	}

	/**
	 * Linear scan over the deviceHostTracker values; true as long as at least one device still
	 * maps to the given "PROTOCOL,port" key.
	 */
	private boolean isKeyInUse(String key) {
		if (deviceHostTracker.containsValue(key)) {
			LoggingUtil.Log_Debug(key + " still in use by other device.");
			return true;
		} else {
			LoggingUtil.Log_Debug(key + " no longer in use by other device.");
			return false;
		}
	}

	/**
	 * Ignores the protocol: with "UDP,514" tracked, both isPortInUse(514) for TCP and for UDP
	 * return true.
	 */
	private boolean isPortInUse(int iPort) {

		int port;
		Iterator<String> itPorts = listenerTracker.keySet().iterator();
		String[] port_protocol;

		while (itPorts.hasNext()) {
			port_protocol = itPorts.next().split(",");
			// Throws NumberFormatException if a key lacks a numeric part after the comma, which is
			// why every put uses the same layout.
			port = Integer.parseInt(port_protocol[1]);
			if (port == iPort) {
				LoggingUtil.Log_Debug(
						"Port " + iPort + " is already in use by the " + port_protocol[0] + " protocol.");

				return true;
			}
		}

		LoggingUtil.Log_Debug("Port " + iPort + " is not in use by any protocol.");
		return false;
	}

	/**
	 * The streaming thread is started and then handed to NormalizedLogHandler, whose thread is
	 * already running by then.
	 */
	private static void startNormalizedLogHandler() {
		Logger.getLogger(LogRadarDaemon.class).debug("Initializing normalized log handler.");
		NormalizedLogHandler.setDaemon();
		new NormalizedLogHandler().start();
		RealTimeMonitorStreamingBufferThread rtmStreamer = new RealTimeMonitorStreamingBufferThread();
		rtmStreamer.start();
		NormalizedLogHandler.setRtmStreamer(rtmStreamer);
	}

	private static void startUnhandledLogHandler() {
		UnhandledLogHandler.setDaemon();
		new UnhandledLogHandler().start();
	}

	/**
	 * Start Normalized Syslog Storage Handler thread.
	 */
	public void startNormalizedLogStorageHandler() {
		NormalizedLogStorageHandler.setDaemon();
		new NormalizedLogStorageHandler().start();
	}

	private void startRawLogHandler() {
		Logger.getLogger(LogRadarDaemon.class).debug("Initializing raw log handler.");
		if (syslogDAO == null) {
			syslogDAO = new SyslogDAO();
		}

		// The raw log switch is read from the database before the handler thread starts, so its
		// first loop sees the stored setting.
		SyslogdConstant.BACKUP_RAWLOG = syslogDAO.getBackupRawLogStatus();
		rawLogHandler = new RawLogHandler();
		rawLogHandler.start();
	}

	private void startSnmpController() {
		if (syslogDAO == null) {
			syslogDAO = new SyslogDAO();
		}
		SnmpConstants.COLLECT_STATISTICS = syslogDAO.getSnmpControllerStatus();

		// The returned instance is discarded; the call only makes sure the singleton is obtained
		// whether or not statistics are enabled.
		SnmpController.getInstance();
		if (!SnmpConstants.COLLECT_STATISTICS) {
			SnmpController.getInstance().disableAccessFrequencyManager();
		}
	}

	private void startThreadPool() {

		// THREAD_POOL_SIZE is the properties value or its default; the pool is then given to
		// Listener, whose listeners are opened later by loadDevices.
		poolManager = new PoolManager(SyslogdConstant.THREAD_POOL_SIZE);
		Listener.setThreadPool(poolManager);
	}

	/**
	 * Creates two pools of the same size on the same host: the default one and one for the
	 * "jdbc:lr:mib" URL. Any of the four checked exceptions prints a stack trace and returns
	 * false, even if the first pool was already built. Other exceptions propagate to start2.
	 */
	private boolean initDatabasePool() {
		try {
			new LR_Driver(SyslogdConstant.DB_POOL_SIZE, SyslogdConstant.DB_HOST,
					SyslogdConstant.DB_PORT);

			// for mib browser db pool
			new LR_Driver(SyslogdConstant.DB_POOL_SIZE, SyslogdConstant.DB_HOST, SyslogdConstant.DB_PORT, "jdbc:lr:mib");

		} catch (InstantiationException e) {
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void reloadClassification() {
		// replace classification settings
		loadClassificationSetting();
	}

	public void reloadIntranetSetting() {
		loadIntranetSetting();

	}

	/**
	 * Returns the live table, not a copy, so callers change this daemon's state directly.
	 */
	public Hashtable<String, String> getDeviceHostTracker() {
		return deviceHostTracker;
	}

	public Hashtable<String, Listener> getListenerTracker() {
		return listenerTracker;
	}

	public boolean isInUse(String strKey) {
		return isKeyInUse(strKey);
	}

	/**
	 * Entry point for adding one device after startup: it opens the listeners but writes no
	 * tracker dump.
	 */
	public void loadDevice(DeviceData objDeviceData) {
		loadDeviceListeners(objDeviceData);
	}

	private void loadDevices(ArrayList<DeviceData> arlResult) {
		if (arlResult != null && arlResult.size() > 0) {
			loadFirstTime(arlResult);
		}
	}

	public void disableRawLog() {
		// The flag changes even if the handler has not been created yet; startRawLogHandler later
		// overwrites it from the database.
		SyslogdConstant.BACKUP_RAWLOG = false;
		if (rawLogHandler != null) {
			rawLogHandler.pause();
		}
	}

	public void enableRawLog() {
		SyslogdConstant.BACKUP_RAWLOG = true;
		if (rawLogHandler != null) {
			rawLogHandler.wakeUp();
		}
	}

	/**
	 * Unlike startSnmpController, this path also re-enables the access frequency manager when
	 * collection is switched back on.
	 */
	public void setCollectStatistics(boolean isCollect) {
		SnmpConstants.COLLECT_STATISTICS = isCollect;
		if (!SnmpConstants.COLLECT_STATISTICS) {
			SnmpController.getInstance().disableAccessFrequencyManager();
		} else {
			SnmpController.getInstance().enableAccessFrequencyManager();
		}
	}

	private static void logError(String message) {
		Logger.getLogger(LogRadarDaemon.class).error(message);
	}

	/**
	 * Renders the full stack trace to a string and logs it as one error entry; an IOException
	 * while closing the writers is ignored.
	 */
	public static void writeException(Throwable exception) {
		String msg = null;
		StringWriter sw = null;
		PrintWriter pw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			exception.printStackTrace(pw);
			msg = sw.toString();
		} finally {
			try {
				if (pw != null) {
					pw.close();
				}
				if (sw != null) {
					sw.close();
				}
			} catch (IOException ex) {
			}
		}
		logError(msg);
	}

	private void startScheduler() {
		scheduler = new Scheduler();
		scheduler.start();
	}

	/**
	 * The header line goes to the CollectorControl logger and the entries to this class's logger,
	 * so both loggers' levels affect the output.
	 */
	public void logDeviceHostTracker() {
		Object key;
		Enumeration enu = this.deviceHostTracker.keys();
		Logger.getLogger(CollectorControl.class).debug("       -- This is htDeviceHostTracker");
		while (enu.hasMoreElements()) {
			key = enu.nextElement();
			Logger.getLogger(LogRadarDaemon.class).debug("             " + key + "  --> "
					+ this.deviceHostTracker.get(key));
		}
	}

	public void logListenerTracker() {
		Object key;
		Enumeration enu = this.listenerTracker.keys();
		Logger.getLogger(CollectorControl.class).debug("       -- This is htListenerTracker");
		while (enu.hasMoreElements()) {
			key = enu.nextElement();
			Logger.getLogger(LogRadarDaemon.class).debug("             " + key + "  --> "
					+ this.listenerTracker.get(key));
		}
	}

	/**
	 * Inner thread that runs one SNMP walk immediately and then one per interval. Any exception
	 * from a walk, or an interrupt during the sleep, ends the thread for good; nothing here
	 * restarts it.
	 */
	public class Scheduler extends Thread {
		boolean running = true;

		public Scheduler() {
			super("SnmpWalkSchedulerThread");
		}

		@Override
		public void run() {
			try {
				while (running) {
					SnmpWalk.getInstance().run();
					Thread.sleep(SyslogdConstant.SNMP_WALKER_RUN_INTERVAL_MINUTES);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * The loop checks this flag only between walk-and-sleep rounds, so stopping can take up to
		 * a full interval.
		 */
		public void stopScheduler() {
			running = false;
		}
	}

}
