package com.lanverix.syslogd.constant;

public class SnmpConstants {

    public static String PROPERTIES_FILE = "snmp.properties";
    /*----------------------------------------------
      Keys being used in the properties objects
    ------------------------------------------------*/
    /**
     * Default value is false if not pass with properties objects.
     */
    public static boolean COLLECT_STATISTICS = false;
    /**
     * Prefix of the enterprises subtree; OIDs under it are device specific.
     */
    public static String DEVICE_SPECIFC_KEY = "1.3.6.1.4.1";
    /**
     * In milliseconds: 3600000 is one hour.
     */
    public static int STATISTICS_DB_UPDATER_RUN_INTERVAL = 3600000;
    /**
     * Default value is 80%.
     */
    public static int STATISTICS_PERCENTAGE_TO_BE_FILETERED = 80;

    /**
     * Key shared by entries that are not tied to one OID.
     */
    public static final String COMMON_OID_KEY = "-";

    public static class PRIORITY {
        public static final int NOT_LOAD = 0;
        public static final int LOAD = 1;
        /**
         * A char, not an int, so it compares against a single character of a flag string rather
         * than against NOT_LOAD or LOAD.
         */
        public static final char IGNORED = '1';
    }

}
