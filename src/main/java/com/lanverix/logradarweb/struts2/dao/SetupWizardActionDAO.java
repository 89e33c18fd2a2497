package com.lanverix.logradarweb.struts2.dao;

import java.sql.SQLException;

import com.lanverix.logging.core.Logger;

/**
 * <p>Title : SetupWizardActionDAO</p>
 * Whether the first-run setup wizard has been completed (sys_setup / wizard_completed = Y).
 */
public class SetupWizardActionDAO extends SysConfigDAO {

	public boolean isSetupWizardCompleted() {
		try {
			return "Y".equals(getConstantValue("sys_setup", "wizard_completed"));
		} catch (SQLException e) {
			Logger.getLogger(SetupWizardActionDAO.class).error("Could not read the setup wizard status", e);
			return false;
		}
	}
}
