package com.lanverix.syslogd.util.snmp;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.bean.CustomFunctionBean;
import com.lanverix.syslogd.dao.SnmpDAO;
import com.lanverix.syslogd.parser.Parser;
import com.lanverix.syslogd.parser.SnmpParser;
import com.lanverix.syslogd.parser.SnmpWalkParser;
import com.lanverix.syslogd.util.LoggingUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mvel2.MVEL;
import org.mvel2.compiler.CompiledExpression;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * This class manages object tries for SNMP MIB variable decoding. The translators
 * loaded on demand from the database are kept in the "OTHER" trie; once the number
 * of such stored translators exceeds MAX_STORED_BEAN that trie is cleared and its
 * entry count is reset.
 */
public class SnmpBeanLoaderManager implements SnmpInterface {

	/**
	 * Every translator, trie and device mapping is read through this DAO.
	 */
	private SnmpDAO snmpDAO = new SnmpDAO();

	public static SnmpBeanLoaderManager manager = null;
	private HashMap<String,String> deviceToBeanName = new HashMap<String,String>();
	private HashMap<String,Trie> beanTriesByName = new HashMap<String,Trie>();
	private HashMap<String,String> oidToTableName = new HashMap<String,String>();
	private ArrayList<String> ignoredOids = new ArrayList<String>();
	private Trie postConversionTrie = new Trie();
	private Trie functionTrie = new Trie();
	/**
	 * Device to (OID to last value) map, used to compare current and previous polls.
	 */
	private HashMap functionResultsByDevice = new HashMap();
	private Trie customFunctionTrie = new Trie();
	private Trie resetTrie = new Trie();
	
	// Utility program for SNMP processing
	private SnmpUtils utils = new SnmpUtils();
	
	/**
	 * Zero means a second translator loaded from the database already clears the OTHER trie, since
	 * the check is count > max.
	 */
	public static int MAX_STORED_BEAN = 0;
	private static int storedBeanCount = 0;
	/**
	 * Groups: 1 enterprise OID, 2 generic trap number, 3 specific trap number.
	 */
	private static Pattern v1TrapPattern = Pattern.compile("V1TRAP.*enterprise=(.*),genericTrap=(\\d+),specificTrap=(\\d+),.*");
	
	private static HashMap<String, String[]> deviceClassMethods= new HashMap<String, String[]>();
	
	/**
	 * This returns the single instance of the class
	 * @return the single instance of the class
	 */
	public static SnmpBeanLoaderManager getInstance() {
		if (manager == null) {
			manager = new SnmpBeanLoaderManager();
		}
		return manager;
	}
		
	/**
	 * Initializes the internal containers of this manager.
	 *
	 * @param tableNames - HashMap relating oid keys to the associated MIB table name
	 * @param variables - contains an HashMap of deviceIp,deviceType keys and values
	 *        for use in identifying what beans to load into memory.
	 */
	public void processVariables(HashMap<String,String>tableNames, HashMap<String,String>variables) {
		
		// Loads various class oids to table name associations
		setOidToTableName(tableNames);
		
		// This stores the device ip address to bean trie name associations for
		// specific processing.
		setDeviceBeanNames(variables);
		
		// This method loads individual class devices into their separate containers
		loadBeanTries();
		
		// This method loads processing trie's for special OID context handling
		loadPostConversionTrie();
		
		// This loads the function translation trie
		loadFunctionTrie();
		
		// This loads custom trie / functions from internal java class methods
		loadCustomFunctionTrie();
		
		// This loads the reset trie's used for resetting column values
		loadResetTrie();
		
		// This loads the device specific class/method mappings for post processing
		loadClassCustomDevices(variables);		
	}

	
	/**
	 * This stores an internal container with oidToTableName information
	 *
	 * @param oidToTableName - A HashMap used for identifying the MIB table name
	 * of an OID key when loading a translator from the database.
	 */
	private void setOidToTableName(HashMap<String,String> oidToTableName) {
		this.oidToTableName = oidToTableName;		
	}
	
	/**
	 * This method clears out all stored bean trie information and reloads the container 
	 * for device tracking.
	 */
	public void start() {
		// Clearing first removes tries of devices that no longer exist; loadBeanTries then
		// recreates OTHER empty and the stored count is not reset.
		beanTriesByName.clear();
		loadBeanTries();
	}
	
	/**
	 * This loads the internal container for storing device,deviceType information
	 * which is later used to load specific tries for device ip type decoding
	 * 
	 * @param deviceToBeanName - HashMap containing a deviceIp,deviceType information
	 */
	private void setDeviceBeanNames(HashMap<String,String> deviceToBeanName) {
		this.deviceToBeanName = deviceToBeanName;
	}
	
	/**
	 * This method loads all the different object context trie's into memory
	 * for use by the SNMP parser to decode the OIDs. It requires the setDeviceBeanNames
	 * call to be processed first in order to obtain the device bean types which
	 * load the respective tables.
	 */
	private void loadBeanTries() {
		// OTHER must exist before any lookup, as findTranslator and loadTranslatorFromDb read it
		// without a null check.
		beanTriesByName.put("OTHER",new Trie());
		// Tries are loaded per device type value, so devices sharing a type share one trie entry.
		Iterator j = deviceToBeanName.values().iterator();			
		while(j.hasNext()) { 
			snmpDAO.preloadTrieContainer((String)j.next(),beanTriesByName);
		}	
	}
	
	/**
	 * This loads the post conversion Trie that holds compiled expressions executed
	 * against the syslog fields for specific OIDs.
	 */
	private void loadPostConversionTrie() {
		postConversionTrie = snmpDAO.preloadPostConversionTrie();
	}
	
	/**
	 * This loads the functionTrie container which contains the specific results for each OID
	 * that needs a calculation result based on those OIDs
	 */
	private void loadFunctionTrie() {
		functionTrie = snmpDAO.preloadPostFunctionConversionTrie();
	}
	
	/**
	 * This loads the customFunctionTrie container which is used to contain the specific information about 
	 * internal methods that need to be invoked before storing the OID results.
	 */
	private void loadCustomFunctionTrie() {
		customFunctionTrie = snmpDAO.preloadCustomInvokedFunctions();	
	}
	
	/**
	 * Loads the resetTrie container which contains the compiled expressions used to reset
	 * syslog column values.
	 */
	private void loadResetTrie() {
		resetTrie = snmpDAO.preloadResetColumnsValueTrie();	
	}
	
	/**
	 * This loads the device type to class/method mappings used for device specific
	 * processing of the syslog fields.
	 */
	private void loadClassCustomDevices(HashMap<String,String> variables) {
		deviceClassMethods = snmpDAO.preloadClassCustomDevice2();		
	}
	
	/**
	 * This method processes a set of variables contained within an snmp trap or walk 
	 * pdu. It decodes the variables based on the preloaded MIB tries or optionally from
	 * the database if no cached values exist. The decoded values are stored into the
	 * syslog fields, post processing is applied and the result is handed back to the parser.
	 *	  
	 * @param source - contains the ipaddress of device that this SNMP trap came from
	 * @param vb - contains the variablebinding information obtained from a trap or walk
	 * @param parser -  contains the parser that handles the resulting snmp info (i.e. SnmpParser or SnmpWalkParser)
	 *	  
	 */
	public void processTrap(String source, Vector<VariableBinding> vb, Parser parser) {
		// syslog string list
		String [] syslogFields = null;
		
		// oid list
		Vector<String> oidList = new Vector<String>();
		
		// Any other parser type leaves syslogFields null, which fails at the first index and is
		// caught below.
		if (parser instanceof SnmpParser) {
			syslogFields = ((SnmpParser)parser).getDefaultSyslog();
		} else if (parser instanceof SnmpWalkParser){
			syslogFields = ((SnmpWalkParser)parser).getDefaultSyslog();
		}
		
		Object bean = null;
		String oid = "";
		String beanName = "";
		boolean foundBean = false;
		
	
		try {
			// Add oid value to VariableBinding collection if matches a special regular expression test
			// this adds new OID values for V1Traps only
			generateSpecialOidForV1Trap(vb,syslogFields[30]);
			
			for (int index = 0; index < vb.size(); index++) {
				// get specific variable binding
				VariableBinding variable = vb.get(index);
				// store oid value
				String oidValue = "";
				SnmpTranslator trans = null;
				
				// check variable
				if (utils.isAnOid(variable.toValueString())) {
					trans = findTranslator(source,variable.toValueString());
					oidValue = variable.toValueString();
				} else {
					trans = findTranslator(source,variable.getOid().toString());
					oidValue = variable.getOid().toString();
				}
				oidList.add(oidValue);
				String value = variable.toValueString();
				
				
				if(trans != null) {
					// Keys of the output map are syslog column indexes; an index outside the array
					// throws and ends processing for the whole PDU.
					Map output = trans.translateExpression(oidValue, value);
					
					// this goes through the map uses the integer represented keys to 
					//     store into syslog array objects
					for(Iterator i = output.keySet().iterator(); i.hasNext();) {
						Integer key = (Integer)i.next();
						syslogFields[key.intValue()] = String.valueOf(output.get(key));
					}
				} else {
					// Despite the name, this flags that at least one OID had no translator.
					foundBean = true;
				}
			}
		} catch (Exception e) {
			Logger.getLogger(SnmpBeanLoaderManager.class).
				error("Unable to process variable binding for device-"+source+", vb-"+vb,e);
			// On failure nothing is handed to the parser, so the trap produces no syslog record.
			return;
		}
		
		// for undeterminable oids store entire pdu for tracking	
		if (foundBean) {
			if (parser instanceof SnmpParser) {
				((SnmpParser)parser).storeUnparseablePdu();
			}
		}
		
		// Perform post variable binding processing where multiple results need to be managed in
		// addition to the initial parsing
		performPostConversionChecking(oidList,syslogFields);
		
		// Perform post conversion function based processing for the OID calculating differences from the last
		//  time it was polled and substituting the results into the syslogFields
		performPostFunctionConversion(source, vb, syslogFields);
		
		// Apply Custom function
		applyCustomFunctions(oidList,syslogFields);
		
		// Populate additional syslog fields depending on the parser type
		String sysString[] = populateSyslogFields(syslogFields,parser,source);
				
		
		// Perform class based custom alterations to the syslogstring for device specific
		//   processing
		performClassCustomDevice(sysString, parser);
		
		// Trap results go through normalization while walk results are sent directly.
		if (parser instanceof SnmpParser) {
			((SnmpParser)parser).normalizeFields(sysString);
		} else if (parser instanceof SnmpWalkParser) {
			((SnmpWalkParser)parser).sendSyslog(sysString);
		}
	}
		
	/**
	 * Generates 1 additional OID for a V1 TRAP. 
	 * 
	 * @param vb - the variable bindings the generated OID is added to
	 * @param pdu - the pdu text that is matched against the V1 trap pattern
	 */
	private void generateSpecialOidForV1Trap(Vector<VariableBinding> vb, String pdu) {
		String oidGenerated = "";
		// parse pdu and get 
		try {
			Matcher matcher = v1TrapPattern.matcher(pdu);
			// lookingAt anchors at the start of the text, so the PDU string must begin with
			// V1TRAP.
			if (matcher.lookingAt()) {
				// check and if trap ==6 then combine enterprise.specificTrap
				if (matcher.group(2) != null) {
					// Generic trap 6 is enterprise specific: e.g. enterprise 1.3.6.1.4.1.9 with
					// specific 3 gives 1.3.6.1.4.1.9.3.
					if (matcher.group(2).equals("6")) {
						if (matcher.group(1) != null && matcher.group(3) != null) {
							oidGenerated = matcher.group(1)+"."+matcher.group(3);
						}
					} else {
						if (matcher.group(2).equals("0")) {
							// Generic traps map onto the standard snmpTraps OIDs, generic n giving
							// 1.3.6.1.6.3.1.1.5.(n+1), e.g. generic 2 gives 1.3.6.1.6.3.1.1.5.3;
							// 0 is written out apart but follows the same form.
							oidGenerated = "1.3.6.1.6.3.1.1.5.1";
						} else {	
						oidGenerated = "1.3.6.1.6.3.1.1.5."+(Integer.parseInt(matcher.group(2))+1);
						}
					}
				}
				
				if (oidGenerated.length() > 0) {
					// An empty value is attached since only the OID is used for lookup.
					vb.add(new VariableBinding(new OID(oidGenerated), new OctetString("")));
				}
			}
		} catch (Exception e) {
			Logger.getLogger(SnmpBeanLoaderManager.class).
				error("Unable to generateSpecialOidForV1Trap for : "+pdu);
		}
	}
	
	/**
	 * This method finds the appropriate translator for an OID. It first looks in the device's
	 * container trie, then in the "OTHER" trie and finally queries the database. OIDs that
	 * cannot be translated are added to the ignore list.
	 *
	 * @param source - The device ipaddress for the device containing the trap variable information
	 * @param oid - The OID value being translated within the device MIB tries. 
	 */
	private SnmpTranslator findTranslator(String source, String oid) throws Exception{
		boolean foundBean = false;
		SnmpTranslator trans = null;
		// Ignored OIDs return null at once without touching tries or the database.
		if (!isIgnored(oid)) {
		
			// find Bean based on device trie else use all others and last resort is to query database
			if (deviceToBeanName.containsKey(source)) {
				// The device trie is consulted only if the device type has a loaded trie.
				if (beanTriesByName.containsKey(deviceToBeanName.get(source))) {
					Trie trie = beanTriesByName.get(deviceToBeanName.get(source));
					Object bean = trie.get(oid);
					if (bean != null && bean instanceof SnmpTranslator) {
						foundBean = true;
						trans  = (SnmpTranslator)bean;
					}
				}
			}
			//Try using all beans instead of specific bean type
			if (!foundBean) {
				Trie trie2 = beanTriesByName.get("OTHER");
				Object bean = trie2.get(oid);
				if (bean != null && bean instanceof SnmpTranslator) {
					foundBean = true;
					trans  = (SnmpTranslator)bean;
				}
			}
			// Try calling the database
			if (!foundBean) {
				trans = loadTranslatorFromDb(source, oid);
			}
			
			// A null result from any path puts the OID on the ignore list, so it is never looked
			// up again until restart.
			if (trans == null) {
				LoggingUtil.Log_Error("Bean not in DB/Memory - Unable to continue!! - "+oid+" - (added into ignored list)");
				addToIgnoreList(oid);
			}
		}
		return trans;
	}
	
	
	/**
	 * Interfacing method
	 * 
	 * Updates the device information in the container
	 */
	public void processResult(HashMap<String, String> map) {
		// update device information in container		
		for(String key : map.keySet()) {
			// Existing entries are replaced; the tries themselves are not reloaded for a new type.
			deviceToBeanName.put(key, map.get(key));
		}
	}
	
	
	/**
	 * Interfacing method
	 * 
	 * Removes a device from the container
	 */
	public void processOid(String deviceOid) {
		if (deviceToBeanName.containsKey(deviceOid)) {
			deviceToBeanName.remove(deviceOid);
		}
	}

	/**
	 * This method adds the OID value to the ignore list container for future
	 * reference purposes.
	 * 
	 * @param oid - an OID value from a variableBindings object.
	 */
	private void addToIgnoreList(String oid) {
		// add oid to ignore list
		if (!ignoredOids.contains(oid)) {
			// contains on a list is a linear scan, so cost grows with the number of ignored OIDs.
			LoggingUtil.Log_Error("Save into ignore List");
			ignoredOids.add(oid); 
		}
	}
	
	/**
	 * Checks to see if the OID value passed in is already listed in the ignore
	 * container.
	 * 
	 * @return 
	 * 	true - if the oid is in the ignore container
	 * 	false - no a new oid value
	 * 
	 * @param oid - an OID value to check if it is in the ignore container 
	 */
	private boolean isIgnored(String oid) {
		boolean ignore = false;
		
		if (ignoredOids.contains(oid)) ignore = true;
		
		return ignore;
	}
	
	/**
	 * This checks to see if the container size exceeded the MAX_STORED_BEAN limit and 
	 * needs to be cleaned out and restarted.
	 * 
	 * @return true - if the size of the container is full and needs clean out
	 *          false - if the size of the container is OK
	 */
	public boolean isFull() {
		if (storedBeanCount > MAX_STORED_BEAN) 
			return true;
		else 
			return false;
	}
	
	/**
	 * This loads a single OID translator from the database into the "OTHER" container trie. 
	 * 
	 * @param source - the device ipaddress of the device that send the trap
	 * @param oid - the OID value that needs to be in the MIB translation trie container.
	 */
	private SnmpTranslator loadTranslatorFromDb(String source, String oid) {
		SnmpTranslator translator = null;
		
		// check that Bean not full do not keep increasing bean count to save memory
		if (isFull()) {
			// The whole OTHER trie is dropped rather than evicting one entry, so all cached
			// translators must be reloaded.
			beanTriesByName.get("OTHER").clear();
			storedBeanCount = 0;
		}
			
		// retrieve OID table name
		String tableOid = utils.convertOidIntoKey(oid);
		// Without a table mapping for the OID key no database call is made and null is returned.
		String table = oidToTableName.get(tableOid);
		
		
		if (table != null) {
			// call database
			translator = snmpDAO.loadSingleOid2(oid,table);
			if(translator != null) {
				// store trie in bean
				beanTriesByName.get("OTHER").put(translator.getOid(),translator);
				storedBeanCount++;
			} else {
				addToIgnoreList(oid);
			}
		}
		return translator;
	}
		
	
	/**
	 * This injects certain predefined syslog fields into the syslogFields container
	 * based on the type of Parser being used (SnmpParser or SnmpWalkParser). The actual
	 * values are provided by the respective Parsers.
	 * 
	 * @param syslogFields - an array of syslog string information in which additional 
	 *       results are inserted and/or replace any existing information 
	 * @param parser - either a SnmpParser or a SnmpWalkParser
	 * @param ip - not in use
	 * @return an array of updated syslog string information 
	 */
	private String[] populateSyslogFields(String[] syslogFields, Parser parser, String ip) {
		if (parser instanceof SnmpParser) {
			// Trap results get columns 27, 15 and 29; walk results also get 6 and 8.
			syslogFields[27] = ((SnmpParser)parser).resolveField(4,"");
			syslogFields[15] = ((SnmpParser)parser).resolveField(0,syslogFields[7]);
			syslogFields[29] = ((SnmpParser)parser).resolveFieldWith(2,syslogFields[5],syslogFields[7]);
		} else if (parser instanceof SnmpWalkParser) {
			syslogFields[27] = ((SnmpWalkParser)parser).translateField(4,"");
			syslogFields[6] = ((SnmpWalkParser)parser).translateField(1,syslogFields[5]);
			syslogFields[8] = ((SnmpWalkParser)parser).translateField(1,syslogFields[7]);
			syslogFields[15] = ((SnmpWalkParser)parser).translateField(0,syslogFields[7]);
			syslogFields[29] = ((SnmpWalkParser)parser).translateField(2,syslogFields[5],syslogFields[7]);
		}		
		return syslogFields;
	}
	
	/**
	 * This method executes the post conversion expressions registered for the processed
	 * OIDs against the syslog fields.
	 * 
	 * @param oidList - contains all the different oid's obtained from the vb sent into SNMP processing
	 * @param syslogFields - contains the current syslogFields containing the mapped oid information	
	 */
	private void performPostConversionChecking(Vector<String> oidList, String[] syslogFields) {
		String oid = "";
		try {
			
			for(int i =0;i < oidList.size();i++) {
				oid = oidList.get(i);
				
				// Each script runs against the whole field array, so scripts can overwrite any
				// column.
				CompiledExpression script = (CompiledExpression)postConversionTrie.get(oid);
				if(script != null) {
					MVEL.executeExpression(script, syslogFields);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(SnmpBeanLoaderManager.class).
				error("Unable to performPostConversionChecking for "+oid,e);
		}		
	}	
	
	/**
	 * This method runs the function translators of the OIDs in the vb. The values of the
	 * previous run for a device are remembered; on later runs each function translator
	 * expression is executed with the current value, the previous value, the syslog fields
	 * and the expression column. Newly seen OIDs get their columns reset through the resetTrie.
	 * 
	 * @param device - contains the ipaddress for the device being processed
	 * @param vb - contains the variableBinding information from the trap
	 * @param syslogFields - contains an array of string data for the respective context fields
	 */
	private void performPostFunctionConversion(String device, Vector<VariableBinding> vb, String[] syslogFields) {
		SnmpFunctionTranslator bean = null;
		String oid = "";
		String columnType = "";
		HashMap oidValue = new HashMap();
		Object o = null;
		
		try {
			// if no previous function processed then just run this device as initial run
			if ((functionResultsByDevice.size() == 0) || (!functionResultsByDevice.containsKey(device))) {
					
				// store latest values of oids that have a function translator
				for(int i =0;i < vb.size();i++) {	
					VariableBinding variable = vb.get(i);
					oid = variable.getOid().toString();
					bean = (SnmpFunctionTranslator)functionTrie.get(oid);
					
					// see if current OID has post conversion context 
					if (bean != null) {
						oidValue.put(oid, variable.toValueString());
						// perform column reset if needed
						performColumnValueReset(oid, syslogFields);
					}
				}
				
				// put the current oid values into specific device id
				if (oidValue.size() > 0) {
					functionResultsByDevice.put(device,oidValue);
				}				
			} else {
				
				for(int i =0;i < vb.size();i++) {	
					VariableBinding variable = vb.get(i);
					oid = variable.getOid().toString();
					String value = variable.toValueString();
					bean = (SnmpFunctionTranslator)functionTrie.get(oid);
					
					// An OID with a stored previous value always has a translator, so bean is not
					// null here.
					if (((HashMap<String,String>)functionResultsByDevice.get(device)).get(oid) != null) {
						
						// iterate through number of expressions to run through trie
						for(int index0 = 0;index0 < bean.getExpCols().length;index0++) {
							try {
								// Values must parse as long, e.g. current 150 with previous 100
								// lets an expression compute 50; a non-numeric value skips just
								// that expression.
								Map<String,Object> input = buildFunctionArguments(Long.parseLong(value),
										Long.parseLong(((HashMap<String,String>)functionResultsByDevice.get(device)).get(oid)),
										syslogFields,bean.getExpCols()[index0]);
								bean.executeExpressions(input);
							} catch (Exception e) {
								Logger.getLogger(SnmpBeanLoaderManager.class).
								error("Unable to performPostFunctionConversionChecking for "+oid,e);
							}
						}
					}
					
					
					// remember the current value for this device if the oid has a function translator
					
					if (bean != null) {
						if (functionResultsByDevice.containsKey(device)) {
							
							HashMap<String,String> oids = (HashMap)functionResultsByDevice.get(device);
							// if oid not already there then try to reset the value if exists
							if (!oids.containsKey(oid)) {
								performColumnValueReset(oid, syslogFields);
							}
							// Stored after the expressions run so they see the previous poll's
							// value.
							oids.put(oid, variable.toValueString());
						} 
						
						
					} 
				}
			}
		} catch (Exception e) {
			Logger.getLogger(SnmpBeanLoaderManager.class).
				error("Unable to performPostFunctionConversionChecking for "+oid,e);
		}		
	}
	
	
	
	/**
	 * This method invokes the custom functions registered for the processed OIDs and
	 * stores their results into the configured syslog field columns.
	 * 
	 * @param oidList - contains all the different oid's obtained from the vb sent into SNMP processing
	 * @param syslogFields - contains the current syslogFields containing the mapped oid information
	 */
	private void applyCustomFunctions(Vector<String> oidList, String[] syslogFields) {
		Object o = null;
		ArrayList arg = new ArrayList();
		String updatedValue;
	
		for(int i =0;i < oidList.size();i++) {
			
			if (customFunctionTrie.get(oidList.get(i)) != null) {
				// get bean value for custom operations
				CustomFunctionBean bean = 
					(CustomFunctionBean)customFunctionTrie.get(oidList.get(i));
							
				// get functions invocation information
				String[] invokeFunctions = bean.getInvoke_functions();
				
				// go through each invoke function
				for (int index = 0; index < invokeFunctions.length; index++) {
					ArrayList functionArguments = new ArrayList();
					// contains a singular column reference
					if (bean.getStore_columns()[index].indexOf(";") == -1) {
						// A single column number is passed as one argument.
						functionArguments.add(syslogFields[Integer.parseInt(bean.getStore_columns()[index])]);
					} else {
						// contains multiple column references
						String[] refeFields = bean.getStore_columns()[index].split(";");
						for (int index0 = 0; index0 < refeFields.length; index0++) {
							// With several columns, the field of each listed column number is
							// passed in the listed order.
							functionArguments.add(syslogFields[Integer.parseInt(refeFields[index0])]);
						}
					}
					
					// reflect call
					updatedValue = utils.reflect(invokeFunctions[index], functionArguments);
					
					// store this operations results
					syslogFields[Integer.parseInt(bean.getSave_columns()[index])] = updatedValue;
				}
			}
		}	
	}
	
	/**
	 * Builds the argument map for executing a function translator expression. 
	 * 
	 * @param newValue - the new value contained within the current processed vb container
	 * @param oldValue - the old value from the previous vb results obtained using current functionResultsByDevice key
	 * @param syslogFields - the syslogField values contained within this processing object
	 * @param columnType - the expression column passed as "index"
	 * 
	 * @return a map containing the keyName,keyValue pairs for the expression execution
	 */
	private Map buildFunctionArguments(long newValue, long oldValue, String[] syslogFields, int columnType) {
		Map input = new HashMap();
		input.put("current",new Long(newValue));
		input.put("previous",new Long(oldValue));
		input.put("syslog",syslogFields);
		input.put("index",new Integer(columnType));
		
		return input;
	}

	/**
	 * This method executes the reset expression registered for an OID against the
	 * syslog fields, if any.
	 * 
	 * @param oid - the current oid being processed from the current vb 
	 * @param syslogFields - an string array of syslogFields
	 */
	private void performColumnValueReset(String oid, String[] syslogFields) {
		try {
			CompiledExpression script = (CompiledExpression)resetTrie.get(oid);
			if (script != null) {
				MVEL.executeExpression(script, syslogFields);
			}
		} catch (Exception e) {
			Logger.getLogger(SnmpBeanLoaderManager.class).
			error("Unable to performColumnValueResetConversion for "+oid,e);
		}
	}

	/**
	 * This method performs device specific processing on a trap by trap basis by invoking
	 * the class method mapped to the device type with the syslog fields.
	 * 
	 * @param syslogFields
	 * @param parser - The trap parser
	 */
	private void performClassCustomDevice(String[] syslogFields, Parser parser) {
		try {
			// check if device type is loaded into map
			if (parser instanceof SnmpParser) {
				String deviceType = ((SnmpParser)parser).getDevice().getStrDeviceType();
				if (deviceClassMethods.containsKey(deviceType)) {
					String[] classNameMethod = deviceClassMethods.get(deviceType);
					
					// A new instance is created on every call and the method must take a single
					// Object parameter, which receives the whole array.
					Class aClass = Class.forName(classNameMethod[0]);
					Method aMethod = aClass.getDeclaredMethod(classNameMethod[1], Object.class);
				    Object theClass = aClass.newInstance();
				    
				    aMethod.invoke(theClass, new Object[]{syslogFields});
				}
					
			}				
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getLogger(SnmpBeanLoaderManager.class).
			error("Unable to performClassCustomDevice",e);
		}
	}
	
	
}
