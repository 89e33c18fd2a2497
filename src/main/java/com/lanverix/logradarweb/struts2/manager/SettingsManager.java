package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.EmailActionDAO;
import com.lanverix.logradarweb.struts2.dao.SettingsActionDAO;
import com.lanverix.logradarweb.struts2.dto.SettingsDTO;
import com.lanverix.logradarweb.struts2.util.EmailerUtil;

import java.io.File;

/**
 * <p>Title : SettingsManager</p>
 * Daily check of the data disk (the disk of the installation folder) against the settings' percentage.
 */
public class SettingsManager {

	/** Mails the users to notify when the data disk is used to the settings' percentage or more */
	public void checkDiskUsage() throws Exception {
		SettingsDTO settings = new SettingsActionDAO().getBackupConfig();
		if (settings.getPercentage() == null || "".equals(settings.getPercentage()) || settings.getUsersToNotify() == null
				|| "".equals(settings.getUsersToNotify().trim())) {
			return;
		}
		File disk = new File(Constants.INSTALLATION_PATH);
		long used = (disk.getTotalSpace() - disk.getUsableSpace()) * 100 / disk.getTotalSpace();
		if (used >= Integer.parseInt(settings.getPercentage())) {
			Logger.getLogger(SettingsManager.class).warn("Data disk " + used + "% used, notifying " + settings.getUsersToNotify());
			new EmailerUtil(new EmailActionDAO().getEmailConfig(), settings.getUsersToNotify().trim().split("\\s*,\\s*"),
					"Data disk " + used + "% used", "The data disk of " + disk.getPath() + " is " + used
							+ "% used, at or above the " + settings.getPercentage() + "% of the settings.").send();
		}
	}
}
