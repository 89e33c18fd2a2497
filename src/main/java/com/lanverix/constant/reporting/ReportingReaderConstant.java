/*
 * Strings for reading aggregated reports: a Windows-style relative folder path, separators for
 * chart column keys and detail names, and the instant-report type names.
 */
package com.lanverix.constant.reporting;

public class ReportingReaderConstant {

    public static String AGGREGATED_REPORT_FILE_PATH = "..\\AGGREGATED_REPORT";
    public static String REPORT_CHART_COLUMN_KEY_SEPARATOR = "/";
    public static String REPORT_DYNAMIC_DETAIL_NAME_SEPARATOR = "<@_@>";
    
    public static final String INSTANT_REPORT_TYPE_ON_DEMAND    = "on_demand";
    public static final String INSTANT_REPORT_TYPE_COMPLIANCE   = "compliance";
    
}
