package com.lanverix.logradarweb.struts2.constant;

import java.io.File;

/**
 * <p>Title : Constants</p>
 * Settings of the web console; the non-final ones are loaded at start (LRInitServlet).
 */
public class Constants {

	/** Idle session timeout in seconds (LRInitServlet loads it from the settings) */
	public static int TIMEOUT_LENGTH = 1800;
	/** Licensed evaluation devices: a licence figure, 0 here */
	public static int EVALUATION_DEVICES = 0;

	public static int REPORT_GENERATION_WAIT_TIME = 0;
	public static int REPORT_EXPORT_WAIT_TIME = 0;
	public static int MAX_AUTOMATED_REPORT_THREAD_COUNT = 0;
	public static int ACTIVE_RPT_TABLE_COUNT = 0;
	public static int RPT_TABLE_LIFE_SPAN = 0;
	public static int BRANCH_DATA_HOUSE_KEEPING = 0;
	public static String BRANCH_DATA_ROOT = "";

	public static final String OS = System.getProperty("os.name");
	/** The web console's working folder */
	public static final String INSTALLATION_PATH = new File("").getAbsolutePath();

	public static class GENERAL {
		public static final String[] LOG_MODES_ID = { "normalized", "raw" };
		public static final String[] LOG_MODES = { "Normalized", "Raw" };
		public static final String[] RECORDS_PER_PAGE_ID = { "10", "20", "50", "100" };
		public static final String[] RECORDS_PER_PAGE = { "10", "20", "50", "100" };
	}

	public static class REPORTING {
		public static final int RECORDS_PER_PAGE = 50;
		public static final int TOP_N = 10;
	}

	public static class DASHBOARD {
		public static final String[] STATISTIC_LABELS = { "Events", "Attacks", "Viruses", "Traffic" };
	}

	public static class UNHANDLED_LOG {
		/** [0] device logs, [1] SNMP traps: the collector's unprocessable file prefixes */
		public static final String[] LOG_TYPES = { "unhandled", "unparsed" };
	}

	public static class CORRELATION {
		public static final String[] CORR_STATUS = { "Active", "Inactive" };
	}
}
