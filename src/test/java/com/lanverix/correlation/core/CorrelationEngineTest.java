/*
 * Streams records into the real-time monitor and checks that its correlation engine turns them
 * into report folders, summary counts and alert mail, or into nothing. The tests run in name order
 * and share what startMonitor builds once: the RMI registry, the monitor stub, the rows written by
 * correlation(), the GreenMail server and the engine's thread table, which test d rebuilds. The
 * rows are written before the monitor is created, and stop terminates every rule controller before
 * it puts the mail host back and deletes the rows.
 */
package com.lanverix.correlation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.icegreen.greenmail.util.GreenMail;
import com.lanverix.rmi.TestRegistry;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.dao.CorrelationDAO;
import com.lanverix.correlation.dto.CorrelationDTO;
import com.lanverix.correlation.dto.RuleDTO;
import com.lanverix.correlation.util.CorrelationUtil;
import com.lanverix.realtimemonitor.core.RealTimeMonitor;
import com.lanverix.rmi.RMIServiceLocator;
import com.lanverix.rmi.interfaces.CorrelationInterface;
import com.lanverix.rmi.interfaces.RealTimeMonitorInterface;
import com.lanverix.syslogd.CollectorTest;
import com.lanverix.syslogd.core.LogRadarDaemon;

/**
 * The real-time monitor with the correlation engine, its RMI registry, the database rows of a few
 * correlations and an SMTP server on 127.0.0.31: records handed to the monitor trigger the rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CorrelationEngineTest {

	private static final String DB = "jdbc:mariadb://127.0.0.1:59365/lr?user=lr&password=lr";
	private static final String DEVICE = "127.0.0.1", COLLECTED = "127.0.0.31";
	private static final int UDP_PORT = 20731;
	private static GreenMail smtp;
	private static RealTimeMonitorInterface monitor;
	private static String savedHost;

	private static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(DB); Statement s = c.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	/** A correlation with, for each "ruleId:threshold:frequency[:device]", a rule for a keyword of the device (127.0.0.1) */
	private static void correlation(String corrId, String grouping, String actionKey, String... ruleThresholdFrequency) throws Exception {
		// The correlation id serves as both its index and its name, the grouping expression is
		// written twice, the status is Active and corr7admin receives its alerts.
		sql("INSERT INTO corr_main VALUES ('" + corrId + "','" + corrId + "','test correlation','High','Alert " + corrId + "','" + actionKey
				+ "','" + grouping + "','" + grouping + "','Active')", "INSERT INTO corr_alert_rec VALUES ('" + corrId + "','corr7admin')");
		for (String r : ruleThresholdFrequency) {
			// Example: "R7T061:2:5:" plus the collector address gives rule R7T061, threshold 2,
			// frequency 5 and that device; with three parts the device is DEVICE.
			String[] p = r.split(":");
			sql("INSERT INTO rule_main VALUES ('" + p[0] + "','" + p[0] + "','')", "INSERT INTO rule_device VALUES ('" + p[0] + "','" + (p.length > 3 ? p[3] : DEVICE) + "')",
					"INSERT INTO rule_keyword VALUES ('" + p[0] + "','kw" + p[0] + "')",
					"INSERT INTO corr_rule VALUES ('" + corrId + "','" + p[0] + "'," + p[1] + ",''," + p[2] + ")");
		}
		// Removing the correlation's report folder leaves reports() to see only folders made by
		// this run.
		CorrelationUtil.deleteDir(new File(CorrelationConstant.CONSOLE_TRIGGERED_REPORT_PATH + corrId));
	}

	private static void cleanUp() throws Exception {
		// Every row the tests write is found by its C7T, R7T or corr7 prefix, so this clears a
		// previous run's leftovers at the start and this run's rows at the end.
		sql("DELETE FROM corr_main WHERE corr_index LIKE 'C7T%'", "DELETE FROM rule_main WHERE rule_index LIKE 'R7T%'",
				"DELETE FROM sys_admin WHERE adminid = 'corr7admin'", "DELETE FROM mgmt_deviceinfo WHERE ip = '" + COLLECTED + "'",
				"DELETE FROM mgmt_port WHERE id = " + UDP_PORT, "DELETE FROM rule_predefined_settings WHERE rule_key LIKE 'R7T%'",
				"DELETE FROM rule_related_keyword WHERE rule_key LIKE 'R7T%'", "DELETE FROM corr_mgmt_ip WHERE ip_name = 'corr7'",
				"DELETE FROM corr_mgmt_port WHERE port_name = 'corr7'", "DELETE FROM corr_mgmt_related_keyword WHERE related_keyword_name = 'corr7related'");
	}

	@BeforeClass
	public static void startMonitor() throws Exception {
		TestRegistry.ensure();
		// The SMTP server listens on port 25 at the address that test a later sets as the mail
		// host; until then the mail host points at a different address.
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.31", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		cleanUp();
		try (Connection c = DriverManager.getConnection(DB);
				java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT const_val FROM sys_config WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.host'")) {
			savedHost = rs.next() ? rs.getString(1) : "127.0.0.1";
		}
		sql("UPDATE sys_config SET const_val = '127.0.0.39' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.host'",
				"INSERT IGNORE INTO sys_admin (adminid, email) VALUES ('corr7admin', 'admin7@lanverix.test')");
		// C7T001 and C7T002 take threshold 2 within frequency 5, C7T003 needs both rules, C7T004
		// needs R7T043 with either bracketed rule, C7T005 needs R7T051 followed by R7T052, and
		// C7T006's rule watches the collected device.
		correlation("C7T001", "R7T001", "1", "R7T001:2:5");
		correlation("C7T002", "R7T002", "1", "R7T002:2:5");
		correlation("C7T003", "R7T031 && R7T032", "2", "R7T031:1:4", "R7T032:1:4");
		correlation("C7T004", "( R7T041 || R7T042 ) && R7T043", "2", "R7T041:1:4", "R7T042:1:4", "R7T043:1:4");
		correlation("C7T005", "R7T051 followby R7T052", "2", "R7T051:1:3", "R7T052:1:3");
		correlation("C7T006", "R7T061", "1", "R7T061:2:5:" + COLLECTED);
		new RealTimeMonitor();
		monitor = (RealTimeMonitorInterface) RMIServiceLocator.getInstance().lookupService(RealTimeMonitorInterface.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each thread-table value is a RuleController, and all of them are terminated before the
		// rows go.
		for (Object controller : CorrelationMain.htThreadIndex.values()) {
			((RuleController) controller).terminate();
		}
		sql("UPDATE sys_config SET const_val = '" + savedHost + "' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.host'");
		cleanUp();
		smtp.stop();
	}

	/**
	 * Each line comes from DEVICE with severity 3 and raw text "event kw<ruleId> <n>", which
	 * carries the rule's keyword; the whole batch goes over in one streamLogs call.
	 */
	private static void send(String ruleId, int lines) throws Exception {
		String[] batch = new String[lines];
		for (int i = 0; i < lines; i++) {
			batch[i] = GCExtractorTest.record(DEVICE, CorrelationConstant.COLUMN_SEVERITY, "3", CorrelationConstant.COLUMN_RAWLOG, "event kw" + ruleId + " " + i);
		}
		monitor.streamLogs(batch);
	}

	/** The report folders of a correlation after waiting up to the given seconds for the first */
	private static File[] reports(String corrId, int seconds) throws Exception {
		File folder = new File(CorrelationConstant.CONSOLE_TRIGGERED_REPORT_PATH + corrId);
		// Polls every 100 ms until the folder exists, so 15 seconds allow 150 polls; while the
		// folder is absent listFiles gives null, and that case returns an empty array.
		for (int i = 0; i < seconds * 10 && folder.listFiles() == null; i++) {
			Thread.sleep(100);
		}
		return folder.listFiles() == null ? new File[0] : folder.listFiles();
	}

	@Test
	public void a_linesMeetingTheRuleTriggerReportCounterAndEmail() throws Exception {
		// Only now does the mail host point at the GreenMail server, and the engine re-reads its
		// mail properties over RMI to pick up the change.
		sql("UPDATE sys_config SET const_val = '127.0.0.31' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.host'");
		((CorrelationInterface) RMIServiceLocator.getInstance().lookupService(CorrelationInterface.class)).reloadEmailProperties();
		long count = CorrelationTriggeredCounter.getHtCorrelationCounter().get("C7T001")[0];
		// Two matching lines meet C7T001's threshold of 2, which gives one report folder with both
		// lines in the rule's file.
		send("R7T001", 2);
		File[] reports = reports("C7T001", 15);
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(new File(reports[0], "R7T001.txt").toPath()), "UTF-8");
		assertTrue(report.contains("event kwR7T001 0") && report.contains("event kwR7T001 1"));
		new CorrelationTriggeredWriter().run();
		String csv = new String(Files.readAllBytes(new File(CorrelationConstant.CONSOLE_TRIGGERED_REPORT_SUMMARY_PATH, "Correlation_Summary_Table.csv").toPath()), "UTF-8");
		assertTrue(csv, csv.contains("C7T001," + (count + 1) + "," + reports[0].getName()));
		// The subject is "Correlation Triggered: " followed by corr_main's alert text, and the
		// mail goes to corr7admin's mail address.
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Correlation Triggered: Alert C7T001", mail.getSubject());
		assertEquals("admin7@lanverix.test", mail.getAllRecipients()[0].toString());
	}

	@Test
	public void b_otherLinesOrTooFewTriggerNothing() throws Exception {
		// Three ways to miss: one line under C7T002's threshold of 2, lines for a rule id that has
		// no correlation, and C7T002's keyword from a device the rule does not list.
		send("R7T002", 1);
		send("R7T009", 3);
		monitor.streamLogs(new String[] { GCExtractorTest.record("127.0.0.32", CorrelationConstant.COLUMN_RAWLOG, "kwR7T002"),
				GCExtractorTest.record("127.0.0.32", CorrelationConstant.COLUMN_RAWLOG, "kwR7T002") });
		assertEquals(0, reports("C7T002", 12).length);
	}

	@Test
	public void c_groupingsWithAndBracketsAndFollowby() throws Exception {
		// Single lines satisfy C7T003's two rules, C7T004's bracket through R7T042 together with
		// R7T043, and the first step of C7T005.
		send("R7T031", 1);
		send("R7T032", 1);
		send("R7T042", 1);
		send("R7T043", 1);
		send("R7T051", 1);
		// The second step of the followby is sent again about once a second, up to 12 times, until
		// C7T005's folder appears.
		for (int i = 0; i < 12 && reports("C7T005", 1).length == 0; i++) {
			send("R7T052", 1);
		}
		assertTrue(reports("C7T003", 10).length > 0);
		assertTrue(reports("C7T004", 1).length > 0);
		assertTrue(reports("C7T005", 1).length > 0);
	}

	@Test
	public void d_rmiStartsStopsAndReloadsCorrelations() throws Exception {
		CorrelationInterface engine = (CorrelationInterface) RMIServiceLocator.getInstance().lookupService(CorrelationInterface.class);
		// Stopping removes the correlation from the thread table, and starting puts a live thread
		// there.
		engine.stopCorrelationThread("C7T002");
		assertFalse(CorrelationMain.htThreadIndex.containsKey("C7T002"));
		engine.startIndividualThread("C7T002");
		Thread started = (Thread) CorrelationMain.htThreadIndex.get("C7T002");
		assertTrue(started.isAlive());
		// An edit replaces the thread with a new one; once the row turns Inactive, an edit removes
		// it and starts no successor.
		engine.editCorrelationThread("C7T002");
		assertNotSame(started, CorrelationMain.htThreadIndex.get("C7T002"));
		sql("UPDATE corr_main SET status = 'Inactive' WHERE corr_index = 'C7T002'");
		engine.editCorrelationThread("C7T002");
		assertFalse(CorrelationMain.htThreadIndex.containsKey("C7T002"));
		// The keys are copied first because each stop removes its entry from the table being
		// walked.
		for (Object corrId : new ArrayList<Object>(CorrelationMain.htThreadIndex.keySet())) {
			engine.stopCorrelationThread((String) corrId);
		}
		assertTrue(CorrelationMain.htThreadIndex.isEmpty());
		engine.startAllCorrelationThread();
		assertTrue(CorrelationMain.htThreadIndex.containsKey("C7T001") && CorrelationMain.htThreadIndex.containsKey("C7T006"));
	}

	@Test
	public void e_pauseAndResumeStopAndRestartTheHandOver() throws Exception {
		GCExtractor extractor = new GCExtractor();
		monitor.pauseMonitor();
		// The clock is read before streaming, so the record may land in that second or the next,
		// and both are checked.
		long second = System.currentTimeMillis() / 1000;
		monitor.streamLogs(new String[] { GCExtractorTest.record("127.0.0.36") });
		assertTrue(extractor.getPointerFromMemory(String.valueOf(second), "127.0.0.36", new RuleDTO()) == null
				&& extractor.getPointerFromMemory(String.valueOf(second + 1), "127.0.0.36", new RuleDTO()) == null);
		monitor.resumeMonitor();
		second = System.currentTimeMillis() / 1000;
		monitor.streamLogs(new String[] { GCExtractorTest.record("127.0.0.36") });
		// After resuming, the record is held for one of the two seconds.
		assertTrue(extractor.getPointerFromMemory(String.valueOf(second), "127.0.0.36", new RuleDTO()) != null
				|| extractor.getPointerFromMemory(String.valueOf(second + 1), "127.0.0.36", new RuleDTO()) != null);
	}


	@Test
	public void f_ruleCriteriaTakePredefinedGroupsAndRelatedKeywords() throws Exception {
		// A new correlation whose single rule gets a direct source address, an address group, a
		// port group and a related keyword; each settings row takes the index generated by its
		// group's own insert.
		correlation("C7T007", "R7T071", "2", "R7T071:1:5");
		sql("INSERT INTO rule_src_ip VALUES ('R7T071','10.7.1.1')", "INSERT INTO corr_mgmt_ip (ip_name, predefined_ip) VALUES ('corr7','10.7.0.1,10.7.0.2-10.7.0.9')",
				"INSERT INTO corr_mgmt_port (port_name, predefined_ports) VALUES ('corr7','22,8000-8080')",
				"INSERT INTO corr_mgmt_related_keyword (related_keyword_name) VALUES ('corr7related')",
				"INSERT INTO rule_predefined_settings SELECT 'R7T071','si',ip_index FROM corr_mgmt_ip WHERE ip_name = 'corr7'",
				"INSERT INTO rule_predefined_settings SELECT 'R7T071','dp',port_index FROM corr_mgmt_port WHERE port_name = 'corr7'",
				"INSERT INTO rule_related_keyword SELECT 'R7T071',related_keyword_index FROM corr_mgmt_related_keyword WHERE related_keyword_name = 'corr7related'");
		ArrayList<?> correlations = new CorrelationDAO().getSingleCorrelation("C7T007");
		RuleDTO rule = ((CorrelationDTO) correlations.get(0)).getHtRules().get("R7T071");
		// The direct address comes first, then the group's entries; the range comes back with
		// every octet padded to three digits, while the single group address keeps its form.
		assertEquals("[10.7.1.1, 10.7.0.1, 010.007.000.002-010.007.000.009]", rule.getVSourceIP().toString());
		assertEquals("[22, 8000-8080]", rule.getVDestPort().toString());
		assertEquals("[kwR7T071, corr7related]", rule.getVKeyword().toString());
		assertTrue(rule.getVDestIP().isEmpty() && rule.getVSourcePort().isEmpty());
	}

	/** Last: the collector's reload deregisters every pool of the JVM, the engine's too */
	@Test
	public void g_linesSentToTheCollectorOverUdpReachARule() throws Exception {
		// A UDP port row and a device row for the collected address let the collector accept that
		// device's lines on UDP_PORT.
		sql("INSERT INTO mgmt_port (id, protocol, port) VALUES (" + UDP_PORT + ",'udp'," + UDP_PORT + ")",
				"INSERT INTO mgmt_deviceinfo (ip, device, pid, branch_id, log_type) VALUES ('" + COLLECTED + "','Snort'," + UDP_PORT + ",0,'1')");
		LogRadarDaemon daemon = CollectorTest.startDaemon();
		try {
			// the listener binds in its own thread: the lines go again until they have triggered the rule
			File[] reports = new File[0];
			for (int i = 0; i < 10 && reports.length == 0; i++) {
				// A line without the keyword sits between the two keyword lines, and C7T006's
				// threshold of 2 needs both keyword lines.
				for (String marker : new String[] { "kwR7T061 first", "other", "kwR7T061 second" }) {
					CollectorTest.sendUdp(COLLECTED, UDP_PORT, CollectorTest.snort(marker));
				}
				reports = reports("C7T006", 3);
			}
			assertTrue(reports.length > 0);
			String report = new String(Files.readAllBytes(new File(reports[0], "R7T061.txt").toPath()), "UTF-8");
			// The rule file holds the device's lines, beginning with its address, and leaves out
			// the line without the keyword.
			assertTrue(report, report.startsWith(COLLECTED) && report.contains("kwR7T061 first") && report.contains("kwR7T061 second")
					&& !report.contains("other"));
		} finally {
			// Reloading the daemon and deleting the collected address's stored records run even
			// when the test fails; Pattern.quote keeps the dots in the address literal.
			daemon.reload();
			CollectorTest.removeRecords(Pattern.quote(COLLECTED));
		}
	}
}
