/*
 * Builds two past days of collector records for two devices, aggregates them once for the whole
 * class, and checks the reporting code against that data. setUp writes the records and runs the
 * aggregator; each test then seeds its own reporter, report table or housekeeping rows. The
 * reporter tests hand a Pending ticket to a fresh SchRptEngine through reporter() and runEngine(),
 * which poll the database until the ticket is Completed. The report-table tests drive
 * ReportGenerationManager directly. cleanUp, removeTickets and tearDown remove what the aggregator
 * and report generation left, keyed on device A's address and the two days.
 */
package com.lanverix.logradarweb.struts2.manager;

import static com.lanverix.aggregator.AggregatorTest.rec;
import static com.lanverix.aggregator.AggregatorTest.writePrc;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanverix.aggregator.core.AggregationMonitor;
import com.lanverix.aggregator.ticket.Ticket;
import com.lanverix.aggregator.ticket.TicketGroup;
import com.lanverix.aggregator.ticket.TicketManager;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.logradarweb.struts2.ConsoleTestSupport;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dto.ReportParam;
import com.lanverix.logradarweb.struts2.thread.ReportingThread;
import com.lanverix.logradarweb.struts2.thread.SchRptEngine;
import com.lanverix.reporting.constant.ReportReaderConstant;
import com.lanverix.util.fileio.FileUtil;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Scheduled reports over data the aggregator made from collector files of two past days: the engine's
 * run of a due reporter (files, mail, tickets), a range without data, the report table's sums, and the
 * housekeeping of old report tables.
 */
public class ScheduledReportsTest extends ConsoleTestSupport {
	/**
	 * A and B are the two seeded devices; only A's data is reported, and B's record checks that
	 * the reports keep other devices out.
	 */
	static final String A = "127.0.0.71", B = "127.0.0.72";
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd"), TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static String deviceA;
	/**
	 * Filled by the static block: days[0] is two days ago and days[1] yesterday (i - 2 gives -2,
	 * then -1), both as yyyyMMdd.
	 */
	static String[] days = new String[2];
	static {
		for (int i = 0; i < 2; i++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, i - 2);
			days[i] = DAY.format(day.getTime());
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// the DAOs find jdbc/LR_DB through the console's JNDI context, as in the console
		Thread.currentThread().setContextClassLoader(((WebAppContext) server.getHandler()).getClassLoader());
		// These limits are static fields, so they are set before the engine, the report manager or
		// the housekeeper of any test reads them.
		Constants.MAX_AUTOMATED_REPORT_THREAD_COUNT = 2;
		Constants.ACTIVE_RPT_TABLE_COUNT = 2;
		Constants.RPT_TABLE_LIFE_SPAN = 60;
		new ReportingManager().compileTemplates();
		// Runs before the inserts, so tables, rows or devices left by an interrupted earlier run
		// do not collide with the new ones.
		cleanUp();
		sql("INSERT INTO mgmt_deviceinfo (ip, devicename, branch_id) VALUES (?, 'webtest15a', 0), (?, 'webtest15b', 0)", A, B);
		// Device A's row id, which reporter() stores as a reporter parameter and the report-table
		// tests pass in ReportParam.
		deviceA = value("SELECT id FROM mgmt_deviceinfo WHERE ip = '" + A + "'");
		removeTickets();
		// day 1: A traffic allowed out, an attack, B traffic; day 2: A traffic denied out, allowed in
		writePrc(days[0], "1000", rec(A, "traffic", "allowed", "16", "100", "17", "200", "29", "1"), rec(A, "ips", "-", "3", "tcp", "25", "atk1"),
				rec(B, "traffic", "allowed", "16", "5", "17", "5", "29", "1"));
		// Day two's records, with the same field pairs as day one, feed the sums the CSV, PDF and
		// report-table tests check.
		writePrc(days[1], "1000", rec(A, "traffic", "violation", "16", "10", "17", "20", "29", "1"), rec(A, "traffic", "allowed", "16", "1", "17", "2", "29", "2"));
		// Aggregation turns both days' records into the dated folders that tearDown removes and
		// the reports read.
		AggregationMonitor.getInstance().runAggregation();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		cleanUp();
		removeTickets();
		for (String day : days) {
			for (String root : new String[] { AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH, AggregationConstant.AGGREGATED_REPORT_FILE_PATH }) {
				// A yyyyMMdd day becomes the yyyy/MM/dd folder under each aggregated root.
				FileUtil.removeDirectory(new File(root, day.substring(0, 4) + "/" + day.substring(4, 6) + "/" + day.substring(6)));
			}
		}
	}

	/** The aggregator's tickets and folders of the two days */
	static void removeTickets() {
		TicketGroup[] groups = TicketManager.getInstance().getAllTicketGroups();
		for (int i = 0; groups != null && i < groups.length; i++) {
			TicketGroup group = groups[i];
			// Only the groups of the two test days at half hour 1000 are touched, so other tickets
			// in the shared ticket store stay.
			if (group.getName().matches("syslog_(" + days[0] + "|" + days[1] + ")_1000.log")) {
				FileUtil.removeDirectory(new File(AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH, group.getName()));
				// Removes the group's tickets through the ticket manager as well as deleting its
				// folder.
				TicketManager.getInstance().executeActions((Ticket[]) group.getTickets().toArray(new Ticket[0]), TicketManager.ACT_REMOVE);
			}
		}
	}

	@After
	public void removeReporters() throws Exception {
		// Runs after each test, so every reporter() call starts with no reporter or scheduler of
		// the same name and an empty mailbox.
		sql("DELETE FROM rpt_scheduled_reporter WHERE name LIKE 'webtest15%'");
		sql("DELETE FROM rpt_scheduled_scheduler WHERE scheduler_name LIKE 'webtest15%'");
		mail.purgeEmailFromAllMailboxes();
	}

	/** The report tables of device A's data, with their rows and files, and the devices */
	static void cleanUp() throws Exception {
		// Each report table built for device A has a parameter row of type 0 whose value is A's
		// address; its id also names the table rpt_<id>_<report_id>.
		for (String id : values("SELECT id FROM rpt_master_param WHERE type = 0 AND value = '" + A + "'")) {
			sql("DROP TABLE IF EXISTS rpt_" + id + "_" + value("SELECT report_id FROM rpt_master WHERE id = " + id));
			sql("DELETE FROM rpt_master WHERE id = ?", id);
			sql("DELETE FROM rpt_master_param WHERE id = ?", id);
			sql("DELETE FROM rpt_export_status WHERE id = ?", id);
			// Also removes the id's temporary export folders, the ones the CSV, PDF and chart
			// assertions read.
			new ReportingManager().cleanTempFolders(new ArrayList<String>(Arrays.asList(id)));
		}
		sql("DELETE FROM mgmt_deviceinfo WHERE ip IN (?, ?)", A, B);
	}

	static List<String> values(String query) throws Exception {
		List<String> values = new ArrayList<String>();
		// Reads the first column of every row; the connection is closed once all rows have been
		// read.
		ResultSet rs = connect().createStatement().executeQuery(query);
		while (rs.next()) {
			values.add(rs.getString(1));
		}
		rs.getStatement().getConnection().close();
		return values;
	}

	/** A reporter of device A with its scheduler and a Pending ticket a minute ago; its id */
	static String reporter(String name, int dataRange, int schedulerType, String... params) throws Exception {
		// Starting a minute in the past makes the ticket due as soon as the engine looks, without
		// waiting for a schedule.
		String start = TIME.format(new Date(System.currentTimeMillis() - 60000));
		sql("INSERT INTO rpt_scheduled_scheduler (scheduler_name, scheduler_type, type_parameters, start_datetime) VALUES (?, ?, '1', ?)", name,
				schedulerType, start);
		sql("INSERT INTO rpt_scheduled_reporter (user, name, data_range, scheduler_id) VALUES ('admin', ?, ?, (SELECT scheduler_id FROM"
				+ " rpt_scheduled_scheduler WHERE scheduler_name = ?))", name, dataRange, name);
		String id = value("SELECT auto_rpt_id FROM rpt_scheduled_reporter WHERE name = '" + name + "'");
		// Every reporter gets device A and the address the mail assertions expect; the varargs add
		// further parameters.
		sql("INSERT INTO rpt_scheduled_param VALUES (?, 1, ?), (?, 6, 'webtest15@localhost')", id, deviceA, id);
		// The varargs are read as code, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last code.
		for (int i = 0; i < params.length; i += 2) {
			sql("INSERT INTO rpt_scheduled_param VALUES (?, ?, ?)", id, params[i], params[i + 1]);
		}
		sql("INSERT INTO rpt_scheduled_status (start_datetime, auto_rpt_id, process_status) VALUES (?, ?, 'Pending')", start, id);
		return id;
	}

	/** Runs the engine until the reporter's first ticket is Completed; the statuses of its tickets by start */
	static List<String> runEngine(String id) throws Exception {
		// the mail server of the seeded e-mail settings: GreenMail's host
		sql("UPDATE sys_config SET const_val = '127.0.0.1' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.host'");
		// the engine the console's start began would race this one for the ticket
		stopBackgroundWork();
		// Waits up to 10 s for each SchRptEngine thread still alive, so only the one started below
		// can pick up the ticket.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SchRptEngine) {
				thread.join(10000);
			}
		}
		SchRptEngine engine = new SchRptEngine();
		engine.start();
		try {
			// Polls every 500 ms, at most 240 times (about 120 s), until exactly one ticket of
			// this reporter is Completed.
			for (int i = 0; i < 240 && !"1".equals(value("SELECT COUNT(*) FROM rpt_scheduled_status WHERE process_status = 'Completed' AND auto_rpt_id = " + id)); i++) {
				Thread.sleep(500);
			}
		} finally {
			// Interrupted and joined in finally, so the engine stops even on timeout and does not
			// run into the next test.
			engine.interrupt();
			engine.join(10000);
		}
		return values("SELECT CONCAT(process_status, ' ', start_datetime) FROM rpt_scheduled_status WHERE auto_rpt_id = " + id + " ORDER BY start_datetime");
	}

	static String text(Object part) throws Exception {
		// Follows the first body part down through nested multiparts until it reaches a
		// non-multipart content, then returns that as text.
		return part instanceof Multipart ? text(((Multipart) part).getBodyPart(0).getContent()) : part.toString();
	}

	@Test
	public void dueReporterIsExportedMailedAndRescheduled() throws Exception {
		// Data range 7 and scheduler type 2 with parameter 1; the assertion below shows this
		// schedule files its next ticket one day after the start.
		String id = reporter("webtest15_daily", 7, 2, "4", "attack", "4", "traffic", "7", "csv", "7", "pdf");
		String start = value("SELECT start_datetime FROM rpt_scheduled_status WHERE auto_rpt_id = " + id);

		List<String> tickets = runEngine(id);
		Calendar next = Calendar.getInstance();
		next.setTime(TIME.parse(start));
		next.add(Calendar.DATE, 1);
		// The engine completes the due ticket and files a Pending one at the same time of day, a
		// day later.
		assertEquals(Arrays.asList("Completed " + start, "Pending " + TIME.format(next.getTime())), tickets);

		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("webtest15@localhost", message.getAllRecipients()[0].toString());
		assertEquals("Scheduled report webtest15_daily", message.getSubject());
		Multipart parts = (Multipart) message.getContent();
		List<String> attached = new ArrayList<String>();
		// Starts at 1 because part 0 is the message body, as text() reads it; the rest are
		// attachments.
		for (int i = 1; i < parts.getCount(); i++) {
			attached.add(parts.getBodyPart(i).getFileName());
		}
		// every report of the two categories (7 attack, 9 traffic aggregations), in both formats
		assertEquals(32, attached.size());
		String title = "webtest15_daily_traffic_Direction_DeviceIp_ClassId";
		assertTrue(attached.containsAll(Arrays.asList(title + ".csv", title + ".pdf")));

		// The report table of report 11 built for A, whose id names the export folders.
		String master = value("SELECT id FROM rpt_master WHERE report_id = 11 AND id IN (SELECT id FROM rpt_master_param WHERE value = '" + A + "')");
		List<String> csv = Files.readAllLines(new File("reporting/temp/csv/" + master + "/CSV Reports/" + title + ".csv").toPath());
		assertEquals("Direction,DeviceIp,ClassId,Allowed,Denied,TotalHits,BytesSent,BytesReceived,TotalBytes", csv.get(0));
		// Rows 1 and 2 are sorted because their order in the file is not fixed; the grand total
		// stays last at index 3.
		List<String> rows = new ArrayList<String>(csv.subList(1, 3));
		Collections.sort(rows);
		// Direction 1 adds day one's allowed record (100, 200) to day two's violation (10, 20):
		// one allowed, one denied, 2 hits, 110 + 220 = 330. Direction 2 holds day two's allowed
		// record alone: 1 + 2 = 3 bytes.
		assertEquals(Arrays.asList("1," + A + ",0,1,1,2,110,220,330", "2," + A + ",0,1,0,1,1,2,3"), rows);
		assertEquals("Grand total,,,2,1,3,111,222,333", csv.get(3));
		assertEquals(4, csv.size());

		PdfReader reader = new PdfReader("reporting/temp/pdf/" + master + "/PDF Reports/" + title + ".pdf");
		String pdf = "";
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			pdf += new PdfTextExtractor(reader).getTextFromPage(i);
		}
		assertTrue(pdf, pdf.contains(title) && pdf.contains("webtest15a (" + A + ")"));
		// Whitespace is stripped because the extracted PDF text splits cells; the joined digits
		// are the direction 1 row of the CSV.
		assertTrue(pdf, pdf.replaceAll("\\s+", "").contains("1" + A + "0112110220330"));
		assertTrue(pdf, pdf.replaceAll("\\s+", "").contains("Grandtotal213111222333"));
		assertTrue(new File("reporting/temp/chart/" + master + "/chart_0.png").length() > 0);
	}

	@Test
	public void rangeWithoutDataCompletesWithItsNoDataMail() throws Exception {
		// Data range 0 and scheduler type 5 with an explicit range (parameter 3) that lies far
		// before any aggregated day, and only the csv format.
		String id = reporter("webtest15_once", 0, 5, "3", "01-01-1990 02-01-1990", "4", "traffic", "7", "csv");

		// A single ticket: unlike the daily reporter, this schedule files no follow-up.
		assertEquals(1, runEngine(id).size());
		assertEquals("Completed", value("SELECT process_status FROM rpt_scheduled_status WHERE auto_rpt_id = " + id));
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("No data was found for the reports of webtest15_once from 01-01-1990 to 02-01-1990.", text(message.getContent()).trim());
		// One part only: the no-data text and no attachment.
		assertEquals(1, ((Multipart) message.getContent()).getCount());
	}

	@Test
	public void reportTableSumsTheDaysOfTheChosenDevicesWithPageAndGrandTotals() throws Exception {
		Calendar from = Calendar.getInstance();
		// Three days back covers both aggregated days, two days ago and yesterday.
		from.add(Calendar.DATE, -3);
		ReportGenerationManager manager = new ReportGenerationManager(ReportReaderConstant.getInstance().getReport(11),
				new ReportParam(from.getTime(), new Date(), new String[] { deviceA }, new String[0]));
		assertTrue(manager.isDataAvailable());
		// Generation is skipped when the manager reports a table already built for the same
		// parameters, such as the one a reporter run may have left.
		if (!manager.isReportGenerated()) {
			manager.generateReport();
		}
		// One row for each direction found in A's data.
		assertEquals(2, manager.getTotalRecords());

		// one row a page: the page total is the row's, the grand total the table's
		manager.loadData(-1, 1);
		Map<String, String> cells = manager.getDrillDownCells();
		// Row 0 is the direction 1 data row, row 1 its page total, row 2 the grand total, which
		// adds direction 2's 1, 0, 1, 1, 2, 3.
		assertArrayEquals(new String[] { "1", A, "0", "1", "1", "2", "110", "220", "330" }, row(cells, 0));
		assertArrayEquals(new String[] { "", "", "", "1", "1", "2", "110", "220", "330" }, row(cells, 1));
		assertArrayEquals(new String[] { "", "", "", "2", "1", "3", "111", "222", "333" }, row(cells, 2));
		manager.loadData(1, 1);
		// Loading with 1 gives the second row alone, whose first cell is direction 2 followed by
		// the cell separator.
		assertEquals("2<@@>", manager.getDrillDownCells().get("0-0"));
		manager.loadData(2, 1);
		// Loading with 2 lies past the two records and returns no data.
		assertEquals(0, manager.getDataSize());
	}

	@Test
	public void branchDeviceIsReportedFromTheDataItsHeadOfficeReceived() throws Exception {
		// device A's days as a branch's, where the head office extracts them: BRANCH_DATA_ROOT/<branch path>/AGGREGATED_REPORT
		File root = Files.createTempDirectory("webtest15").toFile();
		// Saved so the finally block restores the head office's root for the other tests.
		String headOfficeRoot = Constants.BRANCH_DATA_ROOT;
		Constants.BRANCH_DATA_ROOT = root.getPath();
		try {
			for (String day : days) {
				String path = day.substring(0, 4) + "/" + day.substring(4, 6) + "/" + day.substring(6) + "/traffic";
				File to = new File(root, "webtest15branch/AGGREGATED_REPORT/" + path);
				to.mkdirs();
				// Copies each day's aggregated traffic files into the branch's tree under the
				// temporary root.
				for (File rpt : new File(AggregationConstant.AGGREGATED_REPORT_FILE_PATH, path).listFiles()) {
					Files.copy(rpt.toPath(), new File(to, rpt.getName()).toPath());
				}
			}
			sql("INSERT INTO mgmt_branch (branch_name, path) VALUES ('webtest15branch', 'webtest15branch')");
			// LAST_INSERT_ID links the device to the branch row just inserted; it shares A's
			// address but is a separate device row.
			sql("INSERT INTO mgmt_deviceinfo (ip, devicename, branch_id) VALUES (?, 'webtest15c', LAST_INSERT_ID())", A);
			String branchDevice = value("SELECT id FROM mgmt_deviceinfo WHERE devicename = 'webtest15c'");
			Calendar from = Calendar.getInstance();
			from.add(Calendar.DATE, -4);
			// The branch device's id is the only device, so the two rows can only come from the
			// copied branch files.
			ReportGenerationManager manager = new ReportGenerationManager(ReportReaderConstant.getInstance().getReport(11),
					new ReportParam(from.getTime(), new Date(), new String[] { branchDevice }, new String[0]));
			assertTrue(manager.isDataAvailable());
			if (!manager.isReportGenerated()) {
				manager.generateReport();
			}
			assertEquals(2, manager.getTotalRecords());
		} finally {
			Constants.BRANCH_DATA_ROOT = headOfficeRoot;
			sql("DELETE FROM mgmt_branch WHERE branch_name = 'webtest15branch'");
			FileUtil.removeDirectory(root);
		}
	}

	/**
	 * Cells are keyed "row-column"; each value is split on the cell separator and only the text
	 * before it is kept, so "2<@@>" yields "2".
	 */
	static String[] row(Map<String, String> cells, int row) {
		String[] values = new String[9];
		for (int i = 0; i < values.length; i++) {
			values[i] = cells.get(row + "-" + i).split("<@@>")[0];
		}
		return values;
	}

	@Test
	public void expiredReportTablesAreDroppedAndStaleOnesMarked() throws Exception {
		// Status 3 with a deletion mark 11 minutes old: the housekeeper should drop this row, its
		// table and its chart folder.
		sql("INSERT INTO rpt_master (report_id, status, access_timestamp, mark_deleted_timestamp) VALUES (1, 3, NOW(), NOW() - INTERVAL 11 MINUTE)");
		// MAX(id) is the row just inserted, since rpt_master ids grow with each insert.
		String expired = value("SELECT MAX(id) FROM rpt_master");
		// Status 2, last accessed two hours ago: the final assertion expects the housekeeper to
		// change its status to 3 and keep it.
		sql("INSERT INTO rpt_master (report_id, status, access_timestamp) VALUES (1, 2, NOW() - INTERVAL 2 HOUR)");
		String stale = value("SELECT MAX(id) FROM rpt_master");
		for (String id : new String[] { expired, stale }) {
			sql("UPDATE rpt_master SET table_name = ? WHERE id = ?", "rpt_" + id + "_1", id);
			// Parameter type 0 with A's address lets cleanUp find and remove both rows if the test
			// stops early.
			sql("INSERT INTO rpt_master_param VALUES (?, 0, ?)", id, A);
			sql("CREATE TABLE rpt_" + id + "_1 (col_0 VARCHAR(10))");
		}
		File chart = new File("reporting/temp/chart/" + expired + "/chart_0.png");
		chart.getParentFile().mkdirs();
		chart.createNewFile();

		Thread housekeeper = new ReportingThread();
		// A daemon thread, so the housekeeper cannot keep the JVM alive after the tests.
		housekeeper.setDaemon(true);
		housekeeper.start();
		// Polls every 250 ms for at most 40 rounds (10 s) until the expired row is gone.
		for (int i = 0; i < 40 && value("SELECT id FROM rpt_master WHERE id = " + expired) != null; i++) {
			Thread.sleep(250);
		}
		// The extra half second gives the housekeeper time to drop the table and remove the chart
		// folder after the row is deleted.
		Thread.sleep(500);
		assertNull(value("SELECT id FROM rpt_master WHERE id = " + expired));
		assertTrue(values("SHOW TABLES LIKE 'rpt\\_" + expired + "\\_1'").isEmpty());
		assertFalse(chart.getParentFile().exists());
		assertEquals("3", value("SELECT status FROM rpt_master WHERE id = " + stale));
	}
}
