package com.lanverix.syslogd.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.repository.common.BaseDAO;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The Class DashboardDAO.
 */
public class DashboardDAO extends BaseDAO {

    /**
     * Only rows whose log_type is '2' or '3' are touched; other devices with the same ip keep
     * their status.
     */
    private static final String updateStatusQuery = "UPDATE mgmt_deviceinfo SET status=? WHERE ip=? and (log_type='2' or log_type='3')";

    /**
     * Updates the status of the devices: "1" for ips contained in the second list, "2" otherwise.
     *
     * @param ipList      the ip list
     * @param sysLogInfos the ips to mark with status "1"
     */
    public void updateDeviceStatus(ArrayList<String> ipList, ArrayList<String> sysLogInfos) {

        PreparedStatement ps = null;
        try {
            openConnection();
            ps = connection.prepareStatement(updateStatusQuery);

            // Only ips in ipList get a row in the batch; an ip found only in sysLogInfos is never
            // updated, and an empty ipList still runs an empty batch.
            for (int i = 0; i < ipList.size(); i++) {
                String ip = ipList.get(i);
                if (sysLogInfos.contains(ip)) {
                    ps.setString(1, "1");
                } else {
                    ps.setString(1, "2");
                }
                ps.setString(2, ip);
                ps.addBatch();
            }

            ps.executeBatch();
        } catch (SQLException sqle) {
            // A failed batch is logged and rethrown, so the caller keeps its pending keys for the
            // next flush.
            Logger.getLogger(DashboardDAO.class).error("Unable to execute batch status for status update.", sqle);
            throw new RuntimeException("Unable to execute batch status for status update", sqle);
        } finally {
            closeStatement(ps);
            closeConnection();
        }
    }

}
