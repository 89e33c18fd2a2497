package com.lanverix.logradarweb.struts2.thread;

import java.io.File;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.util.UnhandledLogsUtil;
import com.lanverix.syslogd.constant.SyslogdConstant;

/**
 * <p>Title : UnhandledLogsThread</p>
 * Takes the files of unhandled lines the collector moves to its pending folder, adds them to the source's file under
 * unprocessable/processed/&lt;log type&gt;/ and counts them in sys_unhandledlog.
 */
public class UnhandledLogsThread extends Thread {

	public static final String PROCESSED_ROOT = "unprocessable/processed/";
	/** Pause between two looks at the pending folder (ms) */
	public static long WAIT_TIME = 60 * 1000;

	public UnhandledLogsThread() {
		super("UnhandledLogsThread");
		setDaemon(true);
	}

	public void run() {
		while (!isInterrupted()) {
			try {
				UnhandledLogsUtil util = new UnhandledLogsUtil(SyslogdConstant.UNHANDLED_LOG_PROCESSED_FOLDER, PROCESSED_ROOT);
				String[] files = util.getNewUnhandledLog();
				for (int i = 0; i < Constants.UNHANDLED_LOG.LOG_TYPES.length; i++) {
					new File(PROCESSED_ROOT + Constants.UNHANDLED_LOG.LOG_TYPES[i]).mkdirs();
				}
				for (int i = 0; i < files.length; i++) {
					util.processLogFile(files[i]);
				}
				if (files.length > 0) {
					util.deleteLogFile();
				}
			} catch (Exception e) {
				Logger.getLogger(UnhandledLogsThread.class).error("Error occured when processing unhandled logs.", e);
			}
			try {
				Thread.sleep(WAIT_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
