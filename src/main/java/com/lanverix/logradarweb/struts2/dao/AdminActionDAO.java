/*
 * Reads and maintains the audit trail table and its archive records, and decides whether a user
 * may run an action link. Each public method calls ensureConnection, works on the inherited
 * connection, and in finally closes its statements and result sets before calling closeConnection,
 * so no database state is carried between calls. Failures are logged and turned into default
 * results (a possibly partial list, 0, false or "") rather than thrown. Some methods splice
 * caller-supplied SQL text, either a WHERE condition or a quoted comma-separated session list,
 * straight into the query. countAuditRecordsToClear, getAuditDateRange, exportAuditTrailCsv and
 * deleteAuditTrail all use the same "timestamp <= ? and jsessionid not in (...)" condition, so
 * with equal arguments they act on the same rows.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.constant.Tables;
import com.lanverix.logradarweb.struts2.dto.AdmAuditArchiveDTO;
import com.lanverix.logradarweb.struts2.dto.AdmAudittrailDTO;
import com.lanverix.logradarweb.struts2.util.DateUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/*
 * DAO class for Admin
 */

public class AdminActionDAO extends BaseDAO
{
	private final static String SELECT_FILE_PATH_BY_ID = " SELECT file_path FROM " + Tables.ADM.AUDIT_TRAIL_LOG + " WHERE id = ?";
	/**
	 * delete_date comes back as a "dd-mm-yyyy" string, not a date value. There is no ORDER BY, so
	 * row order is whatever the database returns.
	 */
	private final static String SELECT_BACKUP_ARCHIVES = " SELECT id, DATE_FORMAT(delete_date, '%d-%m-%Y') AS delete_date, file_path FROM " + Tables.ADM.AUDIT_TRAIL_LOG;
	private final static String DELETE_BACKUP_ARCHIVE_BY_ID = " DELETE FROM " + Tables.ADM.AUDIT_TRAIL_LOG + " WHERE id = ?";
	private final static String DELETE_ALL_AUDIT_TRAIL = " DELETE FROM " + Tables.ADM.AUDIT_TRAIL;
	/**
	 * Ascending order lists a session's activities oldest first.
	 */
	private final static String SELECT_AUDIT_BY_SESSION = " SELECT activity, DATE_FORMAT(timestamp,'%d-%m-%Y %H:%i:%s') as timestamp FROM " + Tables.ADM.AUDIT_TRAIL + " WHERE jsessionid = ? ORDER BY timestamp asc";
	private final static String INSERT_AUDIT_TRAIL = " INSERT INTO " + Tables.ADM.AUDIT_TRAIL + "(userid, timestamp, activity, jsessionid) VALUES(?,?,?,?)";
	/**
	 * This uses a strict greater-than, while the housekeeping queries use "<=". DISTINCT returns
	 * each session once, however many rows it has after the date.
	 */
	private final static String SELECT_SESSIONS_AFTER_DATE = " SELECT DISTINCT jsessionid FROM " +Tables.ADM.AUDIT_TRAIL + " WHERE timestamp > ? ";
	/**
	 * This grants through the user's group: role rows for the link are joined to grouprole, with
	 * the group taken from the admin row. The "=" subquery requires at most one admin row per
	 * adminid.
	 */
	private final static String SELECT_GRANTED_ROLE_FOR_USER = " SELECT * FROM " + Tables.ADM.ROLE + " a, " + Tables.ADM.GROUPROLE + " b" + 
																" WHERE a.roleid = b.roleid AND actionlink = ? AND b.groupid = ( SELECT groupid FROM " + Tables.SYS.ADMIN + " WHERE adminid = ? )";
	private final static String SELECT_PUBLIC_ROLE_BY_LINK = " SELECT * FROM " + Tables.ADM.ROLE + " WHERE actionlink = ? AND acessible_all = 'Y'";
	/**
	 * Membership in the literal group 'Administrator' alone passes the permission check.
	 */
	private final static String SELECT_ADMINISTRATOR_BY_ID = " SELECT * FROM " + Tables.SYS.ADMIN + " WHERE adminid = ? AND groupid = 'Administrator'";
	private final static String COUNT_AUDIT_TRAIL = " SELECT COUNT(*) FROM " + Tables.ADM.AUDIT_TRAIL;
	private final static String INSERT_BACKUP_ARCHIVE = " INSERT INTO " + Tables.ADM.AUDIT_TRAIL_LOG + "(delete_date, file_path) VALUES(?,?)";

	/**
	  * list all the jsession under audittrail
	  * @param filtered_report
	  * @return ArrayList of parameter
	  */
	public ArrayList listAuditSessions(String filtered_report)
	{	
		ResultSet rs = null; // ResultSet
		Statement selectStatement = null; // select statement
		PreparedStatement rstmt = null; // prepared statement
		String sSQL = ""; // sql command

		ArrayList report = new ArrayList(); // return list
		ArrayList jsessionList = new ArrayList(); // list of jsessions
		ArrayList userIDList = new ArrayList(); // list of user id
		ArrayList timestampList = new ArrayList(); // list of timestamp

		try
		{
			this.ensureConnection();
			// An empty filter lists every session. Otherwise the filter is placed verbatim after
			// WHERE, e.g. "userid = 'bob'". A null filter throws here, and the catch returns the
			// empty list.
			if (filtered_report.equals(""))
			{
				// Grouping by session and user gives one row per pair, carrying that pair's latest
				// timestamp, newest first. For example, a session with rows at 10:00 and 10:05
				// yields one row stamped 10:05.
				sSQL = "select userid,DATE_FORMAT(max(timestamp),'%d-%m-%Y %H:%i:%s') as timestamp,jsessionid from " + Tables.ADM.AUDIT_TRAIL + " group by jsessionid, userid order by max(timestamp) desc";
			}		
			else
			{
				sSQL = "select userid,DATE_FORMAT(max(timestamp),'%d-%m-%Y %H:%i:%s') as timestamp,jsessionid from " + Tables.ADM.AUDIT_TRAIL + " " +
					" where "+ filtered_report +
					" group by jsessionid, userid order by max(timestamp) desc";
			}		
			// populate jsession and timestamp list
			selectStatement = connection.createStatement();
			// Three parallel lists are filled at the same index, so entry i of each describes one
			// grouped row.
			rs = selectStatement.executeQuery(sSQL);
			while (rs.next())
			{				
				jsessionList.add(rs.getString("jsessionid"));
				userIDList.add(rs.getString("userid"));
				timestampList.add(rs.getString("timestamp"));
			}
			rs.close();
			selectStatement.close();

			// now based on each of the jsession in the list, populate the list of audit trail list
			for (int i = 0; i < jsessionList.size(); i++)
			{
				String jsession = (String) jsessionList.get(i); // jsession
				String timestamp = (String) timestampList.get(i); // timestamp
				String userID = (String) userIDList.get(i); // user ID

				// retrieve all the activity and timestamp for this jsession id
				close(rs);
				close(rstmt);
				rstmt = connection.prepareStatement(SELECT_AUDIT_BY_SESSION);
				rstmt.setString(1, jsession);

				// The filter is not applied here, so every activity of a matched session is
				// listed. searchAuditSessions instead repeats its filter at this step.
				rs = rstmt.executeQuery();
				ArrayList filtered_parameters = new ArrayList();

				while (rs.next())
				{
					String activity = rs.getString("activity"); // activity
					String date_ = rs.getString("timestamp"); // date time
						
					// Null or empty activity and timestamp values are both shown as "-".
					if (activity == null)
					{
						activity = "-";
					}
					else if (activity.length() == 0)
					{
						activity = "-";
					}

					if (date_ == null)
					{
						date_ = "-";
					}
					else if (date_.length() == 0)
					{
						date_ = "-";
					}

					// Each entry has the form "activity::::timestamp::::". For example, activity
					// "Login" with a null timestamp gives "Login::::-::::".
					filtered_parameters.add(activity + "::::" + date_ + "::::");
				} // end while rs.next

				// add to the list of information
				AdmAudittrailDTO audittrailDTO = new AdmAudittrailDTO();
				audittrailDTO.setUserID(userID);
				audittrailDTO.setTimestamp(timestamp);
				audittrailDTO.setFiltered_parameters(filtered_parameters);
				audittrailDTO.setJsessionid(jsession);
				report.add(audittrailDTO);
			} // end for jsessionList
		}
		catch (Exception ex)
		{
			// Any DTOs added before the failure stay in the returned list.
			Logger.getLogger(AdminActionDAO.class).error("Error occured when retrieving audit trail list [Criteria: " + filtered_report + "].", ex);
			return report;
		}
		finally
		{
			close(rs);
			close(rstmt);
			close(selectStatement);
			this.closeConnection();
		}

		return report;
	}

	/**
	  * for the search audit trail in the case of <query> originally having information.
	  * @param filter
	  * @return ArrayList of parameter
	  */
	public ArrayList searchAuditSessions(String filter)
	{
		
		ResultSet rs = null; // ResultSet
		Statement selectStatement = null; // select statement
		PreparedStatement rstmt = null; // prepared statement
		String sSQL = ""; // sql command

		ArrayList report = new ArrayList(); // return list
		ArrayList jsessionList = new ArrayList(); // list of jsessions
		ArrayList userIDList = new ArrayList(); // list of user id
		ArrayList timestampList = new ArrayList(); // list of timestamp

		try
		{
			this.ensureConnection();
			// This groups by jsessionid only, so each session gives one row. filter must be a
			// non-empty condition; an empty one leaves a bare WHERE, the query fails and an empty
			// list is returned.
			sSQL = "select userid,DATE_FORMAT(max(timestamp),'%d-%m-%Y %H:%i:%s') as timestamp,jsessionid from " + Tables.ADM.AUDIT_TRAIL + " " +
					"where "+ filter +" group by jsessionid order by max(timestamp) desc";

			// populate jsession and timestamp list
			selectStatement = connection.createStatement();
			rs = selectStatement.executeQuery(sSQL);
			while (rs.next())
			{				
				jsessionList.add(rs.getString("jsessionid"));
				userIDList.add(rs.getString("userid"));
				timestampList.add(rs.getString("timestamp"));
			}
			rs.close();
			selectStatement.close();

			// now based on each of the jsession in the list, populate the list of audit trail list
			for (int i = 0; i < jsessionList.size(); i++)
			{
				String jsession = (String) jsessionList.get(i); // jsession
				String timestamp = (String) timestampList.get(i); // timestamp
				String userID = (String) userIDList.get(i); // user ID

				// retrieve the activity and timestamp for this jsession id that match the filter
				sSQL  = "SELECT activity, DATE_FORMAT(timestamp,'%d-%m-%Y %H:%i:%s') as timestamp FROM " + Tables.ADM.AUDIT_TRAIL + " WHERE jsessionid = ? and "+ filter +" ORDER BY timestamp asc";
				close(rs);
				close(rstmt);
				rstmt = connection.prepareStatement(sSQL);
				rstmt.setString(1, jsession);

				rs = rstmt.executeQuery();
				ArrayList filtered_parameters = new ArrayList();

				while (rs.next())
				{
					String activity = rs.getString("activity"); // activity
					String date_ = rs.getString("timestamp"); // date time
					
					if (activity == null)
					{
						activity = "-";
					}
					else if (activity.length() == 0)
					{
						activity = "-";
					}

					if (date_ == null)
					{
						date_ = "-";
					}
					else if (date_.length() == 0)
					{
						date_ = "-";
					}

					filtered_parameters.add(activity + "::::" + date_ + "::::");
				} // end while rs.next

				// add to the list of information
				AdmAudittrailDTO audittrailDTO = new AdmAudittrailDTO();
				audittrailDTO.setUserID(userID);
				// Only search results get an empty description; listAuditSessions leaves it unset.
				audittrailDTO.setDescription("");
				audittrailDTO.setTimestamp(timestamp);
				audittrailDTO.setFiltered_parameters(filtered_parameters);
				audittrailDTO.setJsessionid(jsession);
				report.add(audittrailDTO);
			} // end for jsessionList
		}
		catch (Exception ex)
		{
			// DTOs built before the failure are returned as a partial result.
			Logger.getLogger(AdminActionDAO.class).error("Error occured when searching audit trail [Criteria: " + filter + "].", ex);
			return report;
		}
		finally
		{
			close(rs);
			close(rstmt);
			close(selectStatement);
			this.closeConnection();
		}

		return report;
	}

	/**
	  * to check for user has privilege to do operation
	  * @param LinkAction, userid
	  * @return boolean
	  */
	public boolean isActionGranted(String LinkAction, String userid)
	{
		PreparedStatement rstmt = null;
		ResultSet rs = null;
		boolean valid = false;

		try
		{
			this.ensureConnection();
			
			// First of all check if user is administrator
			rstmt = connection.prepareStatement(SELECT_ADMINISTRATOR_BY_ID);
			rstmt.setString(1, userid);
			rs = rstmt.executeQuery();
			if (rs.next())
			{
				valid = true;
				return valid;
			}
			
			// Now check for public access roles
			close(rs);
			close(rstmt);
			rstmt = connection.prepareStatement(SELECT_PUBLIC_ROLE_BY_LINK);
			rstmt.setString(1, LinkAction);
			rs = rstmt.executeQuery();
			if (rs.next())
			{
				valid = true;
				return valid;
			}
			
			// Now finally, check for granted roles for given user if sufficient
			close(rs);
			close(rstmt);
			rstmt = connection.prepareStatement(SELECT_GRANTED_ROLE_FOR_USER);
			// The parameter order matches the placeholders: the link first, then the adminid used
			// by the subquery.
			rstmt.setString(1, LinkAction);
			rstmt.setString(2, userid);
			
			rs = rstmt.executeQuery();
			if (rs.next())
			{
				valid = true;
				return valid;
			}
		}
		catch (Exception ex)
		{
			// Any exception leaves valid false, so an error denies access.
			Logger.getLogger(AdminActionDAO.class).error("Exception occurred when checking if a role is granted to a user [URL: "+ LinkAction +", User ID: "+ userid +"].", ex);
		}
		finally
		{	
			close(rs);
			close(rstmt);
			this.closeConnection();
		}

		return valid;
	}
	
	/**
	  * get Audit Clear Days
	  * @return integer
	  */
	public int getAuditClearDays()
	{
		int days = 0;
		try
		{
			SysConfigDAO configDAO = new SysConfigDAO();
			// Reads key "housekeep_audit_trail" from config group "sys_security". A null or empty
			// value gives 0 days. A non-numeric value throws NumberFormatException to the caller,
			// because only SQLException is caught.
			String str = configDAO.getConstantValue("sys_security","housekeep_audit_trail");

			if (str != null && !"".equals(str))
			{
				days = Integer.parseInt(str);
			}
				
		}
		catch (SQLException ex)
		{
			Logger.getLogger(AdminActionDAO.class).error("Error occured when retrieving audit trail house keeping days.", ex);
			return days;
		}
		return days;
	}
	
	/**
	  * list Sessions After Date
	  * @param toDate_
	  * @return ArrayList
	  */
	public ArrayList listSessionsAfter(String toDate_)
	{
		ArrayList report = new ArrayList();
		PreparedStatement rstmt = null;
		ResultSet rs = null;

		try
		{
			this.ensureConnection();
			rstmt = connection.prepareStatement(SELECT_SESSIONS_AFTER_DATE);
			// The date is bound as a string and compared with timestamp by the database.
			rstmt.setString(1, toDate_);
			
			rs = rstmt.executeQuery();
			while (rs.next())
			{
				String jsessionid = rs.getString(1);
				report.add(jsessionid);
			}
		}
		catch (Exception ex)
		{
			// Session ids read before the failure are still returned.
			Logger.getLogger(AdminActionDAO.class).error("Error occured when retrieving distinct sessionids that have timestamps more than the specified date [Specified Date: "+ toDate_ +"].", ex);
		}
		finally
		{
			close(rs);
			close(rstmt);
			this.closeConnection();
		}
		return report;
	}
	
	/**
	  * delete Audit Trail 
	  * @param toDate, filtered_sessions
	  */
	public void deleteAuditTrail(String toDate, String filtered_sessions)
	{
		PreparedStatement stmt = null;
		int count = 0;
		String sSQL_d = "";

		try
		{
			this.ensureConnection();
			
			
			// Deletes rows at or before toDate. filtered_sessions is inserted verbatim, e.g.
			// "'A1','B2'" yields "jsessionid not in ('A1','B2')", which keeps those sessions'
			// rows.
			sSQL_d = " DELETE FROM " + Tables.ADM.AUDIT_TRAIL +" where timestamp <= ?";
			
			// An empty list adds no exclusion. A null list throws in equals before the null test
			// runs; the exception is caught and logged, and nothing is deleted.
			if (!filtered_sessions.equals("") && filtered_sessions != null)
			{
			  sSQL_d += " and jsessionid not in (" + filtered_sessions + ")";
			}
			
			stmt = connection.prepareStatement(sSQL_d);
			stmt.setString(1, toDate);
			// The number of deleted rows is discarded, so callers cannot tell how many rows went.
			stmt.executeUpdate();
		}
		catch (Exception ex)
		{
			Logger.getLogger(AdminActionDAO.class).error("Error occured when deleting audit trail records [Query: "+ sSQL_d +"].", ex);
			return;
		}	
		finally
		{
			close(stmt);
			this.closeConnection();
		}
	}

	/**
	  * export Audit Trail Csv
	  * @param filePath, sFiltered_sessions , toDate_
	  * @return val
	  */
	public boolean exportAuditTrailCsv(File filePath, String sFiltered_sessions,String toDate_)
	{
		
		String sSQL_d = "";
		boolean val = false;
		PreparedStatement rstmt = null;
		
		try
		{
			// MySQL's INTO OUTFILE writes the file on the database server host and fails if the
			// file already exists. Commas inside activity become spaces, so each row splits into
			// exactly three comma-separated fields.
			sSQL_d = "select userid," +
				"date_format(timestamp,'%d-%m-%Y %H:%i:%s') as timestamp ,replace(activity,',',' ') into outfile ? " + 
				"fields terminated by ','  lines terminated by '\n' " +
				"from " +Tables.ADM.AUDIT_TRAIL + " where timestamp <= ? ";

			if (sFiltered_sessions != null && !sFiltered_sessions.equals(""))
				sSQL_d += " and jsessionid not in (" + sFiltered_sessions + ")";

			// Rows are written oldest first.
			sSQL_d += " order by timestamp ";
			
			this.ensureConnection();
			rstmt = connection.prepareStatement(sSQL_d);
			// The canonical path is bound to the OUTFILE placeholder and the cutoff date to the
			// timestamp placeholder.
			rstmt.setString(1, filePath.getCanonicalPath());
			rstmt.setString(2, toDate_);
			rstmt.execute();
			
			// once content is backed up, create entry in audit trail log
			close(rstmt);
			rstmt = connection.prepareStatement(INSERT_BACKUP_ARCHIVE);
			// delete_date records the moment of export in "yyyy-MM-dd HH:mm:ss" form.
			rstmt.setString(1, DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
			// Only the file name is stored, with every ".csv" turned into ".zip", e.g. "audit.csv"
			// becomes "audit.zip". getArchiveFilePath later returns this name, not the full path.
			rstmt.setString(2, filePath.getName().replace(".csv", ".zip"));
			rstmt.executeUpdate();
			
			val = true;

		}
		catch (Exception ex)
		{
			Logger.getLogger(AdminActionDAO.class).error("Error occured when exporting audit trail list to csv file [Query: "+ sSQL_d +", File Path: "+ filePath +"].", ex);
			return false;
		}
		finally
		{
			close(rstmt);
			this.closeConnection();
		}
		return val;
	}
	
	/**
	  * count Audit Trail Records To Clear
	  * @param toDate, filtered_sessions
	  * @return number of records
	  */
	public int countAuditRecordsToClear(String toDate, String filtered_sessions)
	{        
		int count = 0;
		PreparedStatement stmt = null;
		String sSQL = "";
		ResultSet rs = null;

		try
		{
			// Builds the same condition as deleteAuditTrail, so with equal arguments the count
			// matches the rows that call would remove if no rows change in between.
			sSQL = COUNT_AUDIT_TRAIL +" where timestamp <= ?";
		
			// As in deleteAuditTrail, an empty list means no exclusion. A null list throws in
			// equals, and the catch returns 0.
			if (!filtered_sessions.equals("") && filtered_sessions != null)
			{
				sSQL += " and jsessionid not in (" + filtered_sessions + ")";
			}

			this.ensureConnection();
			stmt = connection.prepareStatement(sSQL);
			stmt.setString(1, toDate);
			rs = stmt.executeQuery();
            // COUNT(*) yields exactly one row, so the loop reads one value.
            while (rs.next())
			{                	
				count = rs.getInt(1);
			}
		}
		catch (Exception ex)
		{
			Logger.getLogger(AdminActionDAO.class).error("Error occured when checking whether audit trail records to be deleted for housekeeping exists [Query: "+ sSQL +"].", ex);
			return count;
		}
		finally
		{
			close(rs);
			close(stmt);
			this.closeConnection();
		}
		
		return count;
	}
	
	/**
	  * get Audit Archive List
	  * @return ArrayList
	  */
	public ArrayList getAuditArchiveList()
	{        
		String id = "";
		String filePath = "";
		String deleteDate = "";
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList report = new ArrayList();

		try
		{
			this.ensureConnection();
			stmt = connection.createStatement();
			// Lists every archive row; no filter is applied.
			rs = stmt.executeQuery(SELECT_BACKUP_ARCHIVES);
		
			while (rs.next())
			{                	
				id = rs.getString("id");
				filePath = rs.getString("file_path");
				deleteDate = rs.getString("delete_date");
	            
				AdmAuditArchiveDTO archiveDTO = new AdmAuditArchiveDTO();
				// filename is taken from the file_path column, which holds the ".zip" name written
				// by exportAuditTrailCsv.
				archiveDTO.setFilename(filePath);
				archiveDTO.setArchiveDate(deleteDate);
				archiveDTO.setId(id);
				report.add(archiveDTO);
			}
		}
		catch (Exception ex)
		{
			Logger.getLogger(AdminActionDAO.class).error("Error occured when retrieving audit archive list.", ex);
		}
		finally
		{
			close(rs);
			close(stmt);
			this.closeConnection();
		}
		return report;
	}
	
	/**
	  * delete Audit Archive
	  * @param id
	  * @return Integer
	  */
	public int deleteAuditArchive(String id)
	{
		PreparedStatement rstmt = null;
		int count = 0;

		try
		{
			this.ensureConnection();
			rstmt = connection.prepareStatement(DELETE_BACKUP_ARCHIVE_BY_ID);
			rstmt.setString(1, id);
			// Returns rows affected: 1 when the id exists, 0 when it does not or on error. Only
			// the table row is removed; this method does no file operation.
			count = rstmt.executeUpdate();
		}
		catch (Exception ex)
		{
			Logger.getLogger(AdminActionDAO.class).error("Error occured when deleting audit archive file [ID: "+ id +"].", ex);
		}
		finally
		{
			close(rstmt);
			this.closeConnection();
		}
		
		return count;
	}
	
	/**
	  * get ArchiveFilePath
	  * @param id
	  * @return String
	  */
	public String getArchiveFilePath(String id)
	{
		PreparedStatement rstmt = null;
		ResultSet rs = null;
		String filePath = "";

		try
		{
			this.ensureConnection();
			rstmt = connection.prepareStatement(SELECT_FILE_PATH_BY_ID);
			rstmt.setString(1, id);
			rs = rstmt.executeQuery();
			
            // An unknown id leaves the result "". If several rows matched, the last one read would
            // win.
            while (rs.next())
			{
				filePath = rs.getString("file_path");
	        }
		}
		catch (Exception ex)
		{
			Logger.getLogger(AdminActionDAO.class).error("Error occured when retrieving file path for audit archive file [ID: "+ id +"].", ex);
		}
    	finally
    	{
    		close(rs);
    		close(rstmt);
    		this.closeConnection();
    	}
    	
    	return filePath;
	}
	
	/**
	  * get AuditDateRange
	  * @param filtered_sessions,toDate_
	  * @return ArrayList
	  */
	public ArrayList getAuditDateRange(String filtered_sessions,String toDate_)
	{
		ArrayList report = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sSQL = "";
		String maxDate = "";
		String minDate = "";

     	try
     	{
     		// MAX and MIN over the same rows the housekeeping acts on, each formatted
     		// "dd-mm-yyyy". An aggregate without GROUP BY returns one row even when nothing
     		// matches, and then both values are null.
     		sSQL = "select date_format(max(timestamp),'%d-%m-%Y') as maximum,date_format(min(timestamp),'%d-%m-%Y') as minimum from " +
     				Tables.ADM.AUDIT_TRAIL+" where timestamp <= ?";

     		if (filtered_sessions != null && !filtered_sessions.equals(""))
     		{
     			sSQL += " and jsessionid not in (" + filtered_sessions + ")";
     		}

     		this.ensureConnection();
     		stmt = connection.prepareStatement(sSQL);
     		stmt.setString(1, toDate_);
     		rs = stmt.executeQuery();

     		while (rs.next())
     		{
     			maxDate = rs.getString("maximum");
     			minDate = rs.getString("minimum");
     		}

     		// The list holds the maximum at index 0 and the minimum at index 1. After an error it
     		// may be empty or hold one entry.
     		report.add(maxDate);
     		report.add(minDate);
     	}
     	catch (Exception ex)
     	{
     		Logger.getLogger(AdminActionDAO.class).error("Error occured when retrieving minimum and maximum audit date to name archive file [Query: "+ sSQL +"].", ex);
     		return report;
     	}
     	finally
     	{
     		close(rs);
     		close(stmt);
     		this.closeConnection();
     	}
     	return report;
    }
	
	/**
	  * Export Audit List
	  * @param filtered_report
	  * @return ArrayList
	  */
	public ArrayList exportAuditList(String filtered_report)
		{
			
		ArrayList report = new ArrayList();
		Statement selectStatement = null;
		String sSQL_rp_ = "";
		ResultSet rs = null;

		try
		{
		        // An empty filter exports all rows; otherwise the filter follows WHERE verbatim. A
		        // null filter throws, and the catch returns an empty list.
		        if (filtered_report.equals(""))
		        {
		          sSQL_rp_ = "select userid,date_format(timestamp,'%d-%m-%Y %H:%i:%s') as timestamp, activity " +
					" from "+ Tables.ADM.AUDIT_TRAIL+" order by timestamp ";
		        }
		        else
		        {
		        	sSQL_rp_ = "select userid,date_format(timestamp,'%d-%m-%Y %H:%i:%s') as timestamp, activity" +
			  		" from "+Tables.ADM.AUDIT_TRAIL+" where " + filtered_report + " order by timestamp ";
		        }
		        this.ensureConnection();
	
		        selectStatement = connection.createStatement();
		        rs = selectStatement.executeQuery(sSQL_rp_);
	
		        while (rs.next())
		        {
		          AdmAudittrailDTO audittrailDTO = new AdmAudittrailDTO();
		          String userID = rs.getString("userid");
		          String timestamp = rs.getString("timestamp");
		          String activity = rs.getString("activity");
		          // Doubles embedded quotes for CSV quoting, e.g. say "hi" becomes say ""hi"". A
		          // null activity becomes empty.
		          activity = (activity == null) ? "" : activity.replaceAll("\"", "\"\"");
		          // Only activity is quoted; userid and timestamp are written raw. Each line ends
		          // with the platform line separator, so output differs between Windows and Unix
		          // hosts.
		          String line = userID + "," + timestamp + "," +"\"" + activity + "\"" + System.getProperty("line.separator");
		          audittrailDTO.setFormatted_data(line);
		          report.add(audittrailDTO);
		        }
		 }
		catch (Exception ex)
		{
			Logger.getLogger(AdminActionDAO.class).error("Error occured when retrieving audit list in ExportAuditList method [Query: "+ sSQL_rp_ +"].", ex);
		}
		finally
		{
			close(selectStatement);
			close(rs);
			this.closeConnection();
		}
		return report;
	}
	
	/**
	  * saveAuditTrail
	  * @param userid, timestamp, filtered_parameters, jesstion_id
	  */
	public void saveAuditTrail(String userid, String timestamp,String filtered_parameters , String jesstion_id)
	{
		PreparedStatement rstmt = null;

		try
		{
				this.ensureConnection();
				// filtered_parameters is stored in the activity column. timestamp is bound as a
				// string, so its format must be one the database accepts for that column.
				rstmt = connection.prepareStatement(INSERT_AUDIT_TRAIL);
				rstmt.setString(1, userid);
				rstmt.setString(2, timestamp);
				rstmt.setString(3, filtered_parameters);
				rstmt.setString(4, jesstion_id);
				rstmt.execute();
		}
		catch (Exception ex)
		{
			// Failures are only logged; callers get no signal that the audit row was not written.
			Logger.getLogger(AdminActionDAO.class).error("Error occured when saving to audit trail table [Userid: "+ userid +", Timestamp: "+ timestamp +", Filtered Parameters: "+ filtered_parameters +", Session: "+ jesstion_id +"].", ex);
		}
		finally
		{
			close(rstmt);
			this.closeConnection();
		}
		
	}
	
}
