/*
 * Holds the database table names as string constants, grouped into nested static classes whose
 * constants share a table-name prefix. DAO code builds SQL text by concatenating these names, as
 * AdminActionDAO does with ADM and SYS. The strings are compile-time constants, so Java copies
 * their values into each class that uses them. After a value is changed, every dependent class
 * must be recompiled or it keeps the old name.
 */
package com.lanverix.logradarweb.struts2.constant;

/*
 * List of constants used for table names.
 */

public class Tables {

    /**
     * Every nested class holds only public static final String fields and is never instantiated,
     * so each group works as a namespace, e.g. Tables.ASD.DATA.
     */
    public static class ASD {
        public static final String DATA = "asd_data";
        public static final String SUBDATA = "asd_subdata";          
    }
    
    /**
     * The BRANCH_INFO value carries no "info" suffix although its siblings do, so the table name
     * cannot be derived from the constant name.
     */
    public static class MGMT {

        public static final String PORT = "mgmt_port";
        public static final String DEVICE_INFO = "mgmt_deviceinfo";
        public static final String GROUP_INFO = "mgmt_groupinfo";
        public static final String DATA_MAINTENANCE = "mgmt_datamaintenance";
        public static final String BRANCH_INFO   = "mgmt_branch";
    }
    
    /**
     * Keyword tables here are kept apart from the RULE keyword tables below; the prefixes differ
     * ("corr_mgmt_" vs "rule_").
     */
    public static class CORR_MGMT
    {
    	public static final String IP = "corr_mgmt_ip";
    	public static final String PORTS = "corr_mgmt_port";
    	public static final String KEYWORD_CAT = "corr_mgmt_keyword_ctg";
    	public static final String KEYWORD_LIST = "corr_mgmt_keyword";
    	public static final String RELATED_KEYWORD = "corr_mgmt_related_keyword";
    	public static final String KEYWORD_REL_KEYWORD = "corr_mgmt_keyword_rel_keyword";
    }
    
    public static class CORRELATION
    {
    	public static final String MAIN = "corr_main";
    	public static final String ACTION = "corr_action";
    	public static final String ALERT_REC = "corr_alert_rec";
    	public static final String RULE = "corr_rule";
    }
    
    public static class DASHBOARD
    {
    	public static final String MAIN = "dashboard_summary";
    }
    
    /**
     * Each rule attribute has its own table, and every one starts with "rule_".
     */
    public static class RULE
    {
    	public static final String MAIN = "rule_main";
    	public static final String EXT_CODE = "rule_ext_code";
    	public static final String DEVICE = "rule_device";
    	public static final String SRC_IP = "rule_src_ip";
    	public static final String DEST_IP = "rule_dest_ip";
    	public static final String SRC_HOST = "rule_src_host";
    	public static final String DEST_HOST = "rule_dest_host";
    	public static final String SRC_PORT = "rule_src_port";
    	public static final String DEST_PORT = "rule_dest_port";
    	public static final String PCK_SENT = "rule_pck_sent";
    	public static final String PCK_REC = "rule_pck_rec";
    	public static final String BYTE_SENT = "rule_byte_sent";
    	public static final String BYTE_REC = "rule_byte_rec";
    	public static final String KEYWORD = "rule_keyword";
    	public static final String KEYWORD_CTG = "rule_keyword_ctg";
    	public static final String LOG_SEV = "rule_log_sev";
    	public static final String RELATED_KEYWORD = "rule_related_keyword";
    	public static final String PATTERN = "rule_pattern";
    	public static final String PREDEFINED_SETTINGS = "rule_predefined_settings";
    	public static final String USERNAME = "rule_username";
    }

    public static class RPT
    {
    	public static final String MASTER = "rpt_master";
    	public static final String MASTER_PARAM = "rpt_master_param";
    	public static final String EXPORT_STATUS = "rpt_export_status";
    	public static final String EXPORT_STATISTICS = "rpt_export_statistics";
    	public static final String GENERATION_STATISTICS = "rpt_generation_statistics";
    	public static final String SCHEDULED_REPORTER = "rpt_scheduled_reporter";
    	public static final String SCHEDULED_REPORTER_PARAM = "rpt_scheduled_param";
    	public static final String SCHEDULED_SCHEDULER = "rpt_scheduled_scheduler";
    	public static final String SCHEDULED_STATUS = "rpt_scheduled_status";
    	public static final String CATEGORY = "rpt_category";
    	public static final String SCHEDULED_LOG = "rpt_scheduled_log";

    }
    
    public static class FRC
    {
    	public static final String MAIN = "frc_main";
    	public static final String CRIT = "frc_crit";
    }
    
    /**
     * AdminActionDAO reads AUDIT_TRAIL for session listings, housekeeping and exports. It joins
     * ROLE with GROUPROLE on roleid to grant action links.
     */
    public static class ADM
    {
    	public static final String GROUP = "adm_group";
    	public static final String GROUPROLE = "adm_grouprole";
    	public static final String AUDIT_TRAIL = "adm_audittrail";
    	public static final String ROLE = "adm_role";
    	/**
    	 * The constant name says LOG but the table is "adm_audittrail_backup_file". AdminActionDAO
    	 * stores one row per exported audit archive here, with delete_date and file_path columns.
    	 */
    	public static final String AUDIT_TRAIL_LOG = "adm_audittrail_backup_file";
    }
    
    /**
     * AdminActionDAO looks up ADMIN by adminid to read a user's groupid, both for the
     * administrator check and for group role grants.
     */
    public static class SYS
    {
    	public static final String ADMIN = "sys_admin";
    	public static final String LOGINATTEMPT = "sys_loginattempt";
    	public static final String CONFIG = "sys_config";
    	public static final String CLASSIFICATION = "sys_classification";
    	public static final String PWD_HISTORY = "sys_pwdhistory";
    	public static final String LICENSE = "sys_license";
    	public static final String UNHANDLED_LOGS = "sys_unhandledlog";
    }

}
