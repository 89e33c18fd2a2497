/*
 * Reads syslog daemon settings and device records from the database through the connection
 * inherited from BaseDAO. Every public method runs one fixed query from the constants below and
 * copies the rows into a Hashtable, list, boolean or DeviceData. Each call opens the connection
 * itself and releases the result set, statement and connection in a finally block, so no open
 * connection is carried between calls. Device rows become DeviceData objects whose SNMP fields are
 * filled only for log types 2 and 3.
 */
package com.lanverix.syslogd.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.repository.common.BaseDAO;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.data.DeviceData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * <p>Title : SyslogDAO</p>
 *
 */
public final class SyslogDAO extends BaseDAO {
	
	/** Constant to get the device data */
	private static final String DEVICE_QUERY = "select di.id,di.ip, tdm.parser, tp.protocol, tp.port, "
											+ "tdm.value , di.log_type , di.username , di.securityname , di.authenticationprotocol , "
											+ "di.authenticationpassword , di.privacyprotocol , di.privacypassword , di.community , di.engine_id , "
											+ "di.snmpversion , di.msgflag, di.snmptrap_port,snmptrap_protocol "
											+ " from mgmt_deviceinfo di inner join mgmt_datamaintenance tdm on di.device = tdm.value "
											+ "left join mgmt_port tp on di.pid = tp.id "
											+ "where di.branch_id = 0 ";

	/**
	 * Uses the same joins as DEVICE_QUERY but picks one device by id, with no branch filter. The
	 * inner join drops devices whose device value has no mgmt_datamaintenance row. The left join
	 * keeps devices without a port row, leaving protocol and port null.
	 */
	private static final String DEVICE_BY_ID_QUERY = "select di.id,di.ip, tdm.parser, tp.protocol, tp.port, "
		+ " tdm.value , di.log_type , di.username , di.securityname , di.authenticationprotocol , "
		+ "di.authenticationpassword , di.privacyprotocol , di.privacypassword , di.privacypassword , di.community , di.engine_id , "
		+ "di.snmpversion , di.msgflag,di.snmptrap_port,snmptrap_protocol from mgmt_deviceinfo di inner join mgmt_datamaintenance tdm on di.device = tdm.value "
		+ "left join mgmt_port tp on di.pid = tp.id where di.id = ?";
	
	/** Constant to get Intranet setting */
	private static final String INTRANET_CONFIG_QUERY = "select * from sys_config where system_name = 'sys_intranet'";
	
	/** Constant to get Ignored device */
	private static final String IGNORED_DEVICE_QUERY = "select * from sys_unhandledlog where action = " 
						+ SyslogdConstant.IGNORE_DEVICE_ACTION;
	
	/** Constant to get classification setting */
	private static final String CLASSIFICATION_QUERY = "select cid, class_ip from sys_classification "
													 + "where deleted = 'N'";
	
	/**
	 * Only the first matching row is read by getBackupRawLogStatus; the SNMP statistics query
	 * below is read the same way by getSnmpControllerStatus.
	 */
	private static final String BACKUP_RAWLOG_QUERY = "select * from sys_config where system_name='sys_rawlog' "
		+ "and const_name='backup_rawlog'";
	
	private static final String SNMP_STATISTICS_QUERY = "select * from sys_config where system_name='sys_snmp' "
		+ "and const_name='collect_statistics'";
	
	/**
	 * <p> 
	 * get classification setting
	 * </p>
	 * @return Hashtable
	 * Class ID-Class IP
	 */
	public Hashtable getClassificationSetting() {
		
		PreparedStatement prstmt = null;
		ResultSet rs = null;
		// Stays null unless a row comes back, so callers get null rather than an empty table when
		// no undeleted classification exists.
		Hashtable cSet = null;
		
		try {
			// Open a connection
			openConnection();
			
			//execute the query
			prstmt = connection.prepareStatement(CLASSIFICATION_QUERY);
			rs = prstmt.executeQuery();
			
			if (rs.next()) {
				cSet = new Hashtable();
				do {
					
					// Hashtable.put replaces an earlier value for a repeated cid, so the last row
					// wins; a null cid or class_ip makes put throw NullPointerException, which the
					// SQLException handler does not catch.
					cSet.put(rs.getString("cid"), rs.getString("class_ip"));
				
				} while (rs.next());
			}

		} catch (SQLException sqle) {
			// The error is only printed, and the method returns what was built so far: null if the
			// failure came before the first row, or a partial table if it came during the loop.
			sqle.printStackTrace();

		} finally {
			// Close the Resultset, Statement and Connection
			closeResultSet(rs);
			// Runs on success and on failure, so the connection opened above is released even when
			// the query throws.
			closeStatement(prstmt);
			closeConnection();
		}

		return cSet;

	}
	
	/**
	 * <p> 
	 * Get intranet setting.
	 * </p>
	 * @return Hashtable
	 * Constant name-Constant value
	 */
	public Hashtable getIntranetSetting(){
		
		PreparedStatement prstmt = null;
		ResultSet rs = null;
		Hashtable iSet = null;
		
		try {
			// Open a connection
			openConnection();
			//execute the query
			prstmt = connection.prepareStatement(INTRANET_CONFIG_QUERY);
			rs = prstmt.executeQuery();
			if (rs.next()) {
				iSet = new Hashtable();
				do {
					
					// Maps each sys_intranet constant name to its value, with the same
					// null-when-empty and last-row-wins rules as the classification table.
					iSet.put(rs.getString("const_name"), rs.getString("const_val"));
				
				} while (rs.next());
				
			}
			
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			closeStatement(prstmt);
			closeResultSet(rs);
			closeConnection();
		}
		
		return iSet;
		
	}
	
	/** load device data from database
	 * 
	 * @param deviceID the device id
	 * @return DeviceData Object
	 */
	public DeviceData loadDevice(int deviceID) {
		PreparedStatement prstmt = null;
		ResultSet rs = null;
		DeviceData dData = null;
		
		
		try {
			// Open a connection and get all the setting data
			openConnection();

			prstmt = connection.prepareStatement(DEVICE_BY_ID_QUERY);
			prstmt.setInt(1, deviceID);
			rs = prstmt.executeQuery();
			
			// Only the first row is used; an id with no row makes the method return null.
			if (rs.next()) {
				dData = new DeviceData();

				dData.setIId(rs.getInt("id"));
				// getInt gives 0 when the left join found no port row, so port 0 means no port is
				// set. Protocol then comes back null and replaces the empty default.
				dData.setIPort(rs.getInt("port"));
				dData.setStrIP(rs.getString("ip"));
				dData.setStrProtocol(rs.getString("protocol"));
				dData.setStrParserFileName(rs.getString("parser"));
				dData.setStrLogType(rs.getString("log_type"));
				
				//for SNMP
	        	if (("2".equals(rs.getString("log_type"))) ||
	        		("3".equals(rs.getString("log_type"))) ) {
	        		// Log types 2 and 3 mark SNMP devices; any other value, including null, leaves
	        		// these fields at DeviceData's defaults of empty strings, 0 and false. For
	        		// example, log_type "3" sets snmp true and copies the credentials, while "1"
	        		// leaves snmp false and deviceType empty.
	        		dData.setSnmp(true);
	        		dData.setStrDeviceType(rs.getString("value"));
	        		dData.setStrSnmpSecurityname(rs.getString("securityname"));
	        		dData.setStrSnmpUsername(rs.getString("username"));
	        		dData.setStrSnmpAuthtype(rs.getString("authenticationprotocol"));
	        		// Passwords are kept as read from the table; DeviceData decrypts them only
	        		// when getStrOriginalSnmpAuthpassword or getStrOriginalSnmpPrivpassword is
	        		// called.
	        		dData.setStrSnmpAuthpasswordFromDB(rs.getString("authenticationpassword"));
	        		dData.setStrSnmpPrivtype(rs.getString("privacyprotocol"));
	        		dData.setStrSnmpPrivpasswordFromDB(rs.getString("privacypassword"));
	        		dData.setStrSnmpEngineId(rs.getString("engine_id"));
	        		dData.setStrCommunity(rs.getString("community"));
	        		dData.setStrSnmpVersion(rs.getString("snmpversion"));
	        		dData.setSnmpv3SecurityLevel(rs.getString("msgflag"));
	        		dData.setSnmpTrapPort(rs.getInt("snmptrap_port"));
	        		dData.setStrSnmpTrapProtocol(rs.getString("snmptrap_protocol"));
	        	}
	        	
	        }
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// A database error is wrapped and rethrown rather than returned as null, so a null
			// result always means no matching row.
			throw new RuntimeException("Failed to load device " + deviceID, sqle);
		} finally {
			closeStatement(prstmt);
			closeResultSet(rs);
			closeConnection();
		}
		
		return dData;
		
	}
	
	/**
	 * <p>
	 * Loads all devices of branch 0.
	 * </p>
	 * @return list of DeviceData
	 */
	public ArrayList<DeviceData> getAddedDevices() {
		PreparedStatement prstmt = null;
		ResultSet rs = null;
		DeviceData dData = null;
		// The list is created before the query, so a branch with no devices yields an empty list,
		// not null.
		ArrayList<DeviceData> list = new ArrayList<DeviceData>();
		
		try {
			// Open a connection and get all the setting data
			openConnection();
			//execute the query
			prstmt = connection.prepareStatement(DEVICE_QUERY);
			rs = prstmt.executeQuery();
			
	        // Builds one DeviceData per joined row; a device whose value matches several
	        // mgmt_datamaintenance rows appears once per match.
	        while (rs.next()) {	
	        	dData = new DeviceData();
	        	dData.setIId(rs.getInt("id"));
	        	dData.setIPort(rs.getInt("port"));
	        	dData.setStrIP(rs.getString("ip"));
	        	dData.setStrProtocol(rs.getString("protocol"));
	        	dData.setStrParserFileName(rs.getString("parser"));
	        	dData.setStrLogType(rs.getString("log_type"));
	        	
	        		//for SNMP
		        	if (("2".equals(rs.getString("log_type"))) ||
		        		("3".equals(rs.getString("log_type"))) ) {
		        		dData.setSnmp(true);
		        		dData.setStrDeviceType(rs.getString("value"));
		        		dData.setStrSnmpSecurityname(rs.getString("securityname"));
		        		dData.setStrSnmpUsername(rs.getString("username"));
		        		dData.setStrSnmpAuthtype(rs.getString("authenticationprotocol"));
		        		dData.setStrSnmpAuthpasswordFromDB(rs.getString("authenticationpassword"));
		        		dData.setStrSnmpPrivtype(rs.getString("privacyprotocol"));
		        		dData.setStrSnmpPrivpasswordFromDB(rs.getString("privacypassword"));
		        		dData.setStrSnmpEngineId(rs.getString("engine_id"));
		        		dData.setStrCommunity(rs.getString("community"));
		        		dData.setStrSnmpVersion(rs.getString("snmpversion"));
		        		dData.setSnmpv3SecurityLevel(rs.getString("msgflag"));
		        		dData.setSnmpTrapPort(rs.getInt("snmptrap_port"));
		        		dData.setStrSnmpTrapProtocol(rs.getString("snmptrap_protocol"));
		        	}
		        	// The object is added whether or not it is an SNMP device.
		        	list.add(dData);
	        }
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// As in loadDevice, the failure is rethrown, so callers never receive a partly built
			// list.
			throw new RuntimeException("Failed to load device list", sqle);
		} finally {
			closeResultSet(rs);
            closeStatement(prstmt);
            closeConnection();
		}
		
		return list;
		
	}
	
	public ArrayList getIgnoredDevices() {
		
		PreparedStatement prstmt = null;
		ResultSet rs = null;
		// Returns null when no unhandled-log row carries the ignore action, and on a database
		// error that occurs before the first row.
		ArrayList ignDevices = null;
		
		try {
			// Open a connection
			openConnection();
			
			//execute the query
			prstmt = connection.prepareStatement(IGNORED_DEVICE_QUERY);
			rs = prstmt.executeQuery();
			
			if (rs.next()) {
				ignDevices = new ArrayList();
				do {
					// Addresses are collected in result order, and duplicates are kept.
					ignDevices.add(rs.getString("device_ip"));
				
				} while (rs.next());
				
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();

		} finally {
			// Close the Resultset, Statement and Connection
			closeResultSet(rs);
			closeStatement(prstmt);
			closeConnection();
		}

		return ignDevices;

	}
	
	public boolean getBackupRawLogStatus() {

		PreparedStatement prstmt = null;
		ResultSet rs = null;
		boolean rawLogStatus = false;
		String status = "";
		
		try {
			// Open a connection
			openConnection();
			//execute the query		
			prstmt = connection.prepareStatement(BACKUP_RAWLOG_QUERY);
			rs = prstmt.executeQuery();
			
			if (rs.next()) {
				status=rs.getString("const_val");
				if (status == null || status.length() <=0 ) {
					//default false;
				} else {
					// Only the text true, in any letter case, enables backup: "TRUE" gives true,
					// "yes" or "1" give false, and a null or empty value keeps the default false.
					rawLogStatus = status.equalsIgnoreCase("true")?true:false; 
				}
				
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// After the error is logged, the method returns false, so a database failure leaves
			// raw log backup disabled.
			Logger.getLogger(SyslogDAO.class).error("Failed to read raw log backup setting, raw log backup stays off", sqle);

		} finally {
			// Close the Resultset, Statement and Connection
			closeResultSet(rs);
			closeStatement(prstmt);
			closeConnection();
		}

		return rawLogStatus;
	}	
	
	public boolean getSnmpControllerStatus() {

		PreparedStatement prstmt = null;
		ResultSet rs = null;
		boolean snmpStatus = false;
		String status = "";
		
		try {
			// Open a connection
			openConnection();
			//execute the query		
			prstmt = connection.prepareStatement(SNMP_STATISTICS_QUERY);
			rs = prstmt.executeQuery();
			
			if (rs.next()) {
				status=rs.getString("const_val");
				if (status == null || status.length() <=0 ) {
					//default false;
				} else {
					// Uses the same rule as the raw log setting: only a case-insensitive "true"
					// turns statistics collection on.
					snmpStatus = status.equalsIgnoreCase("true")?true:false; 
				}
				
			}
		} catch (SQLException sqle) {
			// The error is printed but not logged, and the method then reports false, the same as
			// a disabled setting.
			sqle.printStackTrace();

		} finally {
			// Close the Resultset, Statement and Connection
			closeResultSet(rs);
			closeStatement(prstmt);
			closeConnection();
		}

		return snmpStatus;
	}	

}
