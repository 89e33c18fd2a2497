/*
 * Tracks log lines from unrecognised sources, keeping one sys_unhandledlog row per device_ip and
 * log_type. Callers can test whether a row exists, create it, add lines to its count, change
 * chosen columns, delete it or list all rows. An IP counts as blocked when any of its rows has
 * action 1. Every existence check goes through the private count helper, which treats a failed
 * query as zero.
 */
package com.lanverix.logradarweb.struts2.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Tables;
import com.lanverix.logradarweb.struts2.dto.SysUnhandledLogsDTO;

/**
 * <p>Title : UnhandledLogsActionDAO</p>
 * The lines of unknown sources: a row of sys_unhandledlog per source IP and log type (count, action 1 = blocked,
 * first and last time received).
 */
public class UnhandledLogsActionDAO extends BaseDAO {

	private static final String TABLE = Tables.SYS.UNHANDLED_LOGS;
	/**
	 * Any statement that appends this filter must bind ip and then logType as its last two values.
	 */
	private static final String WHERE_LOG = " WHERE device_ip = ? AND log_type = ?";

	public boolean isDeviceBlocked(String ip) {
		// Checks all log types of the IP, not just one.
		return count(" WHERE device_ip = ? AND action = 1", ip) > 0;
	}

	public boolean logExists(String ip, String logType) {
		return count(WHERE_LOG, ip, logType) > 0;
	}

	public void createLog(String ip, int count, int action, String logType) {
		update("INSERT INTO " + TABLE + " (device_ip, count, action, log_type) VALUES (?, ?, ?, ?)", ip, count, action,
				logType);
	}

	/** Adds the lines; the first time is set when the count was 0, the last time always */
	public void incrementLogCount(String ip, int lines, String logType) {
		update("UPDATE " + TABLE + " SET first_log_received = IF(count = 0, NOW(), first_log_received),"
				+ " count = count + ?, last_log_received = NOW()" + WHERE_LOG, lines, ip, logType);
	}

	public boolean deleteLog(String ip, String logType) {
		return update("DELETE FROM " + TABLE + WHERE_LOG, ip, logType);
	}

	public boolean updateLogColumns(String ip, String logType, Hashtable<String, String> columnValues) {
		// Map keys are written into the SQL as column names, and map values are bound as
		// parameters. The array has two extra slots for ip and logType. For example, {action=1}
		// gives "SET action = ? WHERE device_ip = ? AND log_type = ?" with values [1, ip,
		// logType].
		StringBuffer sql = new StringBuffer("UPDATE " + TABLE + " SET ");
		Object[] values = new Object[columnValues.size() + 2];
		int i = 0;
		for (Map.Entry<String, String> column : columnValues.entrySet()) {
			// The comma goes before every column except the first. Column order follows the
			// Hashtable's iteration, and the values array follows the same order.
			sql.append(i == 0 ? "" : ", ").append(column.getKey()).append(" = ?");
			values[i++] = column.getValue();
		}
		values[i++] = ip;
		values[i] = logType;
		return update(sql.append(WHERE_LOG).toString(), values);
	}

	public ArrayList getUnhandledLogRecord() {
		ArrayList<SysUnhandledLogsDTO> list = new ArrayList<SysUnhandledLogsDTO>();
		// Rows with a null log_type are left out, and the list is sorted by IP and then by type.
		for (String[] row : rows("SELECT device_ip, log_type, count, action, first_log_received,"
				+ " last_log_received FROM " + TABLE + " WHERE log_type IS NOT NULL ORDER BY device_ip, log_type")) {
			SysUnhandledLogsDTO dto = new SysUnhandledLogsDTO();
			dto.setDevice_ip(row[0]);
			dto.setLogType(row[1]);
			dto.setCount(Integer.parseInt(row[2]));
			dto.setAction(Integer.parseInt(row[3]));
			dto.setFirst_log_received(row[4]);
			dto.setLast_log_received(row[5]);
			list.add(dto);
		}
		return list;
	}

	/**
	 * Returns 0 on SQLException, so a failed query reads as "no row" or "not blocked".
	 */
	private int count(String where, Object... values) {
		try {
			return Integer.parseInt(queryValue("SELECT COUNT(*) FROM " + TABLE + where, values));
		} catch (SQLException e) {
			Logger.getLogger(UnhandledLogsActionDAO.class).error("Could not count unhandled logs", e);
			return 0;
		}
	}
}
