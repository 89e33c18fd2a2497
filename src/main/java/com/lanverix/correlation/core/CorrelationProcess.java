/*
 * Connects the correlation engine to the real-time monitor as a singleton Process. The first
 * getInstance call loads correlation.properties into CorrelationConstant, takes the shared
 * GlobalCounter, starts three periodic timer tasks and then creates CorrelationMain, which opens
 * the database and starts the rule threads. After that, recordEvent feeds each log excerpt into
 * GlobalCounter. If CorrelationMain throws RemoteException, the timer is cancelled and getInstance
 * rethrows the error without caching the instance, so a later call tries again.
 */
package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.util.CorrelationUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Timer;

import org.apache.log4j.Logger;

public class CorrelationProcess implements com.lanverix.realtimemonitor.core.Process {

	public static Logger LOGGER = null;
	public static com.lanverix.realtimemonitor.core.Process correlationProcess = null;

	// GLOBALCOUNTER VARIABLE
	private static GlobalCounter globalCounter = null;

	// SET WHEN THE RMI SERVER CANNOT BE STARTED DURING initialize
	private RemoteException rmiStartError;

	public void recordEvent(String ip, int priority, String excerpt) {
		// Only the excerpt is passed on; ip and priority are not used here.
		globalCounter.addLogEntry(excerpt);
	}

	private CorrelationProcess() {
		initialize();
	}

	private void initialize() {
		com.lanverix.logging.core.Logger.getLogger(CorrelationProcess.class).info("INIT - Correlation Process.");

		// LOAD THE PROPERITES
		loadProperties();

		// SETUP THE COUNTER
		globalCounter = GlobalCounter.getInstance();

		/*********************************************************************************************/
		/* START TIMER TASKS */
		/*********************************************************************************************/
		Timer tmHighWater = new Timer();
        // All three tasks share one java.util.Timer thread, so they run one after another. The
        // counter writer runs at once and then every 2 s, the remover first after 30 s and then
        // every 180 s, and the triggered-count writer first after 5 s and then every 30 s.
        tmHighWater.scheduleAtFixedRate(new GlobalCounterWriter(), 0L, 2000L);
        tmHighWater.scheduleAtFixedRate(new GlobalCounterRemover(), 30000L, 180000L);
        tmHighWater.scheduleAtFixedRate(new CorrelationTriggeredWriter(), 5000L, 30000L);
				
		/*********************************************************************************************/
		/* START RMI SERVER */
		/*********************************************************************************************/
		try {
			// Properties must already be loaded at this point, because CorrelationMain reads
			// DB_HOST, DB_PORT and DB_POOL_SIZE when it opens its pool.
			new CorrelationMain();
		} catch (RemoteException e) {
			e.printStackTrace();
			tmHighWater.cancel();
			rmiStartError = e;
		}

	}

	/**
	 * A missing file, a missing key or a non-digit value for a numeric key leaves the
	 * CorrelationConstant default in place. Only GC_MEMORY_BUFFER_IN_SECONDS itself changes; the
	 * constants derived from it keep the values computed when that class was initialized.
	 */
	private void loadProperties() {
		
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(CorrelationConstant.CONFIG_PATH + "correlation.properties");
    		
    		Properties props = new Properties();
    		props.load(fis);
    		
    		if (props.getProperty("db_host") != null) {
    			CorrelationConstant.DB_HOST = props.getProperty("db_host");				
			}
    		
    		if (props.getProperty("db_port") != null && CorrelationUtil.isDigit(props.getProperty("db_port"))) {
				CorrelationConstant.DB_PORT = props.getProperty("db_port");
			}

    		// The isDigit check runs before parseInt, so a non-numeric pool size is ignored rather
    		// than throwing.
    		if (props.getProperty("db_pool_size") != null && CorrelationUtil.isDigit(props.getProperty("db_pool_size"))) {
				CorrelationConstant.DB_POOL_SIZE = Integer.parseInt(props.getProperty("db_pool_size"));
			}

    		if (props.getProperty("NO_OF_SECOND_GC_KEEP_IN_MEMORY") != null && CorrelationUtil.isDigit(props.getProperty("NO_OF_SECOND_GC_KEEP_IN_MEMORY"))) {
    			CorrelationConstant.GC_MEMORY_BUFFER_IN_SECONDS = Integer.parseInt(props.getProperty("NO_OF_SECOND_GC_KEEP_IN_MEMORY"));
			}
			
		}catch (FileNotFoundException fnfe) {
			com.lanverix.logging.core.Logger.getLogger(CorrelationProcess.class).error("File not found for " + CorrelationConstant.CONFIG_PATH + "correlation.properties", fnfe);
		} catch (IOException ioe) {
			com.lanverix.logging.core.Logger.getLogger(CorrelationProcess.class).error("Exception in loading the property file : " + CorrelationConstant.CONFIG_PATH + "correlation.properties", ioe);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				
			} catch (IOException e) {
				com.lanverix.logging.core.Logger.getLogger(CorrelationProcess.class).error("IOException occured while loading method loadPropertiesFile()! ", e);
			}
		}

	}

	/**
	 * method to get the single instance of this process
	 */
	public static com.lanverix.realtimemonitor.core.Process getInstance() throws RemoteException {
		if (correlationProcess == null) {
			CorrelationProcess process = new CorrelationProcess();
			// Throwing before the assignment leaves correlationProcess null, so a failed start is
			// not cached.
			if (process.rmiStartError != null) {
				throw process.rmiStartError;
			}
			correlationProcess = process;
		}
		return correlationProcess;
	}

}
