/*
 * Prepares one page of a log analytics job's result and a printable summary of the job's criteria.
 * BuildCriteriaHtml resolves device ids to IPs and class ids to classification names through the
 * DAO. It then emits a localized label and HTML-escaped value for each criterion that has a value.
 * LoadLogs takes the job's total from its report status, reads the result lines through a
 * ForensicReader, keeps those of the requested page and parses them for the given display mode.
 * Call loadLogs before reading the log and total getters.
 */
package com.lanverix.logradarweb.struts2.util;

import com.lanverix.forensic.core.Forensic;
import com.lanverix.forensic.core.ForensicReader;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.action.ForensicAction;
import com.lanverix.logradarweb.struts2.dao.ForensicActionDAO;
import com.lanverix.logradarweb.struts2.dto.FrcCritDTO;
import com.lanverix.logradarweb.struts2.dto.FrcMainDTO;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A page of the result of a log analytics job, and the summary of its criteria
 */
public class ForensicReportUtil {

	private String id;
	private FrcCritDTO criteria;
	private int recPerPage;
	private int goToPage;
	private ArrayList<String[]> arrLogs = new ArrayList<String[]>();
	private int iTotalLogs;

	public ForensicReportUtil(String id, FrcCritDTO criteria, int recPerPage, int goToPage, int iMode) {
		this.id = id;
		this.criteria = criteria;
		this.recPerPage = recPerPage;
		this.goToPage = goToPage;
	}

	/** One line a criterion given: its label and values */
	public String buildCriteriaHtml(ForensicActionDAO dao) {
		StringBuffer html = new StringBuffer();
		// The list starts with '' so the IN clause is never empty; each id is SQL-escaped and
		// quoted, giving for ids 3 and 7: '','3','7'.
		StringBuffer classIds = new StringBuffer("''");
		for (String cid : DataTypeConversionUtil.convertCSVToArrayList(criteria.getStrIPClass())) {
			classIds.append(",'").append(EscapeCharacterUtil.forSQL(cid)).append("'");
		}
		String classes = DataTypeConversionUtil.convertArrayListToCSV(new ArrayList<String>(dao.findClassifications(
				" cid IN (" + classIds + ")").values()));
		String[][] items = { { "label.crit.devices", DataTypeConversionUtil.convertArrayListToCSV(dao.findDeviceIps(
				DataTypeConversionUtil.convertCSVToArrayList(criteria.getStrDeviceList()))) },
				{ "label.crit.source.ip", criteria.getStrSourceIP() }, { "label.crit.destination.ip", criteria.getStrDestinationIP() },
				{ "label.crit.source.port", criteria.getStrSourcePort() }, { "label.crit.destination.port", criteria.getStrDestinationPort() },
				{ "label.crit.source.host", criteria.getStrSourceHost() }, { "label.crit.destination.host", criteria.getStrDestinationHost() },
				{ "label.crit.packets.sent", criteria.getStrPacketsSent() }, { "label.crit.packets.received", criteria.getStrPacketsReceived() },
				{ "label.crit.bytes.sent", criteria.getStrBytesSent() }, { "label.crit.bytes.received", criteria.getStrBytesReceived() },
				{ "label.crit.severity", criteria.getStrSeverity() }, { "label.crit.pattern", criteria.getStrPattern() },
				{ "label.crit.ip.class", classes }, { "label.crit.username", criteria.getStrUsername() } };
		for (String[] item : items) {
			// Null or empty criteria are left out; values are HTML-escaped because they go into
			// markup, and each line ends in <br/>.
			if (item[1] != null && item[1].length() > 0) {
				html.append(ShareUtil.getText(ForensicAction.class, item[0])).append(": ")
						.append(EscapeCharacterUtil.forHTMLTag(item[1])).append("<br/>");
			}
		}
		return html.toString();
	}

	/** The rows of the page, in the columns of the mode (0 normalized, 1 raw) */
	public void loadLogs(int iMode) {
		ForensicReader reader = new ForensicReader();
		LinkedList<String> lines = new LinkedList<String>();
		String line = null;
		FrcMainDTO status = new ForensicActionDAO().findReportStatus(id);
		// With no status row the total is 0.
		iTotalLogs = status == null ? 0 : status.getITotal();
		try {
			// Pages count from 1: for recPerPage 50 and goToPage 3 this passes 150 to open, and
			// the loop keeps every line from index 100 on.
			reader.open(new Forensic(id, null, null, null, null), recPerPage * goToPage);
			for (int i = 0; (line = reader.readLine()) != null; i++) {
				if (i >= recPerPage * (goToPage - 1)) {
					lines.add(line);
				}
			}
		} catch (Exception e) {
			// The error is only logged, so the lines read so far are still parsed below.
			Logger.getLogger(ForensicReportUtil.class).error("Error occured when reading forensic result [ID: " + id + "].", e);
		} finally {
			reader.close();
		}
		arrLogs = new LogsDisplayUtil(iMode).parseLogLines(lines);
	}

	public ArrayList<String[]> getArrLogs() {
		return arrLogs;
	}

	public int getITotalLogs() {
		return iTotalLogs;
	}
}
