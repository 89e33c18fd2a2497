/*
 * Reads and saves the three intranet settings kept as constants under the system name
 * "sys_intranet", leaving all storage work to SysConfigDAO. getIntranetSetting turns an int code
 * into one constant name and returns its value. saveIntranetSettings packs all three values into
 * SysConfigDTOs and passes them to updateConstantValues in a single call.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.SysConfigDTO;

import java.util.ArrayList;
import java.util.List;

public class IntranetActionDAO extends BaseDAO {

	/**
	 * Codes accepted by getIntranetSetting; any other number matches no case and yields null.
	 */
	public static final int RESOLVE_INTERNAL = 1;
	public static final int RESOLVE_EXTERNAL = 2;
	public static final int INTRANET_IP = 3;

	public static final int SYSTEM_TIMEOUT = 1200;

	/*
	 * to return the setting of value for resolve internal, resolve external and
	 * intranet ip
	 */
	public String getIntranetSetting(int settingNo) {
		String value = null;
		try {
			ensureConnection();
			SysConfigDAO dao = new SysConfigDAO();

			// Each case reads one constant from the "sys_intranet" group, e.g. INTRANET_IP (3)
			// reads "intranet_ip".
			switch (settingNo) {
			case RESOLVE_INTERNAL:
				value = dao.getConstantValue("sys_intranet", "resolve_internal");
				break;

			case RESOLVE_EXTERNAL:
				value = dao.getConstantValue("sys_intranet", "resolve_external");
				break;

			case INTRANET_IP:
				value = dao.getConstantValue("sys_intranet", "intranet_ip");
				break;
			}
		} catch (Exception e) {
			Logger.getLogger(IntranetActionDAO.class).error("Error occured when retrieving individual intranet setting [Type: " + settingNo + "].", e);
		} finally {
			releaseConnection();
		}

		// Null for an unknown code or when an exception was caught and logged.
		return value;
	}

	/*
	 * to save the setting of intranet
	 */
	public boolean saveIntranetSettings(String internal, String external, String ip) {
		try {
			// Built in the order internal, external, ip, each with the same system name and its
			// own constant name.
			List list = new ArrayList();
			
			SysConfigDTO sdto = new SysConfigDTO();
			sdto.setSystemName("sys_intranet");
			sdto.setConstantName("resolve_internal");
			sdto.setConstantValue(internal);
			list.add(sdto);

			SysConfigDTO sdto2 = new SysConfigDTO();
			sdto2.setSystemName("sys_intranet");
			sdto2.setConstantName("resolve_external");
			sdto2.setConstantValue(external);
			list.add(sdto2);

			SysConfigDTO sdto3 = new SysConfigDTO();
			sdto3.setSystemName("sys_intranet");
			sdto3.setConstantName("intranet_ip");
			sdto3.setConstantValue(ip);
			list.add(sdto3);
			
			new SysConfigDAO().updateConstantValues(list);
			// True whenever updateConstantValues returns without throwing; any exception is logged
			// and gives false.
			return true;
		} catch (Exception e) {
			Logger.getLogger(IntranetActionDAO.class).error("Error occured when updating intranet setting [Resolve Internal: " + internal + ", Resolve External: " + external + ", Intranet IP(s): " + ip + "].", e);
			return false;
		}
	}
}
