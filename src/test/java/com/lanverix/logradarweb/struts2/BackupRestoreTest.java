/*
 * Drives backuprestore.action in the embedded console as the logged-in user webtest131, covering
 * backup path checks and settings, background restore of archived days, and configuration export
 * and import with their version checks. login() clears leftovers, makes a temporary folder, saves
 * the SMTP password and signs in. clean() runs again after each test to delete the test's rows,
 * switch raw-log backup off, put the saved password back and remove the folder. Pages come from
 * Browser, while the export and the multipart import use HttpURLConnection with the browser's
 * session cookie.
 */
package com.lanverix.logradarweb.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.lanverix.crypto.core.Decrypter;
import com.lanverix.crypto.core.Encrypter;
import com.lanverix.logradarweb.struts2.constant.DBConstant;
import com.lanverix.logradarweb.struts2.util.ChangeDescriptorReader;
import com.lanverix.logradarweb.struts2.util.ImportConfigUtil;
import com.lanverix.rmi.TestRegistry;
import com.lanverix.rmi.constant.RMIConstant;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.syslogd.rmiservice.CollectorControl;
import com.lanverix.util.fileio.FileUtil;

/**
 * Backup settings, data restore and the configuration export and import (backuprestore.action), in the embedded
 * console. Users webtest131 and webtest132 are this test's own.
 */
public class BackupRestoreTest extends ConsoleTestSupport {

	private Browser browser = new Browser();
	private File folder;
	/**
	 * The SMTP password as read before a test overwrites it; clean() writes it back.
	 */
	private String smtpPassword;

	@Before
	public void login() throws Exception {
		// JUnit makes a new instance for each test, so folder and smtpPassword are still null here
		// and this call only deletes rows.
		clean();
		folder = Files.createTempDirectory("webtest13").toFile();
		smtpPassword = value("SELECT const_val FROM sys_config WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.auth.pass'");
		sql("INSERT INTO sys_admin (adminid, name, password, groupid, lastlogin, jsessionid, last_password_change)"
				+ " VALUES ('webtest131', 'Web Test 131', SHA2('secret131', 256), 'Administrator', NOW(), 'x', NOW())");
		assertTrue(browser.login("webtest131", "secret131").contains("Welcome, Web Test 131."));
	}

	@After
	public void clean() throws Exception {
		// The single-character wildcard covers both webtest131 and webtest132.
		sql("DELETE FROM sys_admin WHERE adminid LIKE 'webtest13_'");
		sql("DELETE FROM adm_audittrail WHERE userid LIKE 'Web Test 13_'");
		sql("DELETE FROM rpt_scheduled_reporter WHERE name = 'webtest13'");
		sql("DELETE FROM rpt_scheduled_scheduler WHERE scheduler_name = 'webtest13'");
		sql("UPDATE sys_config SET const_val = 'false' WHERE system_name = 'sys_rawlog' AND const_name = 'backup_rawlog'");
		// Skipped in the call from login(), which comes before the password is read.
		if (smtpPassword != null) {
			sql("UPDATE sys_config SET const_val = ? WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.auth.pass'", smtpPassword);
		}
		if (folder != null) {
			FileUtil.removeDirectory(folder);
		}
	}

	@Test
	public void backupSettingsAreTestedSavedAndTheRawLogSwitchReachesTheCollector() throws Exception {
		// A CollectorControl over a fresh daemon is bound under the collector interface's name, so
		// the action's raw-log switch reaches this JVM's SyslogdConstant flag.
		TestRegistry.ensure();
		Registry registry = LocateRegistry.getRegistry(RMIConstant.DEFAULT_PORT);
		CollectorControl collector = new CollectorControl(new LogRadarDaemon());
		registry.rebind(CollectorMgmtInterface.class.getName(), collector);
		try {
			String path = folder.getPath() + "/backup";
			// Four path checks: a new writable folder, a folder that can't be written, a path
			// below a plain file, and the working directory, which counts as inside the
			// installation.
			assertTrue(browser.post("backuprestore.action", "task", "test_path", "pathType", "backup", "backupPath", path)
					.contains("The path is valid."));
			assertTrue(browser.post("backuprestore.action", "task", "test_path", "pathType", "backup", "backupPath", "/proc")
					.contains("The path is not writable."));
			assertTrue(browser.post("backuprestore.action", "task", "test_path", "pathType", "backup", "backupPath", "/etc/hostname/x")
					.contains("Invalid path."));
			assertTrue(browser.post("backuprestore.action", "task", "test_path", "pathType", "backup", "backupPath", new File("").getAbsolutePath())
					.contains("The path is inside the installation folder."));

			// Report backup is turned on with 7 and raw-log backup with 3; the raw-log choice is
			// stored and also flips the collector's flag.
			assertTrue(browser.post("backuprestore.action", "task", "save_backup_config", "backupPath", path, "backupReport", "true",
					"txtReport", "7", "backupRawlog", "true", "txtRawlog", "3").contains("The backup settings have been saved."));
			assertEquals("true", value("SELECT const_val FROM sys_config WHERE system_name = 'sys_rawlog' AND const_name = 'backup_rawlog'"));
			assertTrue(SyslogdConstant.BACKUP_RAWLOG);
			String page = browser.get("backuprestore.action?task=view_backup_restore_data");
			assertTrue(page.contains("value=\"" + path + "\"") && page.contains("value=\"7\""));

			// A save that sends only the path turns raw-log backup off in both places.
			browser.post("backuprestore.action", "task", "save_backup_config", "backupPath", path);
			assertEquals("false", value("SELECT const_val FROM sys_config WHERE system_name = 'sys_rawlog' AND const_name = 'backup_rawlog'"));
			assertFalse(SyslogdConstant.BACKUP_RAWLOG);
		} finally {
			// Unbinding and unexporting keep later tests from reaching this collector.
			registry.unbind(CollectorMgmtInterface.class.getName());
			UnicastRemoteObject.unexportObject(collector, true);
		}
		// A save still reports success after the collector is unbound.
		assertTrue(browser.post("backuprestore.action", "task", "save_backup_config", "backupPath", folder.getPath())
				.contains("The backup settings have been saved."));
	}

	@Test
	public void chosenArchivedDaysAreRestoredInTheBackground() throws Exception {
		File source = new File(folder, "archive");
		// One file for each kind of archive, each under a different day.
		write(new File(source, "AGGREGATED_REPORT/2026/01/15/attack/0000.rpt"), "report");
		write(new File(source, "RAWLOG/2026/01/16/0000.log"), "raw");
		write(new File(source, "AGGREGATED_SYSLOG/2026/01/17/127.0.0.13/0000.zip"), "syslog");
		String list = browser.get("backuprestore.action?task=update_restore_search_status&restoreSrcPath=" + source);
		// The search lists each day as a kind prefix (raw, sys or rpt) followed by the date
		// digits.
		assertTrue(list.contains("value=\"raw20260116\"") && list.contains("value=\"sys20260117\"") && list.contains("value=\"rpt20260115\""));

		String dest = folder.getPath() + "/restored";
		// Two of the three days are chosen, and "poll();" in the reply shows that the restore
		// started in the background.
		assertTrue(browser.post("backuprestore.action", "task", "restore_data", "restoreSrcPath", source.getPath(), "restoreDestPath",
				dest, "restoreList", "rpt20260115, raw20260116").contains("poll();"));
		String status = "";
		// Polls every 200 ms, up to 50 times, which is about 10 seconds.
		for (int i = 0; i < 50 && !status.contains("Completed"); i++) {
			Thread.sleep(200);
			status = browser.get("backuprestore.action?task=update_restore_status");
		}
		assertTrue(status.contains("Completed"));
		assertTrue(new File(dest, "AGGREGATED_REPORT/2026/01/15/attack/0000.rpt").isFile());
		assertTrue(new File(dest, "RAWLOG/2026/01/16/0000.log").isFile());
		// The syslog day was not chosen, so it is not copied.
		assertFalse(new File(dest, "AGGREGATED_SYSLOG").exists());
		String restored = browser.get("backuprestore.action?task=view_restored_list");
		assertTrue(restored.contains("rpt20260115") && restored.contains("raw20260116"));

		// a file that can't be written (a plain file where its folder should be) fails the restore
		String blocked = write(new File(folder, "blocked/RAWLOG"), "").getParent();
		assertTrue(browser.post("backuprestore.action", "task", "restore_data", "restoreSrcPath", source.getPath(), "restoreDestPath",
				blocked, "restoreList", "raw20260116").contains("poll();"));
		// The failed restore is expected to end in "Not Running"; status still holds the earlier
		// "Completed" reply, which does not stop this loop.
		for (int i = 0; i < 50 && !status.contains("Not Running"); i++) {
			Thread.sleep(200);
			status = browser.get("backuprestore.action?task=update_restore_status");
		}
		assertTrue(status.contains("Not Running"));

		// A missing source keeps the restore from starting, and a destination inside the
		// installation is refused as in the path check.
		assertTrue(browser.post("backuprestore.action", "task", "restore_data", "restoreSrcPath", folder + "/none", "restoreDestPath",
				dest, "restoreList", "rpt20260115").contains("The restore could not be started."));
		assertTrue(browser.post("backuprestore.action", "task", "restore_data", "restoreSrcPath", source.getPath(), "restoreDestPath",
				new File("").getAbsolutePath(), "restoreList", "rpt20260115").contains("The path is inside the installation folder."));
	}

	@Test
	public void configurationIsExportedWithTheSmtpPasswordEncrypted() throws Exception {
		// Skips the test, rather than failing it, when a configuration table is absent.
		assumeConfigurationTables();
		sql("UPDATE sys_config SET const_val = 'webtest13pw' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.auth.pass'");
		HttpURLConnection connection = open("backuprestore.action?task=export_conf");
		// The file name carries the same version that the export writes into the root element.
		assertEquals("attachment;filename=\"lrconfig_3.1.26.xml\"", connection.getHeaderField("Content-Disposition"));
		String xml = read(connection.getInputStream());
		assertTrue(xml.startsWith("<?xml") && xml.contains("<lr version=\"3.1.26\" >") && xml.endsWith("</lr>"));
		assertTrue(xml.contains("<column index=\"1\">webtest131</column>"));
		// The plain password must not appear; column 3 of its row holds Encrypter(1)'s output for
		// it instead.
		assertFalse(xml.contains("webtest13pw"));
		assertTrue(xml.contains("<column index=\"3\">" + new Encrypter(1).encrypt("webtest13pw") + "</column>"));
		// The Decrypter constructor refuses 5 with IllegalArgumentException.
		try {
			new Decrypter(5);
			fail("the licence data's key");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void exportedConfigurationIsImportedBack() throws Exception {
		assumeConfigurationTables();
		// The import screen shows the licence refusal, while the upload below posts import_conf
		// directly.
		assertTrue(browser.get("backuprestore.action?task=import_export").contains("The licence does not allow a configuration import."));
		sql("INSERT INTO sys_admin (adminid, name, groupid) VALUES ('webtest132', 'Web Test 132', 'Administrator')");
		sql("UPDATE sys_config SET const_val = 'webtest13pw' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.auth.pass'");
		// A scheduler, a reporter linked by scheduler_id and a parameter linked by auto_rpt_id, to
		// check that the whole chain survives an export and an import.
		sql("INSERT INTO rpt_scheduled_scheduler (scheduler_name, scheduler_type, type_parameters, start_datetime) VALUES "
				+ "('webtest13', 2, '1', '2026-01-15 08:00:00')");
		sql("INSERT INTO rpt_scheduled_reporter (user, name, data_range, scheduler_id) SELECT 'admin', 'webtest13', 1, scheduler_id "
				+ "FROM rpt_scheduled_scheduler WHERE scheduler_name = 'webtest13'");
		sql("INSERT INTO rpt_scheduled_param SELECT auto_rpt_id, 6, 'webtest13@localhost' FROM rpt_scheduled_reporter WHERE name = 'webtest13'");
		String exported = read(open("backuprestore.action?task=export_conf").getInputStream());
		File file = write(new File(folder, "lrconfig.xml"), exported);
		// Deleting the admin and changing the password after the export lets the import show that
		// it restores both.
		sql("DELETE FROM sys_admin WHERE adminid = 'webtest132'");
		sql("UPDATE sys_config SET const_val = 'other' WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.auth.pass'");

		assertTrue(upload(file).contains("The configuration has been imported."));
		assertEquals("Web Test 132", value("SELECT name FROM sys_admin WHERE adminid = 'webtest132'"));
		assertEquals("webtest13pw", value("SELECT const_val FROM sys_config WHERE system_name = 'sys_email' AND const_name = 'mail.smtp.auth.pass'"));
		// A second export after the import must match the first exactly.
		assertEquals(exported, read(open("backuprestore.action?task=export_conf").getInputStream()));
		assertEquals("Completed", browser.get("backuprestore.action?task=update_status").trim());
		assertEquals("webtest13 2026-01-15 08:00:00 webtest13@localhost", value("SELECT CONCAT_WS(' ', s.scheduler_name, s.start_datetime, "
				+ "p.value) FROM rpt_scheduled_scheduler s JOIN rpt_scheduled_reporter r USING (scheduler_id) JOIN rpt_scheduled_param p USING "
				+ "(auto_rpt_id) WHERE r.name = 'webtest13'"));

		// Changing only the version attribute yields the unsupported-version message, and text
		// that is not such XML yields the invalid-file message.
		assertTrue(upload(write(file, exported.replace("version=\"3.1.26\"", "version=\"0.0.13\""))).contains("The version of the configuration file is not supported."));
		assertTrue(upload(write(file, "webtest13")).contains("Please select a valid configuration file."));
	}

	@Test
	public void versionsOtherThanThisOneNeedAChangeDescriptor() throws Exception {
		File file = write(new File(folder, "lrconfig.xml"), "<lr version=\"3.1.26\"><tbl name=\"t\"/></lr>");
		ImportConfigUtil util = new ImportConfigUtil(file.getPath());
		// A file of this version is valid and sets SAME_LR_VERSION.
		assertTrue(util.validateFile() && util.isVersionSupported() && ChangeDescriptorReader.SAME_LR_VERSION);
		util = new ImportConfigUtil(write(file, "<lr version=\"0.0.13\"><tbl name=\"webtest13_descriptor\"><row><column index=\"1\">x</column>"
				+ "<column index=\"2\">y</column><column index=\"3\">z</column></row></tbl></lr>").getPath());
		// Another version without a descriptor file fails as unsupported_version.
		assertFalse(util.validateFile());
		assertEquals("unsupported_version", util.getImportStatus());
		sql("CREATE TABLE IF NOT EXISTS webtest13_descriptor (a VARCHAR(10), b VARCHAR(10), c VARCHAR(10))");
		// The descriptor is named by the file's version. Traced on the row x, y, z: dropping
		// column 2 leaves x, z; adding column 3 with default d gives x, z, d; and the UPPER update
		// gives "X z d".
		File descriptor = write(new File(ChangeDescriptorReader.DESCRIPTOR_FOLDER, "0.0.13.xml"), "<changes><tbl name=\"webtest13_descriptor\">"
				+ "<drop_column index=\"2\"/><new_column index=\"3\" default_value=\"d\"/><data_change value=\"UPDATE webtest13_descriptor SET a = UPPER(a)\"/>"
				+ "</tbl></changes>");
		try {
			assertTrue(upload(file).contains("The configuration has been imported."));
			assertFalse(ChangeDescriptorReader.SAME_LR_VERSION);
			assertEquals("X z d", value("SELECT CONCAT_WS(' ', a, b, c) FROM webtest13_descriptor"));
		} finally {
			// The descriptor and the table are removed even when the import fails.
			descriptor.delete();
			sql("DROP TABLE webtest13_descriptor");
		}
		// A root element other than lr makes the file invalid.
		util = new ImportConfigUtil(write(file, "<config version=\"3.1.25\"/>").getPath());
		assertFalse(util.validateFile());
		assertEquals("invalid_file", util.getImportStatus());
	}

	/** The export reads every configuration table; some are made by the device, correlation-criteria and report screens */
	private static void assumeConfigurationTables() throws Exception {
		for (String table : DBConstant.DEFAULT_IMPORT_EXPORT_CONF) {
			// SHOW TABLES LIKE returns no row for a missing table, so value() gives null and the
			// test is skipped.
			Assume.assumeTrue("table " + table + " missing", value("SHOW TABLES LIKE '" + table + "'") != null);
		}
	}

	private static File write(File file, String text) throws Exception {
		// Creates the parent folders, then overwrites the file in the platform's default charset;
		// returning the file lets calls chain.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads byte by byte to the end of the stream, closes it and decodes the bytes as UTF-8.
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private HttpURLConnection open(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// The browser's session cookie makes these requests run as the logged-in user, and reads
		// time out after 10 seconds.
		connection.setRequestProperty("Cookie", browser.cookie);
		connection.setReadTimeout(10000);
		return connection;
	}

	/** Posts the import form with the file */
	private String upload(File file) throws Exception {
		HttpURLConnection connection = open("backuprestore.action");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=webtest13");
		OutputStream out = connection.getOutputStream();
		// Builds a multipart body by hand with the boundary webtest13: the task field import_conf,
		// then the file as the upload part, then the closing boundary.
		out.write(("--webtest13\r\nContent-Disposition: form-data; name=\"task\"\r\n\r\nimport_conf\r\n--webtest13\r\n"
				+ "Content-Disposition: form-data; name=\"upload\"; filename=\"lrconfig.xml\"\r\nContent-Type: text/xml\r\n\r\n").getBytes("UTF-8"));
		out.write(Files.readAllBytes(file.toPath()));
		out.write("\r\n--webtest13--\r\n".getBytes("UTF-8"));
		out.close();
		// On a reply other than 200 the error page is read instead, so the assertion below shows
		// it.
		String page = read(connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream());
		assertEquals(page, 200, connection.getResponseCode());
		return page;
	}
}
