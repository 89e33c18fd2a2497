/*
 * Report aggregator kept as one shared instance under the name RPT. For each ticket,
 * aggregateTicket derives date and time keys from the group name and prepares the report
 * processor. It also builds per-day, per-type, per-device folders for the detail processor, rolls
 * back an IN_PROGRESS ticket and resets it to PENDING on success, then initializes groups and
 * ensures detail files. Between start and end, each syslog line is parsed into columns and passed
 * to both processors by its log type. The group name, device list and folder paths are fields
 * overwritten by each ticket.
 */
package com.lanverix.aggregator.core;

import com.lanverix.aggregator.data.DeviceData;
import com.lanverix.aggregator.reportaggregation.DetailProcessor;
import com.lanverix.aggregator.reportaggregation.ReportAggregationProcessor;
import com.lanverix.aggregator.ticket.Ticket;
import com.lanverix.aggregator.ticket.TicketManager;
import com.lanverix.aggregator.util.ReportCategoryUtil;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.constant.aggregator.LogTypeDefinition;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ReportAggregator implements Aggregator {
	/**
	 * Created lazily by getInstance, the method AggregationProcessor calls when loading
	 * aggregators reflectively.
	 */
	private static Aggregator instance = null;

	/**
	 * Set from the latest ticket given to aggregateTicket; AggregationProcessor compares it with a
	 * ticket's group name to decide which ticket gets a status.
	 */
	private String normalizedSyslogFileName = null;
	private String abbreviationName = "RPT";

	private ArrayList<DeviceData> devices = null;

	private ReportAggregationProcessor reportAggregationProcessor = null;
	private DetailProcessor detailProcessor = null;

	/**
	 * Reused for each parsed line and holds the columns of the most recent log.
	 */
	private String[] syslogColumns = null;

	// path variables
	private StringBuffer reportPath = null;

	// the hashtable that hold the folder path for each device each type
	private Hashtable<String, Vector> folderPaths = null;

	/**
	 * Private so instances come only from getInstance; both processors are built once and reused
	 * across tickets.
	 */
	private ReportAggregator() {
		reportAggregationProcessor = new ReportAggregationProcessor(
				AggregationConstant.INTERVAL_FLUSH,
				AggregationConstant.BUFFER_SIZE);
		detailProcessor = new DetailProcessor();
	}

	public static Aggregator getInstance() {
		if (instance == null)
			instance = new ReportAggregator();

		return instance;
	}

	/**
	 * Stores devices before writeDetailReport, which needs them to build the per-device folders.
	 * The report processor is initialized, then detail paths are built, then any rollback runs,
	 * and the flush steps come last. A failed rollback is logged and leaves the ticket
	 * IN_PROGRESS.
	 */
	public void aggregateTicket(Ticket ticket, ArrayList<DeviceData> devices) {

		Logger.getLogger(ReportAggregator.class).debug("Initializing");

		normalizedSyslogFileName = ticket.getGroupName();
		// The group name needs at least three "_" parts, and the third part must contain ".";
		// otherwise an index or substring exception is thrown. For example, "x_20240105_1200.log"
		// gives dateKey "20240105" and timeKey "1200".
		String[] groupNameDetail = normalizedSyslogFileName.split("_");
		String dateKey = groupNameDetail[1];
		String timeKey = groupNameDetail[2].substring(0, groupNameDetail[2]
				.indexOf("."));

		// initialize the processors
		this.devices = devices;

		prepareReport(dateKey, timeKey);
		writeDetailReport(dateKey, timeKey);

		// Only a ticket left IN_PROGRESS is rolled back; a PENDING ticket goes straight to the
		// flush steps.
		if (ticket.getStatus() == TicketManager.IN_PROGRESS) {
			boolean rollbackSuccess = rollback();
			Logger.getLogger(ReportAggregator.class).debug(
					"Rollback status for: " + ticket.getGroupName() + "["
							+ ticket.getAggregatorName() + "]) : "
							+ rollbackSuccess);
			if (rollbackSuccess) {
				AggregationMonitor.getInstance().updateTicketStatus(ticket,
						TicketManager.PENDING);
			}
		}

		flushReport(dateKey, timeKey);
		flushDetails();

	}

	private void prepareReport(String dateKey, String timeKey) {
		reportAggregationProcessor.initialize(dateKey, timeKey);
	}

	private void flushReport(String dateKey, String timeKey) {
		reportAggregationProcessor.initializeGroups(dateKey, timeKey);
	}

	private void writeDetailReport(String dateKey, String timeKey) {
		// build the report path from the given dateKey
		buildReportPath(dateKey);
		detailProcessor.initialize(AggregationConstant.DETAIL_WRITER_BUFFER,
				AggregationConstant.MAX_DETAIL_INDEX_POINTERS_SET,
				AggregationConstant.INTERVAL_FLUSH_DETAIL_INDEX_POINTERS_SET,
				folderPaths, reportPath.toString(), timeKey);
	}

	private void flushDetails() {
		detailProcessor.ensureFiles();
	}

	/**
	 * Rolls back the report processor first and returns at its failure, so the detail processor is
	 * then not rolled back. Returns true only when every non-null processor succeeded.
	 */
	public boolean rollback() {

		Logger.getLogger(ReportAggregator.class).debug("Rolling back");
		// rollback each counters
		// any failure on any counter group will result in a scraping the
		// execution

		if (reportAggregationProcessor != null) {
			if (!reportAggregationProcessor.rollback()) {
				Logger.getLogger(ReportAggregator.class).debug(
						"ReportAggregationProcessor failed to rollback");
				return false;
			}
		}

		if (detailProcessor != null) {
			if (!detailProcessor.rollbackFiles()) {
				Logger.getLogger(ReportAggregator.class).debug(
						"DetailProcessor failed to rollback");
				return false;
			}
		}

		return true;
	}

	/**
	 * Only lines parsing to exactly 34 columns with a known log type are counted; column 23
	 * selects both the report folder and the detail index. Exceptions raised while parsing or
	 * processing are logged and not rethrown, so AggregationProcessor does not drop this
	 * aggregator for a bad line.
	 */
	public void aggregateLog(String log) throws Exception {

		try {

			syslogColumns = DelimitedTextParserUtil.getInstance().parse(log);

			if (syslogColumns.length == 34) {
				// do not compile/count log that has no log type
				if (ReportCategoryUtil.getLogTypeIndex(syslogColumns) != -1) {
					reportAggregationProcessor.processLog(LogTypeDefinition
							.getLogTypeFolderName(syslogColumns[23]),
							syslogColumns);
					detailProcessor.processRecord(LogTypeDefinition
							.getLogTypeIndex(syslogColumns[23]), syslogColumns);

				}

			} else {
				// just log it
				Logger.getLogger(ReportAggregator.class).error(
						"Wrong number of syslogs columns [Syslog: " + log
								+ ", Length: " + syslogColumns.length + "].");
			}

		} catch (Exception e) {

			Logger
					.getLogger(ReportAggregator.class)
					.error(
							"Execution failed and will be skipped for aggregation for syslog: "
									+ log, e);
		}
	}

	public void start() throws Exception {
		Logger.getLogger(ReportAggregator.class).debug("Begining execution");

		if (reportAggregationProcessor != null)
			reportAggregationProcessor.begin();
	}

	/**
	 * Each processor is ended in its own try so the detail files are still closed when the report
	 * processor fails; failures are logged, not thrown.
	 */
	public void end() throws Exception {

		Logger.getLogger(ReportAggregator.class).debug("Ending execution");

		if (reportAggregationProcessor != null)
			try {
				reportAggregationProcessor.end();
			} catch (Exception e) {
				Logger.getLogger(ReportAggregator.class).error(
						"ReportAggregationProcessor failed to end", e);
			}
		if (detailProcessor != null)
			try {
				detailProcessor.closeAndFlush();
			} catch (Exception e) {
				Logger.getLogger(ReportAggregator.class).error(
						"DetailProcessor failed to end", e);
			}
	}

	public String getAbbreviationName() {
		return abbreviationName;
	}

	public String getNormalizedSyslogFileName() {
		return normalizedSyslogFileName;
	}

	/**
	 * Build the report path from the given dateKey
	 */
	private String buildReportPath(String dateKey) {

		// A new buffer is built on each call. The first eight characters of dateKey become year,
		// month and day folders: "12345678" gives the base, then "1234", "56" and "78", each
		// followed by the separator. A shorter dateKey throws StringIndexOutOfBoundsException.
		// folderPaths is rebuilt for the new path.
		reportPath = new StringBuffer();
		reportPath.append(AggregationConstant.AGGREGATED_REPORT_FILE_PATH);
		reportPath.append(File.separator);
		reportPath.append(dateKey.substring(0, 4));
		reportPath.append(File.separator);
		reportPath.append(dateKey.substring(4, 6));
		reportPath.append(File.separator);
		reportPath.append(dateKey.substring(6, 8));
		reportPath.append(File.separator);
		folderPaths = createTypeFolders(reportPath.toString());

		return reportPath.toString();
	}

	/**
	 * build the path based on types of logs and make sure the folders exist
	 * 
	 * @param path
	 *            the base report path
	 */
	private Hashtable<String, Vector> createTypeFolders(String path) {
		// Maps each of the nine log type names to a vector of per-device folders and passes every
		// folder to FileUtil.ensureFolderExist; with two devices, 18 folders are passed.
		Hashtable<String, Vector> folderPaths = new Hashtable<String, Vector>();

		Vector<String> currentFolder = null;

		folderPaths.put("attack", buildDevicePath(path, "attack"));
		folderPaths.put("event", buildDevicePath(path, "event"));
		folderPaths.put("antispam", buildDevicePath(path, "antispam"));
		folderPaths.put("traffic", buildDevicePath(path, "traffic"));
		folderPaths.put("virus", buildDevicePath(path, "virus"));
		folderPaths.put("vpn", buildDevicePath(path, "vpn"));
		folderPaths.put("webactivity", buildDevicePath(path, "webactivity"));
		folderPaths.put("windows", buildDevicePath(path, "windows"));
		folderPaths.put("util", buildDevicePath(path, "util"));

		Enumeration keys = folderPaths.keys();

		while (keys.hasMoreElements()) {
			currentFolder = folderPaths.get(keys.nextElement());
			Iterator folders = currentFolder.iterator();
			while (folders.hasNext()) {
				FileUtil.ensureFolderExist((String) folders.next());
			}
		}

		return folderPaths;
	}

	/**
	 * Builds one path per stored device, as path + type + separator + device IP + separator, in
	 * device order. An empty device list gives an empty vector and no folders.
	 */
	private Vector<String> buildDevicePath(String path, String type) {
		Vector<String> deviceFolderPath = new Vector();

		Iterator devicesIterator = devices.iterator();
		while (devicesIterator.hasNext()) {
			deviceFolderPath.add(path + type + System.getProperty("file.separator")
					+ ((DeviceData) devicesIterator.next()).getStrIP()
					+ System.getProperty("file.separator"));
		}

		return deviceFolderPath;
	}

}
