package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.ReportParam;
import com.lanverix.logradarweb.struts2.dto.RptDownloadDTO;
import com.lanverix.logradarweb.struts2.dto.RptScheduledReporterDTO;
import com.lanverix.logradarweb.struts2.dto.RptScheduledSchedulerDTO;
import com.lanverix.logradarweb.struts2.dto.RptScheduledStatusDTO;
import com.lanverix.logradarweb.struts2.dto.SystemStatusDTO;
import com.lanverix.logradarweb.struts2.manager.ReportingManager;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;
import com.lanverix.logradarweb.struts2.util.DateFormatUtil;
import com.lanverix.logradarweb.struts2.util.DateUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends BaseDAO, which supplies the connection field and the close helpers; the only fields
 * declared here are static constants, so calls share nothing but that inherited connection.
 */
public class ReportingActionDAO extends BaseDAO {

    /**
     * Type codes stored in the type column of rpt_scheduled_param: bindReportParams writes them
     * and loadReportParams sorts rows back into arrays by them, so changing a code would misread
     * rows already saved. DATE_RANGE is read as a single value (the last row wins), while the
     * other types can repeat.
     */
    public static final int DEVICE_ID = 1;
    public static final int CLASS_ID = 2;
    public static final int DATE_RANGE = 3;
    public static final int RPT_CATEGORY = 4;
    public static final int RPT_ID = 5;
    public static final int EMAIL = 6;
    public static final int FORMAT = 7;

    /**
     * The alias count is read by name in deleteReport, so renaming it would break that lookup.
     */
    private static final String countReportersByScheduler =
        " SELECT count(scheduler_id)as count from rpt_scheduled_reporter" +
        " WHERE scheduler_id=?";

    /**
     * Used by createScheduler; the start_datetime value is the caller's date and time joined by
     * one space.
     */
    private static final String insertSchedulerWithParams =
        " INSERT INTO rpt_scheduled_scheduler (scheduler_name, scheduler_type, type_parameters, start_datetime)" +
        "  values (?,?,?,?)";

    /**
     * Used by createSystemScheduler, which has no type parameters to store, so that column is left
     * out of the insert.
     */
    private static final String insertSchedulerNoParams =
        " INSERT INTO rpt_scheduled_scheduler (scheduler_name, scheduler_type, start_datetime)" +
        "  values (?,?,?)";

    /**
     * removeGeneratingReportPaths runs this only after reading the paths of the same rows, since
     * the paths are gone once the rows are deleted.
     */
    private static final String deleteExportStatusByStatus =
        " DELETE FROM rpt_export_status" +
        " WHERE status = ?";

    private static final String deleteMasterById =
        " DELETE FROM rpt_master" +
        " WHERE id = ?";

    private static final String deleteSchedulerRow =
        " DELETE from rpt_scheduled_scheduler" +
        " WHERE scheduler_id=?";

    /**
     * The table name is appended to this text rather than bound, because JDBC placeholders cannot
     * stand for identifiers; the names come from rpt_master.table_name.
     */
    private static final String dropTableSql =
        " DROP TABLE ";

    private static final String deleteSchedulerById =
        " DELETE FROM rpt_scheduled_scheduler" +
        " WHERE scheduler_id=?";

    private static final String deleteReporterByAutoId =
        " DELETE FROM rpt_scheduled_reporter" +
        " WHERE auto_rpt_id=?";

    private static final String deleteParamsByAutoId =
        " DELETE FROM rpt_scheduled_param" +
        " WHERE auto_rpt_id = ? ";

    /**
     * deleteReportHistory binds 'Pending' to the second placeholder, so the report's pending run
     * survives while all other status rows for it are removed.
     */
    private static final String deleteStatusesNotPending =
        " DELETE FROM rpt_scheduled_status" +
        " WHERE auto_rpt_id = ?" +
        " AND process_status <> ?";

    private static final String deleteMasterByTableName =
        " DELETE FROM rpt_master" +
        " WHERE table_name = ?";
    
    /**
     * Status 2 is the same value markExportFailed writes, so this clears the rows that method
     * marked.
     */
    private static final String deleteFailedExportStatus =
        " DELETE FROM rpt_export_status" +
        " WHERE status = 2";

    /**
     * The scheduler_id<>? clause lets updateScheduler keep a scheduler's current name without that
     * row counting as a clash with itself.
     */
    private static final String findSchedulerIdExcluding =
        " SELECT scheduler_id from rpt_scheduled_scheduler" +
        " WHERE scheduler_name=? and scheduler_id<> ?";

    private static final String selectExportTimeUsed =
        " SELECT time_used from rpt_export_statistics" +
        " WHERE total_records=?";

    /**
     * Gives a row only when the report's scheduler has type 5, the type createSystemScheduler
     * assigns, and the report has a Completed status row; the join can return one row per
     * Completed status, and deleteReport reads only the first.
     */
    private static final String selectCompletedOneTimeScheduler =
        " SELECT s.scheduler_id from rpt_scheduled_reporter  r, rpt_scheduled_scheduler s, rpt_scheduled_status t " +
        " WHERE r.scheduler_id=s.scheduler_id and r.auto_rpt_id=t.auto_rpt_id" +
        " and r.auto_rpt_id=?" +
        " and scheduler_type=5 and process_status = 'Completed'";

    /**
     * getInProgressExportReport returns these ids as strings, and dropExpiredReportTables compares
     * them with rpt_master ids, so there an export row's id is treated as a master id.
     */
    private static final String selectInProgressExportIds =
        " SELECT id" +
        " FROM rpt_export_status" +
        " WHERE status=1";

    private static final String selectReporterByName =
        " SELECT * from rpt_scheduled_reporter" +
        " where name=?";

    private static final String selectReporterByAutoId =
        " SELECT * FROM rpt_scheduled_reporter" +
        " WHERE auto_rpt_id = ?";

    private static final String selectExportStatusByPath =
        " SELECT status from rpt_export_status where path=?";


    private static final String selectAutoIdsByScheduler =
        " SELECT auto_rpt_id from rpt_scheduled_reporter" +
        " WHERE scheduler_id=?";

    private static final String selectReportNameByAutoId =
        " SELECT name FROM rpt_scheduled_reporter" +
        " WHERE auto_rpt_id=?";

    private static final String selectSchedulerIdByName =
        " SELECT scheduler_id FROM rpt_scheduled_scheduler" +
        " WHERE scheduler_name=?";

    private static final String selectReporterNameExcludingId =
        " SELECT * FROM rpt_scheduled_reporter" +
        " WHERE name=? and auto_rpt_id <>?";

    private static final String selectSchedulerById =
        " SELECT * FROM rpt_scheduled_scheduler" +
        " WHERE scheduler_id=?";

    private static final String countInProgressStatuses =
        " SELECT COUNT(*) FROM rpt_scheduled_status" +
        " WHERE process_status=?";

    /**
     * Matches six system load values; getTimeUsed may append a file_size clause, which is why this
     * text has no file size condition of its own.
     */
    private static final String selectGenerationTimeUsed =
        " SELECT time_used FROM rpt_generation_statistics" +
        " WHERE asset_discovery=?" +
        " AND correlations=?" +
        " AND automated_reports=?" +
        " AND log_analytics =?" +
        " AND data_restore=?" +
        " AND data_transfer=?";

    /**
     * Adds file_size to the load values, so saveGenerationStatistics keeps at most one row per
     * load profile and file size by updating a match instead of inserting.
     */
    private static final String selectGenerationStatisticsId =
        " SELECT id FROM rpt_generation_statistics" +
        " WHERE asset_discovery=?" +
        " AND correlations=?" +
        " AND automated_reports=?" +
        " AND log_analytics =?" +
        " AND data_restore=?" +
        " AND data_transfer=?" +
        " AND file_size=?";

    /**
     * Only runs that ended as Completed or Reports Deleted appear, newest start first;
     * getReportDownloadList reads the four columns by position in this order.
     */
    private static final String selectDownloadHistory =
        " SELECT a.auto_rpt_id, b.start_datetime, b.end_datetime, b.process_status " +
        " FROM rpt_scheduled_reporter a, rpt_scheduled_status b" +
        " WHERE a.auto_rpt_id = b.auto_rpt_id" +
        " AND (b.process_status = 'Completed' OR  b.process_status = 'Reports Deleted')" +
        " AND a.auto_rpt_id = ?" +
        " ORDER BY b.start_datetime DESC";

    private static final String selectMasterStatus =
        " SELECT status FROM rpt_master" +
        " WHERE id = ?";

    private static final String selectMastersByStatus =
        " SELECT * FROM rpt_master" +
        " WHERE status = ?";

    private static final String selectMasterIdByReport =
        " SELECT id FROM rpt_master" +
        " WHERE report_id = ?";

    /**
     * findReportMasterId runs this once per parameter value; a row means that exact type and value
     * pair is stored for that master id.
     */
    private static final String selectMasterParamMatch =
        " SELECT * FROM rpt_master_param" +
        " WHERE id = ?" +
        " AND type = ?" +
        " AND value = ?";

    /**
     * Compared with the number of matched values in findReportMasterId, which rejects masters that
     * hold extra parameters beyond those asked for.
     */
    private static final String countMasterParams =
        "SELECT COUNT(*) FROM rpt_master_param" +
        " WHERE id = ?";

    /**
     * getAffectedReportNames binds Pending and In Progress, so reports whose runs have all ended
     * are not listed; a report with both a Pending and an In Progress row is listed twice.
     */
    private static final String selectReportNamesForScheduler = 
        " SELECT a.name FROM rpt_scheduled_reporter a, rpt_scheduled_scheduler b, rpt_scheduled_status c" +
        " WHERE a.scheduler_id = b.scheduler_id" +
        " AND a.auto_rpt_id = c.auto_rpt_id" +
        " AND (c.process_status = ? OR c.process_status = ?)" +
        " AND b.scheduler_id = ?";

    private static final String selectSchedulerRow =
        " SELECT * FROM rpt_scheduled_scheduler" +
        " WHERE scheduler_id = ?";

    /**
     * DATE_FORMAT returns the start time as text with a single space between date and time, which
     * getSchedulerList splits into run_date and run_time.
     */
    private static final String selectAllSchedulers =
        " SELECT scheduler_id, scheduler_type, scheduler_name," +
        " DATE_FORMAT(start_datetime,'%Y-%m-%d %H:%i:%s') as sch_start_datetime" +
        " FROM rpt_scheduled_scheduler";

    private static final String selectAutoIdByName =
        " SELECT auto_rpt_id FROM rpt_scheduled_reporter" +
        " WHERE name = ?";

    /**
     * LIMIT 2 gives the newest start time first and the one before it second;
     * getSchedulerReportStatus reads both rows, getScheduledReporter only the first.
     */
    private static final String selectLatestStatuses =
        " SELECT DATE_FORMAT(start_datetime,'%Y-%m-%d %H:%i:%s') as sch_start_datetime, process_status" +
        " FROM rpt_scheduled_status" +
        " WHERE auto_rpt_id = ? ORDER BY start_datetime DESC LIMIT 2";

    private static final String selectCompletedStatus =
        " SELECT * FROM rpt_scheduled_status" +
        " WHERE  auto_rpt_id = ? AND process_status = 'Completed'";

    /**
     * SUBSTRING starts at position 16, the first character after the 15-character prefix
     * SG_OneTimeOnly_, so SG_OneTimeOnly_12 yields 12; the row with the highest scheduler_id is
     * chosen, not the highest suffix.
     */
    private static final String selectLastOneTimeSuffix =
        " SELECT SUBSTRING(scheduler_name,16,19) FROM rpt_scheduled_scheduler" +
        " WHERE scheduler_name LIKE '%SG_OneTimeOnly%' ORDER BY scheduler_id DESC LIMIT 1";

    /**
     * Ends with a join condition and no GROUP BY; getAutomatedReportList appends the caller's
     * keyword text and then GROUP BY a.auto_rpt_id, so a keyword must be a fragment that can
     * follow this WHERE clause, such as one starting with AND.
     */
    private static final String selectReporterListQuery =
        " SELECT a.auto_rpt_id, a.name, a.user, a.data_range, c.process_status, a.scheduler_id," +
        " DATE_FORMAT(c.start_datetime,'%Y-%m-%d %H:%i:%s') as rpt_start_datetime, b.scheduler_name, b.scheduler_type, b.type_parameters" +
        " FROM rpt_scheduled_reporter a,rpt_scheduled_scheduler b,rpt_scheduled_status c " +
        " WHERE a.auto_rpt_id = c.auto_rpt_id" +
        " AND a.scheduler_id = b.scheduler_id";

    private static final String selectReportParamPairs =
        " SELECT type,value FROM rpt_scheduled_param" +
        " WHERE auto_rpt_id=?";

    private static final String selectReportParamValue =
        " SELECT value FROM rpt_scheduled_param" +
        " WHERE auto_rpt_id=? AND type=?";

    private static final String selectMasterFilePaths =
        " SELECT value FROM rpt_master_param" +
        " WHERE id=? AND type=2";

    /**
     * The first placeholder is a row offset: markReportTablesToDelete binds 2, skipping the two
     * most recently accessed unmarked masters and returning up to 9999999 older ones. With five
     * matching masters, the third, fourth and fifth by access time come back.
     */
    private static final String selectMasterIdsForStatus =
        " SELECT id FROM rpt_master" +
        " WHERE mark_deleted_timestamp IS NULL " +
        " AND status = ?" +
        " ORDER BY access_timestamp DESC" +
        " LIMIT ?, 9999999";

    /**
     * Only masters marked more than ten minutes ago qualify, which leaves a gap between marking in
     * markReportTablesToDelete and dropping in dropExpiredReportTables.
     */
    private static final String selectExpiredMasters =
        " SELECT id, table_name, mark_deleted_timestamp" +
        " FROM rpt_master" +
        " WHERE mark_deleted_timestamp < DATE_SUB(NOW(), INTERVAL 10 MINUTE)";

    private static final String selectStatusByIdAndStart =
        " SELECT * FROM rpt_scheduled_status" +
        " WHERE auto_rpt_id = ? AND start_datetime = ?";

    private static final String insertScheduledParam =
        " INSERT INTO rpt_scheduled_param VALUES(?,?,?)";

    private static final String insertReporter =
        " INSERT INTO rpt_scheduled_reporter (user, name, data_range, scheduler_id) " +
        "values (?,?,?,?)";

    private static final String insertReporterWithId =
        " INSERT INTO rpt_scheduled_reporter (auto_rpt_id, user, name, data_range, scheduler_id) " +
        "values (?,?,?,?,?)";

    private static final String insertSchedulerWithId =
        " INSERT INTO rpt_scheduled_scheduler (scheduler_id, scheduler_name, scheduler_type, type_parameters, start_datetime)" +
        "  values (?,?,?,?,?)";

    private static final String insertMasterParam =
        " INSERT INTO rpt_master_param VALUES(?,?,?)";

    private static final String insertMaster =
        " INSERT INTO rpt_master (report_id, status) VALUES (?,?)";

    /**
     * Used by createNextTicket; same columns as insertStatus and insertStatusWithProcess, but with
     * Pending written into the SQL instead of bound.
     */
    private static final String insertPendingStatus =
            " INSERT INTO rpt_scheduled_status (start_datetime, auto_rpt_id, process_status) " +
            " values (?,?,'Pending')";

    private static final String insertStatus =
        " INSERT INTO rpt_scheduled_status" +
        "(start_datetime, auto_rpt_id, process_status) VALUES(?,?,?)";

    private static final String insertStatusWithProcess =
        " INSERT INTO rpt_scheduled_status (start_datetime, auto_rpt_id, process_status)" +
        "  values (?,?,?)";

    private static final String insertExportStatus=
        " INSERT INTO rpt_export_status (id, path, status) values (?,?,?)";

    private static final String insertExportStatistics=
        " INSERT INTO rpt_export_statistics (total_records, time_used) values (?,?)";

    private static final String insertGenerationStatistics=
        " INSERT INTO rpt_generation_statistics (asset_discovery, correlations, automated_reports, log_analytics, data_restore, data_transfer, captured_timestamp, file_size, time_used) " +
        "VALUES(?,?,?,?,?,?,?,?,?)";

    /**
     * markReportTablesToDelete sets the mark time and the new status in one update per master id.
     */
    private static final String updateMasterDeleted =
        " UPDATE rpt_master" +
        " SET mark_deleted_timestamp = ?, status = ?" +
        " WHERE id = ? ";


    private static final String selectExportStatusRows =
        " SELECT *" +
        " FROM rpt_export_status" +
        " WHERE status = ?";

    /**
     * createNextTicket binds end_datetime to NULL, so a status row found again at the same start
     * time is reopened as Pending with no end time.
     */
    private static final String updateStatusProcessByStart =
        " UPDATE rpt_scheduled_status" +
        " SET process_status = ?, end_datetime = ?" +
        " WHERE auto_rpt_id = ?" +
        " AND start_datetime = ?";

    /**
     * Closes every In Progress row of the report at once, not only one run; createNextTicket and
     * completeTicket both use it with the current time as end_datetime.
     */
    private static final String completeInProgressStatus =
        " UPDATE rpt_scheduled_status SET process_status='Completed', end_datetime = ?" +
        " WHERE auto_rpt_id= ? AND process_status='In Progress'";

    /**
     * Only open rows (no end time) move to the new start time, so finished history keeps its
     * times; updateReport inserts a Pending row when this updates nothing.
     */
    private static final String updateStatusStartAndProcess =
            " UPDATE rpt_scheduled_status SET start_datetime = ?, process_status = ?" +
            " WHERE auto_rpt_id = ?" +
            " AND end_datetime IS NULL";

    /**
     * Covers all reports: every Pending row whose start time is at or before the bound value
     * becomes In Progress; lookupDataSource binds the current time as a yyyy-MM-dd HH:mm:ss
     * string.
     */
    private static final String markPendingInProgress =" UPDATE rpt_scheduled_status set process_status='In Progress'" +
            " WHERE start_datetime<=? and process_status='Pending'";

    private static final String updateExportStatusByPath =
        " UPDATE rpt_export_status" +
        " SET status = ?" +
        " WHERE path = ?";

    private static final String updateExportTimeUsed =
        " UPDATE rpt_export_statistics" +
        " SET time_used = ? WHERE total_records = ?";

    private static final String updateMasterStatusRecords =
        " UPDATE rpt_master" +
        " SET status = ?, total_records = ?" +
        " WHERE id = ?";

    private static final String updateMasterAccessTime =
        " UPDATE rpt_master" +
        " SET access_timestamp = ?" +
        " WHERE id = ?";

    private static final String updateReporter =
            " UPDATE rpt_scheduled_reporter SET name = ?, data_range = ?, scheduler_id = ?" +
            " WHERE auto_rpt_id = ?";

    private static final String updateScheduler =
            " UPDATE rpt_scheduled_scheduler SET scheduler_type = ?, scheduler_name = ?, type_parameters = ?, start_datetime = ? where scheduler_id = ?";


    private static final String updateGenerationStatistics =
        " UPDATE rpt_generation_statistics" +
        " SET asset_discovery = ?, correlations = ?, automated_reports = ?, log_analytics = ?, data_restore = ?, data_transfer = ?, captured_timestamp = ?, file_size = ?, time_used = ?" +
        " WHERE id = ?";

    private static final String updateStatusStartDatetime =
        " UPDATE rpt_scheduled_status SET start_datetime = ?" +
        " WHERE end_datetime IS NULL" +
        " AND auto_rpt_id = ?";

    private static final String updateMasterTableName =
        " UPDATE rpt_master" +
        " SET table_name = ?" +
        " WHERE id = ?";

    private static final String updateMasterStatus =
        " UPDATE rpt_master" +
        " SET status = ?" +
        " WHERE id = ?";

    private static final String updateStatusProcess =
        " UPDATE rpt_scheduled_status" +
        " SET process_status = ?" +
        " WHERE auto_rpt_id = ?" +
        " AND start_datetime = ?";

    /**
     * Placeholders are the new status, the mark time, the age in minutes and the current status;
     * markReportTablesToDelete binds 3, now, staleInterval and 2. With staleInterval 60, an
     * unmarked status 2 master last accessed over an hour ago is marked.
     */
    private static final String markStaleMastersDeleted =
        " UPDATE rpt_master" +
        " SET status = ?, mark_deleted_timestamp = ? " +
        " WHERE access_timestamp < DATE_SUB(NOW(), INTERVAL ? MINUTE) " +
        " AND mark_deleted_timestamp IS NULL" +
        " AND status = ?";

    /**
     * This method is to delete report history on this report from rpt_scheduled_status table
     * When report is updated on web browser
     *
     * @param reportId String
     */
    public void deleteReportHistory(String reportId) {
        // A reportId that matches no rows deletes nothing and is not treated as an error; any
        // failure is only logged.
        PreparedStatement pstmt = null;
        try {
            ensureConnection();
            // Runs in auto-commit mode, so the delete takes effect at once without a separate
            // commit.
            pstmt = connection.prepareStatement(deleteStatusesNotPending);
            pstmt.setString(1, reportId);
            // Rows whose process_status equals Pending are kept, so a report keeps its queued run
            // after its history is cleared.
            pstmt.setString(2,"Pending");
            pstmt.executeUpdate();
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when deleting report history [ID: " + reportId + "].", e);
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * This method is to delete the generated report tables
     * when report generation failed or system shutdown during report generation.
     */
    public void dropIncompleteReports(int status) {
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        ResultSet resultSet = null;
        Statement stmt1 = null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectMastersByStatus);
            pstmt1 = connection.prepareStatement(deleteMasterById);
            pstmt.setInt(1, status);
            resultSet =  pstmt.executeQuery();
            // For each master row with the given status, the rpt_master row is deleted before its
            // table is dropped; because the whole loop sits in one try, a failed DROP ends it,
            // leaving earlier masters removed and later ones untouched.
            while(resultSet.next()){
                pstmt1.setInt(1,resultSet.getInt(1));
                pstmt1.executeUpdate();
                // The previous Statement is closed before a new one is made for each DROP, so at
                // most one is open beside the two prepared statements.
                closeStatement(stmt1);
                stmt1 = connection.createStatement();
                // The third column of the SELECT * row is used as the table name, so this depends
                // on the column order of rpt_master.
                stmt1.executeUpdate(dropTableSql + resultSet.getString(3));
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when dropping incomplete reports.",e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(stmt1);
            closeStatement(pstmt1);
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * This method is to cleanup status table of report path which are being generated
     * Whenever system shutdown which resulting incomplete state
     */
    public ArrayList removeGeneratingReportPaths(int status){
        PreparedStatement pstmt=null;
        PreparedStatement pstmt1=null;
        ResultSet resultSet =null;
        // Created before the try so the caller gets a non-null list even when the query fails.
        ArrayList paths= new ArrayList();

        try{
            ensureConnection();
            pstmt = connection.prepareStatement(selectExportStatusRows);
            pstmt.setInt(1,status);
            resultSet = pstmt.executeQuery();
            // Paths are read before the matching rows are deleted; a failure in the select skips
            // the delete and returns an empty list, while a failure in the delete still returns
            // every path read.
            while(resultSet.next()){
                paths.add(resultSet.getString("path"));
            }
            pstmt1 = connection.prepareStatement(deleteExportStatusByStatus);
            pstmt1.setInt(1,status);
            pstmt1.executeUpdate();
        }catch (Exception e){
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when dropping generating report",e);
        }finally{
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeStatement(pstmt1);
            closeConnection();
        }
        return paths;
    }

    /**
     * This method returns the status of a specific master report
     * @param masterId int
     */
    public int getReportTableStatus(int masterId) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectMasterStatus);
            pstmt.setInt(1, masterId);
            resultSet = pstmt.executeQuery();
            // A missing row and a SQLException both give 0, so a caller cannot tell an unknown
            // master from one whose stored status is 0.
            if(resultSet.next()){
                return resultSet.getInt(1);
            }else{
                return 0;
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when getting generated report table status", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return 0;
    }

    /**
     * Get grand total when computeTotalRows = true
     * @param sql String
     * @param computeTotalRows boolean[]
     * @return Map<Integer, Long>
     */
    public Map<Integer, Long> queryGrandTotals(String sql, boolean[] computeTotalRows) {
        PreparedStatement pstmt = null;
        // Stays null when the query has no rows or fails, so callers must check for null before
        // reading totals.
        Map<Integer, Long> totalsMap = null;
        ResultSet resultSet = null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(sql);
            resultSet = pstmt.executeQuery();
            // Only the first row is read. A true flag at index i reads the column labelled col_i,
            // so the SQL must alias its totals that way: flags {false, true, true} put keys 1 and
            // 2 from col_1 and col_2.
            if (resultSet.next()) {
                totalsMap = new Hashtable<Integer, Long>();
                for (int i = 0; i < computeTotalRows.length; i++) {
                    if (computeTotalRows[i]) {
                        // getLong turns a NULL total into 0, and the boxed value is never null, so
                        // Hashtable.put, which rejects null, does not throw here.
                        totalsMap.put(new Integer(i), resultSet.getLong("col_" + i));
                    }
                }
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when getting report grand total [SQL: " + sql + "].", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return totalsMap;
    }

    /**
     * Get the export excel or csv status from rpt_export_status table with given path name
     * @param path String
     * @return int
     */
    public int getExportStatus(String path) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        int status = 0;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectExportStatusByPath);
            pstmt.setString(1, path);
            resultSet = pstmt.executeQuery();
            // If several rows share the path, the status of the last row read is returned; no row,
            // or an error, gives 0.
            while (resultSet.next()){
                status = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when querying report export status [Export Path: [" +
                                                                                path + "].", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return status;
    }

    /**
     * Get scheduled reporter from rpt_scheduled_reporter table with given report id
     * @param reportId String
     * @return RptScheduledReporterDTO
     */
    public RptScheduledReporterDTO getScheduledReporter(String reportId) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        RptScheduledReporterDTO scheduledReport = null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectReporterByAutoId);
            pstmt.setString(1, reportId);
            resultSet = pstmt.executeQuery();

            // Returns null when no reporter has this id; the id is copied from the argument rather
            // than read back from the row.
            if(resultSet.next()) {
                scheduledReport = new RptScheduledReporterDTO();
                scheduledReport.setId(reportId);
                scheduledReport.setUser(resultSet.getString("user"));
                scheduledReport.setName(resultSet.getString("name"));
                scheduledReport.setDataRange(resultSet.getInt("data_range"));
                // The scheduler is read by a separate call that opens and closes its own
                // connection, while this result set is still being read.
                scheduledReport.setScheduler(this.getSchedulerDetail(resultSet.getString("scheduler_id")));
                closeResultSet(resultSet);
                closeStatement(pstmt);
                // getSchedulerDetail ends by calling closeConnection, so ensureConnection is
                // called again before the status query and loadReportParams use the connection.
                ensureConnection();
                pstmt = connection.prepareStatement(selectLatestStatuses);
                pstmt.setString(1, reportId);
                resultSet = pstmt.executeQuery();
                // The first row of the LIMIT 2 query is the newest start time, so the report shows
                // the status of its latest run; with no status rows the status stays unset.
                if (resultSet.next()) {
                    scheduledReport.setStatus(resultSet.getString("process_status"));
                }
                // loadReportParams reuses this open connection and uses the scheduler set above to
                // work out the report's start and end dates.
                loadReportParams(scheduledReport);
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when querying scheduled report data [Report ID: [" + reportId + "].", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return scheduledReport;
    }

    /**
     * Insert the export csv or excel status in rpt_export_status table
     *
     * @param id int
     * @param path String
     * @param status int
     */
    public void saveExportStatus(int id, String path, int status) {
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        ResultSet rs=null;
        try {
            ensureConnection();
            pstmt=connection.prepareStatement(selectExportStatusByPath);
            pstmt.setString(1,path);
            rs=pstmt.executeQuery();
            // Upsert keyed on path: a new path is inserted with id, path and status, while an
            // existing one gets only its status changed, so id is not used in that branch.
            if (!rs.next()){
                pstmt1 = connection.prepareStatement(insertExportStatus);
                pstmt1.setInt(1, id);
                pstmt1.setString(2, path);
                pstmt1.setInt(3, status);
                pstmt1.executeUpdate();
            }else{
                pstmt1 = connection.prepareStatement(updateExportStatusByPath);
                pstmt1.setInt(1, status);
                pstmt1.setString(2, path);
                pstmt1.executeUpdate();
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when updating report export status [Export Path: [" +
                                                                      path + "].Status: [" + status + "]", e);
        } finally {
            closeStatement(pstmt1);
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * Insert the export csv or excel statistics in rpt_export_statistics table
     *
     * @param totalRecords long
     * @param timeUsed long
     */
    public void saveExportStatistics(long totalRecords, long timeUsed) {
        PreparedStatement pstmt = null;
        try {
            ensureConnection();
            // Always inserts, even when a row for this totalRecords already exists;
            // updateExportStatistics changes existing rows and getExportTimeUsed reads the first
            // row returned.
            pstmt = connection.prepareStatement(insertExportStatistics);
            pstmt.setLong(1,totalRecords);
            pstmt.setLong(2, timeUsed);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when updating report export statistics [Total Records: [" +
                                                                      totalRecords + "].Time Used: [" + timeUsed + "]", e);
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * This method passes the SQL statement to the database
     * and retrieves data for the generated report
     * @param sql String
     * @return List<String[]>
     */
    public List<String[]> queryRows(String sql) {
        Statement stmt = null;
        ResultSet resultSet = null;
        // Stays null when the query has no rows or fails; callers get a list only when at least
        // one row exists.
        List<String[]> rows = null;
        try {
            ensureConnection();
            stmt = connection.createStatement();
            resultSet = stmt.executeQuery(sql);
            // next() has already moved to the first row, so the do-while below reads that row
            // before calling next() again.
            if (resultSet.next()) {
                // The column count is read once from the metadata; each row becomes a String array
                // of that size with JDBC's 1-based columns shifted to 0-based, so a three-column
                // result fills r[0] to r[2] from columns 1 to 3.
                int columns = resultSet.getMetaData().getColumnCount();
                rows = new ArrayList<String[]>();
                do {
                    String[] r = new String[columns];
                    for (int i = 1; i < columns+1; i++) {
                        r[i-1] = resultSet.getString(i);
                    }
                    rows.add(r);
                }
                while (resultSet.next());
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when retrieving data set [SQL: " + sql + "].", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(stmt);
            closeConnection();
        }
        return rows;
    }

    /**
     * This method returns the total number of records retrieved by SQL query
     *
     * @param query String
     * @return int
     */
    public int countQueryRecords(String query) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        int totalRecords = 0;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(query);
            resultSet = pstmt.executeQuery();
            // Counts rows by stepping through the whole result instead of asking the database for
            // COUNT(*); the text is prepared with no parameters bound, so it must contain no
            // placeholders.
            while(resultSet.next()) {
                ++totalRecords;
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when querying total records [Query: [" +
                                                                      query + "].", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return totalRecords;
    }

    /**
     * This method returns the report master id of any reports
     * which has the given parameters and report_id
     * @param reportId int
     * @param params List<Set<String>>
     * @return int
     */
    public int findReportMasterId(int reportId, List<Set<String>> params) {
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        ResultSet resultSet = null;
        ResultSet resultSet1 = null;
        ResultSet resultSet2 = null;
        // Counts the values of the current master that matched; it is reset for each master row so
        // the comparison at the end covers only that master.
        int params_size = 0;
        boolean isFound = true;
        int masterId = 0;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectMasterIdByReport);
            pstmt.setInt(1, reportId);
            resultSet = pstmt.executeQuery();
            pstmt1 = connection.prepareStatement(selectMasterParamMatch);
            pstmt2 = connection.prepareStatement(countMasterParams);
            // Masters of the report are tried in result order, and the first whose stored
            // parameters equal the requested ones exactly wins; 0 means none matched.
            while (resultSet.next()) {
                isFound = true;
                params_size = 0;
                // The list index i is the parameter type, the same index createReportMaster
                // stores, so the same values under a different position do not match.
                for (int i = 0; i < params.size(); i++) {
                    Set<String> values = params.get(i);
                    for (Iterator<String> iterator = values.iterator(); iterator.hasNext();) {
                        String val = iterator.next();
                        pstmt1.setInt(1, resultSet.getInt(1));
                        pstmt1.setInt(2, i);
                        pstmt1.setString(3, val);
                        // One lookup per value; the first value not stored for this master ends
                        // both loops and moves on to the next master.
                        resultSet1 = pstmt1.executeQuery();
                        if (resultSet1.next()) {
                            params_size++;
                        } else {
                            isFound = false;
                            break;
                        }
                    }
                    if (!isFound) {
                        break;
                    }
                }
                if (isFound) {
                    // Calls sub-query on rpt_master_params to count the matching param ids.
                    // Must be equals to the param size to ensure that master_id returned has exactly same parameters.
                    pstmt2.setInt(1, resultSet.getInt(1));
                    resultSet2 = pstmt2.executeQuery();
                    // Matching all requested values is not enough: the master's total parameter
                    // count must equal params_size. For params [{a, b}, {c}], three lookups hit; a
                    // master with three parameter rows matches, one with a fourth extra value
                    // counts 4 and is skipped. An empty params list matches only a master with no
                    // parameter rows.
                    if (resultSet2.next() && resultSet2.getInt(1) == params_size) {
                        masterId = resultSet.getInt(1);
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when getting rpt master id [Report ID: " + reportId
                                                                      + "]", e);
        } finally {
            closeResultSet(resultSet1);
            closeStatement(pstmt1);
            closeResultSet(resultSet2);
            closeStatement(pstmt2);
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return masterId;
    }

    /**
     * This method returns a list of scheduled reports given a keyword (i.e. filter for report name)
     *     A non-targeted query returns all scheduled reports
     * @param keyword String - blank value retrieves all scheduled reports
     * @return ArrayList
     */
    public ArrayList<RptScheduledReporterDTO> getAutomatedReportList(String keyword) {
        ArrayList<RptScheduledReporterDTO> autoReportList = null;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        String sql=null;
        try {
            // Created before the query so that any error, including a null keyword, returns an
            // empty list rather than null.
            autoReportList = new ArrayList<RptScheduledReporterDTO>();
            ensureConnection();
            // A null keyword throws here; the catch logs it and the method returns the empty list.
            if (keyword.length() > 0)
                sql = selectReporterListQuery + keyword + " GROUP BY a.auto_rpt_id";
            else
                sql = selectReporterListQuery + " GROUP BY a.auto_rpt_id";
            pstmt = connection.prepareStatement(sql);
            resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                RptScheduledReporterDTO objects = new RptScheduledReporterDTO();
                objects.setId(resultSet.getString(1));
                objects.setName(resultSet.getString(2));
                objects.setUser(resultSet.getString(3));
                // data_range is parsed from its string form; a non-numeric or NULL value throws
                // and ends the loop, returning only the reports read so far.
                objects.setDataRange(Integer.parseInt(resultSet.getString(4)));
                objects.setStatus(resultSet.getString(5));
                RptScheduledSchedulerDTO scheduler = new RptScheduledSchedulerDTO();
                scheduler.setId(resultSet.getString(6));
                // Column 7 is the start time of the status row picked for this report, not the
                // scheduler's own start_datetime, and loadReportParams later derives the report
                // dates from this value.
                scheduler.setDateTime(resultSet.getString(7));
                scheduler.setName(resultSet.getString(8));
                scheduler.setSchedulerType(resultSet.getString(9));
                scheduler.setTypeParameters(resultSet.getString(10));
                objects.setScheduler(scheduler);
                // loadReportParams runs on the same open connection while this result set is still
                // being read, adding parameter values and report dates to each DTO.
                loadReportParams(objects);
                autoReportList.add(objects);
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving automated report list.", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return autoReportList;
    }

    /**
     * This method is to retrieve the scheduled report status and its running date given the id of scheduler
     * Next run time is the latest scheduler date and its status
     * Last run time is the previous scheduler date
     * @param id String
     * @return reportStatus RptScheduledStatusDTO
     */
    public RptScheduledStatusDTO getSchedulerReportStatus(String id) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        RptScheduledStatusDTO reportStatus = null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectLatestStatuses);
            pstmt.setString(1, id);
            resultSet = pstmt.executeQuery();
            // Returns null when the report has no status rows. The newest row gives the next run
            // time and the status; for two rows, the newer start time becomes the next run and the
            // older one the last run.
            if(resultSet.next()){
                reportStatus = new RptScheduledStatusDTO();
                reportStatus.setSchedulerID(id);
                reportStatus.setNextRunTime(resultSet.getString(1));
                reportStatus.setProcessStatus(resultSet.getString(2));
                // With only one status row the last run time stays unset.
                if(resultSet.next()){
                    reportStatus.setLastRunTime(resultSet.getString(1));
                }
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving scheduler report status and runtime [ID: " +
                                                                     id + "].", e);
        }  finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return reportStatus;
    }

    /**
     * This method is to retrieve the scheduled report download list given a report id
     * Download list includes only the completed download
     * @param reportID String
     * @return downloadList ArrayList
     */
    public ArrayList getReportDownloadList(String reportID) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        // Created up front so a failure returns an empty list rather than null.
        ArrayList<RptDownloadDTO> downloadList = new ArrayList<RptDownloadDTO>();

        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectDownloadHistory);
            pstmt.setString(1, reportID);
            resultSet = pstmt.executeQuery();

            while (resultSet.next()) {

                RptDownloadDTO downloadItem = new RptDownloadDTO();
                downloadItem.setId(resultSet.getString(1));
                // Both times are reformatted from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy HH:mm:ss for
                // display.
                downloadItem.setStartTime(DateFormatUtil.changeDateTimeFormat(resultSet.getString(2),
                        "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
                downloadItem.setEndTime(DateFormatUtil.changeDateTimeFormat(resultSet.getString(3),
                        "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
                downloadItem.setStatus(resultSet.getString(4));
                // Retrieve report format per auto-report id and in bulk format
                downloadItem.setFormat(DataTypeConversionUtil.convertArrayListToCSV(getReportParamsByType(reportID, 7)));
                // Add row to list of downloadable auto-generated reports
                downloadList.add(downloadItem);
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving report download list [ID: " +
                                                            reportID + "].", e);
        }  finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return downloadList;
    }

    /**
     * This method is to return all report parameters for a specific auto report id & type
     * @param rptid String
     * @param paramType int
     * return list ArrayList
     */
    public ArrayList getReportParamsByType (String rptid, int paramType) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        ArrayList list = null;
        try{
            // Does not call ensureConnection and does not close the connection; it relies on the
            // caller, such as getReportDownloadList, holding an open one.
            pstmt = connection.prepareStatement(selectReportParamValue);
            pstmt.setString(1, rptid);
            pstmt.setInt(2,paramType);
            resultSet = pstmt.executeQuery();
            // The list is created only after the query runs, so an error while preparing or
            // executing returns null, while no matching rows returns an empty list.
            list = new ArrayList();
            
            while (resultSet.next()) {
                list.add(resultSet.getString(1));
            }
        }catch(Exception e){
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving report param by type [ID: " + rptid +
                                                                ", Type: " + paramType + "].", e);
        }finally{
            closeResultSet(resultSet);
            closeStatement(pstmt);
        }
        return list;
    }

    /**
     * This method is to retrieve all schedulers from rpt_scheduled_scheduler table
     * It retrieves scheduler_id, scheduler_name, start time and the affected reports
     * @return arrayList ArrayList
     */
    public ArrayList getSchedulerList() {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        ArrayList<Hashtable<String,Object>> arrayList = new ArrayList<Hashtable<String,Object>>();
        String sdt = null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectAllSchedulers);
            resultSet = pstmt.executeQuery();

            while (resultSet.next()) {
                Hashtable<String,Object> table = new Hashtable<String,Object>();
                table.put("id", resultSet.getString(1));
                table.put("scheduler_name",resultSet.getString(3));
                sdt = resultSet.getString(4);
                // sch_start_datetime is split on whitespace into date and time; a NULL start time
                // makes split throw, which ends the loop and returns the schedulers read so far.
                String[] dataTime = sdt.split("\\s+");
                table.put("run_date",dataTime[0]);
                table.put("run_time",dataTime[1]);
                // getAffectedReportNames reuses this open connection while the result set is being
                // read and leaves it open for the closeConnection below.
                table.put("name", getAffectedReportNames(resultSet.getString(1)));
                arrayList.add(table);
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving scheduler list.", e);
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }
        return arrayList;
    }

    /**
     * This method creates a report table master row with its parameters and returns its id
     * @param reportId int
     * @param listParam List<Set<String>>
     * @return id int
     */
    public int createReportMaster(int reportId, List<Set<String>> listParam) throws SQLException {

        PreparedStatement pstmt=null;
        ResultSet rs=null;
        int id=0;
        try {
            ensureConnection();
            // Auto-commit is turned off so the master row, its table name and its parameter rows
            // are committed together or rolled back together.
            connection.setAutoCommit(false);
            pstmt = connection.prepareStatement(insertMaster,Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1,reportId);
            // A new master starts with status 1.
            pstmt.setInt(2,1);

            pstmt.executeUpdate();
            rs = pstmt.getGeneratedKeys();
            // With no generated key, id stays 0, nothing else is written, and 0 is returned after
            // the commit.
            if(rs.next())
            {
                id=rs.getInt(1);
                closeStatement(pstmt);
                pstmt = connection.prepareStatement(updateMasterTableName);
                // The table name is built from the new master id and the report id: master id 42
                // for report 7 gives rpt_42_7.
                pstmt.setString(1,"rpt_"+id+"_"+reportId);
                pstmt.setInt(2,id);
                pstmt.executeUpdate();

                closeStatement(pstmt);
                pstmt = connection.prepareStatement(insertMasterParam);
                // The list index becomes the parameter type, so the order of the sets is part of
                // the stored key that findReportMasterId and getReportFilePaths rely on.
                for (int i = 0; i < listParam.size(); i++) {
                    Set<String> valueParams=listParam.get(i);
                    for (Iterator<String> iterator = valueParams.iterator(); iterator.hasNext();) {
                        String val = iterator.next();
                        pstmt.setInt(1,id);
                        pstmt.setInt(2,i);
                        pstmt.setString(3,val);
                        pstmt.executeUpdate();
                    }
                }
            }
            // Commits the insert, the table name update and all parameter rows as one unit.
            connection.commit();
        } catch (SQLException e) {
                try {
                    // A failed rollback is ignored so the original SQLException is still rethrown
                    // to the caller.
                    connection.rollback();
                }catch (SQLException e1){
                    // do nothing
                }
            throw e;
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
            closeConnection();
        }

        return id;
    }

    /**
     * This method is to update status and total records in rpt_master table
     * @param id int
     * @param lastRecord int
     * @param status int
     */
    public void updateTableStatus(int id, int lastRecord, int status) {

        PreparedStatement pstmt=null;
        try {
            ensureConnection();
            // lastRecord is stored as total_records; an id with no row updates nothing and no
            // error is logged.
            pstmt = connection.prepareStatement(updateMasterStatusRecords);
            pstmt.setInt(1,status);
            pstmt.setInt(2,lastRecord);
            pstmt.setInt(3,id);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when updating table status [master id: " + id + "].", e);
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * Update access time stamp for rpt_master table
     * @param id int
     * @param timestamp String
     */
    public void updateAccessTimestamp(int id, String timestamp) {

        PreparedStatement pstmt=null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(updateMasterAccessTime);
            // The timestamp is stored as the string given; markReportTablesToDelete ages and
            // orders masters by this column, so a master updated here is kept longer.
            pstmt.setString(1,timestamp);
            pstmt.setInt(2,id);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when updating report access time stamp for master id [" + id + "]", e);
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * update report generation statistics based on given parameter
     * @param status SystemStatusDTO
     * @param timeUsed long
     * @param fileSize long
     */
    public void saveGenerationStatistics(SystemStatusDTO status, long timeUsed, long fileSize){
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        ResultSet resultSet=null;
        try {
            ensureConnection();
            // Looks for a row with the same six load values and file size, so repeated runs under
            // the same conditions update one row instead of adding more.
            pstmt=connection.prepareStatement(selectGenerationStatisticsId);
            pstmt.setString(1, status.isIsAssetDiscoveryRunning()? "Y" : "N");
            pstmt.setInt(2, status.getActiveCorrelationCount());
            pstmt.setInt(3, status.getRunningAutomatedReportCount());
            pstmt.setInt(4, status.getRunningForensicCount());
            pstmt.setString(5, status.isIsDataRestoreRunning()? "Y" : "N");
            pstmt.setString(6, status.isIsDataIntegrationRunning()? "Y" : "N");
            pstmt.setLong(7,fileSize);
            resultSet = pstmt.executeQuery();
            // When found, every column is rewritten, including the current time as
            // captured_timestamp and the new time_used, with the found id as the last parameter.
            if (resultSet.next()){
                pstmt1 = connection.prepareStatement(updateGenerationStatistics);
                pstmt1.setString(1, status.isIsAssetDiscoveryRunning()? "Y" : "N");
                pstmt1.setInt(2, status.getActiveCorrelationCount());
                pstmt1.setInt(3, status.getRunningAutomatedReportCount());
                pstmt1.setInt(4, status.getRunningForensicCount());
                pstmt1.setString(5, status.isIsDataRestoreRunning()? "Y" : "N");
                pstmt1.setString(6, status.isIsDataIntegrationRunning()? "Y" : "N");
                pstmt1.setString(7, DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
                pstmt1.setLong(8,fileSize);
                pstmt1.setLong(9, timeUsed);
                pstmt1.setInt(10,resultSet.getInt(1));
                pstmt1.executeUpdate();
            } else {
                // With no match, a new row is inserted with the same values; file size is bound as
                // a double here.
                pstmt1 = connection.prepareStatement(insertGenerationStatistics);
                pstmt1.setString(1, status.isIsAssetDiscoveryRunning()? "Y" : "N");
                pstmt1.setInt(2, status.getActiveCorrelationCount());
                pstmt1.setInt(3, status.getRunningAutomatedReportCount());
                pstmt1.setInt(4, status.getRunningForensicCount());
                pstmt1.setString(5, status.isIsDataRestoreRunning()? "Y" : "N");
                pstmt1.setString(6, status.isIsDataIntegrationRunning()? "Y" : "N");
                pstmt1.setString(7, DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
                pstmt1.setDouble(8,fileSize);
                pstmt1.setLong(9, timeUsed);
                pstmt1.executeUpdate();
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when updating statistic table.", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt1);
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * Update master table status based on the given id and report table status
     * @param id int the master table id
     * @param status int Report Table Status
     */
    public void updateMasterStatus(int id, int status) {

        PreparedStatement pstmt=null;
        try {
            ensureConnection();
            // An id with no row updates nothing and no error is logged.
            pstmt = connection.prepareStatement(updateMasterStatus);
            pstmt.setInt(1,status);
            pstmt.setInt(2,id);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when updating table status [master id: " +
                                                                      id + ", status: " + status + "].", e);
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * This method retrieves scheduler asssociated reports given a scheduler_id
     * @param id String - the scheduler id
     * @return affectedReports ArrayList Associated report names
     */
    private ArrayList getAffectedReportNames(String id) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        ArrayList affectedReports = new ArrayList();
        try {
            // Opens a connection only when none is held; otherwise it reuses getSchedulerList's
            // and does not close it, leaving that to the caller.
            if(connection==null){
                ensureConnection();
            }
            pstmt = connection.prepareStatement(selectReportNamesForScheduler);
            pstmt.setString(1, "Pending");
            pstmt.setString(2, "In Progress");
            pstmt.setString(3, id);
            resultSet = pstmt.executeQuery();

            // The list is rebuilt before filling, but the result is the same as the list made
            // above; a scheduler with no pending or running reports gives an empty list.
            if(resultSet.next()){
                affectedReports = new ArrayList();
                do{
                    affectedReports.add(resultSet.getString(1));
                }while(resultSet.next());
            }

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving scheduler affected reports.", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
        }
        return affectedReports;
    }

    /**
     * creates a scheduler based on the input given
     * @param type String
     * @param name String
     * @param typeParameters String
     * @param date String
     * @param time String
     * @return String - Status of query
     */
    public String createScheduler(String type,String name,String typeParameters,String date,String time) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        String status = "successful";
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectSchedulerIdByName);
            pstmt.setString(1, name);
            resultSet = pstmt.executeQuery();

            // Scheduler names must be unique: an existing name returns "exist" and nothing is
            // inserted.
            if(resultSet.next()){
                status = "exist";
            }else{
                pstmt = connection.prepareStatement(insertSchedulerWithParams);
                pstmt.setString(1, name);
                // A non-numeric type throws NumberFormatException, which the catch turns into
                // "error".
                pstmt.setInt(2, Integer.parseInt(type));
                pstmt.setString(3, typeParameters);
                // Date and time are stored as one string joined by a single space, the same shape
                // getSchedulerList later splits.
                pstmt.setString(4, date + " " + time);
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when creating scheduler [Scheduler Type: " + type +
                                                                     ", Scheduler Name: " + name + ", Type Parameters: " + typeParameters +
                                                                     ", Date: " + date + ", Time: " + time + "].", e);
            status = "error";
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }
        return status;
    }

    /**
     * edits a scheduler based on the data given
     * It starts the transaction first then does an update
     * @param id String
     * @param type String
     * @param name String
     * @param typeParameters String
     * @param date String
     * @param time String
     * @return status String error, success or exist
     */
    public String updateScheduler(String id,String type, String name,String typeParameters,String date,String time) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        String status = "successful";
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(findSchedulerIdExcluding);
            pstmt.setString(1, name);
            // A non-numeric id throws here and gives "error" before anything is written.
            pstmt.setInt(2, Integer.parseInt(id));
            resultSet = pstmt.executeQuery();

            if(resultSet.next()){
                status = "exist";
            }else{
                ensureConnection();
                // Auto-commit is turned off before the update and no commit follows; JDBC commits
                // a pending transaction when setAutoCommit(true) is called, which the finally
                // block does.
                connection.setAutoCommit(false);
                pstmt = connection.prepareStatement(updateScheduler);
                pstmt.setInt(1, Integer.parseInt(type));
                pstmt.setString(2, name);
                pstmt.setString(3, typeParameters);
                pstmt.setString(4, date+" "+time);
                pstmt.setInt(5,Integer.parseInt(id));
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when updating scheduler [ID: " + id + ", Scheduler Type: " + type +
                                                                     ", Scheduler Name: " + name + ", Type Parameters: " + typeParameters +
                                                                     ", Date: " + date + ", Time: " + time + "].", e);
            status = "error";
        } finally {
            try{
                // Runs on every path, including "exist" and "error", so the connection returns to
                // auto-commit before closeConnection.
                connection.setAutoCommit(true);
            }catch(Exception e){
                Logger.getLogger(ReportingActionDAO.class).error("Error occured in editScheduler method's finally block [ID: " + id+
                        ", Scheduler Type: " + type +
                        ", Scheduler Name: " + name + ", Type Parameters: " + typeParameters +
                        ", Date: " + date + ", Time: " + time + "].",e);
            }
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return status;
    }

    /**
     * Deletes a scheduler based on id
     * It deletes on rpt_scheduled_scheduler table
     * @param id String
     * @return status String
     */
    public String deleteScheduler(String id) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        String status = "successful";
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectAutoIdsByScheduler);
            pstmt.setInt(1,Integer.parseInt(id));
            resultSet = pstmt.executeQuery();

            // A scheduler still used by any reporter is not deleted and "exist" is returned; only
            // a scheduler with no reporters is removed.
            if(resultSet.next()){
                status = "exist";
            }else{
                pstmt = connection.prepareStatement(deleteSchedulerRow);
                pstmt.setInt(1,Integer.parseInt(id));
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when deleting scheduler [ID: " + id + "].", e);
            status = "error";
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }
        return status;
    }

    /**
     * Creates a scheduled report for a specific report based on the information input
     * This action inserts a row on the rpt_scheduled_report table
     * Then it inserts a pending state on the rpt_scheduled_status table
     *
     * @param report RptScheduledReporterDTO
     * @param startDatetime String
     * @return String successful, exist, error
     */
    public String createReport(RptScheduledReporterDTO report,String startDatetime) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        int auto_rpt_id = 0;
        String status = "successful";
        try {
            ensureConnection();
            // Auto-commit is turned off so the reporter row, its parameters and its first Pending
            // status are committed together.
            connection.setAutoCommit(false);

            pstmt = connection.prepareStatement(selectReporterByName);
            pstmt.setString(1, report.getName());
            resultSet = pstmt.executeQuery();

            // Report names must be unique; an existing name returns "exist" without inserting, and
            // nothing is committed.
            if(resultSet.next()){
                status = "exist";
            }else{
                pstmt = connection.prepareStatement(insertReporter,java.sql.Statement.RETURN_GENERATED_KEYS);
                pstmt.setString(1, report.getUser());
                pstmt.setString(2, report.getName());
                pstmt.setInt(3, report.getDataRange());
                pstmt.setString(4, report.getScheduler().getId());
                pstmt.executeUpdate();
                // The generated auto_rpt_id links the parameter rows and the status row to the new
                // reporter.
                resultSet = pstmt.getGeneratedKeys();
                if(resultSet.next()){
                    auto_rpt_id=resultSet.getInt(1);
                    pstmt = connection.prepareStatement(insertScheduledParam);
                    // bindReportParams adds one batch entry per non-empty value, and executeBatch
                    // inserts them all.
                    pstmt = bindReportParams(pstmt, auto_rpt_id, report);
                    pstmt.executeBatch();
                }
                // The first run is a Pending status at startDatetime, which lookupDataSource later
                // moves to In Progress once that time has passed.
                pstmt = connection.prepareStatement(insertStatusWithProcess);
                pstmt.setString(1, startDatetime);
                pstmt.setInt(2, auto_rpt_id);
                pstmt.setString(3, "Pending");
                pstmt.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when creating report [User: " + report.getUser() + ", Name: " +
                                                                     report.getName() + ", Data: " + report.getDataRange() + ", Scheduler Id: " + report.getScheduler().getId() + "].", e);
            status = "error";
            try {
                // Undoes whatever part of the reporter, parameters and status was written before
                // the failure.
                connection.rollback();
            } catch (Exception e1) {
                Logger.getLogger(ReportingActionDAO.class).error("Error occured when rollback in createReport method's catch block [User: " +
                                                                         report.getUser() + ", Name: " + report.getName() + ", Data: " + report.getDataRange() + ", Scheduler Id: " + report.getScheduler().getId() + "].", e);
            }
        } finally {
            try {
                // Restores auto-commit on every path so the next user of the connection is not
                // left inside a transaction.
                connection.setAutoCommit(true);
            } catch(Exception e) {
                Logger.getLogger(ReportingActionDAO.class).error("Error occured in createReport method's finally block [User: " + report.getUser() + ", Name: " +
                                                                        report.getName() + ", Data: " + report.getDataRange() + ", Scheduler Id: " + report.getScheduler().getId() + "].", e);
            }
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }
        return status;
    }

    /**
     * Restores reporter information to database
     * @param arrayList ArrayList
     */
    public void restoreReporters(ArrayList<RptScheduledReporterDTO> arrayList) {
        RptScheduledReporterDTO objects = null;
        PreparedStatement pstmt=null;
        ResultSet resultSet = null;
        try {
            ensureConnection();

            // Foreign key checks are turned off so reporter rows can be inserted before the
            // schedulers they reference exist.
            pstmt = connection.prepareStatement("SET FOREIGN_KEY_CHECKS=0");
            pstmt.executeUpdate();

            // Under MySQL LOCK TABLES the session can use only the locked table until UNLOCK
            // TABLES, so every statement until the unlock touches rpt_scheduled_reporter alone.
            pstmt = connection.prepareStatement("LOCK TABLES rpt_scheduled_reporter WRITE");
            pstmt.executeUpdate();

            if(arrayList!=null){
                for (int i = 0; i < arrayList.size(); i++) {
                    objects=arrayList.get(i);
                    // Rows are inserted with their saved ids, so restored parameter and status
                    // rows keep pointing at the same reporters.
                    pstmt = connection.prepareStatement(insertReporterWithId);
                    pstmt.setString(1,objects.getId());
                    pstmt.setString(2,objects.getUser());
                    pstmt.setString(3,objects.getName());
                    pstmt.setInt(4, objects.getDataRange());
                    pstmt.setString(5,objects.getScheduler().getId());
                    pstmt.executeUpdate();
                }
            }

            // Releases the table lock before foreign key checks are turned back on.
            pstmt = connection.prepareStatement("UNLOCK TABLES");
            pstmt.executeUpdate();

            pstmt = connection.prepareStatement("SET FOREIGN_KEY_CHECKS=1");
            pstmt.executeUpdate();

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when inserting report data" + (objects == null ? "." : "[Id: "  + objects.getId() +
                                                                     ", User: " + objects.getUser() + ", Name: " + objects.getName() + ", Data: " + objects.getDataRange() + ", Scheduler Id: " + objects.getScheduler().getId() + "]."), e);
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            // Runs even after a failure part way through, so the session never keeps foreign key
            // checks off.
            enableForeignKeyChecks();
            closeConnection();
        }
    }

    /**
     * Restores reporter parameters to database
     * @param arrayList ArrayList
     */
    public void restoreReportParams(ArrayList<RptScheduledReporterDTO> arrayList) {
        RptScheduledReporterDTO objects = null;
        PreparedStatement pstmt=null;
        ResultSet resultSet = null;
        try {
            ensureConnection();

            pstmt = connection.prepareStatement("SET FOREIGN_KEY_CHECKS=0");
            pstmt.executeUpdate();

            pstmt = connection.prepareStatement("LOCK TABLES rpt_scheduled_param WRITE");
            pstmt.executeUpdate();

            if(arrayList!=null){

                for (int i = 0; i < arrayList.size(); i++) {
                    objects=arrayList.get(i);

                    pstmt = connection.prepareStatement(insertScheduledParam);
                    // The saved reporter id is parsed and each DTO's values are batched and
                    // inserted through bindReportParams, in the same way createReport does.
                    pstmt = bindReportParams(pstmt, Integer.parseInt(objects.getId()),objects);
                    pstmt.executeBatch();
                }

            }

            pstmt = connection.prepareStatement("UNLOCK TABLES");
            pstmt.executeUpdate();

            pstmt = connection.prepareStatement("SET FOREIGN_KEY_CHECKS=1");
            pstmt.executeUpdate();

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when inserting report data[Id: " + objects.getId() +
                                                                     ", User: " + objects.getUser() + ", Name: " + objects.getName() + ", Data: " + objects.getDataRange() + ", Scheduler Id: " + objects.getScheduler().getId() + "].", e);
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            enableForeignKeyChecks();
            closeConnection();
        }
    }

    /**
     * Restores schedulers to the database
     * @param arrayList ArrayList
     */
    public void restoreSchedulers(ArrayList<RptScheduledSchedulerDTO> arrayList) {
        RptScheduledSchedulerDTO objects = null;
        PreparedStatement pstmt=null;
        ResultSet resultSet = null;
        try {
            ensureConnection();

            pstmt = connection.prepareStatement("SET FOREIGN_KEY_CHECKS=0");
            pstmt.executeUpdate();

            pstmt = connection.prepareStatement("LOCK TABLES rpt_scheduled_scheduler WRITE");
            pstmt.executeUpdate();

            if(arrayList!=null){

                for (int i = 0; i < arrayList.size(); i++) {
                    objects=arrayList.get(i);
                    pstmt = connection.prepareStatement(insertSchedulerWithId);
                    pstmt.setString(1,objects.getId());
                    pstmt.setString(2,objects.getName());
                    pstmt.setString(3,objects.getSchedulerType());
                    // An empty or null type_parameters value is stored as SQL NULL rather than an
                    // empty string.
                    if (objects.getTypeParameters() == null || "".equals(objects.getTypeParameters())) {
                        pstmt.setNull(4, Types.OTHER);
                    } else {
                        pstmt.setString(4, objects.getTypeParameters());
                    }
                    pstmt.setString(5,objects.getDateTime());
                    pstmt.executeUpdate();
                }

            }

            pstmt = connection.prepareStatement("UNLOCK TABLES");
            pstmt.executeUpdate();

            pstmt = connection.prepareStatement("SET FOREIGN_KEY_CHECKS=1");
            pstmt.executeUpdate();

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when inserting scheduler data[Id: " +objects.getId() + "].", e);
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            enableForeignKeyChecks();
            closeConnection();
        }
    }

    /** Turns the foreign key checks back on, which a failed restore leaves off, before the connection goes back to the pool */
    private void enableForeignKeyChecks() {
        Statement stmt = null;
        try {
            // Called from each restore's finally block, so it also runs after a successful
            // restore, where the setting is already 1.
            if (connection != null) {
                stmt = connection.createStatement();
                stmt.execute("SET FOREIGN_KEY_CHECKS=1");
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Could not turn the foreign key checks back on.", e);
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * bind all reports parameters on CreateReport
     * @param pstmt PreparedStatement
     * @param autoId int
     * @param reportDTO RptScheduledReporterDTO
     * @return pstmt PreparedStatement
     * @throws SQLException
     */
    private PreparedStatement bindReportParams(PreparedStatement pstmt,int autoId, RptScheduledReporterDTO reportDTO) throws SQLException {
        String[] values;
        ReportParam param = reportDTO.getRptParam();
        // The device id array is read without a null check, so a report's parameter object must
        // carry a device id array, even an empty one.
        values = param.getDeviceId();
        for (int i = 0; i < values.length; i++) {
            pstmt = addParamBatch(ReportingActionDAO.DEVICE_ID, values[i].trim(), autoId, pstmt);
        }
        // The class ids, emails, formats, categories and report ids are each optional; a null or
        // empty array adds no rows for that type.
        if(reportDTO.getRptParam().getClassId()!=null && reportDTO.getRptParam().getClassId().length>0){
            values = param.getClassId();
            for (int i = 0; i < values.length; i++) {
                pstmt = addParamBatch(ReportingActionDAO.CLASS_ID, values[i].trim(), autoId, pstmt);
            }
        }
        if(reportDTO.getEmailTo()!= null && reportDTO.getEmailTo().length>0){

            values = reportDTO.getEmailTo();
            for (int i = 0; i < values.length; i++) {
                pstmt = addParamBatch(ReportingActionDAO.EMAIL, values[i].trim(), autoId, pstmt);
            }
        }
        if(reportDTO.getFormat() != null && reportDTO.getFormat().length>0){

            values = reportDTO.getFormat();
            for (int i = 0; i < values.length; i++) {
                pstmt = addParamBatch(ReportingActionDAO.FORMAT, values[i].trim(), autoId, pstmt);
            }
        }

        // Category parameter support
        if(reportDTO.getCategory() != null && reportDTO.getCategory().length>0){
            values = reportDTO.getCategory();
            for (int i = 0; i < values.length; i++) {
                pstmt = addParamBatch(ReportingActionDAO.RPT_CATEGORY, values[i].trim(), autoId, pstmt);
            }
        }

        // Report id parameter support
        if(reportDTO.getReportId() != null && reportDTO.getReportId().length>0){
            values = reportDTO.getReportId();
            for (int i = 0; i < values.length; i++) {
                pstmt = addParamBatch(ReportingActionDAO.RPT_ID, values[i].trim(), autoId, pstmt);
            }
        }
        // The date range is added last as one DATE_RANGE row; a null or empty value adds none, and
        // loadReportParams then has no range to parse.
        pstmt = addParamBatch(ReportingActionDAO.DATE_RANGE,reportDTO.getDateRange(), autoId,pstmt);

        return pstmt;
    }

    /**
     * Prepare the bulk insert for report parameter table
     * @param type int
     * @param value String
     * @param autoId int
     * @param pstmt PreparedStatement
     * @return pstmt PreparedStatement
     * @throws SQLException
     */
    private PreparedStatement addParamBatch(int type,String value,int autoId, PreparedStatement pstmt) throws SQLException {
        // Null and empty values are skipped, so after the trims above a blank entry such as "  "
        // is dropped: device ids {" 10 ", ""} add only 10.
        if(value!=null && value.length()>0){
            pstmt.setInt(1, autoId);
            pstmt.setInt(2, type);
            pstmt.setString(3,value);
            pstmt.addBatch();
        }
        return pstmt;
    }

    /**
         * This method returns schedulerDTO
         * @param schedulerId String
         * @return s RptScheduledSchedulerDTO
         */

        public RptScheduledSchedulerDTO getSchedulerDetail(String schedulerId) {
            ResultSet resultSet = null;
            PreparedStatement pstmt = null;
            RptScheduledSchedulerDTO schedulerDetail = null;
            try {
                ensureConnection();

                pstmt = connection.prepareStatement(selectSchedulerRow);
                // A non-numeric schedulerId throws NumberFormatException, caught below, and null
                // is returned.
                pstmt.setInt(1, Integer.parseInt(schedulerId));
                resultSet = pstmt.executeQuery();
                if(resultSet.next()){
                    schedulerDetail = new RptScheduledSchedulerDTO();
                    // Columns are read by position from SELECT *, so this depends on the column
                    // order of rpt_scheduled_scheduler: id, name, type, type parameters, start
                    // time.
                    schedulerDetail.setId(resultSet.getString(1));
                    schedulerDetail.setName(resultSet.getString(2));
                    schedulerDetail.setSchedulerType(resultSet.getString(3));
                    schedulerDetail.setTypeParameters(resultSet.getString(4));
                    schedulerDetail.setDateTime(resultSet.getString(5));
                }
            } catch (Exception e) {
                Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving scheduler detail [ID: " + schedulerId + "].", e);
            }finally{
                closeStatement(pstmt);
                closeResultSet(resultSet);
                closeConnection();
            }
            return schedulerDetail;
        }

    /**
     * Deletes a report based on given id and date
     * This action means the deletion on rpt_scheduled_reporter table
     *
     * @param id String
     * @param startDatetime String
     * @return success boolean
     */
    public boolean deleteReport(String id, String startDatetime) {
        PreparedStatement pstmt = null;
        boolean success = true;
        ResultSet resultSet = null;
        try {
            ensureConnection();
            // Finds the report's scheduler only when it is type 5 and the report has completed at
            // least once; otherwise the scheduler is left in place.
            pstmt = connection.prepareStatement(selectCompletedOneTimeScheduler);
            pstmt.setInt(1,Integer.parseInt(id));
            resultSet = pstmt.executeQuery();
            // Auto-commit is turned off after the first query so the optional scheduler delete and
            // the reporter delete commit or roll back together.
            connection.setAutoCommit(false);
            if(resultSet.next()){
                int scheduler_id = resultSet.getInt("scheduler_id");
                pstmt = connection.prepareStatement(countReportersByScheduler);
                pstmt.setInt(1,scheduler_id);
                resultSet = pstmt.executeQuery();
                if(resultSet.next()){
                    // The scheduler is deleted only when this report is its one reporter, so a
                    // scheduler shared with other reports survives.
                    if(resultSet.getInt("count")==1){
                       pstmt = connection.prepareStatement(deleteSchedulerById);
                       pstmt.setInt(1,scheduler_id);
                       pstmt.executeUpdate();
                    }
                }
            }

            // The reporter row is deleted in every case that reaches this point, whether or not a
            // scheduler was removed.
            pstmt = connection.prepareStatement(deleteReporterByAutoId);
            pstmt.setInt(1, Integer.parseInt(id));
            pstmt.executeUpdate();

            connection.commit();
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when deleting report [ID: " + id + ", DateTime: " + startDatetime + "].", e);
            success = false;
            try {
                connection.rollback();
            } catch (Exception e1) {
                Logger.getLogger(ReportingActionDAO.class).error("Error occured when rollback in deleteReporter method's catch block [ID: " + id + ", DateTime: " + startDatetime + "].", e);
            }
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return success;
    }


    /**
     * load reporter parameters given a reporter DTO object
     * @param dto RptScheduledReporterDTO
     */
    public void loadReportParams(RptScheduledReporterDTO dto) {

        // Initialize temporary parameter arrays
        List categories = new ArrayList();
        List reportIds = new ArrayList();
        List devs = new ArrayList();
        List classes = new ArrayList();
        List emails = new ArrayList();
        List formats = new ArrayList();

        // Query-related and temporary variables
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        ReportingManager rptManager = new ReportingManager();
        String drange = null;
        
        try {

            // Does not call ensureConnection and does not close the connection; callers such as
            // getScheduledReporter and getAutomatedReportList must hold an open one.
            pstmt = connection.prepareStatement(selectReportParamPairs);
            pstmt.setString(1, dto.getId());
            resultSet = pstmt.executeQuery();
            
            // Loop through each parameter type on result set. Populate parameter arrays
            while (resultSet.next()) {
                // Each row is sorted by its type code into a list; rows with an unknown type are
                // ignored, and for DATE_RANGE the last row read wins.
                if (resultSet.getInt(1) == DEVICE_ID) {
                    devs.add(resultSet.getString(2));
                }
                else if (resultSet.getInt(1) == CLASS_ID) {
                    classes.add(resultSet.getString(2));
                }
                else if (resultSet.getInt(1) == DATE_RANGE) {
                    drange = resultSet.getString(2);
                }
                else if (resultSet.getInt(1) == RPT_CATEGORY) {
                    categories.add(resultSet.getString(2));
                }
                else if (resultSet.getInt(1) == RPT_ID) {
                    reportIds.add(resultSet.getString(2));
                }
                else if (resultSet.getInt(1) == EMAIL) {
                    emails.add(resultSet.getString(2));
                }
                else if (resultSet.getInt(1) == FORMAT) {
                    formats.add(resultSet.getString(2));
                }
            }
            
            // The raw date range text goes onto the DTO so that bindReportParams can store it
            // again when the report is saved.
            dto.setDateRange(drange);
            
            // The following statements transform the arrayLists into 'regular' arrays for external consumption
            dto.setCategory((String[]) categories.toArray(new String[categories.size()]));
            dto.setReportId((String[]) reportIds.toArray(new String[reportIds.size()]));
            dto.setEmailTo((String[]) emails.toArray(new String[emails.size()]));
            dto.setFormat((String[]) formats.toArray(new String[formats.size()]));

            Date startDate = null;
            Date endDate = null;

            // Data range 0 means the stored date range holds two dd-MM-yyyy dates separated by
            // whitespace, used as the start and end dates; if no range row exists, the split
            // throws and the catch leaves the DTO without report dates.
            if(dto.getDataRange()==0){
                String[] date = drange.split("\\s+");
                startDate=DateUtil.convertString2Date(date[0],"dd-MM-yyyy");
                endDate=DateUtil.convertString2Date(date[1],"dd-MM-yyyy");
            }else{
                // Other data ranges derive the dates from the scheduler's date time: the start
                // from ReportingManager.formatReportDate with the data range, the end from that
                // date time's date part.
                RptScheduledSchedulerDTO scheduler = dto.getScheduler();
                startDate=DateUtil.convertString2Date(rptManager.formatReportDate(scheduler.getDateTime(), dto.getDataRange()),"yyyy-MM-dd");
                endDate=DateUtil.convertString2Date(rptManager.formatDateOnly(scheduler.getDateTime()),"yyyy-MM-dd");

                // For data ranges 7 and 30, the end date is moved by DateUtil.addDays with 1 and
                // reduced again to its date part.
                if(dto.getDataRange()==7 || dto.getDataRange()==30){
                    endDate = DateUtil.convertString2Date(rptManager.formatDateOnly(new DateUtil().addDays(endDate,"yyyy-MM-dd HH:mm:ss",1)), "yyyy-MM-dd");
                } else if (dto.getDataRange()==2) {
                    endDate = DateUtil.convertString2Date(rptManager.formatDateOnly(new DateUtil().addDays(endDate,"yyyy-MM-dd HH:mm:ss",1)), "yyyy-MM-dd");
                    // For data range 2, the end is moved the same way and the start is set equal
                    // to it, so both dates are the same day.
                    startDate = endDate;
                }
            }
            // The device and class lists become the ReportParam's arrays alongside the computed
            // dates; the other types were set on the DTO above.
            ReportParam rptParams = new ReportParam(startDate,endDate,
                    (String[])devs.toArray(new String[devs.size()]),(String[])classes.toArray(new String[classes.size()]));
            
            dto.setRptParam(rptParams);

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving report param [ID: " +
                                                                    dto.getId() + "].", e);
        }
        finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
        }
    }

    /**
     * This method updates the scheduled report given the id, data and starting date/time
     * @param report RptScheduledReporterDTO
     * @param id String
     * @param startDatetime String
     * @return String         successful, exist, error
     */
    public String updateReport(RptScheduledReporterDTO report, String id, String startDatetime) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        String status = "successful";
        RptScheduledSchedulerDTO scheduler = null;
        try {
            ensureConnection();
            // Auto-commit is turned off so the reporter update, the parameter replacement and the
            // status change commit together.
            connection.setAutoCommit(false);
            scheduler = report.getScheduler();
            String schedulerId = scheduler.getId();

            // Another report with the same name gives "exist"; the report's own row is left out of
            // the check, so keeping its current name is allowed.
            pstmt = connection.prepareStatement(selectReporterNameExcludingId);
            pstmt.setString(1, report.getName());
            pstmt.setInt(2,Integer.parseInt(id));
            resultSet = pstmt.executeQuery();

            if(resultSet.next()){
                status = "exist";
            }else{
                pstmt = connection.prepareStatement(updateReporter);
                pstmt.setString(1,report.getName());
                pstmt.setInt(2,report.getDataRange());
                pstmt.setString(3,schedulerId);
                pstmt.setInt(4,Integer.parseInt(id));
                pstmt.executeUpdate();

                // Parameters are replaced rather than merged: all old rows go, then the DTO's
                // current values are inserted as a batch.
                pstmt = connection.prepareStatement(deleteParamsByAutoId);
                pstmt.setInt(1, Integer.parseInt(id));
                pstmt.executeUpdate();

                pstmt = connection.prepareStatement(insertScheduledParam);
                pstmt = bindReportParams(pstmt, Integer.parseInt(id), report);
                pstmt.executeBatch();

                // Moves the report's open status rows to the new start time as Pending.
                pstmt = connection.prepareStatement(updateStatusStartAndProcess);
                pstmt.setString(1,startDatetime);
                pstmt.setString(2, "Pending");
                pstmt.setInt(3, Integer.parseInt(id));

                int updatedRow = pstmt.executeUpdate();
                // When no open row existed, a Pending row is inserted on this same connection
                // inside the transaction; if that fails, the thrown SQLException rolls back every
                // change above.
                if (updatedRow==0 && !createPendingTicket(false, startDatetime, id, schedulerId)){
                    throw new SQLException("Failed to create pending ticket [ID: " + id + "].");
                }
                connection.commit();
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when updating report [ID: " + id + ", Name: " + report.getName() +
                                                                     ", Data: "+ report.getDataRange()+ ", Category: "+ report.getCategory()+ ", Format: "+ report.getFormat()+
                                                                     ", To: "+ report.getEmailTo()+ ", Scheduler: "+ scheduler.getId()+ ", DateTime: "+ startDatetime + "].", e);
            status = "error";
            try {
                connection.rollback();
            } catch (Exception e1) {
                Logger.getLogger(ReportingActionDAO.class).error("Error occured when updating report [ID: " + id + ", Name: " + report.getName() +
                                                                         ", Data: "+ report.getDataRange() + ", Category: "+ report.getCategory()+ ", Format: "+ report.getFormat()+
                                                                         ", To: "+report.getEmailTo()+ ", Scheduler: "+ scheduler.getId() + ", DateTime: "+startDatetime + "].", e1);
            }
        } finally {
            try{
                connection.setAutoCommit(true);
            }catch(Exception e){
                Logger.getLogger(ReportingActionDAO.class).error("Error occured in update Report method's finally block [ID: " + id + ", Name: " + report.getName() +
                                                                        ", Data: "+ report.getDataRange() + ", Category: "+ report.getCategory()+ ", Format: "+ report.getFormat()+
                                                                        ", To: "+ report.getEmailTo()+ ", Scheduler: "+ scheduler.getId() + ", DateTime: "+startDatetime + "].",e);
            }
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return status;
    }

    /**
     * This method updates the status of a scheduled report
     * @param id String
     * @param startDatetime String
     * @param status  String
     * @return success boolean
     */
    public boolean updateTicketStatus(String id, String startDatetime, String status) {
        PreparedStatement pstmt = null;
        boolean success = true;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(updateStatusProcess);
            pstmt.setString(1, status);
            pstmt.setInt(2, Integer.parseInt(id));
            pstmt.setString(3, startDatetime);
            // No matching row still returns true; only an exception, such as a non-numeric id,
            // gives false.
            pstmt.executeUpdate();

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when updating ticket [ID: " + id + ", Datetime: " + startDatetime + ", Status: " + status + "].", e);
            return false;
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
        return success;
    }

    /**
     * Marks pending tickets whose start time has passed as in progress
     * @return boolean
     */
    public boolean lookupDataSource() {
        PreparedStatement pstmt = null;
        boolean success = true;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(markPendingInProgress);
            // The current time is bound as a yyyy-MM-dd HH:mm:ss string, so any Pending run due
            // now or earlier becomes In Progress.
            pstmt.setString(1,DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
            pstmt.executeUpdate();
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when updating report status.", e);
            return false;
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
        return success;
    }

     /**
     * Mark the export generation of csv or excel as fail from rpt_export_status table
     * @param path String
     * @param status int
     */
    public void markExportFailed(String path, int status) {
        PreparedStatement pstmt = null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(updateExportStatusByPath);
            // Writes status 2, the value deleteFailedExports clears, for every row with this path.
            pstmt.setInt(1, 2);
            pstmt.setString(2,path);
            pstmt.executeUpdate();
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when updating report export status.", e);
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * Update export csv or excel statistics based on given time used and total records.
     * @param totalRecords long
     * @param timeUsed long
     */
    public void updateExportStatistics(long totalRecords, long timeUsed) {
        PreparedStatement pstmt = null;
        try {
            ensureConnection();
            // Updates every row with this totalRecords; none matching changes nothing and no error
            // is logged.
            pstmt = connection.prepareStatement(updateExportTimeUsed);
            pstmt.setLong(1, timeUsed);
            pstmt.setLong(2, totalRecords);
            pstmt.executeUpdate();
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when updating report export statistics.", e);
        } finally {
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * This method performs 2 queries. First checks if next ticket exist. If exist, updates.
     * Else it inserts new ticket. Then it update the ticket status to complete
     *
     * @param newDatetime String
     * @param id String
     * @param lastDatetime String
     * @param schedulerId String
     * @return success boolean
     */
    public boolean createNextTicket(String newDatetime, String id, String lastDatetime,String schedulerId) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        boolean success = true;

        try {
            ensureConnection();
            connection.setAutoCommit(false);

            // Auto-commit is off, so the next ticket and the completion of the current run commit
            // together or both roll back.
            pstmt = connection.prepareStatement(selectStatusByIdAndStart);
            pstmt.setInt(1,Integer.parseInt(id));
            pstmt.setString(2,newDatetime);
            resultSet = pstmt.executeQuery();

            // If a status row already exists for this report at newDatetime, it is reopened
            // instead of inserting a second row with the same start time.
            if(resultSet.next()){
                pstmt = connection.prepareStatement(updateStatusProcessByStart);
                pstmt.setString(1,"Pending");
                // The end time is cleared so the reopened row counts as open again.
                pstmt.setNull(2,Types.NULL);
                pstmt.setInt(3,Integer.parseInt(id));
                pstmt.setString(4,newDatetime);
                pstmt.executeUpdate();
            }else{
                Logger.getLogger(ReportingActionDAO.class).warn("inserting next ticket");
                // No row at newDatetime, so a new Pending row is inserted for the next run.
                pstmt=connection.prepareStatement(insertPendingStatus);
                pstmt.setString(1,newDatetime);
                pstmt.setInt(2,Integer.parseInt(id));
                pstmt.executeUpdate();
            }
            // Runs after the Pending row is set, and since it matches only In Progress rows, the
            // new ticket is not completed along with the current run.
            pstmt = connection.prepareStatement(completeInProgressStatus);
            pstmt.setString(1,DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
            pstmt.setInt(2,Integer.parseInt(id));
            pstmt.executeUpdate();

            // lastDatetime and schedulerId are used only in log messages.
            connection.commit();
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when creating next ticket [NewDatetime: " + newDatetime +
                                                                     ", ID: "+ id + ", LastDateTime: "+ lastDatetime+ ", Scheduler ID:" + schedulerId +"].",e);
            success = false;
            try{
                connection.rollback();
            }catch(Exception e1){
                Logger.getLogger(ReportingActionDAO.class).error("Error occured when rollback in createNextTicket method's catch block [" +
                                                                        "NewDatetime: " + newDatetime + ", ID: "+ id + ", LastDateTime: "+ lastDatetime+ ", Scheduler ID:" + schedulerId +"].",e);
            }
        } finally {
            try{
                connection.setAutoCommit(true);
            }catch(Exception e){
                Logger.getLogger(ReportingActionDAO.class).error("Error occured when rollback in createNextTicket method's finally block [" +
                                                                    "NewDatetime: " + newDatetime + ", ID: "+ id + ", LastDateTime: "+ lastDatetime+ ", Scheduler ID:" + schedulerId +"].",e);
            }
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }
        return success;
    }


    /**
     * This method updates scheduled report status to completed for the related row with last run datetime
     * @param id String
     * @param lastRunTime String
     * @return success boolean
     */
    public boolean completeTicket(String id, String lastRunTime) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        boolean success = true;
        try {
            ensureConnection();
            // Completes every In Progress row of the report with the current time; lastRunTime is
            // used only in the log message.
            pstmt = connection.prepareStatement(completeInProgressStatus);
            pstmt.setString(1,DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
            pstmt.setInt(2,Integer.parseInt(id));
            pstmt.executeUpdate();
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when updating status when ticket is completed [ID: " + id + ", LastDatetime: " + lastRunTime + "].", e);
            return false;
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }
        return success;
    }
    /**
     * This method retrieves the report name given its id
     * @param id String
     * @return name String
     */
    public String getReportName(String id) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        String name = "";
        try {
            ensureConnection();

            pstmt = connection.prepareStatement(selectReportNameByAutoId);
            pstmt.setInt(1, Integer.parseInt(id));
            resultSet = pstmt.executeQuery();

            // An unknown id gives an empty string, as does an error, so "" does not tell the two
            // apart.
            if (resultSet.next()) {
                name = resultSet.getString(1);
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving report name [ID: " + id + "].", e);
            return "";
        }  finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }
        return name;
    }

    /**
     * This method retrieves the scheduler id using name
     * @param name String
     * @return schedulerId String
     */
    public String getSchedulerIdByName(String name) {
        String schedulerId = "";
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            ensureConnection();

            pstmt = connection.prepareStatement(selectSchedulerIdByName);
            pstmt.setString(1, name);
            resultSet = pstmt.executeQuery();

            // first() moves to the first row; no match leaves the empty string.
            if (resultSet.first()) {
                schedulerId = resultSet.getString("scheduler_id");
            }

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving scheduler id using name [Name: " + name + "].", e);
        }  finally {
            closeConnection();
            closeResultSet(resultSet);
            closeStatement(pstmt);
        }
        return schedulerId;
    }

    /**
     * This method retrieves the scheduler type using scheduler id
     * @param id String
     * @return type String
     */
    public String getSchedulerType(String id) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        String type = "";
        try {
            ensureConnection();

            pstmt = connection.prepareStatement(selectSchedulerById);
            pstmt.setInt(1,Integer.parseInt(id));
            resultSet = pstmt.executeQuery();
            // If several rows came back, the last type read would be returned; no match or an
            // error gives "".
            while(resultSet.next()) {
                type = resultSet.getString("scheduler_type");
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving scheduler type using id [ID: " + id + "].", e);
        }  finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return type;
    }

    /**
     * This method retrieves the report id using the report name
     * @param name String
     * @return report id String
     */
    public String getReportIdByName(String name) {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            ensureConnection();
            pstmt = connection.prepareStatement(selectAutoIdByName);
            pstmt.setString(1, name);

            resultSet = pstmt.executeQuery();
            // Returns the first matching id, or null when the name is unknown or an error occurs.
            if (resultSet.next()) {
                return resultSet.getString(1);
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when retrieving report id using name [Name: " + name + "].", e);
        }  finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return null;
    }

    /**
     * Creates a pending report schedule given the input parameters
     * It acquires a connection only if the boolean value is true, otherwise the current connection is used.
     *
     * @param acquireConnection boolean
     * @param startDatetime String
     * @param auto_rpt_id String
     * @param schedulerId String
     * @return success boolean
     */
    public boolean createPendingTicket(boolean acquireConnection, String startDatetime, String auto_rpt_id, String schedulerId) {
        PreparedStatement pstmt = null;
        boolean success = true;
        try {
            // With false, the insert runs on the caller's open connection and so joins its
            // transaction, as updateReport relies on.
            if(acquireConnection){
                ensureConnection();
            }

            pstmt = connection.prepareStatement(insertStatus);
            pstmt.setString(1, startDatetime);
            pstmt.setString(2, auto_rpt_id);
            pstmt.setString(3, "Pending");
            pstmt.executeUpdate();

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when creating pending ticket [StartDateTime: " + startDatetime + ", ReportID: " + auto_rpt_id + "].",e);
            return false;
        } finally {
            closeStatement(pstmt);
            // The connection is closed only when this call opened it, so a caller's transaction
            // stays usable.
            if (acquireConnection) {
                closeConnection();
            }
        }
        return success;
    }

    /**
     * This method checks if report exists on rpt_scheduled_status table given the report id
     * @param id String
     * @return exist boolean
     */
    public boolean reportExists(String id){
        boolean exist = false;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            ensureConnection();

            // Returns true only when the report has at least one Completed status row, not merely
            // when the report exists.
            pstmt = connection.prepareStatement(selectCompletedStatus);

            pstmt.setString(1,id);
            resultSet = pstmt.executeQuery();
            if(resultSet.next()){
                exist = true;
            }

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when checking report exists [ID: " + id + "].", e);
            return exist;
        }  finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return exist;
    }

    /**
     * Counts the total automated reports running
     * @return activeCount int
     */
    public int getRunningAutomatedReportCount() {
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        int activeCount = 0;
        try{
            ensureConnection();
            pstmt=connection.prepareStatement(countInProgressStatuses);
            pstmt.setString(1,"In Progress");
            resultSet = pstmt.executeQuery();
            if(resultSet.next()){
                // The count is parsed from its string form; 0 when no row or on error.
                activeCount=Integer.parseInt(resultSet.getString(1));
            }
        }catch(Exception e){
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when getting running automated reports count.",e);
        }finally{
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return activeCount;
    }

    /**
     * function to get time used for export 
     * @param records long total records exported
     * @return long time used
     */
    public long getExportTimeUsed(long records){
        PreparedStatement pstmt=null;
        ResultSet resultSet=null;
        long timeUsed=0;
        try{
            ensureConnection();
            pstmt=connection.prepareStatement(selectExportTimeUsed);
            pstmt.setLong(1,records);
            resultSet=pstmt.executeQuery();
            if (resultSet.next()){
                // Needs an exact total_records match; the first row returned is used, and 0 comes
                // back when none matches.
                timeUsed=Long.parseLong(resultSet.getString(1));
            }
        }catch(Exception e){
            Logger.getLogger(ReportingActionDAO.class).error("Error occured in getExportTimeUsed[Total Records: " + records + "].", e);
        }finally{
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return timeUsed;
    }

    /**
     * Queries the time used of existing report given the system status
     * @param status SystemStatusDTO
     * @param fileSize long
     * @return timeUsed long
     */
    public long getTimeUsed(SystemStatusDTO status,long fileSize){
        PreparedStatement pstmt=null;
        ResultSet resultSet=null;
        long timeUsed=0;
        try{
            ensureConnection();
            // A fileSize of -1 leaves out the file size condition, so the first row matching the
            // six load values is used; any other value adds it as the seventh placeholder.
            pstmt=connection.prepareStatement(selectGenerationTimeUsed + (fileSize == -1? "" : " AND file_size = ?"));
            pstmt.setString(1, status.isIsAssetDiscoveryRunning()? "Y" : "N");
            pstmt.setInt(2, status.getActiveCorrelationCount());
            pstmt.setInt(3, status.getRunningAutomatedReportCount());
            pstmt.setInt(4, status.getRunningForensicCount());
            pstmt.setString(5, status.isIsDataRestoreRunning()? "Y" : "N");
            pstmt.setString(6, status.isIsDataIntegrationRunning()? "Y" : "N");
            // The seventh parameter is bound only when the clause was appended, keeping the
            // placeholder count equal to the bound values.
            if (fileSize != -1){
                pstmt.setLong(7,fileSize);
            }
            resultSet=pstmt.executeQuery();
            if (resultSet.next()){
                timeUsed=Long.parseLong(resultSet.getString(1));
            }
        }catch(Exception e){
            Logger.getLogger(ReportingActionDAO.class).error("Error occured in getTimeUsed[Asset Discovery Status: " + status.isIsAssetDiscoveryRunning() +
                ", Active Correlation: " + status.getActiveCorrelationCount() +
                ", Automated Reports: " + status.getRunningAutomatedReportCount() +
                ", Forensic: " + status.getRunningForensicCount() +
                ", Restore Data Status: " + status.isIsDataRestoreRunning() +
                ", Data Transfer Status: " + status.isIsDataIntegrationRunning(),e);
        }finally{
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeConnection();
        }
        return timeUsed;
    }

    /**
     * This method gets the list of in progress reporters being exported (excel or csv)
     * @return exportReporters ArrayList In progress exports
     */
    public ArrayList<String> getInProgressExportReport() {
        
        ArrayList<String> exportReporters = new ArrayList<String>();
        ResultSet resultSet=null;
        PreparedStatement pstmt=null;

        try {
            // Does not call ensureConnection or close the connection; dropExpiredReportTables
            // calls it while its own connection is open.
            pstmt=connection.prepareStatement(selectInProgressExportIds);
            resultSet=pstmt.executeQuery();
            while(resultSet.next()){
                exportReporters.add(resultSet.getString(1));
            }
        }catch (Exception e){
            Logger.getLogger(ReportingActionDAO.class).error("Error while getting in progress export report ids.",e);
        }finally{
            closeStatement(pstmt);
            closeResultSet(resultSet);
        }

        return exportReporters;
    }

    /**
     * removes failed status from rpt_export_status table
     */
    public void deleteFailedExports(){
        PreparedStatement pstmt=null;
        try{
            ensureConnection();
            // The status value 2 is fixed in the SQL text, so this takes no parameters.
            pstmt=connection.prepareStatement(deleteFailedExportStatus);
            pstmt.executeUpdate();
        }catch(Exception e){
            Logger.getLogger(ReportingActionDAO.class).error("Error while cleaning up report export status table.", e);
        }finally{
            closeStatement(pstmt);
            closeConnection();
        }
    }

    /**
     * system creates a scheduler and returns the RptScheduledSchedulerDTO
     * @return s RptScheduledSchedulerDTO
     */
    public RptScheduledSchedulerDTO createSystemScheduler(){
        ResultSet resultSet=null;
        PreparedStatement pstmt=null;
        int existingId = 0;
        String schedulerName=null;
        DateUtil du = new DateUtil();
        RptScheduledSchedulerDTO s = new RptScheduledSchedulerDTO();
        try {
            ensureConnection();
            pstmt=connection.prepareStatement(selectLastOneTimeSuffix);

            resultSet = pstmt.executeQuery();
            // The next suffix is one more than the suffix of the newest system scheduler:
            // SG_OneTimeOnly_12 gives 13, and no such scheduler gives 1.
            if(resultSet.next()){
               existingId = resultSet.getInt(1)+1;
            }else{
               existingId = 1;
            }

            schedulerName = "SG_OneTimeOnly_"+existingId;
            Calendar cal = Calendar.getInstance();
            // The start time is five minutes after now, so the new scheduler's run is in the near
            // future.
            cal.add(Calendar.MINUTE, 5);
            Date startDate = cal.getTime();


            pstmt = connection.prepareStatement(insertSchedulerNoParams,java.sql.Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1,schedulerName);
            // Type 5 is the value deleteReport looks for when deciding whether the scheduler can
            // be removed with its report.
            pstmt.setInt(2,Integer.parseInt("5"));
            pstmt.setString(3,du.formatDate(startDate,"yyyy-MM-dd HH:mm:ss"));
            pstmt.executeUpdate();
            // The generated key becomes the DTO's id; if none is returned, the id stays unset
            // while the name, time and type are still filled in.
            resultSet = pstmt.getGeneratedKeys();
            if(resultSet.next()){
                s.setId(resultSet.getString(1));
            }

            // The DTO is returned even after an error, so a caller may get one whose row was never
            // inserted.
            s.setName(schedulerName);
            s.setDateTime(du.formatDate(startDate,"yyyy-MM-dd HH:mm:ss"));
            s.setSchedulerType("5");

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when creating system generated scheduler [Scheduler Name: " + schedulerName + "].", e);
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }
        return s;
    }

    /**
     * Queries the masterId for the path of report export
     * @param masterId int
     * @return st ArrayList
     */
    public ArrayList<String> getReportFilePaths(int masterId) {
        ArrayList<String> st = new ArrayList<String>();
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        try {

            ensureConnection();
            // Type 2 is the list index used by createReportMaster, so these are the values from
            // the third set of the list given when the master was created.
            pstmt = connection.prepareStatement(selectMasterFilePaths);
            pstmt.setInt(1, masterId);
            resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                st.add(resultSet.getString(1));
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when getting report file paths [Master ID: " + masterId + "].", e);
        } finally {
            closeStatement(pstmt);
            closeResultSet(resultSet);
            closeConnection();
        }

        return st;
    }

    /**
     * Marks the report tables to be deleted 
     * @param status int
     * @param staleInterval int stale interval in minutes
     */
    public void markReportTablesToDelete (int status, int staleInterval) {
        ResultSet resultSet = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        try {
            ensureConnection();

            // One timestamp is shared by both marking steps, so every master marked by this call
            // gets the same mark time.
            String sqlDate = DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss");
            
            // Mark abandoned tables, as indicated by an access timestamp older than the stale interval
            pstmt2 = connection.prepareStatement(markStaleMastersDeleted);
            // Step one marks abandoned masters: status 2 with no mark and an access time older
            // than staleInterval minutes become status 3.
            pstmt2.setInt(1,3);
            pstmt2.setString(2,sqlDate);
            pstmt2.setInt(3, staleInterval);
            pstmt2.setInt(4,2);
            pstmt2.execute();

            // Keep the two most recently accessed tables, marking any older ones
            pstmt = connection.prepareStatement(selectMasterIdsForStatus);
            // Step two skips the two most recently accessed unmarked masters with the given status
            // and returns the rest; masters marked in step one already have a mark time and are
            // not returned again.
            pstmt.setInt(1, status);
            pstmt.setInt(2,2);

            resultSet = pstmt.executeQuery();
            pstmt1 = connection.prepareStatement(updateMasterDeleted);

            // Each returned master is marked with status 3 and the shared timestamp;
            // dropExpiredReportTables drops it once the mark is over ten minutes old.
            while (resultSet.next()) {
                pstmt1.setString(1,sqlDate);
                pstmt1.setInt(2,3);
                pstmt1.setInt(3,resultSet.getInt("id"));
                pstmt1.executeUpdate();
            }
        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when marking report tables to delete", e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeStatement(pstmt1);
            closeStatement(pstmt2);
            closeConnection();
        }
    }

    /**
     * This method drops tables that are expired.
     */
    public ArrayList dropExpiredReportTables()  {
        
        PreparedStatement pstmt=null;
        PreparedStatement pstmt1=null;
        ArrayList ids=new ArrayList();
        ResultSet resultSet = null;
        Statement stmt = null;
        try {
            ensureConnection();
            stmt = connection.createStatement();
            // Only masters marked more than ten minutes ago are read.
            resultSet = stmt.executeQuery(selectExpiredMasters);
            pstmt=connection.prepareStatement(deleteMasterByTableName);
            // Ids of exports still in progress are read on this same connection before the loop so
            // their tables are skipped.
            ArrayList exportReporters = getInProgressExportReport();
            while(resultSet.next()){
                // A master whose id appears among the in-progress export ids keeps its table and
                // its rpt_master row for a later run.
                if(exportReporters.size() > 0 && exportReporters.contains(resultSet.getString("id"))){
                    continue;
                }
                ids.add(resultSet.getString("id"));
                String tbName=resultSet.getString("table_name");
                pstmt.setString(1,tbName);
                // The rpt_master row is deleted before the table is dropped; if the DROP fails,
                // the loop ends, and earlier ids in the list are returned.
                pstmt.executeUpdate();
                closeStatement(pstmt1);
                // A new statement is prepared for each DROP because the table name is part of the
                // SQL text; the previous one is closed first.
                pstmt1=connection.prepareStatement(dropTableSql + tbName);
                pstmt1.executeUpdate();
            }

        } catch (Exception e) {
            Logger.getLogger(ReportingActionDAO.class).error("Error occured when dropRptTables.",e);
        } finally {
            closeResultSet(resultSet);
            closeStatement(pstmt);
            closeStatement(stmt);
            closeStatement(pstmt1);
            closeConnection();
        }
        return ids;
    }

    /**
     * Returns the minimum initial file size
     * @return long
     */
    public long getInitFileSize() {
        try {
            SysConfigDAO configDAO = new SysConfigDAO();
            String value = configDAO.getConstantValue("sys_report", "init_file_size");
            // A missing or empty value gives 0; a non-numeric value makes Long.parseLong throw
            // NumberFormatException, which is not caught here.
            if (value == null || "".equals(value)) {
                return 0;
            } else {
                return Long.parseLong(value);
            }
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when getting generated report table status", e);
        }
        return 0;
    }

    /**
     * Sets the minimum initial file size
     * @param Size long
     */
    public void setInitFileSize(long Size) {
        try {
            SysConfigDAO configDAO = new SysConfigDAO();
            // The size is stored as text under sys_report and init_file_size, the same key
            // getInitFileSize reads back.
            configDAO.updateConstantValue(String.valueOf(Size), "sys_report", "init_file_size");
        } catch (SQLException e) {
            Logger.getLogger(ReportingActionDAO.class).error("Exception occurred when getting generated report table status", e);
        }
    }

}
