package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.opensymphony.xwork2.ActionSupport;

/**
 * The web console in an embedded Jetty (its web.xml, jetty-env.xml, struts.xml and JSPs), used over HTTP as a
 * browser would; mail goes to a GreenMail server on loopback. Users webtest41..47 are this test's own.
 */
public class WebConsoleTest {

	private static final int SMTP_PORT = 25041;
	private static Server server;
	private static GreenMail mail;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
		System.setProperty("mail.smtp.connectiontimeout", "5000");
		System.setProperty("mail.smtp.timeout", "5000");
		mail = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext context = new WebAppContext("../src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		// the TLD of the struts tags, which Jetty finds in WEB-INF/lib when the console runs from its war
		context.setAttribute(MetaInfConfiguration.METAINF_TLDS,
				Collections.singletonList(ActionSupport.class.getClassLoader().getResource("META-INF/struts-tags.tld")));
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		context.setAttribute(AnnotationConfiguration.CONTAINER_INITIALIZERS,
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.addBean(new ServletContainerInitializersStarter(context), true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		mail.stop();
	}

	@Before
	@After
	public void clean() throws Exception {
		Constants.TIMEOUT_LENGTH = 1800;
		sql("DELETE FROM sys_admin WHERE adminid LIKE 'webtest4_'");
		sql("DELETE FROM sys_pwdhistory WHERE adminid LIKE 'webtest4_'");
		sql("DELETE FROM adm_grouprole WHERE groupid = 'webtest'");
		sql("DELETE FROM adm_audittrail WHERE userid LIKE 'Web Test 4_'");
	}

	/** A user of the group, with the password changed now and a past login, or never logged in */
	private static void user(String id, String password, String email, String group, boolean loggedIn) throws Exception {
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
		assertEquals("1", value("SELECT COUNT(*) FROM adm_audittrail WHERE userid = 'Web Test 41' AND activity = 'Logged in'"));
		assertEquals("1", value("SELECT COUNT(*) FROM adm_audittrail WHERE userid = 'Web Test 41' AND activity = 'Logged out'"));
		assertTrue(browser.get("login.action?task=home").contains("name=\"hidPassword\""));
	}

	@Test
	public void wrongPasswordsCountAndSuspendAtTheLimitAndUnknownUsersAreRefused() throws Exception {
		user("webtest42", "secret42", "", "Administrator", true);
		Browser browser = new Browser();
		assertTrue(browser.login("webtest42", "wrong").contains("Invalid user ID or password."));
		assertTrue(browser.login("webtest42", "wrong").contains("Invalid user ID or password."));
		assertEquals("2", value("SELECT failed_attempt FROM sys_admin WHERE adminid = 'webtest42'"));
		assertTrue(browser.login("webtest42", "wrong").contains("Your account is suspended"));
		assertEquals("Y", value("SELECT suspend FROM sys_admin WHERE adminid = 'webtest42'"));
		assertTrue(browser.login("webtest42", "secret42").contains("Your account is suspended"));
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
		Matcher matcher = Pattern.compile("reset to: (\\w+)").matcher(GreenMailUtil.getBody(message));
		assertTrue(matcher.find());
		assertTrue(browser.login("webtest43", matcher.group(1)).contains("name=\"hidOldPassword\""));
		assertTrue(browser.url.endsWith("password.action"));

		user("webtest44", "secret44", "", "Administrator", false);
		assertTrue(new Browser().login("webtest44", "secret44").contains("name=\"hidOldPassword\""));
	}

	@Test
	public void passwordChangeRefusesAWrongOldAndAReusedPasswordAndClearsTheForcedChange() throws Exception {
		user("webtest45", "secret45", "", "Administrator", false);
		Browser browser = new Browser();
		browser.login("webtest45", "secret45");
		assertTrue(browser.changePassword("wrong", "secret45b").contains("The old password is incorrect."));
		assertTrue(browser.changePassword("secret45", "secret45b").contains("Welcome, Web Test 45."));
		assertTrue(browser.get("login.action?task=home").contains("Welcome, Web Test 45."));
		assertTrue(browser.changePassword("secret45b", "secret45b").contains("This password has been used before."));
		assertEquals("1", value("SELECT COUNT(*) FROM sys_pwdhistory WHERE adminid = 'webtest45'"));
		assertEquals("1", value("SELECT COUNT(*) FROM adm_audittrail WHERE userid = 'Web Test 45' AND activity = 'Changed the password'"));
	}

	@Test
	public void interceptorTimesOutEndsTheFirstOfTwoLoginsAndChecksRoles() throws Exception {
		assertTrue(new Browser().get("password.action?task=change_password").contains("name=\"hidPassword\""));

		user("webtest46", "secret46", "", "Administrator", true);
		Browser first = new Browser();
		first.login("webtest46", "secret46");
		Constants.TIMEOUT_LENGTH = 1;
		Thread.sleep(1100);
		assertTrue(first.get("login.action?task=home").contains("Your session has expired."));
		Constants.TIMEOUT_LENGTH = 1800;

		first.login("webtest46", "secret46");
		new Browser().login("webtest46", "secret46");
		assertTrue(first.get("login.action?task=home").contains("Your session has expired."));

		user("webtest47", "secret47", "", "webtest", true);
		Browser other = new Browser();
		other.login("webtest47", "secret47");
		assertTrue(other.get("login.action?task=home").contains("You are not allowed to open this page: Home - home"));
		sql("INSERT INTO adm_grouprole (groupid, roleid) SELECT 'webtest', roleid FROM adm_role WHERE actionlink = 'login.action?task=home'");
		assertTrue(other.get("login.action?task=home").contains("Welcome, Web Test 47."));
	}

	/** A browser: keeps its session cookie and follows redirects */
	private static class Browser {
		private String cookie;
		private String url;

		String login(String user, String password) throws Exception {
			return post("login.action", "task", "login", "username", user, "hidPassword", password);
		}

		String changePassword(String oldPassword, String newPassword) throws Exception {
			return post("password.action", "task", "update_password", "hidOldPassword", oldPassword, "hidNewPassword",
					newPassword);
		}

		String get(String path) throws Exception {
			return request(new URL(base + path), null);
		}

		String post(String path, String... params) throws Exception {
			StringBuffer form = new StringBuffer();
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return request(new URL(base + path), form.toString());
		}

		private String request(URL target, String form) throws Exception {
			HttpURLConnection connection = (HttpURLConnection) target.openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes("UTF-8"));
			}
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				cookie = setCookie.split(";")[0];
			}
			url = target.toString();
			if (connection.getResponseCode() == 302) {
				return request(new URL(target, connection.getHeaderField("Location")), null);
			}
			InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			in.close();
			assertEquals(out.toString("UTF-8"), 200, connection.getResponseCode());
			return out.toString("UTF-8");
		}
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:59365/lr", "lr", "lr");
	}

	private static void sql(String sql, Object... values) throws Exception {
		Connection connection = connect();
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		} finally {
			connection.close();
		}
	}

	private static String value(String sql) throws Exception {
		Connection connection = connect();
		try {
			ResultSet rs = connection.prepareStatement(sql).executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			connection.close();
		}
	}
}
