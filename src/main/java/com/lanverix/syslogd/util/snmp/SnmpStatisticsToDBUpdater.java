/*
 * Runs as a timer task that copies SNMP oid access counts into the snmp_statistics table and then
 * promotes the busiest oids. While the shared counter current_hour is below 24, each run turns the
 * access frequency container into one INSERT or UPDATE per oid, and the counter goes up only when
 * the DAO reports the batch as saved. Once the counter reaches 24, the next run ranks the stored
 * counts and flags the top percentage as priority 1 in their mapped tables. It then clears the
 * statistics and asks SnmpController to stop these updates and reset its managers.
 */
package com.lanverix.syslogd.util.snmp;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SnmpConstants;
import com.lanverix.syslogd.dao.SnmpDAO;
import com.lanverix.syslogd.util.LoggingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

/**
 * This will get all the oid statistics and update the snmp_statistics table.
 * After 24 successful runs, this will pick up the configured top percentage of oids and update their priority.
 */
public class SnmpStatisticsToDBUpdater extends TimerTask {
	/**
	 * Static, so every instance shares it; 0 to 23 means collecting, 24 means the priority pass is
	 * due, and 25 means finished.
	 */
	public static int current_hour = 0;
    private SnmpDAO dao = new SnmpDAO();
    private SnmpUtils utils = new SnmpUtils();

    @Override
    public void run() {
        if (current_hour == 24) {
            LoggingUtil.Log_Debug("Running Final SnmpStatisticsToDBUpdater() - Update Priority into Table");
            applyPriorityFilter(SnmpConstants.STATISTICS_PERCENTAGE_TO_BE_FILETERED);
            // Set to 25 whether or not the priority pass succeeded, so no later run repeats it or
            // collects again.
            current_hour=25;
            return;
        }
        if (current_hour < 24) {
            LoggingUtil.Log_Debug("Running SnmpStatisticsToDBUpdater() - Retrieve Statistics and Insert/Update to DB");
            // An empty container gives an empty list, which saveStatistics reports as false, so
            // runs with no traffic do not count toward the 24.
            if(saveStatistics(generateStatisticsSql()))
            	current_hour++;
        }
    }

    private ArrayList<String> generateStatisticsSql() {
        ArrayList<String> statistics = new ArrayList<String>();
        String sql = "";

        try {
            // Each value is cast to Integer; any other type throws, which ends the loop in the
            // catch below and returns the statements built so far.
            HashMap map = SnmpAccessFrequencyManager.getInstance().getContainer();
            if (map != null && !map.isEmpty()) {
	            Iterator<String> iter = map.keySet().iterator();
	            while (iter.hasNext()) {
	                String oid = iter.next();
	                sql = buildUpsertSql(oid, ((Integer) map.get(oid)).intValue());
	                statistics.add(sql);
	            }
            }
        } catch (Exception e) {
            Logger.getLogger(SnmpStatisticsToDBUpdater.class).error("Unable to generate SQL for statistics", e);
        }

        return statistics;
    }

    /**
     * Makes one DAO lookup per oid to choose the statement: a new oid is inserted with its count,
     * and a known one has the count added, e.g. stored 7 plus 3 gives 10.
     */
    public String buildUpsertSql(String oid, int count) {
        String sql = "";
        if (!existsOid(oid)) {
            sql = "INSERT INTO snmp_statistics values ('" + escapeSql(oid) + "','" + count + "')";
        } else {
            sql = "UPDATE snmp_statistics set count=count+" + count + " where oid='" + escapeSql(oid) + "'";
        }
        return sql;
    }

    /**
     * Escape a value for use inside a single quoted SQL string literal.
     */
    private String escapeSql(String value) {
        if (value == null)
            return null;
        // Example: a'b\c becomes a''b\\c.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private boolean saveStatistics(ArrayList<String> sqlList) {
    	boolean success = false;
        if (sqlList.size() > 0) {
        	success = dao.updateStatistics2(sqlList,true);
        }
        return success;
    }

    private boolean existsOid(String oid) {
        return dao.isOidExist2(oid);
    }

    private void applyPriorityFilter(int percentage) {
    	HashMap<String, String> sqlResult = selectTopPercentage(percentage);
    	boolean success = dao.updateStatistics2(buildPriorityUpdateSql(sqlResult),false);
    	// statistics are only cleared once the priority update succeeded
    	boolean success2 = success && dao.deleteAllStatistics2();
    	
    	if(success&&success2){
    		//Cancel Statistics updates
    		SnmpController.getInstance().cancelStatisticsUpdates();
    		//Update each SnmpManagers object so that the high priority ones will be updated in OidOidKeyToTableNameContainer
    		SnmpController.getInstance().resetManagers();
    	}
    }

    /**
     * Takes the N keys with the highest counts. Example: 10 oids
     * at 25% gives limit 2. Integer division rounds down, so 3 oids at 25% selects none.
     */
    private HashMap<String, String> selectTopPercentage(int percentage) {
        final HashMap priorityOidMap = dao.retrieveAllStatistics2();
        HashMap map = new HashMap<String, String>();
        ArrayList<Object> sortedKeys = new ArrayList<Object>(priorityOidMap.keySet());
        Collections.sort(sortedKeys, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                // Compares b against a so keys sort by descending count; a null count ranks as 0,
                // and a non-numeric count makes parseDouble throw out of the sort.
                return Double.compare(countOf(priorityOidMap.get(b)), countOf(priorityOidMap.get(a)));
            }
        });
        Iterator iter = sortedKeys.iterator();
        int count = 0;
        int limit = 0;

        // number of oids making up the given percentage
        if (priorityOidMap.size() != 0)
            limit = (percentage * priorityOidMap.size()) / 100;

        while (iter.hasNext() && count < limit) {
            String key = (String) iter.next();
            map.put(key, priorityOidMap.get(key));
            count++;
        }

        return map;
    }

    private static double countOf(Object value) {
        return value == null ? 0 : Double.parseDouble(String.valueOf(value).trim());
    }

    private ArrayList<String> buildPriorityUpdateSql(HashMap<String, String> topPercentageOidMap) {
    	ArrayList<String> updateSql = new ArrayList<String>();
    	String sql = "";
    	HashMap map = SnmpAccessFrequencyManager.getInstance().getOidKeyToTableNameContainer();
        
    	Iterator<String> iter = topPercentageOidMap.keySet().iterator();
        while (iter.hasNext()) {
        	String oid = iter.next();
        	// The table name is looked up by the oid's key; the stored oid column is used as the
        	// regular expression, so every row whose pattern matches this oid gets priority 1.
        	sql = "update "+(String) map.get(utils.convertOidIntoKey(oid))+" set priority_id='1' where '"+escapeSql(oid)+"' REGEXP oid";
        	updateSql.add(sql);
        }
        return updateSql;
    }
}
