/*
 * Stores, lists, searches, renames and deletes device groups in mgmt_groupinfo, and removes a
 * group's devices from mgmt_deviceinfo when the group is deleted. Each public method opens its
 * connection with ensureConnection, runs one or two prepared statements, and in finally closes the
 * statement and result set and calls releaseConnection, so calls do not depend on each other.
 * Failures are logged and turned into false, null or an empty list rather than thrown. createGroup
 * does no name check of its own; isGroupNameDuplicate is the separate check, while updateGroup
 * checks the name against other groups before it writes.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.MgmtDataGroupDTO;
import com.lanverix.logradarweb.struts2.util.DateUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class GroupDeviceManagementActionDAO extends BaseDAO {

	/**
	 * group_id is not bound here; the two placeholders are name then timestamp, in that order.
	 */
	private static final String insertGroupQuery = "insert into mgmt_groupinfo( groupname,updateddate)values (?,?)";

	private static final String deleteGroupQuery = "delete from mgmt_groupinfo where group_id=?";

	private static final String deleteDeviceQuery = "delete from mgmt_deviceinfo where group_id=?";

	private static final String selectGroupByIdQuery = "select * from mgmt_groupinfo where group_id=?";

	private static final String updateGroupQuery = "update mgmt_groupinfo set groupname=?,updateddate=? where group_id =?";

	private static final String countGroupByNameQuery = "select count(*) from mgmt_groupinfo where groupname =? ";
	
	private static final String searchGroupByNameQuery = "select * from mgmt_groupinfo where groupname like ? ";
	
	private static final String selectAllGroupsQuery = "SELECT * FROM mgmt_groupinfo order by groupname";
	
	/**
	 * Matches the same name only on a different group_id, so saving a group under its current name
	 * is not reported as a clash.
	 */
	private static final String selectOtherGroupByNameQuery = "SELECT groupname FROM mgmt_groupinfo where groupname=? and group_id<>?";

	/*
	 * to create new group
	 */
	public boolean createGroup(String groupname) {

		// Stays true unless an exception is caught, so true means the insert ran without error.
		boolean reValue = true;
		int counter = 1;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(insertGroupQuery);
			pstmt.setString(counter++, groupname);
			// The time is bound as text in the yyyy-MM-dd HH:mm:ss layout, for example "2020-01-31
			// 14:05:09", not as a SQL timestamp.
			pstmt.setString(counter++, DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
			pstmt.execute();
		} catch (Exception e) {
			reValue = false;
			Logger.getLogger(GroupDeviceManagementActionDAO.class).error("Error occured when creating device group [Name: " + groupname + "].", e);
		} finally {
			closeStatement(pstmt);
			closeResultSet(rs);
			releaseConnection();
		}
		return reValue;
	}
	
	/*
	 * to display all group in the database table
	 */
	public ArrayList listGroups(String status) {
		ArrayList groups = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(selectAllGroupsQuery);
			res = pstmt.executeQuery();

			MgmtDataGroupDTO mgmtGroupDTO = null;
			// 1-based display number in result order, so the alphabetically first group gets 1,
			// the next 2, and so on.
			int temp = 1;
			while (res.next()) {
				mgmtGroupDTO = new MgmtDataGroupDTO();

				mgmtGroupDTO.setIntNumber(temp);
				mgmtGroupDTO.setGroup_id(res.getString("group_id"));
				mgmtGroupDTO.setGroupname(res.getString("groupname"));
				mgmtGroupDTO.setUpdateddate(res.getTimestamp("updateddate"));

				groups.add(mgmtGroupDTO);
				temp++;
			}
		} catch (Exception e) {
			Logger.getLogger(GroupDeviceManagementActionDAO.class).error("Error occured when retrieving device group list.", e);
		} finally {
			closeStatement(pstmt);
			closeResultSet(res);
			releaseConnection();
		}
		// Never null; on an error it holds whatever rows were read before the failure, possibly
		// none.
		return groups;
	}

	/*
	 * to delete record in database table
	 */
	public boolean deleteGroup(String groupID) {

		PreparedStatement pstmt = null;
		boolean reValue = true;
		int counter = 1;
		// Parsed before the try, so a non-numeric id throws NumberFormatException to the caller
		// instead of returning false.
		int groupid = Integer.parseInt(groupID);
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(deleteGroupQuery);
			pstmt.setInt(counter++, groupid);
			pstmt.execute();

			// The group row is deleted first, then the device rows carrying the same group id.
			closeStatement(pstmt);
			pstmt = connection.prepareStatement(deleteDeviceQuery);
			pstmt.setInt(1, groupid);
			pstmt.execute();

		} catch (Exception e) {
			reValue = false;
			Logger.getLogger(GroupDeviceManagementActionDAO.class).error("Error occured when deleting device group [ID: " + groupID + "].", e);
		} finally {
			closeStatement(pstmt);
			releaseConnection();
		}
		return reValue;
	}

	/*
	 * to retrieve a group by its id
	 */
	public MgmtDataGroupDTO getGroup(int group_id) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		MgmtDataGroupDTO mgmtGroupDTO = null;
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(selectGroupByIdQuery);
			pstmt.setInt(1, group_id);
			rs = pstmt.executeQuery();

			// Only groupname is filled; the result is null when no row matches or a SQLException
			// is caught.
			if (rs.next()) {

				mgmtGroupDTO = new MgmtDataGroupDTO();
				mgmtGroupDTO.setGroupname(rs.getString("groupname"));
			}

		} catch (SQLException e) {
			Logger.getLogger(GroupDeviceManagementActionDAO.class).error("Error occured when retrieving device group detail [ID: " + group_id + "].", e);
		} finally {
			closeStatement(pstmt);
			closeResultSet(rs);
			releaseConnection();
		}

		return mgmtGroupDTO;
	}

	/*
	 * To update the record in database table
	 */
	public boolean updateGroup(MgmtDataGroupDTO frm, String group_id) {

		boolean reValue = true;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		// Parsed outside the try, so a non-numeric id throws to the caller.
		int groupID = Integer.parseInt(group_id);
		try {
			ensureConnection();
			connection.setAutoCommit(false);
			// Looks for another group already using the new name; if one exists the method returns
			// false and no update runs.
			pstmt = connection.prepareStatement(selectOtherGroupByNameQuery);
			pstmt.setString(1, frm.getGroupname());
			pstmt.setInt(2, groupID);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// The value is discarded; only the presence of a row matters.
				rs.getString("groupname");
				reValue = false;
				
			} else {
				
				closeStatement(pstmt);
				pstmt = connection.prepareStatement(updateGroupQuery);
				pstmt.setString(1, frm.getGroupname());
				pstmt.setString(2, DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
				pstmt.setInt(3, groupID);
				pstmt.execute();
				// Needed because auto-commit was switched off above; without it the update would
				// not be committed.
				connection.commit();
			}
		} catch (Exception e) {
			reValue = false;
			Logger.getLogger(GroupDeviceManagementActionDAO.class).error("Error occured when updating device group [ID: " + groupID + ", Name: " + frm.getGroupname() + "].", e);
		} finally {
			closeStatement(pstmt);
			closeResultSet(rs);
			releaseConnection();
		}
		return reValue;
	}
	
	/*
	 * to search group by name
	 */
	public ArrayList searchGroups(String name) {
		ArrayList groups = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(searchGroupByNameQuery);
			// Wrapping in % gives a substring match, e.g. "net" becomes "%net%" and matches
			// "Intranet"; the log below shows the wrapped text.
			name = "%" + name + "%";
			pstmt.setString(1, name);
			res = pstmt.executeQuery();

			MgmtDataGroupDTO mgmtGroupDTO = null;
			int temp = 1;
			while (res.next()) {
				mgmtGroupDTO = new MgmtDataGroupDTO();

				mgmtGroupDTO.setIntNumber(temp);
				mgmtGroupDTO.setGroup_id(res.getString("group_id"));
				mgmtGroupDTO.setGroupname(res.getString("groupname"));
				mgmtGroupDTO.setUpdateddate(res.getTimestamp("updateddate"));

				groups.add(mgmtGroupDTO);
				temp++;
			}
		} catch (Exception e) {
			Logger.getLogger(GroupDeviceManagementActionDAO.class).error("Error occured when searching device group [Criteria: " + name + "].", e);
		} finally {
			closeStatement(pstmt);
			closeResultSet(res);
			releaseConnection();
		}
		return groups;
	}

	/*
	 * to validate if the groupname exist in the database
	 */
	public boolean isGroupNameDuplicate(String name) {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		// Starts true, so a count above zero returns true, a count of zero returns false, and an
		// exception also returns false.
		boolean reValue = true;
		try {
			ensureConnection();
			pstmt = connection.prepareStatement(countGroupByNameQuery);
			pstmt.setString(1, name);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) == 0) {
					reValue = false;
				}
			}
		} catch (Exception e) {
			reValue = false;
			Logger.getLogger(GroupDeviceManagementActionDAO.class).error("Error occured when checking duplicate device group name [Name: " + name + "].", e);
		} finally {
			closeResultSet(rs);
			closeStatement(pstmt);
			releaseConnection();
		}
		return reValue;
	}

}
