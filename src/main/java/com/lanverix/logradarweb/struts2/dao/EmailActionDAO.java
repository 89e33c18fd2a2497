/*
 * Reads and saves the SMTP settings, the sys_config rows whose system name is sys_email.
 * getEmailConfig turns them into a name-to-value table, and saveEmailConfig writes such a table
 * back through SysConfigDAO.
 */
package com.lanverix.logradarweb.struts2.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Tables;
import com.lanverix.logradarweb.struts2.dto.SysConfigDTO;

/**
 * <p>Title : EmailActionDAO</p>
 * The SMTP settings (system name sys_email of sys_config: mail.smtp.host, sender, auth, auth.user, auth.pass, ...).
 */
public class EmailActionDAO extends BaseDAO {

	private static final String SELECT_EMAIL_CONFIG = "SELECT const_name, const_val FROM " + Tables.SYS.CONFIG
			+ " WHERE system_name = 'sys_email'";

	/**
	 * A NULL value becomes ""; a failed query is logged by rows and gives an empty table.
	 */
	public Hashtable getEmailConfig() {
		Hashtable<String, String> config = new Hashtable<String, String>();
		for (String[] row : rows(SELECT_EMAIL_CONFIG)) {
			config.put(row[0], row[1] == null ? "" : row[1]);
		}
		return config;
	}

	/** Saves the settings (key: const_name) in one transaction */
	public void saveEmailConfig(Hashtable config) throws SQLException {
		List<SysConfigDTO> list = new ArrayList<SysConfigDTO>();
		// Every key and value must be a String, or the casts below throw ClassCastException.
		for (Object entry : config.entrySet()) {
			SysConfigDTO dto = new SysConfigDTO();
			dto.setSystemName("sys_email");
			dto.setConstantName((String) ((Map.Entry) entry).getKey());
			dto.setConstantValue((String) ((Map.Entry) entry).getValue());
			list.add(dto);
		}
		// All entries go to SysConfigDAO in one call.
		new SysConfigDAO().updateConstantValues(list);
	}
}
