package com.lanverix.aggregator.dao;

import com.lanverix.aggregator.data.DeviceData;
import com.lanverix.repository.common.BaseDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This is the data access object for the syslog devices in the table mgmt_deviceinfo.
 */
public class SyslogDAO extends BaseDAO
{
    /**
     * Only devices with branch_id 0 are returned.
     */
    private static final String query = "select ip from mgmt_deviceinfo  WHERE branch_id = 0";

    /**
     * Gets the list of the devices with branch id 0.
     * @return list of the devices, holding their ip addresses.
     */
    public ArrayList getAddedDevices ()
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        ArrayList alist = new ArrayList();
        try
        {
            openConnection();
            pStmt = connection.prepareStatement(query);
            rs = pStmt.executeQuery();

            while (rs.next())
            {
                DeviceData data = new DeviceData();
                data.setStrIP(rs.getString("ip"));
                alist.add(data);
            }

        }
        catch (SQLException e)
        {
            // SQL errors are printed and swallowed, so the caller gets whatever was read so far,
            // or an empty list.
            e.printStackTrace();
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(pStmt);
            closeConnection();
        }
        return alist;
    }
}
