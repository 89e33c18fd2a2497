/*
 * Reads and writes forensic definitions: the main row goes in frc_main and each search criterion
 * becomes a typed row in frc_crit, with extra lookups against sys_classification and
 * mgmt_deviceinfo. Each public method calls ensureConnection, works through the inherited
 * connection field, and closes its result set, statement and connection in its own finally block,
 * so no statement stays open between calls. insertForensic and updateForensic write the main row
 * and the criteria batch in one transaction. bindCriteria turns FrcCritDTO fields into two-letter
 * type codes, and findForensic and findCriteria map those codes back. Failures are caught, logged
 * and turned into a fallback return value instead of being thrown.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.FrcCritDTO;
import com.lanverix.logradarweb.struts2.dto.FrcMainDTO;
import com.lanverix.logradarweb.struts2.util.DateFormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ForensicActionDAO extends BaseDAO
{
	private final static String DELETE_FORENSIC
			= " DELETE FROM frc_main WHERE forensicid = ?";
	private final static String DELETE_CRITERIA
			= " DELETE FROM frc_crit WHERE forensicid = ? ";
	private final static String SELECT_FORENSIC_BY_ID
			= " SELECT forensicid, name, description, datefrom, dateto, reportstatus, totalrecords"
			+ " FROM frc_main WHERE forensicid = ?";
	private final static String SELECT_CRITERIA_BY_ID
			= " SELECT crit_type, crit_value FROM frc_crit WHERE forensicid = ?";
	private final static String SELECT_ALL_FORENSICS
			= " SELECT forensicid, name, description, datefrom, dateto, reportstatus, totalrecords"
			+ " FROM frc_main";
	private final static String SELECT_NAME_BY_ID
			= " SELECT name FROM frc_main WHERE forensicid = ?";
	private final static String SELECT_BY_NAME
			= " SELECT * FROM frc_main WHERE name = ?";
	private final static String SELECT_STATUS_TOTAL_BY_ID
			= " SELECT reportstatus, totalRecords FROM frc_main WHERE forensicid = ?";
	private final static String SELECT_CLASSIFICATIONS
			= " SELECT cid, name  FROM sys_classification";
	/**
	 * Values are positional: forensic id, criterion type code, criterion value, in the same order
	 * addCriteriaBatch binds them.
	 */
	private final static String INSERT_CRITERIA
			= " INSERT INTO frc_crit VALUES(?,?,?)";
	/**
	 * A new forensic always starts with reportstatus 0, and totalrecords is not set by this
	 * insert.
	 */
	private final static String INSERT_FORENSIC
			= " INSERT INTO frc_main (name, description, datefrom, dateto, reportstatus)"
			+ " VALUES(?,?,?,?,0)";
	/**
	 * Editing a forensic resets reportstatus and totalrecords to 0, which puts it back in the 0 to
	 * 99 range that COUNT_RUNNING_FORENSICS counts.
	 */
	private final static String UPDATE_FORENSIC
			= " UPDATE frc_main SET name = ?, description = ?, datefrom = ?, dateto = ?,"
			+ " reportstatus = 0, totalrecords = 0 WHERE forensicid = ?";
	private final static String UPDATE_STATUS_TOTAL
			= " UPDATE frc_main SET reportstatus = ?, totalRecords = ? WHERE forensicid = ?";
	private final static String SELECT_DEVICE_IP
			= " SELECT ip FROM mgmt_deviceinfo WHERE id = ?";
	/**
	 * The lower bound is inclusive and the upper bound is exclusive: status 0 and 99 are counted,
	 * while 100 and -1 are not.
	 */
	private static final String COUNT_RUNNING_FORENSICS
			= " SELECT COUNT(*) FROM frc_main"
			+ " WHERE reportstatus >= 0 AND reportstatus < 100";

	/**
	 * 
	 * function will find a list of classifications, return as linkedhashmap
	 * 
	 * @param strCriteria
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public LinkedHashMap<String, String> findClassifications(String strCriteria)
	{
		// Keys are cid and values are name, kept in name order by the ORDER BY. A repeated cid
		// keeps its first position but takes the later name.
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String strQuery = null;
		try
		{
			ensureConnection();
			// strCriteria is appended as raw SQL after WHERE, and an empty string gives the
			// unfiltered query. A null strCriteria throws here, is caught by the Exception handler
			// and logged, and an empty map is returned.
			strQuery = strCriteria.length() > 0
					? SELECT_CLASSIFICATIONS + " WHERE " + strCriteria
					: SELECT_CLASSIFICATIONS;
			ps = connection.prepareStatement(strQuery + " ORDER BY name");
			rs = ps.executeQuery();
			while (rs.next())
			{
				map.put(rs.getString(1), rs.getString(2));
			}
		}
		catch (Exception e)
		{
                    Logger.getLogger(ForensicActionDAO.class).error( "Error occured when retrieving class "
                                    + "id and name, return as linkedhashmap [Criteria: " +strCriteria+"].", e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return map;
	}

	/**
	 * function will perform insert, return generated primary key
	 * if something went wrong and rollback, return value will be: -1 for duplicate 
	 * entry exception, -2 for other exception
	 * 
	 * @param object FrcMainDTO
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public int insertForensic(FrcMainDTO object)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays 0 when the driver returns no generated key; in that case the criteria batch and
		// the commit are both skipped.
		int iKey = 0;
		try
		{
			ensureConnection();
			// Auto-commit is switched off so the frc_main row and its criteria rows are committed
			// or rolled back together.
			connection.setAutoCommit(false);
			ps = connection.prepareStatement(INSERT_FORENSIC, Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, object.getStrName());
			ps.setString(2, object.getStrDesc());
			ps.setString(3, object.getStrDateFrom());
			ps.setString(4, object.getStrDateTo());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			if (rs.next())
			{
				iKey = rs.getInt(1);
				FrcCritDTO critObject = object.getCriteria();
				// The key result set and insert statement are closed before ps is reused for the
				// criteria insert; the finally block then closes that second statement.
				closeResultSet(rs);
				closeStatement(ps);
				ps = connection.prepareStatement(INSERT_CRITERIA);
				ps = bindCriteria(ps, iKey, critObject);
				// If every criterion is null or empty, nothing was added to the batch, so only the
				// frc_main row is committed.
				ps.executeBatch();
				connection.commit();
			}
		}
		catch (Exception e)
		{
                    try
                    {
                        // Undoes the frc_main insert when the criteria batch fails after it.
                        connection.rollback();
                    }
                    catch (SQLException exc)
                    {
                         Logger.getLogger(ForensicActionDAO.class).error( "Error occured when rollback in insertForensic method's catch block.",e);
                    }
                    // duplicate entries are detected from the exception text
                    if (e.toString().indexOf("Duplicate entry ") != -1)
                    {
                        Logger.getLogger(ForensicActionDAO.class).error("Error occured due to duplicate entry in insertForensic method's catch block.", e);
                        iKey = -1;
                    }
                    else
                    {
                        Logger.getLogger(ForensicActionDAO.class).error("Unknown error occured in insertForensic method's catch block.",e);
                        iKey = -2;
                    }
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return iKey;
	}

	/**
	 * function bind criteria into prepared statement if it pass not null or
	 * empty if statement null or empty (check in addCriteriaBatch method)
	 * 
	 * @param prep prepared statement
	 * @param num forensic id
	 * @param object FrcCritDTO
	 * @return
	 * @throws SQLException
	 */
	private PreparedStatement bindCriteria(PreparedStatement prep, int num, FrcCritDTO object) throws
			SQLException
	{
		// Each of the fifteen FrcCritDTO fields gets a fixed two-letter code. The same codes must
		// be matched in findForensic and findCriteria, or stored criteria will not be read back.
		// All calls return the same statement they were given.
		prep = addCriteriaBatch("dl", object.getStrDeviceList(), num, prep);
		prep = addCriteriaBatch("si", object.getStrSourceIP(), num, prep);
		prep = addCriteriaBatch("di", object.getStrDestinationIP(), num, prep);
		prep = addCriteriaBatch("sp", object.getStrSourcePort(), num, prep);
		prep = addCriteriaBatch("dp", object.getStrDestinationPort(), num, prep);
		prep = addCriteriaBatch("sh", object.getStrSourceHost(), num, prep);
		prep = addCriteriaBatch("dh", object.getStrDestinationHost(), num, prep);
		prep = addCriteriaBatch("ps", object.getStrPacketsSent(), num, prep);
		prep = addCriteriaBatch("pr", object.getStrPacketsReceived(), num, prep);
		prep = addCriteriaBatch("bs", object.getStrBytesSent(), num, prep);
		prep = addCriteriaBatch("br", object.getStrBytesReceived(), num, prep);
		prep = addCriteriaBatch("sv", object.getStrSeverity(), num, prep);
		prep = addCriteriaBatch("pt", object.getStrPattern(), num, prep);
		prep = addCriteriaBatch("ic", object.getStrIPClass(), num, prep);
		prep = addCriteriaBatch("un", object.getStrUsername(), num, prep);
		return prep;
	}

	private PreparedStatement addCriteriaBatch(String strType, String str, int num,
			PreparedStatement prep) throws SQLException
	{
		if (str != null && str.length() > 0)
		{
			prep.setInt(1, num);
			prep.setString(2, strType);
			prep.setString(3, str);
			prep.addBatch();
		}
		return prep;
	}

	/**
	 * function will return forensic name by passing id
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public String getForensicName(String id)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Returns an empty string both when no row matches and when the query fails, so callers
		// cannot tell these cases apart.
		String result = "";
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(SELECT_NAME_BY_ID);
			ps.setString(1, id);
			rs = ps.executeQuery();
			if (rs.next())
			{
				result = rs.getString(1);
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(ForensicActionDAO.class).error("Error occured when retrieving forensic "
                                        + "name [ID: " + id + "].", e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return result;
	}

        @SuppressWarnings("ConvertToTryWithResources")
        public ArrayList listForensics(String strCriteria)
        {
            PreparedStatement prep = null;
            ResultSet rs = null;
            ArrayList list = new ArrayList();
            FrcMainDTO object = null;
            String strQuery = null;
            try
            {
                ensureConnection();
                // As in findClassifications, the criteria text is inserted raw after WHERE; rows
                // come back newest id first.
                strQuery = strCriteria.length() > 0
                                ? SELECT_ALL_FORENSICS + " WHERE " + strCriteria
                                : SELECT_ALL_FORENSICS;
                strQuery = strQuery + " ORDER BY forensicid DESC";
                prep = connection.prepareStatement(strQuery);
                rs = prep.executeQuery();
                while (rs.next())
                {
                    object = new FrcMainDTO();
                    object.setStrID(rs.getString(1));
                    object.setStrName(rs.getString(2));
                    object.setStrDesc(rs.getString(3));
                    // The ".0" suffix is removed from the database timestamp text so it matches
                    // the yyyy-MM-dd HH:mm:ss pattern before being turned into day-first form.
                    object.setStrDateFrom(DateFormatUtil.changeDateTimeFormat(
                                    rs.getString(4).replace(".0", ""),
                                    "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
                    object.setStrDateTo(DateFormatUtil.changeDateTimeFormat(
                                    rs.getString(5).replace(".0", ""),
                                    "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
                    object.setIReportStatus(rs.getInt(6));
                    // The total is stored twice, as text and as int, from the same column.
                    object.setStrTotal(rs.getString(7));
                    object.setITotal(rs.getInt(7));
                    list.add(object);
                }
            }
            catch (SQLException e)
            {
                Logger.getLogger(ForensicActionDAO.class).error("Error occured when retrieving "
                                    + "forensic list [Criteria: " + strCriteria + "].", e);
            }
            finally
            {
                closeResultSet(rs);
                closeStatement(prep);
                closeConnection();
            }
            return list;
        }

	/**
	 * function will return object of frc main (DTO) support view by id
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public FrcMainDTO findForensic(String id)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays null when the id matches no row or a query fails; criteria are attached only when
		// the main row exists.
		FrcMainDTO result = null;
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(SELECT_FORENSIC_BY_ID);
			ps.setString(1, id);
			rs = ps.executeQuery();
			if (rs.next())
			{
				result = new FrcMainDTO();
				result.setStrID(rs.getString(1));
				result.setStrName(rs.getString(2));
				result.setStrDesc(rs.getString(3));
				// Dates are kept in their raw database form here, unlike in listForensics, which
				// reformats them.
				result.setStrDateFrom(rs.getString(4));
				result.setStrDateTo(rs.getString(5));
				result.setStrReportStatus(rs.getString(6));
				result.setStrTotal(rs.getString(7));
				result.setITotal(rs.getInt(7));
				// The first result set and statement are closed before the same variables are
				// reused for the criteria query.
				closeResultSet(rs);
				closeStatement(ps);
				ps = connection.prepareStatement(SELECT_CRITERIA_BY_ID);
				ps.setString(1, id);
				rs = ps.executeQuery();
				FrcCritDTO object = new FrcCritDTO();
				while (rs.next())
				{
					// Unknown type codes are ignored, and if a code appears twice the later row
					// overwrites the earlier value.
					if ("dl".equals(rs.getString(1)))
					{
						object.setStrDeviceList(rs.getString(2));
					}
					else if ("si".equals(rs.getString(1)))
					{
						object.setStrSourceIP(rs.getString(2));
					}
					else if ("di".equals(rs.getString(1)))
					{
						object.setStrDestinationIP(rs.getString(2));
					}
					else if ("sp".equals(rs.getString(1)))
					{
						object.setStrSourcePort(rs.getString(2));
					}
					else if ("dp".equals(rs.getString(1)))
					{
						object.setStrDestinationPort(rs.getString(2));
					}
					else if ("sh".equals(rs.getString(1)))
					{
						object.setStrSourceHost(rs.getString(2));
					}
					else if ("dh".equals(rs.getString(1)))
					{
						object.setStrDestinationHost(rs.getString(2));
					}
					else if ("ps".equals(rs.getString(1)))
					{
						object.setStrPacketsSent(rs.getString(2));
					}
					else if ("pr".equals(rs.getString(1)))
					{
						object.setStrPacketsReceived(rs.getString(2));
					}
					else if ("bs".equals(rs.getString(1)))
					{
						object.setStrBytesSent(rs.getString(2));
					}
					else if ("br".equals(rs.getString(1)))
					{
						object.setStrBytesReceived(rs.getString(2));
					}
					else if ("sv".equals(rs.getString(1)))
					{
						object.setStrSeverity(rs.getString(2));
					}
					else if ("pt".equals(rs.getString(1)))
					{
						object.setStrPattern(rs.getString(2));
					}
					else if ("ic".equals(rs.getString(1)))
					{
						object.setStrIPClass(rs.getString(2));
					}
					else if ("un".equals(rs.getString(1)))
					{
						object.setStrUsername(rs.getString(2));
					}
				}
				result.setCriteria(object);
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(ForensicActionDAO.class).error("Error occured when retrieving "
                                    + "forensic detail [ID: " + id + "].", e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return result;
	}

	/**
	 * function will return FrcCritDTO object by using forensic id.
	 * 
	 * @param id String
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public FrcCritDTO findCriteria(String id)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Always returns a non-null DTO: with no matching rows or on an SQL error, every criterion
		// is left at its default.
		FrcCritDTO object = new FrcCritDTO();
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(SELECT_CRITERIA_BY_ID);
			ps.setString(1, id);
			rs = ps.executeQuery();
			while (rs.next())
			{
				if ("dl".equals(rs.getString(1)))
				{
					object.setStrDeviceList(rs.getString(2));
				}
				else if ("si".equals(rs.getString(1)))
				{
					object.setStrSourceIP(rs.getString(2));
				}
				else if ("di".equals(rs.getString(1)))
				{
					object.setStrDestinationIP(rs.getString(2));
				}
				else if ("sp".equals(rs.getString(1)))
				{
					object.setStrSourcePort(rs.getString(2));
				}
				else if ("dp".equals(rs.getString(1)))
				{
					object.setStrDestinationPort(rs.getString(2));
				}
				else if ("sh".equals(rs.getString(1)))
				{
					object.setStrSourceHost(rs.getString(2));
				}
				else if ("dh".equals(rs.getString(1)))
				{
					object.setStrDestinationHost(rs.getString(2));
				}
				else if ("ps".equals(rs.getString(1)))
				{
					object.setStrPacketsSent(rs.getString(2));
				}
				else if ("pr".equals(rs.getString(1)))
				{
					object.setStrPacketsReceived(rs.getString(2));
				}
				else if ("bs".equals(rs.getString(1)))
				{
					object.setStrBytesSent(rs.getString(2));
				}
				else if ("br".equals(rs.getString(1)))
				{
					object.setStrBytesReceived(rs.getString(2));
				}
				else if ("sv".equals(rs.getString(1)))
				{
					object.setStrSeverity(rs.getString(2));
				}
				else if ("pt".equals(rs.getString(1)))
				{
					object.setStrPattern(rs.getString(2));
				}
				else if ("ic".equals(rs.getString(1)))
				{
					object.setStrIPClass(rs.getString(2));
				}
				else if ("un".equals(rs.getString(1)))
				{
					object.setStrUsername(rs.getString(2));
				}
			}
		}
		catch (SQLException e)
		{
                    Logger.getLogger(ForensicActionDAO.class).error("Error occured when retrieving "
                                        + "forensic criteria [ID: " + id + "].",e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return object;
	}

	/**
	 * function will FrcMainDTO object to perform update
	 * return value: id number for successfully, 
	 * -1 for duplicate entry, -2 for unknown/other error
	 * 
	 * @param fmo FrcMainDTO object
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public int updateForensic(FrcMainDTO fmo)
	{
		PreparedStatement ps = null;
		try
		{
			ensureConnection();
			// Three steps run in one transaction: update the main row, delete all its criteria,
			// then insert the current ones. This way criteria removed by the user disappear, and a
			// failure in any step rolls back all three.
			connection.setAutoCommit(false);
			ps = connection.prepareStatement(UPDATE_FORENSIC);
			ps.setString(1, fmo.getStrName());
			ps.setString(2, fmo.getStrDesc());
			ps.setString(3, fmo.getStrDateFrom());
			ps.setString(4, fmo.getStrDateTo());
			ps.setString(5, fmo.getStrID());
			ps.executeUpdate();
			closeStatement(ps);
			ps = connection.prepareStatement(DELETE_CRITERIA);
			// A non-numeric id throws NumberFormatException after the update has already run. The
			// Exception handler rolls that update back and the method returns -2.
			ps.setInt(1, Integer.parseInt(fmo.getStrID()));
			ps.executeUpdate();
			closeStatement(ps);
			ps = connection.prepareStatement(INSERT_CRITERIA);
			FrcCritDTO critObject = fmo.getCriteria();
			ps = bindCriteria(ps, Integer.parseInt(fmo.getStrID()), critObject);
			ps.executeBatch();
			connection.commit();
			// On success the parsed id is returned, and the finally block still closes the
			// statement and connection.
			return Integer.parseInt(fmo.getStrID());
		}
		catch (Exception e)
		{
                    try
                    {
                        connection.rollback();
                    }
                    catch (SQLException exc)
                    {
                        Logger.getLogger(ForensicActionDAO.class).error( "Error occured when rollback "
                                                + "in updateForensic method's catch block [Name: " + fmo.getStrName()
                                                + ", Description: " + fmo.getStrDesc() + ", Date From: " + fmo.getStrDateFrom()
                                                + ", Date To: " + fmo.getStrDateTo() + ", ID: " + fmo.getStrID() + "].",exc);
                    }
                    // duplicate entries are detected from the exception text
                    if (e.toString().indexOf("Duplicate entry ") != -1)
                    {
                    	Logger.getLogger(ForensicActionDAO.class).error("Error occured due to "
                                                + "duplicate entry in updateForensic method's catch block [Name: " + fmo.getStrName()
                                                + ", Description: " + fmo.getStrDesc() + ", Date From: " + fmo.getStrDateFrom()
                                                + ", Date To: " + fmo.getStrDateTo() + ", ID: " + fmo.getStrID() + "].", e);
                        return -1;
                    }
                    else
                    {
                    	Logger.getLogger(ForensicActionDAO.class).error("Unknown error in updateForensic "
                                                + "method's catch block [Name: " + fmo.getStrName()
                                                + ", Description: " + fmo.getStrDesc() + ", Date From: " + fmo.getStrDateFrom()
                                                + ", Date To: " + fmo.getStrDateTo() + ", ID: " + fmo.getStrID() + "].", e);
                        return -2;
                    }
		}
		finally
		{
			closeStatement(ps);
			closeConnection();
		}
	}

	/**
	 * function will perform deletion, return true if it can be executed without
	 * exception
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public boolean deleteForensic(String id)
	{
		PreparedStatement ps = null;
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(DELETE_FORENSIC);
			ps.setString(1, id);
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
                    // On any SQL error false is returned; true only means no exception was thrown,
                    // even if no row had that id.
                    Logger.getLogger(ForensicActionDAO.class).error("Error occured when deleting "
                                        + "forensic [ID: " + id + "].",e);
			return false;
		}
		finally
		{
			closeStatement(ps);
			closeConnection();
		}
		return true;
	}

	/**
	 * function will obtain forensic report status and total entries
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public FrcMainDTO findReportStatus(String id)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays null when the id is not found or the query fails; only status and total are filled
		// in.
		FrcMainDTO object = null;
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(SELECT_STATUS_TOTAL_BY_ID);
			ps.setString(1, id);
			rs = ps.executeQuery();
			if (rs.next())
			{
				object = new FrcMainDTO();
				object.setIReportStatus(rs.getInt(1));
				object.setITotal(rs.getInt(2));
			}
		}
		catch (SQLException e)
		{
                    Logger.getLogger(ForensicActionDAO.class).error("Error occured when retrieving "
                                        + "report status [ID: " + id + "].",e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return object;
	}

	/**
	 * function will update report status to forensic main
	 * 
	 * @param fmo
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public void updateReportStatus(FrcMainDTO fmo)
	{
		PreparedStatement ps = null;
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(UPDATE_STATUS_TOTAL);
			// Failures are logged only, so the caller is not told whether the status was stored.
			ps.setInt(1, fmo.getIReportStatus());
			ps.setInt(2, fmo.getITotal());
			ps.setString(3, fmo.getStrID());
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
                    Logger.getLogger(ForensicActionDAO.class).error("Error occured when updating "
                                        + "forensic status and total records [Status: " + fmo.getIReportStatus()
                                        + ", Total: " + fmo.getITotal() + "ID: " + fmo.getStrID() + "].",e);
		}
		finally
		{
			closeStatement(ps);
			closeConnection();
		}
	}

	/**
	 * function search for forensic name in database and return true if there is
	 * a duplicate in database, else return false
	 * 
	 * @param strName
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public boolean existsForensicName(String strName)
	{
		PreparedStatement prep = null;
		ResultSet rs = null;
		try
		{
			ensureConnection();
			prep = connection.prepareStatement(SELECT_BY_NAME);
			prep.setString(1, strName);
			rs = prep.executeQuery();
			// Any matching row counts as a duplicate. The finally block still closes resources
			// after this return, and an SQL error falls through to false.
			if (rs.next())
			{
				return true;
			}
		}
		catch (SQLException e)
		{
                    Logger.getLogger(ForensicActionDAO.class).error("Error occured when checking "
                                        + "duplicate forensic name [Name: " + strName + "].", e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(prep);
			closeConnection();
		}
		return false;
	}

	/**
	 * function will obtain forensics currently running
	 * 
	 * @return
	 */
	@SuppressWarnings("ConvertToTryWithResources")
	public int getRunningForensicCount()
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(COUNT_RUNNING_FORENSICS);
			rs = ps.executeQuery();
			if (rs.next())
			{
				// The count is read as text and parsed, and 0 is returned if the query fails.
				count = Integer.parseInt(rs.getString(1));
			}
		}
		catch (SQLException e)
		{
                    Logger.getLogger(ForensicActionDAO.class).error("Error occured when getting "
                                        + "running forensic count.", e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return count;
	}

	/** The IP addresses of the devices of these ids */
	public ArrayList<String> findDeviceIps(ArrayList<String> ids)
	{
		ArrayList<String> ips = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ensureConnection();
			// One statement is prepared once and run again for each id. An id with no device row
			// adds nothing, so the result can be shorter than ids and positions need not line up;
			// an empty ids list gives an empty result.
			ps = connection.prepareStatement(SELECT_DEVICE_IP);
			for (String id : ids)
			{
				ps.setString(1, id);
				rs = ps.executeQuery();
				if (rs.next())
				{
					ips.add(rs.getString(1));
				}
				// Each result set is closed before the next execution. If a query fails mid-loop,
				// the IPs collected so far are still returned.
				closeResultSet(rs);
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(ForensicActionDAO.class).error("Error occured when retrieving device ips [IDs: " + ids + "].", e);
		}
		finally
		{
			closeStatement(ps);
			closeConnection();
		}
		return ips;
	}
}
