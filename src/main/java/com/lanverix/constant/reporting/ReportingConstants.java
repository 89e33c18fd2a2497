/*
 * Codes, prefixes and formats for reports: integer codes for column data types and for drill-down,
 * chart and filter kinds, category strings, chart size, and date and number patterns, including a
 * folder-date regex built from the platform separator.
 */
package com.lanverix.constant.reporting;

import java.io.File;

public class ReportingConstants {

    public static final String COLUMN_NAME_PREFIX = "col_";
    public static final String TABLE_NAME_PREFIX = "rpt_";

    /**
     * Data type codes run from 0 through 18 with no gaps or repeats, so each value identifies
     * exactly one type.
     */
    public static final int DATA_TYPE_TEXT              = 0;
    public static final int DATA_TYPE_COUNT             = 1;
    public static final int DATA_TYPE_BYTES             = 2;
    public static final int DATA_TYPE_DATE              = 3;
    public static final int DATA_TYPE_DURATION          = 4;
    public static final int DATA_TYPE_PROTOCOL          = 5;
    public static final int DATA_TYPE_HOST              = 6;
    public static final int DATA_TYPE_EMAIL             = 7;
    public static final int DATA_TYPE_PORT              = 8;
    public static final int DATA_TYPE_URL               = 9;
    public static final int DATA_TYPE_SEVERITY          = 10;
    public static final int DATA_TYPE_TRAFFIC_DIRECTION = 11;
    public static final int DATA_TYPE_HOUR              = 12;
    public static final int DATA_TYPE_STATUS            = 13;
    public static final int DATA_TYPE_DAY               = 14;
    public static final int DATA_TYPE_WINDOWS_LOG_ID    = 15;
    public static final int DATA_TYPE_VPN_USAGE_TYPE    = 16;
    public static final int DATA_TYPE_VPN_USER          = 17;
    public static final int DATA_TYPE_DECIMAL           = 18;
    
    public static final int DRILLDOWN_TYPE_DETAIL       = 0;
    public static final int DRILLDOWN_TYPE_SUBREPORT    = 1;
    
    public static final int CHART_TYPE_3D_BAR           = 0;
    public static final int CHART_TYPE_LINE             = 1;
    
    /**
     * Same two strings as in ReportingReaderConstant, so values taken from either class compare
     * equal.
     */
    public static final String INSTANT_REPORT_TYPE_ON_DEMAND    = "on_demand";
    public static final String INSTANT_REPORT_TYPE_COMPLIANCE   = "compliance";
    
    public static final String CATEGORY_ANTI_SPAM                   = "antispam";
    public static final String CATEGORY_ATTACK                      = "attack";
    public static final String CATEGORY_EVENT                       = "event";
    public static final String CATEGORY_TRAFFIC                     = "traffic";
    public static final String CATEGORY_VIRUS                       = "virus";
    public static final String CATEGORY_WEB_ACTIVITY                = "webactivity";
    public static final String CATEGORY_VPN                         = "vpn";
    public static final String CATEGORY_WINDOWS                     = "windows";
    public static final String CATEGORY_UTIL                        = "util";
    public static final String CATEGORY_PCI_DSS                     = "pci";
    public static final String CATEGORY_SOX_COBIT                   = "sox";
    public static final String CATEGORY_HIPAA                       = "hipaa";
    public static final String CATEGORY_ISO_27002                   = "iso";
    
    /**
     * Chart dimensions, 720 wide by 400 high.
     */
    public static final int CHART_WIDTH             = 720;
    public static final int CHART_HEIGHT            = 400;

    public static final String DATE_FORMAT          = "yyyy-MM-dd";
    /**
     * DecimalFormat pattern with at least one integer digit and exactly three decimals, so 0.5
     * prints as 0.500 and 12.3456 as 12.346.
     */
    public static final String MEGABYTES_FORMAT = "#0.000";
    
    /**
     * Filter codes start at 1001, above every data type code, so the two sets of codes never
     * overlap.
     */
    public static final int FILTER_BY_HOUR          = 1001;
    public static final int FILTER_BY_DAY_OF_WEEK   = 1002;
    public static final int FILTER_BY_DATE          = 1003;

    /**
     * Regex for four, two and two digits joined by separators; the backslash before each separator
     * escapes it, so on Windows the separator becomes a literal backslash and elsewhere an escaped
     * slash.
     */
    public static final String FOLDER_DATE_PATTERN = "\\d{4}\\" + File.separator + "\\d{2}\\" + File.separator + "\\d{2}";
    /**
     * Uses the same year, month and day layout as the regex above, so a folder path formatted with
     * this pattern matches it.
     */
    public static final String FOLDER_DATE_FORMAT = "yyyy" + File.separator + "MM" + File.separator + "dd";
    
    public static final int FILTER_TYPE_EQUAL       = 1;
    public static final int FILTER_TYPE_NOT_EQUAL   = 2;
}
