/*
 * Reads and writes the sys_config settings, where a value is addressed by system name and constant
 * name. Reads go through the inherited queryValue. Writes, whether one value or many, go through
 * updateConstantValues, which upserts each entry on one statement and commits them all together.
 * SettingsActionDAO and SetupWizardActionDAO extend this class to read specific keys.
 */
package com.lanverix.logradarweb.struts2.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Tables;
import com.lanverix.logradarweb.struts2.dto.SysConfigDTO;

/**
 * <p>Title : SysConfigDAO</p>
 * The settings table sys_config: one value per (system name, constant name).
 */
public class SysConfigDAO extends BaseDAO {

	private static final String SELECT_CONSTANT_VALUE = "SELECT const_val FROM " + Tables.SYS.CONFIG
			+ " WHERE system_name = ? AND const_name = ?";
	/**
	 * When the row collides with an existing unique key, only const_val is overwritten; otherwise
	 * a new row is inserted. Placeholder order is value, system name, constant name.
	 */
	private static final String UPSERT_CONSTANT_VALUE = "INSERT INTO " + Tables.SYS.CONFIG
			+ "(const_val, system_name, const_name) VALUES(?,?,?) ON DUPLICATE KEY UPDATE const_val = VALUES(const_val)";

	/** The value of a setting; null when it is not set */
	public String getConstantValue(String systemName, String constName) throws SQLException {
		return queryValue(SELECT_CONSTANT_VALUE, systemName, constName);
	}

	/**
	 * Wraps the single value in a one-element list so it takes the same transactional path as a
	 * batch.
	 */
	public void updateConstantValue(String value, String systemName, String constName) throws SQLException {
		SysConfigDTO config = new SysConfigDTO();
		config.setConstantValue(value);
		config.setSystemName(systemName);
		config.setConstantName(constName);
		updateConstantValues(java.util.Collections.singletonList(config));
	}

	/** Saves the settings in one transaction */
	public void updateConstantValues(List<SysConfigDTO> configs) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			ensureConnection();
			// Auto-commit is off, so all upserts commit at once. An SQLException reaches the
			// caller before commit is called.
			connection.setAutoCommit(false);
			pstmt = connection.prepareStatement(UPSERT_CONSTANT_VALUE);
			// An empty list runs no statement and the commit changes nothing.
			for (SysConfigDTO config : configs) {
				pstmt.setString(1, config.getConstantValue());
				pstmt.setString(2, config.getSystemName());
				pstmt.setString(3, config.getConstantName());
				pstmt.executeUpdate();
			}
			connection.commit();
		} finally {
			closeStatement(pstmt);
			closeConnection();
		}
	}
}
