/*
 * Exercises log analytics jobs end to end. The class setup writes two collector files holding five
 * records for devices A and B and runs the aggregator once, so every test searches the same
 * archives. Tests either drive jobs through forensic.action with a logged-in Browser and poll them
 * through finished, or submit through ForensicManager and read the result file in matches.
 * removeJobs runs before and after each test, so jobs never carry over between tests. cleanUp runs
 * before setup and after the class to clear archives, tickets, devices and the admin. The records'
 * fields are chosen so that each criterion splits them differently.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanverix.aggregator.core.AggregationMonitor;
import com.lanverix.aggregator.ticket.Ticket;
import com.lanverix.aggregator.ticket.TicketGroup;
import com.lanverix.aggregator.ticket.TicketManager;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.forensic.core.Forensic;
import com.lanverix.forensic.core.ForensicMonitor;
import com.lanverix.logradarweb.struts2.dto.FrcCritDTO;
import com.lanverix.logradarweb.struts2.dto.FrcMainDTO;
import com.lanverix.logradarweb.struts2.manager.ForensicManager;
import com.lanverix.util.fileio.FileUtil;

/**
 * Log analytics over archives the aggregator makes (run behind the evaluation check) from collector files of
 * 2002-02-02, devices 127.0.0.61/62, user webtest121, jobs named webtest12*.
 */
public class ForensicTest extends ConsoleTestSupport {
	/**
	 * The IPs are fixed; idA and idB receive the generated device ids in setup, and forms and
	 * criteria refer to devices by these ids.
	 */
	static final String A = "127.0.0.61", B = "127.0.0.62";
	static String idA, idB;

	/** A collector record: device, source IP, source port, bytes sent, severity, message, raw text, update time */
	static String rec(String ip, String src, String port, String bytes, String severity, String message, String raw, String time) {
		// 34 fields joined by the separator. Index 0 is the device, 1 severity, 5 source IP, 11
		// source port, 16 bytes sent, 21 message, 26 and 27 the times, 30 the raw text; matches
		// reads index 21.
		return String.join("<@LRD@>", ip, severity, "0", "-", "-", src, "-", "-", "-", "-", "-", port, "-", "-", "-", "0", bytes, "0",
				"0", "0", "-", message, "-", "traffic", "allowed", "-", "2002-02-02 " + time, "2002-02-02 " + time, "-", "1", raw, "0",
				"-", "-");
	}

	static void writePrc(String hhmm, String... lines) throws Exception {
		// The .log name is a directory holding one file: writePrc("1000", ...) gives
		// syslog_20020202_1000.log/100001.prc.
		File dir = new File(AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH, "syslog_20020202_" + hhmm + ".log");
		dir.mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, hhmm + "01.prc")), "UTF-8");
		for (String l : lines) {
			w.write(l + System.lineSeparator());
		}
		w.close();
	}

	@BeforeClass
	public static void archives() throws Exception {
		AggregationMonitor monitor = AggregationMonitor.getInstance();
		// Run first, so files and rows left by an interrupted run do not add to the five records.
		cleanUp();
		sql("INSERT INTO mgmt_deviceinfo (ip, branch_id) VALUES (?, 0), (?, 0)", A, B);
		idA = value("SELECT id FROM mgmt_deviceinfo WHERE ip = '" + A + "'");
		idB = value("SELECT id FROM mgmt_deviceinfo WHERE ip = '" + B + "'");
		writePrc("1000", rec(A, "10.1.1.5", "1500", "50", "1", "r1", "login Keyword ok", "10:05:00"),
				rec(A, "10.1.1.10", "-", "500", "1", "r2", "keyword", "10:10:00"),
				rec(A, "10.1.1.9", "-", "200", "3", "r3", "other", "10:15:00"),
				rec(B, "10.1.1.5", "-", "50", "1", "r5", "keyword", "10:05:00"));
		// r4 alone in the 10:30 file: 1000 bytes, raw KEYWORD, at 10:35.
		writePrc("1030", rec(A, "10.1.1.2", "-", "1000", "1", "r4", "KEYWORD", "10:35:00"));
		monitor.runAggregation();
		// A's 10:30 archive exists only if the aggregation reached the second file.
		assertTrue(new File(AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH, "2002/02/02/" + A + "/1030.zip").exists());
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		for (String d : new String[] { AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH, "../AGGREGATED_SYSLOG/", "../AGGREGATED_REPORT/" }) {
			FileUtil.removeDirectory(new File(d, "2002"));
		}
		TicketGroup[] groups = TicketManager.getInstance().getAllTicketGroups();
		// The ticket groups from these files share the syslog_2002 prefix; both their directories
		// and their tickets are removed.
		for (int i = 0; groups != null && i < groups.length; i++) {
			if (groups[i].getName().startsWith("syslog_2002")) {
				FileUtil.removeDirectory(new File(AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH, groups[i].getName()));
				TicketManager.getInstance().executeActions((Ticket[]) groups[i].getTickets().toArray(new Ticket[0]), TicketManager.ACT_REMOVE);
			}
		}
		sql("DELETE FROM mgmt_deviceinfo WHERE ip IN (?, ?)", A, B);
		sql("DELETE FROM adm_audittrail WHERE userid = 'Web Test 121'");
		sql("DELETE FROM sys_admin WHERE adminid = 'webtest121'");
	}

	@Before
	@After
	public void removeJobs() throws Exception {
		String id;
		// Repeats until no job name contains webtest12, which also catches duplicates such as D1
		// webtest12c; each job leaves the monitor before its row goes.
		while ((id = value("SELECT forensicid FROM frc_main WHERE name LIKE '%webtest12%'")) != null) {
			ForensicMonitor.getInstance().removeForensic(id);
			sql("DELETE FROM frc_main WHERE forensicid = ?", id);
		}
	}

	static Browser login() throws Exception {
		// Deleted first, so calling login in several tests never meets an existing row.
		sql("DELETE FROM sys_admin WHERE adminid = 'webtest121'");
		sql("INSERT INTO sys_admin (adminid, name, password, email, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES ('webtest121', 'Web Test 121', SHA2('secret121', 256), '', 'Administrator', NOW(), 'x', NOW())");
		Browser browser = new Browser();
		browser.login("webtest121", "secret121");
		return browser;
	}

	/** The form of a job on A over 2002-02-02 with a source IP range and a pattern */
	static String[] form(String task, String name, String pattern) {
		return new String[] { "task", task, "frcName", name, "frcDesc", "", "dateFrom", "02-02-2002", "dfHour", "00", "dfMinute", "00",
				"dfSecond", "00", "dateTo", "02-02-2002", "dtHour", "23", "dtMinute", "59", "dtSecond", "59", "selectedIP", idA,
				"srcip", "10.1.1.1-10.1.1.9", "txtpattern", pattern };
	}

	static String id(String name) throws Exception {
		return value("SELECT forensicid FROM frc_main WHERE name = '" + name + "'");
	}

	/** What the list's polling shows once the job has ended: status|records */
	static String finished(Browser browser, String id) throws Exception {
		String total = null;
		// Polls every 100 ms for up to 20 seconds. After a timeout it returns the last, unfinished
		// answer, which then fails the caller's comparison.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			total = browser.get("forensic.action?task=update_total&id=" + id).trim();
			if (total.startsWith("COMPLETED") || total.startsWith("FAILED")) {
				break;
			}
		}
		return total;
	}

	static int rows(String page) {
		// The limit -1 keeps trailing empty pieces, so the marker count is the piece count minus
		// one even when the page ends with a marker.
		return page.split("<tr class=\"log\">", -1).length - 1;
	}

	@Test
	public void jobRunsToCompletionAndTheReportPagesThroughTheMatches() throws Exception {
		Browser browser = login();
		assertTrue(browser.post("forensic.action", form("add_forensic", "webtest12a", "keyword")).contains("has been created"));
		String id = id("webtest12a");
		assertEquals("COMPLETED|2", finished(browser, id));
		assertEquals("COMPLETED", browser.get("forensic.action?task=update_status&id=" + id).trim());
		String list = browser.get("forensic.action?task=view_forensic");
		assertTrue(list, list.contains("webtest12a") && list.contains("task=view_forensic_report&amp;id=" + id));

		// At one record per page, r1 (10:05) on page 1 and r4 (10:35) on page 2 show the matches
		// in time order.
		String page1 = browser.get("forensic.action?task=view_forensic_report&id=" + id + "&recPerPage=1&goToPage=1");
		String page2 = browser.get("forensic.action?task=view_forensic_report&id=" + id + "&recPerPage=1&goToPage=2");
		assertEquals(1, rows(page1));
		assertEquals(1, rows(page2));
		assertTrue(page1.contains("<td>r1</td>") && page2.contains("<td>r4</td>"));
		assertTrue(page1.contains("Source IP: 10.1.1.1-10.1.1.9") && page1.contains("Devices: " + A));
		// the report's View form, with the mode and page size its selects offer
		String raw = browser.get("forensic.action?task=view_forensic_report&id=" + id + "&mode=" + options(page1, "mode").get("Raw")
				+ "&recPerPage=" + options(page1, "recPerPage").get("10") + "&goToPage=1");
		// The page size of 10 shows both matches on one page, now with the raw text column in
		// place of the device column.
		assertEquals(2, rows(raw));
		assertTrue(raw.contains("<td>login Keyword ok</td>"));
		assertTrue(raw.contains("<th>Raw Log</th>") && !raw.contains("<th>Device Ip</th>"));
		assertTrue(raw.contains("<option value=\"raw\" selected=\"selected\">"));
	}

	@Test
	public void exportIsTheHeaderAndTheMatchingRecords() throws Exception {
		Browser browser = login();
		browser.post("forensic.action", form("add_forensic", "webtest12b", "keyword"));
		assertEquals("COMPLETED|2", finished(browser, id("webtest12b")));
		String[] csv = browser.get("forensic.action?task=export_forensic&id=" + id("webtest12b")).split(System.lineSeparator());
		// The header line plus the two matching records.
		assertEquals(3, csv.length);
		assertTrue(csv[0].startsWith("Device Ip,Severity,Facility,") && csv[0].endsWith(",Category,Username"));
		assertEquals(33, csv[1].split(",", -1).length);
		// r1's line starts with the first six fields rec wrote; r4 comes second.
		assertTrue(csv[1].startsWith(A + ",1,0,-,-,10.1.1.5,") && csv[2].contains(",r4,"));
	}

	@Test
	public void editDuplicateSearchAndDeleteStopsARunningJob() throws Exception {
		Browser browser = login();
		browser.post("forensic.action", form("add_forensic", "webtest12c", "keyword"));
		String id = id("webtest12c");
		finished(browser, id);
		String edit = browser.get("forensic.action?task=edit_forensic_init&id=" + id);
		// The edit form is refilled with the saved range, with A preselected.
		assertTrue(edit.contains("value=\"10.1.1.1-10.1.1.9\"") && edit.contains("value=\"" + idA + "\" selected=\"selected\">" + A));
		String[] changed = form("edit_forensic", "webtest12c", "other");
		browser.post("forensic.action", concat(changed, "id", id));
		// With the pattern other over the same range, only r3 matches.
		assertEquals("COMPLETED|1", finished(browser, id));

		assertTrue(browser.get("forensic.action?task=duplicate_forensic_init&id=" + id).contains("value=\"D1 webtest12c\""));
		// The duplicate form proposes a D1 prefix; keeping the original name is refused.
		assertTrue(browser.post("forensic.action", form("duplicate_forensic", "webtest12c", "other")).contains("The log analytic name is already in use."));
		browser.post("forensic.action", form("duplicate_forensic", "D1 webtest12c", "keyword"));
		assertEquals("COMPLETED|2", finished(browser, id("D1 webtest12c")));
		String found = browser.post("forensic.action", "task", "search_forensic", "frcName", "D1 webtest12", "dateFrom", "", "dateTo", "");
		// >webtest12c< can match only a cell holding exactly the original name.
		assertTrue(found.contains("D1 webtest12c") && !found.contains(">webtest12c<"));

		// a job held after its first archive of two is deleted: it reads no further and its result goes
		final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		// The empty criteria let every record of A that day match, spread over A's two archives.
		Forensic forensic = new Forensic(id, new String[] { A }, new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2002-02-02"),
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2002-02-02 23:59"), new Hashtable<String, Vector>());
		forensic.addObserver(new Observer() {
			// Runs on the job's thread at its first notification and blocks it until released, for
			// at most 5 seconds.
			public void update(Observable o, Object arg) {
				held.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		ForensicMonitor.getInstance().submitForensic(forensic);
		assertTrue(held.await(5, TimeUnit.SECONDS));
		// One archive read of two shows as 50 percent, with the count after it.
		assertEquals("50 (1/2)", browser.get("forensic.action?task=update_status&id=" + id).trim());
		new Thread() {
			public void run() {
				try {
					// The release is delayed so that the delete request reaches the job while it
					// is still held.
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				release.countDown();
			}
		}.start();
		assertTrue(browser.get("forensic.action?task=delete_forensic&id=" + id + "&deleteFrcName=webtest12c").contains("has been deleted"));
		assertEquals(1, forensic.getProgress());
		assertEquals(2, forensic.getStage());
		assertEquals(null, ForensicMonitor.getInstance().getForensic(id));
		// Deleting the job also removed its result file.
		assertFalse(forensic.getReportFile().exists());
		assertEquals(null, id("webtest12c"));
	}

	static String[] concat(String[] a, String... b) {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size.
		List<String> all = new ArrayList<String>(Arrays.asList(a));
		all.addAll(Arrays.asList(b));
		return all.toArray(new String[0]);
	}

	@Test
	public void aRangeWithoutArchivesEndsEmptyAndAFailureAtMinusOne() throws Exception {
		Browser browser = login();
		String[] form = form("add_forensic", "webtest12d", "keyword");
		// Both dates moved to a day with no archives.
		form[7] = form[15] = "03-03-2003";
		browser.post("forensic.action", form);
		assertEquals("COMPLETED|0", finished(browser, id("webtest12d")));

		browser.post("forensic.action", form("add_forensic", "webtest12e", "keyword"));
		String id = id("webtest12e");
		finished(browser, id);
		// Built with nulls only to get the result file path for this id.
		File result = new Forensic(id, null, null, null, null).getReportFile();
		// With a directory in the result file's place, the rerun cannot write its result.
		assertTrue(result.delete() && result.mkdir());
		browser.post("forensic.action", concat(form("edit_forensic", "webtest12e", "keyword"), "id", id));
		assertEquals("FAILED|0", finished(browser, id));
		// The failure is stored as reportstatus -1.
		assertEquals("-1", value("SELECT reportstatus FROM frc_main WHERE forensicid = " + id));
		result.delete();
	}

	@Test
	public void aJobLeftInProgressIsResumedOnStart() throws Exception {
		// The returned browser is not needed; only the call's side effects are.
		login();
		// Status 50 with one record stands for a job left half done.
		sql("INSERT INTO frc_main (name, description, datefrom, dateto, reportstatus, totalrecords)"
				+ " VALUES ('webtest12f', '', '2002-02-02 00:00:00', '2002-02-02 23:59:59', 50, 1)");
		String id = id("webtest12f");
		// Two criteria rows: 'dl' with A's id and 'pt' with the pattern keyword.
		sql("INSERT INTO frc_crit VALUES (?, 'dl', ?), (?, 'pt', 'keyword')", id, idA, id);
		new ForensicManager().resumePendingForensics();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& !"100".equals(value("SELECT reportstatus FROM frc_main WHERE forensicid = " + id)); Thread.sleep(100)) {
		}
		// keyword over all of A with no range matches r1, r2 and r4, so 3 replaces the stale count
		// of 1 rather than adding to it.
		assertEquals("100 3", value("SELECT CONCAT(reportstatus, ' ', totalrecords) FROM frc_main WHERE forensicid = " + id));
	}

	/** The messages of the records a job on the devices keeps, between the times of 2002-02-02 */
	static List<String> matches(String from, String to, FrcCritDTO crit) throws Exception {
		FrcMainDTO dto = new FrcMainDTO();
		dto.setStrDateFrom("2002-02-02 " + from);
		dto.setStrDateTo("2002-02-02 " + to);
		dto.setCriteria(crit);
		// Runs under the id webtest12; the loop below waits until the monitor no longer holds it.
		new ForensicManager().submitForensic(2, "webtest12", dto);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& ForensicMonitor.getInstance().getForensic("webtest12") != null; Thread.sleep(50)) {
		}
		File result = new Forensic("webtest12", null, null, null, null).getReportFile();
		List<String> messages = new ArrayList<String>();
		for (String line : Files.readAllLines(result.toPath())) {
			messages.add(line.split("<@LRD@>")[21]);
		}
		result.delete();
		// Sorted so the order of the result lines does not matter.
		Collections.sort(messages);
		return messages;
	}

	static FrcCritDTO crit(String devices) {
		FrcCritDTO crit = new FrcCritDTO();
		// A comma-separated list of device ids.
		crit.setStrDeviceList(devices);
		return crit;
	}

	@Test
	public void criteriaMatchIpRangesNumbersPatternsAndTheTimeOfReceipt() throws Exception {
		login();
		FrcCritDTO crit = crit(idA + ", " + idB);
		// With no other criteria, both devices over the whole day give all five records.
		assertEquals(Arrays.asList("r1", "r2", "r3", "r4", "r5"), matches("00:00:00", "23:59:59", crit));
		// 10:00 to 10:12 keeps the 10:05 and 10:10 records; r3 (10:15) and r4 (10:35) fall out.
		assertEquals(Arrays.asList("r1", "r2", "r5"), matches("10:00:00", "10:12:00", crit));
		// The pattern is matched against the raw text, ignoring case; only r3's other fails.
		crit.setStrPattern("KeyWord");
		assertEquals(Arrays.asList("r1", "r2", "r4", "r5"), matches("00:00:00", "23:59:59", crit));

		crit = crit(idA);
		crit.setStrSourceIP("10.1.1.1-10.1.1.9");
		assertEquals(Arrays.asList("r1", "r3", "r4"), matches("00:00:00", "23:59:59", crit));
		crit.setStrSourceIP("10.1.1.9, 10.1.1.10");
		assertEquals(Arrays.asList("r2", "r3"), matches("00:00:00", "23:59:59", crit));
		// Added while the IP list is kept, so criteria combine: severity 3 within that list leaves
		// only r3.
		crit.setStrSeverity("3");
		assertEquals(Arrays.asList("r3"), matches("00:00:00", "23:59:59", crit));

		crit = crit(idA);
		// r1's 50 bytes is the only value not above 100.
		crit.setStrBytesSent(">100");
		assertEquals(Arrays.asList("r2", "r3", "r4"), matches("00:00:00", "23:59:59", crit));
		// Comma-separated conditions are alternatives: 50 is below 100, 1000 above 900.
		crit.setStrBytesSent("<100, >900");
		assertEquals(Arrays.asList("r1", "r4"), matches("00:00:00", "23:59:59", crit));
		// Range bounds are inclusive, so both 200 and 500 are kept.
		crit.setStrBytesSent("200-500");
		assertEquals(Arrays.asList("r2", "r3"), matches("00:00:00", "23:59:59", crit));
		crit.setStrBytesSent("");
		// Only r1 has a numeric source port, 1500; the others carry -.
		crit.setStrSourcePort("1000-2000");
		assertEquals(Arrays.asList("r1"), matches("00:00:00", "23:59:59", crit));
	}
}
