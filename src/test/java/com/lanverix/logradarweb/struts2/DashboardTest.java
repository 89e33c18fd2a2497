/*
 * Writes normalized log files where the console reads them, logs in an administrator, and checks
 * the dashboard's drill-down pages, its log download, the chart images and its task dispatch. A
 * last test checks how the pointer manager maps a chosen minute onto a minute file. folder and
 * minute both derive from one Calendar taken when the test instance is made, so the files written
 * and the displayTime requested name the same minute. clean runs before and after each test and
 * removes the admin, its audit rows, both log folders and the chart images.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.fileio.PointerFileManager;

/**
 * Dashboard drill-down and charts over normalized logs written as the collector writes them
 * (../SYSLOG/syslog_yyyyMMdd_HHmm.log/HHmmss.prc). User webtest141, devices 127.0.0.81/82.
 */
public class DashboardTest extends ConsoleTestSupport {

	/**
	 * The chart images are drawn into the web app's source tree; clean deletes the whole folder.
	 */
	private static final File CHARTS = new File("../src/main/webapp/images/dashboard");
	/**
	 * JUnit makes a new instance for each test, so each test has its own fixed moment.
	 */
	private final Calendar now = Calendar.getInstance();

	@Before
	@After
	public void clean() throws Exception {
		sql("DELETE FROM sys_admin WHERE adminid = 'webtest141'");
		sql("DELETE FROM adm_audittrail WHERE userid = 'Web Test 141'");
		// Removes the half-hour folders of now and of two minutes ago; these may be the same
		// folder.
		FileUtil.removeDirectory(folder(0).getParentFile());
		FileUtil.removeDirectory(folder(-2).getParentFile());
		FileUtil.removeDirectory(CHARTS);
	}

	/** The file the collector writes at this minute plus minutes */
	private File folder(int minutes) {
		Calendar minute = (Calendar) now.clone();
		minute.add(Calendar.MINUTE, minutes);
		Calendar half = (Calendar) minute.clone();
		// Rounds down to the half hour: 10:47:15 gives folder syslog_<day>_1030.log with file
		// 104715.prc. Two minutes earlier, 104515.prc lands in the same folder, but at 10:31 the
		// -2 file, 10:29, goes to the 1000 folder.
		half.set(Calendar.MINUTE, minute.get(Calendar.MINUTE) / 30 * 30);
		return new File("../SYSLOG/syslog_" + new SimpleDateFormat("yyyyMMdd_HHmm").format(half.getTime()) + ".log",
				new SimpleDateFormat("HHmmss").format(minute.getTime()) + ".prc");
	}

	/** A normalized record: device, severity, protocol, destination port, log type */
	private static String log(String ip, int severity, String protocol, String port, String type, int n) {
		// Unset fields hold '-'; only the device, severity, protocol, port, type, a timestamp and
		// the raw text are filled.
		String[] fields = new String[34];
		Arrays.fill(fields, "-");
		fields[0] = ip;
		fields[1] = String.valueOf(severity);
		fields[3] = protocol;
		fields[12] = port;
		fields[23] = type;
		fields[26] = "2026-12-18 04:00:00";
		// The raw text ends with the record's index, so the raw view's lines can be told apart and
		// counted.
		fields[30] = "raw " + ip + " " + severity + " " + n;
		StringBuffer line = new StringBuffer(fields[0]);
		for (int i = 1; i < fields.length; i++) {
			line.append("<@LRD@>").append(fields[i]);
		}
		return line.append(System.getProperty("line.separator")).toString();
	}

	/** Now 52 critical logs of .81, 3 notices of .81 and 2 critical logs of .82; two minutes ago 20 warnings */
	private void writeLogs() throws Exception {
		StringBuffer logs = new StringBuffer();
		// 52 records are two more than the 50 rows a drill-down page shows, so a second page must
		// exist.
		for (int i = 0; i < 52; i++) {
			logs.append(log("127.0.0.81", 2, "TCP", "80", "traffic", i));
		}
		for (int i = 0; i < 3; i++) {
			logs.append(log("127.0.0.81", 5, "UDP", "53", "event", i));
		}
		for (int i = 0; i < 2; i++) {
			logs.append(log("127.0.0.82", 2, "TCP", "443", "traffic", i));
		}
		write(folder(0), logs);
		logs.setLength(0);
		for (int i = 0; i < 20; i++) {
			logs.append(log("127.0.0.83", 4, "ICMP", "-", "event", i));
		}
		write(folder(-2), logs);
	}

	private static void write(File file, StringBuffer logs) throws Exception {
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		writer.write(logs.toString());
		writer.close();
	}

	private Browser login() throws Exception {
		sql("INSERT INTO sys_admin (adminid, name, password, email, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES ('webtest141', 'Web Test 141', SHA2('secret141', 256), '', 'Administrator', NOW(), 'x', NOW())");
		Browser browser = new Browser();
		browser.login("webtest141", "secret141");
		return browser;
	}

	private static int count(String page, String text) {
		// text is a regex, and the -1 limit keeps trailing empty parts so a match at the very end
		// counts; 'a<td>b<td>' splits into 3 parts, giving 2.
		return page.split(text, -1).length - 1;
	}

	/** The displayTime of this minute plus minutes */
	private String minute(int minutes) {
		Calendar minute = (Calendar) now.clone();
		minute.add(Calendar.MINUTE, minutes);
		// The '+' stands for the space; placed unencoded in a query string it decodes to a space.
		return new SimpleDateFormat("dd-MM-yyyy+HH:mm").format(minute.getTime());
	}

	@Test
	public void drilldownListsPagesAndDownloadsTheLogsOfOneSeverityAndAnEmptyMinuteHasNone() throws Exception {
		writeLogs();
		Browser browser = login();
		String filter = "type=Events&ip=127.0.0.81&severity=2&displayTime=" + minute(0);
		String page = browser.get("dashboard.action?task=drilldown&" + filter);
		assertTrue(page, page.contains("Severity Critical") && page.contains("Records: 52"));
		// The first page lists 50 of the 52 records and links to page 2.
		assertEquals(50, count(page, "<td>127.0.0.81</td>"));
		assertTrue(page.contains("&amp;task=drilldown&amp;page=2\">2</a>"));
		page = browser.get("dashboard.action?task=drilldown&page=2&mode=raw&" + filter);
		// Page 2 in raw mode holds records 50 and 51, hence the 5[01] pattern, and no cooked
		// device cells.
		assertEquals(2, count(page, "<td>raw 127.0.0.81 2 5[01]</td>"));
		assertEquals(0, count(page, "<td>127.0.0.81</td>"));
		page = browser.get("dashboard.action?task=drilldown&type=Statistics&statIndex=3&ip=127.0.0.81&displayTime=" + minute(0));
		assertTrue(page.contains("Statistic Traffic") && page.contains("Records: 52"));

		String download = browser.get("dashboard.action?task=download_logs&mode=raw&" + filter);
		// Each of the 52 raw lines ends in CRLF, and nothing else in the download does.
		assertEquals(52, count(download, "raw 127.0.0.81 2 \\d+\r\n"));
		assertEquals(52, count(download, "\r\n"));
		assertEquals("1", value("SELECT COUNT(*) FROM adm_audittrail WHERE userid = 'Web Test 141'"
				+ " AND activity LIKE 'Downloaded the dashboard logs of device 127.0.0.81, severity %'"));

		// No file was written for one minute ago, so this filter has no records.
		filter = "type=Events&ip=127.0.0.81&severity=2&displayTime=" + minute(-1);
		page = browser.get("dashboard.action?task=drilldown&" + filter);
		assertTrue(page.contains("Records: 0"));
		assertFalse(page.contains("<td>"));
		assertTrue(browser.get("dashboard.action?task=download_logs&" + filter).contains("There are no logs to download."));
	}

	@Test
	public void aSelectedMinuteMapsOntoTheMinuteFilesOfTheDashboardPointers() throws Exception {
		File pointers = new File("../run/pointers141");
		FileUtil.removeDirectory(pointers);
		new File(pointers, "event").mkdirs();
		PointerFileManager manager = new PointerFileManager(pointers.getPath(), "../SYSLOG", "event");
		String format = "dd-MM-yyyy HH:mm";
		try {
			// With no file in the event pointer folder the answer is -1.
			assertEquals(-1, manager.convertIntoDashboardCurrentMinute("18-12-2026 10:00", "18-12-2026 10:02", format));
			new File(pointers, "event/event_01.txt").createNewFile();
			assertEquals(59, manager.convertIntoDashboardCurrentMinute("18-12-2026 10:00", "18-12-2026 10:02", format));
			// a selected minute after the latest file's stays that file's
			assertEquals(1, manager.convertIntoDashboardCurrentMinute("18-12-2026 10:03", "18-12-2026 10:02", format));
		} finally {
			FileUtil.removeDirectory(pointers);
		}
	}

	@Test
	public void chartsAreDrawnFromTheRecentLogs() throws Exception {
		writeLogs();
		Browser browser = login();
		String[][] charts = { { "severity", "pie/Severity_Pie_Chart.png" }, { "port", "pie/Port_Activity.png" },
				{ "protocol", "pie/Protocol_Activity.png" }, { "epm", "linechart/TotalLogs_Line_Chart.png" } };
		for (String[] chart : charts) {
			assertTrue(browser.get("dashboard.action?task=ajax_chart&type=" + chart[0]).contains("images/dashboard/" + chart[1]));
			// ImageIO.read returns null for data it cannot decode, so this checks that a real
			// image was written.
			assertNotNull(ImageIO.read(new File(CHARTS, chart[1])));
			// Browser asserts status 200, so this also checks that the image is served.
			browser.get("images/dashboard/" + chart[1]);
		}
		// a task names one of the action's own methods, not the dispatching execute nor one it inherits
		for (String task : new String[] { "execute", "validate" }) {
			assertTrue(browser.get("dashboard.action?task=" + task).contains("<p>Invalid"));
		}
	}
}
