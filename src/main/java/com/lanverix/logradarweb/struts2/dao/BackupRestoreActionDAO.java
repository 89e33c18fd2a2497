/*
 * Reads and writes the backup, raw-log and restore settings through one SysConfigDAO, and copies
 * whole tables for the configuration export and import. exportTables turns tables into rows keyed
 * by column index, deleteTableRecords empties tables, and importTableData refills one table,
 * decrypting the password settings an export carries encrypted. The table methods each open the
 * inherited connection with ensureConnection and release it before returning, so no connection is
 * held between calls.
 */
package com.lanverix.logradarweb.struts2.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import com.lanverix.crypto.core.Decrypter;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.BackupDataDTO;
import com.lanverix.logradarweb.struts2.dto.RestoreDataDTO;
import com.lanverix.logradarweb.struts2.dto.SysConfigDTO;

/**
 * <p>Title : BackupRestoreActionDAO</p>
 * Backup and restore settings (sys_config: sys_backup, sys_rawlog, sys_restore) and the copy of whole tables
 * for the configuration export and import (whose file carries the passwords encrypted).
 */
public class BackupRestoreActionDAO extends BaseDAO {

	/**
	 * System names in sys_config; backup_rawlog lives under RAWLOG, every other backup setting
	 * under BACKUP.
	 */
	public static final String BACKUP = "sys_backup";
	public static final String RAWLOG = "sys_rawlog";
	public static final String RESTORE = "sys_restore";

	/** The settings that an export carries encrypted with key 1 */
	private static final List<String> PASSWORDS = Arrays.asList("sys_email/mail.smtp.auth.pass", "sys_data/password");

	/**
	 * Every settings read and write in this class goes through this one SysConfigDAO.
	 */
	private SysConfigDAO config = new SysConfigDAO();

	/** The rows of each table, columns by index from 1; a NULL as "" */
	public Hashtable exportTables(String[] tables) throws SQLException {
		// Table name to its rows in the order read, each row a map of column index to text; a
		// table of two rows and three columns gives a list of two maps keyed 1, 2, 3.
		Hashtable<String, ArrayList<Hashtable<Integer, String>>> tableValues = new Hashtable<String, ArrayList<Hashtable<Integer, String>>>();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			ensureConnection();
			stmt = connection.createStatement();
			for (int i = 0; i < tables.length; i++) {
				ArrayList<Hashtable<Integer, String>> rows = new ArrayList<Hashtable<Integer, String>>();
				rs = stmt.executeQuery("SELECT * FROM " + tables[i]);
				while (rs.next()) {
					Hashtable<Integer, String> row = new Hashtable<Integer, String>();
					for (int k = 1; k <= rs.getMetaData().getColumnCount(); k++) {
						row.put(k, rs.getString(k) == null ? "" : rs.getString(k));
					}
					rows.add(row);
				}
				// Closed before the next table's query; the finally closes the one left open when
				// a query fails part-way.
				closeResultSet(rs);
				tableValues.put(tables[i], rows);
			}
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			releaseConnection();
		}
		return tableValues;
	}

	public void deleteTableRecords(String[] tables) throws SQLException {
		Statement stmt = null;
		try {
			ensureConnection();
			stmt = connection.createStatement();
			// MySQL's FOREIGN_KEY_CHECKS off lets the tables be emptied in any order even when
			// they reference each other; it is a session setting, so it is switched back on
			// through the same statement in the finally.
			stmt.execute("SET FOREIGN_KEY_CHECKS = 0");
			for (int i = 0; i < tables.length; i++) {
				stmt.executeUpdate("DELETE FROM " + tables[i]);
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.execute("SET FOREIGN_KEY_CHECKS = 1");
				}
			} finally {
				// The nested finally closes the statement and connection even when switching the
				// checks back on fails.
				closeStatement(stmt);
				releaseConnection();
			}
		}
	}

	/** Inserts the rows in one transaction; "" goes into a column that is not text as NULL */
	public void importTableData(String table, String insertSql, ArrayList<LinkedHashMap<Integer, String>> rows) throws SQLException {
		// An empty list returns before any connection is opened, so the table is left as it is.
		if (rows.isEmpty()) {
			return;
		}
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ensureConnection();
			// With autocommit off, no row is committed until every row has been inserted and the
			// commit below runs.
			connection.setAutoCommit(false);
			stmt = connection.createStatement();
			stmt.execute("SET FOREIGN_KEY_CHECKS = 0");
			// LIMIT 0 gives the table's column types without reading any rows.
			rs = stmt.executeQuery("SELECT * FROM " + table + " LIMIT 0");
			ResultSetMetaData columns = rs.getMetaData();
			pstmt = connection.prepareStatement(insertSql);
			for (LinkedHashMap<Integer, String> row : rows) {
				// Columns 1 and 2 are joined as "system/const", so a sys_config row sys_email,
				// mail.smtp.auth.pass has its value in column 3 decrypted in place before it is
				// bound.
				if (PASSWORDS.contains(row.get(1) + "/" + row.get(2))) {
					row.put(3, new Decrypter(1).decrypt(row.get(3)));
				}
				// Binds row.size() parameters, so insertSql needs one placeholder for each column
				// of the row.
				for (int k = 1; k <= row.size(); k++) {
					// Columns past the table's count count as text; for an INT column "" becomes
					// NULL while a VARCHAR column keeps "", undoing the NULL-as-"" of
					// exportTables.
					boolean text = k > columns.getColumnCount() || columns.getColumnClassName(k).equals(String.class.getName());
					pstmt.setString(k, "".equals(row.get(k)) && !text ? null : row.get(k));
				}
				pstmt.executeUpdate();
			}
			connection.commit();
		} finally {
			closeResultSet(rs);
			try {
				if (stmt != null) {
					stmt.execute("SET FOREIGN_KEY_CHECKS = 1");
				}
			} finally {
				closeStatement(stmt);
				closeStatement(pstmt);
				releaseConnection();
			}
		}
	}

	/**
	 * Failures are only logged; the caller gets no sign that the statement did not run.
	 */
	public void executeSql(String sql) {
		Statement stmt = null;
		try {
			ensureConnection();
			stmt = connection.createStatement();
			stmt.execute(sql);
		} catch (SQLException e) {
			Logger.getLogger(BackupRestoreActionDAO.class).error("Could not run [" + sql + "]", e);
		} finally {
			closeStatement(stmt);
			releaseConnection();
		}
	}

	public String getSmtpPassword(String systemName, String constName) throws SQLException {
		return config.getConstantValue(systemName, constName);
	}

	public BackupDataDTO getAllBackupDetail() throws SQLException {
		BackupDataDTO dto = new BackupDataDTO();
		dto.setStoragePath(config.getConstantValue(BACKUP, "storage_path"));
		dto.setBackupReport("true".equals(config.getConstantValue(BACKUP, "backup_report")));
		// parseInt throws NumberFormatException when a day count is missing or not a number.
		dto.setReportDays(Integer.parseInt(config.getConstantValue(BACKUP, "report_days")));
		dto.setBackupSyslog("true".equals(config.getConstantValue(BACKUP, "backup_syslog")));
		dto.setSyslogDays(Integer.parseInt(config.getConstantValue(BACKUP, "syslog_days")));
		// The raw-log switch is read from RAWLOG and compared ignoring case, unlike the two other
		// flags.
		dto.setBackupRawlog("true".equalsIgnoreCase(getEnableBackupRawlog()));
		dto.setRawlogDays(Integer.parseInt(config.getConstantValue(BACKUP, "rawlog_days")));
		return dto;
	}

	public void saveBackupDetail(BackupDataDTO dto) throws SQLException {
		// backup_rawlog is written under RAWLOG so that getEnableBackupRawlog reads back what is
		// saved here.
		String[][] values = { { BACKUP, "storage_path", dto.getStoragePath() },
				{ BACKUP, "backup_report", String.valueOf(dto.isBackupReport()) }, { BACKUP, "report_days", String.valueOf(dto.getReportDays()) },
				{ BACKUP, "backup_syslog", String.valueOf(dto.isBackupSyslog()) }, { BACKUP, "syslog_days", String.valueOf(dto.getSyslogDays()) },
				{ RAWLOG, "backup_rawlog", String.valueOf(dto.isBackupRawlog()) }, { BACKUP, "rawlog_days", String.valueOf(dto.getRawlogDays()) } };
		ArrayList<SysConfigDTO> configs = new ArrayList<SysConfigDTO>();
		for (String[] value : values) {
			SysConfigDTO c = new SysConfigDTO();
			c.setSystemName(value[0]);
			c.setConstantName(value[1]);
			c.setConstantValue(value[2]);
			configs.add(c);
		}
		config.updateConstantValues(configs);
	}

	/** The collector's raw-log backup switch, "true" or "false" */
	public String getEnableBackupRawlog() throws SQLException {
		return config.getConstantValue(RAWLOG, "backup_rawlog");
	}

	/** The restore settings; null when they cannot be read */
	public RestoreDataDTO getAllRestoreDetail() {
		// Each value is read by a separate query; the first failure makes the whole result null.
		try {
			RestoreDataDTO dto = new RestoreDataDTO();
			dto.setSrcPath(getRestoreConfigValue("src_path"));
			dto.setDestPath(getRestoreConfigValue("dest_path"));
			dto.setStatus(getRestoreConfigValue("status"));
			dto.setRestoreList(getRestoreConfigValue("last_selected"));
			return dto;
		} catch (SQLException e) {
			Logger.getLogger(BackupRestoreActionDAO.class).error("Could not read the restore settings", e);
			return null;
		}
	}

	public String getRestoreConfigValue(String constName) throws SQLException {
		return config.getConstantValue(RESTORE, constName);
	}

	public void updateRestoreConfigValue(String constName, String value) throws SQLException {
		// SysConfigDAO takes the value first, then the system and constant names.
		config.updateConstantValue(value, RESTORE, constName);
	}
}
