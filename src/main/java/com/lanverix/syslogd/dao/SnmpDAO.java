/*
 * Loads SNMP MIB configuration and statistics from the database and turns the rows into lookup
 * structures: plain maps, a bean array, and Trie instances whose oid keys hold SnmpTranslator,
 * compiled MVEL, SnmpFunctionTranslator or CustomFunctionBean values. Every method shares the
 * connection field inherited from BaseDAO, opening it at the start and closing result set,
 * statement and connection in a finally block, so a helper such as getMibIds2 always finishes and
 * closes before its caller opens the connection again. Most queries go to "jdbc:lr:mib", while
 * getMibIds2 and getSnmpWalkIds2 use the default openConnection(). SQL errors are logged and
 * swallowed, so callers get empty maps, empty tries, null or false instead of an exception.
 */
package com.lanverix.syslogd.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.repository.common.BaseDAO;
import com.lanverix.syslogd.bean.CustomFunctionBean;
import com.lanverix.syslogd.bean.SnmpBean;
import com.lanverix.syslogd.util.snmp.SnmpFunctionTranslator;
import com.lanverix.syslogd.util.snmp.SnmpTranslator;
import com.lanverix.syslogd.util.snmp.Trie;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.mvel2.MVEL;
import org.mvel2.compiler.CompiledExpression;

/**
 * The DAO contains the operations on the snmp mib data. Most of the methods in this DAO
 * open the "jdbc:lr:mib" connection.
 *
 */
@SuppressWarnings("all")
public final class SnmpDAO extends BaseDAO {

    private static final String mibIdByValueQuery = "select mib_id from snmp_mib_group where value=?";

    /**
     * The <@@> marker is replaced with the comma-separated id list from getMibIds2 before the
     * statement is prepared, for example "in (3,7)".
     */
    private static final String tableNamesByMibIdsQuery = "select table_name from mib_table where mib_id in (<@@>)";

    private static final String allMibTableQuery = "select * from mib_table";

    /**
     * The <@@> marker is replaced with a mib table name, and the priority is bound later. Rows
     * flagged ignored=1 are excluded.
     */
    private static final String oidsByPriorityQuery = "select oid,expression,expression_column_index,regex,regex_column_index from <@@> where priority_id=? and ignored !=1";

    /**
     * The bound parameter is the anchored key and each row's oid column serves as the regular
     * expression. Descending order puts a longer oid ahead of its own prefix, so "1.3.6.1.2.1" is
     * read before "1.3.6.1.2".
     */
    private static final String oidsByRegexQuery = "select oid,expression,expression_column_index,regex,regex_column_index from <@@> where ? REGEXP oid and ignored !=1 order by oid desc";

    private static final String statisticsByOidQuery = "select * from snmp_statistics where oid=? and ignored !=1";

    private static final String deleteStatisticsQuery = "delete from snmp_statistics";

    private static final String statisticsOrderedByCountQuery = "select * from snmp_statistics order by count ASC";

    private static final String customDeviceQuery = "SELECT * FROM custom_device_specific ";

    private static final String walkDevicesByTypeQuery = "select * from snmp_walk_devices where deviceType=?";

    /**
     * The <@@> marker receives the text of the ids column from snmp_walk_devices, taken verbatim.
     */
    private static final String walkOidsByIdsQuery = "select * from snmp_walk_oids where id in (<@@>)";

    private static final String postOidsConversionQuery = "select * from post_oids_conversion";

    private static final String postFunctionOidsConversionQuery = "select * from post_function_oids_conversion";

    private static final String postInvokeCustomFunctionQuery = "select * from post_invoke_custom_function";

    private static final String columnValueResetQuery = "select * from column_value_reset_conversion";

    /**
     * Load all mib tables, mapping each key to its table name.
     *
     * @return the hash map
     */
    public HashMap<String, String> loadAllMibTables() {
        HashMap<String, String> tableNames = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // On an SQLException the returned map still holds whatever rows were read before the
            // failure.
            openConnection("jdbc:lr:mib");
            pstmt = connection.prepareStatement(allMibTableQuery);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                // If a key appears in more than one row, the row read last wins.
                tableNames.put(rs.getString("key"), rs.getString("table_name"));
            }

        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in preloadAllMibTable() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return tableNames;
    }

    /**
     * Load all oids from the mib tables mapped to the given value into a trie and store it,
     * unless a trie for that value is already stored.
     *
     * @param tbId  the mib group value
     * @param trieC the tries keyed by mib group value
     */
    public void preloadTrieContainer(String tbId, HashMap<String, Trie> trieC) {
        ArrayList<String> tableNames = null;

        try {
            // A group that is already present is skipped, so each tbId is queried at most once per
            // map.
            if (!trieC.containsKey(tbId)) {
                tableNames = getTableNames2(tbId);

                // When no tables are found, nothing is stored, so the next call for the same tbId
                // queries the database again.
                if (tableNames.size() > 0) {
                    Trie trie = new Trie();

                    for (int j = 0; j < tableNames.size(); j++) {
                        // Every table for the group is loaded into the same trie, one connection
                        // per table.
                        loadOidsFromTable(trie, tableNames.get(j));
                    }

                    trieC.put(tbId, trie);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(SnmpDAO.class).error("Error in preloadAllTrieContainer() ", e);
        }
    }

    /**
     * get all the mib ids mapped to the given mib group value.
     *
     * @param tbId the mib group value
     * @return the comma separated mib ids as string
     */
    private String getMibIds2(String tbId) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String mibIds = "";

        try {
            // Uses the default connection, not the mib connection that the table lookups use.
            openConnection();

            pstmt = connection.prepareStatement(mibIdByValueQuery);
            pstmt.setString(1, tbId);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                // Each id is appended with a trailing comma, so ids 3 and 7 build "3,7,".
                mibIds = mibIds + rs.getInt("mib_id") + ",";
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in getMibIds() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        // Removes the trailing comma, so "3,7," becomes "3,7". With no rows, or after an error,
        // the result stays empty.
        if (mibIds.length() > 0) {
            mibIds = mibIds.substring(0, mibIds.length() - 1);
        }

        return mibIds;
    }

    /**
     * get the list of table names which are required to retrieve the oid details from tables.
     *
     * @param tbId the mib group value
     * @return the table names
     */
    private ArrayList<String> getTableNames2(String tbId) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList<String> tbNames = new ArrayList<String>();

        try {
            // An empty id list skips the query, because "in ()" would not be a valid clause. In
            // that case an empty list is returned.
            if (getMibIds2(tbId).trim().length() > 0) {
                String query1 = tableNamesByMibIdsQuery;
                // The id list holds only digits and commas, so replaceAll treats it as plain
                // replacement text.
                String query2 = query1.replaceAll("<@@>", getMibIds2(tbId));

                openConnection("jdbc:lr:mib");
                pstmt = connection.prepareStatement(query2);
                rs = pstmt.executeQuery();

                while (rs.next()) {
                    tbNames.add(rs.getString("table_name"));
                }
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in getTableNames() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return tbNames;
    }

    /**
     * executes an sql query to get all the oids from a table and places it in a trie container.
     *
     * @param trie      trie that stores all of the oids and its accompanying values
     * @param tableName specific snmp table name
     */
    private void loadOidsFromTable(Trie trie, String tableName) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            openConnection("jdbc:lr:mib");

            String query = oidsByPriorityQuery;
            // The table name is spliced into the SQL text. A PreparedStatement cannot bind an
            // identifier as a parameter.
            String query1 = query.replace("<@@>", tableName);
            pstmt = connection.prepareStatement(query1);
            // Only priority 1 rows are loaded into the trie.
            pstmt.setInt(1, 1);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                // The oid is trimmed before it becomes both the trie key and the translator's oid,
                // so padded database values still match on lookup.
                String oidsKey = rs.getString("oid").trim();

                // For each of the four columns, SQL NULL or the literal text "(null)" in any
                // letter case becomes "". The SnmpTranslator therefore never receives null for
                // these fields.
                trie.put(oidsKey, new SnmpTranslator(((rs.getString("expression")) == null ? "" : rs.getString("expression").equalsIgnoreCase("(null)") ? "" : rs.getString("expression")),
                        ((rs.getString("expression_column_index")) == null ? "" : rs.getString("expression_column_index").equalsIgnoreCase("(null)") ? "" : rs.getString("expression_column_index")), oidsKey,
                        ((rs.getString("regex")) == null ? "" : rs.getString("regex").equalsIgnoreCase("(null)") ? "" : rs.getString("regex")),
                        ((rs.getString("regex_column_index")) == null ? "" : rs.getString("regex_column_index").equalsIgnoreCase("(null)") ? "" : rs.getString("regex_column_index"))));

            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in loadAllOidsFromTable() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * Load single oid.
     *
     * @param key       the key
     * @param tableName the table name
     * @return the snmp translator
     */
    public SnmpTranslator loadSingleOid2(String key, String tableName) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        SnmpTranslator spt = null;

        try {
            openConnection("jdbc:lr:mib");

            //using mysql regular expression to get all possible oids based on the oid string/key.
            String query = oidsByRegexQuery;
            String query1 = query.replace("<@@>", tableName);
            pstmt = connection.prepareStatement(query1);
            // The key is anchored with ^ and $, so a row matches only if its oid, read as a MySQL
            // regular expression, covers the whole key. A dot in the oid matches any character,
            // which is why a literal check follows.
            pstmt.setString(1, "^" + key + "$");
            rs = pstmt.executeQuery();

            String staticOidsKey = "";
            boolean notFound = false;

            // Reading stops at the first row that passes the check. Despite its name, notFound
            // becomes true once a match has been taken.
            while (rs.next() && !notFound) {
                staticOidsKey = rs.getString("oid").trim();

                // Adding "." to both strings makes the prefix test work on whole arcs. Oid
                // "1.3.6.1.2" accepts key "1.3.6.1.2.5", because "1.3.6.1.2.5." starts with
                // "1.3.6.1.2.". It rejects key "1.3.6.1.22", because "1.3.6.1.22." does not.
                String key1 = key + ".";
                String keyValue = staticOidsKey + ".";

                //confirming that the data from the result set is correct.
                if (key1.startsWith(keyValue)) {
                    // Unlike loadOidsFromTable, the translator is built with the requested key
                    // rather than the table's oid. The same null and "(null)" rule applies to the
                    // other four fields.
                    spt = new SnmpTranslator(((rs.getString("expression")) == null ? "" : rs.getString("expression").equalsIgnoreCase("(null)") ? "" : rs.getString("expression")),
                            ((rs.getString("expression_column_index")) == null ? "" : rs.getString("expression_column_index").equalsIgnoreCase("(null)") ? "" : rs.getString("expression_column_index")),
                            key, ((rs.getString("regex")) == null ? "" : rs.getString("regex").equalsIgnoreCase("(null)") ? "" : rs.getString("regex")),
                            ((rs.getString("regex_column_index")) == null ? "" : rs.getString("regex_column_index").equalsIgnoreCase("(null)") ? "" : rs.getString("regex_column_index")));

                    notFound = true;
                }
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in loadSingleOid() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        // The result is null when no row passes the prefix check or when the query fails.
        return spt;
    }

    /**
     * Checks if is oid exist.
     *
     * @param oid the oid
     * @return true, if is oid exist
     */
    public boolean isOidExist2(String oid) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean oidExist = false;

        try {
            openConnection("jdbc:lr:mib");
            String query = statisticsByOidQuery;
            pstmt = connection.prepareStatement(query);
            pstmt.setString(1, oid);
            rs = pstmt.executeQuery();

            // True when at least one statistics row exists for the oid. Rows with ignored=1 do not
            // count.
            if (rs.next()) {
                oidExist = true;
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in isOidExist() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return oidExist;
    }

    /**
     * Update statistics by executing the given sql statements as a batch.
     *
     * @param sqlUpdateList the sql update list
     * @param checkCount    the check count
     * @return the boolean
     */
    public boolean updateStatistics2(ArrayList<String> sqlUpdateList, boolean checkCount) {
        boolean successful = false;
        Statement stmt = null;

        try {
            openConnection("jdbc:lr:mib");
            stmt = connection.createStatement();

            // Each string is a complete SQL statement and is added to the batch as-is, with no
            // parameters.
            for(int i = 0; i < sqlUpdateList.size(); i++) {
                stmt.addBatch(sqlUpdateList.get(i));
            }

            // executeBatch returns one update count per statement, in the order they were added.
            int[] executeStatusList = stmt.executeBatch();

            // With checkCount set, success requires every statement to affect exactly one row. For
            // example, counts {1,1,0} give false, and the loop stops at the first other value,
            // including Statement.SUCCESS_NO_INFO. An empty list leaves successful false.
            if (checkCount) {
                for(int i = 0; i < executeStatusList.length; i++) {
                    if (executeStatusList[i] == 1) {
                        successful = true;
                    } else {
                        successful = false;
                        break;
                    }
                }
            } else {
                if (!checkCount) {
                    // Without checkCount, any batch that completes without an exception counts as
                    // success, even when it affected zero rows.
                    successful = true;
                }
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in updateStatistics() ", sqle);
        } finally {
            try {
                // The statement is closed directly here, and any error raised while closing it is
                // discarded so the connection is still closed.
                if (stmt != null && !stmt.isClosed()) {
                    stmt.close();
                }
            } catch (SQLException sqle) {
            }

            closeConnection();
        }

        // False is also returned after an SQLException, which includes BatchUpdateException.
        return successful;
    }

    /**
     * Delete all the records from the statistics table.
     *
     * @return the boolean
     */
    public boolean deleteAllStatistics2() {
        // Stays false only when preparing or executing the delete throws.
        boolean successful = false;
        PreparedStatement pstmt = null;

        try {
            openConnection("jdbc:lr:mib");

            String query = deleteStatisticsQuery;
            pstmt = connection.prepareStatement(query);

            // Any completed delete counts as success, including one row or an already empty table.
            if (pstmt.executeUpdate() >= 0) {
                successful = true;
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in deleteAllStatistics() ", sqle);
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }

        return successful;
    }

    /**
     * Retrieves the count of every oid in the statistics table.
     *
     * @return the hash map
     */
    public HashMap<String, String> retrieveAllStatistics2() {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        HashMap<String, String> statisticsMap = new HashMap<String, String>();

        try {
            openConnection("jdbc:lr:mib");
            // The map does not keep the query's ascending order. If an oid appears twice, the row
            // read last, the one with the higher count, wins.
            String query = statisticsOrderedByCountQuery;
            pstmt = connection.prepareStatement(query);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                // The count is read as text and stored as a String, not parsed as a number.
                statisticsMap.put(rs.getString("oid"), new String(rs.getString("count")));
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in retrieveAllStatistics() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();

        }

        return statisticsMap;
    }

    /**
     * Load the snmp walk oids configured for the device type.
     *
     * @param deviceType the device type
     * @return the snmp walk oids
     */

    public SnmpBean[] loadSnmpWalkOids(String deviceType) {
        ArrayList<SnmpBean> list = new ArrayList<SnmpBean>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // The id text comes from the first snmp_walk_devices row for this device type, read on
            // the default connection.
            String ids = getSnmpWalkIds2(deviceType);

            // With no matching device row, or after an error, the id text is empty, so no query
            // runs and an empty array is returned.
            if (ids.trim().length() > 0) {
                openConnection("jdbc:lr:mib");
                String query1 = walkOidsByIdsQuery;
                String query2 = query1.replaceAll("<@@>", ids);

                pstmt = connection.prepareStatement(query2);
                rs = pstmt.executeQuery();

                while (rs.next()) {
                    SnmpBean snmpDevice = new SnmpBean();
                    snmpDevice.setID(rs.getInt("id"));
                    // The oid value comes from the "oids" column, not "oid".
                    snmpDevice.setOid(rs.getString("oids"));
                    snmpDevice.setType(rs.getString("type"));

                    list.add(snmpDevice);
                }

            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in loadSnmpWalkOIDs() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        // The array is sized to the list, so it has zero length when nothing was found.
        return list.toArray(new SnmpBean[list.size()]);
    }

    /**
     * Gets the snmp walk ids.
     *
     * @param type the type
     * @return the snmp walk ids
     */
    private String getSnmpWalkIds2(String type) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String ids = "";

        try {
            openConnection();
            pstmt = connection.prepareStatement(walkDevicesByTypeQuery);
            pstmt.setString(1, type);

            rs = pstmt.executeQuery();

            // Only the first row is used if several rows share the device type.
            if (rs.next()) {
                ids = rs.getString("ids");
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in getSnmpWalkIds() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();

        }

        return ids;
    }

    //Trie containers for post conversion of oids using the MVEL expressions is established.
    public Trie preloadPostConversionTrie() {
        // Maps each oid to a compiled MVEL expression taken from post_oids_conversion.
        Trie postTrie = new Trie();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        CompiledExpression expression = null;

        try {
            openConnection("jdbc:lr:mib");
            pstmt = connection.prepareStatement(postOidsConversionQuery);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                //using the mvel parser to compile the expressions.
                expression = (CompiledExpression) MVEL.compileExpression(rs.getString("expressions"));
                // If an oid appears in more than one row, the row read last is what the trie
                // holds, provided Trie.put replaces existing values.
                postTrie.put(rs.getString("oid"), expression);
            }

        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in preloadPostConversionTrieContainer() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return postTrie;
    }

    /**
     * Builds a trie mapping each oid in post_function_oids_conversion to a SnmpFunctionTranslator.
     * The translator takes the expression text, the column index and the oid. Unlike
     * loadOidsFromTable, null or "(null)" values are passed through unchanged.
     */
    public Trie preloadPostFunctionConversionTrie() {
        Trie postFunctionTrie = new Trie();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        SnmpFunctionTranslator snmpTranslator = null;

        try {
            openConnection("jdbc:lr:mib");
            pstmt = connection.prepareStatement(postFunctionOidsConversionQuery);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                snmpTranslator = new SnmpFunctionTranslator(rs.getString("expressions"), rs.getString("expression_column_index"), rs.getString("oid"));
                postFunctionTrie.put(rs.getString("oid"), snmpTranslator);
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in preloadPostFunctionConversionTrieContainer() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return postFunctionTrie;
    }

    /**
     * Builds a trie mapping each oid in post_invoke_custom_function to a CustomFunctionBean. The
     * bean holds the invoke_functions, store_columns and save_columns texts exactly as stored.
     */
    public Trie preloadCustomInvokedFunctions() {
        Trie customFunctionTrie = new Trie();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        CustomFunctionBean postCust = null;

        try {
            openConnection("jdbc:lr:mib");
            pstmt = connection.prepareStatement(postInvokeCustomFunctionQuery);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                // A new bean is created for each row, so no two oids share an instance.
                postCust = new CustomFunctionBean(rs.getString("invoke_functions"), rs.getString("store_columns"), rs.getString("save_columns"));
                customFunctionTrie.put(rs.getString("oid"), postCust);
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in preloadCustomInvokedFunction() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return customFunctionTrie;
    }

    /**
     * Works like preloadPostConversionTrie, but reads column_value_reset_conversion. Each oid maps
     * to its compiled MVEL expression.
     */
    public Trie preloadResetColumnsValueTrie() {
        Trie resetValueTrie = new Trie();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        CompiledExpression expression = null;

        try {
            openConnection("jdbc:lr:mib");
            pstmt = connection.prepareStatement(columnValueResetQuery);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                //using the mvel parser to compile the expressions.
                expression = (CompiledExpression) MVEL.compileExpression(rs.getString("expressions"));
                resetValueTrie.put(rs.getString("oid"), expression);
            }

        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in preloadResetColumnsValueTrieContainer() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return resetValueTrie;

    }

    /**
     * Maps each device name in custom_device_specific to a two-element array holding class_parser
     * and method, in that order.
     */
    public HashMap<String, String[]> preloadClassCustomDevice2() {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        HashMap<String, String[]> deviceMap = new HashMap<String, String[]>();

        try {
            openConnection("jdbc:lr:mib");
            pstmt = connection.prepareStatement(customDeviceQuery);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                // Rows missing either value are skipped, so every array in the map has two
                // non-null entries.
                if (rs.getString("class_parser") != null && rs.getString("method") != null) {
                    // If a device appears in more than one usable row, the row read last wins.
                    deviceMap.put(rs.getString("device"), new String[]{rs.getString("class_parser"), rs.getString("method")});
                }
            }
        } catch (SQLException sqle) {
            Logger.getLogger(SnmpDAO.class).error("Error in preloadClassCustomDevice() ", sqle);
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return deviceMap;
    }
}
