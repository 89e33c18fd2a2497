package com.lanverix.logradarweb.struts2.manager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.BranchActionDAO;
import com.lanverix.logradarweb.struts2.dao.DeviceManagementActionDAO;

/**
 * The devices of the device management (mgmt_deviceinfo): the licence quota, and the devices as the reports use them.
 */
public class DeviceManager {

	/** The device licence quota: the licensed device count less the devices registered */
	public static int getDeviceFreeQuota() {
		int registered = 0;
		try {
			registered = new DeviceManagementActionDAO().countDevices();
		} catch (SQLException e) {
			Logger.getLogger(DeviceManager.class).error("Error occured when counting the devices.", e);
		}
		return Constants.EVALUATION_DEVICES - registered;
	}

	/** "name (ip), ..." of the devices with the given ids */
	public String findDevicesByIds(String[] ids) {
		StringBuffer list = new StringBuffer();
		for (String[] device : new DeviceManagementActionDAO().listDevices(ids)) {
			list.append(list.length() > 0 ? ", " : "").append(device[1] == null ? device[0] : device[1] + " (" + device[0] + ")");
		}
		return list.toString();
	}

	/**
	 * The data root of each device's data (the install root for local devices, the branch's path
	 * under BRANCH_DATA_ROOT for a branch's), each with the IPs of its devices; null when none of
	 * the ids is known.
	 */
	public Hashtable getDevicesByBranchPath(String[] ids) throws IOException {
		Hashtable<String, Collection<String>> paths = new Hashtable<String, Collection<String>>();
		for (String[] device : new DeviceManagementActionDAO().listDevices(ids)) {
			File root = "0".equals(device[2]) ? new File("..")
					: new File(Constants.BRANCH_DATA_ROOT, new BranchActionDAO().findBranchById(device[2]).getPath());
			String path = root.getCanonicalPath();
			if (!paths.containsKey(path)) paths.put(path, new ArrayList<String>());
			paths.get(path).add(device[0]);
		}
		return paths.isEmpty() ? null : paths;
	}
}
