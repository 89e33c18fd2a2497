/*
 * Stores and reads network asset discovery results in the asd_data table, which has one row per ip
 * and mac address with current and "last" values. Port details for each row are kept in
 * asd_subdata, and the discovery settings are kept under system_name 'sys_asd' in sys_config.
 * Within addAssetDataBatch, checkIpAvailability classifies each scanned device; the row is then
 * inserted or rewritten, and its port details are attached through the id that findAssetDataId
 * looks up. Other methods mark devices not found, prune rows by runtime, and feed list, detail,
 * dashboard and topology views. Caught errors are logged and turned into false, empty or null
 * results instead of being thrown.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dto.ASDAutomatedDTO;
import com.lanverix.logradarweb.struts2.dto.AssetDiscoveryDTO;
import com.lanverix.logradarweb.struts2.dto.SysConfigDTO;
import com.lanverix.logradarweb.struts2.manager.DeviceManager;
import com.lanverix.logradarweb.struts2.util.DateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Uses openConnection(), releaseConnection(), closeStatement(), closeResultSet() and the
 * connection field inherited from SysConfigDAO. Most methods open that connection, work on it and
 * release it in finally. Some sys_config reads and writes go through a separate SysConfigDAO
 * instance, while others query sys_config directly on the inherited connection.
 */
public class AssetDiscoveryActionDAO extends SysConfigDAO {

	/**
	 * Returns every sys_asd setting as name and value pairs, which getSchedulerInfo turns into a
	 * table.
	 */
	private static final String SELECT_SCHEDULER_CONFIG = "select const_name,const_val from sys_config where system_name = 'sys_asd'";

	private static final String DELETE_ALL_SUBDATA = "delete from asd_subdata";

	/**
	 * checkIpAvailability tries the next three lookups in this order: exact ip and mac, then the
	 * current mac only, then the previous mac only.
	 */
	private static final String SELECT_ASD_BY_IP_AND_MAC = "select * from asd_data where asd_ip = ? and asd_macaddress = ?";

	private static final String SELECT_ASD_BY_MAC = "select * from asd_data where asd_macaddress = ?";

	private static final String SELECT_ASD_BY_LAST_MAC = "select * from asd_data where asd_last_macaddress = ?";

	private static final String SELECT_ASD_BY_IP = "select * from asd_data where asd_ip = ?";

	/**
	 * Eight placeholders in column order; asd_alias comes last and is "-" whenever no alias is
	 * known.
	 */
	private static final String INSERT_ASD_DATA = "insert into asd_data(asd_ip, asd_hostname, asd_macaddress, asd_manufacturer, asd_os, asd_status, asd_runtime, asd_alias) values(?,?,?,?,?,?,?,?)";

	/**
	 * asd_subdata rows point at asd_data through fk_asd_data_id, so the parent id must be looked
	 * up with findAssetDataId before these inserts run.
	 */
	private static final String INSERT_ASD_SUBDATA = "insert into asd_subdata(fk_asd_data_id, asd_protocol, asd_port, asd_state, asd_service ) values(?,?,?,?,?)";

	private static final String UPDATE_ASD_BY_IP_AND_MAC = "update asd_data set asd_hostname = ?, asd_manufacturer = ?, asd_os = ?, asd_status = ?, asd_runtime = ? where asd_ip = ? and asd_macaddress = ?";

	/**
	 * Parameters 1 to 7 write the new current values, 8 to 12 the previous values kept as last_*
	 * columns, and 13 is the ip in the where clause, so every row holding that ip is rewritten.
	 */
	private static final String UPDATE_ASD_BY_IP = "update asd_data set asd_hostname = ?, asd_manufacturer = ?, asd_os = ?, asd_status = ?, asd_runtime = ?, asd_macaddress = ?, asd_alias = ?, asd_last_alias = ?, asd_last_macaddress = ?, asd_last_hostname = ?, asd_last_manufacturer = ?, asd_last_os = ? where asd_ip = ?";

	/**
	 * Takes the same first twelve parameters as UPDATE_ASD_BY_IP. Parameter 13 is the ip to set,
	 * and 14 and 15 pick the row by its old ip and mac. This lets it move a row to another ip, or
	 * rewrite just one row when several rows share an ip.
	 */
	private static final String UPDATE_ASD_WITH_IP_CHANGE = "update asd_data set asd_hostname = ?, asd_manufacturer = ?, asd_os = ?, asd_status = ?, asd_runtime = ?, asd_macaddress = ?, asd_alias = ?, asd_last_alias = ?, asd_last_macaddress = ?, asd_last_hostname = ?, asd_last_manufacturer = ?, asd_last_os = ?, asd_ip = ? where asd_ip = ? and asd_macaddress = ?";

	private static final String UPDATE_STATUS_RUNTIME_BY_IP = "update asd_data set asd_status = ?, asd_runtime = ? where asd_ip = ?";

	/**
	 * Has no where clause, so it touches every row. '-' is the marker this class uses for "no
	 * value", and SELECT_ASD_WITH_LAST_MAC skips rows that hold it.
	 */
	private static final String RESET_LAST_VALUES = "update asd_data set asd_last_hostname = '-', asd_last_alias = '-', asd_last_macaddress = '-', asd_last_manufacturer = '-', asd_last_os = '-'";

	/**
	 * device_status is '1' when the ip is also listed in mgmt_deviceinfo with branch_id 0, else
	 * '0'. The trailing space lets callers append a where clause and an order or group clause
	 * directly.
	 */
	private static final String SELECT_ASD_WITH_DEVICE_STATUS = "select *, (case when asd_ip in(select ip from mgmt_deviceinfo WHERE branch_id = 0) then '1' else '0' end) as device_status from asd_data ";

	private static final String SELECT_ASD_BY_ID = " SELECT * from asd_data where asd_data_id = ?";

	private static final String SELECT_ID_BY_IP_AND_MAC = "select asd_data_id from asd_data where asd_ip = ? and asd_macaddress = ?";

	private static final String SELECT_ALIAS_BY_IP_AND_MAC = "select asd_alias from asd_data where asd_ip = ? and asd_macaddress = ?";

	/**
	 * lpad pads the port text to five characters with '0', so ports sort numerically: "80" becomes
	 * "00080" and comes before "443", which becomes "00443". Grouping by asd_port keeps one row
	 * per port.
	 */
	private static final String SELECT_SUBDATA_BY_ID = "select * from asd_subdata where fk_asd_data_id = ? group by asd_port order by lpad(asd_port,5,0)";

	private static final String SELECT_CLASSIFICATIONS = "select name, class_ip from sys_classification where deleted = 'N'";

	private static final String UPDATE_ALIAS_BY_ID = "update asd_data set asd_alias = ? where asd_data_id = ?";

	/**
	 * The count is aliased as a column so the dashboard can read it by name.
	 */
	private static final String COUNT_BY_STATUS = "select asd_status, count(asd_status)as count from asd_data group by asd_status";

	private static final String DELETE_ASD_BY_ID = "delete from asd_data where asd_data_id = ?";

	/**
	 * Keeps only the rows whose asd_runtime equals the given run stamp, compared as an exact
	 * string.
	 */
	private static final String DELETE_NOT_IN_RUNTIME = "delete from asd_data where asd_runtime <> ?";

	private static final String SELECT_STATUS_BY_STATUS = "select asd_status from asd_data where asd_status = ?";

	private static final String SELECT_ASD_WITH_LAST_MAC = "select * from asd_data where asd_last_macaddress <> '-'";

	/**
	 * Lists each mac address held by more than one row; deleteDuplicateMacAddress pairs it with
	 * DELETE_DUPLICATE_MAC_BY_RUNTIME.
	 */
	private static final String SELECT_DUPLICATE_MACS = "select asd_macaddress, count(asd_macaddress) as count from asd_data group by asd_macaddress having count > 1";

	private static final String DELETE_DUPLICATE_MAC_BY_RUNTIME = "delete from asd_data where asd_macaddress = ? and asd_runtime <> ?";

	/**
	 * Lists the ip and mac pairs that appear in exactly one row.
	 */
	private static final String SELECT_UNIQUE_IP_MAC = "select asd_ip, asd_macaddress, count(asd_macaddress) as count from asd_data group by asd_ip, asd_macaddress having count = 1";

	private static final String UPDATE_RUNTIME_BY_MAC = "update asd_data set asd_runtime = ? where asd_macaddress = ?";

	/**
	 * The ip is fixed and the result grouped by it. So it yields one row carrying the count when
	 * the ip exists, and no row at all when it does not. addAssetDataBatch relies on rs.next() to
	 * tell these cases apart.
	 */
	private static final String COUNT_BY_IP = "select asd_ip, count(asd_ip) as count from asd_data where asd_ip = ? group by asd_ip";

	private static final String UPDATE_STATUS_BY_IP_AND_MAC = "update asd_data set asd_status = ? where asd_ip = ? and asd_macaddress = ?";

	private static final String SELECT_OTHER_IP_SAME_MAC = "select * from asd_data where asd_macaddress = ? and asd_ip <> ?";

	/**
	 * The left join keeps every branch 0 device from mgmt_deviceinfo; asd_alias comes back null
	 * when no asd_data row has its ip.
	 */
	private static final String SELECT_DEVICES_WITH_ALIAS = " SELECT ip, devicename, asd_alias FROM mgmt_deviceinfo LEFT JOIN asd_data ON asd_ip = ip WHERE branch_id = 0";

	private static final String UPDATE_ALIAS_BY_IP = "update asd_data set asd_alias = ? where asd_ip = ?";

	private static final String SELECT_STATUS_BY_ID = "select asd_status from asd_data where asd_data_id = ?";

	/**
	 * Matches the last_run_date constant without filtering on system_name, and formats it as
	 * dd-mm-yyyy followed by a 24-hour time.
	 */
	private static final String SELECT_LAST_RUN_DATE = "select date_format(const_val,'%d-%m-%Y %H:%i:%s')as scandate from sys_config where const_name='last_run_date'";

	/**
	 * Counts asd_data rows whose own status is 'In Progress'; this is separate from the run status
	 * kept in sys_config.
	 */
	private static final String COUNT_IN_PROGRESS = "select count(*)  from asd_data where asd_status='In Progress'";

	/**
	 * Finds a row only while the sys_asd status constant holds 'In Progress'. saveConfiguration
	 * writes that value when running is true, and updateRunStatus can write it too.
	 */
	private static final String SELECT_SCAN_IN_PROGRESS = " SELECT * FROM sys_config WHERE system_name='sys_asd' AND const_name='status'AND const_val='In Progress'";

	/**
	 * This method will retrieve the configured DHCP type.
	 * 
	 * @return String, null if it could not be retrieved
	 */
	public String getRadioButtonValue() {

		// Reads the sys_asd "dhcp" constant, the same one isConfigurationAdded checks. The null
		// start value is what the caller gets if that read throws.
		String strRadioButtonValue = null;
		try {
			SysConfigDAO sysConfigDAO = new SysConfigDAO();
			strRadioButtonValue = sysConfigDAO.getConstantValue("sys_asd", "dhcp");
			return strRadioButtonValue;

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving DHCP Type.", e);
			return strRadioButtonValue;

		}
	}

	/**
	 * This method is used to get the asset discovery settings from
	 * 'sys_config'.
	 * 
	 * @return Hashtable of constant name to constant value, empty if nothing
	 *         was found
	 */
	public Hashtable getSchedulerInfo() {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Hashtable hash = new Hashtable();

		try {
			openConnection();
			pstmt = connection.prepareStatement(SELECT_SCHEDULER_CONFIG);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// Hashtable rejects null values, so a null const_val is stored as "". Rows with
				// the same const_name overwrite each other, and the last one read wins.
				hash.put(rs.getString("const_name"), (rs.getString("const_val") == null) ? "" : rs.getString("const_val"));
			}
			
			// The finally block still runs after this return, closing the result set and statement
			// and releasing the connection. Only SQLException is caught; other exceptions reach
			// the caller after the cleanup.
			return hash;
		} catch (SQLException sql) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving asset discovery automated scheduler details.", sql);
			return hash;
		} finally {
			closeStatement(pstmt);
			closeResultSet(rs);
			releaseConnection();
		}
	}

	/**
	 * This method is to delete all the records from the table 'asd_subdata'.
	 * 
	 * @return boolean
	 */
	public boolean lookupDataSource() {
		boolean status = true;
		Statement pstmt = null;
		try {
			openConnection();
			pstmt = connection.createStatement();
			// Removes every asd_subdata row in one statement. The scan methods below then add port
			// rows again for each device they store.
			pstmt.execute(DELETE_ALL_SUBDATA);
		} catch (Exception e) {
			status = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when deleting all records from asd_subdata table.", e);
			return status;
		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}
		// Returns true unless execute threw.
		return status;
	}

	/**
	 * This method is to retrieve the email(s) to which the asset discovery
	 * notification will be sent
	 * 
	 * @return ArrayList String list
	 */
	public ArrayList getEmailList() {
		String strEmail = "";
		ArrayList arrEmail = new ArrayList();
		try {
			SysConfigDAO sysConfigDAO = new SysConfigDAO();
			strEmail = sysConfigDAO.getConstantValue("sys_asd", "email");
			// The stored value is split on commas without trimming: "first,second" gives two
			// entries, while "first, second" keeps the leading space on " second". An empty stored
			// value gives one empty entry, because split returns the whole string when no comma is
			// found.
			String[] arrEmails = strEmail.split(",");
			for (int intIndex = 0; intIndex < arrEmails.length; intIndex++) {
				arrEmail.add(arrEmails[intIndex].toString());
			}

		} catch (Exception e) {
			// On any exception the entries added so far are returned; the list is empty when the
			// failure happens before the loop.
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving email notification list.", e);
			return arrEmail;
		}
		return arrEmail;
	}

	/**
	 * 
	 * This method is to check the availability of the given ip and mac
	 * address in asd_data table. If both exist the status is 'online'. If only
	 * the mac address exists, either as current or as last mac address, the
	 * status is 'ip changed'. Otherwise the status is 'new'.
	 * 
	 * @param strIPAddress
	 * @param strMacAddress
	 * @return Ip Address availability status (online, ip changed, new)
	 */
	public String checkIpAvailability(String strIPAddress, String strMacAddress, Connection connection) {

		String strIPAddressStatus = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			// Uses the caller's connection and never releases it, closing only its own statements
			// and result sets. This lets it run inside addAssetDataBatch's open transaction and
			// see the rows written there.
			pstmt = connection.prepareStatement(SELECT_ASD_BY_IP_AND_MAC);
			pstmt.setString(1, strIPAddress); // Ip
			pstmt.setString(2, strMacAddress); // macaddress
			rs = pstmt.executeQuery();
			// A row with both values means the device is already known at this ip, so it is
			// "online".
			if (rs.next()) {
				strIPAddressStatus = "online";
			} else {
				// pstmt and rs are reused for each fallback query. Each fallback therefore closes
				// the previous pair first, because finally only closes the last one.
				closeResultSet(rs);
				closeStatement(pstmt);
				pstmt = connection.prepareStatement(SELECT_ASD_BY_MAC);
				pstmt.setString(1, strMacAddress);
				rs = pstmt.executeQuery();
				// The mac is recorded under another ip, so the device counts as having moved: "ip
				// changed".
				if (rs.next()) {
					strIPAddressStatus = "ip changed";
				} else {
					closeResultSet(rs);
					closeStatement(pstmt);
					// A row whose previous mac equals this one also counts as "ip changed". That
					// mac was displaced from its ip by another device in an earlier run.
					pstmt = connection.prepareStatement(SELECT_ASD_BY_LAST_MAC);
					pstmt.setString(1, strMacAddress);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						strIPAddressStatus = "ip changed";
					} else {
						// The mac has never been recorded as current or previous. The ip itself
						// may still be held by another row, and addAssetDataBatch handles that
						// case.
						strIPAddressStatus = "new";
					}
				}
			}

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when checking ip availability [IP: " + strIPAddress + ", Macaddress :" + strMacAddress + "].", e);
			// After an exception the method returns the empty start value, which is none of "new",
			// "ip changed" or "online".
			return strIPAddressStatus;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
		}

		return strIPAddressStatus;
	}

	/**
	 * This method is to check whether is there any other ip using the same
	 * mac address.
	 * 
	 * @param strMacAddress
	 *            MAC Address
	 * @param strIPAddress
	 *            IP Address
	 * @return HashTable with the alias and ip of the other device, null if
	 *         none was found
	 */
	public Hashtable getDevicesWithSameMac(String strMacAddress, String strIPAddress) {
		Hashtable hshDeviceHash = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			openConnection();
			// Only the first matching row is read. If several other ips share the mac, the result
			// describes just one of them.
			pstmt = connection.prepareStatement(SELECT_OTHER_IP_SAME_MAC);
			pstmt.setString(1, strMacAddress);
			pstmt.setString(2, strIPAddress);
			rs = pstmt.executeQuery();

			if (rs.next()) {
			
				// The table is created only when a row is found, so null means no other ip uses
				// the mac. It also means an error occurred before any row was read.
				hshDeviceHash = new Hashtable();
				hshDeviceHash.put("asd_alias", rs.getString("asd_alias"));
				hshDeviceHash.put("asd_ip", rs.getString("asd_ip"));
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving device ip(s) which uses the same macaddress.[Macadress: " + strMacAddress + ", IP: " + strIPAddress + "].", e);
			return hshDeviceHash;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}
		return hshDeviceHash;
	}

	/**
	 * This method is to update the ip address availability. Devices without
	 * host name or in 'conflict' only get their status updated, the others
	 * get all their details updated. For updated devices which are neither
	 * 'not found' nor 'conflict' the port details are added to asd_subdata.
	 * 
	 * @param arrNotScannedList
	 *            devices whose availability is updated
	 * @param arrDataToSave
	 *            scanned devices holding the port details
	 */
	@SuppressWarnings("resource")
	public boolean updateIpAvailabilityBatch(ArrayList arrNotScannedList, ArrayList arrDataToSave) {

		boolean blnUpdated = true;
		PreparedStatement pstmtUpdate = null;
		PreparedStatement pstmtUpdateWithChange = null;
		PreparedStatement pstmtInsertSub = null;
		AssetDiscoveryDTO assetDiscoveryDTO;

		int intUpdated = 0;

		try {
			openConnection();
			// Both update statements are prepared once before the loop and reused for every item.
			// Only the port insert is prepared again, once per matching scanned device.
			pstmtUpdate = connection.prepareStatement(UPDATE_STATUS_BY_IP_AND_MAC);
			pstmtUpdateWithChange = connection.prepareStatement(UPDATE_ASD_WITH_IP_CHANGE);

			for (int intArrayIndex = 0; intArrayIndex < arrNotScannedList.size(); intArrayIndex++) {
				// Reset for each item so the row count from the previous device cannot trigger
				// port inserts for this one.
				intUpdated = 0;
				assetDiscoveryDTO = (AssetDiscoveryDTO) arrNotScannedList.get(intArrayIndex);

				// Items without a host name, or marked "conflict", only get their status changed,
				// matched by their current ip and mac. getStrStatus() must be non-null for this
				// test.
				if (assetDiscoveryDTO.getStrHostName() == null || assetDiscoveryDTO.getStrStatus().equals("conflict")) {
					// MultiIP using same mac/ip
					pstmtUpdate.setString(1, assetDiscoveryDTO.getStrStatus());
					pstmtUpdate.setString(2, assetDiscoveryDTO.getStrIPAddress());
					pstmtUpdate.setString(3, assetDiscoveryDTO.getStrMacAddress());
					intUpdated = pstmtUpdate.executeUpdate();

				} else {
					// IP changed
					DateUtil dateUtil = new DateUtil();
					// Parameters 1 to 5 write the new details, with the current time formatted as
					// yyyy-MM-dd HH:mm:ss as the runtime. Parameters 6 and 7 take the item's mac
					// and alias, and 8 to 12 clear the last_* values to "-".
					pstmtUpdateWithChange.setString(1, assetDiscoveryDTO.getStrHostName());
					pstmtUpdateWithChange.setString(2, assetDiscoveryDTO.getStrManufacturer());
					pstmtUpdateWithChange.setString(3, assetDiscoveryDTO.getStrOS());
					pstmtUpdateWithChange.setString(4, assetDiscoveryDTO.getStrStatus());
					pstmtUpdateWithChange.setString(5, dateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
					pstmtUpdateWithChange.setString(6, assetDiscoveryDTO.getStrMacAddress());
					pstmtUpdateWithChange.setString(7, assetDiscoveryDTO.getStrAlias());
					pstmtUpdateWithChange.setString(8, "-");
					pstmtUpdateWithChange.setString(9, "-");
					pstmtUpdateWithChange.setString(10, "-");
					pstmtUpdateWithChange.setString(11, "-");
					pstmtUpdateWithChange.setString(12, "-");
					pstmtUpdateWithChange.setString(13, assetDiscoveryDTO.getStrIPAddress());
					pstmtUpdateWithChange.setString(14, assetDiscoveryDTO.getStrLastIPAddress());
					pstmtUpdateWithChange.setString(15, assetDiscoveryDTO.getStrLastMacAddress());
					intUpdated = pstmtUpdateWithChange.executeUpdate();
				}

				// Zero means no row matched the where clause, so no port details are stored for
				// this item.
				if (intUpdated > 0) {
					// Items with status "not found" or "conflict" are skipped here, so no port
					// rows are added for them.
					if (assetDiscoveryDTO.getStrStatus().equals("not found") || assetDiscoveryDTO.getStrStatus().equals("conflict"))
						continue;

					// add the port details of the matching scanned device
					for (int intDataToSaveIndex = 0; intDataToSaveIndex < arrDataToSave.size(); intDataToSaveIndex++) {
						AssetDiscoveryDTO dataToSaveDTO = (AssetDiscoveryDTO) arrDataToSave.get(intDataToSaveIndex);

						// A scanned entry matches when both its ip and its mac equal the item's.
						// The row id is then read through the same connection.
						if (dataToSaveDTO.getStrIPAddress().equals(assetDiscoveryDTO.getStrIPAddress()) && dataToSaveDTO.getStrMacAddress().equals(assetDiscoveryDTO.getStrMacAddress())) {
							String strAssetID = findAssetDataId(dataToSaveDTO.getStrIPAddress(), dataToSaveDTO.getStrMacAddress(), connection);
							if (strAssetID != null && !strAssetID.equals("")) {
								// Closes the statement from an earlier match before preparing a
								// new one, so at most one insert statement is open at a time.
								closeStatement(pstmtInsertSub);
								pstmtInsertSub = connection.prepareStatement(INSERT_ASD_SUBDATA);

								ArrayList<String> strArrPort = dataToSaveDTO.getArrPort();
								ArrayList<String> strArrService = dataToSaveDTO.getArrService();
								ArrayList<String> strArrState = dataToSaveDTO.getArrState();
								ArrayList<String> strArrProtocol = dataToSaveDTO.getArrProtocol();

								// The four lists are read in parallel by index, and the protocol
								// list sets the count. The port, state and service lists must be
								// at least as long, or an index error ends the method with false.
								for (int intInnerIndex = 0; intInnerIndex < strArrProtocol.size(); intInnerIndex++) {
									pstmtInsertSub.setInt(1, Integer.parseInt(strAssetID));
									pstmtInsertSub.setString(2, strArrProtocol.get(intInnerIndex));
									pstmtInsertSub.setString(3, strArrPort.get(intInnerIndex));
									pstmtInsertSub.setString(4, strArrState.get(intInnerIndex));
									pstmtInsertSub.setString(5, strArrService.get(intInnerIndex));
									pstmtInsertSub.addBatch();
								}

								// Sends one batch per matching scanned device before the search
								// continues.
								pstmtInsertSub.executeBatch();
							}
						}
					}

				}
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating ip availability.", e);
			// Any exception returns false. Updates already executed are not rolled back by this
			// method.
			return false;
		} finally {
			closeStatement(pstmtUpdate);
			closeStatement(pstmtUpdateWithChange);
			closeStatement(pstmtInsertSub);
			releaseConnection();
		}
		// blnUpdated is never set to false in this method, so reaching this line means true.
		return blnUpdated;
	}

	/**
	 * This method is to add the asset discovery data into asd_data table while
	 * scanning. A status will beadded to mark whether the ip address has
	 * previously present in scanned list or whether it is a new one or whether
	 * it is the changed ip
	 * 
	 */

	@SuppressWarnings("resource")
	public boolean addAssetDataBatch(ArrayList arrOnlineIP, String strRunTime) {

		boolean blnInserted = true;
		ResultSet rs = null;
		PreparedStatement pstmtAddData = null;
		PreparedStatement pstmtAddSub = null;

		try {
			openConnection();
			// The whole list is stored in one transaction, and this method never calls commit.
			// Under JDBC, switching auto-commit back on in finally commits the open transaction.
			// Each rollback path undoes everything written so far for every device in the list.
			connection.setAutoCommit(false);
			for (int intArrayIndex = 0; intArrayIndex < arrOnlineIP.size(); intArrayIndex++) {

				AssetDiscoveryDTO assetDataDTO = (AssetDiscoveryDTO) arrOnlineIP.get(intArrayIndex);
				// These are declared inside the loop so no value from one device carries over to
				// the next.
				String strAssetDataId = "";
				String strAlias = "";
				String strAliasTemp = "";
				String strMacTemp = "";
				String strVendorTemp = "";
				String strOSTemp = "";
				String strHostNameTemp = "";
				int intInsertedData = 0;

				// Classification uses this transaction's connection, so rows written for earlier
				// devices in the list are already visible to it.
				String strIPAddressStatus = checkIpAvailability(assetDataDTO.getStrIPAddress(), assetDataDTO.getStrMacAddress(), connection);

				// new device, ip changed device
				if ("new".equals(strIPAddressStatus)) {
					// add new data
					closeResultSet(rs);
					// Closes the previous device's statement before preparing a new one.
					closeStatement(pstmtAddData);

					// check whether the ip address has already been used, this
					// is applicable to
					// multilip's
					strAliasTemp = "-";
					// These hold the previous occupant of the ip, to be saved as last_* values.
					// They stay "-" when no row holds the ip.
					strMacTemp = "-";
					strVendorTemp = "-";
					strOSTemp = "-";
					strHostNameTemp = "-";

					// A "new" mac can still turn up on an ip that a row already holds. COUNT_BY_IP
					// returns a row only in that case, and its count says how many rows share the
					// ip.
					pstmtAddData = connection.prepareStatement(COUNT_BY_IP);
					pstmtAddData.setString(1, assetDataDTO.getStrIPAddress());
					rs = pstmtAddData.executeQuery();

					if (rs.next()) {

						int intCount = rs.getInt("count");

						closeResultSet(rs);
						closeStatement(pstmtAddData);
						// Reads the first row holding the ip. Its host name, alias, mac,
						// manufacturer and os become the last_* values of the rewritten row.
						pstmtAddData = connection.prepareStatement(SELECT_ASD_BY_IP, Statement.RETURN_GENERATED_KEYS);

						pstmtAddData.setString(1, assetDataDTO.getStrIPAddress());

						rs = pstmtAddData.executeQuery();

						if (rs.next()) {
							strHostNameTemp = rs.getString("asd_hostname");
							strAliasTemp = rs.getString("asd_alias");
							strMacTemp = rs.getString("asd_macaddress");
							strVendorTemp = rs.getString("asd_manufacturer");
							strOSTemp = rs.getString("asd_os");
						}
						closeResultSet(rs);
						closeStatement(pstmtAddData);

						// With several rows on the ip, only the row matching the ip and the first
						// row's mac (14 and 15) is rewritten, and it keeps the same ip (13). With
						// a single row, UPDATE_ASD_BY_IP rewrites it by ip alone.
						if (intCount > 1) {
							pstmtAddData = connection.prepareStatement(UPDATE_ASD_WITH_IP_CHANGE);
							pstmtAddData.setString(1, assetDataDTO.getStrHostName());
							pstmtAddData.setString(2, assetDataDTO.getStrManufacturer());
							pstmtAddData.setString(3, assetDataDTO.getStrOS());
							pstmtAddData.setString(4, strIPAddressStatus);
							pstmtAddData.setString(5, strRunTime);
							pstmtAddData.setString(6, assetDataDTO.getStrMacAddress());
							// A new mac gets no alias; the previous alias is kept as last alias in
							// parameter 8.
							pstmtAddData.setString(7, "-");
							// restore the last values.
							pstmtAddData.setString(8, strAliasTemp);

							pstmtAddData.setString(9, strMacTemp);
							pstmtAddData.setString(10, strHostNameTemp);
							pstmtAddData.setString(11, strVendorTemp);
							pstmtAddData.setString(12, strOSTemp);
							pstmtAddData.setString(13, assetDataDTO.getStrIPAddress());
							pstmtAddData.setString(14, assetDataDTO.getStrIPAddress());
							pstmtAddData.setString(15, strMacTemp);
							intInsertedData = pstmtAddData.executeUpdate();

						} else {
							pstmtAddData = connection.prepareStatement(UPDATE_ASD_BY_IP);
							pstmtAddData.setString(1, assetDataDTO.getStrHostName());
							pstmtAddData.setString(2, assetDataDTO.getStrManufacturer());
							pstmtAddData.setString(3, assetDataDTO.getStrOS());
							pstmtAddData.setString(4, strIPAddressStatus);
							pstmtAddData.setString(5, strRunTime);
							pstmtAddData.setString(6, assetDataDTO.getStrMacAddress());
							pstmtAddData.setString(7, "-");
							// restore the last values.
							pstmtAddData.setString(8, strAliasTemp);

							pstmtAddData.setString(9, strMacTemp);
							pstmtAddData.setString(10, strHostNameTemp);
							pstmtAddData.setString(11, strVendorTemp);
							pstmtAddData.setString(12, strOSTemp);
							pstmtAddData.setString(13, assetDataDTO.getStrIPAddress());
							intInsertedData = pstmtAddData.executeUpdate();
						}

					} else {
						closeResultSet(rs);
						closeStatement(pstmtAddData);
						// No row holds the ip, so a fresh row is inserted with alias "-".
						pstmtAddData = connection.prepareStatement(INSERT_ASD_DATA, Statement.RETURN_GENERATED_KEYS);
						pstmtAddData.setString(1, assetDataDTO.getStrIPAddress());
						pstmtAddData.setString(2, assetDataDTO.getStrHostName());
						pstmtAddData.setString(3, assetDataDTO.getStrMacAddress());
						pstmtAddData.setString(4, assetDataDTO.getStrManufacturer());
						pstmtAddData.setString(5, assetDataDTO.getStrOS());
						pstmtAddData.setString(6, strIPAddressStatus);
						pstmtAddData.setString(7, strRunTime);
						pstmtAddData.setString(8, "-");
						intInsertedData = pstmtAddData.executeUpdate();
					}

					// Zero affected rows for any device aborts the whole list: the transaction is
					// rolled back and false is returned.
					if (intInsertedData > 0) {
						// The id is looked up by ip and mac after the write, which works for both
						// the update paths and the insert path.
						strAssetDataId = findAssetDataId(assetDataDTO.getStrIPAddress(), assetDataDTO.getStrMacAddress(), connection);

						if (strAssetDataId != null && !strAssetDataId.equals("")) {
							closeStatement(pstmtAddSub);
							pstmtAddSub = connection.prepareStatement(INSERT_ASD_SUBDATA);

							ArrayList<String> strArrPort = assetDataDTO.getArrPort();
							ArrayList<String> strArrService = assetDataDTO.getArrService();
							ArrayList<String> strArrState = assetDataDTO.getArrState();
							ArrayList<String> strArrProtocol = assetDataDTO.getArrProtocol();

							// In this branch a null protocol list adds no port rows. The port,
							// state and service lists must still be at least as long as the
							// protocol list.
							for (int intInnerIndex = 0; strArrProtocol != null && intInnerIndex < strArrProtocol.size(); intInnerIndex++) {
								pstmtAddSub.setInt(1, Integer.parseInt(strAssetDataId));
								pstmtAddSub.setString(2, strArrProtocol.get(intInnerIndex));
								pstmtAddSub.setString(3, strArrPort.get(intInnerIndex));
								pstmtAddSub.setString(4, strArrState.get(intInnerIndex));
								pstmtAddSub.setString(5, strArrService.get(intInnerIndex));
								pstmtAddSub.addBatch();
							}

							// An empty batch is sent when the device reported no ports.
							pstmtAddSub.executeBatch();

						}
					} else {
						connection.rollback();
						return false;
					}
					// ip changed device
				} else if ("ip changed".equals(strIPAddressStatus)) {
					
					// The alias stays "-" if neither lookup below finds a row.
					strAlias = "-";
					closeResultSet(rs);
					closeStatement(pstmtAddData);
					// The known alias follows the device. It comes from a row still holding the
					// mac; if there is none, it comes from the last_alias of a row that recorded
					// this mac as its previous one.
					pstmtAddData = connection.prepareStatement(SELECT_ASD_BY_MAC);
					pstmtAddData.setString(1, assetDataDTO.getStrMacAddress());
					rs = pstmtAddData.executeQuery();
					if (rs.next()) {
						strAlias = rs.getString("asd_alias");
					} else {
						closeResultSet(rs);
						closeStatement(pstmtAddData);
						pstmtAddData = connection.prepareStatement(SELECT_ASD_BY_LAST_MAC);
						pstmtAddData.setString(1, assetDataDTO.getStrMacAddress());
						rs = pstmtAddData.executeQuery();
						if (rs.next()) {
							strAlias = rs.getString("asd_last_alias");
						}
					}
				
					closeResultSet(rs);
					closeStatement(pstmtAddData);
					// reset the values which will be added as last values
					strAliasTemp = "-";
					// These are reset so that only the values of the row currently holding the ip
					// become last_* values.
					strMacTemp = "-";
					strVendorTemp = "-";
					strOSTemp = "-";
					strHostNameTemp = "-";

					pstmtAddData = connection.prepareStatement(COUNT_BY_IP);
					pstmtAddData.setString(1, assetDataDTO.getStrIPAddress());
					rs = pstmtAddData.executeQuery();

					if (rs.next()) {

						int intCount = rs.getInt("count");

						closeResultSet(rs);
						closeStatement(pstmtAddData);
						pstmtAddData = connection.prepareStatement(SELECT_ASD_BY_IP);

						pstmtAddData.setString(1, assetDataDTO.getStrIPAddress());

						rs = pstmtAddData.executeQuery();

						if (rs.next()) {
							strHostNameTemp = rs.getString("asd_hostname");
							strAliasTemp = rs.getString("asd_alias");
							strMacTemp = rs.getString("asd_macaddress");
							strVendorTemp = rs.getString("asd_manufacturer");
							strOSTemp = rs.getString("asd_os");
						}
						closeResultSet(rs);
						closeStatement(pstmtAddData);
						// If the ip address is used by two or more rows
						if (intCount > 1) {
							// Same shape as the "new" branch, except that parameter 7 carries the
							// alias recovered above instead of "-".
							pstmtAddData = connection.prepareStatement(UPDATE_ASD_WITH_IP_CHANGE);
							pstmtAddData.setString(1, assetDataDTO.getStrHostName());
							pstmtAddData.setString(2, assetDataDTO.getStrManufacturer());
							pstmtAddData.setString(3, assetDataDTO.getStrOS());
							pstmtAddData.setString(4, strIPAddressStatus);
							pstmtAddData.setString(5, strRunTime);
							pstmtAddData.setString(6, assetDataDTO.getStrMacAddress());
							pstmtAddData.setString(7, strAlias);
							pstmtAddData.setString(8, strAliasTemp);

							pstmtAddData.setString(9, strMacTemp);
							pstmtAddData.setString(10, strHostNameTemp);
							pstmtAddData.setString(11, strVendorTemp);
							pstmtAddData.setString(12, strOSTemp);

							pstmtAddData.setString(13, assetDataDTO.getStrIPAddress());
							pstmtAddData.setString(14, assetDataDTO.getStrIPAddress());
							pstmtAddData.setString(15, strMacTemp);
							intInsertedData = pstmtAddData.executeUpdate();
						} else {
							pstmtAddData = connection.prepareStatement(UPDATE_ASD_BY_IP);
							pstmtAddData.setString(1, assetDataDTO.getStrHostName());
							pstmtAddData.setString(2, assetDataDTO.getStrManufacturer());
							pstmtAddData.setString(3, assetDataDTO.getStrOS());
							pstmtAddData.setString(4, strIPAddressStatus);
							pstmtAddData.setString(5, strRunTime);
							pstmtAddData.setString(6, assetDataDTO.getStrMacAddress());
							pstmtAddData.setString(7, strAlias);
							pstmtAddData.setString(8, strAliasTemp);
							pstmtAddData.setString(9, strMacTemp);
							pstmtAddData.setString(10, strHostNameTemp);
							pstmtAddData.setString(11, strVendorTemp);
							pstmtAddData.setString(12, strOSTemp);
							pstmtAddData.setString(13, assetDataDTO.getStrIPAddress());
							intInsertedData = pstmtAddData.executeUpdate();
						}

					} else {
						closeResultSet(rs);
						closeStatement(pstmtAddData);
						// The ip is unused, so the device gets a fresh row that carries the
						// recovered alias.
						pstmtAddData = connection.prepareStatement(INSERT_ASD_DATA);
						pstmtAddData.setString(1, assetDataDTO.getStrIPAddress());
						pstmtAddData.setString(2, assetDataDTO.getStrHostName());
						pstmtAddData.setString(3, assetDataDTO.getStrMacAddress());
						pstmtAddData.setString(4, assetDataDTO.getStrManufacturer());
						pstmtAddData.setString(5, assetDataDTO.getStrOS());
						pstmtAddData.setString(6, strIPAddressStatus);
						pstmtAddData.setString(7, strRunTime);
						pstmtAddData.setString(8, strAlias);
						
						intInsertedData = pstmtAddData.executeUpdate();
					
					}

					// As in the "new" branch, zero affected rows rolls back the whole list and
					// returns false.
					if (intInsertedData > 0) {
						String strAssetDataIdTemp = findAssetDataId(assetDataDTO.getStrIPAddress(), assetDataDTO.getStrMacAddress(), connection);
						if (strAssetDataIdTemp != null && !strAssetDataIdTemp.equals("")) {
							closeStatement(pstmtAddSub);
							pstmtAddSub = connection.prepareStatement(INSERT_ASD_SUBDATA);

							ArrayList<String> strArrPort = assetDataDTO.getArrPort();
							ArrayList<String> strArrService = assetDataDTO.getArrService();
							ArrayList<String> strArrState = assetDataDTO.getArrState();
							ArrayList<String> strArrProtocol = assetDataDTO.getArrProtocol();

							// Here the protocol list must be non-null, and the other three lists
							// at least as long.
							for (int intInnerIndex = 0; intInnerIndex < strArrProtocol.size(); intInnerIndex++) {
								pstmtAddSub.setInt(1, Integer.parseInt(strAssetDataIdTemp));
								pstmtAddSub.setString(2, strArrProtocol.get(intInnerIndex));
								pstmtAddSub.setString(3, strArrPort.get(intInnerIndex));
								pstmtAddSub.setString(4, strArrState.get(intInnerIndex));
								pstmtAddSub.setString(5, strArrService.get(intInnerIndex));
								pstmtAddSub.addBatch();
							}

							pstmtAddSub.executeBatch();

						}
					} else {
						connection.rollback();
						return false;
					}

				} else {
					// the status is not a 'new'/fresh ip or ip changed, so it must be add/save the other details
					closeResultSet(rs);
					closeStatement(pstmtAddData);
					// Reached for "online" devices, and also when checkIpAvailability returned ""
					// after an error; parameter 4 writes that value as it is. Only the host name,
					// manufacturer, os, status and runtime change; the alias and last_* values
					// stay.
					pstmtAddData = connection.prepareStatement(UPDATE_ASD_BY_IP_AND_MAC);
					pstmtAddData.setString(1, assetDataDTO.getStrHostName());
					pstmtAddData.setString(2, assetDataDTO.getStrManufacturer());
					pstmtAddData.setString(3, assetDataDTO.getStrOS());
					pstmtAddData.setString(4, strIPAddressStatus);
					pstmtAddData.setString(5, strRunTime);
					pstmtAddData.setString(6, assetDataDTO.getStrIPAddress());
					pstmtAddData.setString(7, assetDataDTO.getStrMacAddress());
					// execute() followed by getUpdateCount() gives the number of rows this update
					// changed.
					pstmtAddData.execute();
					
				
					// If the data is not added then return false
					if (pstmtAddData.getUpdateCount() <= 0) {
						connection.rollback();
						return false;
					}

					// Port rows are added for online devices as well. Earlier rows for the same id
					// remain unless asd_subdata was emptied beforehand, for example by
					// lookupDataSource.
					String strAssetDataIdTemp = findAssetDataId(assetDataDTO.getStrIPAddress(), assetDataDTO.getStrMacAddress(), connection);
					if (strAssetDataIdTemp != null && !strAssetDataIdTemp.equals("")) {
						closeStatement(pstmtAddSub);
						pstmtAddSub = connection.prepareStatement(INSERT_ASD_SUBDATA);

						ArrayList<String> strArrPort = assetDataDTO.getArrPort();
						ArrayList<String> strArrService = assetDataDTO.getArrService();
						ArrayList<String> strArrState = assetDataDTO.getArrState();
						ArrayList<String> strArrProtocol = assetDataDTO.getArrProtocol();

						for (int intInnerIndex = 0; intInnerIndex < strArrProtocol.size(); intInnerIndex++) {
							pstmtAddSub.setInt(1, Integer.parseInt(strAssetDataIdTemp));
							pstmtAddSub.setString(2, strArrProtocol.get(intInnerIndex));
							pstmtAddSub.setString(3, strArrPort.get(intInnerIndex));
							pstmtAddSub.setString(4, strArrState.get(intInnerIndex));
							pstmtAddSub.setString(5, strArrService.get(intInnerIndex));
							pstmtAddSub.addBatch();
						}

						pstmtAddSub.executeBatch();

					}
				}
			}
		} catch (Exception e) {
			// Any exception rolls back every change in the list and returns false. If the rollback
			// itself fails, that is logged and false is still returned.
			blnInserted = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when populating asset discovery data (batch) into asd_subdata table.", e);
			try {
				connection.rollback();
			} catch (Exception ex) {
				Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured in addASDDataUsingBatch method's catch block.", e);
				return blnInserted;
			}
		} finally {
			try {
				// This runs on every path, including the early returns. When a transaction is
				// still open, this call commits it.
				connection.setAutoCommit(true);
			} catch (Exception e) {
				Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured in addASDDataUsingBatch method's finally block.", e);
			}
			closeResultSet(rs);
			closeStatement(pstmtAddData);
			closeStatement(pstmtAddSub);
			releaseConnection();
		}

		// Returns true only when every device in the list was stored.
		return blnInserted;
	}

	/**
	 * This method will return the asd_data_id (primary key) for the specific
	 * IPand Mac address. The primary key of asd_data table is will be added as
	 * foreign key for asd_subdata.
	 * 
	 * @param strIPAddress
	 * @param strMacAddress
	 * @return String Asset Data Id,if no data found this method will return
	 *         an empty string.
	 */
	private String findAssetDataId(String strIPAddress, String strMacAddress, Connection connection) {
		// Works on the caller's connection and leaves it open, so it sees uncommitted rows from
		// the caller's transaction. If several rows share the ip and mac, the first one returned
		// is used. Returns "" when no row is found or on error, and callers test for both null and
		// "".
		String strAssetDataId = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {

			pstmt = connection.prepareStatement(SELECT_ID_BY_IP_AND_MAC);
			pstmt.setString(1, strIPAddress);
			pstmt.setString(2, strMacAddress);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				strAssetDataId = rs.getString("asd_data_id");
			}

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving asd_data_id using ip and mac address as criteria [IP: " + strIPAddress + ", Macaddress: " + strMacAddress + "].", e);
			return strAssetDataId;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
		}

		return strAssetDataId;

	}

	/**
	 * This method will return the asd_data_id (primary key) for the specific
	 * IPand Mac address. The primary key of asd_data table is will be added as
	 * foreign key for asd_subdata.
	 * 
	 * @param strIPAddress-IP
	 *            Address
	 * @param strMacAddress-MAC
	 *            Address
	 * @return String Asset Data Id. If no data found then this method will
	 *         return an empty string.
	 */
	public String getAssetDataId(String strIPAddress, String strMacAddress) {

		// Runs the same query as findAssetDataId, but between openConnection() and
		// releaseConnection(), so it suits callers outside a transaction.
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		String strDataId = "";

		try {
			openConnection();
			pstmt = connection.prepareStatement(SELECT_ID_BY_IP_AND_MAC);
			pstmt.setString(1, strIPAddress);
			pstmt.setString(2, strMacAddress);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				strDataId = rs.getString("asd_data_id");
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving asd_data_id with macaddress and ip as criteria.[Macadress: " + strMacAddress + ", IP: " + strIPAddress + "].", e);
			return strDataId;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return strDataId;

	}

	/**
	 * This method is to retrieve alias for specific MAC address and IP.
	 * 
	 * @param strIPAddress-IP
	 *            Address
	 * @param strMacAddress-MAC
	 *            Address
	 * @return Alias
	 */
	public String getAliasByIpAndMac(String strIPAddress, String strMacAddress) {
		// Returns "" when no row matches or on error; a stored null alias is returned as null.
		String strAlias = "";

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			openConnection();
			pstmt = connection.prepareStatement(SELECT_ALIAS_BY_IP_AND_MAC);
			pstmt.setString(1, strIPAddress);
			pstmt.setString(2, strMacAddress);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				strAlias = rs.getString("asd_alias");
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving alias with macaddress and ip as criteria.[Macadress: " + strMacAddress + ", IP: " + strIPAddress + "].", e);
			return strAlias;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return strAlias;

	}

	/**
	 * This method updates the asset discovery run status and the last run
	 * date.
	 * 
	 * @param strStatus-In
	 *            Progress or Completed
	 * @param strRunTime-Time
	 *            at which a ip was scanned.
	 */
	public boolean updateRunStatus(String strStatus, String strRunTime) {

		// These are two separate writes. If the status update throws, the last run date is not
		// written; if the second write fails, the first stays in place.
		SysConfigDAO sysConfigDAO = new SysConfigDAO();
		try {
			sysConfigDAO.updateConstantValue(strStatus, "sys_asd", "status");
			sysConfigDAO.updateConstantValue(strRunTime, "sys_asd", "last_run_date");

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating run status.[Status: " + strStatus + ", Runtime: "  + strRunTime + "].", e);
			return false;
		}
		return true;

	}

	/**
	 * This method will update the given ip(s) with 'not found' status and the
	 * given runtime.
	 * 
	 * @param arrNotReachableIP
	 * @param strRunTime
	 */
	public boolean markAsNotFound(ArrayList arrNotReachableIP, String strRunTime) {

		boolean blnUpdated = true;
		PreparedStatement pstmt = null;
		try {
			openConnection();
			for (int intArrayIndex = 0; intArrayIndex < arrNotReachableIP.size(); intArrayIndex++) {

				// The statement is closed and prepared again for each ip. Rows are matched by ip
				// only, so every row on that ip, whatever its mac, becomes "not found". The first
				// failure stops the loop, and earlier updates are kept.
				closeStatement(pstmt);
				pstmt = connection.prepareStatement(UPDATE_STATUS_RUNTIME_BY_IP);
				pstmt.setString(1, "not found");
				pstmt.setString(2, strRunTime);
				// toString() lets the list hold any objects whose text is the ip.
				pstmt.setString(3, arrNotReachableIP.get(intArrayIndex).toString());
				pstmt.execute();
			}

		} catch (Exception e) {
			blnUpdated = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating devices as not found.[IP(s): " + arrNotReachableIP.toString() + ", Runtime: " + strRunTime + "].", e);
			return blnUpdated;
		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnUpdated;
	}

	/**
	 * This method will update last values(hostname, alias, mac address,
	 * manufacturer, os) value to '-'.
	 * 
	 * @return boolean-Update Status
	 */
	public boolean resetLastValues() {
		boolean blnUpdated = true;
		PreparedStatement pstmt = null;

		try {
			openConnection();
			// Updates every row in asd_data; nothing is filtered.
			pstmt = connection.prepareStatement(RESET_LAST_VALUES);
			pstmt.execute();
		} catch (Exception e) {
			blnUpdated = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating asd_data table with default value [Default Value: - ].", e);
			return blnUpdated;
		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnUpdated;
	}

	/**
	 * This method will save the asset discovery configuration, provided by the
	 * user: the configured ip(s) and the DHCP type. When running, the status
	 * is set to 'In Progress'.
	 * 
	 * @param strIPAddress
	 * @param strSelectedDHCPValue
	 */
	public boolean saveConfiguration(String strIPAddress, String strSelectedDHCPValue, boolean running) {
		try {
			SysConfigDAO sysConfigDAO = new SysConfigDAO();
			// These are three separate updates, and only SQLException is caught; other exceptions
			// reach the caller. When running is false, the status constant keeps its old value.
			sysConfigDAO.updateConstantValue(strIPAddress, "sys_asd", "configured_ip");
			sysConfigDAO.updateConstantValue(strSelectedDHCPValue, "sys_asd", "dhcp");
			if(running) {
				sysConfigDAO.updateConstantValue("In Progress", "sys_asd", "status");
			}
			
		} catch (SQLException e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating asset discovery configuration [IP(s): " + strIPAddress + ", DHCP Type: " + strSelectedDHCPValue + ", Status: " + running + "].", e);
			return false;
		}
		return true;
	}

	/**
	 * This method will save the scheduler settings, provided by the user.
	 * 
	 * @param strScheduler
	 * 
	 */
	public boolean saveSchedulerConfig(String strScheduler, String strTime, int intDay, int intDate, boolean running, String strEmailId) {
		SysConfigDAO sysConfigDAO = new SysConfigDAO();
		// Collects six sys_asd constants and writes them with a single updateConstantValues call.
		// Day and date are stored as decimal text, so 3 becomes "3".
		List<SysConfigDTO> configs  = new ArrayList<SysConfigDTO>();
		try {
			SysConfigDTO sysConfigDTO = new SysConfigDTO();
			sysConfigDTO.setSystemName("sys_asd");
			sysConfigDTO.setConstantName("scheduler");
			sysConfigDTO.setConstantValue(strScheduler);
			configs.add(sysConfigDTO);
			
			sysConfigDTO = new SysConfigDTO();
			sysConfigDTO.setSystemName("sys_asd");
			sysConfigDTO.setConstantName("time");
			sysConfigDTO.setConstantValue(strTime);
			configs.add(sysConfigDTO);
			
			sysConfigDTO = new SysConfigDTO();
			sysConfigDTO.setSystemName("sys_asd");
			sysConfigDTO.setConstantName("day");
			sysConfigDTO.setConstantValue(String.valueOf(intDay));
			configs.add(sysConfigDTO);
			
			sysConfigDTO = new SysConfigDTO();
			sysConfigDTO.setSystemName("sys_asd");
			sysConfigDTO.setConstantName("date");
			sysConfigDTO.setConstantValue(String.valueOf(intDate));
			configs.add(sysConfigDTO);
			
			sysConfigDTO = new SysConfigDTO();
			sysConfigDTO.setSystemName("sys_asd");
			sysConfigDTO.setConstantName("running");
			// The boolean is stored as the words "start" or "stop"; getAutomtedSettings reads that
			// text back as it is.
			sysConfigDTO.setConstantValue(running ? "start" : "stop");
			configs.add(sysConfigDTO);
			
			sysConfigDTO = new SysConfigDTO();
			sysConfigDTO.setSystemName("sys_asd");
			sysConfigDTO.setConstantName("email");
			sysConfigDTO.setConstantValue(strEmailId);
			configs.add(sysConfigDTO);
			
			sysConfigDAO.updateConstantValues(configs);
			
		} catch (SQLException e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating automated asset discovery scheduler configuration [Scheduler: " + strScheduler + ", Time: " + strTime + ", Day: " + intDay + ", Date: " + intDate + ", Running: " + running + ", Email: " + strEmailId + "].", e);
			return false;
		}
		return true;

	}

	/**
	 * This method is to retrieve the asset discovery list. The given criteria
	 * (filter clause) is appended to the query and the list is ordered by ip.
	 * 
	 * @param strCriteria-Sort
	 *            or Filter criteria
	 * @return ArrayList
	 */
	public ArrayList getAssetDiscoveryList(String strCriteria) {

		ArrayList arrAssetDiscoveryList = new ArrayList();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		String strOrderBy = " order by INET_ATON(asd_ip)";
		AssetDiscoveryDTO assetDataDTO = null;
		boolean blnDeviceLicense;
		try {
			openConnection();
			
			//asd_ip in(select ip from mgmt_deviceinfo)(Check whether the asd_ip is imported into the app)
			
			DeviceManager deviceManager = new DeviceManager();

			// The licence flag is worked out once and set on every row alike. It is true while
			// getDeviceFreeQuota() is above zero.
			blnDeviceLicense = (deviceManager.getDeviceFreeQuota() > 0) ? true : false;
		

			// strCriteria goes between the base query and the order clause. It must be empty or a
			// complete where clause such as "where asd_status = 'new'".
			pstmt = connection.prepareStatement(SELECT_ASD_WITH_DEVICE_STATUS + strCriteria + strOrderBy);

			rs = pstmt.executeQuery();

			while (rs.next()) {

				assetDataDTO = new AssetDiscoveryDTO();
				assetDataDTO.setIntPK_ID(rs.getInt("asd_data_id"));
				assetDataDTO.setStrIPAddress(rs.getString("asd_ip"));
				assetDataDTO.setStrHostName(rs.getString("asd_hostname"));
				assetDataDTO.setStrAlias(rs.getString("asd_alias"));
				assetDataDTO.setStrMacAddress(rs.getString("asd_macaddress"));
				assetDataDTO.setStrManufacturer(rs.getString("asd_manufacturer"));
				assetDataDTO.setStrOS(rs.getString("asd_os"));
				assetDataDTO.setStrStatus(rs.getString("asd_status"));
				// 1 when the ip is already in mgmt_deviceinfo for branch 0, else 0, from the
				// query's case expression.
				assetDataDTO.setIntAddDeviceStatus(rs.getInt("device_status"));
				assetDataDTO.setDevice_license(blnDeviceLicense);

				arrAssetDiscoveryList.add(assetDataDTO);
			}

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving asset discovery list [Criteria: " + strCriteria + "].", e);
			return arrAssetDiscoveryList;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return arrAssetDiscoveryList;
	}

	/**
	 * This method will get the details of the specific device (mac address,
	 * os, alias, manufacturer, protocol, port, service, version, state).
	 * 
	 * @param assetDataDTO-(mainly
	 *            the primary key is used to retrieve the details)
	 * @return AssetDiscoveryDTO
	 */
	public AssetDiscoveryDTO getAssetDiscoveryDetails(AssetDiscoveryDTO assetDataDTOReq) {

		// Fills and returns the DTO that was passed in; its primary key drives both queries. If no
		// asd_data row matches, the descriptive fields keep whatever they held and the port lists
		// come back empty.
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		ArrayList<String> strArrPort = new ArrayList<String>();
		ArrayList<String> strArrService = new ArrayList<String>();
		ArrayList<String> strArrState = new ArrayList<String>();
		ArrayList<String> strArrProtocol = new ArrayList<String>();
		ArrayList<String> strArrVersion = new ArrayList<String>();

		try {
			openConnection();
			pstmt = connection.prepareStatement(SELECT_ASD_BY_ID);
			pstmt.setInt(1, assetDataDTOReq.getIntPK_ID());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				assetDataDTOReq.setStrIPAddress(rs.getString("asd_ip"));
				assetDataDTOReq.setStrHostName(rs.getString("asd_hostname"));
				assetDataDTOReq.setStrAlias(rs.getString("asd_alias"));
				assetDataDTOReq.setStrMacAddress(rs.getString("asd_macaddress"));
				assetDataDTOReq.setStrManufacturer(rs.getString("asd_manufacturer"));
				assetDataDTOReq.setStrOS(rs.getString("asd_os"));
				assetDataDTOReq.setStrStatus(rs.getString("asd_status"));
			}

			// The port rows come one per port, in numeric port order, because of the lpad ordering
			// in SELECT_SUBDATA_BY_ID.
			pstmt = connection.prepareStatement(SELECT_SUBDATA_BY_ID);
			pstmt.setInt(1, assetDataDTOReq.getIntPK_ID());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				strArrProtocol.add(rs.getString("asd_protocol"));
				strArrPort.add(rs.getString("asd_port"));
				strArrState.add(rs.getString("asd_state"));
				strArrService.add(rs.getString("asd_service"));
				strArrVersion.add(rs.getString("asd_version"));
			}

			// The five lists are set even when empty, as long as no exception ended the method
			// earlier.
			assetDataDTOReq.setArrProtocol(strArrProtocol);
			assetDataDTOReq.setArrPort(strArrPort);
			assetDataDTOReq.setArrState(strArrState);
			assetDataDTOReq.setArrService(strArrService);
			assetDataDTOReq.setArrVersion(strArrVersion);

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving details for [asd_data_id: " + assetDataDTOReq.getIntPK_ID() + "].", e);
			return assetDataDTOReq;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return assetDataDTOReq;

	}

	/**
	 * This method is to get the list of classification names and ips which
	 * are not deleted.
	 * 
	 * @return ArrayList [AssetDiscoveryDTO]
	 */
	public ArrayList getClassificationList() {
		ArrayList<AssetDiscoveryDTO> arrClassList = new ArrayList<AssetDiscoveryDTO>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		AssetDiscoveryDTO assetDataDTO = null;

		try {
			openConnection();
			pstmt = connection.prepareStatement(SELECT_CLASSIFICATIONS);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				assetDataDTO = new AssetDiscoveryDTO();
				// Only the classification name and ip are set in each DTO.
				assetDataDTO.setStrClassificationName(rs.getString("name"));
				assetDataDTO.setStrClassificationIP(rs.getString("class_ip"));
				arrClassList.add(assetDataDTO);
			}

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving class name and class ip list.", e);
			return arrClassList;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return arrClassList;
	}

	/**
	 * This method is to update the alias of the asd_data row with the given
	 * primary key.
	 * 
	 * @param intPK_ID-Primary
	 *            Key
	 * @param strAlias
	 * @return Update Status
	 */
	public boolean updateAlias(int intPK_ID, String strAlias) {
		boolean blnUpdated = true;
		PreparedStatement pstmt = null;
		try {
			openConnection();
			// The alias update runs in its own transaction. It commits when a row changed, and
			// rolls back and returns false when no row has that id.
			connection.setAutoCommit(false);
			pstmt = connection.prepareStatement(UPDATE_ALIAS_BY_ID);
			pstmt.setString(1, strAlias);
			pstmt.setInt(2, intPK_ID);
			pstmt.executeUpdate();

			if (pstmt.getUpdateCount() > 0) {
				connection.commit();
			} else {
				blnUpdated = false;
				connection.rollback();
			}
		} catch (Exception e) {
			blnUpdated = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating alias [asd_data_id: " + intPK_ID + ", Alias: " + strAlias + "].", e);

			try {
				connection.rollback();
			} catch (Exception ex) {
				Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured in updateASDAlias method's catch block [asd_data_id: " + intPK_ID + ", Alias: " + strAlias + "].", e);
				return blnUpdated;
			}
		} finally {
			try {
				// Auto-commit is switched back on for every path so the connection is not released
				// with it turned off.
				connection.setAutoCommit(true);
			} catch (Exception e) {
				Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured in updateASDAlias method's finally block [asd_data_id: " + intPK_ID + ", Alias: " + strAlias + "].", e);
			}

			closeStatement(pstmt);
			releaseConnection();
		}

		return blnUpdated;
	}

	/**
	 * This method returns the number of devices for each status.
	 * 
	 * @return ArrayList(HashTable)
	 */
	public synchronized ArrayList getASDDashboard() {

		// The method is synchronized on this DAO instance, so two dashboard calls on the same
		// object do not interleave on the shared connection field. Other methods of the same
		// object are not covered.
		ArrayList arrAssetData = new ArrayList();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		try {
			openConnection();
			pstmt = connection.prepareStatement(COUNT_BY_STATUS);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				Hashtable hshCount = new Hashtable();
				hshCount.put("asd_status", rs.getString("asd_status"));
				// Each status group gives one table with the keys "asd_status" and "count", and
				// the count is read as text.
				hshCount.put("count", rs.getString("count"));
				arrAssetData.add(hshCount);
			}
		
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving number of devices for each asset discovery filter status, to display in dashboard.", e);
			return arrAssetData;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}
		return arrAssetData;
	}

	/**
	 * This method deletes the asd_data rows which do not belong to the given
	 * runtime.
	 * 
	 * @param strRunTime
	 * @return boolean-Delete Status
	 */
	public boolean deleteDataNotInRuntime(String strRunTime) {

		boolean blnDeleted = true;
		PreparedStatement pstmt = null;

		try {
			openConnection();
			// Deletes every row whose asd_runtime differs from strRunTime, which means every row
			// not stamped by that run. Rows with a null runtime do not satisfy <> in SQL, so they
			// stay.
			pstmt = connection.prepareStatement(DELETE_NOT_IN_RUNTIME);
			pstmt.setString(1, strRunTime);
			pstmt.execute();
		} catch (Exception e) {
			blnDeleted = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when deleting data which do not belong to runtime [Runtime: " + strRunTime + "].", e);
			return blnDeleted;
		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnDeleted;
	}

	/**
	 * This method checks whether any asd_data row has the given status.
	 * 
	 * @param strStatus
	 * @return boolean (true if data for the status is available)
	 */
	public boolean isStatusAvailable(String strStatus) {

		boolean blnAvailable = false;
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			openConnection();
			// This is an existence check, so the first row is enough.
			pstmt = connection.prepareStatement(SELECT_STATUS_BY_STATUS);
			pstmt.setString(1, strStatus);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				blnAvailable = true;
			}
		} catch (Exception e) {
			blnAvailable = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when checking whether data for status is available [Status: " + strStatus + "].", e);
			return blnAvailable;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnAvailable;
	}

	/**
	 * This method sets the given runtime on the devices of the given ip(s)
	 * which use a single ip and mac address. Then every previous mac address
	 * which is no longer used by any device is added again with 'not found'
	 * status.
	 * 
	 * @param arrIPAddress
	 * @param strRunTime
	 * @return boolean-Update Status
	 */
	public boolean setMacAddressNotFound(ArrayList arrIPAddress, String strRunTime) {

		boolean blnUpdated = true;
		ResultSet rs = null;
		ResultSet rsMac = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtInner = null;

		try {
			openConnection();
			// First pass: take each ip and mac pair held by exactly one row whose ip is in
			// arrIPAddress. Every row with that mac gets the new runtime, so a later
			// deleteDataNotInRuntime call with the same runtime keeps those rows.
			pstmt = connection.prepareStatement(SELECT_UNIQUE_IP_MAC);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// contains() uses equals against the value returned by getObject, so the list
				// entries must equal that column value.
				if (arrIPAddress.contains(rs.getObject("asd_ip"))) {
					// The inner statement is prepared again for each matching row while the outer
					// result set stays open.
					closeStatement(pstmtInner);
					pstmtInner = connection.prepareStatement(UPDATE_RUNTIME_BY_MAC);
					pstmtInner.setString(1, strRunTime);
					pstmtInner.setString(2, rs.getString("asd_macaddress"));
					pstmtInner.execute();
				}
			}

			closeResultSet(rs);
			closeStatement(pstmt);
			// Second pass: rows that still record a previous mac.
			pstmt = connection.prepareStatement(SELECT_ASD_WITH_LAST_MAC);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				closeResultSet(rsMac);
				closeStatement(pstmtInner);
				pstmtInner = connection.prepareStatement(SELECT_ASD_BY_MAC);
				pstmtInner.setString(1, rs.getString("asd_last_macaddress"));
				rsMac = pstmtInner.executeQuery();

				if (!rsMac.next()) {
					closeResultSet(rsMac);
					closeStatement(pstmtInner);
					pstmtInner = connection.prepareStatement(INSERT_ASD_DATA);
					pstmtInner.setString(1, rs.getString("asd_ip"));
					pstmtInner.setString(2, rs.getString("asd_last_hostname"));
					pstmtInner.setString(3, rs.getString("asd_last_macaddress"));
					pstmtInner.setString(4, rs.getString("asd_last_manufacturer"));
					pstmtInner.setString(5, rs.getString("asd_last_os"));
					pstmtInner.setString(6, "not found");
					pstmtInner.setString(7, strRunTime);
					pstmtInner.setString(8, rs.getString("asd_last_alias"));
					pstmtInner.execute();
				}
			}
		} catch (Exception e) {
			blnUpdated = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when inserting data as not found in setMacAddressNotFound method [RunTime: " + strRunTime + "].", e);
			return blnUpdated;
		} finally {
			closeResultSet(rs);
			closeResultSet(rsMac);
			closeStatement(pstmtInner);
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnUpdated;
	}

	/**
	 * This method updates the status of the devices identified by the ip and
	 * mac address at the same index of both lists.
	 * 
	 * @param arrIPAddress
	 * @param arrMacAddress
	 * @param strStatus
	 * @return boolean-Update Status
	 */
	public boolean updateAvailabilityByIpAndMac(ArrayList arrIPAddress, ArrayList arrMacAddress, String strStatus) {

		boolean blnUpdated = true;
		PreparedStatement pstmt = null;

		try {
			openConnection();
			// One statement is reused, and index i of both lists forms one pair, so the mac list
			// must be at least as long as the ip list. An exception stops the loop, and earlier
			// updates are kept.
			pstmt = connection.prepareStatement(UPDATE_STATUS_BY_IP_AND_MAC);

			for (int intIndex = 0; intIndex < arrIPAddress.size(); intIndex++) {
				pstmt.setString(1, strStatus);
				pstmt.setString(2, arrIPAddress.get(intIndex).toString());
				pstmt.setString(3, arrMacAddress.get(intIndex).toString());
				pstmt.execute();
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating availability using ip and macaddress [IP: " + arrIPAddress.toString() + ", Macaddress: " + arrMacAddress.toString() + "].", e);
			return false;
		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnUpdated;
	}

	/**
	 * This method inserts a device into asd_data table with the given status
	 * and the current time as runtime.
	 * 
	 * @param assetDataDTO
	 * @param strStatus
	 * @return boolean-Insert Status
	 */
	public boolean addAssetDataWithStatus(AssetDiscoveryDTO assetDataDTO, String strStatus) {

		DateUtil dateUtil = new DateUtil();
		boolean blnInserted = true;
		PreparedStatement pstmt = null;

		try {
			openConnection();
			// Inserts one row with alias "-" and the current time in yyyy-MM-dd HH:mm:ss as
			// runtime. No check is made for an existing row with the same ip and mac.
			pstmt = connection.prepareStatement(INSERT_ASD_DATA);
			pstmt.setString(1, assetDataDTO.getStrIPAddress());
			pstmt.setString(2, assetDataDTO.getStrHostName());
			pstmt.setString(3, assetDataDTO.getStrMacAddress());
			pstmt.setString(4, assetDataDTO.getStrManufacturer());
			pstmt.setString(5, assetDataDTO.getStrOS());
			pstmt.setString(6, strStatus);
			pstmt.setString(7, dateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			pstmt.setString(8, "-");
			pstmt.executeUpdate();
		} catch (Exception e) {
			blnInserted = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when inserting data into asd_data table with status [Status: " + strStatus + "].", e);
			return blnInserted;
		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnInserted;
	}

	/**
	 * This method retrieves the device with the given ip and mac address.
	 * 
	 * @param strIPAddress
	 * @param strMacAddress
	 * @return AssetDiscoveryDTO, null if no data found
	 */
	public AssetDiscoveryDTO getAssetDataByIpAndMac(String strIPAddress, String strMacAddress) {

		ResultSet rs = null;
		PreparedStatement pstmt = null;
		AssetDiscoveryDTO assetDataDTO = null;

		try {
			openConnection();
			// Adds its own where clause after the trailing space of SELECT_ASD_WITH_DEVICE_STATUS.
			// Returns null when no row matches; the id and status columns are not copied into the
			// DTO.
			pstmt = connection.prepareStatement(SELECT_ASD_WITH_DEVICE_STATUS + "where asd_ip = ? and asd_macaddress = ?");
			pstmt.setString(1, strIPAddress);
			pstmt.setString(2, strMacAddress);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				assetDataDTO = new AssetDiscoveryDTO();
				assetDataDTO.setStrIPAddress(rs.getString("asd_ip"));
				assetDataDTO.setStrHostName(rs.getString("asd_hostname"));
				assetDataDTO.setStrMacAddress(rs.getString("asd_macaddress"));
				assetDataDTO.setStrAlias(rs.getString("asd_alias"));
				assetDataDTO.setStrManufacturer(rs.getString("asd_manufacturer"));
				assetDataDTO.setStrOS(rs.getString("asd_os"));
				assetDataDTO.setIntAddDeviceStatus(rs.getInt("device_status"));
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving asd_data with ip and macaddress [IP: " + strIPAddress + ", Macaddress: " + strMacAddress + "].", e);
			return assetDataDTO;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return assetDataDTO;
	}

	/**
	 * This method deletes, for every mac address used by more than one row,
	 * the rows which do not belong to the given runtime.
	 * 
	 * @param strRunTime
	 * @return boolean-Delete Status
	 */
	public boolean deleteDuplicateMacAddress(String strRunTime) {

		boolean blnDeleted = true;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtDelete = null;
		ResultSet rs = null;

		try {
			openConnection();
			pstmt = connection.prepareStatement(SELECT_DUPLICATE_MACS);
			rs = pstmt.executeQuery();
			// The delete statement is prepared once and reused while the duplicate list is read.
			// Example: mac A in two rows with runtimes R1 and R2, with strRunTime R2, leaves only
			// the R2 row. If no row of A has R2, every row of A is removed.
			pstmtDelete = connection.prepareStatement(DELETE_DUPLICATE_MAC_BY_RUNTIME);

			while (rs.next()) {
				pstmtDelete.setString(1, rs.getString("asd_macaddress"));
				pstmtDelete.setString(2, strRunTime);
				pstmtDelete.execute();
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when deleting duplicate macaddress.", e);
			return false;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmtDelete);
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnDeleted;
	}

	/**
	 * This method retrieves the asset discovery data for the topology. The
	 * first element holds the subnets ("a.b.c.*") separated by ','. The second
	 * element holds the devices ("ip@mac@device_status@status@license@hostname")
	 * separated by ',' within a subnet and by '|' between subnets.
	 * 
	 * @param strCriteria-Filter
	 *            criteria
	 * @return ArrayList String List
	 */
	public ArrayList getTopologyData(String strCriteria) {

		ArrayList arrTopologyData = new ArrayList();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		String strGroupBy = " group by asd_ip, asd_hostname,asd_macaddress order by asd_ip";
		String strSubnets = "";
		String strDevices = "";
		String[] strArrPreviousIP = null;

		try {
			openConnection();
			String strDeviceLicense;
			// The licence flag is written as "1" or "0" into every device entry.
			if (new DeviceManager().getDeviceFreeQuota() > 0) {
				strDeviceLicense = "1";
			} else {
				strDeviceLicense = "0";
			}

			// As in getAssetDiscoveryList, strCriteria must be empty or a complete where clause.
			pstmt = connection.prepareStatement(SELECT_ASD_WITH_DEVICE_STATUS + strCriteria + strGroupBy);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// Splits on a literal dot. The ip must have at least three parts, which are read
				// as its first three octets.
				String[] strArrIP = rs.getString("asd_ip").split("\\.");

				// The first row opens the first subnet. strArrPreviousIP is still null here and is
				// only read for later rows.
				if (strSubnets.equals("")) {
					strSubnets = strArrIP[0] + "." + strArrIP[1] + "." + strArrIP[2] + ".*";
				} else if (strArrIP[0].equals(strArrPreviousIP[0]) && strArrIP[1].equals(strArrPreviousIP[1]) && !strArrIP[2].equals(strArrPreviousIP[2])) {
					strSubnets = strSubnets + "," + strArrIP[0] + "." + strArrIP[1] + "." + strArrIP[2] + ".*";
					strDevices = strDevices + "|";
				} else if (strArrIP[0].equals(strArrPreviousIP[0]) && !strArrIP[1].equals(strArrPreviousIP[1])) {
					strSubnets = strSubnets + "," + strArrIP[0] + "." + strArrIP[1] + "." + strArrIP[2] + ".*";
					strDevices = strDevices + "|";
				} else if (!strArrIP[0].equals(strArrPreviousIP[0])) {
					strSubnets = strSubnets + "," + strArrIP[0] + "." + strArrIP[1] + "." + strArrIP[2] + ".*";
					strDevices = strDevices + "|";
				}

				strArrPreviousIP = strArrIP;

				// A trailing "|" means this device opens a new subnet group, so it is appended
				// without a comma.
				if (!strDevices.equals("") && strDevices.substring(strDevices.length() - 1).equals("|")) {
					strDevices = strDevices + rs.getString("asd_ip") + "@" + rs.getString("asd_macaddress") + "@"
							+ rs.getString("device_status") + "@" + rs.getString("asd_status") + "@" + strDeviceLicense + "@"
							+ rs.getString("asd_hostname");
					continue;
				}

				// Within the same group, devices are separated by commas.
				if (!strDevices.equals("")) {
					strDevices = strDevices + "," + rs.getString("asd_ip") + "@" + rs.getString("asd_macaddress") + "@"
							+ rs.getString("device_status") + "@" + rs.getString("asd_status") + "@" + strDeviceLicense + "@"
							+ rs.getString("asd_hostname");
					continue;
				}

				// Reached only for the very first row, when nothing has been written yet.
				if (strDevices.equals("")) {
					strDevices = strDevices + rs.getString("asd_ip") + "@" + rs.getString("asd_macaddress") + "@"
							+ rs.getString("device_status") + "@" + rs.getString("asd_status") + "@" + strDeviceLicense + "@"
							+ rs.getString("asd_hostname");
				}
			}

			// The list holds two elements, subnets then devices, and both are "" when no row
			// matched. An error before this point leaves the list empty.
			arrTopologyData.add(strSubnets);
			arrTopologyData.add(strDevices);
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving asset discovery data for topology [Criteria: " + strCriteria + "].", e);
			return arrTopologyData;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return arrTopologyData;
	}

	/**
	 * This method is to get the automated scanning settings from the
	 * sys_config table.
	 * 
	 * @return ASDAutomatedDTO, null if no settings were found
	 */
	public ASDAutomatedDTO getAutomtedSettings() {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		ASDAutomatedDTO asdAutomatedDTO = null;

		try {
			openConnection();
			pstmt = connection.prepareStatement(" SELECT * FROM sys_config WHERE system_name = ?");
			pstmt.setString(1, "sys_asd");
			rs = pstmt.executeQuery();

			// Returns null when sys_asd has no rows; otherwise the DTO's fields come from the
			// second and third columns, read by position as constant name and value. Names other
			// than the seven tested below are ignored, and names that are missing leave their
			// fields unset.
			if (rs.next()) {
				asdAutomatedDTO = new ASDAutomatedDTO();
				do {

					if ("scheduler".equals(rs.getString(2))) {
						asdAutomatedDTO.setStrSchedulerType(rs.getString(3));
					} else if ("time".equals(rs.getString(2))) {
						asdAutomatedDTO.setStrTime(rs.getString(3));
					} else if ("day".equals(rs.getString(2))) {
						asdAutomatedDTO.setStrDay(rs.getString(3));
					} else if ("date".equals(rs.getString(2))) {
						asdAutomatedDTO.setStrDate(rs.getString(3));
					} else if ("running".equals(rs.getString(2))) {
						asdAutomatedDTO.setStrRunning(rs.getString(3));
					} else if ("email".equals(rs.getString(2))) {
						asdAutomatedDTO.setStrEmail(rs.getString(3));
					} else if ("configured_ip".equals(rs.getString(2))) {
						asdAutomatedDTO.setStrIp(rs.getString(3));
					}

				} while (rs.next());

			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving asset discovery automated configuration details.", e);
			return asdAutomatedDTO;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}

		return asdAutomatedDTO;
	}

	/**
	 * This method is to get the ip and device name of the devices which have
	 * no alias in asset discovery.
	 * 
	 * @return ArrayList of hash tables
	 */
	public ArrayList getAliasAsDeviceName() {

		ResultSet rs = null;
		PreparedStatement pstmtSelectAlias = null;
		// The list stays null until the query has run, so an exception before then returns null
		// instead of an empty list.
		ArrayList arrAssetdata = null;
		Hashtable hshData = null;
		try {
			openConnection();
			pstmtSelectAlias = connection.prepareStatement(SELECT_DEVICES_WITH_ALIAS);
			rs = pstmtSelectAlias.executeQuery();

			arrAssetdata = new ArrayList();

			while (rs.next()) {

				// A device is listed when the left join found no asd_data row, when its alias is
				// null, or when it holds the "-" placeholder. Its device name is stored under
				// "asd_alias" so updateAliasAsDeviceName can write it as it is.
				if (rs.getString("asd_alias") == null || rs.getString("asd_alias").equals("-")) {
					hshData = new Hashtable();
					hshData.put("asd_ip", rs.getString("ip"));
					hshData.put("asd_alias", rs.getString("devicename"));
					arrAssetdata.add(hshData);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving ip and device name for devices without alias.", e);
			return arrAssetdata;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmtSelectAlias);
			releaseConnection();
		}

		return arrAssetdata;
	}

	/**
	 * This method is to update the alias in the asd_data table in asset
	 * discovery, using ip and the device name where the device name is used as
	 * an alias
	 * 
	 * @param arrAliasAsDeviceName
	 */

	public boolean updateAliasAsDeviceName(ArrayList arrAliasAsDeviceName) {

		boolean blnUpdated = true;
		PreparedStatement pstmtUpdate = null;
		ResultSet rs = null;
		Hashtable hshData = null;
		try {
			openConnection();
			pstmtUpdate = connection.prepareStatement(UPDATE_ALIAS_BY_IP);

			for (int intIndex = 0; intIndex < arrAliasAsDeviceName.size(); intIndex++) {

				hshData = (Hashtable) arrAliasAsDeviceName.get(intIndex);

				// Expects tables with the keys "asd_alias" and "asd_ip", as getAliasAsDeviceName
				// builds them. Every row with that ip gets the alias; an ip without a row changes
				// nothing. The first failure stops the loop.
				pstmtUpdate.setString(1, (String) hshData.get("asd_alias"));
				pstmtUpdate.setString(2, (String) hshData.get("asd_ip"));
				pstmtUpdate.execute();
			}
		} catch (Exception e) {
			blnUpdated = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating alias in updateAliasAsDeviceName method.", e);
			return blnUpdated;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmtUpdate);
			releaseConnection();
		}

		return blnUpdated;
	}

	/**
	 * This method is used to check whether the asset discovery configuration
	 * (DHCP type) has been saved
	 * 
	 * @return boolean (whether the asd configuration is added or not)
	 */
	public boolean isConfigurationAdded() {

		String dhcp = "";

		try {
			SysConfigDAO sysConfigDAO = new SysConfigDAO();
			dhcp = sysConfigDAO.getConstantValue("sys_asd", "dhcp");
			// Asset discovery counts as configured when the dhcp constant is neither null nor
			// empty; an error counts as not configured.
			if (dhcp == null || "".equals(dhcp))
				return false;
			else
				return true;
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when checking whether asset discovery has been configured.", e);
			return false;
		}

	}

	/**
	 * This method is to get the ip(s) configured in the asset discovery
	 * configuration
	 * 
	 * @return ArrayList String List
	 */
	public ArrayList getConfiguredIps(String strConfigurationIP) {

		ArrayList<String> arrConfiguredIps = new ArrayList<String>();
		// The argument is overwritten before use, so the value passed in has no effect.
		strConfigurationIP = "";

		try {
			SysConfigDAO sysConfigDAO = new SysConfigDAO();
			strConfigurationIP = sysConfigDAO.getConstantValue("sys_asd", "configured_ip");

			if (strConfigurationIP.indexOf(",") != -1) {
				String[] strArrConfigurationIP = strConfigurationIP.split(",");

				for (int intIndex = 0; intIndex < strArrConfigurationIP.length; intIndex++) {
					arrConfiguredIps.add(strArrConfigurationIP[intIndex]);
				}
			} else {
				arrConfiguredIps.add(strConfigurationIP);
			}

		} catch (Exception e) {
			// Errors are only logged, and the entries collected so far are returned.
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving ip(s) configured in asset discovery configuration.", e);
		}

		return arrConfiguredIps;
	}

	/**
	 * This method is to delete the data from asd_data table
	 * 
	 * @param strAssetDataId
	 */
	public boolean deleteById(String strAssetDataId) {

		boolean blnDeleted = true;
		PreparedStatement pstmt = null;

		try {

			openConnection();
			pstmt = connection.prepareStatement(DELETE_ASD_BY_ID);
			// The id is parsed first, so text that is not an integer makes the method return false
			// without deleting anything. Port rows in asd_subdata are not removed here.
			pstmt.setInt(1, Integer.parseInt(strAssetDataId));
			pstmt.execute();

		} catch (Exception e) {
			blnDeleted = false;
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when deleting [asd_data_id: " + strAssetDataId + "].", e);
			return blnDeleted;

		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}

		return blnDeleted;
	}

	/**
	 * This method is to get the status of the specific ip address
	 *  
	 * @param strAssetDataId
	 * @return String-Status of the ip
	 */
	public String getScanStatus(String strAssetDataId) {

		String strStatus = null;

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			openConnection();
			pstmt = connection.prepareStatement(SELECT_STATUS_BY_ID);
			// The id is passed to the query as text. The method returns null when no row matches
			// or on error.
			pstmt.setString(1, strAssetDataId);

			rs = pstmt.executeQuery();

			if (rs.next()) {
				strStatus = rs.getString(1);
			}

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving scan status [asd_data_id: " + strAssetDataId + "].", e);
			return strStatus;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}
		return strStatus;
	}

	/**
	 * This method is to get the last run date, when asset discovery scanning
	 * was performed last time
	 * @return String-Last Run Date
	 */
	public String getLastScanDate() {

		ResultSet rs = null;
		Statement stmt = null;
		String strLastRunDate = "";

		try {
			openConnection();
			stmt = connection.createStatement();
			rs = stmt.executeQuery(SELECT_LAST_RUN_DATE);
			if (rs.next()) {
				strLastRunDate = rs.getString(1);
				// A null stored date becomes "", so callers get "" both when there is no row and
				// when the date is empty.
				if (strLastRunDate == null)
					strLastRunDate = "";
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving last scan date.", e);
			return strLastRunDate;
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			releaseConnection();
		}
		return strLastRunDate;
	}

	/**
	 * This method is to get the active scanning count, i.e. the total number of ips which are in the device scanning mode
	 * @return intCount-Active Devices Count
	 */
	public int getInProgress() {

		ResultSet rs = null;
		Statement stmt = null;
		int intCount = 0;

		try {
			openConnection();
			stmt = connection.createStatement();
			rs = stmt.executeQuery(COUNT_IN_PROGRESS);
			if (rs.next()) {
				// Returns 0 when the count query fails, the same as when no row is in progress.
				intCount = rs.getInt(1);
			}
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when retrieving total number of devices in progress(scanning) mode.", e);
			return intCount;
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			releaseConnection();
		}
		return intCount;
	}

	/**
	 * This method is to update the last run date of asset discovery scanning
	 * 
	 * @param strDate
	 */
	public void updateLastRunDate(String strDate) {

		SysConfigDAO sysConfigDAO = new SysConfigDAO();
		try {
			// Failures are only logged, and the caller gets no signal that the write failed.
			sysConfigDAO.updateConstantValue(strDate, "sys_asd", "last_run_date");
		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when updating last scan run date.", e);
		}
	}

	/**
	 * This method is the check whether asset discovery scanning is in progress.
	 * 
	 * @return boolean (true-in progress, false-not running/idle)
	 */
	public boolean getAssetDiscoveryStatus() {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean blnInProgress = false;
		try {
			openConnection();
			pstmt = connection.prepareStatement(SELECT_SCAN_IN_PROGRESS);
			rs = pstmt.executeQuery();

			// Any matching row means a scan is in progress; errors count as not running.
			if (rs.next()) {
				blnInProgress = true;
			}

		} catch (Exception e) {
			Logger.getLogger(AssetDiscoveryActionDAO.class).error("Error occured when getting asset dicovery status.", e);
			return blnInProgress;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}
		return blnInProgress;

	}
}
