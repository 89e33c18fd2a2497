/*
 * Naming, location and status constants for forensic reports; the archive path is relative, points
 * one folder above the working directory, and ends in a separator.
 */
package com.lanverix.constant.forensic;

import com.lanverix.constant.aggregator.AggregationConstant;

import java.io.File;

public class ForensicConstants {

    public static final String REPORT_PREFIX = "frc_";
    public static final String REPORT_SUFFIX = "_report";
    /** result files, in the console's working folder */
    public static final String REPORT_PATH = "forensic";
    /** the aggregator's per-device archives */
    public static final String ARCHIVE_PATH = ".." + File.separator + AggregationConstant.AGGREGATED_SYSLOG + File.separator;
    
    /**
     * Three distinct status codes: -1 for failure, 0 for in progress and 100 for completed.
     */
    public static final int STATUS_FAIL         = -1;
    public static final int STATUS_COMPLETED    = 100;
    public static final int STATUS_IN_PROGRESS  = 0;
    
}
