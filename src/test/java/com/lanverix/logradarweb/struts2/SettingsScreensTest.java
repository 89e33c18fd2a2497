/*
 * Drives the console's e-mail, intranet, user-group and correlation-criteria screens over HTTP as
 * a logged-in administrator, and checks both the pages returned and the database rows behind them.
 * Before each test, login runs clean first, then creates the administrator webtest11a and logs a
 * fresh Browser in; clean runs again after each test. All rows are found by the webtest11 prefix
 * or the w11 key, so the tests touch only their own data. The intranet test also binds a collector
 * control object in an RMI registry, so it can check that the collector's intranet list and
 * resolve flag follow the saved settings.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.rmi.registry.LocateRegistry;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lanverix.constant.database.DatabaseConstant;
import com.lanverix.repository.pool.LR_Driver;
import com.lanverix.rmi.RMIRegistry;
import com.lanverix.rmi.TestRegistry;
import com.lanverix.rmi.constant.RMIConstant;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.rmiservice.CollectorControl;
import com.lanverix.syslogd.util.GeneralUtil;

/**
 * The e-mail, intranet, user group and correlation criteria screens in the console. Users, groups and criteria
 * named webtest11*, rule and correlation w11 are this test's own.
 */
public class SettingsScreensTest extends ConsoleTestSupport {

	/**
	 * Session of webtest11a, made anew for every test by login.
	 */
	private Browser admin;

	@Before
	public void login() throws Exception {
		// Clean first, so rows left by a run that stopped before its @After don't clash with the
		// user created next.
		clean();
		user("webtest11a", "Administrator");
		admin = new Browser();
		// The password must match the one user() hashes into every row it writes.
		admin.login("webtest11a", "secret11");
	}

	@After
	public void clean() throws Exception {
		sql("DELETE FROM sys_admin WHERE adminid LIKE 'webtest11%'");
		sql("DELETE FROM adm_grouprole WHERE groupid LIKE 'webtest11%'");
		sql("DELETE FROM adm_group WHERE groupid LIKE 'webtest11%'");
		// Audit rows are keyed by display name, not id: user() names webtest11a "Web Test 11a",
		// which is why the pattern is 'Web Test 11%'.
		sql("DELETE FROM adm_audittrail WHERE userid LIKE 'Web Test 11%'");
		// Puts back the sender that the e-mail test's first assertion expects to find on the
		// screen.
		sql("UPDATE sys_config SET const_val = 'logradar@localhost' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.sender'");
		// Resets the intranet settings: intranet_ip becomes the empty string and every other
		// sys_intranet value becomes 'no'.
		sql("UPDATE sys_config SET const_val = IF(const_name = 'intranet_ip', '', 'no') WHERE system_name = 'sys_intranet'");
		sql("DELETE FROM corr_mgmt_ip WHERE ip_name LIKE 'webtest11%'");
		sql("DELETE FROM corr_mgmt_port WHERE port_name LIKE 'webtest11%'");
		sql("DELETE FROM corr_mgmt_keyword WHERE keyword_name LIKE 'webtest11%'");
		sql("DELETE FROM corr_mgmt_related_keyword WHERE related_keyword_name LIKE 'webtest11%'");
		// The rule and correlation rows keyed 'w11' are written directly by the criteria test, not
		// through the screens.
		sql("DELETE FROM rule_predefined_settings WHERE rule_key = 'w11'");
		sql("DELETE FROM rule_related_keyword WHERE rule_key = 'w11'");
		sql("DELETE FROM corr_main WHERE corr_index = 'w11'");
	}

	/**
	 * Inserts a user of the given group whose password is the SHA-256 of secret11. The display
	 * name drops the first seven characters of the id, so webtest11b becomes "Web Test 11b". A
	 * jsessionid of 'x' and a password changed now give a user with a past login, the same shape
	 * WebConsoleTest's helper writes when loggedIn is true.
	 */
	private static void user(String id, String group) throws Exception {
		sql("INSERT INTO sys_admin (adminid, name, password, email, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES (?, ?, SHA2('secret11', 256), '', ?, NOW(), 'x', NOW())", id, "Web Test " + id.substring(7), group);
	}

	@Test
	public void emailSettingsAreSavedWithoutTheEngineAndATestMailArrives() throws Exception {
		// The screen first shows the sender that clean stored.
		assertTrue(admin.get("email.action").contains("value=\"logradar@localhost\""));
		// Saves with an empty authentication name and password; the sender is then read back from
		// sys_config and from the re-rendered form.
		assertTrue(admin.post("email.action", "task", "save_email", "email_host", "127.0.0.1", "email_sender",
				"webtest11@localhost", "email_authName", "", "hidPassword", "", "maximum_file_size", "10")
				.contains("The e-mail settings have been saved."));
		assertEquals("webtest11@localhost", value("SELECT const_val FROM sys_config WHERE const_name = 'mail.smtp.sender'"));
		assertTrue(admin.get("email.action").contains("value=\"webtest11@localhost\""));

		// The test mail goes to the mail server on 127.0.0.1. waitForIncomingEmail then waits up
		// to 5000 ms for one message to arrive.
		assertTrue(admin.post("email.action", "task", "test_email", "email_host", "127.0.0.1", "email_sender",
				"webtest11@localhost", "email_receiver", "webtest11b@localhost").contains("The test e-mail has been sent."));
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("webtest11b@localhost", message.getAllRecipients()[0].toString());
		assertTrue(admin.post("email.action", "task", "test_email", "email_host", "127.0.0.11", "email_sender",
				"webtest11@localhost", "email_receiver", "webtest11b@localhost").contains("Could not connect to the SMTP server."));
	}

	@Test
	public void intranetSettingsAreSavedAndTheCollectorClassifiesByTheNewList() throws Exception {
		new LR_Driver(2, DatabaseConstant.DB_HOST, DatabaseConstant.DB_PORT);
		// Wraps a new daemon in a control object and binds it under RMIRegistry.GET, in the
		// registry TestRegistry.ensure provides. The finally block unbinds it even when an
		// assertion fails.
		CollectorControl control = new CollectorControl(new LogRadarDaemon());
		TestRegistry.ensure();
		assertTrue(new RMIRegistry().bindMe(RMIRegistry.GET, control));
		try {
			// Clears the collector's static list, so the checks below see the list as it stands
			// after the save and not one left by an earlier test.
			SyslogdConstant.INTRANET_IP_LIST = null;
			// Two ipselect values are posted, a wildcard pattern and one address. They are stored
			// joined by ", ", as the next assertions check.
			String page = admin.post("intranet.action", "task", "save_ip", "resolveInternalSelect", "yes",
					"resolveExternalSelect", "no", "ipselect", "127.0.0.*", "ipselect", "10.11.0.1");
			assertTrue(page.contains("The intranet settings have been saved."));
			assertTrue(page.contains("<option>127.0.0.*</option>"));
			assertEquals("127.0.0.*, 10.11.0.1", value("SELECT const_val FROM sys_config WHERE const_name = 'intranet_ip'"));
			assertTrue(GeneralUtil.isIntranetIP("127.0.0.5"));
			assertTrue(GeneralUtil.isIntranetIP("10.11.0.1"));
			assertFalse(GeneralUtil.isIntranetIP("10.11.0.2"));
			// Set because resolveInternalSelect was posted as "yes".
			assertTrue(SyslogdConstant.RESOLVE_INTERNAL_HOST);
			assertTrue(admin.get("intranet.action").contains("<option>10.11.0.1</option>"));
			// each view of the screen gives its connection back
			String connections = "SELECT COUNT(*) FROM information_schema.processlist WHERE user = 'lr'";
			// Counts the database connections of user 'lr' before five views of the screen. If
			// each view kept its connection, the count would grow by at least 5; with 3 before, it
			// must stay below 8.
			int before = Integer.parseInt(value(connections));
			for (int i = 0; i < 5; i++) {
				admin.get("intranet.action");
			}
			assertTrue(Integer.parseInt(value(connections)) < before + 5);
		} finally {
			// Unbinds by the interface name and then removes the control object, so the name is
			// free for later binds.
			LocateRegistry.getRegistry(RMIConstant.DEFAULT_PORT).unbind(CollectorMgmtInterface.class.getName());
			control.removeFromRegistry();
		}
	}

	@Test
	public void userGroupsAreAddedGrantedAndDeletedAndTheirRolesAreChecked() throws Exception {
		// Role ids are padded to three digits (role 7 becomes "007"), the form the group screen
		// uses for its selModule values, as the check of value="..." checked="checked" shows.
		String list = value("SELECT LPAD(roleid, 3, '0') FROM adm_role WHERE actionlink = 'group.action'");
		String home = value("SELECT LPAD(roleid, 3, '0') FROM adm_role WHERE actionlink = 'login.action?task=home'");
		assertTrue(admin.get("group.action?task=view_add_usergroup").contains("User groups - main page"));
		// The new group gets only the home role, so its members can log in but may not open the
		// group list.
		assertTrue(admin.post("group.action", "task", "add_usergroup", "groupid", "webtest11g", "groupdesc", "Group 11",
				"selModule", home).contains("User group webtest11g has been created."));
		// A second add under the same id is refused.
		assertTrue(admin.post("group.action", "task", "add_usergroup", "groupid", "webtest11g", "groupdesc", "Group 11")
				.contains("User group is already in use."));

		// The member is written straight into the database in the new group and logs in with its
		// own Browser.
		user("webtest11b", "webtest11g");
		Browser member = new Browser();
		member.login("webtest11b", "secret11");
		assertTrue(member.get("group.action").contains("You are not allowed to open this page: User groups - main page"));
		// Grants the list role as well; the edit form then shows it checked, and the member can
		// open the group list without logging in again.
		assertTrue(admin.post("group.action", "task", "update_usergroup", "groupKey", "webtest11g", "groupdesc", "Group 11",
				"selModule", home, "selModule", list).contains("User group webtest11g has been updated."));
		assertTrue(admin.get("group.action?task=view_edit_usergroup&id=webtest11g")
				.contains("value=\"" + list + "\" checked=\"checked\""));
		assertTrue(member.get("group.action").contains("Group 11"));

		// Deletion is refused while a user still belongs to the group; removing the member
		// directly lets it go through, and the group's role rows go with it.
		assertTrue(admin.get("group.action?task=delete_usergroup&id=webtest11g").contains("still has users"));
		sql("DELETE FROM sys_admin WHERE adminid = 'webtest11b'");
		assertTrue(admin.get("group.action?task=delete_usergroup&id=webtest11g").contains("User group webtest11g has been deleted."));
		assertEquals("0", value("SELECT COUNT(*) FROM adm_grouprole WHERE groupid = 'webtest11g'"));
	}

	@Test
	public void correlationCriteriaAreAddedEditedAndDeleted() throws Exception {
		assertTrue(admin.post("corrcritmgmt.action", "task", "add_ip", "name", "webtest11ip", "desc", "d", "ip", "127.0.0.1",
				"ip", "127.0.0.2").contains("Predefined IP address webtest11ip has been created."));
		// The screens address criteria by the generated index, which is read back from the table
		// for the edit and delete URLs.
		String ip = value("SELECT ip_index FROM corr_mgmt_ip WHERE ip_name = 'webtest11ip'");
		assertTrue(admin.get("corrcritmgmt.action?task=edit_ip_init&id=" + ip).contains("<option>127.0.0.2</option>"));
		// The edit renames the entry and replaces its two addresses with one, so predefined_ip
		// then holds only 127.0.0.3.
		assertTrue(admin.post("corrcritmgmt.action", "task", "edit_ip", "id", ip, "name", "webtest11ip2", "desc", "d", "ip",
				"127.0.0.3").contains("Predefined IP address webtest11ip2 has been updated."));
		assertEquals("127.0.0.3", value("SELECT predefined_ip FROM corr_mgmt_ip WHERE ip_index = " + ip));
		// The name in the delete URL is the one the confirmation message repeats.
		assertTrue(admin.get("corrcritmgmt.action?task=delete_ip&id=" + ip + "&name=webtest11ip2")
				.contains("Predefined IP address webtest11ip2 has been deleted."));

		// The two ports come back joined as "25, 110" in the list page.
		assertTrue(admin.post("corrcritmgmt.action", "task", "add_port", "name", "webtest11port", "desc", "d", "port", "25",
				"port", "110").contains("25, 110"));
		String port = value("SELECT port_index FROM corr_mgmt_port WHERE port_name = 'webtest11port'");
		assertTrue(admin.post("corrcritmgmt.action", "task", "edit_port", "id", port, "name", "webtest11port", "desc", "d",
				"port", "143").contains("Predefined port webtest11port has been updated."));
		assertTrue(admin.get("corrcritmgmt.action?task=delete_port&id=" + port + "&name=webtest11port")
				.contains("Predefined port webtest11port has been deleted."));

		// the keyword forms as rendered: the category of the add form's select, the related keywords the edit form lists
		String category = options(admin.get("corrcritmgmt.action?task=add_keyword_init"), "keywordCategory").get("User-defined");
		// newRelatedKeyword takes a comma-separated list; each entry becomes its own related
		// keyword row.
		assertTrue(admin.post("corrcritmgmt.action", "task", "add_keyword", "name", "webtest11kw", "keywordCategory", category,
				"newRelatedKeyword", "webtest11 fail, webtest11 deny").contains("webtest11 fail, webtest11 deny"));
		String keyword = value("SELECT keyword_index FROM corr_mgmt_keyword WHERE keyword_name = 'webtest11kw'");
		Map<String, String> related = options(admin.get("corrcritmgmt.action?task=edit_keyword_init&id=" + keyword), "relatedKeyword");
		// The edit form's option for "webtest11 fail" carries that row's related_keyword_index as
		// its value.
		assertEquals(value("SELECT related_keyword_index FROM corr_mgmt_related_keyword WHERE related_keyword_name = 'webtest11 fail'"),
				related.get("webtest11 fail"));
		// Only "deny" stays selected and "drop" is added. A count of 2 afterwards shows that
		// "fail", being unselected, was removed rather than kept.
		assertTrue(admin.post("corrcritmgmt.action", "task", "edit_keyword", "id", keyword, "name", "webtest11kw",
				"relatedKeyword", related.get("webtest11 deny"), "newRelatedKeyword", "webtest11 drop").contains("webtest11 deny, webtest11 drop"));
		assertEquals("2", value("SELECT COUNT(*) FROM corr_mgmt_related_keyword WHERE related_keyword_name LIKE 'webtest11%'"));
		assertTrue(admin.get("corrcritmgmt.action?task=delete_keyword&id=" + keyword + "&name=webtest11kw")
				.contains("Keyword webtest11kw has been deleted."));
		// Deleting the keyword also deletes its related keywords.
		assertEquals("0", value("SELECT COUNT(*) FROM corr_mgmt_related_keyword WHERE related_keyword_name LIKE 'webtest11%'"));
	}

	@Test
	public void criteriaRefuseAUsedNameOrListAndKeepWhatRulesUse() throws Exception {
		admin.post("corrcritmgmt.action", "task", "add_ip", "name", "webtest11ip", "desc", "d", "ip", "127.0.0.1", "ip", "127.0.0.2");
		// A second IP entry under a used name is refused even though its address differs.
		assertTrue(admin.post("corrcritmgmt.action", "task", "add_ip", "name", "webtest11ip", "desc", "d", "ip", "127.0.0.4")
				.contains("Predefined IP name is already in use."));
		// The same two addresses in the reverse order are still refused, so the comparison of
		// address lists ignores order.
		assertTrue(admin.post("corrcritmgmt.action", "task", "add_ip", "name", "webtest11ip2", "desc", "d", "ip", "127.0.0.2",
				"ip", "127.0.0.1").contains("Predefined IP addresses is already in use."));
		admin.post("corrcritmgmt.action", "task", "add_port", "name", "webtest11port", "desc", "d", "port", "25");
		assertTrue(admin.post("corrcritmgmt.action", "task", "add_port", "name", "webtest11port", "desc", "d", "port", "26")
				.contains("Predefined port name is already in use."));
		// The category is given as a fixed value here, not read from the form as in the previous
		// test.
		admin.post("corrcritmgmt.action", "task", "add_keyword", "name", "webtest11kw", "keywordCategory", "1012",
				"newRelatedKeyword", "webtest11 fail");
		// The same keyword name in the same category is refused.
		assertTrue(admin.post("corrcritmgmt.action", "task", "add_keyword", "name", "webtest11kw", "keywordCategory", "1012")
				.contains("The keyword in this category is already in use."));

		String ip = value("SELECT ip_index FROM corr_mgmt_ip WHERE ip_name = 'webtest11ip'");
		String port = value("SELECT port_index FROM corr_mgmt_port WHERE port_name = 'webtest11port'");
		// Before any rule refers to the IP entry, its list row offers a delete link.
		assertTrue(admin.get("corrcritmgmt.action?task=view_ip").contains("Delete predefined IP address webtest11ip"));
		// Rule w11 refers to the IP entry inside a comma-separated list as its second item: with
		// ip_index 57 the value is "1, 57". The port is given alone.
		sql("INSERT INTO rule_predefined_settings (rule_key, predefined_type, predefined_value) VALUES ('w11', 'di', ?), ('w11', 'sp', ?)",
				"1, " + ip, port);
		sql("INSERT INTO rule_related_keyword (rule_key, related_keyword_key) SELECT 'w11', related_keyword_index"
				+ " FROM corr_mgmt_related_keyword WHERE related_keyword_name = 'webtest11 fail'");
		// Once a rule refers to them, the IP entry, the port and the keyword (through its related
		// keyword "webtest11 fail") all lose their delete links.
		assertFalse(admin.get("corrcritmgmt.action?task=view_ip").contains("Delete predefined IP address webtest11ip"));
		assertFalse(admin.get("corrcritmgmt.action?task=view_port").contains("Delete predefined port webtest11port"));
		assertFalse(admin.get("corrcritmgmt.action?task=view_keyword").contains("Delete keyword webtest11kw"));
		// The rule is not yet part of any correlation, so no active-correlation notice appears.
		assertFalse(admin.get("corrcritmgmt.action?task=edit_ip_init&id=" + ip).contains("used by an active correlation"));

		// Ties rule w11 to an active correlation, which makes the IP entry read-only: a notice
		// shows and the form has no submit button.
		sql("INSERT INTO corr_main (corr_index, corr_name, status) VALUES ('w11', 'webtest11', 'Active')");
		sql("INSERT INTO corr_rule (corr_key, rule_key, threshold, overall_frequency) VALUES ('w11', 'w11', 1, 1)");
		String page = admin.get("corrcritmgmt.action?task=edit_ip_init&id=" + ip);
		assertTrue(page.contains("Predefined IP address webtest11ip is used by an active correlation"));
		assertFalse(page.contains("type=\"submit\""));
	}
}
