/*
 * Integration tests that run AggregationMonitor.runAggregation against the real database and
 * aggregation folders. Each test writes normalized batch files in the collector's layout and runs
 * aggregation. Then it checks the ticket status and retry counts, the per-device zipped archives,
 * the .rpt report files and the detail zips and indexes. Class setup registers the pool, seeds two
 * devices, clears earlier output of the test year and removes leftover ticket groups; teardown
 * removes the groups and devices again. The monitor and ticket manager are shared singletons, so
 * each test works on its own days.
 */
package com.lanverix.aggregator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanverix.aggregator.core.AggregationMonitor;
import com.lanverix.aggregator.ticket.Ticket;
import com.lanverix.aggregator.ticket.TicketGroup;
import com.lanverix.aggregator.ticket.TicketManager;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.constant.database.DatabaseConstant;
import com.lanverix.repository.pool.LR_Driver;
import com.lanverix.util.fileio.FileUtil;

/** The aggregation daemon's half-hour run, begun behind the evaluation check, on files in the collector's format */
public class AggregatorTest {
	/**
	 * A and B are inserted as devices; UNKNOWN never is, so its records show what happens to a
	 * device that is not registered.
	 */
	static final String A = "127.0.0.21", B = "127.0.0.22", UNKNOWN = "127.0.0.29";
	static final String DEVICES = "('" + A + "','" + B + "')";
	static AggregationMonitor monitor;

	@BeforeClass
	public static void setUp() throws Exception {
		monitor = AggregationMonitor.getInstance();
		// the pool the monitor made, again if a test before this one deregistered it
		new LR_Driver(5, DatabaseConstant.DB_HOST, DatabaseConstant.DB_PORT);
		// Deleting first lets a rerun after an aborted run insert the rows again without
		// duplicates.
		sql("DELETE FROM mgmt_deviceinfo WHERE ip IN " + DEVICES,
				"INSERT INTO mgmt_deviceinfo (ip, branch_id) VALUES ('" + A + "',0),('" + B + "',0)");
		// Clearing the test year's archives and reports makes the counts and zip contents reflect
		// only these tests.
		for (String d : new String[] { AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH, AggregationConstant.AGGREGATED_REPORT_FILE_PATH }) {
			FileUtil.removeDirectory(new File(d, "2001"));
		}
		removeOwnGroups();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		removeOwnGroups();
		sql("DELETE FROM mgmt_deviceinfo WHERE ip IN " + DEVICES);
	}

	/**
	 * Each statement gets a new Statement on one pooled connection, and close hands that
	 * connection back to the pool.
	 */
	static void sql(String... statements) throws Exception {
		Connection c = DriverManager.getConnection(DatabaseConstant.DEFAULT_POOL_ID);
		try {
			for (String s : statements) {
				c.createStatement().execute(s);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Matches groups by the test year prefix, then deletes their input folders and their tickets.
	 */
	public static void removeOwnGroups() {
		TicketGroup[] groups = TicketManager.getInstance().getAllTicketGroups();
		for (int i = 0; groups != null && i < groups.length; i++) {
			if (groups[i].getName().startsWith("syslog_2001")) {
				FileUtil.removeDirectory(new File(AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH, groups[i].getName()));
				TicketManager.getInstance().executeActions((Ticket[]) groups[i].getTickets().toArray(new Ticket[0]), TicketManager.ACT_REMOVE);
			}
		}
	}

	/** A normalized record as the collector writes it: 34 fields, the given ones set */
	public static String rec(String ip, String type, String subType, String... pairs) {
		// 34 defaults; pairs are index/value pairs, so "6", "hostA" sets field 6, and the type and
		// subtype go to fields 23 and 24.
		String[] f = { ip, "0", "0", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "0", "0", "0", "0", "0",
				"-", "-", "-", type, subType, "-", "2001-01-01 10:00:00", "2001-01-01 10:00:00", "-", "0", "raw", "0", "-", "-" };
		for (int i = 0; i < pairs.length; i += 2) {
			f[Integer.parseInt(pairs[i])] = pairs[i + 1];
		}
		return String.join("<@LRD@>", f);
	}

	/** Writes a batch file of the collector's folder ../SYSLOG/syslog_yyyyMMdd_HHmm.log/ */
	public static void writePrc(String day, String hhmm, String... lines) throws Exception {
		File dir = new File(AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH, "syslog_" + day + "_" + hhmm + ".log");
		dir.mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, hhmm + "01.prc")), "UTF-8");
		for (String l : lines) {
			w.write(l + System.lineSeparator());
		}
		w.close();
	}

	static String ticket(String day, String hhmm, String aggregator) {
		TicketGroup[] groups = TicketManager.getInstance().getAllTicketGroups();
		for (int i = 0; groups != null && i < groups.length; i++) {
			for (Object o : groups[i].getTickets()) {
				Ticket t = (Ticket) o;
				if (t.getGroupName().equals("syslog_" + day + "_" + hhmm + ".log") && t.getAggregatorName().equals(aggregator)) {
					// Gives "status,retries"; the tests expect "3,0" for a finished half hour and
					// "-1,2" for one that hit a retry limit of 2; null means no such ticket.
					return t.getStatus() + "," + t.getNumberOfRetry();
				}
			}
		}
		return null;
	}

	static File report(String day, String category) {
		return new File(AggregationConstant.AGGREGATED_REPORT_FILE_PATH, day.substring(0, 4) + "/" + day.substring(4, 6) + "/"
				+ day.substring(6) + "/" + category);
	}

	/** The lines of the one .rpt file of that name prefix, and its half hour */
	static List<String> rpt(String day, String category, String prefix, String hhmm) throws Exception {
		File[] files = report(day, category).listFiles();
		for (File f : files) {
			// Takes the first file whose name matches the category, prefix, 17-digit stamp and
			// half-hour pattern, and asserts it is of the expected half hour, so a report left
			// from another half hour fails.
			if (f.getName().matches(category + "_" + prefix + "_DeviceIp_ClassId_[0-9]{17}_[0-9]{4}\\.rpt")) {
				assertTrue(f.getName(), f.getName().endsWith("_" + hhmm + ".rpt"));
				return Files.readAllLines(f.toPath());
			}
		}
		throw new AssertionError("no " + prefix + " report in " + category);
	}

	/** The lines of the zip's entry named like the zip, with .log */
	public static List<String> zipLines(File zip) throws Exception {
		ZipFile z = new ZipFile(zip);
		try {
			// A zip holds one entry with its own base name, so 1000.zip holds 1000.log.
			InputStream in = z.getInputStream(z.getEntry(zip.getName().replace(".zip", ".log")));
			return new BufferedReader(new InputStreamReader(in, "UTF-8")).lines().collect(Collectors.toList());
		} finally {
			z.close();
		}
	}

	static int count(File dir, String suffix) {
		int n = 0;
		for (String name : dir.list()) {
			n += name.endsWith(suffix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void halfHourFilesBecomeDeviceArchivesReportsAndDetails() throws Exception {
		// Two traffic records of device A with bytes in fields 16 and 17 and value 1 in field 29;
		// one is allowed, one a violation.
		String t1 = rec(A, "traffic", "allowed", "6", "hostA", "8", "dst", "16", "100", "17", "200", "29", "1");
		String t2 = rec(A, "traffic", "violation", "6", "hostA", "8", "dst", "16", "10", "17", "20", "29", "1");
		writePrc("20010101", "1000", t1, t2, rec(B, "ips", "-", "6", "hostB", "25", "atk1"),
				rec(B, "snmp", "statistics", "5", "10.9.9.9", "4", "1"), rec(UNKNOWN, "ips", "-"));
		monitor.runAggregation();

		assertEquals("3,0", ticket("20010101", "1000", "SYS"));
		assertEquals("3,0", ticket("20010101", "1000", "RPT"));
		File archives = new File(AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH, "2001/01/01");
		// A's archive keeps both of its records in order, B's holds its two, and UNKNOWN gets no
		// folder.
		assertEquals(Arrays.asList(t1, t2), zipLines(new File(archives, A + "/1000.zip")));
		assertEquals(2, zipLines(new File(archives, B + "/1000.zip")).size());
		assertFalse(new File(archives, UNKNOWN).exists());

		int reports = 0;
		for (String c : new String[] { "attack", "event", "traffic", "virus", "antispam", "webactivity", "vpn", "windows", "util" }) {
			reports += count(report("20010101", c), "_1000.rpt");
		}
		assertEquals(56, reports);
		// allowed/denied/total hits, bytes sent/received/total
		assertEquals(Arrays.asList("1~" + A + "~0\t" + hour10("1-1-2-110-220-330")), rpt("20010101", "traffic", "Direction", "1000"));
		assertTrue(rpt("20010101", "attack", "AttackId_Message", "1000").contains("atk1~-~" + B + "~0\t" + hour10("1")));
		assertTrue(rpt("20010101", "util", "SourceIp", "1000").contains("10.9.9.9~" + B + "~0\t" + hour10("1")));

		File detail = new File(report("20010101", "traffic"), A);
		List<String> records = zipLines(new File(detail, "detail_1000.zip"));
		assertEquals(2, records.size());
		assertTrue(records.get(0).startsWith("2001-01-01 10:00:00<@LRD@>"));
		// The second record's offset is the first record's length plus the line separator, so the
		// index lists the offsets 0 and that value.
		assertEquals("hostA<~@~@~>dst<~@~@~>50=0," + (records.get(0).length() + System.lineSeparator().length()),
				readFirst(new File(detail, "detail_index_SourceHost_DestinationHost_1000.log")));
		assertEquals("hostA<~@~@~>dst=0,0,50,2", readFirst(new File(detail, "master_index_SourceHost_DestinationHost_1000.log")));
	}

	/** The 24 hours and the day of a .rpt line with values in hour 10 only */
	static String hour10(String values) {
		// Ten zero hours, hour 10, thirteen zero hours, then the day total, which equals hour 10.
		return "0,0,0,0,0,0,0,0,0,0," + values + ",0,0,0,0,0,0,0,0,0,0,0,0,0," + values;
	}

	static String readFirst(File f) throws Exception {
		return Files.readAllLines(f.toPath()).get(0);
	}

	@Test
	public void secondHalfHourMergesIntoTheDayTotals() throws Exception {
		writePrc("20010102", "1000", rec(A, "traffic", "allowed", "16", "100", "17", "200", "29", "1"));
		monitor.runAggregation();
		writePrc("20010102", "1030", rec(A, "traffic", "violation", "16", "1", "17", "2", "29", "1"),
				rec(A, "traffic", "allowed", "16", "5", "17", "5", "29", "2"));
		monitor.runAggregation();

		assertEquals("3,0", ticket("20010102", "1030", "RPT"));
		// The first half hour's reports are replaced by the second's, which carry the merged
		// totals.
		assertEquals(0, count(report("20010102", "traffic"), "_1000.rpt"));
		List<String> lines = rpt("20010102", "traffic", "Direction", "1030");
		Collections.sort(lines);
		// For field 29 value 1: first half hour 100/200 plus violation 1/2 gives 101, 202, 303 and
		// hits 1, 1, 2; value 2 is a separate line with 5, 5, 10.
		assertEquals(Arrays.asList("1~" + A + "~0\t" + hour10("1-1-2-101-202-303"), "2~" + A + "~0\t" + hour10("1-0-1-5-5-10")), lines);

		// after a half hour whose reports are not all there, the next half hour keeps its own
		for (File f : report("20010102", "attack").listFiles()) {
			f.delete();
		}
		writePrc("20010102", "1100", rec(A, "traffic", "allowed", "16", "1", "17", "1", "29", "1"));
		monitor.runAggregation();
		assertEquals("3,0", ticket("20010102", "1100", "RPT"));
		assertTrue(count(report("20010102", "traffic"), "_1100.rpt") > 0);
	}

	@Test
	public void interruptedTicketsRollBackFailingOnesStopAtTheLimitAndOldFoldersGo() throws Exception {
		// a run that died in the middle: tickets in progress, partial output left behind
		writePrc("20010103", "1000", rec(A, "traffic", "allowed", "6", "hostA"));
		TicketManager.getInstance().addTickets(new Ticket[] { new Ticket("syslog_20010103_1000.log", "SYS", 2, "", 0),
				new Ticket("syslog_20010103_1000.log", "RPT", 2, "", 0) });
		File partialZip = new File(AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH, "2001/01/03/" + A + "/1000.c");
		File partialRpt = new File(report("20010103", "traffic"), "traffic_Direction_DeviceIp_ClassId_20010103100000000_1000.prc");
		File partialDetail = new File(report("20010103", "traffic"), A + "/detail_1000.zip");
		for (File f : new File[] { partialZip, partialRpt, partialDetail }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), "partial".getBytes());
		}
		// a half hour whose report folder can't be written
		writePrc("20010104", "1000", rec(A, "traffic", "allowed"));
		File blocked = report("20010104", "event");
		blocked.getParentFile().mkdirs();
		// A plain file where the category folder should be, so that folder can't be created.
		blocked.createNewFile();
		// a half hour whose one device's detail folder can't be made: the other device's details stay its own
		writePrc("20010106", "1000", rec(B, "traffic", "allowed", "6", "hostB"), rec(A, "traffic", "allowed", "6", "hostA"));
		File blockedDetail = new File(report("20010106", "traffic"), A);
		blockedDetail.getParentFile().mkdirs();
		blockedDetail.createNewFile();
		int limit = AggregationConstant.TICKET_RETRY_LIMIT;
		// The limit is a shared static, so it is restored in finally even if the run throws.
		AggregationConstant.TICKET_RETRY_LIMIT = 2;
		try {
			monitor.runAggregation();
		} finally {
			AggregationConstant.TICKET_RETRY_LIMIT = limit;
		}

		// The interrupted half hour is redone once: the partial .c and .prc files go and the
		// detail zip is rewritten with its one record.
		assertEquals("3,1", ticket("20010103", "1000", "SYS"));
		assertEquals("3,1", ticket("20010103", "1000", "RPT"));
		assertEquals(1, zipLines(new File(partialZip.getParentFile(), "1000.zip")).size());
		assertFalse(partialZip.exists() || partialRpt.exists());
		assertEquals(1, zipLines(partialDetail).size());
		assertEquals("3,0", ticket("20010104", "1000", "SYS"));
		// SYS still finishes while RPT reaches the lowered limit of 2 in this one run and ends
		// failed.
		assertEquals("-1,2", ticket("20010104", "1000", "RPT"));
		assertEquals(1, zipLines(new File(report("20010106", "traffic"), B + "/detail_1000.zip")).size());

		// removeFinishedGroups is private, so it is called through reflection; it must remove the
		// folders and tickets of all three days, the failed one included.
		Method remove = AggregationMonitor.class.getDeclaredMethod("removeFinishedGroups");
		remove.setAccessible(true);
		remove.invoke(monitor);
		for (String day : new String[] { "20010103", "20010104", "20010106" }) {
			assertFalse(new File(AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH, "syslog_" + day + "_1000.log").exists());
			assertEquals(null, ticket(day, "1000", "SYS"));
		}
	}

	@Test
	public void aGroupOfThreeTicketsRunsAndAFailedGroupAfterARunnableOneDoesNot() {
		// The first group has three pending tickets, one for the aggregator name XYZ; the later
		// group's only ticket has already failed.
		Ticket[] tickets = { new Ticket("syslog_20010105_1000.log", "SYS", TicketManager.PENDING, "", 0),
				new Ticket("syslog_20010105_1000.log", "RPT", TicketManager.PENDING, "", 0),
				new Ticket("syslog_20010105_1000.log", "XYZ", TicketManager.PENDING, "", 0),
				new Ticket("syslog_20010105_1030.log", "RPT", TicketManager.FAIL, "", 0) };
		TicketManager.getInstance().addTickets(tickets);
		try {
			String names = Arrays.stream(TicketManager.getInstance().getNonFailedTicketGroups()).map(TicketGroup::getName).collect(Collectors.joining(","));
			assertTrue(names, names.contains("syslog_20010105_1000.log") && !names.contains("syslog_20010105_1030.log"));
		} finally {
			// Removed in finally so these tickets don't reach the other tests' runs.
			TicketManager.getInstance().executeActions(tickets, TicketManager.ACT_REMOVE);
		}
	}
}
