package com.lanverix.logradarweb.struts2.manager;

import java.sql.SQLException;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Constants;

/**
 * <p>Title : DeviceManager</p>
 * The device licence: how many more devices may be added.
 */
public class DeviceManager extends BaseDAO {

	/** Constants.EVALUATION_DEVICES less the devices of this installation (branch 0) */
	public int getDeviceFreeQuota() {
		try {
			return Constants.EVALUATION_DEVICES
					- Integer.parseInt(queryValue("SELECT COUNT(*) FROM mgmt_deviceinfo WHERE branch_id = ?", 0));
		} catch (SQLException e) {
			Logger.getLogger(DeviceManager.class).error("Could not count the devices", e);
			return 0;
		}
	}
}
