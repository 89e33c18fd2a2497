/*
 * Starts an SFTP server from MINA SSHD and an FTP server from Apache FtpServer on loopback, once
 * per class, both rooted at one temporary upload folder and both accepting one account. It then
 * drives the console's data transfer page through Browser. The SFTP host key is written to
 * known_hosts under a temporary user.home, and user.home is restored after the class. clean runs
 * before and after each test: it resets the integration settings, deletes the saved transfer
 * settings and the branch row, and empties the upload folder and the local report data.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanverix.crypto.core.Decrypter;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.zip.FolderZipper;

/**
 * Data transfer of a branch to its head office, over an SFTP and an FTP server on loopback (account webtest14,
 * known_hosts under a temporary user.home); branch webtest14b.
 */
public class DataTransferTest extends ConsoleTestSupport {

	private static File home;
	/**
	 * Root of both servers, so whatever the console sends over either protocol lands here.
	 */
	private static File upload;
	private static SshServer sftp;
	private static FtpServer ftp;
	private static int ftpPort;
	private static String userHome;
	/**
	 * A month folder of local report data, relative to the working directory; clean removes its
	 * parent folder.
	 */
	private static final File DATA = new File("../AGGREGATED_REPORT/2001/01");

	@BeforeClass
	public static void startServers() throws Exception {
		home = Files.createTempDirectory("webtest14").toFile();
		upload = new File(home, "upload");
		upload.mkdirs();
		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		sftp.setPort(0);
		// The host key is generated into the temporary home and reused for the known_hosts line
		// below.
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(home, "hostkey.ser").toPath()));
		sftp.setPasswordAuthenticator((user, password, session) -> "webtest14".equals(user) && "secret14".equals(password));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// The SFTP root is mapped onto the upload folder, the same folder the FTP user uses as
		// home.
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(upload.toPath()));
		sftp.start();
		// The loaded key pair is the server's host key, whose public half goes into known_hosts.
		KeyPair key = sftp.getKeyPairProvider().loadKeys(null).iterator().next();
		new File(home, ".ssh").mkdirs();
		FileWriter knownHosts = new FileWriter(new File(home, ".ssh/known_hosts"));
		// Uses the bracketed host:port form that known_hosts needs for a port other than 22.
		knownHosts.write("[127.0.0.1]:" + sftp.getPort() + " " + PublicKeyEntry.toString(key.getPublic()) + "\n");
		knownHosts.close();
		userHome = System.getProperty("user.home");
		// The original value is saved first so stopServers can put it back.
		System.setProperty("user.home", home.getPath());

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the OS choose; the bound port is read after the server starts.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("webtest14");
		user.setPassword("secret14");
		user.setHomeDirectory(upload.getPath());
		// Without write permission the FTP user could not upload.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		ftpPort = factory.getListener("default").getPort();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		System.setProperty("user.home", userHome);
		sftp.stop();
		ftp.stop();
		FileUtil.removeDirectory(home);
	}

	@Before
	@After
	public void clean() throws Exception {
		sql("DELETE FROM sys_admin WHERE adminid = 'webtest142'");
		sql("DELETE FROM adm_audittrail WHERE userid = 'Web Test 142'");
		sql("DELETE FROM sys_config WHERE system_name = 'sys_data'");
		// Back to no integration and the source role; the branch and head office tests change
		// both.
		sql("UPDATE sys_config SET const_val = 'no' WHERE system_name = 'sys_backup' AND const_name = 'data_integration'");
		sql("UPDATE sys_config SET const_val = 'source' WHERE system_name = 'sys_backup' AND const_name = 'localhost_role'");
		sql("DELETE FROM mgmt_branch WHERE branch_name = 'webtest14b'");
		FileUtil.removeDirectory(DATA.getParentFile());
		// Both folders and plain files are removed, since the head office test unpacks into a
		// subfolder of upload.
		for (File file : upload.listFiles()) {
			FileUtil.removeDirectory(file);
			file.delete();
		}
	}

	private Browser login() throws Exception {
		sql("INSERT INTO sys_admin (adminid, name, password, email, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES ('webtest142', 'Web Test 142', SHA2('secret142', 256), '', 'Administrator', NOW(), 'x', NOW())");
		Browser browser = new Browser();
		browser.login("webtest142", "secret142");
		return browser;
	}

	private static String save(Browser browser, int port, String password, String method) throws Exception {
		return browser.post("datatransfer.action", "task", "save_data_setup", "host", "127.0.0.1", "port", String.valueOf(port),
				"username", "webtest14", "hidPassword", password, "transferMethodSelect", method);
	}

	private static void integration(String role) throws Exception {
		sql("UPDATE sys_config SET const_val = 'yes' WHERE system_name = 'sys_backup' AND const_name = 'data_integration'");
		sql("UPDATE sys_config SET const_val = ? WHERE system_name = 'sys_backup' AND const_name = 'localhost_role'", role);
	}

	private static void file(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 s, until the file's existence matches, then
	 * asserts with the path in the message.
	 */
	private static void await(File file, boolean exists) throws Exception {
		for (int i = 0; i < 100 && file.exists() != exists; i++) {
			Thread.sleep(100);
		}
		assertEquals(file.getPath(), exists, file.exists());
	}

	@Test
	public void settingsAreSavedWithThePasswordEncryptedAsTheExportKeepsIt() throws Exception {
		Browser browser = login();
		// post URL-encodes the value, so the console receives the literal secret%2514; the assert
		// below expects secret%14, meaning one more %25 is decoded to % before the value is
		// encrypted.
		String page = save(browser, 2222, "secret%2514", "SFTP");
		assertTrue(page, page.contains("The data transfer settings have been saved."));
		assertTrue(page.contains("value=\"2222\"") && page.contains("value=\"webtest14\"") && page.contains("<option value=\"SFTP\" selected=\"selected\""));
		String kept = value("SELECT const_val FROM sys_config WHERE system_name = 'sys_data' AND const_name = 'password'");
		// The stored value must not contain the plain password, yet must decrypt to it.
		assertFalse(kept.contains("secret"));
		assertEquals("secret%14", new Decrypter(1).decrypt(kept));
	}

	@Test
	public void connectionTestSucceedsOverSftpAndFtpAndRefusesAWrongPassword() throws Exception {
		Browser browser = login();
		// For each protocol, a right password then a wrong one; test_data_setup uses the settings
		// last saved.
		save(browser, sftp.getPort(), "secret14", "SFTP");
		assertTrue(browser.post("datatransfer.action", "task", "test_data_setup").contains("The connection succeeded."));
		save(browser, sftp.getPort(), "wrong", "SFTP");
		assertTrue(browser.post("datatransfer.action", "task", "test_data_setup").contains("The connection failed."));
		save(browser, ftpPort, "secret14", "FTP");
		assertTrue(browser.post("datatransfer.action", "task", "test_data_setup").contains("The connection succeeded."));
		save(browser, ftpPort, "wrong", "FTP");
		assertTrue(browser.post("datatransfer.action", "task", "test_data_setup").contains("The connection failed."));
	}

	@Test
	public void aBranchSendsEachDayOfTheRangeToTheServer() throws Exception {
		// Three day folders, but the range below covers only the first two, so the third must not
		// be sent.
		file(new File(DATA, "01/traffic/report_0000.rpt"), "day 1");
		file(new File(DATA, "02/event/report_0030.rpt"), "day 2");
		file(new File(DATA, "03/event/report_0000.rpt"), "day 3");
		integration("source");
		Browser browser = login();
		save(browser, ftpPort, "secret14", "FTP");
		assertTrue(browser.post("datatransfer.action", "task", "send_data_setup", "dateFrom", "01-01-2001", "dateTo", "02-01-2001")
				.contains("The data transfer has started."));
		// Each archive is named with webtest14 and its day, and both are awaited, so the order of
		// the uploads does not matter.
		await(new File(upload, "webtest14_20010102.zip"), true);
		await(new File(upload, "webtest14_20010101.zip"), true);
		String[] sent = upload.list();
		Arrays.sort(sent);
		// Exactly the two days of the range arrive; the third day's folder was left out.
		assertEquals(Arrays.asList("webtest14_20010101.zip", "webtest14_20010102.zip"), Arrays.asList(sent));
		ZipFile zip = new ZipFile(new File(upload, "webtest14_20010102.zip"));
		// Entry paths start at the day folder.
		assertNotNull(zip.getEntry("02/event/report_0030.rpt"));
		zip.close();
	}

	@Test
	public void theHeadOfficeExtractsWhatABranchSentUnderItsPath() throws Exception {
		// Points branch data at the upload folder, with a trailing separator, so extraction lands
		// under upload/<branch path>.
		Constants.BRANCH_DATA_ROOT = upload.getPath() + File.separator;
		sql("INSERT INTO mgmt_branch (branch_name, description, path) VALUES ('webtest14b', 'Web Test 14', 'branch14')");
		file(new File(home, "sent/02/event/report_0030.rpt"), "day 2");
		new FolderZipper().zip(new File(home, "sent/02").getPath(), new File(upload, "webtest14b_20010102.zip").getPath());
		// A zip whose name matches no branch; the test expects it to be left where it is.
		new FolderZipper().zip(new File(home, "sent/02").getPath(), new File(upload, "unknown_20010102.zip").getPath());
		// In the destination role the same task processes received archives instead of sending.
		integration("destination");
		Browser browser = login();
		browser.post("datatransfer.action", "task", "send_data_setup", "dateFrom", "01-01-2001", "dateTo", "02-01-2001");
		// The known branch's zip disappearing marks that it was processed.
		await(new File(upload, "webtest14b_20010102.zip"), false);
		// Unpacked under the branch's path, branch14, inside AGGREGATED_REPORT, with the year and
		// month in the folder path and the entry's own path kept below them.
		assertEquals("day 2", new String(Files.readAllBytes(new File(upload, "branch14/AGGREGATED_REPORT/2001/01/02/event/report_0030.rpt").toPath())));
		assertTrue(new File(upload, "unknown_20010102.zip").exists());
		// Processing the branch's archive also records its last transfer.
		assertNotNull(value("SELECT last_transfer FROM mgmt_branch WHERE branch_name = 'webtest14b'"));
	}
}
