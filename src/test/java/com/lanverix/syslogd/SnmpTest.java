/*
 * Drives the running collector over SNMP from end to end. start writes device, MIB, walk and
 * device-function rows into the lr and lr_mib databases, clears the SNMP singletons and starts the
 * daemon through CollectorTest. Traps go out through the snmptrap command, and
 * CollectorTest.deliver returns the fields of the record that carries each trap's marker. The
 * tests run in name order because they share the daemon, the SnmpWalk tables, the statistics rows
 * and the snmpd process, which the polling test kills and restarts. cleanRows runs both before the
 * rows are inserted and after the class finishes.
 */
package com.lanverix.syslogd;

import static com.lanverix.syslogd.CollectorTest.deliver;
import static com.lanverix.syslogd.CollectorTest.record;
import static com.lanverix.syslogd.CollectorTest.records;
import static com.lanverix.syslogd.CollectorTest.sql;
import static com.lanverix.syslogd.CollectorTest.sqlIn;
import static com.lanverix.syslogd.CollectorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lanverix.rmi.constant.RMIConstant;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.util.snmp.SnmpBeanLoaderManager;
import com.lanverix.syslogd.util.snmp.SnmpController;
import com.lanverix.syslogd.util.snmp.SnmpStatisticsToDBUpdater;
import com.lanverix.syslogd.util.snmp.SnmpWalk;

/** SNMP traps and polling, from the collector's start behind the evaluation check, with Debian's snmpd and snmptrap */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SnmpTest {
	static final String AGENT = "127.0.0.1", ISS = "127.0.0.55", ADDED = "127.0.0.56", V3 = "127.0.0.57", OWN_IPS = "127\\.0\\.0\\.(1|5[5-7])",
			TYPE = "SNMP Test", ISS_TYPE = "SNMP Test ISS", MARK = "1.3.6.1.4.1.8072.9999.5.", UNKNOWN = "1.3.6.1.4.1.8072.9999.0.404";
	/**
	 * Each trap device has its own port, so each gets its own listener. SEEDED_MIB and SEEDED_WALK
	 * are ids of rows in the seed data.
	 */
	static final int TRAP_PORT = 20501, ISS_PORT = 20502, ADDED_PORT = 20503, SEEDED_MIB = 1, SEEDED_WALK = 1;
	static LogRadarDaemon daemon;
	/**
	 * Id of the interfaces walk row inserted in start. Walked OIDs are keyed as OID + "_" + walk
	 * id, for example 1.3.6.1.2.1.2.2.1.8.1_<id>.
	 */
	static int interfacesWalk;
	static final String INTERFACES = "1.3.6.1.2.1.2.2.1.2,1.3.6.1.2.1.2.2.1.8";
	/**
	 * Translation rows beside the seed of sql/lr_mib/snmp.data.sql (generic traps preloaded, the system group found in the
	 * database when met): priority 1 go to the device type's trie
	 */
	static final Object[][] ROWS = { { "1.3.6.1.2.1.2.2.1.1", "'interface ' + this", "21", 1 },
			{ "1.3.6.1.4.1.8072.9999.5", "(value)", "33", 1 }, { "1.3.6.1.4.1.8072.9999.7", "(string)enterprise-7", "24", 1 },
			{ "1.3.6.1.4.1.8072.9999.1", "(value)", "32", 1 } };

	@BeforeClass
	public static void start() throws Exception {
		// Runs first so that leftovers from a run that stopped before stop() cannot clash with the
		// inserts below.
		cleanRows();
		// Both device types use the same parser class. The ISS type differs only by its
		// custom_device_specific row further down.
		sql("INSERT INTO mgmt_datamaintenance (value, parser) VALUES (?,?),(?,?)", TYPE, "com.lanverix.syslogd.parser.SnmpParser",
				ISS_TYPE, "com.lanverix.syslogd.parser.SnmpParser");
		// Log type '3' with community lrtest and a UDP trap port, so each of these two devices
		// gets a trap listener on its own port.
		sql("INSERT INTO mgmt_deviceinfo (ip, device, branch_id, log_type, community, snmpversion, snmptrap_port, snmptrap_protocol)"
				+ " VALUES (?,?,0,'3','lrtest','V2C',?,'udp'),(?,?,0,'3','lrtest','V2C',?,'udp')", AGENT, TYPE, TRAP_PORT, ISS, ISS_TYPE,
				ISS_PORT);
		// the agent's second address, polled with SNMPv3 (log type 2: no syslog, no trap port)
		sql("INSERT INTO mgmt_deviceinfo (ip, device, branch_id, log_type, snmpversion, username, msgflag) VALUES (?,?,0,'2','V3',"
				+ "'lrnoauth','noAuthNoPriv')", V3, TYPE);
		// the test's device types take the seeded SNMP type's MIB and walk, and the interfaces walk
		sql("INSERT INTO snmp_mib_group (mib_id, value) VALUES (?,?),(?,?)", SEEDED_MIB, TYPE, SEEDED_MIB, ISS_TYPE);
		for (Object[] r : ROWS) {
			// Each row's four values are bound in order: oid, expression, column index, priority.
			sqlIn("lr_mib", "INSERT INTO mib_standard (oid, expression, expression_column_index, priority_id) VALUES (?,?,?,?)", r);
		}
		sqlIn("lr_mib", "INSERT INTO custom_device_specific (device, class_parser, method) VALUES (?,?,'doConvert')", ISS_TYPE,
				"com.lanverix.syslogd.parser.IssParser");
		// Here sqlIn returns the generated id, which is needed in snmp_walk_devices and in the
		// walked keys.
		interfacesWalk = sqlIn("lr_mib", "INSERT INTO snmp_walk_oids (oids, type) VALUES (?,'1,1')", INTERFACES);
		// The walk ids are stored as one comma list with the seeded walk first, for example
		// "1,<interfacesWalk>".
		sql("INSERT INTO snmp_walk_devices (deviceType, ids) VALUES (?,?)", TYPE, SEEDED_WALK + "," + interfacesWalk);
		// the controller loads the MIB rows once, when made: a fresh one, as at the collector's start in a new JVM
		if (SnmpController.snmpController != null) {
			// Stops the old controller's timer before the controller is dropped, so it does not
			// keep writing statistics alongside the new one.
			SnmpController.snmpController.cancelStatisticsUpdates();
		}
		SnmpController.snmpController = null;
		// Both singletons are cleared so that the daemon's start creates new ones that read the
		// rows inserted above.
		SnmpBeanLoaderManager.manager = null;
		daemon = CollectorTest.startDaemon();
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			// cleanRows sits in finally, so the rows are removed even if reload throws.
			daemon.reload();
		} finally {
			cleanRows();
		}
	}

	/** Removes the test's rows, records and unparsed files */
	static void cleanRows() throws Exception {
		// Removes the collected records of every address that OWN_IPS matches.
		CollectorTest.removeRecords(OWN_IPS);
		for (String ip : new String[] { AGENT, ISS, ADDED, V3 }) {
			new File("unprocessable/unparsed_" + ip + ".txt").delete();
		}
		sql("DELETE FROM mgmt_deviceinfo WHERE ip IN (?,?,?,?)", AGENT, ISS, ADDED, V3);
		sql("DELETE FROM mgmt_datamaintenance WHERE value IN (?,?)", TYPE, ISS_TYPE);
		sql("DELETE FROM snmp_mib_group WHERE value IN (?,?)", TYPE, ISS_TYPE);
		sql("DELETE FROM snmp_walk_devices WHERE deviceType = ?", TYPE);
		// Builds one placeholder per entry of ROWS, for example four rows give "IN (?,?,?,?)".
		// Each placeholder is bound to the first element of a row, its oid.
		sqlIn("lr_mib", "DELETE FROM mib_standard WHERE oid IN (" + String.join(",", Collections.nCopies(ROWS.length, "?")) + ")",
				Arrays.stream(ROWS).map(r -> r[0]).toArray());
		sqlIn("lr_mib", "DELETE FROM custom_device_specific WHERE device = ?", ISS_TYPE);
		sqlIn("lr_mib", "DELETE FROM snmp_walk_oids WHERE oids = ?", INTERFACES);
		sqlIn("lr_mib", "DELETE FROM snmp_statistics WHERE oid LIKE '1.3.6.1.%'");
	}

	/** snmptrap (Debian package snmp) to the collector on 127.0.0.1, from the given source address */
	static Void snmptrap(String from, int port, String... args) throws Exception {
		// --clientaddr sets the trap's source address, and that address chooses which device row
		// the collector applies.
		List<String> cmd = new ArrayList<String>(Arrays.asList("snmptrap", "--clientaddr=" + from, "-c", "lrtest"));
		// The first two arguments, "-v" and the version, go before the destination. Everything
		// else (uptime or enterprise, the trap fields and the varbinds) goes after it.
		cmd.addAll(Arrays.asList(args).subList(0, 2));
		cmd.add("127.0.0.1:" + port);
		cmd.addAll(Arrays.asList(args).subList(2, args.length));
		// Output is discarded and only an exit within 10 seconds is checked. The method returns
		// null as Void so the call fits the value-returning lambda that deliver takes.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		assertTrue(p.waitFor(10, TimeUnit.SECONDS));
		return null;
	}

	/** A v2c linkDown trap carrying the marker as the value of MARK + n */
	static String[] v2cTrap(String from, int port, int n, String marker, String... more) throws Exception {
		// The empty uptime argument makes snmptrap use its own current value. The extra varbinds
		// in more go before the marker's varbind.
		List<String> args = new ArrayList<String>(Arrays.asList("-v", "2c", "", "1.3.6.1.6.3.1.1.5.3"));
		args.addAll(Arrays.asList(more));
		args.addAll(Arrays.asList(MARK + n, "s", marker));
		// Sends the trap, then returns the fields of the record that carries the marker.
		return deliver(from, marker, () -> snmptrap(from, port, args.toArray(new String[0])));
	}

	static String unparsed(String ip) throws Exception {
		File f = new File("unprocessable/unparsed_" + ip + ".txt");
		// Returns "" when no file exists yet, so the contains checks fail instead of throwing.
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	static String query(String db, String select, String arg) throws Exception {
		// Opens a new connection for each call and returns only the first column of the first row.
		// It returns null when no row matches, which the last test relies on.
		Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:59365/" + db, "lr", "lr");
		try {
			PreparedStatement ps = c.prepareStatement(select);
			ps.setString(1, arg);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void aV2cTrapIsTranslated() throws Exception {
		// The extra varbind ...2.2.1.1.2 = 2 falls under the ROWS prefix 1.3.6.1.2.1.2.2.1.1,
		// whose expression 'interface ' + this gives "interface 2" in field 21.
		String[] f = v2cTrap(AGENT, TRAP_PORT, 1, "v2c-job", "1.3.6.1.2.1.2.2.1.1.2", "i", "2");
		// A record has 34 fields, indexes 0 to 33.
		assertEquals(34, f.length);
		assertEquals("linkDown", f[24]);
		assertEquals("interface 2", f[21]);
		assertEquals("v2c-job", f[33]);
		// every OID known, sysUpTime.0 by the seed's row found in the database
		assertFalse(unparsed(AGENT).contains("v2c-job"));

		// an OID no row knows: the record still goes out, the PDU to unparsed_<ip>.txt, the OID to the ignore list
		deliver(AGENT, "unknown-job", () -> snmptrap(AGENT, TRAP_PORT, "-v", "2c", "", UNKNOWN, MARK + "1", "s", "unknown-job"));
		// The unknown OID still produced a record through deliver, and its PDU was appended to the
		// device's unparsed file.
		assertTrue(unparsed(AGENT).contains("unknown-job"));
		// ignoredOids is private, so it is read by reflection from the manager's singleton.
		Field ignored = SnmpBeanLoaderManager.class.getDeclaredField("ignoredOids");
		ignored.setAccessible(true);
		assertTrue(((List<?>) ignored.get(SnmpBeanLoaderManager.getInstance())).contains(UNKNOWN));
	}

	@Test
	public void bV1TrapsGetTheirSyntheticOid() throws Exception {
		// A v1 trap with enterprise ...9999, generic 6 and specific 7; the ...9999.7 row of ROWS
		// turns it into enterprise-7 in field 24.
		String[] enterprise = deliver(AGENT, "v1-ent-job", () -> snmptrap(AGENT, TRAP_PORT, "-v", "1", "1.3.6.1.4.1.8072.9999",
				AGENT, "6", "7", "", MARK + "1", "s", "v1-ent-job"));
		assertEquals("enterprise-7", enterprise[24]);
		assertEquals("v1-ent-job", enterprise[33]);
		// Generic 2 with specific 0 is translated to the same linkDown name as the v2c trap.
		String[] generic = deliver(AGENT, "v1-gen-job", () -> snmptrap(AGENT, TRAP_PORT, "-v", "1", "1.3.6.1.4.1.8072.9999", AGENT,
				"2", "0", "", MARK + "1", "s", "v1-gen-job"));
		assertEquals("linkDown", generic[24]);
	}

	@Test
	public void cPollingWalksThenGetsAndSetsStatus() throws Exception {
		SnmpWalk walk = SnmpWalk.getInstance();
		// 1.3.6.1.2.1.1.6.0 is sysLocation.0, keyed with the seeded walk's id.
		String location = "1.3.6.1.2.1.1.6.0_" + SEEDED_WALK;
		// Called directly instead of through the scheduler. Each run polls all SNMP devices, and
		// the waits below call it again until the result appears.
		walk.run();
		// Both the v2c address and the SNMPv3 address of the same agent must be walked by the
		// seeded walk and by the interfaces walk.
		for (String ip : new String[] { AGENT, V3 }) {
			waitFor("walk of " + ip, () -> String.valueOf(SnmpWalk.htCurrentSnmpWalkOids.get(ip)).contains(location));
			assertTrue(String.valueOf(SnmpWalk.htCurrentSnmpWalkOids.get(ip)).contains("1.3.6.1.2.1.2.2.1.8.1_" + interfacesWalk));
		}
		String status = "SELECT GROUP_CONCAT(status ORDER BY ip) FROM mgmt_deviceinfo WHERE ip IN (?,'" + V3 + "')";
		waitFor("status 1", () -> {
			walk.run();
			return "1,1".equals(query("lr", status, AGENT));
		});
		for (String ip : new String[] { AGENT, V3 }) {
			// polled again, as the scheduler does, until a GET's record is there beside the walk's
			waitFor("record of the GET", () -> {
				walk.run();
				return records(ip, "lr-test-room").size() > 1;
			});
			// Field 24 holds the OID's name and field 21 the value that snmpd answers.
			assertEquals("sysLocation lr-test-room", record(ip, "lr-test-room")[24] + " " + record(ip, "lr-test-room")[21]);
		}

		// Stops snmpd through its pid file, so that the following polls fail and both addresses
		// turn to status 2.
		String pid = new String(Files.readAllBytes(new File("../run/snmp/snmpd.pid").toPath())).trim();
		assertEquals(0, new ProcessBuilder("kill", pid).start().waitFor());
		try {
			waitFor("status 2", () -> {
				walk.run();
				return "2,2".equals(query("lr", status, AGENT));
			});
		} finally {
			// In finally, so snmpd is restarted even when the status wait times out.
			Process p = new ProcessBuilder("bash", "../scripts/snmpd.sh").inheritIO().start();
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		}
	}

	@Test
	public void dStatisticsAreWritten() throws Exception {
		// Each trap to MARK + 40 adds to the count, and the updater's run writes the counts to
		// snmp_statistics.
		String count = "SELECT count FROM snmp_statistics WHERE oid = ?", oid = MARK + 40;
		v2cTrap(AGENT, TRAP_PORT, 40, "stat-job");
		// what the controller's timer runs every snmp_statistics_to_db_run_interval_minutes
		new SnmpStatisticsToDBUpdater().run();
		int first = Integer.parseInt(query("lr_mib", count, oid));
		v2cTrap(AGENT, TRAP_PORT, 40, "stat-job2");
		new SnmpStatisticsToDBUpdater().run();
		// The second trap on the same OID must raise the stored count above the first value.
		assertTrue(Integer.parseInt(query("lr_mib", count, oid)) > first);
	}

	@Test
	public void eDeviceFunctionConvertsIssRecord() throws Exception {
		// The ISS device type has a custom_device_specific row, so its record passes through
		// IssParser.doConvert, which sets type ips and status blocked.
		String[] f = v2cTrap(ISS, ISS_PORT, 55, "iss-job", "1.3.6.1.4.1.8072.9999.1", "s", "attack blocked");
		assertEquals("ips", f[23]);
		assertEquals("blocked", f[4]);
		// the message: the trap's sysUpTime.0 (the seed), then the device function's text
		assertTrue(f[21], f[21].matches("\\d+:\\d\\d:\\d\\d\\.\\d\\d attack blocked"));
	}

	@Test
	public void fControlInterfaceAddsRemovesDevicesAndStatistics() throws Exception {
		// Looks up the collector's control object in the RMI registry under the interface's class
		// name.
		CollectorMgmtInterface control = (CollectorMgmtInterface) LocateRegistry.getRegistry("localhost", RMIConstant.DEFAULT_PORT)
				.lookup(CollectorMgmtInterface.class.getName());
		// sql returns the generated id of the new device row, which addDevice takes.
		int id = sql("INSERT INTO mgmt_deviceinfo (ip, device, branch_id, log_type, community, snmpversion, snmptrap_port, "
				+ "snmptrap_protocol) VALUES (?,?,0,'3','lrtest','V2C',?,'udp')", ADDED, TYPE, ADDED_PORT);
		// Adding the device by id opens its trap listener on ADDED_PORT and registers it for
		// polling, as the next checks show.
		control.addDevice(id);
		assertEquals("linkDown", v2cTrap(ADDED, ADDED_PORT, 56, "added-job")[24]);
		assertTrue(SnmpWalk.htSnmpDevices.containsKey(ADDED));
		control.removeDevice(ADDED);
		// Listeners are tracked by protocol and port, for example "UDP,20503"; removing the device
		// drops its listener from that table.
		assertFalse(daemon.getListenerTracker().containsKey("UDP," + ADDED_PORT));
		assertFalse(SnmpWalk.htSnmpDevices.containsKey(ADDED));

		String count = "SELECT count FROM snmp_statistics WHERE oid = ?";
		// While collection is off, a trap on MARK + 60 leaves no statistics row even after the
		// updater runs; after it is turned back on, MARK + 61 gets one.
		control.startStopSnmpStatisticsCollection(false);
		v2cTrap(AGENT, TRAP_PORT, 60, "uncounted");
		new SnmpStatisticsToDBUpdater().run();
		assertNull(query("lr_mib", count, MARK + 60));
		control.startStopSnmpStatisticsCollection(true);
		v2cTrap(AGENT, TRAP_PORT, 61, "counted-job");
		new SnmpStatisticsToDBUpdater().run();
		assertNotNull(query("lr_mib", count, MARK + 61));
	}
}
