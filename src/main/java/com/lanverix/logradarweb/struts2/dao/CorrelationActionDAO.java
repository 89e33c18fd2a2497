/*
 * Reads and writes correlation definitions for a web layer: a corr_main header row, its corr_rule
 * rows and, when the action code is "1", its corr_alert_rec recipient rows. It also supplies
 * lookup data for the screens: rule names, actions, admin users and groups. Every public method
 * gets the inherited connection with ensureConnection, closes its statements and calls
 * releaseConnection in finally. Failures are logged, never rethrown, and become an empty or null
 * result or a negative code. Insert and update turn off auto-commit and pass the same connection
 * to private helpers, so header, recipients and rules commit or roll back together.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.CorrMainDTO;
import com.lanverix.logradarweb.struts2.dto.CorrRuleDTO;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Random;

public class CorrelationActionDAO extends BaseDAO {
	private static final String selectRuleListSql = " SELECT rule_index, rule_name FROM rule_main";
	private static final String selectAllCorrActionsSql =  " SELECT * FROM corr_action";
	
	/**
	 * VALUES lists no column names, so the nine placeholders must follow corr_main's column order;
	 * getCorrelation reads the same order by position.
	 */
	private static final String insertCorrMainSql = " INSERT INTO corr_main VALUES(?,?,?,?,?,?,?,?,?)";
	private static final String insertCorrRuleSql = " INSERT INTO corr_rule VALUES(?,?,?,?,?)";
	private static final String insertAlertRecordSql = " INSERT INTO corr_alert_rec VALUES(?,?)";
	
	/**
	 * Inner join grouped by corr_key, so a correlation with no corr_rule rows is left out; freq is
	 * the largest overall_frequency among its rules.
	 */
	private static final String selectCorrSummarySql = " SELECT corr_index, corr_name, corr_desc, severity_level, status, max(overall_frequency) as freq "
		+ "  FROM corr_main a , corr_rule b "
		+ " WHERE a.corr_index = b.corr_key"
		+ " group by b.corr_key";
	
	private static final String selectCorrMainByIdSql =  " SELECT * FROM corr_main WHERE corr_index = ?";
	private static final String selectCorrRulesSql =  " SELECT rule_key, threshold, rule_condition, overall_frequency FROM corr_rule WHERE corr_key = ?";
	private static final String selectMaxCorrIndexSql =  " SELECT MAX(corr_index) FROM corr_main";
	private static final String selectCorrMainByNameSql =  " SELECT * FROM corr_main WHERE corr_name = ?";
	private static final String selectRuleNameSql =  " SELECT rule_name FROM rule_main WHERE rule_index = ?";
	private static final String selectAlertAdminIdsSql =  " SELECT adminid FROM corr_alert_rec WHERE corr_key = ?";
	private static final String selectCorrIndexesByGroupingSql =  " SELECT corr_index  FROM corr_main WHERE rule_grouping = ?";
	private static final String selectCorrStatusSql =  " SELECT status FROM corr_main WHERE corr_index = ?";
		
	private static final String deleteCorrMainSql =  " DELETE FROM corr_main WHERE corr_index = ?";
	private static final String deleteAlertRecordsSql =  " DELETE FROM corr_alert_rec WHERE corr_key = ?";
	private static final String deleteCorrRulesSql =  " DELETE FROM corr_rule WHERE corr_key = ?";
	
	private static final String updateCorrMainSql =  " UPDATE corr_main SET corr_name = ?, corr_desc = ?, severity_level = ?, alert_name = ?, " +
			"action_key = ?, rule_grouping = ?, rule_grouping_for_display = ?, status = ? WHERE corr_index = ?";
	
	/**
	 * Same text as selectCorrStatusSql; fetchCorrStatus uses this one and getCorrStatus the other.
	 */
	private static final String selectCorrStatusByIndexSql =  " SELECT status FROM corr_main WHERE corr_index = ?";
	private static final String updateCorrStatusSql =  " UPDATE corr_main SET status = ? WHERE corr_index = ?";
	
	private static final String selectNonMasterAdminsSql = " SELECT adminid, name, groupid FROM sys_admin WHERE adminid <> 'master'";
	private static final String selectGroupIdsSql = " SELECT groupid FROM adm_group";
	
	private static final String countActiveCorrSql = " SELECT COUNT(*) FROM corr_main WHERE status='Active'";
		
	/**
	 * Returns rule_index mapped to rule_name. searchCriteria is spliced between the FROM and the
	 * ORDER BY, so it must be SQL text valid there. The LinkedHashMap keeps the name order. On an
	 * SQL error it returns whatever rows were read so far.
	 */
	public LinkedHashMap<String,String> getRuleMap(String searchCriteria){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
				
		LinkedHashMap<String,String> ruleMap = new LinkedHashMap<String,String>();
		try{
			ensureConnection();
			sql = selectRuleListSql + searchCriteria + " ORDER BY rule_name";
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			
			while(rs.next())
				ruleMap.put(rs.getString(1), rs.getString(2));
			
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving index and rule [Criteria: " + searchCriteria + "].", e);
			return ruleMap;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}				
		return ruleMap;
	}	
	/**
	 * Each row of the grouped summary query becomes one CorrMainDTO. Alert name, action, rules and
	 * recipients are left unset, so this list is only good for display.
	 */
	public ArrayList<CorrMainDTO> getCorrelations(){
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		CorrMainDTO corrMain = null;
		
		ArrayList<CorrMainDTO> corrList = new ArrayList<CorrMainDTO>();
		try{
			ensureConnection();
			ps = connection.prepareStatement(selectCorrSummarySql);
			rs = ps.executeQuery();
			
			while(rs.next()){
				corrMain = new CorrMainDTO();				
				corrMain.setStrID(rs.getString(1));
				corrMain.setStrName(rs.getString(2));
				corrMain.setStrDesc(rs.getString(3));
				corrMain.setStrSeverity(rs.getString(4));
				corrMain.setStrStatus(rs.getString(5));
				corrMain.setStrMaxFreq(rs.getString(6));				
				corrList.add(corrMain);
			}
			
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving correlation list.", e);
			return corrList;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}				
		return corrList;
	}	
	
	
		
	
	/**
	 * SELECT * is read by position, so the map goes from the first corr_action column to the
	 * second, ordered by action_name; searchCriteria is spliced in before the ORDER BY.
	 */
	public LinkedHashMap<String,String> getCorrActionMap(String searchCriteria ){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
				
		LinkedHashMap<String,String> actionMap = new LinkedHashMap<String,String>();
		try{
			ensureConnection();
			sql = selectAllCorrActionsSql + searchCriteria + " ORDER BY action_name";
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			
			while(rs.next())
				actionMap.put(rs.getString(1), rs.getString(2));
			
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving correlation action (log, email alert)[Criteria: " + searchCriteria  + "].", e);
			return actionMap;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}				
		return actionMap;
	}	
		
	/**
	 * MAX on an empty corr_main gives one row holding SQL NULL, so the result is null both then
	 * and on error.
	 */
	public String getMaxCorrID(){		
		PreparedStatement ps = null;
		ResultSet rs = null;		
		String maxID = null;
		try{
			ensureConnection();			
			ps = connection.prepareStatement(selectMaxCorrIndexSql);			
			rs = ps.executeQuery();
			
			if(rs.next()){				
				maxID = rs.getString(1);
				}
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving maximum correlation index.", e);
			return maxID;
		}finally{
			close(rs); close(ps);			
			releaseConnection();
		}				
		return maxID;
	}
	
	
	/**
	 * Builds a candidate "CR" plus a number from nextInt(9999), 0 to 9998, with width 6 - 2 = 4
	 * and fill '0'. It then looks the candidate up in corr_main.
	 */
	public String generateUniqueCorrID(Connection con){		
		PreparedStatement ps = null;
		ResultSet rs = null;
		Random gen = new Random();
		String genIndex = null;
		try{
			// The test is on the inherited connection field, not on con: con is only adopted when
			// the field is already set.
			if(connection == null){
				ensureConnection();
			}else{
				this.connection = con;
			}
			ps = connection.prepareStatement(selectCorrMainByIdSql);
			genIndex = "CR" + DataTypeConversionUtil.convertIntToString(gen.nextInt(9999), 6 - "CR".length(), 0, '0');
			
			ps.setString(1, genIndex);
			rs = ps.executeQuery();
			
			// The generated index is already taken, so try another one
			if(rs.next()){
				// On a hit it calls itself with the same connection and returns that result. It
				// keeps going until an unused ID comes back or an exception makes it return null.
				genIndex = generateUniqueCorrID(connection);				
			}
		}catch(Exception e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving maximum correlation index.", e);
			return null;
		}finally{
			close(rs); close(ps);			
			releaseConnection();
		}				
		return genIndex;
	}
	
	/**
	 * Returns 0 when header, recipients and rules all commit. It returns -1 when the exception
	 * text holds "Duplicate entry ", and -2 for any other failure, after a rollback.
	 */
	public int insertCorrelation(CorrMainDTO corrMain){
		
		PreparedStatement ps = null;
		
		try{
			ensureConnection();
			// With auto-commit off, nothing written below is visible until the commit, so a failed
			// rule insert also undoes the header row.
			connection.setAutoCommit(false);
			
			ps = connection.prepareStatement(insertCorrMainSql);
			
			
			ps.setString(1, corrMain.getStrID());
			ps.setString(2, corrMain.getStrName());
			ps.setString(3, corrMain.getStrDesc());
			ps.setString(4, corrMain.getStrSeverity());
			ps.setString(5, corrMain.getStrAlertName());
			ps.setString(6, corrMain.getStrAction());
			ps.setString(7, corrMain.getStrRuleGrouping());
			ps.setString(8, corrMain.getStrRuleGroupingForDisplay());
			ps.setString(9, corrMain.getStrStatus());
			
			ps.executeUpdate();
			// A null action code throws NullPointerException here, which the catch below turns
			// into a rollback and -2.
			if(corrMain.getStrAction().equals("1")){
				insertAlertRecipients(corrMain.getStrID(), corrMain.getArrNotify(), connection);
			}
			insertCorrRules(connection,  corrMain.getStrID(), corrMain.getArrRules());
			
			this.connection.commit();
		}catch (Exception e) {
			try{
				connection.rollback();
			}catch (SQLException e1){
				Logger.getLogger(CorrelationActionDAO.class).error("Error occured when rollback in insertCorrelation method's catch block.", e);
			}
			
			// Duplicates are detected only by searching the exception's text for that phrase, so a
			// driver with other wording falls into the -2 branch.
			if (e.toString().indexOf("Duplicate entry ") != -1){
				Logger.getLogger(CorrelationActionDAO.class).error("Error occured due to duplicate entry in insertCorrelation method's catch block.", e);
				return -1;				
			}else{
				Logger.getLogger(CorrelationActionDAO.class).error("Unknown error in insertCorrelation method's catch block.", e);
				return -2;
			}
		}finally{
			close(ps);
			releaseConnection();	
		}
		
		return 0;
	}
	
	/**
	 * Batches one (corrID, trimmed admin id) row per recipient and runs them in one executeBatch
	 * on the caller's connection. It does not commit; a null list throws NullPointerException to
	 * the caller.
	 */
	private void insertAlertRecipients(String corrID, ArrayList<String> recipients, Connection con) throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			if(con == null)
				ensureConnection();
			
			ps = con.prepareStatement(insertAlertRecordSql);	
			
			for(int i = 0; i<recipients.size(); i++){
				ps.setString(1, corrID);
				ps.setString(2, recipients.get(i).trim());
				ps.addBatch();
			}	
			ps.executeBatch();			
		}finally{
			close(ps); close(rs);
		}
		
	}
	
	/**
	 * A null or empty rule list writes nothing and prepares no statement. Otherwise each rule adds
	 * one batched row in the corr_rule column order, and the caller commits.
	 */
	private void insertCorrRules(Connection con, String corrID, ArrayList<CorrRuleDTO> arrRules) 
	throws SQLException{
		PreparedStatement ps = null;
		CorrRuleDTO rule = null;
		
		try{
			if(arrRules != null && arrRules.size() > 0){		
		
				ps = con.prepareStatement(insertCorrRuleSql);
				for(int i = 0; i<arrRules.size(); i++){
					rule = arrRules.get(i);
					ps.setString(1, corrID);
					ps.setString(2, rule.getStrRuleID());
					ps.setString(3, rule.getStrThreshold());
					ps.setString(4, rule.getStrRuleCond());
					ps.setString(5, rule.getStrFrequency());
				
				
					ps.addBatch();
				}
				ps.executeBatch();
			}		
		}finally{
			close(ps);
		}
	}
	
	/**
	 * Returns an empty DTO, not null, when no row has this index, and returns null on any
	 * exception. The header is read by position. Column 7 (rule_grouping) is skipped, so only the
	 * display form is filled.
	 */
	public CorrMainDTO getCorrelation(String corrID){
		PreparedStatement ps = null;
		ResultSet rs = null;
		CorrMainDTO corrMain = new CorrMainDTO();
		
		try{
			ensureConnection();

			ps = connection.prepareStatement(selectCorrMainByIdSql);			
			ps.setString(1, corrID);			
			rs = ps.executeQuery();
			
			if(rs.next()){				
				corrMain.setStrID(rs.getString(1));
				corrMain.setStrName(rs.getString(2));
				corrMain.setStrDesc(rs.getString(3));
				corrMain.setStrSeverity(rs.getString(4));
				corrMain.setStrAlertName(rs.getString(5));
				corrMain.setStrAction(rs.getString(6));
				corrMain.setStrRuleGroupingForDisplay(rs.getString(8));
				corrMain.setStrStatus(rs.getString(9));
				// Recipients are loaded only for action "1", matching how insertCorrelation and
				// updateCorrelation store them. Rules are always loaded, on the same connection.
				if(corrMain.getStrAction().equals("1")){
					corrMain.setArrNotify(getAlertRecipients(corrID, connection));
				}
				corrMain.setArrRules(getCorrRules(corrID, connection));
				
			}
		}catch(Exception e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving correlation detail [ID: " + corrID + "].", e);
			return null;
		}finally{
			close(rs); close(ps);			
			releaseConnection();
		}				
		return corrMain;
	}
		
	/**
	 * Returns null, not an empty list, when the correlation has no recipient rows.
	 */
	private ArrayList<String> getAlertRecipients(String corrID, Connection con) throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		ArrayList<String> recipients = null;
		
		try{
			if(con == null)
				ensureConnection();
			
			ps = con.prepareStatement(selectAlertAdminIdsSql);
			ps.setString(1, corrID);
			rs = ps.executeQuery();
			if(rs.next()){
				recipients = new ArrayList<String>();
				do{					
					recipients.add(rs.getString(1));
				}while(rs.next()); 
			}		
		}finally{
			close(rs); close(ps);
		}
		
		return recipients;		
	}
	
	/**
	 * When con is null the method opens its own connection, so it can be called on its own or from
	 * getCorrelation. It gives null both when there are no rules and on error, and copies the four
	 * selected columns into each CorrRuleDTO.
	 */
	public ArrayList<CorrRuleDTO> getCorrRules(String corrID, Connection con){
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		CorrRuleDTO rule = null;
		
		ArrayList<CorrRuleDTO> arrRules = null;
		try{
			if(con == null){
				ensureConnection();
				con = this.connection;
			}	
			
			ps = con.prepareStatement(selectCorrRulesSql);
			ps.setString(1, corrID);
			rs = ps.executeQuery();
			if(rs.next()){
				arrRules = new ArrayList<CorrRuleDTO>();
				do{
					rule = new CorrRuleDTO();
					rule.setStrRuleID(rs.getString(1));
					rule.setStrThreshold(rs.getString(2));
					rule.setStrRuleCond(rs.getString(3));
					rule.setStrFrequency(rs.getString(4));
					
					arrRules.add(rule);
				}while(rs.next());
			}			
		}catch(Exception e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving correlation rule detail [ID: " + corrID + "].", e);
			return null;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}
		return arrRules;
	}
	
	/**
	 * Rewrites the header and then replaces recipients and rules by deleting and re-inserting, all
	 * in one transaction. It returns 0 on commit. It returns -1 for a duplicate-entry error, and
	 * -2 when no header row matched or on any other failure.
	 */
	public int updateCorrelation(CorrMainDTO corrMain){
		PreparedStatement ps = null;
		int rowsAffected = 0;
		
		try{
			ensureConnection();
			connection.setAutoCommit(false);
			
			ps = connection.prepareStatement(updateCorrMainSql);
			
			ps.setString(1, corrMain.getStrName());
			ps.setString(2, corrMain.getStrDesc());
			ps.setString(3, corrMain.getStrSeverity());
			ps.setString(4, corrMain.getStrAlertName());
			ps.setString(5, corrMain.getStrAction());
			ps.setString(6, corrMain.getStrRuleGrouping());
			ps.setString(7, corrMain.getStrRuleGroupingForDisplay());
			ps.setString(8, corrMain.getStrStatus());
			ps.setString(9, corrMain.getStrID());
			
			if(ps.executeUpdate() > 0){
				// Old recipients are deleted even when the new action is not "1", so switching
				// away from alerts drops them.
				deleteAlertRecipients(corrMain.getStrID(), connection);
				if(corrMain.getStrAction().equals("1")){
					insertAlertRecipients(corrMain.getStrID(), corrMain.getArrNotify(), connection);
				}			
				// executeUpdate returns a count of zero or more, so this delete result also serves
				// as the gate for re-inserting the rules.
				rowsAffected = deleteCorrRules(corrMain.getStrID(), connection);
				if(rowsAffected >= 0){
					insertCorrRules(connection, corrMain.getStrID(), corrMain.getArrRules()); 
					connection.commit();
					// After the commit, the rule-delete count is reset so callers get 0 for
					// success rather than a row count.
					rowsAffected = 0;
				}else{
					rowsAffected = -2;
					Logger.getLogger(CorrelationActionDAO.class).debug("no rows deleted");
				}
			}else{
				rowsAffected = -2;
				Logger.getLogger(CorrelationActionDAO.class).debug("no rows updated");
			}
					
			
		}catch (Exception e) {
			try{
				connection.rollback();
			}catch (SQLException e1){
				Logger.getLogger(CorrelationActionDAO.class).error("Error occured when rollback in updateCorrelation method's catch block.", e);
			}
			
			if (e.toString().indexOf("Duplicate entry ") != -1){
				Logger.getLogger(CorrelationActionDAO.class).error("Error occured due to duplicate entry in updateCorrelation method's catch block.", e);
				return -1;				
			}else{
				Logger.getLogger(CorrelationActionDAO.class).error("Unknown error in updateCorrelation method's catch block.", e);
				return -2;
			}
		}finally{
			close(ps);
			releaseConnection();
		}
		
		return rowsAffected;
	}
	
	/**
	 * Deletes every recipient row for the correlation on the caller's connection; it does not
	 * commit.
	 */
	private void deleteAlertRecipients(String corrID, Connection con) throws SQLException{
		PreparedStatement ps = null;
		
		try{
			if(con == null)
				ensureConnection();
			
			ps = con.prepareStatement(deleteAlertRecordsSql);
			ps.setString(1, corrID);
			
			ps.executeUpdate();			
		}finally{
			close(ps);
		}
	}
	
	/**
	 * Returns how many corr_rule rows were removed; the caller's transaction decides whether the
	 * delete sticks.
	 */
	private int deleteCorrRules(String corrID, Connection con) throws SQLException{
		PreparedStatement ps = null;
		
		try{
			
			ps = con.prepareStatement(deleteCorrRulesSql);
			ps.setString(1, corrID);
			
			return ps.executeUpdate();			
		}finally{
			close(ps);
		}
		
	}

	/**
	 * True if any corr_main row already has this exact name. An error also yields false, so a
	 * failed check reads the same as a free name.
	 */
	public boolean existsCorrelationName(String corrName){
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try{
			ensureConnection();
						
			ps = connection.prepareStatement(selectCorrMainByNameSql);
			ps.setString(1, corrName);
			
			rs = ps.executeQuery();
			return rs.next() ? true : false;
					
		}catch(Exception e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when checking for correlation duplicate name.", e);
			return false;
		}finally{
			close(rs); close(ps);			
			releaseConnection();
		}	
		
	}
	
	/**
	 * Removes only the corr_main row; nothing here touches corr_rule or corr_alert_rec. It returns
	 * true even when no row matched, and false only on an exception.
	 */
	public boolean deleteCorrelation(String corrIndex){		
		PreparedStatement ps = null;
		
		try{
			ensureConnection();			
			ps = connection.prepareStatement(deleteCorrMainSql);
			
			ps.setString(1, corrIndex);
			ps.executeUpdate();				
		}catch(Exception e){			
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when deleting correlation [ID: " + corrIndex + "].", e);
			return false;
		}finally{
			close(ps);
			releaseConnection();
		}
		
		return true;		
	}
	
	
	/**
	 * Fills each rule's name in place, running one prepared query per rule. A rule whose index is
	 * not in rule_main keeps its existing name. If an error happens partway, the rules already
	 * done stay filled.
	 */
	public void fillRuleNames(ArrayList<CorrRuleDTO> arrRules){
		PreparedStatement ps = null;
		ResultSet rs = null;
		CorrRuleDTO rule = null;
		try{
			ensureConnection();
			ps = connection.prepareStatement(selectRuleNameSql);
			
			for(int i = 0; i < arrRules.size() ; i++){
				rule = arrRules.get(i);
				ps.setString(1, rule.getStrRuleID());
				// Re-executing the same statement closes the previous ResultSet, so only the last
				// one needs closing in finally.
				rs = ps.executeQuery();
				if(rs.next()){
					rule.setStrRuleName(rs.getString(1));
				}
			}
		}catch(Exception e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving rule name.", e);
			return;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}
	}	
	
	/**
	 * editCorrIndex is appended right after "rule_grouping = ?", so it must be SQL that continues
	 * the WHERE clause. The result is null when nothing matches.
	 */
	public ArrayList<String> getCorrIDsByRuleGrouping(String ruleGrouping, String editCorrIndex){
		ArrayList<String> corrIDs =  null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
				
		try{
			ensureConnection();
			sql = selectCorrIndexesByGroupingSql + editCorrIndex; 
			ps = connection.prepareStatement(sql);
			ps.setString(1, ruleGrouping);			
			rs = ps.executeQuery();
			
			if(rs.next()){
				corrIDs = new ArrayList<String>();
				do{					
					corrIDs.add(rs.getString(1));
				}while(rs.next());				
			}
		}catch(Exception e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving correlations with identical rule [Rule Grouping: " + ruleGrouping 
					+ ", Criteria: " + editCorrIndex + "].", e);
			return corrIDs;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}	
		return corrIDs;
	}
	
	/**
	 * Same lookup as fetchCorrStatus: null when the index is unknown or on error.
	 */
	public String getCorrStatus(String corrID){
		String corrStatus =  null;
		PreparedStatement ps = null;
		ResultSet rs = null;						
		
		try{
			ensureConnection();
			ps = connection.prepareStatement(selectCorrStatusSql);
			ps.setString(1, corrID);			
			rs = ps.executeQuery();
			
			if(rs.next()){
				corrStatus = rs.getString(1);				
			}
		}catch(Exception e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving correlation status [ID: " + corrID + "].", e);
			return corrStatus;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}	
		return corrStatus;
	}
	
	/**
	 * Maps each groupid to itself, ordered by groupid. An "0" to "All" entry is put first, but
	 * only when at least one group exists, so no groups gives an empty map.
	 */
	public LinkedHashMap<String,String> getUserGroups(String searchCriteria){
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
				
		LinkedHashMap<String,String> groups = new LinkedHashMap<String,String>();
		try{
			ensureConnection();
			st = connection.createStatement();
			sql = selectGroupIdsSql + searchCriteria + " ORDER BY groupid";
			rs = st.executeQuery(sql );
			
			if(rs.next()){
				groups.put("0", "All");
				do{
					groups.put(rs.getString(1), rs.getString(1));
				}while(rs.next());
			}
			
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving user groups [Criteria: " + searchCriteria + "].", e);
			return groups;
		}finally{
			close(rs); close(st);
			releaseConnection();
		}				
		return groups;
	}
	
	/**
	 * One Hashtable per admin other than 'master', keyed item, item_name and parent. Hashtable
	 * rejects null values, so a null name or group throws NullPointerException, which the
	 * SQLException catch does not handle.
	 */
	public ArrayList<Hashtable<String, String>> getUserList(){
		Statement st = null;
		ResultSet rs = null;
		Hashtable<String,String> items = null;		
		ArrayList<Hashtable<String, String>> listAsArrayList = new ArrayList<Hashtable<String, String>>();
		
		try{
			ensureConnection();

			st = connection.createStatement();
			rs = st.executeQuery(selectNonMasterAdminsSql);
			
			while(rs.next()){
				items = new Hashtable<String, String>();
				
				items.put("item", rs.getString(1));
				items.put("item_name", rs.getString(2));	
				items.put("parent", rs.getString(3));				
				
				listAsArrayList.add(items);				
			}
		
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving user list.", e);
			return listAsArrayList;
		}finally{
			close(rs); close(st);
			releaseConnection();
		}		
		return listAsArrayList;		
	}
	
	/**
	 * Maps adminid to name for non-master admins. searchCriteria follows the existing WHERE
	 * condition, so it must continue that clause, and no ordering is applied.
	 */
	public LinkedHashMap<String,String> getUserMap(String searchCriteria ){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
				
		LinkedHashMap<String,String> userMap = new LinkedHashMap<String,String>();
		try{
			ensureConnection();
			sql = selectNonMasterAdminsSql + searchCriteria;
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			
			while(rs.next())
				userMap.put(rs.getString(1), rs.getString(2));
			
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving selected user list [Criteria: " + searchCriteria + "].", e);
			return userMap;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}				
		return userMap;
	}
	
	
	/**
	 * Errors are only logged; the caller gets no sign of whether a row was changed.
	 */
	public void updateCorrStatus(String corrID, String status){
		PreparedStatement ps = null;
		try{
			ensureConnection();
			ps = connection.prepareStatement(updateCorrStatusSql);
			ps.setString(1, status);
			ps.setString(2, corrID);
			
			ps.executeUpdate();			
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when updating correlation status [ID: " + corrID + ", Status: " + status + "].", e);			
			return;
		}finally{
			close(ps);
			releaseConnection();
		}
	}
	
	/**
	 * Uses a ternary so a missing row gives null without a second branch; errors also give null.
	 */
	public String fetchCorrStatus(String corrID){	
		
		PreparedStatement ps = null;
		ResultSet rs = null;		
				
		try{
			ensureConnection();
			
			ps = connection.prepareStatement(selectCorrStatusByIndexSql);
			ps.setString(1, corrID);

			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
					
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving correlation status [ID: " + corrID + "].", e);
			return null;
		}finally{
			close(rs); close(ps);			
			releaseConnection();
		}	
	}
	
	/**
	 * Each Hashtable holds three entries: the rule index mapped to its name, plus the same pair
	 * under item and item_name. The result is null when rule_main is empty.
	 */
	public ArrayList<Hashtable<String, String>> getAllRules(){
		PreparedStatement ps = null;
		ResultSet rs = null;
		Hashtable<String, String> ruleItem = null;		
		ArrayList<Hashtable<String, String>> arrRules = null;
		
		try{
			ensureConnection();
			ps = connection.prepareStatement(selectRuleListSql);
			
			rs = ps.executeQuery();
			if(rs.next()){
				arrRules = new ArrayList<Hashtable<String, String>>();
				do{
					ruleItem = new Hashtable<String, String>();
					ruleItem.put(rs.getString(1), rs.getString(2));
					ruleItem.put("item", rs.getString(1));
					ruleItem.put("item_name", rs.getString(2));					
					arrRules.add(ruleItem);
				}while(rs.next());
				
			}
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when retrieving rules.", e);
			return arrRules;
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}
		return arrRules;
	}
	
	/**
	 * COUNT(*) is read as text and parsed; the count stays 0 if the query fails.
	 */
	public int getActiveCorrelationCount(){
		int corrCount = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try{
			ensureConnection();
			ps = connection.prepareStatement(countActiveCorrSql);
			rs = ps.executeQuery();

			if(rs.next()){
				corrCount = Integer.parseInt(rs.getString(1));
			}
		}catch(SQLException e){
			Logger.getLogger(CorrelationActionDAO.class).error("Error occured when getting active correlation count.", e);
		}finally{
			close(rs); close(ps);
			releaseConnection();
		}
		
		return corrCount;
	}   

}
