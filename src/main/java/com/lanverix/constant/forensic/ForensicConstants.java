package com.lanverix.constant.forensic;

public class ForensicConstants {

    public static final String REPORT_PREFIX = "frc_";
    public static final String REPORT_SUFFIX = "_report";
    
    /**
     * Failure is negative so it never collides with in-progress (0) or completed (100).
     */
    public static final int STATUS_FAIL         = -1;
    public static final int STATUS_COMPLETED    = 100;
    public static final int STATUS_IN_PROGRESS  = 0;
    
}
