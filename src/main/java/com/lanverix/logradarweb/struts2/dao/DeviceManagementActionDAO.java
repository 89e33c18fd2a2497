/*
 * Queries and stores devices, device groups and collector ports for the device management screens.
 * Reads go through the inherited rows and queryValue helpers or through findDevices, which maps
 * every column of a device row onto a MgmtDeviceInfoDTO; writes go through write, which returns
 * the generated key. A device write first resolves its port in deviceValues, inserting the port
 * row when it is new, and only then runs the device statement. Every helper opens the inherited
 * connection and closes it before returning, so the nested port lookup and insert finish before
 * the device write opens its own connection.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.action.DeviceManagementAction;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.MgmtDataGroupDTO;
import com.lanverix.logradarweb.struts2.dto.MgmtDataMaintenanceDTO;
import com.lanverix.logradarweb.struts2.dto.MgmtDeviceInfoDTO;
import com.lanverix.logradarweb.struts2.dto.MgmtPortDTO;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class DeviceManagementActionDAO extends BaseDAO
{
	/**
	 * Completed in getDeviceSelectionMap with an optional WHERE clause and ORDER BY ip.
	 */
	private final static String SELECT_DEVICES
			= " SELECT id, ip FROM mgmt_deviceinfo";
	private final static String SELECT_GROUPS
			= " SELECT group_id, groupname FROM mgmt_groupinfo ORDER BY groupname";
	private final static String SELECT_DEVICE_GROUPS
			= " SELECT id, ip, group_id FROM mgmt_deviceinfo ORDER BY ip";
	/**
	 * A branch_id of 0 is shown as 'local', any other as the branch id.
	 */
	private final static String SELECT_DEVICE_BRANCHES
			= " SELECT id, ip, CASE WHEN branch_id = 0 THEN 'local' ELSE branch_id END FROM mgmt_deviceinfo ORDER BY ip";

	private final static String SELECT_DEVICE_INFO
			= " SELECT di.*, g.groupname FROM mgmt_deviceinfo di LEFT JOIN mgmt_groupinfo g ON di.group_id = g.group_id";
	/**
	 * Twenty-five columns in this order; deviceValues must list its values in the same order.
	 */
	private final static String DEVICE_COLUMNS = "devicename, ip, device, group_id, log_type, status, username, securityname, "
			+ "authenticationprotocol, authenticationpassword, privacyprotocol, privacypassword, community, engine_id, snmpversion, "
			+ "msgflag, snmptrap_port, snmptrap_protocol, url, ssh_username, ssh_host, ssh_port, updatedby, pid, updateddate";
	/**
	 * Twenty-four placeholders for every column but updateddate, then NOW() for updateddate and 0
	 * for branch_id, so a new device always starts at this site.
	 */
	private final static String INSERT_DEVICE
			= " INSERT INTO mgmt_deviceinfo (" + DEVICE_COLUMNS + ", branch_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,NOW(),0)";
	/**
	 * Each comma becomes " = ?," and updateddate becomes "updateddate = NOW()"; "a, b,
	 * updateddate" turns into "a = ?, b = ?, updateddate = NOW()", giving 24 placeholders and then
	 * the id for WHERE.
	 */
	private final static String UPDATE_DEVICE = " UPDATE mgmt_deviceinfo SET "
			+ DEVICE_COLUMNS.replace(",", " = ?,").replace("updateddate", "updateddate = NOW()") + " WHERE id = ?";
	private final static String SELECT_PORT_ID = " SELECT id FROM mgmt_port WHERE protocol = ? AND port = ?";
	private final static String INSERT_PORT = " INSERT INTO mgmt_port (protocol, port) VALUES (?, ?)";
	private final static String INSERT_GROUP = " INSERT INTO mgmt_groupinfo (groupname, updateddate) VALUES (?, NOW())";

	/** Rows of two or three columns: as a map of the first to the second, or as items of a parent (third) */
	private void query(String sql, LinkedHashMap<String, String> map, ArrayList<Hashtable<String, String>> items, Object... values)
	{
		// rows logs and returns nothing on failure, so every list built here is then just empty.
		for (String[] row : rows(sql, values))
		{
			// Exactly one of map and items is expected; with a map a repeated first column
			// overwrites the earlier value and keeps its place.
			if (map != null)
			{
				map.put(row[0], row[1]);
			}
			else
			{
				Hashtable<String, String> item = new Hashtable<String, String>();
				item.put("item", row[0]);
				item.put("item_name", row[1]);
				// A device without a parent is filed under "0".
				item.put("parent", row[2] == null ? "0" : row[2]);
				items.add(item);
			}
		}
	}

	/** Device id to IP of the devices the criteria select */
	public LinkedHashMap<String, String> getDeviceSelectionMap(boolean hasBranches, String strCriteria)
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// An empty criteria string selects every device.
		query(SELECT_DEVICES + (strCriteria.length() > 0 ? " WHERE " + strCriteria : "") + " ORDER BY ip", map, null);
		return map;
	}

	/** Group id to name; for the device form (type 2) also "0", a new group */
	public LinkedHashMap<String, String> getGroupOptions(int type)
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		query(SELECT_GROUPS, map, null);
		// The "0" entry is added after the groups, so it comes last unless a group already has id
		// 0.
		if (type == 2)
		{
			map.put("0", ShareUtil.getText(DeviceManagementAction.class, "label.new.group"));
		}
		return map;
	}

	/** The devices with their group as parent */
	public ArrayList<Hashtable<String, String>> getDeviceGroupList()
	{
		ArrayList<Hashtable<String, String>> items = new ArrayList<Hashtable<String, String>>();
		query(SELECT_DEVICE_GROUPS, null, items);
		return items;
	}

	/** The devices with their branch as parent ("local" for this site's) */
	public ArrayList<Hashtable<String, String>> getDeviceBranchList()
	{
		ArrayList<Hashtable<String, String>> items = new ArrayList<Hashtable<String, String>>();
		query(SELECT_DEVICE_BRANCHES, null, items);
		return items;
	}

	/** Value to description of the maintained values of the category, e.g. "device": the device types */
	public ArrayList getDataMaintenanceList(String category)
	{
		ArrayList list = new ArrayList();
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Going through a map, a value listed twice yields one DTO; a missing description falls
		// back to the value.
		query(" SELECT value, COALESCE(description, value) FROM mgmt_datamaintenance WHERE category = ? ORDER BY value", map, null,
				category);
		for (String value : map.keySet())
		{
			MgmtDataMaintenanceDTO dto = new MgmtDataMaintenanceDTO();
			dto.setValue(value);
			dto.setDescription(map.get(value));
			list.add(dto);
		}
		return list;
	}

	/** The devices the where clause selects (its columns: devicename, ip, groupname) */
	public ArrayList findDevicesByCriteria(String whereClause)
	{
		return findDevices(SELECT_DEVICE_INFO + whereClause + " ORDER BY devicename", null);
	}

	/** The devices by group, for the dashboard's device-status panel */
	public ArrayList getDashboardDeviceList()
	{
		return findDevices(SELECT_DEVICE_INFO + " ORDER BY groupname, devicename", null);
	}

	public MgmtDeviceInfoDTO getDeviceDetail(String id)
	{
		ArrayList list = findDevices(SELECT_DEVICE_INFO + " WHERE di.id = ?", id);
		// Null both when no device has the id and when the query fails, since findDevices logs
		// errors and returns what it has read.
		return list.isEmpty() ? null : (MgmtDeviceInfoDTO) list.get(0);
	}

	public MgmtDeviceInfoDTO getDeviceSshInfo(String id)
	{
		// Returns the full detail row, the SSH columns among them.
		return getDeviceDetail(id);
	}

	/** The alias asset discovery gave the IP, "" without one */
	public String getDeviceAlias(String ip)
	{
		try
		{
			String alias = queryValue(" SELECT asd_alias FROM asd_data WHERE asd_ip = ?", ip);
			// Unknown IPs and query failures both give "".
			return alias == null ? "" : alias;
		}
		catch (SQLException e)
		{
			Logger.getLogger(DeviceManagementActionDAO.class).error("Error occured when retrieving the alias of [" + ip + "].", e);
			return "";
		}
	}

	private ArrayList findDevices(String sql, String id)
	{
		ArrayList list = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(sql);
			// The id, when given, binds the only placeholder, the one in SELECT_DEVICE_INFO's
			// WHERE di.id = ?.
			if (id != null)
			{
				ps.setString(1, id);
			}
			rs = ps.executeQuery();
			while (rs.next())
			{
				MgmtDeviceInfoDTO dto = new MgmtDeviceInfoDTO();
				dto.setId(rs.getInt("id"));
				dto.setDevicename(rs.getString("devicename"));
				dto.setIp(rs.getString("ip"));
				dto.setDevice(rs.getString("device"));
				dto.setGroup_id(rs.getString("group_id"));
				dto.setGroupname(rs.getString("groupname"));
				dto.setBranchID(rs.getString("branch_id"));
				dto.setPid(rs.getString("pid"));
				dto.setLog_type(rs.getString("log_type"));
				dto.setStatus(rs.getString("status"));
				dto.setUsername(rs.getString("username"));
				dto.setSecurityname(rs.getString("securityname"));
				dto.setAuthenticationProtocol(rs.getString("authenticationprotocol"));
				dto.setAuthenticationPassword(rs.getString("authenticationpassword"));
				dto.setPrivacyProtocol(rs.getString("privacyprotocol"));
				dto.setPrivacyPassword(rs.getString("privacypassword"));
				dto.setCommunity(rs.getString("community"));
				dto.setEngine_id(rs.getString("engine_id"));
				dto.setSnmpversion(rs.getString("snmpversion"));
				dto.setMsgflag(rs.getString("msgflag"));
				dto.setSnmpport(rs.getString("snmptrap_port"));
				dto.setSnmpprotocol(rs.getString("snmptrap_protocol"));
				dto.setUrl(rs.getString("url"));
				dto.setSsh_username(rs.getString("ssh_username"));
				dto.setSsh_host(rs.getString("ssh_host"));
				dto.setSsh_port(rs.getString("ssh_port"));
				dto.setUpdatedby(rs.getString("updatedby"));
				dto.setUpdateddate(rs.getString("updateddate"));
				list.add(dto);
			}
		}
		catch (SQLException e)
		{
			// The error is logged and the devices read before it are still returned.
			Logger.getLogger(DeviceManagementActionDAO.class).error("Error occured when retrieving devices [" + sql + "].", e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return list;
	}

	public boolean isDuplicateIp(String ip, int deviceId) throws SQLException
	{
		// COUNT(*) always gives one row; excluding deviceId keeps an edited device from matching
		// its own IP.
		return !"0".equals(queryValue(" SELECT COUNT(*) FROM mgmt_deviceinfo WHERE ip = ? AND id <> ?", ip, deviceId));
	}

	public boolean isDuplicateDeviceName(String name, int deviceId) throws SQLException
	{
		return !"0".equals(queryValue(" SELECT COUNT(*) FROM mgmt_deviceinfo WHERE devicename = ? AND id <> ?", name, deviceId));
	}

	/** Whether another device receives on the port by the other protocol (the collector keeps one listener a port) */
	public boolean isPortInUseByOtherProtocol(int deviceId, String protocol, String port) throws SQLException
	{
		// With port "514" and protocol "udp", true when any other device uses a port row 514 whose
		// protocol is not udp.
		return !"0".equals(queryValue(" SELECT COUNT(*) FROM mgmt_deviceinfo di INNER JOIN mgmt_port p ON di.pid = p.id"
				+ " WHERE p.port = ? AND p.protocol <> ? AND di.id <> ?", port, protocol, deviceId));
	}

	public int countDevices() throws SQLException
	{
		return Integer.parseInt(queryValue(" SELECT COUNT(*) FROM mgmt_deviceinfo"));
	}

	/** ip, devicename, branch_id of each device of the ids */
	public ArrayList<String[]> listDevices(String[] ids)
	{
		// The leading 0 keeps the list valid when no ids are given; ids {"5", "7"} give IN (0, ?,
		// ?).
		StringBuffer sql = new StringBuffer("SELECT ip, devicename, branch_id FROM mgmt_deviceinfo WHERE id IN (0");
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			sql.append(", ?");
		}
		// The cast hands the ids over as the varargs array, one id for each placeholder.
		return rows(sql.append(") ORDER BY ip").toString(), (Object[]) (ids == null ? new String[0] : ids));
	}

	/** The new group's id, -1 when the name is in use */
	public int createDeviceGroup(MgmtDataGroupDTO group)
	{
		if (new GroupDeviceManagementActionDAO().isGroupNameDuplicate(group.getGroupname()))
		{
			return -1;
		}
		// The generated group id, or -1 when the insert fails too.
		return write(INSERT_GROUP, new Object[] { group.getGroupname() });
	}

	/** The new device's id, -1 when it could not be stored */
	public int createDevice(MgmtDeviceInfoDTO device, MgmtPortDTO port)
	{
		// deviceValues without an id gives the 24 values of INSERT_DEVICE; a null from it makes
		// write return -1.
		return write(INSERT_DEVICE, deviceValues(device, port, null));
	}

	public boolean updateDevice(MgmtDeviceInfoDTO device, String originalIp, MgmtPortDTO port)
	{
		// The id goes last for WHERE id = ?; an update returns no generated key, so write gives 0
		// and anything but -1 counts as success, whatever the number of rows changed.
		return write(UPDATE_DEVICE, deviceValues(device, port, device.getId())) != -1;
	}

	public boolean deleteDevice(String id)
	{
		// False when the delete fails or no device has the id.
		return update(" DELETE FROM mgmt_deviceinfo WHERE id = ?", id);
	}

	/** The columns of DEVICE_COLUMNS (pid: the port's row, added when new), then the id if given; null when the port fails */
	private Object[] deviceValues(MgmtDeviceInfoDTO d, MgmtPortDTO port, Integer id)
	{
		// Without a port, pid is stored as NULL.
		Object pid = null;
		if (port != null)
		{
			try
			{
				pid = queryValue(SELECT_PORT_ID, port.getProtocol(), port.getPort());
			}
			catch (SQLException e)
			{
				Logger.getLogger(DeviceManagementActionDAO.class).error("Error occured when retrieving port [" + port.getPort() + "].", e);
				return null;
			}
			if (pid == null)
			{
				// A protocol and port pair not found yet is inserted and its generated id becomes
				// the pid.
				int newPid = write(INSERT_PORT, new Object[] { port.getProtocol(), port.getPort() });
				if (newPid == -1)
				{
					return null;
				}
				pid = newPid;
			}
		}
		Object[] values = { d.getDevicename(), d.getIp(), d.getDevice(), d.getGroup_id(), d.getLog_type(), d.getStatus(),
				d.getUsername(), d.getSecurityname(), d.getAuthenticationProtocol(), d.getAuthenticationPassword(),
				d.getPrivacyProtocol(), d.getPrivacyPassword(), d.getCommunity(), d.getEngine_id(), d.getSnmpversion(),
				d.getMsgflag(), d.getSnmpport(), d.getSnmpprotocol(), d.getUrl(), d.getSsh_username(), d.getSsh_host(),
				d.getSsh_port(), d.getUpdatedby(), pid, id };
		// Without an id the trailing slot is dropped, leaving 24 values to match INSERT_DEVICE.
		return id == null ? java.util.Arrays.copyOf(values, values.length - 1) : values;
	}

	/** Runs an insert or update ("" bound as NULL): the generated key (0 without), -1 when it fails */
	private int write(String sql, Object[] values)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// A null value array, deviceValues' failure signal, returns -1 before any connection
			// is opened.
			if (values == null)
			{
				return -1;
			}
			ensureConnection();
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < values.length; i++)
			{
				ps.setObject(i + 1, "".equals(values[i]) ? null : values[i]);
			}
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			// 0 when the driver gives no key, as for an UPDATE.
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (SQLException e)
		{
			Logger.getLogger(DeviceManagementActionDAO.class).error("Error occured when running [" + sql + "].", e);
			return -1;
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
	}
}
