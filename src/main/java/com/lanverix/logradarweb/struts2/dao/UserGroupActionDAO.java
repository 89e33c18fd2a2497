/*
 * Manages user groups and the roles granted to them. Reads map rows into DTOs through listGroups
 * and listRoles, and role ids come back zero-padded to at least three characters. createGroup,
 * updateGroup and deleteGroup all go through saveGroup. In one transaction it deletes the group's
 * role grants, inserts the roles listed on the DTO, then runs the group statement, committing only
 * if that statement changed a row. isGroupIdAvailable and hasUsersInGroup answer id and membership
 * questions for callers.
 */
package com.lanverix.logradarweb.struts2.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Tables;
import com.lanverix.logradarweb.struts2.dto.AdmGroupDTO;
import com.lanverix.logradarweb.struts2.dto.AdmRoleDTO;

/**
 * <p>Title : UserGroupActionDAO</p>
 * The user groups (adm_group), the roles granted to them (adm_grouprole, adm_role) and their users (sys_admin).
 */
public class UserGroupActionDAO extends BaseDAO {

	/**
	 * updateddate is returned as day-first text, dd-MM-yyyy.
	 */
	private static final String SELECT_GROUPS = "SELECT groupid, description, DATE_FORMAT(updateddate, '%d-%m-%Y') FROM "
			+ Tables.ADM.GROUP;
	/** role ids at least three characters long: the console takes all but the last three as the module's key */
	private static final String SELECT_ROLES = "SELECT LPAD(roleid, GREATEST(LENGTH(roleid), 3), '0'), description, IFNULL(relation_sel, '-'), IFNULL(relation_rem, '-') FROM "
			+ Tables.ADM.ROLE;
	/**
	 * Reuses the SELECT_ROLES columns, so padding and the '-' defaults apply here too. The IN
	 * filter compares the stored roleid; padding only affects the output. Stored 7 is returned as
	 * "007", and "1234" is returned unchanged.
	 */
	private static final String SELECT_GROUP_ROLES = SELECT_ROLES + " WHERE roleid IN (SELECT roleid FROM "
			+ Tables.ADM.GROUPROLE + " WHERE groupid = ?) ORDER BY roleid";
	private static final String COUNT_USERS = "SELECT COUNT(*) FROM " + Tables.SYS.ADMIN + " WHERE groupid = ?";
	/**
	 * Placeholder order is description then groupid, the same as UPDATE_GROUP, so saveGroup binds
	 * both alike. DELETE_GROUP takes only groupid.
	 */
	private static final String INSERT_GROUP = "INSERT INTO " + Tables.ADM.GROUP
			+ " (description, updateddate, groupid) VALUES (?, NOW(), ?)";
	private static final String UPDATE_GROUP = "UPDATE " + Tables.ADM.GROUP
			+ " SET description = ?, updateddate = NOW() WHERE groupid = ?";
	private static final String DELETE_GROUP = "DELETE FROM " + Tables.ADM.GROUP + " WHERE groupid = ?";
	private static final String DELETE_GROUP_ROLES = "DELETE FROM " + Tables.ADM.GROUPROLE + " WHERE groupid = ?";
	private static final String INSERT_GROUP_ROLE = "INSERT INTO " + Tables.ADM.GROUPROLE + " (groupid, roleid) VALUES (?, ?)";

	public boolean isGroupIdAvailable(String groupId) throws SQLException {
		// A null value means no group row has that id.
		return queryValue(SELECT_GROUPS + " WHERE groupid = ?", groupId) == null;
	}

	public boolean hasUsersInGroup(String groupId) throws SQLException {
		// COUNT(*) comes back as text, so any value other than "0" means the group still has
		// users.
		return !"0".equals(queryValue(COUNT_USERS, groupId));
	}

	/** The groups (AdmGroupDTO) */
	public ArrayList lookupDataSource() {
		return listGroups(SELECT_GROUPS + " ORDER BY groupid");
	}

	public AdmGroupDTO getGroup(String groupId) {
		// Only the first match is returned, or null when there is none.
		ArrayList<AdmGroupDTO> groups = listGroups(SELECT_GROUPS + " WHERE groupid = ?", groupId);
		return groups.isEmpty() ? null : groups.get(0);
	}

	/** All roles (AdmRoleDTO), "-" for a role without select or remove relation */
	public ArrayList getRoles() {
		return listRoles(SELECT_ROLES + " ORDER BY roleid");
	}

	public ArrayList<AdmRoleDTO> listGroupRoles(String groupId) {
		return listRoles(SELECT_GROUP_ROLES, groupId);
	}

	/** The text after "-" of the description of each of the roles, by role id */
	public LinkedHashMap<String, String> getRoleDescriptions(ArrayList roleIds) {
		LinkedHashMap<String, String> descriptions = new LinkedHashMap<String, String>();
		// Reads every role and filters in Java. Because of ORDER BY and the LinkedHashMap, the map
		// keeps role-id order. The ids in roleIds must be the padded strings, because contains
		// compares with equals.
		for (AdmRoleDTO role : listRoles(SELECT_ROLES + " ORDER BY roleid")) {
			if (roleIds.contains(role.getRoleID())) {
				// "Reports - Daily" becomes "Daily", since indexOf + 3 skips the " - ". A
				// description without " - " is kept whole.
				descriptions.put(role.getRoleID(), role.getDescription().substring(role.getDescription().indexOf(" - ") < 0 ? 0 : role.getDescription().indexOf(" - ") + 3));
			}
		}
		return descriptions;
	}

	public boolean createGroup(AdmGroupDTO group) {
		return saveGroup(INSERT_GROUP, group);
	}

	public boolean updateGroup(AdmGroupDTO group) {
		return saveGroup(UPDATE_GROUP, group);
	}

	/**
	 * The DTO carries only the id, so saveGroup binds only groupid to DELETE_GROUP after first
	 * deleting the group's role grants.
	 */
	public boolean deleteGroup(String groupId) {
		AdmGroupDTO group = new AdmGroupDTO();
		group.setGroupID(groupId);
		return saveGroup(DELETE_GROUP, group);
	}

	/** Runs the group's statement (description if it takes one, then the id) and replaces its roles, in one transaction */
	private boolean saveGroup(String sql, AdmGroupDTO group) {
		PreparedStatement pstmt = null;
		try {
			ensureConnection();
			connection.setAutoCommit(false);
			// Grants are replaced wholesale: all are deleted and the current list is inserted, so
			// a role dropped from the list loses its grant.
			pstmt = connection.prepareStatement(DELETE_GROUP_ROLES);
			pstmt.setString(1, group.getGroupID());
			pstmt.executeUpdate();
			closeStatement(pstmt);
			pstmt = connection.prepareStatement(INSERT_GROUP_ROLE);
			for (Object role : group.getArrrole()) {
				pstmt.setString(1, group.getGroupID());
				pstmt.setString(2, (String) role);
				pstmt.addBatch();
			}
			// Runs the batch with one INSERT for each role in getArrrole.
			pstmt.executeBatch();
			closeStatement(pstmt);
			pstmt = connection.prepareStatement(sql);
			int i = 1;
			// DELETE_GROUP is told apart by comparing the SQL text. For the other statements, the
			// description is bound at 1 and the id at 2.
			if (!DELETE_GROUP.equals(sql)) {
				pstmt.setString(i++, group.getGroupDesc());
			}
			pstmt.setString(i, group.getGroupID());
			// Zero affected rows, for example updating an unknown id, rolls back the role changes
			// too, so nothing is saved and the result is false.
			boolean saved = pstmt.executeUpdate() > 0;
			if (saved) {
				connection.commit();
			} else {
				connection.rollback();
			}
			return saved;
		} catch (SQLException e) {
			Logger.getLogger(UserGroupActionDAO.class).error("Could not save the group [" + group.getGroupID() + "]", e);
			// After an SQL error the partial work is rolled back. A failed rollback is only
			// logged, and the result is still false.
			try {
				connection.rollback();
			} catch (SQLException e1) {
				Logger.getLogger(UserGroupActionDAO.class).error("Could not roll back", e1);
			}
			return false;
		} finally {
			closeStatement(pstmt);
			closeConnection();
		}
	}

	/**
	 * Columns by position: id, description, formatted date.
	 */
	private ArrayList<AdmGroupDTO> listGroups(String sql, String... values) {
		ArrayList<AdmGroupDTO> groups = new ArrayList<AdmGroupDTO>();
		for (String[] row : rows(sql, values)) {
			AdmGroupDTO group = new AdmGroupDTO();
			group.setGroupID(row[0]);
			group.setGroupDesc(row[1]);
			group.setUpdatedDate(row[2]);
			groups.add(group);
		}
		return groups;
	}

	/**
	 * Columns by position: padded role id, description, select relation, remove relation.
	 */
	private ArrayList<AdmRoleDTO> listRoles(String sql, String... values) {
		ArrayList<AdmRoleDTO> roles = new ArrayList<AdmRoleDTO>();
		for (String[] row : rows(sql, values)) {
			AdmRoleDTO role = new AdmRoleDTO();
			role.setRoleID(row[0]);
			role.setDescription(row[1]);
			role.setStrRelationSel(row[2]);
			role.setStrRelationRem(row[3]);
			roles.add(role);
		}
		return roles;
	}
}
