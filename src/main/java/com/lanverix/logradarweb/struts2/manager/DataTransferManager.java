/*
 * Keeps the FTP or SFTP settings of the data transfer in sys_config and moves aggregated report
 * days between a branch and its head office. On the branch side, sendDataForDateRange zips each
 * day folder in the range and uploads it under a .part name, then renames it. On the head office
 * side, extractBranchData unzips each arriving file of a known branch into that branch's month
 * folder and records the transfer. executeDataTranfer starts a DataTransferThread in the
 * background, with a static thread reference and a synchronized start keeping it to one running
 * thread at a time.
 */
package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.crypto.core.Decrypter;
import com.lanverix.crypto.core.Encrypter;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.BranchActionDAO;
import com.lanverix.logradarweb.struts2.dao.SettingsActionDAO;
import com.lanverix.logradarweb.struts2.dao.SysConfigDAO;
import com.lanverix.logradarweb.struts2.dto.BranchDTO;
import com.lanverix.logradarweb.struts2.dto.DataTransferDTO;
import com.lanverix.logradarweb.struts2.dto.SettingsDTO;
import com.lanverix.logradarweb.struts2.dto.SysConfigDTO;
import com.lanverix.logradarweb.struts2.thread.DataTransferThread;
import com.lanverix.util.fileio.FileTransfer;
import com.lanverix.util.traverse.AggregatedFolderTraverseUtil;
import com.lanverix.util.zip.FolderZipper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <p>Title : DataTransferManager</p>
 * Data integration of a branch with its head office: the branch sends each day of its aggregated reports
 * (../AGGREGATED_REPORT/yyyy/MM/dd) as &lt;user name&gt;_yyyyMMdd.zip to the head office's FTP or SFTP server;
 * the head office extracts what arrives in Constants.BRANCH_DATA_ROOT under the path of the branch of that name.
 */
public class DataTransferManager {

	/** The settings in sys_config (system sys_data); the password is kept as the configuration export keeps it */
	private static final String SYSTEM_NAME = "sys_data";
	/**
	 * The order matches the values array in saveConfiguration and the reads in getConfiguration:
	 * host, port, user name, password, method.
	 */
	private static final String[] NAMES = { "host", "port", "username", "password", "method" };
	/**
	 * The same key encrypts the password on save and decrypts it in getCleartextPassword.
	 */
	private static final int KEY = 1;
	private static final String DATA_PATH = ".." + File.separator + "AGGREGATED_REPORT";

	private static Thread transfer;

	public boolean saveConfiguration(DataTransferDTO configuration) {
		String[] values = { configuration.getHost(), configuration.getPort(), configuration.getUsername(),
				new Encrypter(KEY).encrypt(configuration.getHidPassword()), configuration.getTransferMethodSelect() };
		List<SysConfigDTO> configs = new ArrayList<SysConfigDTO>();
		for (int i = 0; i < NAMES.length; i++) {
			SysConfigDTO config = new SysConfigDTO();
			config.setSystemName(SYSTEM_NAME);
			config.setConstantName(NAMES[i]);
			config.setConstantValue(values[i]);
			configs.add(config);
		}
		try {
			// All five constants go in one call, and any failure is logged and reported as false.
			new SysConfigDAO().updateConstantValues(configs);
			return true;
		} catch (Exception e) {
			Logger.getLogger(DataTransferManager.class).error("Could not save the data transfer settings.", e);
			return false;
		}
	}

	/** The settings, with the password as it is kept */
	public DataTransferDTO getConfiguration() throws Exception {
		SysConfigDAO dao = new SysConfigDAO();
		DataTransferDTO configuration = new DataTransferDTO();
		configuration.setHost(dao.getConstantValue(SYSTEM_NAME, NAMES[0]));
		configuration.setPort(dao.getConstantValue(SYSTEM_NAME, NAMES[1]));
		configuration.setUsername(dao.getConstantValue(SYSTEM_NAME, NAMES[2]));
		configuration.setHidPassword(dao.getConstantValue(SYSTEM_NAME, NAMES[3]));
		configuration.setTransferMethodSelect(dao.getConstantValue(SYSTEM_NAME, NAMES[4]));
		return configuration;
	}

	public String getCleartextPassword() throws Exception {
		String password = new SysConfigDAO().getConstantValue(SYSTEM_NAME, NAMES[3]);
		// A password that was never saved reads as null and is not decrypted.
		return password == null ? null : new Decrypter(KEY).decrypt(password);
	}

	/** Starts a transfer (dates dd-MM-yyyy); false while one is still running */
	public static synchronized boolean executeDataTranfer(String dateFrom, String dateTo) {
		// A finished thread is replaced, but a live one makes the request return false without
		// starting anything.
		if (transfer != null && transfer.isAlive()) {
			return false;
		}
		DataTransferThread task = new DataTransferThread();
		task.setDateFrom(dateFrom);
		task.setDateTo(dateTo);
		task.setStatus(DataTransferThread.STATUS_RUN);
		transfer = new Thread(task, "DataTransferThread");
		transfer.start();
		return true;
	}

	/** The daily transfer of a branch (a data integration "source"); nothing elsewhere */
	public void sendYesterdayData() throws Exception {
		SettingsDTO settings = new SettingsActionDAO().getBackupConfig();
		// Runs only when data integration is 'yes' and this host's role is 'source'.
		if (!"yes".equals(settings.getDataIntegration()) || !"source".equals(settings.getLocalhostRole())) {
			return;
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		sendDataForDateRange(yesterday, yesterday);
	}

	public void sendDataForDateRange(Calendar dateFrom, Calendar dateTo) throws Exception {
		DataTransferDTO configuration = getConfiguration();
		String password = getCleartextPassword();
		// A non-numeric port fails before any folder is zipped.
		int port = Integer.parseInt(configuration.getPort());
		for (File day : AggregatedFolderTraverseUtil.getDateFolders(DATA_PATH, dateFrom.getTime(), dateTo.getTime())) {
			// The remote name is the user name plus the day folder's path below DATA_PATH with the
			// separators removed, so the folder yyyy/MM/dd of user u gives u_yyyyMMdd.zip.
			String name = configuration.getUsername() + "_" + day.getPath().substring(DATA_PATH.length() + 1).replace(File.separator, "") + ".zip";
			File zip = File.createTempFile("transfer", ".zip");
			try {
				new FolderZipper().zip(day.getPath(), zip.getPath());
				// The file is uploaded as name.part and renamed once it has been sent, and
				// extractBranchData only picks names ending in .zip.
				FileTransfer.getInstance().sendFile(configuration.getHost(), port, configuration.getUsername(), password, zip,
						configuration.getTransferMethodSelect(), name + ".part", null);
				FileTransfer.getInstance().rename(configuration.getHost(), port, configuration.getUsername(), password,
						configuration.getTransferMethodSelect(), name + ".part", name, null);
			} finally {
				// The temporary zip is deleted whether or not the transfer succeeded, and an
				// exception stops the remaining days.
				zip.delete();
			}
		}
	}

	/** Extracts each received &lt;branch name&gt;_yyyyMMdd.zip of a known branch under its path */
	public void extractBranchData() {
		File[] files = new File(Constants.BRANCH_DATA_ROOT).listFiles();
		BranchActionDAO dao = new BranchActionDAO();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// The branch name is everything before the last '_', so names with their own
			// underscores still resolve. Files that do not end in .zip, or whose branch is
			// unknown, are skipped and left in place.
			BranchDTO branch = name.endsWith(".zip") && name.lastIndexOf('_') > 0 ? dao.findBranchByName(name.substring(0, name.lastIndexOf('_'))) : null;
			if (branch == null) {
				continue;
			}
			// The remainder is yyyyMMdd.zip; its first four and next two characters give the year
			// and month folders that the archive is unpacked into.
			String day = name.substring(name.lastIndexOf('_') + 1);
			File month = new File(new File(Constants.BRANCH_DATA_ROOT, branch.getPath()), "AGGREGATED_REPORT" + File.separator
					+ day.substring(0, 4) + File.separator + day.substring(4, 6));
			month.mkdirs();
			new FolderZipper().unzip(files[i].getPath(), month.getPath() + File.separator);
			dao.updateLastTransfer(branch.getBranch_name());
			// The file is deleted only after the unzip and the last-transfer update return, so an
			// exception thrown earlier leaves it for a later run.
			files[i].delete();
			Logger.getLogger(DataTransferManager.class).info("Extracted " + name + " of branch " + branch.getBranch_name());
		}
	}
}
