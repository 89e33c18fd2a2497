/*
 * getAllCorrelations AND getSingleCorrelation SHARE loadCorrelations, WHICH QUERIES THE RECIPIENTS
 * AND RULES OF EACH CORRELATION ROW; loadRule THEN QUERIES EVERY CRITERIA TABLE AND THE PREDEFINED
 * GROUPS. EVERY QUERY GOES THROUGH query, WHICH OPENS THE INHERITED CONNECTION ON FIRST USE AND
 * LEAVES IT OPEN, SO THE NESTED QUERIES SHARE IT UNTIL THE PUBLIC METHOD CLOSES IT IN ITS finally.
 * ON AN SQLException THE ERROR IS LOGGED AND WHAT WAS READ SO FAR IS RETURNED.
 */
package com.lanverix.correlation.dao;

import com.lanverix.correlation.dto.CorrelationDTO;
import com.lanverix.correlation.dto.RuleDTO;
import com.lanverix.logging.core.Logger;
import com.lanverix.repository.common.BaseDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * READS THE ACTIVE CORRELATIONS WITH THEIR RULES, CRITERIA AND RECIPIENTS, AND THE SMTP SETTINGS,
 * OVER THE DEFAULT POOL.
 */
public class CorrelationDAO extends BaseDAO {

	/**
	 * AN INNER JOIN ON action_key, SO AN ACTIVE CORRELATION WITH NO corr_action ROW IS LEFT OUT;
	 * THE COLUMN ORDER MATCHES row[0] TO row[8] IN loadCorrelations.
	 */
	private static final String SELECT_CORRELATIONS_SQL = " SELECT a.corr_index, a.corr_name, a.corr_desc, a.severity_level, a.alert_name, b.reflect_method, "
			+ "a.action_key, a.rule_grouping, a.status FROM corr_main a, corr_action b WHERE a.action_key = b.action_key AND a.status = 'Active'";
	/**
	 * THE COLUMN ORDER MATCHES row[0] TO row[5] IN loadRule.
	 */
	private static final String SELECT_RULES_SQL = " SELECT b.rule_index, b.rule_name, b.rule_desc, a.threshold, a.rule_condition, a.overall_frequency "
			+ "FROM corr_rule a, rule_main b WHERE a.rule_key = b.rule_index AND a.corr_key = ?";
	private static final String SELECT_RECIPIENT_EMAILS_SQL = " SELECT b.email FROM corr_alert_rec a, sys_admin b WHERE a.adminid = b.adminid AND a.corr_key = ?";
	private static final String SELECT_EMAIL_PROPERTIES_SQL = " SELECT const_name, const_val FROM sys_config WHERE system_name = ?";
	/**
	 * THE SECOND PARAMETER IS THE GROUP TYPE: "si" OR "di" HERE, "sp" OR "dp" FOR PORTS.
	 */
	private static final String SELECT_PREDEFINED_IPS_SQL = " SELECT b.predefined_ip FROM rule_predefined_settings a, corr_mgmt_ip b "
			+ "WHERE a.predefined_value = b.ip_index AND a.rule_key = ? AND a.predefined_type = ?";
	private static final String SELECT_PREDEFINED_PORTS_SQL = " SELECT b.predefined_ports FROM rule_predefined_settings a, corr_mgmt_port b "
			+ "WHERE a.predefined_value = b.port_index AND a.rule_key = ? AND a.predefined_type = ?";
	private static final String SELECT_RELATED_KEYWORDS_SQL = " SELECT b.related_keyword_name FROM rule_related_keyword a, corr_mgmt_related_keyword b "
			+ "WHERE a.related_keyword_key = b.related_keyword_index AND a.rule_key = ?";
	// CRITERIA TABLES: rule_key, THEN ONE VALUE A ROW
	private static final String[] CRITERIA_TABLES = { "rule_ext_code", "rule_device", "rule_src_ip", "rule_dest_ip", "rule_src_host", "rule_dest_host",
			"rule_src_port", "rule_dest_port", "rule_pck_sent", "rule_pck_rec", "rule_byte_sent", "rule_byte_rec", "rule_keyword", "rule_log_sev",
			"rule_pattern", "rule_username" };

	public ArrayList getAllCorrelations() {
		// A NULL PARAMETER BINDS NOTHING, SO THE QUERY RUNS WITHOUT PLACEHOLDERS.
		return loadCorrelations(SELECT_CORRELATIONS_SQL, null);
	}

	public ArrayList getSingleCorrelation(String corrId) {
		// THE ADDED FILTER IS THE ONLY PLACEHOLDER, SO corrId IS BOUND AS PARAMETER 1.
		return loadCorrelations(SELECT_CORRELATIONS_SQL + " AND a.corr_index = ?", corrId);
	}

	public Hashtable getEmailProperties() {
		Hashtable htEmailProps = new Hashtable();
		try {
			for (String[] row : query(SELECT_EMAIL_PROPERTIES_SQL, "sys_email")) {
				// HASHTABLE REFUSES NULL VALUES, SO A NULL SETTING IS STORED AS AN EMPTY STRING.
				htEmailProps.put(row[0], row[1] == null ? "" : row[1]);
			}
		} catch (SQLException e) {
			Logger.getLogger(CorrelationDAO.class).error("Error occured when retrieving email properties.", e);
		} finally {
			closeConnection();
		}
		return htEmailProps;
	}

	private ArrayList loadCorrelations(String sql, String corrId) {
		ArrayList<CorrelationDTO> alCorrelation = new ArrayList<CorrelationDTO>();
		try {
			// query READS ALL ROWS AND CLOSES ITS RESULT SET BEFORE RETURNING, SO THE NESTED
			// QUERIES BELOW CAN RUN ON THE SAME CONNECTION.
			for (String[] row : query(sql, corrId)) {
				CorrelationDTO corr = new CorrelationDTO();
				corr.setStrCorrID(row[0]);
				corr.setStrCorrName(row[1]);
				corr.setStrCorrDesc(row[2]);
				corr.setStrSeverityLevel(row[3]);
				corr.setStrAlert(row[4]);
				corr.setStrAction(row[5]);
				corr.setStrActionKey(row[6]);
				corr.setStrRuleGrouping(row[7]);
				corr.setStrStatus(row[8]);
				ArrayList<String> emails = new ArrayList<String>();
				for (String[] email : query(SELECT_RECIPIENT_EMAILS_SQL, row[0])) {
					emails.add(email[0]);
				}
				corr.setAstrReceipientEmails(emails.toArray(new String[emails.size()]));
				Hashtable<String, RuleDTO> htRules = new Hashtable<String, RuleDTO>();
				for (String[] ruleRow : query(SELECT_RULES_SQL, row[0])) {
					// A RULE INDEX REPEATED FOR ONE CORRELATION KEEPS ONLY ITS LAST ROW.
					htRules.put(ruleRow[0], loadRule(ruleRow));
				}
				corr.setHtRules(htRules);
				alCorrelation.add(corr);
			}
		} catch (SQLException e) {
			Logger.getLogger(CorrelationDAO.class).error("Error occured when retrieving correlations.", e);
		} finally {
			closeConnection();
		}
		return alCorrelation;
	}

	private RuleDTO loadRule(String[] row) throws SQLException {
		RuleDTO rule = new RuleDTO();
		rule.setStrRuleID(row[0]);
		rule.setStrRuleName(row[1]);
		rule.setStrRuleDesc(row[2]);
		// A NULL OR NON-NUMERIC THRESHOLD OR FREQUENCY THROWS NumberFormatException, WHICH THE
		// SQLException HANDLER DOES NOT CATCH; IT LEAVES THE PUBLIC METHOD AFTER ITS finally
		// CLOSES THE CONNECTION.
		rule.setIThreshold(Integer.parseInt(row[3]));
		rule.setstrCondition(row[4]);
		rule.setIFrequency(Integer.parseInt(row[5]));
		// criteria[i] FOLLOWS THE ORDER OF CRITERIA_TABLES, SO THE FIXED INDEXES BELOW BREAK IF
		// THAT ARRAY IS REORDERED.
		Vector<String>[] criteria = new Vector[CRITERIA_TABLES.length];
		for (int i = 0; i < CRITERIA_TABLES.length; i++) {
			criteria[i] = new Vector<String>();
			// THE TABLE NAME COMES FROM CRITERIA_TABLES, AND COLUMN 2 OF EACH ROW IS TAKEN AS THE
			// VALUE.
			for (String[] value : query(" SELECT * FROM " + CRITERIA_TABLES[i] + " WHERE rule_key = ?", row[0])) {
				criteria[i].add(value[1]);
			}
		}
		// THE PREDEFINED IP/PORT GROUPS (COMMA-SEPARATED LISTS) AND RELATED KEYWORDS ADD TO THE RULE'S OWN VALUES
		criteria[2].addAll(predefined(SELECT_PREDEFINED_IPS_SQL, row[0], "si"));
		criteria[3].addAll(predefined(SELECT_PREDEFINED_IPS_SQL, row[0], "di"));
		criteria[6].addAll(predefined(SELECT_PREDEFINED_PORTS_SQL, row[0], "sp"));
		criteria[7].addAll(predefined(SELECT_PREDEFINED_PORTS_SQL, row[0], "dp"));
		criteria[12].addAll(predefined(SELECT_RELATED_KEYWORDS_SQL, row[0]));
		// SINGLE-VALUED CRITERIA KEEP ONLY THE FIRST ROW RETURNED AND BECOME EMPTY STRINGS WHEN
		// THERE IS NONE; ROWS ">100" THEN "<5" IN rule_pck_sent LEAVE ONLY ">100".
		rule.setstrExtractionCode(criteria[0].isEmpty() ? "" : criteria[0].get(0));
		rule.setVDevices(criteria[1]);
		rule.setVSourceIP(criteria[2]);
		rule.setVDestIP(criteria[3]);
		rule.setVSourceHost(criteria[4]);
		rule.setVDestHost(criteria[5]);
		rule.setVSourcePort(criteria[6]);
		rule.setVDestPort(criteria[7]);
		rule.setStrPacketsSent(criteria[8].isEmpty() ? "" : criteria[8].get(0));
		rule.setStrPacketsRcvd(criteria[9].isEmpty() ? "" : criteria[9].get(0));
		rule.setStrBytesSent(criteria[10].isEmpty() ? "" : criteria[10].get(0));
		rule.setStrBytesRcvd(criteria[11].isEmpty() ? "" : criteria[11].get(0));
		rule.setVKeyword(criteria[12]);
		rule.setVSeverity(criteria[13]);
		rule.setVPattern(criteria[14]);
		rule.setVUserName(criteria[15]);
		return rule;
	}

	private Vector<String> predefined(String sql, String... params) throws SQLException {
		Vector<String> values = new Vector<String>();
		for (String[] row : query(sql, params)) {
			for (String value : row[0].split(",")) {
				values.add(value.trim());
			}
		}
		return values;
	}

	/**
	 * THE ROWS OF A QUERY, EACH AS A String[] OF ITS COLUMNS. NULL PARAMETERS ARE LEFT OUT.
	 */
	private ArrayList<String[]> query(String sql, String... params) throws SQLException {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (connection == null) {
				openConnection();
			}
			ps = connection.prepareStatement(sql);
			// BINDING STOPS AT THE FIRST NULL PARAMETER, SO ANY PARAMETER AFTER IT IS LEFT UNBOUND
			// TOO.
			for (int i = 0; i < params.length && params[i] != null; i++) {
				ps.setString(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
		} finally {
			// ONLY THE RESULT SET AND STATEMENT ARE CLOSED; THE CONNECTION STAYS OPEN FOR THE
			// CALLER TO CLOSE.
			closeResultSet(rs);
			closeStatement(ps);
		}
		return rows;
	}
}
