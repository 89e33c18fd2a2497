/*
 * Shared constants for database access: a local host address and port, SQL sort keywords, the
 * names of three JDBC connection pools, and a URL suffix that requests UTF-8.
 */
package com.lanverix.constant.database;

public class DatabaseConstant {

    public static final String DB_HOST              = "127.0.0.1";
    public static final String DB_PORT              = "59365";

    /**
     * Spelled exactly as the SQL ordering keywords.
     */
    public static final String SORTING_METHOD_ASC  = "ASC";
    public static final String SORTING_METHOD_DESC = "DESC";

        
    /** JDBC CONNECTION POOL NAME **/
    public static final String DEFAULT_POOL_ID       = "jdbc:lr:driver";
    public static final String MIB_POOL_ID       = "jdbc:lr:mib";
    public static final String AGG_POOL_ID       = "jdbc:lr:agg";
    
    /** JDBC CONNECTION SUPPORT **/
    public static final String UNICODE_SUPPORT = "?useUnicode=true&characterEncoding=UTF8";
}
