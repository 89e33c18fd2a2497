package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class DeviceManagementActionDAO extends BaseDAO
{
	private final static String SELECT_DEVICES
			= " SELECT id, ip FROM mgmt_deviceinfo";
	private final static String SELECT_GROUPS
			= " SELECT group_id, groupname FROM mgmt_groupinfo ORDER BY groupname";
	private final static String SELECT_DEVICE_GROUPS
			= " SELECT id, ip, group_id FROM mgmt_deviceinfo ORDER BY ip";
	private final static String SELECT_DEVICE_BRANCHES
			= " SELECT id, ip, CASE WHEN branch_id = 0 THEN 'local' ELSE branch_id END FROM mgmt_deviceinfo ORDER BY ip";

	/** Rows of two or three columns: as a map of the first to the second, or as items of a parent (third) */
	private void query(String sql, LinkedHashMap<String, String> map, ArrayList<Hashtable<String, String>> items)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next())
			{
				if (map != null)
				{
					map.put(rs.getString(1), rs.getString(2));
				}
				else
				{
					Hashtable<String, String> item = new Hashtable<String, String>();
					item.put("item", rs.getString(1));
					item.put("item_name", rs.getString(2));
					item.put("parent", rs.getString(3) == null ? "0" : rs.getString(3));
					items.add(item);
				}
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(DeviceManagementActionDAO.class).error("Error occured when retrieving [" + sql + "].", e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
	}

	/** Device id to IP of the devices the criteria select */
	public LinkedHashMap<String, String> getDeviceSelectionMap(boolean hasBranches, String strCriteria)
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		query(SELECT_DEVICES + (strCriteria.length() > 0 ? " WHERE " + strCriteria : "") + " ORDER BY ip", map, null);
		return map;
	}

	/** Group id to name */
	public LinkedHashMap<String, String> getGroupOptions(int type)
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		query(SELECT_GROUPS, map, null);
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
}
