/*
 * Runs the console's web app from the source webapp folder in an embedded Jetty on a free loopback
 * port, next to a GreenMail SMTP server. It gives tests a cookie-keeping HTTP client, a parser for
 * HTML selects, and JDBC helpers that open one connection per statement. start and stop are the
 * JUnit class hooks, and subclasses call them directly to restart the console. stop also ends
 * background threads that outlive the server. Browser resolves every path against base, which
 * start sets, so it works only after start.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
import org.junit.AfterClass;
import org.junit.BeforeClass;
import com.icegreen.greenmail.util.GreenMail;
import com.lanverix.logradarweb.struts2.servlet.LRInitServlet;
import com.lanverix.logradarweb.struts2.thread.SchRptEngine;
import com.lanverix.logradarweb.struts2.thread.UnhandledLogsThread;
import com.icegreen.greenmail.util.ServerSetup;
import com.opensymphony.xwork2.ActionSupport;

/**
 * The web console in an embedded Jetty (its web.xml, jetty-env.xml, struts.xml and JSPs), used over HTTP as a
 * browser would; mail goes to a GreenMail server on loopback. Base of the console's tests.
 */
public abstract class ConsoleTestSupport {

	/**
	 * Set by start to a free port and published as the mail.smtp.port system property, which the
	 * console's mail settings read.
	 */
	protected static int SMTP_PORT;
	protected static Server server;
	protected static GreenMail mail;
	protected static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Binding port 0 lets the OS choose a free port; the socket is released so GreenMail can
		// bind that port.
		ServerSocket free = new ServerSocket(0);
		SMTP_PORT = free.getLocalPort();
		free.close();
		System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
		// Timeouts of 5 s let a failed mail connection end instead of hanging the test.
		System.setProperty("mail.smtp.connectiontimeout", "5000");
		System.setProperty("mail.smtp.timeout", "5000");
		mail = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		// Port 0 here too; the real port is read back after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// Relative to the working directory, so tests must run from a folder next to src.
		WebAppContext context = new WebAppContext("../src/main/webapp", "/");
		// Parent-first loading gives the web app and the tests the same static classes, such as
		// Constants and the thread classes, so values a test sets are the ones the console sees.
		context.setParentLoaderPriority(true);
		// A failed web app start makes server.start throw, so the test fails instead of running
		// against an unavailable app.
		context.setThrowUnavailableOnStartupException(true);
		// the TLD of the struts tags, which Jetty finds in WEB-INF/lib when the console runs from its war
		context.setAttribute(MetaInfConfiguration.METAINF_TLDS,
				Collections.singletonList(ActionSupport.class.getClassLoader().getResource("META-INF/struts-tags.tld")));
		// AnnotationConfiguration is not in this list, so the JSP initializer is registered by
		// hand below and started by ServletContainerInitializersStarter.
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		context.setAttribute(AnnotationConfiguration.CONTAINER_INITIALIZERS,
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.addBean(new ServletContainerInitializersStarter(context), true);
		server.setHandler(context);
		server.start();
		// Reads the port Jetty actually bound; every Browser request is built on this base.
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		mail.stop();
		// Run after the server stops, because the engines the console started keep running without
		// it.
		stopBackgroundWork();
	}

	/** Ends the engines the console's start (LRInitServlet) began, which outlive its server, and its daily timer */
	protected static void stopBackgroundWork() {
		// Scans every live thread in the JVM and interrupts the engine threads by their class.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SchRptEngine || thread instanceof UnhandledLogsThread) {
				thread.interrupt();
			}
		}
		// The timer is null when the console's start never created it.
		if (LRInitServlet.schedulerTimer != null) {
			LRInitServlet.schedulerTimer.cancel();
		}
	}

	/** A browser: keeps its session cookie and follows redirects */
	protected static class Browser {
		/**
		 * Only the name=value part of the last Set-Cookie is kept; for example 'JSESSIONID=abc;
		 * Path=/' gives 'JSESSIONID=abc'.
		 */
		String cookie;
		/**
		 * The last URL requested; after redirects it is the final one.
		 */
		String url;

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

		/**
		 * params alternate name and value, and only values are URL-encoded;
		 * ("task","login","username","a b") gives task=login&username=a+b.
		 */
		String post(String path, String... params) throws Exception {
			StringBuffer form = new StringBuffer();
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return request(new URL(base + path), form.toString());
		}

		private String request(URL target, String form) throws Exception {
			HttpURLConnection connection = (HttpURLConnection) target.openConnection();
			// Redirects are followed by hand so that a cookie set on a 302 response is kept and
			// sent on the next hop.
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
				// The Location is resolved against the current URL and fetched as a GET, since
				// form is null.
				return request(new URL(target, connection.getHeaderField("Location")), null);
			}
			// A non-200 body is read from the error stream, so the failing assert shows the page
			// content in its message.
			InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			in.close();
			// Any final status other than 200 fails the test.
			assertEquals(out.toString("UTF-8"), 200, connection.getResponseCode());
			return out.toString("UTF-8");
		}
	}

	/** The options of the page's select of that name, text to value, as the page renders them */
	protected static Map<String, String> options(String page, String select) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		// DOTALL lets the select span lines, and the lazy .*? stops at its first </select>. Only
		// the first select with that name is used.
		Matcher list = Pattern.compile("<select name=\"" + select + "\".*?</select>", Pattern.DOTALL).matcher(page);
		// With no such select, the option pattern runs on an empty string and the map stays empty.
		Matcher option = Pattern.compile("<option value=\"([^\"]*)\"[^>]*>([^<]*)</option>").matcher(list.find() ? list.group() : "");
		while (option.find()) {
			// Keys are option texts, in page order; two options with the same text keep the later
			// value.
			options.put(option.group(2), option.group(1));
		}
		return options;
	}

	protected static Connection connect() throws Exception {
		// A fixed MariaDB test database with its own account; every helper opens a new connection
		// through this method.
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:59365/lr", "lr", "lr");
	}

	/**
	 * Values bind by position, from 1 up, and the connection is closed even when the statement
	 * fails.
	 */
	protected static void sql(String sql, Object... values) throws Exception {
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

	/**
	 * Returns the first column of the first row as a string, or null when the query returns no
	 * row.
	 */
	protected static String value(String sql) throws Exception {
		Connection connection = connect();
		try {
			ResultSet rs = connection.prepareStatement(sql).executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			connection.close();
		}
	}
}
