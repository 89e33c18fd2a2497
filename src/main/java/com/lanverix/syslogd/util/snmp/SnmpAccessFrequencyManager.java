package com.lanverix.syslogd.util.snmp;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.parser.Parser;

import java.util.HashMap;
import java.util.Vector;

import org.snmp4j.smi.VariableBinding;

/**
 * This class manages statistics tracking and retrieval for an access frequency 
 * metric on specific SNMP MIB variables. This is an optional feature that can be
 * enabled and disabled using the SnmpController. 
 */
public class SnmpAccessFrequencyManager implements SnmpInterface {
	
	// instance management
	public static SnmpAccessFrequencyManager accessManager = null;
	
	// container for storing access frequency numbers
	private HashMap<String,Integer> accessCounts = new HashMap<String,Integer>();
	
	// oid key to table name mapping
	private HashMap<String,String> oidKeyToTableName = new HashMap<String,String>();
	
	/**
	 * Shared helper that decides whether a value string is itself an OID.
	 */
	private SnmpUtils utils = new SnmpUtils();
	
	/**
	 * Retrieves the single instance of the class
	 * 
	 * @return returns the single instance of the class
	 */
	public static SnmpAccessFrequencyManager getInstance() {
		// Lazy creation is not synchronized, so two first callers on different threads could each
		// build an instance.
		if (accessManager == null) {
			accessManager = new SnmpAccessFrequencyManager();
		}
		return accessManager;
	}

	/**
	 * Receives initialization information for access statistics.
	 * Stores the oidKeyToTableName values into the respective container
	 * 
	 * @param oidKeyToTableName  - HashMap of oid key to table name mapping
	 * @param deviceBeanNames   - not used by this manager
	 */
	public void processVariables(HashMap<String, String> oidKeyToTableName,
			HashMap<String, String> deviceBeanNames) {
		// The map is kept by reference, not copied, so later changes by the caller show up here.
		this.oidKeyToTableName = oidKeyToTableName;
	}

	/**
	 * Hook only not in use
	 */
	public void start() {
		
	}

	/**
	 * This method retrieves a set of variables contained within a SNMP pdu. It then
	 * updates the respective access frequency counter for each variable. If the variable
	 * value is an OID, that OID is counted, otherwise the variable's own OID is counted.
	 */
	public void processTrap(String source, Vector<VariableBinding> vb, Parser parser) {
		// Null or empty bindings leave the counters untouched.
		if (vb != null && vb.size() > 0) {
			for (int index = 0; index < vb.size(); index++) {
				VariableBinding variable = vb.get(index);
				// check variable
				if (utils.isAnOid(variable.toValueString())) {
					incrementAccessCount(source, variable.toValueString());
				} else {
					incrementAccessCount(source, variable.getOid().toString());
				}
			}
		}
	}
	
	/**
	 * This method updates the respective access count statistics. It increases
	 * the count if the oid variable is already in the statistical container. If it is not
	 * in the container then it adds the variable to the container.
	 */
	private void incrementAccessCount(String source, String oidValue) {
		// Any failure is logged and only that one OID loses its count; the loop continues.
		try {
			if (accessCounts.containsKey(oidValue)) {
				Integer value = accessCounts.get(oidValue);
				value++;
				accessCounts.put(oidValue, value);
			} else {
				accessCounts.put(oidValue, new Integer(1));
			}
		} catch (Exception e) {
			Logger.getLogger(SnmpAccessFrequencyManager.class).
					error("Unable to process variable binding for device-"+source+", oid-"+oidValue);
		}
	}
	
	/**
	 * Clears the access statistic counters
	 */
	public void clearAccessCounts() {
		accessCounts.clear();
	}
	
	/**
	 * Retrieves a map of the statistical data for all counted OIDs
	 * 
	 * @return Returns a HashMap containing the oid,accessCount 
	 * counter values and resets its counter 
	 */
	public HashMap<String,Integer> getContainer() {
		// Copy then clear gives the caller a snapshot and starts a new counting period; counts
		// made between the two calls are lost if another thread writes here.
		HashMap<String,Integer> accessClone = (HashMap<String,Integer>)accessCounts.clone();
		accessCounts.clear();
		return accessClone;
	}
	
	/**
	 * Retrieves an internal container
	 */
	public HashMap<String, String> getOidKeyToTableNameContainer() {
		return oidKeyToTableName;
	}

	/**
	 * Hook only not in use
	 */
	public void processOid(String oid) {}

	/**
	 * Hook only not in use
	 */
	public void processResult(HashMap<String, String> map) {}
}
