package com.lanverix.logradarweb.struts2.manager;

import java.io.IOException;

/**
 * Backup and restore of the data folders (issue 13 writes the rest of it).
 */
public class BackupRestoreManager {

	/** The data root restored data was put under, null when none was restored */
	public String getRestoredPath() throws IOException {
		return null;
	}
}
