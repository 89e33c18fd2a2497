/*
 * Drives the console's start-up and its background work through the embedded server of the base
 * class, and checks the results in the database, in the log4j output and in the live set of
 * threads. Each test logs in a fresh administrator. clean runs both before that login and after
 * each test, deleting the test's rows and putting the backup disk settings and the asset discovery
 * schedule back to fixed values. The start test restarts the server so the console starts again.
 * The monitoring test calls the monitoring task directly. The discovery test schedules scans a few
 * seconds ahead and polls until the status row reads Completed.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.zip.ZipFile;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lanverix.forensic.core.Forensic;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.thread.AssetDiscoveryThread;
import com.lanverix.logradarweb.struts2.thread.LRMonitoringThread;
import com.lanverix.logradarweb.struts2.thread.ReportingThread;
import com.lanverix.logradarweb.struts2.thread.SchRptEngine;
import com.lanverix.logradarweb.struts2.thread.UnhandledLogsThread;
import com.lanverix.logradarweb.struts2.util.AuditTrailHouseKeeper;
import com.lanverix.util.fileio.FileUtil;

/**
 * The console's start (LRInitServlet) and its background work: the daily monitoring run and the asset discovery
 * (nmap on 127.0.0.1 only). User webtest161, sessions webtest16* and port 6839 are this test's own.
 */
public class ConsoleStartTest extends ConsoleTestSupport {

	@Before
	public void login() throws Exception {
		// Running the cleanup first removes rows an aborted earlier run may have left, so the
		// insert below does not meet an existing row for the same admin id.
		clean();
		// The password column holds the SHA-256 hash of the password that the login below sends.
		sql("INSERT INTO sys_admin (adminid, name, password, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES ('webtest161', 'Web Test 161', SHA2('secret161', 256), 'Administrator', NOW(), 'x', NOW())");
		// Browser follows redirects, so the returned page is the one reached after login; the
		// welcome text shows the login worked.
		assertTrue(new Browser().login("webtest161", "secret161").contains("Welcome, Web Test 161."));
	}

	@After
	public void clean() throws Exception {
		sql("DELETE FROM sys_admin WHERE adminid = 'webtest161'");
		sql("DELETE FROM adm_audittrail WHERE jsessionid LIKE 'webtest16%' OR userid = 'Web Test 161'");
		// The monitoring test sets the percentage to 0 and the other disk_usage_ settings to a
		// mail address; this puts the percentage back to 90 and blanks the others.
		sql("UPDATE sys_config SET const_val = CASE const_name WHEN 'disk_usage_percentage' THEN '90' ELSE '' END"
				+ " WHERE system_name = 'sys_backup' AND const_name LIKE 'disk_usage_%'");
		// Every sys_asd constant not named in the CASE falls to the empty string, including status
		// and configured_ip, which the discovery test sets.
		sql("UPDATE sys_config SET const_val = CASE const_name WHEN 'running' THEN 'stop' WHEN 'scheduler' THEN 'daily'"
				+ " WHEN 'time' THEN '00:00' WHEN 'day' THEN '1' WHEN 'date' THEN '1' ELSE '' END WHERE system_name = 'sys_asd'");
		// Removes the host row that the discovery scan of the loopback address creates.
		sql("DELETE FROM asd_data WHERE asd_ip = '127.0.0.1'");
	}

	@Test
	public void theStartRunsTheOneTimeTasksAndStartsEveryThread() throws Exception {
		// A half-done report at status 50; the test expects the console's start to finish it and
		// raise the status to 100.
		sql("INSERT INTO frc_main (name, description, datefrom, dateto, reportstatus, totalrecords)"
				+ " VALUES ('webtest16', '', '2002-02-02 00:00:00', '2002-02-02 23:59:59', 50, 0)");
		String id = value("SELECT forensicid FROM frc_main WHERE name = 'webtest16'");
		sql("INSERT INTO frc_crit VALUES (?, 'pt', 'webtest16')", id);
		// Both constants are zeroed so the asserts below can tell that the start reloaded them:
		// the timeout from the session_timeout setting, and the housekeeping days as 30.
		Constants.TIMEOUT_LENGTH = 0;
		Constants.BRANCH_DATA_HOUSE_KEEPING = 0;
		StringWriter log = new StringWriter();
		// Collects root logger output in memory, so the start messages of the threads can be
		// searched afterwards.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		try {
			// stop interrupts the engines and cancels the daily timer of the earlier start, then
			// start builds a new server, so the console's start runs again inside this test.
			stop();
			start();
			// Polls every 100 ms for up to 20 s while the status still reads 50; the assert then
			// reports the final value.
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
					&& "50".equals(value("SELECT reportstatus FROM frc_main WHERE forensicid = " + id)); Thread.sleep(100)) {
			}
			assertEquals("100", value("SELECT reportstatus FROM frc_main WHERE forensicid = " + id));
			assertEquals(value("SELECT const_val FROM sys_config WHERE system_name = 'sys_security' AND const_name = 'session_timeout'"),
					String.valueOf(Constants.TIMEOUT_LENGTH));
			assertEquals(30, Constants.BRANCH_DATA_HOUSE_KEEPING);
			for (String started : new String[] { "SchRptEngine started", "UnhandledLogsThread started", "AssetDiscoveryThread started",
					"LRMonitoringThread scheduled daily", "ReportingThread started" }) {
				assertTrue(log.toString(), log.toString().contains(started));
			}
			// Each kind of thread sets its own bit: 1, 2, 4 and 8. Several threads of one kind set
			// the same bit only once, so 15 means all four kinds were found; finding only
			// SchRptEngine and ReportingThread would give 5.
			int threads = 0;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				threads |= (thread instanceof SchRptEngine ? 1 : 0) | (thread instanceof UnhandledLogsThread ? 2 : 0)
						| (thread instanceof ReportingThread ? 4 : 0) | (thread == AssetDiscoveryThread.onTheSpotThread ? 8 : 0);
			}
			assertEquals(15, threads);
		} finally {
			// Detached here because the root logger is shared, so later tests do not keep writing
			// into this StringWriter.
			org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
			sql("DELETE FROM frc_main WHERE forensicid = " + id);
			// The Forensic is built only to learn the path of the report file the finished job
			// wrote, so the file can be deleted.
			new Forensic(id, null, null, null, null).getReportFile().delete();
		}
	}

	@Test
	public void theMonitoringRunArchivesOldAuditRowsMailsOverTheDiskPercentageAndRemovesOldBranchDataAndExports() throws Exception {
		// Two rows are 40 days old and one is recent. The asserts expect only the old row of
		// session webtest16a to be archived and deleted, while the old row of webtest16b, a
		// session that also has a recent row, stays, leaving 2 rows.
		sql("INSERT INTO adm_audittrail VALUES ('webtest16', NOW() - INTERVAL 40 DAY, 'old, archived', 'webtest16a'),"
				+ " ('webtest16', NOW() - INTERVAL 40 DAY, 'old of a session still active', 'webtest16b'),"
				+ " ('webtest16', NOW() - INTERVAL 1 DAY, 'recent', 'webtest16b')");
		// A percentage of 0 is exceeded by any disk usage, so a warning mail must go out; the
		// other disk_usage_ settings get an address at localhost, where GreenMail receives.
		sql("UPDATE sys_config SET const_val = CASE const_name WHEN 'disk_usage_percentage' THEN '0' ELSE 'webtest16@localhost' END"
				+ " WHERE system_name = 'sys_backup' AND const_name LIKE 'disk_usage_%'");
		// GreenMail listens on loopback at the port that start published as mail.smtp.port.
		sql("UPDATE sys_config SET const_val = '127.0.0.1' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.host'");
		sql("INSERT INTO mgmt_branch (branch_name, description, path) VALUES ('webtest16', '', 'webtest16')");
		// The constants are static and shared with the console and the other tests, so their
		// values are saved here and restored in finally.
		String root = Constants.BRANCH_DATA_ROOT;
		int keptDays = Constants.BRANCH_DATA_HOUSE_KEEPING;
		File branchData = Files.createTempDirectory("webtest16").toFile();
		File days = new File(branchData, "webtest16/AGGREGATED_REPORT");
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// With housekeeping set to 30 days, the very old day folder must be removed and today's
		// folder kept.
		assertTrue(new File(days, "2001/01/01").mkdirs() && new File(days, today).mkdirs());
		// The path is relative to the working directory; the monitoring run is expected to delete
		// this export file.
		File export = new File("reporting/temp/export/webtest16.csv");
		export.getParentFile().mkdirs();
		assertTrue(export.createNewFile());
		Constants.BRANCH_DATA_ROOT = branchData.getPath();
		Constants.BRANCH_DATA_HOUSE_KEEPING = 30;
		String archive = null;
		try {
			// as the console's timer runs it: with the console's class loader, through which its DataSource is found
			Thread.currentThread().setContextClassLoader(((WebAppContext) server.getHandler()).getClassLoader());
			// Calling run directly executes the whole task on this thread, so the asserts below
			// see its finished results.
			new LRMonitoringThread().run();
			assertEquals("2", value("SELECT COUNT(*) FROM adm_audittrail WHERE jsessionid LIKE 'webtest16%'"));
			assertEquals("0", value("SELECT COUNT(*) FROM adm_audittrail WHERE jsessionid = 'webtest16a'"));
			// The newest backup-file row names the zip the run just wrote.
			archive = value("SELECT file_path FROM adm_audittrail_backup_file ORDER BY id DESC LIMIT 1");
			ZipFile zip = new ZipFile(new File(AuditTrailHouseKeeper.ARCHIVE_FOLDER, archive));
			// The \A delimiter makes next() return the whole first entry as one string.
			String rows = new Scanner(zip.getInputStream(zip.entries().nextElement()), "UTF-8").useDelimiter("\\A").next();
			zip.close();
			// The comma inside the activity text is expected to become a space, so 'old, archived'
			// reads 'old  archived' with two spaces; the row of the still-active session must not
			// be in the archive.
			assertTrue(rows, rows.contains("webtest16,") && rows.contains("old  archived") && !rows.contains("still active"));
			MimeMessage[] mails = mail.getReceivedMessagesForDomain("localhost");
			assertEquals(1, mails.length);
			assertTrue(mails[0].getSubject().startsWith("Data disk "));
			assertFalse(new File(days, "2001/01/01").exists());
			assertTrue(new File(days, today).exists());
			assertFalse(export.exists());
		} finally {
			// Puts back the test's own loader, so later lookups on this thread no longer go
			// through the web app's loader.
			Thread.currentThread().setContextClassLoader(ConsoleStartTest.class.getClassLoader());
			Constants.BRANCH_DATA_ROOT = root;
			Constants.BRANCH_DATA_HOUSE_KEEPING = keptDays;
			FileUtil.removeDirectory(branchData);
			sql("DELETE FROM mgmt_branch WHERE branch_name = 'webtest16'");
			// archive stays null when the run failed before the query, and then there is nothing
			// to remove.
			if (archive != null) {
				sql("DELETE FROM adm_audittrail_backup_file WHERE file_path = ?", archive);
				new File(AuditTrailHouseKeeper.ARCHIVE_FOLDER, archive).delete();
			}
		}
	}

	/**
	 * Polls the status every 200 ms for up to 2 minutes. It then returns the host's status and
	 * port joined by a space. The join keeps only port 6839, so it gives 'new 6839' while the port
	 * is open and 'online ' with a trailing space, from IFNULL, once the port is closed.
	 */
	private String waitForScan() throws Exception {
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !"Completed".equals(status()); Thread.sleep(200)) {
		}
		return value("SELECT CONCAT(asd_status, ' ', IFNULL(GROUP_CONCAT(asd_port), '')) FROM asd_data LEFT JOIN asd_subdata"
				+ " ON fk_asd_data_id = asd_data_id AND asd_port = '6839' WHERE asd_ip = '127.0.0.1' GROUP BY asd_data_id");
	}

	private String status() throws Exception {
		return value("SELECT const_val FROM sys_config WHERE system_name = 'sys_asd' AND const_name = 'status'");
	}

	private String inSeconds(int seconds) {
		// Clock time a number of seconds ahead, for the schedule's time setting; for example
		// 10:00:58 plus 2 gives 10:01:00.
		return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	@Test
	public void aDiscoveryScheduledForNowFindsTheHostWithItsOpenPortsAndASecondScanMarksTheChanges() throws Exception {
		// A listening socket on loopback gives the scan an open port to find.
		ServerSocket open = new ServerSocket(6839, 5, InetAddress.getByName("127.0.0.1"));
		try {
			// Only configured_ip, running and time change; ELSE const_val keeps the other sys_asd
			// settings as they are.
			sql("UPDATE sys_config SET const_val = CASE const_name WHEN 'configured_ip' THEN '127.0.0.1' WHEN 'running' THEN 'start'"
					+ " WHEN 'time' THEN ? ELSE const_val END WHERE system_name = 'sys_asd'", inSeconds(2));
			AssetDiscoveryThread.getInstance().init();
			assertEquals("new 6839", waitForScan());
			// The status is cleared so that waitForScan does not return at once on the Completed
			// left by the first scan.
			open.close();
			sql("UPDATE sys_config SET const_val = '' WHERE system_name = 'sys_asd' AND const_name = 'status'");
			AssetDiscoveryThread.getInstance().scheduleAutomatedDetection("daily", inSeconds(1), 0, 0);
			// The port is closed now, so the second scan must report the host online with no port
			// listed.
			assertEquals("online ", waitForScan());
			assertEquals("Completed Completed", status() + " " + AssetDiscoveryThread.status);
		} finally {
			// Closing an already closed ServerSocket has no effect, so this also covers a failure
			// before the close above.
			open.close();
			// Clears the flag and stops the schedule, so no scan fires while later tests run.
			AssetDiscoveryThread.booStopStart = false;
			AssetDiscoveryThread.getInstance().stopSchedule();
		}
	}
}
