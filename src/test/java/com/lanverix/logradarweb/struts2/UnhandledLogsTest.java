package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Hashtable;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanverix.logradarweb.struts2.thread.UnhandledLogsThread;
import com.lanverix.rmi.RMIRegistry;
import com.lanverix.rmi.TestRegistry;
import com.lanverix.rmi.constant.RMIConstant;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.syslogd.CollectorTest;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.listener.Listener;
import com.lanverix.syslogd.listener.UDPListener;
import com.lanverix.syslogd.rmiservice.CollectorControl;
import com.lanverix.syslogd.util.UnsupportedLogUtil;
import com.lanverix.util.fileio.FileUtil;

/**
 * The unhandled-logs screen over the collector's listener and control interface and the console's UnhandledLogsThread.
 * User webtest10a and sources 127.0.0.101-109 are this test's own.
 */
public class UnhandledLogsTest extends ConsoleTestSupport {

	/**
	 * A fixed UDP port for the listener. send and collect both address it.
	 */
	static final int PORT = 20110;
	/**
	 * Shared by every test, created in startCollector and shut down in stopCollector.
	 */
	static UDPListener listener;
	static CollectorControl control;
	static UnhandledLogsThread thread;
	/**
	 * A new session of webtest10a for each test.
	 */
	private Browser admin;

	@BeforeClass
	public static void startCollector() throws Exception {
		clean();
		sql("INSERT INTO sys_admin (adminid, name, password, email, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES ('webtest10a', 'Web Test 10a', SHA2('secret10', 256), '', 'Administrator', NOW(), 'x', NOW())");
		// what the collector's start loads, its listener for one port and its control interface
		Listener.loadDeviceFirstTime(new Hashtable<String, String>());
		Listener.loadSnmpDeviceFirstTime(new Hashtable<String, Object>());
		Listener.loadIgnoredDeviceFirstTime(new ArrayList<String>());
		listener = new UDPListener(PORT);
		listener.start();
		TestRegistry.ensure();
		control = new CollectorControl(new LogRadarDaemon());
		assertTrue(new RMIRegistry().bindMe(RMIRegistry.GET, control));
		// the listener binds in its thread: a probe line until its file is written
		File probe = new File("unprocessable/unhandled_127.0.0.109.txt");
		// A one-element array, so the lambda can move the next send time. The probe is resent
		// every 500 ms, because a datagram that arrives before the socket is bound is lost.
		long[] next = { 0 };
		CollectorTest.waitFor("the listener", () -> {
			if (System.currentTimeMillis() > next[0]) {
				send("127.0.0.109", "probe");
				next[0] = System.currentTimeMillis() + 500;
			}
			return probe.exists();
		});
		// what LRInitServlet does, in the console's class loader
		UnhandledLogsThread.WAIT_TIME = 200;
		thread = new UnhandledLogsThread();
		thread.setContextClassLoader(((WebAppContext) server.getHandler()).getClassLoader());
		thread.start();
	}

	@AfterClass
	public static void stopCollector() throws Exception {
		// Shutdown runs in reverse of startup: thread, listener, the RMI binding, then the
		// database rows and files.
		thread.interrupt();
		listener.shutdown();
		LocateRegistry.getRegistry(RMIConstant.DEFAULT_PORT).unbind(CollectorMgmtInterface.class.getName());
		control.removeFromRegistry();
		clean();
	}

	static void clean() throws Exception {
		sql("DELETE FROM sys_admin WHERE adminid = 'webtest10a'");
		sql("DELETE FROM adm_audittrail WHERE userid = 'Web Test 10a'");
		sql("DELETE FROM sys_unhandledlog WHERE device_ip LIKE '127.0.0.10_'");
		for (int i = 1; i <= 9; i++) {
			String ip = "127.0.0.10" + i;
			for (String f : new String[] { "unprocessable/unhandled_", "../lrw/unprocessable/pending/unhandled_",
					"unprocessable/processed/unhandled/", "Unhandled_Logs_From_" }) {
				new File(f + ip + (f.startsWith("Unhandled") ? ".zip" : ".txt")).delete();
			}
		}
		// the console's folder, inside the collector's one when both run in bin/
		FileUtil.removeDirectory(new File("unprocessable/processed"));
	}

	@Before
	public void login() throws Exception {
		admin = new Browser();
		admin.login("webtest10a", "secret10");
	}

	static void send(String from, String line) throws Exception {
		// Sends one line to the listener with from as the sender address.
		CollectorTest.sendUdp(from, PORT, line);
	}

	/** Sends the lines from a source, moves the collector's files on (its UnhandledLogHandler's job) and waits for the count */
	static void collect(String ip, int total, String... lines) throws Exception {
		File file = new File("unprocessable/unhandled_" + ip + ".txt");
		for (String line : lines) {
			send(ip, line);
		}
		CollectorTest.waitFor("lines of " + ip, () -> file.exists() && Files.readAllLines(file.toPath()).size() == lines.length);
		UnsupportedLogUtil.renameFolder();
		CollectorTest.waitFor("count of " + ip, () -> String.valueOf(total).equals(value(
				"SELECT count FROM sys_unhandledlog WHERE log_type = 'unhandled' AND device_ip = '" + ip + "'")));
	}

	@Test
	public void linesOfAnUnknownSourceAreListedWithCountAndTimes() throws Exception {
		collect("127.0.0.101", 2, "line one", "line two");
		String page = admin.get("unhandled_logs.action");
		// (?s) lets .* span line breaks. After the IP, type and count of 2, two timestamps of the
		// form 20yy-mm-dd hh:mm:ss must follow. The page is passed as the failure message.
		assertTrue(page, page.matches("(?s).*<td>127\\.0\\.0\\.101</td><td>Unhandled</td><td>2</td>\\s*"
				+ "<td>20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d</td><td>20\\d\\d-.*"));
		collect("127.0.0.101", 3, "line three");
		assertTrue(admin.get("unhandled_logs.action").contains("<td>127.0.0.101</td><td>Unhandled</td><td>3</td>"));
		// The processed file keeps the lines of both collects in the order they were sent.
		assertEquals("line one\nline two\nline three\n",
				new String(Files.readAllBytes(new File("unprocessable/processed/unhandled/127.0.0.101.txt").toPath())));
	}

	@Test
	public void theLinesOfASourceAreDownloadedAsZip() throws Exception {
		// The non-ASCII character checks that the text stays UTF-8 all the way into the zip entry.
		collect("127.0.0.102", 1, "zipped line \u00e9");
		// the row's download link
		Matcher link = Pattern.compile("href='(unhandled_logs.action\\?task=download&id=127.0.0.102&[^']*)'")
				.matcher(admin.get("unhandled_logs.action"));
		assertTrue(link.find());
		HttpURLConnection c = (HttpURLConnection) new URL(base + link.group(1).replace(' ', '+')).openConnection();
		// Sends the session cookie of the logged-in Browser, since the download goes through a
		// plain connection.
		c.setRequestProperty("Cookie", admin.cookie);
		c.setReadTimeout(10000);
		assertEquals("attachment; filename=Unhandled_Logs_From_127.0.0.102.zip", c.getHeaderField("Content-Disposition"));
		ZipInputStream zip = new ZipInputStream(c.getInputStream());
		assertEquals("127.0.0.102.txt", zip.getNextEntry().getName());
		assertEquals("zipped line \u00e9\n", new String(read(zip), StandardCharsets.UTF_8));
		// The server-side zip next to the processed file is expected to be removed after the
		// download.
		CollectorTest.waitFor("the zip removed", () -> !new File("unprocessable/processed/unhandled/127.0.0.102.txt.zip").exists());
	}

	/**
	 * Copies the stream one byte at a time until read returns -1; on a ZipInputStream that is the
	 * end of the current entry.
	 */
	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void theLinesOfASourceAreMailedAndAMissingRecipientIsRefused() throws Exception {
		collect("127.0.0.103", 1, "mailed line");
		// Points the console's SMTP host at the loopback mail server for this and later sends.
		sql("UPDATE sys_config SET const_val = '127.0.0.1' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.host'");
		// The mail server may already hold messages from earlier tests, so this one indexes and
		// counts from the number present now.
		int before = mail.getReceivedMessages().length;
		assertTrue(admin.post("unhandled_logs.action", "task", "send_email", "id", "127.0.0.103", "logType", "Unhandled",
				"to", "webtest10b@localhost", "from", "webtest10@localhost", "email_subject", "Logs of 127.0.0.103",
				"message", "see the zip").contains("The e-mail has been sent."));
		assertTrue(mail.waitForIncomingEmail(5000, before + 1));
		MimeMessage message = mail.getReceivedMessages()[before];
		assertEquals("Logs of 127.0.0.103", message.getSubject());
		// The second body part carries the zip named after the source.
		assertEquals("Unhandled_Logs_From_127.0.0.103.zip", ((Multipart) message.getContent()).getBodyPart(1).getFileName());
		// An empty recipient is refused, and the unchanged count shows that nothing was sent.
		assertTrue(admin.post("unhandled_logs.action", "task", "send_email", "id", "127.0.0.103", "logType", "Unhandled",
				"to", "", "from", "webtest10@localhost", "email_subject", "s", "message", "m")
				.contains("The e-mail could not be sent."));
		assertEquals(before + 1, mail.getReceivedMessages().length);
	}

	@Test
	public void aBlockedSourceIsDroppedByTheCollectorUntilUnblocked() throws Exception {
		collect("127.0.0.104", 1, "before block");
		assertTrue(admin.get("unhandled_logs.action?task=block_device&id=127.0.0.104").contains("127.0.0.104 is blocked."));
		// Blocking sets action to 1 and resets the count to 0.
		assertEquals("1 0", value("SELECT CONCAT(action, ' ', count) FROM sys_unhandledlog WHERE device_ip = '127.0.0.104'"));
		send("127.0.0.104", "dropped");
		send("127.0.0.105", "after the dropped line");
		CollectorTest.waitFor("line of 127.0.0.105", () -> new File("unprocessable/unhandled_127.0.0.105.txt").exists());
		assertFalse(new File("unprocessable/unhandled_127.0.0.104.txt").exists());

		assertTrue(admin.get("unhandled_logs.action?task=unblock_device&id=127.0.0.104").contains("127.0.0.104 is unblocked."));
		// The expected total is 1, not 2, because blocking reset the count to 0; unblocking sets
		// action back to 0.
		collect("127.0.0.104", 1, "received again");
		assertEquals("0", value("SELECT action FROM sys_unhandledlog WHERE device_ip = '127.0.0.104'"));
	}

	@Test
	public void theLogsOfASourceAreDeleted() throws Exception {
		collect("127.0.0.106", 1, "to delete");
		String page = admin.get("unhandled_logs.action?task=delete_logs&id=127.0.0.106&logType=Unhandled");
		assertTrue(page, page.contains("Unhandled logs of 127.0.0.106 have been deleted."));
		// The row itself is gone, so the query finds no value at all.
		assertNull(value("SELECT count FROM sys_unhandledlog WHERE device_ip = '127.0.0.106'"));
		assertFalse(new File("unprocessable/processed/unhandled/127.0.0.106.txt").exists());
	}

	@Test
	public void theListShowsTheDeviceLicenceFlag() throws Exception {
		assertTrue(admin.get("unhandled_logs.action").contains("<p class=\"license\">The device licence allows no more devices.</p>"));
	}
}
