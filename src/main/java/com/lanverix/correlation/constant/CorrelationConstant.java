/*
 * Holds the shared settings of the correlation engine: logging switches, email content types,
 * database defaults, report and config folder paths, counter timing, counter category keys, column
 * positions in a log summary row and traffic direction codes. The non-final database fields and
 * GC_MEMORY_BUFFER_IN_SECONDS are defaults that CorrelationProcess.loadProperties may overwrite
 * from correlation.properties before CorrelationMain opens its pool.
 * ACTUAL_GC_MEMORY_BUFFER_IN_SECONDS (3 + 1 = 4) and RULE_HANDLER_MEMORY_BUFFER (900 + 3 = 903)
 * are worked out once, when the class is initialized.
 */
package com.lanverix.correlation.constant;

public class CorrelationConstant {
	// DEBUG MODE GLOBAL VARIABLE
	public static final boolean LOG_DEBUG = true;
	public static final boolean LOG_ERROR = true;

	// EMAIL CONSTANTS
	public static final int EMAIL_TEXT_PLAIN = 1;
	/**
	 * CorrelationAlert passes EMAIL_TEXT_HTML to its emailer, which matches the <br> markup in its
	 * alert body.
	 */
	public static final int EMAIL_TEXT_HTML = 2;
	public static final int EMAIL_ATTACHMENT = 3;
	
	// CORRELATION ESCALATION EMAIL
	public static final String EMAIL_ESCALATION_ADDRESS = "support@vendor.example";

	// DATABASE CONSTANT
	public static int DB_POOL_SIZE = 50;
	/**
	 * CorrelationMain reads this when it creates the LR_Driver pool. A db_host entry in the
	 * properties file replaces it.
	 */
	public static String DB_HOST = "localhost";
	/**
	 * Kept as a String. loadProperties accepts a db_port value only when CorrelationUtil.isDigit
	 * approves it.
	 */
	public static String DB_PORT = "59365";

	// FILE SEPARATOR & LINE SEPARATOR
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * The separators come from the running JVM, so on a Unix-like system CONFIG_PATH becomes
	 * "../config/". Every path here is relative to the working directory.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	// TEMPORARY TRIGGERED REPORT
	public static final String TEMP_TRIGGERED_REPORT_PATH = ".." + FILE_SEPARATOR + "CORRELATION" + FILE_SEPARATOR + "TEMP" + FILE_SEPARATOR;

	// CORRELATION CONSTANTS
	public static final String CONSOLE_TRIGGERED_REPORT_PATH = ".." + FILE_SEPARATOR + "lrw" + FILE_SEPARATOR + "correlation_rule" + FILE_SEPARATOR + "REPORT"	+ FILE_SEPARATOR;
	public static final String CONFIG_PATH = ".." + FILE_SEPARATOR + "config" + FILE_SEPARATOR;
	/**
	 * Nests under the report folder as "../lrw/correlation_rule/REPORT/SUMMARY/" on Unix-like
	 * systems. CorrelationTriggeredCounter reads Correlation_Summary_Table.csv from here.
	 */
	public static final String CONSOLE_TRIGGERED_REPORT_SUMMARY_PATH = CONSOLE_TRIGGERED_REPORT_PATH + "SUMMARY" + FILE_SEPARATOR;

	// GLOBAL COUNTER CONSTANTS
	public static int GC_MEMORY_BUFFER_IN_SECONDS = 3;
	
	// X+1 - TIMEOUT BEFORE MEMORY CLEARING
	public static int ACTUAL_GC_MEMORY_BUFFER_IN_SECONDS = GC_MEMORY_BUFFER_IN_SECONDS + 1;
	
	// CONSTANT DECLARED FOR EASY REFERENCE
	public static final String GC_ALL_LOGS_PER_DEVICE = "AL";
	/**
	 * These two-letter codes only label counter categories, so each one must stay distinct.
	 */
	public static final String GC_INTERNAL_SOURCE = "IS";
	public static final String GC_EXTERNAL_SOURCE = "ES";
	public static final String GC_INTERNAL_DEST = "ID";
	public static final String GC_EXTERNAL_DEST = "ED";

	// RULE HANDLER
	public static final int RULE_HANDLER_MEMORY_BUFFER = 900 + GC_MEMORY_BUFFER_IN_SECONDS;

	// LOGSUMMARY TABLE COLUMN INDEX
	public static final int COLUMN_DEVICE_IP = 0;
	/**
	 * These are zero-based positions in a log summary row, running without gaps from 0 to 33.
	 * Changing one shifts the column its readers pick.
	 */
	public static final int COLUMN_SEVERITY = 1;
	public static final int COLUMN_FACILITY = 2;
	public static final int COLUMN_PROTOCOL = 3;
	public static final int COLUMN_STATUS = 4;
	public static final int COLUMN_SOURCE_IP = 5;
	public static final int COLUMN_SOURCE_HOST = 6;
	public static final int COLUMN_DEST_IP = 7;
	public static final int COLUMN_DEST_HOST = 8;
	public static final int COLUMN_SOURCE_INTERFACE = 9;
	public static final int COLUMN_DEST_INTERFACE = 10;
	public static final int COLUMN_SOURCE_PORT = 11;
	public static final int COLUMN_DEST_PORT = 12;
	public static final int COLUMN_SOURCE_EMAIL = 13;
	public static final int COLUMN_DEST_EMAIL = 14;
	public static final int COLUMN_CLASSIFICATION = 15;
	public static final int COLUMN_BYTES_SENT = 16;
	public static final int COLUMN_BYTES_RECEIVED = 17;
	public static final int COLUMN_PACKETS_SENT = 18;
	public static final int COLUMN_PACKETS_RECEIVED = 19;
	public static final int COLUMN_VIRUS_NAME = 20;
	public static final int COLUMN_MESSAGE = 21;
	public static final int COLUMN_URL_REFERENCE = 22;
	public static final int COLUMN_LOG_TYPE = 23;
	public static final int COLUMN_SUB_TYPE = 24;
	public static final int COLUMN_ATTACK_ID = 25;
	public static final int COLUMN_LOG_TIME = 26;
	public static final int COLUMN_UPD_TIME = 27;
	public static final int COLUMN_URL_RELATED = 28;
	public static final int COLUMN_DIRECTION = 29;
	public static final int COLUMN_RAWLOG = 30;
	public static final int COLUMN_DURATION = 31;
	public static final int COLUMN_CATEGORY = 32;
	public static final int COLUMN_USER = 33;
	
	/**
	 * These codes are strings, so any comparison must use String equality.
	 */
	public static final String TRAFFIC_UNCLASSIFIED = "0";
	public static final String TRAFFIC_OUTBOUND = "1";
	public static final String TRAFFIC_INBOUND = "2";
	public static final String TRAFFIC_INTRANET = "3";
	public static final String TRAFFIC_EXTRANET = "4";

}
