/*
 * Starts a real collector once for the class and checks its jobs in name order, since later tests
 * rely on state the earlier ones leave. start() seeds ports, devices and an ignored address in the
 * lr database, leaves a raw log of a past day, and starts the daemon through startDaemon(). Tests
 * send Snort syslog lines from loopback addresses over UDP or TCP, then poll the normalized .prc
 * files with record(), deliver() and waitFor(). The static helpers are public where other test
 * classes reuse them, and stop() removes the rows, records and raw-log folders the run made.
 */
package com.lanverix.syslogd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lanverix.aggregator.AggregatorTest;
import com.lanverix.aggregator.core.AggregationMonitor;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.constant.common.SharedConstants;
import com.lanverix.repository.util.DatabaseConnectionUtil;
import com.lanverix.rmi.TestRegistry;
import com.lanverix.rmi.constant.RMIConstant;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.util.FilePathTracker;
import com.lanverix.syslogd.util.SingleZipHandlerThread;
import com.lanverix.syslogd.util.UnsupportedLogUtil;
import com.lanverix.util.fileio.FileUtil;

/** The collector's jobs, from its start behind the evaluation check: syslog in over UDP/TCP, normalized records out */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CollectorTest {
	static final String UDP_DEV = "127.0.0.11", TCP_DEV = "127.0.0.12", RAW_DEV = "127.0.0.13", RMI_DEV = "127.0.0.14",
			NEAR_DEV = "127.0.0.141", TAKEN_DEV = "127.0.0.15", SCTP_DEV = "127.0.0.16", IGNORED = "127.0.0.18", UNKNOWN = "127.0.0.19",
			OWN_IPS = "127\\.0\\.0\\.1\\d+";
	/**
	 * Each port's mgmt_port id equals its port number, so a device's pid column can name the port
	 * directly.
	 */
	static final int UDP_PORT = 20311, TCP_PORT = 20312, RMI_PORT = 20314, TAKEN_PORT = 20315, SCTP_PORT = 20316;
	static final File RAW_OLD = new File(SharedConstants.RAW_LOG_OUTPUT_PATH, "2001/01/01"),
			RAW_LATER = new File(SharedConstants.RAW_LOG_OUTPUT_PATH, "2001/01/02");
	static LogRadarDaemon daemon;

	@BeforeClass
	public static void start() throws Exception {
		cleanRows();
		// The ids double as the port numbers; RAW_DEV below also uses UDP_PORT, sharing that
		// listener.
		sql("INSERT INTO mgmt_port (id, protocol, port) VALUES (?,'udp',?),(?,'tcp',?),(?,'udp',?),(?,'tcp',?),(?,'sctp',?)", UDP_PORT,
				UDP_PORT, TCP_PORT, TCP_PORT, RMI_PORT, RMI_PORT, TAKEN_PORT, TAKEN_PORT, SCTP_PORT, SCTP_PORT);
		sql("INSERT INTO mgmt_deviceinfo (ip, device, pid, branch_id, log_type) VALUES (?,'Snort',?,0,'1'),(?,'Snort',?,0,'1'),"
				+ "(?,'Snort',?,0,'1')", UDP_DEV, UDP_PORT, TCP_DEV, TCP_PORT, RAW_DEV, UDP_PORT);
		// Action 1 for IGNORED; test c checks that this device's lines get no unhandled file.
		sql("INSERT INTO sys_unhandledlog (device_ip, action) VALUES (?,1)", IGNORED);
		// a raw log left from an earlier day, for the zip threads the raw-log handler starts
		File old = new File(RAW_OLD, RAW_DEV + "/1000.log");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "old raw line\n".getBytes(StandardCharsets.UTF_8));
		daemon = startDaemon();
	}

	/** A collector, started as LogRadarDaemon.start2() does after the evaluation check, its control in the tests' registry */
	public static LogRadarDaemon startDaemon() throws Exception {
		TestRegistry.ensure();
		// loadProperties is private and static, so it is called by reflection with a null target
		// before the daemon is built.
		Method load = LogRadarDaemon.class.getDeclaredMethod("loadProperties");
		load.setAccessible(true);
		load.invoke(null);
		// Fails early if the collector's database cannot be reached.
		assertTrue(new DatabaseConnectionUtil(SyslogdConstant.DB_HOST, SyslogdConstant.DB_PORT).checkConnection());
		LogRadarDaemon started = new LogRadarDaemon();
		started.initialize();
		return started;
	}

	@AfterClass
	public static void stop() throws Exception {
		// Raw logging is switched off and the daemon reloaded before the rows and files it might
		// still write are removed.
		daemon.disableRawLog();
		daemon.reload();
		cleanRows();
		removeRecords(OWN_IPS, UDP_DEV, TCP_DEV, RAW_DEV, RMI_DEV, NEAR_DEV, UNKNOWN);
		FileUtil.removeDirectory(RAW_OLD.getParentFile().getParentFile());
		FileUtil.removeDirectory(new File(rawDay(), RAW_DEV));
		// Deletes today's raw folder, then its month and year, stopping at the first that is not
		// empty or cannot be deleted.
		for (File f = rawDay(); f.delete(); f = f.getParentFile()) {
		}
	}

	/** Removes the normalized records whose lines all come from the IPs the pattern matches, and the unhandled logs of the IPs */
	public static void removeRecords(String ipPattern, String... ips) throws Exception {
		File[] dirs = new File(SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH).listFiles();
		for (File dir : dirs == null ? new File[0] : dirs) {
			if (dir.getName().startsWith("syslog_") && dir.isDirectory()) {
				for (File f : dir.listFiles()) {
					// A file goes only if every line starts with a matching address, so records of
					// other sources stay; dir.delete then succeeds only on an empty folder.
					if (Files.readAllLines(f.toPath()).stream().allMatch(l -> l.matches(ipPattern + "<@LRD@>.*"))) {
						f.delete();
					}
				}
				dir.delete();
			}
		}
		for (String ip : ips) {
			new File("unprocessable/unhandled_" + ip + ".txt").delete();
			new File("unprocessable/unparsed_" + ip + ".txt").delete();
			// The pending folder that UnsupportedLogUtil.renameFolder moves unhandled files into.
			new File("../lrw/unprocessable/pending/unhandled_" + ip + ".txt").delete();
		}
	}

	static void cleanRows() throws Exception {
		sql("DELETE FROM mgmt_deviceinfo WHERE ip IN (?,?,?,?,?,?,?)", UDP_DEV, TCP_DEV, RAW_DEV, RMI_DEV, NEAR_DEV, TAKEN_DEV, SCTP_DEV);
		sql("DELETE FROM mgmt_port WHERE id IN (?,?,?,?,?)", UDP_PORT, TCP_PORT, RMI_PORT, TAKEN_PORT, SCTP_PORT);
		sql("DELETE FROM sys_unhandledlog WHERE device_ip = ?", IGNORED);
	}

	static int sql(String statement, Object... args) throws Exception {
		return sqlIn("lr", statement, args);
	}

	static int sqlIn(String db, String statement, Object... args) throws Exception {
		// A fresh connection a statement to the test database on its fixed port, closed in
		// finally.
		Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:59365/" + db, "lr", "lr");
		try {
			PreparedStatement ps = c.prepareStatement(statement, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			// Returns the first generated key, so an insert gives its new row id (test e passes it
			// to addDevice) and a statement that generates none gives 0.
			return keys.next() ? keys.getInt(1) : 0;
		} finally {
			c.close();
		}
	}

	/** A Snort alert whose message carries the marker */
	public static String snort(String marker) {
		// The US locale keeps the month abbreviation in English, whatever the default locale.
		return "<33>" + new SimpleDateFormat("MMM dd HH:mm:ss", java.util.Locale.US).format(new Date()) + " snort: [1:2003:8] "
				+ marker + " [Priority: 2]: {UDP} 10.1.1.5:1434 -> 192.168.1.2:1434";
	}

	public static void sendUdp(String from, int port, String line) throws Exception {
		// Binding to the device's own loopback address makes the packet arrive from that device,
		// which is how the collector tells devices apart.
		DatagramSocket s = new DatagramSocket(new InetSocketAddress(from, 0));
		byte[] b = line.getBytes(StandardCharsets.UTF_8);
		s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), port));
		s.close();
	}

	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		waitFor(what, 20000, done);
	}

	static void waitFor(String what, long millis, Callable<Boolean> done) throws Exception {
		// Checks every 200 ms and fails with the message once the deadline passes before done
		// returns true.
		for (long end = System.currentTimeMillis() + millis; !done.call(); Thread.sleep(200)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
		}
	}

	/** The normalized record of the device whose message holds the marker, from ../SYSLOG/syslog_*.log/*.prc */
	static String[] record(String ip, String marker) throws Exception {
		List<String[]> found = records(ip, marker);
		return found.isEmpty() ? null : found.get(0);
	}

	static List<String[]> records(String ip, String marker) throws Exception {
		List<String[]> found = new ArrayList<String[]>();
		File[] dirs = new File(SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH).listFiles();
		for (int d = 0; dirs != null && d < dirs.length; d++) {
			// Only folders named syslog_<8 digits>_<4 digits>.log and files named <6 digits>.prc
			// are searched.
			File[] files = dirs[d].getName().matches("syslog_\\d{8}_\\d{4}\\.log") ? dirs[d].listFiles() : null;
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].getName().matches("\\d{6}\\.prc")) {
					for (String l : Files.readAllLines(files[i].toPath())) {
						if (l.startsWith(ip + "<@LRD@>") && l.contains(marker)) {
							// A limit of -1 keeps trailing empty fields, so every record splits
							// into its full 34 fields.
							found.add(l.split("<@LRD@>", -1));
						}
					}
				}
			}
		}
		return found;
	}

	static String[] awaitRecord(String ip, String marker) throws Exception {
		waitFor("record of " + ip, () -> record(ip, marker) != null);
		return record(ip, marker);
	}

	/** Sends the Snort line over UDP, again each second until its record is written (a listener binds its port in its thread) */
	public static String[] deliver(String from, int port, String marker) throws Exception {
		return deliver(from, marker, () -> {
			sendUdp(from, port, snort(marker));
			return null;
		});
	}

	/** Sends again each second until the record of the device holding the marker is written */
	static String[] deliver(String from, String marker, Callable<?> send) throws Exception {
		// A one-element array lets the lambda move the next send time; it starts at 0 so the first
		// check sends at once.
		long[] next = { 0 };
		waitFor("record of " + from, () -> {
			if (System.currentTimeMillis() > next[0]) {
				send.call();
				next[0] = System.currentTimeMillis() + 1000;
			}
			return record(from, marker) != null;
		});
		return record(from, marker);
	}

	static File rawDay() {
		// Today's raw-log folder, yyyy/MM/dd under the raw output path.
		return new File(SharedConstants.RAW_LOG_OUTPUT_PATH, new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
	}

	@Test
	public void aUdpLineIsNormalized() throws Exception {
		String[] f = deliver(UDP_DEV, UDP_PORT, "udp-job");
		// The record has 34 fields; field 21 holds the alert message and field 5 the alert's
		// source address.
		assertEquals(34, f.length);
		assertEquals("udp-job", f[21]);
		assertEquals("10.1.1.5", f[5]);
	}

	@Test
	public void bTcpLinesAreNormalized() throws Exception {
		Socket s = new Socket();
		// Bound to TCP_DEV so the connection comes from that device's address.
		s.bind(new InetSocketAddress(TCP_DEV, 0));
		s.connect(new InetSocketAddress("127.0.0.1", TCP_PORT), 5000);
		Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		w.write(snort("tcp-one") + "\n" + snort("tcp-two") + "\n");
		// Closing the writer closes the socket, which ends the stream after the two lines.
		w.close();
		assertEquals(34, awaitRecord(TCP_DEV, "tcp-one").length);
		assertEquals("tcp-two", awaitRecord(TCP_DEV, "tcp-two")[21]);
		// a client that keeps its connection open does not hold up the next one
		Socket open = new Socket();
		open.bind(new InetSocketAddress(TCP_DEV, 0));
		open.connect(new InetSocketAddress("127.0.0.1", TCP_PORT), 5000);
		try {
			s = new Socket();
			s.bind(new InetSocketAddress(TCP_DEV, 0));
			s.connect(new InetSocketAddress("127.0.0.1", TCP_PORT), 5000);
			w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			w.write(snort("tcp-three") + "\n");
			w.close();
			assertEquals("tcp-three", awaitRecord(TCP_DEV, "tcp-three")[21]);
		} finally {
			open.close();
		}
	}

	@Test
	public void cUnknownDeviceIsKeptIgnoredDeviceDropped() throws Exception {
		sendUdp(IGNORED, UDP_PORT, snort("ignored-job"));
		sendUdp(UNKNOWN, UDP_PORT, snort("unhandled-job"));
		File unhandled = new File("unprocessable/unhandled_" + UNKNOWN + ".txt");
		waitFor("unhandled file", () -> unhandled.exists() && new String(Files.readAllBytes(unhandled.toPath())).contains("unhandled-job"));
		assertFalse(new File("unprocessable/unhandled_" + IGNORED + ".txt").exists());
		// what the UnhandledLogHandler does every 15 minutes
		UnsupportedLogUtil.renameFolder();
		File pending = new File("../lrw/unprocessable/pending/unhandled_" + UNKNOWN + ".txt");
		assertTrue(new String(Files.readAllBytes(pending.toPath())).contains("unhandled-job"));
		assertFalse(unhandled.exists());
	}

	@Test
	public void dRawLogsAreWrittenAndZipped() throws Exception {
		// Raw logging is switched off in finally, so a failed wait does not leave it on for the
		// later tests.
		daemon.enableRawLog();
		try {
			sendUdp(RAW_DEV, UDP_PORT, snort("raw-job"));
			File dir = new File(rawDay(), RAW_DEV);
			waitFor("raw log", () -> {
				File[] logs = dir.listFiles();
				return logs != null && logs.length == 1 && new String(Files.readAllBytes(logs[0].toPath())).contains("raw-job");
			});
			// The raw log is named by a four-digit half hour, as 1000.log is.
			assertTrue(dir.listFiles()[0].getName().matches("\\d{4}\\.log"));
		} finally {
			daemon.disableRawLog();
		}
		// the earlier day's half-hour log, zipped by the zip thread the raw-log handler starts for leftovers
		waitFor("zip of the earlier day's log", () -> new File(RAW_OLD, RAW_DEV + "/1000.zip").exists()
				&& !new File(RAW_OLD, RAW_DEV + "/1000.log").exists());
		// the same half hour zipped again, as both zip handlers do after a restart: the raw log is gone, the zip stays
		for (Object job : FilePathTracker.retrieveTimeKeyPaths("20010101", "1000", RAW_DEV)) {
			SingleZipHandlerThread again = new SingleZipHandlerThread();
			again.setZipParameters((String[]) job);
			again.run();
		}
		ZipFile zip = new ZipFile(new File(RAW_OLD, RAW_DEV + "/1000.zip"));
		// The zip still holds the original log, so zipping again left the first archive in place.
		assertEquals("1000.log", zip.entries().nextElement().getName());
		zip.close();
	}

	@Test
	public void eControlInterfaceAddsAndRemovesDevices() throws Exception {
		CollectorMgmtInterface control = (CollectorMgmtInterface) LocateRegistry.getRegistry("localhost", RMIConstant.DEFAULT_PORT)
				.lookup(CollectorMgmtInterface.class.getName());
		assertTrue(control.isAlive());
		String insert = "INSERT INTO mgmt_deviceinfo (ip, device, pid, branch_id, log_type) VALUES (?,'Snort',?,0,'1')";
		// a port of a protocol that has no listener is not tracked
		control.addDevice(sql(insert, SCTP_DEV, SCTP_PORT));
		assertFalse(daemon.getListenerTracker().containsKey("SCTP," + SCTP_PORT));
		control.addDevice(sql(insert, RMI_DEV, RMI_PORT));
		// NEAR_DEV begins with RMI_DEV's address and shares its port, the case the removal below
		// checks.
		control.addDevice(sql(insert, NEAR_DEV, RMI_PORT));
		assertEquals("added-job", deliver(RMI_DEV, RMI_PORT, "added-job")[21]);

		control.addIgnoredDevice(UNKNOWN);
		sendUdp(UNKNOWN, RMI_PORT, snort("now-ignored"));
		// Gives the collector time to receive and drop the line from the newly ignored address.
		Thread.sleep(500);
		// the device whose IP begins with the removed one's keeps receiving on the port they share
		control.removeDevice(RMI_DEV);
		assertEquals("kept-job", deliver(NEAR_DEV, RMI_PORT, "kept-job")[21]);
		control.removeDevice(NEAR_DEV);
		// With both devices of the port removed, its UDP listener is gone.
		assertFalse(daemon.getListenerTracker().containsKey("UDP," + RMI_PORT));
		control.removeIgnoredDevice(UNKNOWN);
		File unhandled = new File("unprocessable/unhandled_" + UNKNOWN + ".txt");
		assertFalse(unhandled.exists() && new String(Files.readAllBytes(unhandled.toPath())).contains("now-ignored"));

		// a device on a TCP port that another program holds: its listener never binds, yet it is removed and the collector paused
		ServerSocket taken = new ServerSocket(TAKEN_PORT);
		try {
			int id = sql(insert, TAKEN_DEV, TAKEN_PORT);
			control.addDevice(id);
			control.removeDevice(TAKEN_DEV);
			control.addDevice(id);
			control.pauseCollector();
		} finally {
			taken.close();
		}
		// After the removal and the pause, no listener is tracked, including the failed one on the
		// taken port.
		assertTrue(daemon.getListenerTracker().isEmpty());
		// a half hour of an earlier day, left while paused: after the resume it is zipped, then its day
		File left = new File(RAW_LATER, RAW_DEV + "/1000.log");
		left.getParentFile().mkdirs();
		Files.write(left.toPath(), "later raw line\n".getBytes(StandardCharsets.UTF_8));
		control.resumeCollector();
		assertEquals(34, deliver(UDP_DEV, UDP_PORT, "resumed-job").length);
		// Waits up to 180 s for the day folder of the paused half hour to be zipped as a whole.
		waitFor("zip of the day left while paused", 180000, () -> new File(RAW_LATER, "02.zip").exists());
	}

	@Test
	public void fItsRecordsAreAggregated() throws Exception {
		deliver(UDP_DEV, UDP_PORT, "aggregated-job");
		// the record's batch, moved to a past half hour: the aggregator leaves the current one to the collector
		File past = new File(SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH, "syslog_20010102_1000.log");
		past.mkdirs();
		for (File dir : new File(SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH).listFiles((d, n) -> n.matches("syslog_\\d{8}_\\d{4}\\.log"))) {
			// The past folder itself is skipped so its files are not moved onto themselves.
			for (File f : dir.equals(past) ? new File[0] : dir.listFiles()) {
				if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("aggregated-job")) {
					Files.move(f.toPath(), new File(past, f.getName()).toPath());
				}
			}
		}
		AggregationMonitor.getInstance().runAggregation();
		try {
			File zip = new File(AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH, "2001/01/02/" + UDP_DEV + "/1000.zip");
			// The record reaches the zip the aggregator writes for the device and half hour of
			// that past day.
			assertTrue(AggregatorTest.zipLines(zip).stream().anyMatch(l -> l.contains("aggregated-job")));
		} finally {
			// The groups and the aggregated folders of that past year are removed even if the
			// assertion fails.
			AggregatorTest.removeOwnGroups();
			FileUtil.removeDirectory(new File(AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH, "2001"));
			FileUtil.removeDirectory(new File(AggregationConstant.AGGREGATED_REPORT_FILE_PATH, "2001"));
		}
	}
}
