package com.lanverix.syslogd.constant;

import java.io.File;
import java.util.Hashtable;

/**
 * Long list of global variables that needs to be initiated at launch time so that they can be accessed anytime
 * thereafter. <br> These are mostly static variables which reduces least impact on performance.
 */
@SuppressWarnings("squid:S1444")
public final class SyslogdConstant {
    /**
     * LOG_DEBUG : Debug Messages.
     */
    public static boolean LOG_DEBUG = true;
    /**
     * LOG_ERROR : Error Messages.
     */
    public static boolean LOG_ERROR = true;

    /**
     * Size of the database connection pool.
     */
    public static int DB_POOL_SIZE = 50;

    /**
     * IP address of database server.
     */
    public static String DB_HOST = "localhost";

    /**
     * port number of database server.
     */
    public static String DB_PORT = "3306";

    /**
     * Threadpool size for processing UDP packets/Syslog messages.
     */
    public static int THREAD_POOL_SIZE = 1500;

    /**
     * Host is not classified as inbound or outbound.
     */
    public static int TRAFFIC_UNCLASSIFIED = 0;
    /**
     * Destination host is outside network.
     */
    public static int TRAFFIC_OUTBOUND = 1;
    /**
     * Source host is outside network.
     */
    public static int TRAFFIC_INBOUND = 2;
    /**
     * Source host inside network.
     */
    public static int TRAFFIC_INTRANET = 3;
    /**
     * Source host is outside network.
     */
    public static int TRAFFIC_EXTRANET = 4;
    /**
     * Constant for Syslog over UDP.
     */
    public static final String PROTOCOL_UDP = "udp";
    /**
     * Constant for Syslog over TCP.
     */
    public static final String PROTOCOL_TCP = "tcp";

    /* Folders and file names for logs that could not be handled or parsed.
    They are retried after SyslogdConstant.REMOVE_UNHANDLED_LOG_WAIT_TIME milliseconds.
    */

    public static final String UNHANDLED_LOG_FOLDER = "unprocessable//";
    /**
     * Relative to the working directory, and a different location from UNHANDLED_LOG_FOLDER.
     */
    public static final String UNHANDLED_LOG_PROCESSED_FOLDER = "..//lrw//unprocessable//pending//";
    public static final String UNHANDLED_LOGTYPE_FILENAME = "unprocessable//unhandled";
    public static final String UNPARSED_LOGTYPE_FILENAME = "unprocessable//unparsed";

    /**
     * 1000 * 60 * 15 milliseconds is 15 minutes.
     */
    public static int REMOVE_UNHANDLED_LOG_WAIT_TIME = 1000 * 60 * 15;
    public static int NORMALIZED_LOG_INSERT_WAIT_TIME = 1000;

    /**
     * Format ids that pick a date pattern; -1 means the timestamp needs no parsing.
     */
    public static final int SDF_NOT_REQUIRED = -1;
    public static final int SDF_yyyy_dash_MM_dash_dd_space_HH_colon_mm_colon_ss = 1;
    public static final int SDF_yyyy_space_MMM_space_dd_space_HH_colon_mm_colon_ss = 2;
    public static final int SDF_MMM_space_dd_space_yyyy_space_HH_colon_mm_colon_ss = 3;
    public static final int SDF_MMM_space_dd_space_HH_colon_mm_colon_ss_space_yyyy = 4;

    /**
     * Flag used to determine whether to log Internal Host Name or IP Address.
     */
    public static boolean RESOLVE_INTERNAL_HOST = false;

    /**
     * Flag used to determine whether to log External Host Name or IP Address.
     */
    public static boolean RESOLVE_EXTERNAL_HOST = false;

    /**
     * Public accessible set of IP ranges for the intranet.<br>
     * First entry in the array is startIP address and second is end IP address.
     */
    public static String[] INTRANET_IP_LIST = null;

    /**
     * Unclassified hosts will have classificationID=0.
     */
    public static final String ASSET_UNCLASSIFIED = "0";

    /**
     * This hashtable stores the host IP against classification ID.
     */
    public static Hashtable<String, String> htClassification = null;

    /**
     * Used to determine whether to process the device traffic or not.
     */
    public static int IGNORE_DEVICE_ACTION = 1;

    /**
     * File extension of files where normalized log messages are stored in the beginning.
     */
    public static String IN_PROGRESS_NORMALIZED_SYSLOG_FILE_EXTENSION;
    /**
     * File extension of files where normalized log messages are stored once complete.
     */
    public static String COMPLETED_NORMALIZED_SYSLOG_FILE_EXTENSION;
    /**
     * Interval after which Files which stored the normalized log messages is renamed to indicate the completion of
     * storing messages in that file.
     */
    public static int NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL;
    /**
     * Output folder for the place where normalized log messages are stored.
     */
    public static String NORMALIZED_SYSLOG_OUTPUT_PATH;

    static {
        // Files keep the in-progress extension while being written and get the completed one once
        // the rename interval has passed.
        IN_PROGRESS_NORMALIZED_SYSLOG_FILE_EXTENSION = ".prc";
        COMPLETED_NORMALIZED_SYSLOG_FILE_EXTENSION = ".log";
        // No unit is stated here.
        NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL = 30;
        // Built with the platform separator, e.g. "../SYSLOG/" on Unix and "..\SYSLOG\" on
        // Windows.
        NORMALIZED_SYSLOG_OUTPUT_PATH = ".." + String.valueOf(File.separatorChar) + "SYSLOG"
                + String.valueOf(File.separatorChar);
    }

    /**
     * Size limits of the cache of recent DNS lookups.
     */
    public static int DNS_CACHE_SIZE = 500000;
    /**
     * Number of entries dropped at once when the cache reaches DNS_CACHE_SIZE, a tenth of it.
     */
    public static int DNS_CACHE_REMOVAL_SIZE = 50000;

    /**
     * Boxed values, so they can be used directly as map keys or values.
     */
    public static Integer DEVICE_LOG = new Integer(0);
    public static Integer HOST_LOG = new Integer(1);

    /**
     * Whether raw logs are backed up.
     */
    public static boolean BACKUP_RAWLOG = false;

    public static int RAW_LOG_INSERT_WAIT_TIME = 1000;
    /**
     * Raw log files, their zipped, encrypted and hash companions differ only by these extensions.
     */
    public static final String RAW_LOG_FILE_EXTENSION = ".log";
    public static final String RAW_LOG_ZIP_FILE_EXTENSION = ".zip";
    public static final String ENCRYPTED_RAW_LOG_FILE_EXTENSION = ".ezip";
    public static final String TIME_PATTERN = "HHmm";
    public static final String DATE_PATTERN = "yyyyMMdd";
    public static final String RAW_LOG_SUFFIX = ".log";
    public static final String MD5_FILE_EXTENSION = ".hs";
    /**
     * Indexes 0 to 12 into one array of file name parts; each must stay unique and the array needs
     * at least 13 slots.
     */
    public static final int DATE_KEY = 0;
    public static final int TIME_KEY = 1;
    public static final int LOG_FILE_NAME = 2;
    public static final int LOG_FULL_PATH = 3;
    public static final int ZIP_FILE_NAME = 4;
    public static final int ZIP_FULL_PATH = 5;
    public static final int ENCRYPTED_ZIP_FILE_NAME = 6;
    public static final int ENCRYPTED_ZIP_FULL_PATH = 7;
    public static final int MD5_FILE_NAME = 8;
    public static final int MD5_FULL_PATH = 9;
    public static final int DEVICE_IP = 10;
    public static final int ROOT_PATH = 11;
    public static final int DAY = 12;
    /**
     * Milliseconds, 2 seconds.
     */
    public static int SEND_BUFFER_INTERVAL = 2000;
    public static int MAX_BUFFER_LIMIT = 50000;
    public static int INIT_THREAD_POOL_SIZE = 10;
    public static int SNMP_TRAP_PORT = 162;
    public static String SNMP_CLASS_PARSER = "com.lanverix.syslogd.parser.SnmpParser";
    /**
     * Despite the name this holds milliseconds: 1000 * 60 * 5 is 5 minutes.
     */
    public static int SNMP_WALKER_RUN_INTERVAL_MINUTES = 1000 * 60 * 5;
    /**
     * Default buffer size for the data being sent using UDP.
     */
    public static final int DEFAULT_UDP_LISTENER_BUFFER_SIZE = 5 * 1024;
}
