/*
 * Exercises the console's device and device-group pages over HTTP against a running collector, and
 * tests the device DAO's duplicate checks directly. The class setup clears this test's rows and
 * starts the daemon once. Each test then gets a fresh Administrator login from login, and cleanUp
 * removes its rows afterwards, both through the patterns in clean. Fixtures come from group and
 * device, which write straight to the tables, or from addBehindTheLicenceCheck, which stores
 * through the DAO and tells the collector over RMI. Results are checked on the returned HTML and
 * by reading the tables back with value.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.rmi.registry.LocateRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanverix.logradarweb.struts2.dao.DeviceManagementActionDAO;
import com.lanverix.logradarweb.struts2.dto.MgmtDeviceInfoDTO;
import com.lanverix.logradarweb.struts2.dto.MgmtPortDTO;
import com.lanverix.rmi.constant.RMIConstant;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.syslogd.CollectorTest;
import com.lanverix.syslogd.core.LogRadarDaemon;

/**
 * The device and device group screens in the console, with the collector running (its control in the tests' registry).
 * Users, devices and groups named webtest9*, device IPs 127.0.0.91-99 and ports 2093x are this test's own.
 */
public class DeviceManagementTest extends ConsoleTestSupport {

	private static final String OWN_IPS = "127\\.0\\.0\\.9\\d";
	/**
	 * Started once for the class and shared by all tests; the deletion test reads its listener
	 * tracker to see listeners open and close.
	 */
	private static LogRadarDaemon daemon;
	private Browser admin;

	@BeforeClass
	public static void startCollector() throws Exception {
		// Cleared before the daemon starts, so rows left by an interrupted run cannot clash with
		// the fixtures' fixed names, IPs and ports.
		clean();
		daemon = CollectorTest.startDaemon();
	}

	@AfterClass
	public static void stopCollector() throws Exception {
		try {
			daemon.reload();
		} finally {
			// In the finally block, so the management interface is unbound and the delivered
			// records are removed even when reload throws.
			LocateRegistry.getRegistry(RMIConstant.DEFAULT_PORT).unbind(CollectorMgmtInterface.class.getName());
			CollectorTest.removeRecords(OWN_IPS, "127.0.0.93", "127.0.0.94", "127.0.0.95");
		}
	}

	@Before
	public void login() throws Exception {
		// Inserted anew for every test because cleanUp deletes every webtest9 admin after each
		// one; the password is stored as MySQL's SHA2 hex digest.
		sql("INSERT INTO sys_admin (adminid, name, password, email, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES ('webtest9a', 'Web Test 9a', SHA2('secret09', 256), '', 'Administrator', NOW(), 'x', NOW())");
		admin = new Browser();
		admin.login("webtest9a", "secret09");
	}

	@After
	public void cleanUp() throws Exception {
		clean();
	}

	private static void clean() throws Exception {
		sql("DELETE FROM sys_admin WHERE adminid LIKE 'webtest9%'");
		// Audit rows are keyed by the display name 'Web Test 9a', not by adminid.
		sql("DELETE FROM adm_audittrail WHERE userid LIKE 'Web Test 9%'");
		sql("DELETE FROM mgmt_deviceinfo WHERE ip LIKE '127.0.0.9_' OR devicename LIKE 'webtest9%'");
		sql("DELETE FROM mgmt_groupinfo WHERE groupname LIKE 'webtest9%'");
		sql("DELETE FROM mgmt_port WHERE port BETWEEN 20930 AND 20939");
		sql("DELETE FROM sys_unhandledlog WHERE device_ip LIKE '127.0.0.9_'");
	}

	private static int group(String name) throws Exception {
		sql("INSERT INTO mgmt_groupinfo (groupname, updateddate) VALUES (?, NOW())", name);
		// Reads the generated group_id back by name, so the name must be unique among groups.
		return Integer.parseInt(value("SELECT group_id FROM mgmt_groupinfo WHERE groupname = '" + name + "'"));
	}

	private static String device(String name, String ip, Object group) throws Exception {
		// Writes a Snort device straight to the table, bypassing the action and its licence check.
		// ssh_host is set to the IP, with port 22 and user webtest9u, which the SSH test relies
		// on. A null group leaves group_id null.
		sql("INSERT INTO mgmt_deviceinfo (devicename, ip, device, group_id, log_type, status, branch_id, ssh_host, ssh_port,"
				+ " ssh_username) VALUES (?, ?, 'Snort', ?, '1', '0', 0, ?, '22', 'webtest9u')", name, ip, group, ip);
		return value("SELECT id FROM mgmt_deviceinfo WHERE ip = '" + ip + "'");
	}

	/** A Snort device added as add_device does behind its licence check: stored by the DAO, the collector told over RMI */
	private static int addBehindTheLicenceCheck(String name, String ip, int port) throws Exception {
		MgmtDeviceInfoDTO dto = new MgmtDeviceInfoDTO();
		dto.setDevicename(name);
		dto.setIp(ip);
		dto.setDevice("Snort");
		dto.setLog_type("1");
		dto.setStatus("0");
		MgmtPortDTO udp = new MgmtPortDTO();
		udp.setProtocol("UDP");
		udp.setPort(String.valueOf(port));
		// the console's DataSource, which the DAOs keep once the login has looked it up
		int id = new DeviceManagementActionDAO().createDevice(dto, udp);
		// The collector is told over RMI only about an id the DAO actually returned.
		assertTrue(id > 0);
		((CollectorMgmtInterface) LocateRegistry.getRegistry("localhost", RMIConstant.DEFAULT_PORT)
				.lookup(CollectorMgmtInterface.class.getName())).addDevice(id);
		return id;
	}

	@Test
	public void devicesAreListedAndSearchedAndTheLicenceRefusesToAddOne() throws Exception {
		int g = group("webtest9g");
		device("webtest9-a", "127.0.0.91", g);
		device("webtest9-b", "127.0.0.92", null);
		String list = admin.get("dev_mgmt.action");
		assertTrue(list.contains("webtest9-a") && list.contains("webtest9-b"));
		// With no licence left, the list shows the refusal and offers no link to the add form.
		assertTrue(list.contains("No device licence is left: no device can be added."));
		assertFalse(list.contains("task=view_add_device"));
		// An upper-case query still finds the lower-case name, so the name search ignores case.
		String byName = admin.post("dev_mgmt.action", "task", "search_device", "search_devicename", "WEBTEST9-A");
		assertTrue(byName.contains("webtest9-a") && !byName.contains("webtest9-b"));
		String byIp = admin.post("dev_mgmt.action", "task", "search_device", "search_ip", "127.0.0.92");
		assertTrue(byIp.contains("webtest9-b") && !byIp.contains("webtest9-a"));
		String byGroup = admin.post("dev_mgmt.action", "task", "search_device", "search_group", "webtest9g");
		assertTrue(byGroup.contains("webtest9-a") && !byGroup.contains("webtest9-b"));

		// The form is still served when asked for directly, so the refusal checked below comes
		// from add_device itself.
		String form = admin.get("dev_mgmt.action?task=view_add_device");
		assertTrue(form.contains("<option value=\"Snort\">Snort</option>"));
		assertTrue(form.contains("<option value=\"" + g + "\">webtest9g</option>"));
		assertTrue(form.contains("<option value=\"0\">New group</option>"));
		// groupName 0 is the New group option, with newNameGrp naming the group to create; the two
		// null reads below show that neither the device nor that group was written.
		assertTrue(admin.post("dev_mgmt.action", "task", "add_device", "deviceName", "webtest9-c", "ip", "127.0.0.96",
				"deviceCat", "Snort", "groupName", "0", "newNameGrp", "webtest9n", "log_type", "1", "protocol", "UDP",
				"portNumber", "20936").contains("The device cannot be added: the licence allows no more devices."));
		assertNull(value("SELECT id FROM mgmt_deviceinfo WHERE ip = '127.0.0.96'"));
		assertNull(value("SELECT group_id FROM mgmt_groupinfo WHERE groupname = 'webtest9n'"));
	}

	@Test
	public void anEditIsCheckedSavedAndTheCollectorReceivesFromTheNewIp() throws Exception {
		int id = addBehindTheLicenceCheck("webtest9-e", "127.0.0.93", 20933);
		// Element 21 of the record the collector stores carries the sent text, proving that it
		// receives from this IP on UDP 20933 before the edit.
		assertEquals("before-edit", CollectorTest.deliver("127.0.0.93", 20933, "before-edit")[21]);
		device("webtest9-o", "127.0.0.97", null);
		sql("INSERT INTO mgmt_port (protocol, port) VALUES ('TCP', 20937)");
		sql("UPDATE mgmt_deviceinfo SET pid = (SELECT id FROM mgmt_port WHERE port = 20937) WHERE ip = '127.0.0.97'");

		String form = admin.get("dev_mgmt.action?task=view_update_device&id=" + id);
		assertTrue(form.contains("value=\"webtest9-e\"") && form.contains("value=\"20933\""));
		assertTrue(form.contains("<option value=\"Snort\" selected=\"selected\">Snort</option>"));
		// Positions changed below: 7 is the device name, 9 the IP, 19 the port.
		String[] edit = { "task", "update_device", "deviceId", String.valueOf(id), "originalIp", "127.0.0.93", "deviceName",
				"webtest9-e", "ip", "127.0.0.97", "deviceCat", "Snort", "groupName", "", "log_type", "1", "protocol", "UDP",
				"portNumber", "20933" };
		// The first post clashes only on the IP, which webtest9-o holds.
		assertTrue(admin.post("dev_mgmt.action", edit).contains("IP address is already in use."));
		edit[9] = "127.0.0.94";
		// Now the IP is free and only the name clashes.
		edit[7] = "webtest9-o";
		assertTrue(admin.post("dev_mgmt.action", edit).contains("Device name is already in use."));
		edit[7] = "webtest9-e";
		// Name restored; port 20937 is held by TCP while the form asks for UDP.
		edit[19] = "20937";
		assertTrue(admin.post("dev_mgmt.action", edit).contains("The port is already used by another protocol."));
		// None of the three rejected posts touched the stored row.
		assertEquals("127.0.0.93", value("SELECT ip FROM mgmt_deviceinfo WHERE id = " + id));

		edit[19] = "20933";
		assertTrue(admin.post("dev_mgmt.action", edit).contains("Device webtest9-e has been updated."));
		assertEquals("127.0.0.94", value("SELECT ip FROM mgmt_deviceinfo WHERE id = " + id));
		// Same port, new IP: after the update the collector accepts records from 127.0.0.94.
		assertEquals("after-edit", CollectorTest.deliver("127.0.0.94", 20933, "after-edit")[21]);
	}

	@Test
	public void aDeletedDeviceLeavesTheDatabaseItsUnhandledLogsAndTheCollector() throws Exception {
		String id = String.valueOf(addBehindTheLicenceCheck("webtest9-d", "127.0.0.95", 20935));
		// The tracker key is protocol,port; it exists because addDevice over RMI opened the
		// listener.
		assertTrue(daemon.getListenerTracker().containsKey("UDP,20935"));
		// Two rows for the IP, so the delete has to remove every unhandled log of the device, not
		// just one.
		sql("INSERT INTO sys_unhandledlog (device_ip, action, log_type) VALUES ('127.0.0.95', 0, 'unhandled'),"
				+ " ('127.0.0.95', 0, 'unparsed')");
		assertTrue(admin.get("dev_mgmt.action?task=delete_device&devId=" + id + "&ip=127.0.0.95&deviceName=webtest9-d")
				.contains("Device webtest9-d has been deleted."));
		assertNull(value("SELECT id FROM mgmt_deviceinfo WHERE id = " + id));
		assertNull(value("SELECT id FROM sys_unhandledlog WHERE device_ip = '127.0.0.95'"));
		assertFalse(daemon.getListenerTracker().containsKey("UDP,20935"));
	}

	@Test
	public void sshConsoleStatusPanelAndWizardListShowTheDevices() throws Exception {
		String id = device("webtest9-s", "127.0.0.98", group("webtest9g"));
		String ssh = admin.get("dev_mgmt.action?task=view_device_ssh&id=" + id);
		// The URL is built from ssh_username, ssh_host and ssh_port as device wrote them.
		assertTrue(ssh.contains("ssh://webtest9u@127.0.0.98:22"));
		// The console page embeds whatever url parameter it is given in an iframe.
		assertTrue(admin.get("dev_mgmt.action?task=view_device_console&url=http://127.0.0.98/webtest9")
				.contains("<iframe src=\"http://127.0.0.98/webtest9\""));
		String panel = admin.get("dev_mgmt.action?task=ajax_refresh_device_status");
		// Cells in order: group, device name, IP, then the status '0' that device inserted.
		assertTrue(panel.contains("<td>webtest9g</td><td>webtest9-s</td><td>127.0.0.98</td><td>0</td>"));
		assertTrue(admin.get("dev_mgmt.action?task=refresh_device_list").contains("webtest9-s"));
	}

	@Test
	public void deviceGroupsAreAddedSearchedEditedAndDeletedWithTheirDevices() throws Exception {
		assertTrue(admin.post("grpdev_mgmt.action", "task", "add_devicegroup", "groupname", "webtest9x")
				.contains("Device group webtest9x has been created."));
		assertTrue(admin.post("grpdev_mgmt.action", "task", "add_devicegroup", "groupname", "webtest9x")
				.contains("Device group name is already in use."));
		String id = value("SELECT group_id FROM mgmt_groupinfo WHERE groupname = 'webtest9x'");
		group("webtest9y");
		String found = admin.post("grpdev_mgmt.action", "task", "search_devicegroup", "groupname", "webtest9x");
		assertTrue(found.contains("<td>webtest9x</td>") && !found.contains("webtest9y"));

		assertTrue(admin.get("grpdev_mgmt.action?task=view_edit_devicegroup&id=" + id).contains("value=\"webtest9x\""));
		assertTrue(admin.post("grpdev_mgmt.action", "task", "update_devicegroup", "id", id, "groupname", "webtest9z")
				.contains("Device group webtest9z has been updated."));
		// A device joins the group before it is deleted, so the delete has to take the device with
		// it.
		device("webtest9-g", "127.0.0.99", id);
		assertTrue(admin.get("grpdev_mgmt.action?task=delete_devicegroup&id=" + id + "&name=webtest9z")
				.contains("Device group webtest9z has been deleted."));
		assertNull(value("SELECT group_id FROM mgmt_groupinfo WHERE group_id = " + id));
		assertNull(value("SELECT id FROM mgmt_deviceinfo WHERE ip = '127.0.0.99'"));
		// The other group survives the deletion.
		assertTrue(admin.get("grpdev_mgmt.action").contains("webtest9y"));
	}

	@Test
	public void theDuplicateRulesLeaveTheDeviceItselfOutAndThePortRuleComparesProtocols() throws Exception {
		int id = Integer.parseInt(device("webtest9-r", "127.0.0.91", null));
		// Stored in lower case, to show below how protocols are compared.
		sql("INSERT INTO mgmt_port (protocol, port) VALUES ('udp', 20931)");
		sql("UPDATE mgmt_deviceinfo SET pid = (SELECT id FROM mgmt_port WHERE port = 20931) WHERE id = " + id);
		DeviceManagementActionDAO dao = new DeviceManagementActionDAO();
		// Passing the device's own id leaves it out; 0 matches no device, so its own IP then
		// counts as taken.
		assertFalse(dao.isDuplicateIp("127.0.0.91", id));
		assertTrue(dao.isDuplicateIp("127.0.0.91", 0));
		assertFalse(dao.isDuplicateDeviceName("webtest9-r", id));
		assertTrue(dao.isDuplicateDeviceName("webtest9-r", 0));
		// Asking for UDP against the stored 'udp' is no conflict, so the protocol comparison
		// ignores case; TCP conflicts, unless the id of the device owning the port is passed.
		assertFalse(dao.isPortInUseByOtherProtocol(0, "UDP", "20931"));
		assertTrue(dao.isPortInUseByOtherProtocol(0, "TCP", "20931"));
		assertFalse(dao.isPortInUseByOtherProtocol(id, "TCP", "20931"));
	}
}
