/*
 * Shared settings for the aggregator: type labels, extensions for each stage a file passes
 * through, property file names, folder paths, retry limits, buffer sizes, record separators and
 * database connection values. The fields not marked final are plain mutable statics with default
 * values, so any code in the process can reassign them and every reader sees the new value. The
 * folder paths are relative to the working directory.
 */
package com.lanverix.constant.aggregator;

import java.io.File;

public class AggregationConstant {
	public final static String AGGREGATED_SYSLOG = "AGGREGATED_SYSLOG";
	public final static String AGGREGATED_REPORT = "AGGREGATED_REPORT";
	
	/**
	 * Each stage extension is a distinct suffix, so a file's stage shows in its name;
	 * COMPLETED_FILE_EXTENSION and COMPLETED_DETAIL_FILE_EXTENSION both use ".log".
	 */
	public final static String IN_PROGRESS_FILE_EXTENSION = ".prc";
	public final static String TEMP_FILE_EXTENSION = ".temp";
	public final static String COMPLETED_FILE_EXTENSION = ".log";
	public final static String COMPRESSING_FILE_EXTENSION = ".c";
	public final static String COMPRESSED_FILE_EXTENSION = ".zip";
	
	public final static String AGG_PROPERTIES_FILE_NAME = "aggregator.properties";
	public final static String COL_PROPERTIES_FILE_NAME = "ssvr.properties";
	public static String TICKET_FILE_NAME = ""; 
	
	/**
	 * Built with File.separator and ending in a separator, so a file name can be appended
	 * directly; on Unix this is "../SYSLOG/".
	 */
	public static String NORMALIZED_SYSLOG_FILE_PATH = ".." + File.separator + "SYSLOG" + File.separator;
	/**
	 * Starts as null, as does AGGREGATOR_CLASS_NAME; readers get null until some code assigns a
	 * value.
	 */
	public static String AGGREGATED_SYSLOG_FILE_PATH = null; 
	public static String AGGREGATED_REPORT_FILE_PATH = ".." + File.separator + "AGGREGATED_REPORT" + File.separator;
	public static String[] AGGREGATOR_CLASS_NAME = null;
	
	public static int TICKET_RETRY_LIMIT = 10;
	public static int NUMBER_OF_LOG_PER_BATCH = 1000;
	public static int WAIT_TIME = 200;
	
	public final static String REPORT_AGGREGATION_FILE_EXTENSION = ".rpt";
	/**
	 * These separators are each a different character, but MEASURE_GROUP_SEPARATOR and
	 * DETAIL_VALUE_GROUP_SEPARATOR are both ",".
	 */
	public final static String KEY_MEASURE_SEPARATOR = "\t";
	public final static String COLUMN_KEY_SEPARATOR = "~";
	public final static String MEASURE_GROUP_SEPARATOR = ",";
	public final static String MEASURE_VALUE_SEPARATOR = "-";
	
	public static int INTERVAL_FLUSH = 25000;
	public static int BUFFER_SIZE = 25000;
	public static int FILE_RENAME_RETRY_LIMIT = 3;
	public static int FILE_REMOVAL_RETRY_LIMIT = 3;
	
	public static int DETAIL_WRITER_BUFFER = 10;
	public static int MAX_DETAIL_INDEX_POINTERS_SET = 50;
	public static int INTERVAL_FLUSH_DETAIL_INDEX_POINTERS_SET = 10000;

	public final static String FILENAME_SEPARATOR = "_";
	public final static String DETAIL_KEY_VALUE_SEPARATOR = "=";
	/**
	 * Contains "~", the same character as COLUMN_KEY_SEPARATOR, as part of a longer token.
	 */
	public final static String DETAIL_KEY_GROUP_SEPARATOR = "<~@~@~>";
	public final static String DETAIL_VALUE_GROUP_SEPARATOR = ",";
	public final static String DETAIL_DEFAULT_NAME = "detail_";
	public final static String MASTER_INDEX_DEFAULT_NAME = "master_index_";
	public final static String DETAIL_INDEX_DEFAULT_NAME = "detail_index_";
	
	public final static String COMPLETED_DETAIL_FILE_EXTENSION = ".log";
	
	/**
	 * The port is held as a String, not an int, and the default host is the loopback address.
	 */
	public static int DB_POOL_SIZE = 3;
	public static String DB_HOST = "127.0.0.1";
	public static String DB_PORT = "59365";
}
