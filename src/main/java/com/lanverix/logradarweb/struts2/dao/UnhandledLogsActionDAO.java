package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/** The unhandled logs of a device and log type (sys_unhandledlog); action 1 = device blocked */
public class UnhandledLogsActionDAO extends BaseDAO {

	private boolean exists(String sql, Object... values) {
		try {
			return !"0".equals(queryValue(sql, values));
		} catch (SQLException e) {
			Logger.getLogger(UnhandledLogsActionDAO.class).error("Error occured when running [" + sql + "].", e);
			return false;
		}
	}

	public boolean isDeviceBlocked(String ip) {
		return exists("SELECT COUNT(*) FROM sys_unhandledlog WHERE device_ip = ? AND action <> 0", ip);
	}

	public boolean logExists(String ip, String logType) {
		return exists("SELECT COUNT(*) FROM sys_unhandledlog WHERE device_ip = ? AND log_type = ?", ip, logType);
	}

	public void createLog(String ip, int count, int action, String logType) {
		update("INSERT INTO sys_unhandledlog (device_ip, count, action, log_type, first_log_received, last_log_received)"
				+ " VALUES (?, ?, ?, ?, NOW(), NOW())", ip, count, action, logType);
	}

	public void incrementLogCount(String ip, int lines, String logType) {
		update("UPDATE sys_unhandledlog SET count = count + ?, last_log_received = NOW() WHERE device_ip = ? AND log_type = ?",
				lines, ip, logType);
	}

	public boolean deleteLog(String ip, String logType) {
		update("DELETE FROM sys_unhandledlog WHERE device_ip = ? AND log_type = ?", ip, logType);
		return !logExists(ip, logType);
	}

	/** Sets the given columns (count, action, first_log_received, last_log_received) of the device's log */
	public boolean updateLogColumns(String ip, String logType, Hashtable<String, String> columnValues) {
		StringBuffer sql = new StringBuffer("UPDATE sys_unhandledlog SET ");
		ArrayList<Object> values = new ArrayList<Object>();
		for (Iterator<String> it = columnValues.keySet().iterator(); it.hasNext();) {
			String column = it.next();
			sql.append(column.replaceAll("\\W", "")).append(" = ?").append(it.hasNext() ? ", " : "");
			values.add(columnValues.get(column));
		}
		values.add(ip);
		values.add(logType);
		return update(sql.append(" WHERE device_ip = ? AND log_type = ?").toString(), values.toArray());
	}

	/** The logs as rows of column name to value */
	public ArrayList getUnhandledLogRecord() {
		ArrayList list = new ArrayList();
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			ensureConnection();
			ps = connection.prepareStatement("SELECT * FROM sys_unhandledlog ORDER BY device_ip");
			rs = ps.executeQuery();
			while (rs.next()) {
				Hashtable<String, String> row = new Hashtable<String, String>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.put(rs.getMetaData().getColumnLabel(i), String.valueOf(rs.getString(i)));
				}
				list.add(row);
			}
		} catch (SQLException e) {
			Logger.getLogger(UnhandledLogsActionDAO.class).error("Error occured when retrieving the unhandled logs.", e);
		} finally {
			close(rs);
			close(ps);
			releaseConnection();
		}
		return list;
	}
}
