/*
 * Covers login, logout, lockout, password reset and change, and the interceptor's timeout,
 * single-session and role checks over HTTP. clean is both @Before and @After: it puts
 * Constants.TIMEOUT_LENGTH back to 1800 and deletes the webtest4_ users, their password history,
 * the roles of group webtest and their audit rows. user writes rows directly, and loggedIn chooses
 * between jsessionid 'x' and '-'; users with '-' are sent to the password page at their first
 * login. The interceptor test changes static state (the timeout, and a cached role's window type
 * through reflection) and restores it.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dto.AdmRoleDTO;
import com.lanverix.logradarweb.struts2.interceptor.CustomInterceptor;

/**
 * The web console in an embedded Jetty (its web.xml, jetty-env.xml, struts.xml and JSPs), used over HTTP as a
 * browser would; mail goes to a GreenMail server on loopback. Login, password and the interceptor. Users webtest41..47 are this test's own.
 */
public class WebConsoleTest extends ConsoleTestSupport {

	@Before
	@After
	public void clean() throws Exception {
		// Restored on both sides of each test, because the interceptor test lowers the timeout to
		// 1 second and a failed assertion could leave it there.
		Constants.TIMEOUT_LENGTH = 1800;
		// '_' matches one character, so the pattern covers webtest41 to webtest49.
		sql("DELETE FROM sys_admin WHERE adminid LIKE 'webtest4_'");
		sql("DELETE FROM sys_pwdhistory WHERE adminid LIKE 'webtest4_'");
		sql("DELETE FROM adm_grouprole WHERE groupid = 'webtest'");
		sql("DELETE FROM adm_audittrail WHERE userid LIKE 'Web Test 4_'");
	}

	/** A user of the group, with the password changed now and a past login, or never logged in */
	private static void user(String id, String password, String email, String group, boolean loggedIn) throws Exception {
		// The name drops the first seven characters of the id, so webtest41 becomes "Web Test 41",
		// the name the audit trail and the welcome text use.
		sql("INSERT INTO sys_admin (adminid, name, password, email, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES (?, ?, SHA2(?, 256), ?, ?, NOW(), ?, NOW())", id, "Web Test " + id.substring(7), password,
				email, group, loggedIn ? "x" : "-");
	}

	@Test
	public void loginHomeAndLogoutWriteTheAuditTrail() throws Exception {
		user("webtest41", "secret41", "", "Administrator", true);
		Browser browser = new Browser();
		assertTrue(browser.login("webtest41", "secret41").contains("Welcome, Web Test 41."));
		assertTrue(browser.get("login.action?task=logout").contains("You have logged out."));
		// One login and one logout each leave exactly one audit row.
		assertEquals("1", value("SELECT COUNT(*) FROM adm_audittrail WHERE userid = 'Web Test 41' AND activity = 'Logged in'"));
		assertEquals("1", value("SELECT COUNT(*) FROM adm_audittrail WHERE userid = 'Web Test 41' AND activity = 'Logged out'"));
		// After logout, the home page shows the login form instead.
		assertTrue(browser.get("login.action?task=home").contains("name=\"hidPassword\""));
	}

	@Test
	public void wrongPasswordsCountAndSuspendAtTheLimitAndUnknownUsersAreRefused() throws Exception {
		user("webtest42", "secret42", "", "Administrator", true);
		Browser browser = new Browser();
		assertTrue(browser.login("webtest42", "wrong").contains("Invalid user ID or password."));
		// Two failures leave failed_attempt at 2, and the third suspends the account. The correct
		// password is then refused too.
		assertTrue(browser.login("webtest42", "wrong").contains("Invalid user ID or password."));
		assertEquals("2", value("SELECT failed_attempt FROM sys_admin WHERE adminid = 'webtest42'"));
		assertTrue(browser.login("webtest42", "wrong").contains("Your account is suspended"));
		assertEquals("Y", value("SELECT suspend FROM sys_admin WHERE adminid = 'webtest42'"));
		assertTrue(browser.login("webtest42", "secret42").contains("Your account is suspended"));
		// An unknown id gets the same message as a wrong password.
		assertTrue(browser.login("webtest49", "secret42").contains("Invalid user ID or password."));
	}

	@Test
	public void forgottenPasswordIsMailedAndFirstLoginForcesAChange() throws Exception {
		user("webtest43", "secret43", "webtest43@localhost", "Administrator", true);
		Browser browser = new Browser();
		browser.get("login.action?task=forgot_password");
		assertTrue(browser.post("login.action", "task", "reset_password", "username", "webtest43")
				.contains("A new password has been mailed to Web Test 43."));
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("webtest43@localhost", message.getAllRecipients()[0].toString());
		// The new password is read from the mail body, as the word that follows "reset to: ".
		Matcher matcher = Pattern.compile("reset to: (\\w+)").matcher(GreenMailUtil.getBody(message));
		assertTrue(matcher.find());
		assertTrue(browser.login("webtest43", matcher.group(1)).contains("name=\"hidOldPassword\""));
		// A login with the mailed password lands on the password page, not on home.
		assertTrue(browser.url.endsWith("password.action"));
		// any other page during the forced change goes to the password page
		assertTrue(browser.get("login.action?task=home").contains("name=\"hidOldPassword\""));
		assertEquals(base + "password.action", browser.url);

		user("webtest44", "secret44", "", "Administrator", false);
		// A user who never logged in is also sent to the password change at first login.
		assertTrue(new Browser().login("webtest44", "secret44").contains("name=\"hidOldPassword\""));
	}

	@Test
	public void passwordChangeRefusesAWrongOldAndAReusedPasswordAndClearsTheForcedChange() throws Exception {
		user("webtest45", "secret45", "", "Administrator", false);
		Browser browser = new Browser();
		browser.login("webtest45", "secret45");
		// A wrong old password is refused. A correct change goes home and clears the forced
		// change, so home opens directly afterwards.
		assertTrue(browser.changePassword("wrong", "secret45b").contains("The old password is incorrect."));
		assertTrue(browser.changePassword("secret45", "secret45b").contains("Welcome, Web Test 45."));
		assertTrue(browser.get("login.action?task=home").contains("Welcome, Web Test 45."));
		// Reusing the current password is refused; afterwards the history holds one entry and the
		// audit trail one change.
		assertTrue(browser.changePassword("secret45b", "secret45b").contains("This password has been used before."));
		assertEquals("1", value("SELECT COUNT(*) FROM sys_pwdhistory WHERE adminid = 'webtest45'"));
		assertEquals("1", value("SELECT COUNT(*) FROM adm_audittrail WHERE userid = 'Web Test 45' AND activity = 'Changed the password'"));
	}

	@Test
	public void interceptorTimesOutEndsTheFirstOfTwoLoginsAndChecksRoles() throws Exception {
		// Without a session, a protected page shows the login form.
		assertTrue(new Browser().get("password.action?task=change_password").contains("name=\"hidPassword\""));

		user("webtest46", "secret46", "", "Administrator", true);
		Browser first = new Browser();
		first.login("webtest46", "secret46");
		// With a 1-second timeout, a 1.1-second pause is enough for the next request to find the
		// session expired.
		Constants.TIMEOUT_LENGTH = 1;
		Thread.sleep(1100);
		assertTrue(first.get("dev_mgmt.action").contains("Your session has expired."));
		Constants.TIMEOUT_LENGTH = 1800;

		// logging in again goes back to the page that timed out
		first.login("webtest46", "secret46");
		assertEquals(base + "dev_mgmt.action", first.url);
		// A second login of the same user from another Browser ends the first session.
		new Browser().login("webtest46", "secret46");
		assertTrue(first.get("login.action?task=home").contains("Your session has expired."));

		// Group webtest has no roles at this point, because clean removed its adm_grouprole rows.
		user("webtest47", "secret47", "", "webtest", true);
		Browser other = new Browser();
		other.login("webtest47", "secret47");
		assertTrue(other.get("login.action?task=home").contains("You are not allowed to open this page: Home - home"));
		// a page of window type 3 (none is seeded) redirects to itself, which then shows the refusal
		Field roles = CustomInterceptor.class.getDeclaredField("roleByUrl");
		roles.setAccessible(true);
		AdmRoleDTO home = ((Map<String, AdmRoleDTO>) roles.get(null)).get("login.action?task=home");
		String windowType = home.getWindowType();
		home.setWindowType("3");
		try {
			assertTrue(other.get("login.action?task=home").contains("You are not allowed to open this page: Home - home"));
			assertEquals(base + "login.action?task=home", other.url);
		} finally {
			home.setWindowType(windowType);
		}
		// After the home role is granted, the next request passes without logging in again.
		sql("INSERT INTO adm_grouprole (groupid, roleid) SELECT 'webtest', roleid FROM adm_role WHERE actionlink = 'login.action?task=home'");
		assertTrue(other.get("login.action?task=home").contains("Welcome, Web Test 47."));
	}

}
