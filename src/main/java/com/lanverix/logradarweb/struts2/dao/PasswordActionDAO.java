/*
 * Checks and changes passwords using sys_admin and the password history table, always comparing
 * digests through SHA2(?, 256) in SQL. verifyOldPassword and checkPasswordHistory count matching
 * rows through the private count helper. changePasswordWithHistory writes the new digest and a
 * history row in one transaction. The number of past passwords checked comes from
 * SettingsActionDAO setting 2.
 */
package com.lanverix.logradarweb.struts2.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Tables;

/**
 * <p>Title : PasswordActionDAO</p>
 * Password changes of a user with their history (sys_pwdhistory).
 */
public class PasswordActionDAO extends BaseDAO {

	private static final String COUNT_PASSWORD = "SELECT COUNT(*) FROM " + Tables.SYS.ADMIN
			+ " WHERE adminid = ? AND password = SHA2(?, 256)";
	/**
	 * The inner query takes the user's newest history rows (highest id first) up to the LIMIT, and
	 * the outer query counts those equal to the new digest. With a limit of 3, a password used
	 * four changes ago counts 0 and is allowed.
	 */
	private static final String COUNT_RECENT_PASSWORD = "SELECT COUNT(*) FROM (SELECT password FROM " + Tables.SYS.PWD_HISTORY
			+ " WHERE adminid = ? ORDER BY id DESC LIMIT ?) h WHERE password = SHA2(?, 256)";
	private static final String UPDATE_PASSWORD = "UPDATE " + Tables.SYS.ADMIN
			+ " SET password = SHA2(?, 256), last_password_change = ? WHERE adminid = ?";
	private static final String INSERT_HISTORY = "INSERT INTO " + Tables.SYS.PWD_HISTORY
			+ "(adminid, password, changed_date) VALUES(?, SHA2(?, 256), ?)";

	public boolean verifyOldPassword(String id, String password) {
		// count returns -1 on failure, and that also makes this false.
		return count(COUNT_PASSWORD, id, password) > 0;
	}

	/** True when the password is not one of the user's last passwords (as many as the settings keep) */
	public boolean checkPasswordHistory(String id, String password) {
		// Values bind in placeholder order: id, history limit, password. A failed count (-1) is
		// not 0, so a database error rejects the password.
		return count(COUNT_RECENT_PASSWORD, id, Integer.valueOf(new SettingsActionDAO().getSettingValue(2)), password) == 0;
	}

	/** Saves the new password, its change date and its history row in one transaction */
	public boolean changePasswordWithHistory(String id, String password, Date changed) {
		PreparedStatement pstmt = null;
		try {
			ensureConnection();
			// Auto-commit is switched off so that the UPDATE and the history INSERT are committed
			// together.
			connection.setAutoCommit(false);
			pstmt = connection.prepareStatement(UPDATE_PASSWORD);
			pstmt.setString(1, password);
			pstmt.setTimestamp(2, new Timestamp(changed.getTime()));
			pstmt.setString(3, id);
			// With no matching admin, this returns false before any history row is written, and
			// nothing is committed.
			if (pstmt.executeUpdate() == 0) {
				return false;
			}
			// The first statement is closed before the variable is reused; finally closes the
			// second one.
			closeStatement(pstmt);
			pstmt = connection.prepareStatement(INSERT_HISTORY);
			pstmt.setString(1, id);
			pstmt.setString(2, password);
			pstmt.setTimestamp(3, new Timestamp(changed.getTime()));
			pstmt.executeUpdate();
			connection.commit();
			return true;
		} catch (SQLException e) {
			Logger.getLogger(PasswordActionDAO.class).error("Could not change the password of [" + id + "]", e);
			return false;
		} finally {
			closeStatement(pstmt);
			closeConnection();
		}
	}

	/**
	 * -1 marks failure, kept apart from a real count of 0. values[0] is the admin id in both
	 * callers, which is what the log message relies on.
	 */
	private int count(String sql, Object... values) {
		try {
			return Integer.parseInt(queryValue(sql, values));
		} catch (SQLException e) {
			Logger.getLogger(PasswordActionDAO.class).error("Could not check the password of [" + values[0] + "]", e);
			return -1;
		}
	}
}
