package com.lanverix.logradarweb.struts2.dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Tables;
import com.lanverix.logradarweb.struts2.dto.AdmRoleDTO;
import com.lanverix.logradarweb.struts2.util.EmailerUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

/**
 * <p>Title : UserActionDAO</p>
 * Users' passwords, e-mail addresses and sessions (sys_admin), and the roles by URL (adm_role).
 */
public class UserActionDAO extends BaseDAO {

	private static final String UPDATE_EMAIL = "UPDATE " + Tables.SYS.ADMIN + " SET email = ? WHERE adminid = ?";
	private static final String SELECT_SESSION_ID = "SELECT jsessionid FROM " + Tables.SYS.ADMIN + " WHERE adminid = ?";
	private static final String SELECT_ROLES = "SELECT roleid, actionlink, description, window_type, relation_sel,"
			+ " relation_rem, relation_dep FROM " + Tables.ADM.ROLE;

	/** The address of the console, as the request reached it */
	public String getServerUrl(HttpServletRequest request) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath() + "/";
	}

	public boolean resetPassword(String username, String password) {
		return new LoginActionDAO().changePassword(username, password);
	}

	/** Mails a user the password of a new account (newUser) or the reset password, through the SMTP settings */
	public boolean sendPasswordEmail(String name, String email, String adminId, String password, boolean newUser,
			String serverUrl) {
		String kind = newUser ? "email.new.user." : "email.reset.password.";
		try {
			new EmailerUtil(new EmailActionDAO().getEmailConfig(), new String[] { email }, ShareUtil.getText(kind + "subject"),
					ShareUtil.getText(kind + "body", new String[] { name, adminId, password, serverUrl })).send();
			return true;
		} catch (Exception e) {
			Logger.getLogger(UserActionDAO.class).error("Could not mail the password of [" + adminId + "] to " + email, e);
			return false;
		}
	}

	public boolean updateUserEmail(String id, String email) {
		return update(UPDATE_EMAIL, email, id);
	}

	/** The session of the user's last login; null when it cannot be read */
	public String getSessionId(String userId) {
		try {
			return queryValue(SELECT_SESSION_ID, userId);
		} catch (SQLException e) {
			Logger.getLogger(UserActionDAO.class).error("Could not read the session of [" + userId + "]", e);
			return null;
		}
	}

	/** The roles by their URL (actionlink) */
	public Map<String, AdmRoleDTO> getAllRoles() {
		Map<String, AdmRoleDTO> roles = new HashMap<String, AdmRoleDTO>();
		for (String[] row : rows(SELECT_ROLES)) {
			AdmRoleDTO role = new AdmRoleDTO();
			role.setRoleID(row[0]);
			role.setActionLink(row[1]);
			role.setDescription(row[2]);
			role.setWindowType(row[3]);
			role.setStrRelationSel(row[4]);
			role.setStrRelationRem(row[5]);
			role.setStrRelationDep(row[6]);
			roles.put(role.getActionLink(), role);
		}
		return roles;
	}
}
