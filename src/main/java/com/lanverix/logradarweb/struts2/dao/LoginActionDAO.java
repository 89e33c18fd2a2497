/*
 * Reads and updates the sys_admin rows that a login needs. authenticateAdmin loads one user by
 * admin id, and in the same query the database hashes the given password with SHA2(?, 256) and
 * compares it with the stored digest, so the match comes back as a boolean column. changePassword,
 * suspendAdmin, updateFailedAttempts and updateLastLogin each bind their values in placeholder
 * order and run one UPDATE keyed by adminid through the inherited update helper.
 */
package com.lanverix.logradarweb.struts2.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Tables;
import com.lanverix.logradarweb.struts2.dto.SysAdminDTO;

/**
 * <p>Title : LoginActionDAO</p>
 * The users of sys_admin as the login sees them. Passwords are kept as SHA-256 digests.
 */
public class LoginActionDAO extends BaseDAO {

	/**
	 * Column 10 is the comparison password = SHA2(?, 256), so the first placeholder is the
	 * candidate password and the second is the admin id. lastlogin comes back as text in the form
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private static final String SELECT_ADMIN = "SELECT adminid, name, email, groupid, failed_attempt, suspend,"
			+ " DATE_FORMAT(lastlogin, '%Y-%m-%d %H:%i:%s'), jsessionid, last_password_change, password = SHA2(?, 256)"
			+ " FROM " + Tables.SYS.ADMIN + " WHERE adminid = ?";
	private static final String UPDATE_PASSWORD = "UPDATE " + Tables.SYS.ADMIN + " SET password = SHA2(?, 256) WHERE adminid = ?";
	private static final String UPDATE_SUSPEND = "UPDATE " + Tables.SYS.ADMIN + " SET suspend = 'Y' WHERE adminid = ?";
	private static final String UPDATE_FAILED_ATTEMPTS = "UPDATE " + Tables.SYS.ADMIN + " SET failed_attempt = ? WHERE adminid = ?";
	/**
	 * NOW() is the database clock. The stored jsessionid is the value that
	 * UserActionDAO.getSessionId reads back later.
	 */
	private static final String UPDATE_LAST_LOGIN = "UPDATE " + Tables.SYS.ADMIN + " SET lastlogin = NOW(), jsessionid = ? WHERE adminid = ?";

	/** The user with the given id, telling whether the password matches; null for an unknown user */
	public SysAdminDTO authenticateAdmin(String username, String password) {
		// These are declared outside the try so that finally can close them, in the order result
		// set, statement, connection.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(SELECT_ADMIN);
			pstmt.setString(1, password);
			pstmt.setString(2, username);
			rs = pstmt.executeQuery();
			// An unknown id returns null here, and an SQLException also returns null in the catch,
			// so a null result does not tell the two cases apart.
			if (!rs.next()) {
				return null;
			}
			SysAdminDTO user = new SysAdminDTO();
			user.setAdminID(rs.getString(1));
			user.setName(rs.getString(2));
			// A null email becomes "" so callers always get a non-null string.
			user.setEmail(rs.getString(3) == null ? "" : rs.getString(3));
			user.setGroupID(rs.getString(4));
			user.setFailedAttempt(rs.getInt(5));
			user.setSuspendFlag(rs.getString(6));
			// A user with no lastlogin gets the fixed text "01-01-1800 00:00:00" in place of null.
			user.setLastlogin(rs.getString(7) == null ? "01-01-1800 00:00:00" : rs.getString(7));
			user.setJSessionId(rs.getString(8));
			user.setLastPasswordChange(rs.getTimestamp(9));
			// getBoolean reads the comparison result: true when the digests match. If the
			// comparison is SQL NULL, JDBC reports it as false.
			user.setPasswordCorrect(rs.getBoolean(10));
			return user;
		} catch (SQLException e) {
			Logger.getLogger(LoginActionDAO.class).error("Could not read user [" + username + "]", e);
			return null;
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			closeConnection();
		}
	}

	/**
	 * Only the digest changes here. last_password_change and the history table are left as they
	 * are; PasswordActionDAO.changePasswordWithHistory updates both.
	 */
	public boolean changePassword(String id, String password) {
		return update(UPDATE_PASSWORD, password, id);
	}

	public boolean suspendAdmin(String id) {
		return update(UPDATE_SUSPEND, id);
	}

	/**
	 * attempts is the new absolute count, not an amount to add.
	 */
	public boolean updateFailedAttempts(String id, int attempts) {
		return update(UPDATE_FAILED_ATTEMPTS, attempts, id);
	}

	public boolean updateLastLogin(String id, String sessionId) {
		return update(UPDATE_LAST_LOGIN, sessionId, id);
	}
}
