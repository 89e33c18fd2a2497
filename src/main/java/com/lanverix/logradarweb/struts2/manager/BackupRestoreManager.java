package com.lanverix.logradarweb.struts2.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.BackupRestoreActionDAO;
import com.lanverix.logradarweb.struts2.dto.BackupDataDTO;
import com.lanverix.logradarweb.struts2.dto.RestoreDataDTO;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;
import com.lanverix.logradarweb.struts2.util.ImportConfigUtil;
import com.lanverix.rmi.RMIServiceLocator;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.util.fileio.FileUtil;

/**
 * <p>Title : BackupRestoreManager</p>
 * Backup settings, the restore of archived days and the configuration import. An archive folder has the layout
 * of the data folders: RAWLOG, AGGREGATED_SYSLOG and AGGREGATED_REPORT, each with yyyy/MM/dd day folders; a day
 * is named by its type prefix (raw, sys, rpt) and yyyyMMdd. A restore copies the chosen days into the same
 * layout under the destination, in the background.
 */
public class BackupRestoreManager {

	private static final String[] PREFIXES = { "raw", "sys", "rpt" };
	private static final String[] FOLDERS = { "RAWLOG", "AGGREGATED_SYSLOG", "AGGREGATED_REPORT" };

	private static volatile int restoreTotal = 0;
	private static volatile int restoreDone = 0;

	private BackupRestoreActionDAO dao = new BackupRestoreActionDAO();
	private String restoreConfigStatus;

	/** The days archived under the path, e.g. "rpt20260115" */
	public Object getReadyToRestoreDataList(String srcPath) {
		ArrayList<String> days = new ArrayList<String>();
		for (int i = 0; i < PREFIXES.length; i++) {
			File folder = new File(srcPath, FOLDERS[i]);
			for (String year : dayFolders(folder, 4)) {
				for (String month : dayFolders(new File(folder, year), 2)) {
					for (String day : dayFolders(new File(folder, year + "/" + month), 2)) {
						days.add(PREFIXES[i] + year + month + day);
					}
				}
			}
		}
		return days;
	}

	private String[] dayFolders(File folder, int length) {
		String[] names = folder.list();
		ArrayList<String> folders = new ArrayList<String>();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].matches("\\d{" + length + "}") && new File(folder, names[i]).isDirectory()) {
				folders.add(names[i]);
			}
		}
		Collections.sort(folders);
		return folders.toArray(new String[0]);
	}

	/** The days chosen last */
	public Object getRestoreList() throws Exception {
		return DataTypeConversionUtil.convertCSVToArrayList(dao.getRestoreConfigValue("last_selected"));
	}

	/** 0 valid, 1 inside the installation folder, 2 not writable, 3 not a folder */
	public int validatePath(String path) {
		try {
			File folder = new File(path == null ? "" : path.trim());
			String install = new File(Constants.INSTALLATION_PATH).getCanonicalFile().getParent();
			if (!folder.isAbsolute()) {
				return 3;
			}
			if ((folder.getCanonicalPath() + File.separator).startsWith(install + File.separator)) {
				return 1;
			}
			folder.mkdirs();
			if (!folder.isDirectory()) {
				return 3;
			}
			File.createTempFile("backup", ".tmp", folder).delete();
			return 0;
		} catch (IOException e) {
			return 2;
		}
	}

	/** 0 started, 1-3 destination as validatePath, 4 no source or no day chosen, 5 a restore is running */
	public int startRestore(RestoreDataDTO dto) throws Exception {
		int status = validatePath(dto.getDestPath());
		if (status != 0) {
			return status;
		}
		if (!new File(dto.getSrcPath()).isDirectory() || dto.getRestoreList() == null || dto.getRestoreList().length() == 0) {
			return 4;
		}
		if (restoreTotal > restoreDone) {
			return 5;
		}
		final String[] days = dto.getRestoreList().split(", ");
		final File src = new File(dto.getSrcPath());
		final File dest = new File(dto.getDestPath());
		dao.updateRestoreConfigValue("dest_path", dto.getDestPath());
		dao.updateRestoreConfigValue("status", "In Progress");
		restoreDone = 0;
		restoreTotal = days.length;
		new Thread("restore") {
			public void run() {
				try {
					for (String day : days) {
						String folder = FOLDERS[Arrays.asList(PREFIXES).indexOf(day.substring(0, 3))] + "/" + day.substring(3, 7)
								+ "/" + day.substring(7, 9) + "/" + day.substring(9, 11);
						copy(new File(src, folder), new File(dest, folder));
						if (restoreDone + 1 < restoreTotal) { // "Completed" once the status is saved
							restoreDone++;
						}
					}
					dao.updateRestoreConfigValue("restored_list", DataTypeConversionUtil.convertArrayListToCSV(Arrays.asList(days)));
					dao.updateRestoreConfigValue("status", "Completed");
				} catch (Exception e) {
					Logger.getLogger(BackupRestoreManager.class).error("Restore failed", e);
					restoreTotal = 0;
					try {
						dao.updateRestoreConfigValue("status", "Failed");
					} catch (Exception statusException) {
						Logger.getLogger(BackupRestoreManager.class).error("Could not save the restore status", statusException);
					}
				} finally {
					restoreDone = restoreTotal;
				}
			}
		}.start();
		return 0;
	}

	private void copy(File source, File target) throws IOException {
		if (source.isDirectory()) {
			target.mkdirs();
			for (File file : source.listFiles()) {
				copy(file, new File(target, file.getName()));
			}
		} else {
			FileUtil.cloneFile(source, target);
		}
	}

	/** "Not Running", the percentage done, or "Completed" */
	public String getRestoreProgress() {
		if (restoreTotal == 0) {
			return "Not Running";
		}
		return restoreDone == restoreTotal ? "Completed" : String.valueOf(restoreDone * 100 / restoreTotal);
	}

	/** The days of the last restore */
	public Object getRestoredList() throws Exception {
		return DataTypeConversionUtil.convertCSVToArrayList(dao.getRestoreConfigValue("restored_list"));
	}

	/** The restored reports' folder; null before a restore */
	public String getRestoredPath() throws IOException {
		try {
			String dest = dao.getRestoreConfigValue("dest_path");
			String restored = dao.getRestoreConfigValue("restored_list");
			return dest == null || restored == null || restored.length() == 0 ? null : new File(dest, FOLDERS[2]).getCanonicalPath();
		} catch (java.sql.SQLException e) {
			throw new IOException(e);
		}
	}

	/** 0 saved, 1-3 path as validatePath, 5 failed; the collector's raw-log handler follows the switch */
	public int saveBackupConfig(BackupDataDTO dto) {
		int status = validatePath(dto.getStoragePath());
		if (status != 0) {
			return status;
		}
		try {
			dao.saveBackupDetail(dto);
		} catch (Exception e) {
			Logger.getLogger(BackupRestoreManager.class).error("Could not save the backup settings", e);
			return 5;
		}
		try {
			CollectorMgmtInterface collector = (CollectorMgmtInterface) RMIServiceLocator.getInstance().lookupService(CollectorMgmtInterface.class);
			if (collector != null && dto.isBackupRawlog()) {
				collector.restartRawLogHandler();
			} else if (collector != null) {
				collector.stopRawLogHandler();
			}
		} catch (Exception e) {
			Logger.getLogger(BackupRestoreManager.class).error("Could not tell the collector about the raw-log backup", e);
		}
		return 0;
	}

	/** Imports a configuration file; false with getRestoreConfigStatus() when the file is refused */
	public boolean importConfig(String file) {
		ImportConfigUtil util = new ImportConfigUtil(file);
		if (!util.validateFile()) {
			restoreConfigStatus = util.getImportStatus();
			return false;
		}
		util.updateConfigurationData();
		return true;
	}

	public String getRestoreConfigStatus() {
		return restoreConfigStatus;
	}
}
