/*
 * Runs the remote control side of the correlation engine. On construction it opens the database
 * pool from CorrelationConstant, binds itself in the RMI registry, loads email settings and starts
 * one RuleController thread per stored correlation. The static htThreadIndex maps each correlation
 * ID to its running thread, and the static triggeredCounter keeps trigger counts per ID. A
 * correlation's counters are loaded before its thread starts and removed when it stops. Remote
 * calls then stop, start or restart single correlations by ID, or reload email settings, all
 * working on that same table.
 */
package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.dao.CorrelationDAO;
import com.lanverix.correlation.dto.CorrelationDTO;
import com.lanverix.correlation.dto.RuleDTO;
import com.lanverix.correlation.util.CorrelationEmailer;
import com.lanverix.logging.core.Logger;
import com.lanverix.repository.pool.LR_Driver;
import com.lanverix.rmi.RMIRegistry;
import com.lanverix.rmi.interfaces.CorrelationInterface;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class CorrelationMain extends UnicastRemoteObject implements CorrelationInterface {
    	private CorrelationDAO correlationDao = null;
    	private LR_Driver driver = null;
    	
    	/**
    	 * Static, so every instance shares one table keyed by correlation ID. A put for an ID that
    	 * is already present replaces the stored thread but does not terminate it.
    	 */
    	public static Hashtable htThreadIndex  = new Hashtable();
    	/**
    	 * Holds only the most recently started thread, because each start overwrites it.
    	 */
    	public static Thread corrThread = null;

    	/**
    	 * One counter object is shared by every instance. Its incrementCount ignores IDs that have
    	 * no entry, so loadCounters must run for a correlation before its thread can record
    	 * triggers.
    	 */
    	private static CorrelationTriggeredCounter triggeredCounter = new CorrelationTriggeredCounter();
		
    	public CorrelationMain() throws RemoteException {
    		super();
    		init();
    	}

    	
    	/**
    	 * The order matters: database pool, then RMI binding, then email settings, and only then
    	 * the threads, so every RuleController starts with email settings already loaded. A
    	 * failure of the pool or the registry is logged and startup continues.
    	 */
    	private void init() throws RemoteException {
    		long ltCurrentTime = System.currentTimeMillis();
    		
    		try {
    			driver = new LR_Driver(CorrelationConstant.DB_POOL_SIZE, CorrelationConstant.DB_HOST, CorrelationConstant.DB_PORT);
    		} catch (Exception e) {
    			Logger.getLogger(CorrelationMain.class).error("Failed to initialize database pool.", e);
    		}

    		try{
    			registerRmi();
    		}catch (RemoteException re) {
    			Logger.getLogger(CorrelationMain.class).error("Failed to register to RMI registry.", re);
			}

    		// LOAD EMAIL PROPERTIES
    		loadEmailProperties();
    		
    		// START ALL CORRELATION
    		startAllCorrelationThread();
    	}

    	
    	private void registerRmi() throws RemoteException {
    		
    		// LAUNCH RMI
    		try {
    			RMIRegistry rmiReg = new RMIRegistry();
    			// Exceptions from creating the registry or from binding are logged here and not
    			// rethrown.
    			rmiReg.bindMe(2, this);
    			Logger.getLogger(CorrelationMain.class).debug("LogRadar Correlation registered to RMI Registry.");
    		}catch (Exception e) {
    			Logger.getLogger(CorrelationMain.class).error("Failed to register to RMI Registry!", e);
			}

    	}
    	
    	
    	public void startAllCorrelationThread() throws RemoteException{
    		
    		long ltCurrentTime = System.currentTimeMillis();

    		CorrelationDAO correlationDAO = null;
    		CorrelationInterface correlationInterface = null;		
    		CorrelationDTO corrDTO = null;		
    		ArrayList alCorrelation = null;		

    		Logger.getLogger(CorrelationMain.class).debug("Start all startAllCorrelationThread");
    		
        	correlationDAO = new CorrelationDAO();
        	corrDTO = new CorrelationDTO();
        	alCorrelation = new ArrayList();
    		
    		ltCurrentTime = System.currentTimeMillis();
    		
    		// Counters for every loaded correlation are read in one pass before any thread starts.
    		alCorrelation = correlationDAO.getAllCorrelations();
    		ltCurrentTime = System.currentTimeMillis();
    		triggeredCounter.loadCounters(alCorrelation);
    		
    		// Serves only as a log ordinal, starting at 0 for the first correlation.
    		int counter = 0;
    		
    		for (Iterator iter = alCorrelation.iterator(); iter.hasNext(); counter++) {
				CorrelationDTO correlationDTO = (CorrelationDTO) iter.next();
				Logger.getLogger(CorrelationMain.class).debug("#######################################");
				Logger.getLogger(CorrelationMain.class).debug("----- Loading correlation " + counter +" -----");
				Logger.getLogger(CorrelationMain.class).debug("Correlation Index: "+correlationDTO.getStrCorrID());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Name: "+correlationDTO.getStrCorrName());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Description: "+correlationDTO.getStrCorrDesc());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Severity Level: "+correlationDTO.getStrSeverityLevel());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Status: "+correlationDTO.getStrStatus());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Alert: "+correlationDTO.getStrAlert());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Action Key: "+correlationDTO.getStrActionKey());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Action Reflect Method: "+correlationDTO.getStrAction());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Group Recipient Index: "+correlationDTO.getStrGroupReceipientIndex());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Rule Grouping: "+correlationDTO.getStrRuleGrouping());
				Logger.getLogger(CorrelationMain.class).debug("Correlation Emails: "+Arrays.toString(correlationDTO.getAstrReceipientEmails()));
				
	    		// LOG ALL RULES OF THE CORRELATION DTO
	    		Enumeration enumRuleIndex = correlationDTO.getHtRules().keys();
	    		RuleDTO ruleDTO = null;
				String strRuleIndex = "";
				Logger.getLogger(CorrelationMain.class).debug("-----");
				while(enumRuleIndex.hasMoreElements()){
					strRuleIndex = (String) enumRuleIndex.nextElement();
					ruleDTO = (RuleDTO) correlationDTO.getHtRules().get(strRuleIndex);
					Logger.getLogger(CorrelationMain.class).debug("### Rule ID: "+ruleDTO.getStrRuleID());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Name: "+ruleDTO.getStrRuleName());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Description: "+ruleDTO.getStrRuleDesc());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Threshold: "+ruleDTO.getIThreshold());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Frequency: "+ruleDTO.getIFrequency());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Condition: "+ruleDTO.getstrCondition());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Extraction Code: "+ruleDTO.getstrExtractionCode());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Device: "+ruleDTO.getVDevices());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Pattern: "+ruleDTO.getVPattern());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Source IP: "+ruleDTO.getVSourceIP());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Destination IP: "+ruleDTO.getVDestIP());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Source Port: "+ruleDTO.getVSourcePort());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Destination Port: "+ruleDTO.getVDestPort());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Log Severity: "+ruleDTO.getVSeverity());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Keyword: "+ruleDTO.getVKeyword());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Packets Sent: "+ruleDTO.getStrPacketsSent());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Packets Received: "+ruleDTO.getStrPacketsRcvd());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Bytes Sent: "+ruleDTO.getStrBytesSent());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Bytes Received: "+ruleDTO.getStrBytesRcvd());					
					Logger.getLogger(CorrelationMain.class).debug("### Rule Username: "+ruleDTO.getVUserName());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Source Host : "+ruleDTO.getVSourceHost());
					Logger.getLogger(CorrelationMain.class).debug("### Rule Destination host : "+ruleDTO.getVDestHost());
					Logger.getLogger(CorrelationMain.class).debug("-----");
				}

				Logger.getLogger(CorrelationMain.class).debug("#######################################");
				
				String strKey = correlationDTO.getStrCorrID();

					// Each correlation gets its own RuleController thread. It is started and
					// stored under its correlation ID so that stopCorrelationThread can find and
					// terminate it later.
					corrThread = new RuleController(correlationDTO);
					
					// START CORRELATION & PUT INTO HASHTABLE
					corrThread.start();
					htThreadIndex.put(strKey, corrThread);

			}
			
    	}

    	private void loadEmailProperties() {
    		
    		if (correlationDao == null) {
        		correlationDao = new CorrelationDAO();
			}
    		
    		Hashtable htEmailProps = correlationDao.getEmailProperties();
    		// Settings reach CorrelationEmailer only when the DAO returns a non-empty table. A
    		// null or empty result leaves the emailer with its previous settings.
    		if (htEmailProps != null && htEmailProps.size() > 0) {
    			CorrelationEmailer.loadEmailProps(htEmailProps);
			}
    		
		}
    	
    	
	/**
	 * Does the same as loadEmailProperties, under the same rule: a null or empty result changes
	 * nothing.
	 */
	public void reloadEmailProperties() throws RemoteException {
		
		Logger.getLogger(CorrelationMain.class).debug("RELOADING EMAIL PROPERTIES");
		if (correlationDao == null) {
    		correlationDao = new CorrelationDAO();
		}
		
		Hashtable htEmailProps = correlationDao.getEmailProperties();
		if (htEmailProps != null && htEmailProps.size() > 0) {
			CorrelationEmailer.loadEmailProps(htEmailProps);
		}
		
	}
    	
    	public void stopCorrelationThread(String strCorrId) throws RemoteException{

    		Logger.getLogger(CorrelationMain.class).debug("STOP REQUEST RECEIVED. Stopping " + strCorrId);
    		try {
    			// An unknown or already stopped ID finds no entry, so the call does nothing.
    			if (htThreadIndex.get(strCorrId) != null) {
        			((RuleController)htThreadIndex.get(strCorrId)).terminate();        			
        			htThreadIndex.remove(strCorrId);
        			// Because both the thread entry and the counter are dropped, a later start
        			// reloads the count from the summary file, or starts it at zero.
        			triggeredCounter.removeCounter(strCorrId);
				}
			} catch (Exception e) {
				Logger.getLogger(CorrelationMain.class).error("Exception found while stopping correlation thread!", e);
			}
    		
    	}
    	
    	public void startIndividualThread(String strCorrId) throws RemoteException{
    		
    		Logger.getLogger(CorrelationMain.class).debug("START REQUEST RECEIVED. Adding " + strCorrId);
    		try {
    			CorrelationDAO correlationDAO = null;
    			CorrelationDTO corrDTO = null;
    			ArrayList alCorrelation = null;		
    			correlationDAO = new CorrelationDAO();
    			corrDTO = new CorrelationDTO();
    			alCorrelation = new ArrayList();

				// An empty list starts nothing. For the returned IDs, loadCounters resets the
				// in-memory count to the value in the file, or to zero when the file has no row.
				alCorrelation = correlationDAO.getSingleCorrelation(strCorrId);
				triggeredCounter.loadCounters(alCorrelation);
				for (Iterator iter = alCorrelation.iterator(); iter.hasNext();) {
					CorrelationDTO correlationDTO = (CorrelationDTO) iter.next();
					String strCorrelationIndex = correlationDTO.getStrCorrID();
					// Start a new thread and put it into the hashtable
					corrThread = new RuleController(correlationDTO);
					corrThread.start();
					htThreadIndex.put(strCorrelationIndex, corrThread);
				}

			} catch (Exception e) {
				Logger.getLogger(CorrelationMain.class).error("Exception found while starting individual thread", e);
			}
    	}
    	
    	public void editCorrelationThread(String strCorrId) throws RemoteException{
    		Logger.getLogger(CorrelationMain.class).debug("EDIT REQUEST RECEIVED. Editing " + strCorrId);
			try {
    			// Stopping comes first: it terminates and removes the old thread and its counter,
    			// so the definition reloaded by startIndividualThread runs alone under the same
    			// ID. Each of the two calls catches its own exceptions.
    			stopCorrelationThread(strCorrId);
       			startIndividualThread(strCorrId);
			} catch (Exception e) {
				Logger.getLogger(CorrelationMain.class).error("Exception found while editing correlation thread", e);				
			}
    	}

    	
}
