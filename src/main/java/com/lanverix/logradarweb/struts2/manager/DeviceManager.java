package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.DeviceManagementActionDAO;

import java.sql.SQLException;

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
}
