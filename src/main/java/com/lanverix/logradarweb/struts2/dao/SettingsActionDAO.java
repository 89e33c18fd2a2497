package com.lanverix.logradarweb.struts2.dao;

import java.sql.SQLException;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dto.SettingsDTO;

/**
 * <p>Title : SettingsActionDAO</p>
 * The security settings (system name sys_security of sys_config), read by number.
 */
public class SettingsActionDAO extends SysConfigDAO {

	/** 0 minimum password length, 1 failed logins before suspension, 2 passwords kept in the history,
	 * 3 password expiry (days), 4 inactivity before suspension (days), 5 audit trail housekeeping (days),
	 * 6 idle session timeout (seconds) */
	private static final String[] SETTINGS = { "min_password_length", "max_failed_attempts", "password_history",
			"password_expiry_days", "max_inactive_days", "housekeep_audit_trail", "session_timeout" };

	public String getSettingValue(int index) {
		try {
			return getConstantValue("sys_security", SETTINGS[index]);
		} catch (SQLException e) {
			Logger.getLogger(SettingsActionDAO.class).error("Could not read setting " + SETTINGS[index], e);
			return null;
		}
	}

	/** Whether this site takes part in a data integration ("yes"), and as "source" or "destination" */
	public SettingsDTO getBackupConfig() throws SQLException {
		SettingsDTO settings = new SettingsDTO();
		settings.setDataIntegration(getConstantValue("sys_backup", "data_integration"));
		settings.setLocalhostRole(getConstantValue("sys_backup", "localhost_role"));
		return settings;
	}
}
