/*
 * Reads and changes rows of sys_classification, where each row holds a name, an IP value, a
 * description and a deleted flag. Deletion is soft: markClassificationDeleted sets the flag to
 * 'Y', findClassification and getActiveClassificationIps see only rows flagged 'N', and the two
 * name lookups add " (Deleted)" to flagged rows. Every method calls ensureConnection before using
 * the inherited connection field and calls closeConnection in its finally block, so each call
 * stands alone. SQL errors are logged rather than thrown, and the method returns whatever value it
 * held at that point.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.ClassificationDataDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * DAO classes responsible for interacting with SYS_CLASSIFICATION table
 * 
 */

public class ClassificationActionDAO extends BaseDAO {

    /**
     * Only the insert sets class_ip. The update statement changes only name and description, so an
     * IP cannot be changed through this class once stored.
     */
    private static final String SQL_INSERT_CLASSIFICATION = "insert into sys_classification (name, class_ip,class_description) values(?,?,?)";
    private static final String SQL_SELECT_ALL = "select * from sys_classification ";
    private static final String SQL_SELECT_BY_DELETED = "select * from sys_classification  where deleted = ?";
    private static final String SQL_SELECT_ID_NAME_DESC = "select cid, name, class_description from sys_classification ";
    private static final String SQL_SELECT_ID_NAME_DESC_BY_DELETED = "select cid, name, class_description from sys_classification  where deleted = ?";
    /**
     * Active means flagged 'N', so rows marked 'Y' or holding any other value are left out.
     */
    private static final String SQL_SELECT_ACTIVE_IPS = "select class_ip from sys_classification  where deleted = 'N'";
    private static final String SQL_SELECT_ACTIVE_BY_ID = "select * from sys_classification  where deleted = 'N' and cid =?";
    private static final String SQL_MARK_DELETED = "update sys_classification  set deleted = ? where cid =?";
    private static final String SQL_UPDATE_CLASSIFICATION = "update sys_classification  set name = ? , class_description = ? where cid =?";
    /**
     * The string ends right after the table name, so any criteria appended to it must begin with a
     * space.
     */
    private static final String SQL_SELECT_ID_NAME_DELETED = " SELECT cid, name, deleted FROM sys_classification";

    /**
     * Add new classification and returns classification id
     * 
     * @param dataDTO
     * @return
     */
    public int insertClassification(ClassificationDataDTO dataDTO) {

        PreparedStatement statement = null;
        ResultSet rs = null;
        int classId = 0;
        try {
            ensureConnection();
            // RETURN_GENERATED_KEYS asks the driver to return the key the database assigns to the
            // new row.
            statement = connection.prepareStatement(SQL_INSERT_CLASSIFICATION, Statement.RETURN_GENERATED_KEYS);
            statement.setString(1, dataDTO.getStrClassificationName());
            statement.setString(2, dataDTO.getStrClassificationIP());
            statement.setString(3, dataDTO.getStrClassificationDescription());
            statement.execute();
            rs = statement.getGeneratedKeys();
            // The first generated key column is read as the new cid, and 0 means no key came back.
            if (rs.next()) {
                classId = rs.getInt(1);
            } else {
                classId = 0;
            }

        } catch (SQLException e) {
            Logger.getLogger(ClassificationActionDAO.class).error("Error occured when inserting new class [Name: "
                    + dataDTO.getStrClassificationName() + ", IP: " + dataDTO.getStrClassificationIP() + ", Description: "
                    + dataDTO.getStrClassificationDescription() + "].", e);
            // Returning from catch still runs finally, so the statement, result set and connection
            // are closed on failure as well.
            return classId;
        } finally {
            closeStatement(statement);
            closeResultSet(rs);
            closeConnection();
        }

        return classId;
    }

    /**
     * Returns all classification details as ArrayList of ClassificationDataDTO according to status
     * 
     * @param strDeletedStatus
     * @return
     */

    public ArrayList listClassifications(String strDeletedStatus) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        ArrayList aryList = null;
        ClassificationDataDTO dataDTO = null;
        try {
            ensureConnection();
            // A null or empty status lists every row sorted by name. Any other value filters on
            // the deleted column and leaves the order to the database.
            if (strDeletedStatus == null || strDeletedStatus.equals("")) {
                statement = connection.prepareStatement(SQL_SELECT_ALL + " ORDER BY name");

            } else {
                statement = connection.prepareStatement(SQL_SELECT_BY_DELETED);
                statement.setString(1, strDeletedStatus);
            }
            rs = statement.executeQuery();

            // The list is created only once a first row exists, so no matching rows gives null
            // rather than an empty list, and callers must check for null.
            if (rs.next()) {
                aryList = new ArrayList();
                do {
                    dataDTO = new ClassificationDataDTO();
                    dataDTO.setIID(rs.getInt("cid"));
                    dataDTO.setStrClassificationName(rs.getString("name"));
                    dataDTO.setStrClassificationIP(rs.getString("class_ip"));
                    dataDTO.setStrClassificationDescription(rs.getString("class_description"));
                    // This is the only listing that copies the deleted flag into the DTO.
                    dataDTO.setClassIpDeletedStatus(rs.getString("deleted"));

                    aryList.add(dataDTO);
                } while (rs.next());
            }

        } catch (SQLException e) {
            Logger.getLogger(ClassificationActionDAO.class).error(
                    "Error occured when retrieving class list [strDeletedStatus: " + strDeletedStatus + "].", e);
            return aryList;
        } finally {
            closeStatement(statement);
            closeResultSet(rs);
            closeConnection();
        }

        return aryList;
    }

    /**
     * Returns detail of a classification that is not deleted
     * 
     * @param classID
     * @return
     */
    public ClassificationDataDTO findClassification(int classID) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        ClassificationDataDTO dataDTO = null;

        try {
            ensureConnection();
            statement = connection.prepareStatement(SQL_SELECT_ACTIVE_BY_ID);
            statement.setInt(1, classID);

            rs = statement.executeQuery();
            // The row must be flagged 'N', so a soft-deleted id and an unknown id both return
            // null.
            if (rs.next()) {
                dataDTO = new ClassificationDataDTO();
                dataDTO.setIID(rs.getInt("cid"));
                dataDTO.setStrClassificationName(rs.getString("name"));
                dataDTO.setStrClassificationIP(rs.getString("class_ip"));
                dataDTO.setStrClassificationDescription(rs.getString("class_description"));
            }

        } catch (SQLException e) {
            Logger.getLogger(ClassificationActionDAO.class).error(
                    "Error occured when retrieving class detail [ID: " + classID + "].", e);
            return dataDTO;
        } finally {
            closeStatement(statement);
            closeResultSet(rs);
            closeConnection();
        }

        return dataDTO;
    }

    /**
     * Mark classification as deleted ("Y")
     * 
     * @param classID
     * @return
     */
    public boolean markClassificationDeleted(int classID) {
        boolean bUpdated = false;
        PreparedStatement statement = null;

        try {
            ensureConnection();
            statement = connection.prepareStatement(SQL_MARK_DELETED);

            // The row is kept and flagged 'Y' rather than removed, so its name can still appear
            // with the (Deleted) label.
            statement.setString(1, "Y");

            statement.setInt(2, classID);

            statement.executeUpdate();

            // Returns true only when at least one row matched the id; an unknown id returns false
            // without an error.
            if (statement.getUpdateCount() > 0) {
                bUpdated = true;
            }

        } catch (SQLException e) {
            Logger.getLogger(ClassificationActionDAO.class).error(
                    "Error occured when deleting class [ID: " + classID + "].", e);
            return bUpdated;
        } finally {
            closeStatement(statement);
            closeConnection();
        }

        return bUpdated;
    }

    /**
     * Update classification and returns true or false
     * 
     * @param classID
     * @param dataDTO
     * @return
     */

    public boolean updateClassification(int classID, ClassificationDataDTO dataDTO) {
        boolean bUpdated = false;
        PreparedStatement statement = null;

        try {
            ensureConnection();
            statement = connection.prepareStatement(SQL_UPDATE_CLASSIFICATION);
            statement.setString(1, dataDTO.getStrClassificationName());
            statement.setString(2, dataDTO.getStrClassificationDescription());
            // classID comes from the argument, not from dataDTO, and any IP in the DTO is ignored.
            statement.setInt(3, classID);
            statement.executeUpdate();

            if (statement.getUpdateCount() > 0) {
                bUpdated = true;
            }
        } catch (SQLException e) {
            Logger.getLogger(ClassificationActionDAO.class).error(
                    "Error occured when updating class [ID: " + classID + ", Name: " + dataDTO.getStrClassificationName()
                            + ", Description: " + dataDTO.getStrClassificationDescription() + "].", e);
            return bUpdated;
        } finally {
            closeStatement(statement);
            closeConnection();
        }

        return bUpdated;
    }

    /**
     * Returns all classification id, name, description as ArrayList of ClassificationDataDTO according to status
     * 
     * @param strDeletedStatus
     * @return
     */

    public ArrayList listClassificationSummaries(String strDeletedStatus) {
        PreparedStatement statement = null;
        ResultSet rs = null;
        ArrayList aryList = null;
        ClassificationDataDTO dataDTO = null;
        try {
            ensureConnection();
            // Uses the same status rule as listClassifications, but with no ORDER BY and with only
            // cid, name and description filled in.
            if (strDeletedStatus == null || strDeletedStatus.equals("")) {
                statement = connection.prepareStatement(SQL_SELECT_ID_NAME_DESC);

            } else {
                statement = connection.prepareStatement(SQL_SELECT_ID_NAME_DESC_BY_DELETED);
                statement.setString(1, strDeletedStatus);
            }
            rs = statement.executeQuery();

            if (rs.next()) {
                aryList = new ArrayList();
                do {
                    dataDTO = new ClassificationDataDTO();
                    dataDTO.setIID(rs.getInt("cid"));
                    dataDTO.setStrClassificationName(rs.getString("name"));
                    dataDTO.setStrClassificationDescription(rs.getString("class_description"));

                    aryList.add(dataDTO);
                } while (rs.next());
            }

        } catch (SQLException e) {
            Logger.getLogger(ClassificationActionDAO.class).error(
                    "Error occured when retrieving class id, name, description, return as arraylist [strDeletedStatus: "
                            + strDeletedStatus + "].", e);
            return aryList;
        } finally {
            closeStatement(statement);
            closeResultSet(rs);
            closeConnection();
        }

        return aryList;
    }

    /**
     * Returns classification ip (which is not deleted='Y')
     * 
     * @return
     */

    public ArrayList getActiveClassificationIps() {
        ArrayList arrayListData = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        ClassificationDataDTO dataDTO = null;

        try {
            ensureConnection();
            statement = connection.prepareStatement(SQL_SELECT_ACTIVE_IPS);
            rs = statement.executeQuery();
            // Each DTO carries only the IP, and null is returned when no active rows exist.
            if (rs.next()) {
                arrayListData = new ArrayList();
                do {
                    dataDTO = new ClassificationDataDTO();

                    dataDTO.setStrClassificationIP(rs.getString("class_ip"));
                    arrayListData.add(dataDTO);

                } while (rs.next());
            }

        } catch (Exception e) {
            // This method catches every Exception, not only SQLException as the others do.
            Logger.getLogger(ClassificationActionDAO.class).error(
                    "Error occured when retrieving class ip which are not deleted.", e);
            return arrayListData;
        } finally {
            closeStatement(statement);
            closeResultSet(rs);
            closeConnection();
        }

        return arrayListData;
    }

    /**
     * Returns an array of 2 comma separated strings: the classification names and their ids, in the same order
     * 
     * @param criteria
     * @return
     */

    public String[] getClassificationNamesAndIds(String criteria) {

        String[] arrayString = new String[2];
        StringBuffer strClassSelectedName = null;
        StringBuffer strClassSelectedId = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            ensureConnection();
            // criteria is placed as is between the table name and ORDER BY, for example " WHERE
            // cid IN (2,5)", and is not bound as a parameter.
            String strSQL = SQL_SELECT_ID_NAME_DELETED + criteria + " ORDER BY name";
            statement = connection.prepareStatement(strSQL);

            rs = statement.executeQuery();
            if (rs.next()) {
                strClassSelectedName = new StringBuffer();
                strClassSelectedId = new StringBuffer();
                do {
                    // A separator goes before every entry except the first, so the name and id
                    // strings stay aligned position by position.
                    if (strClassSelectedName.length() > 0) {
                        strClassSelectedName.append(", ");
                        strClassSelectedId.append(", ");
                    }
                    // Example: rows (2, Alpha, N) and (5, Beta, Y) give "Alpha, Beta (Deleted)"
                    // and "2, 5".
                    if (rs.getString(3).equalsIgnoreCase("Y")) {
                        strClassSelectedName.append(rs.getString(2) + " (Deleted)");
                    } else {
                        strClassSelectedName.append(rs.getString(2));
                    }

                    // add Id value
                    strClassSelectedId.append(rs.getString(1));
                } while (rs.next());
            }

            // With no rows both entries are empty strings. After an SQL error these lines are
            // skipped and both entries stay null.
            arrayString[0] = strClassSelectedName == null ? "" : strClassSelectedName.toString();
            arrayString[1] = strClassSelectedId == null ? "" : strClassSelectedId.toString();
        } catch (SQLException e) {
            Logger.getLogger(ClassificationActionDAO.class)
                    .error("Error occured when retrieving class id, name and deleted, return as string array.[Criteria: "
                            + criteria + "].", e);
        } finally {
            closeResultSet(rs);
            closeStatement(statement);
            closeConnection();
        }

        return arrayString;
    }

    /**
     * Returns LinkedHashMap<id,name>
     * 
     * @param criteria
     * @return
     */
    public LinkedHashMap<String, String> getClassificationNameMap(String criteria) {
        // LinkedHashMap keeps insertion order, so iteration follows the ORDER BY name of the
        // query, and the keys are cid values read as strings.
        LinkedHashMap<String, String> classList = new LinkedHashMap<String, String>();
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            ensureConnection();
            String strSQL = SQL_SELECT_ID_NAME_DELETED + criteria + " ORDER BY name";
            statement = connection.prepareStatement(strSQL);
            rs = statement.executeQuery();
            // Uses the same labelling rule as getClassificationNamesAndIds. A query that fails
            // partway leaves the map empty or only partly filled.
            while (rs.next()) {
                if (rs.getString(3).equalsIgnoreCase("Y")) {
                    classList.put(rs.getString(1), rs.getString(2) + " (Deleted)");
                } else {
                    classList.put(rs.getString(1), rs.getString(2));
                }
            }
        } catch (SQLException e) {
            Logger.getLogger(ClassificationActionDAO.class)
                    .error("Error occured when retrieving class id, name and deleted, return as linkedhashmap [Criteria: "
                            + criteria + "].", e);
        } finally {
            closeResultSet(rs);
            closeStatement(statement);
            closeConnection();
        }
        return classList;
    }

}
