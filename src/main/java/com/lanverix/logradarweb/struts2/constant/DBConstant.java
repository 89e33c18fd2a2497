package com.lanverix.logradarweb.struts2.constant;

/**
 * <p>Title : DBConstant</p>
 * The configuration tables that the configuration export and import carry.
 */
public class DBConstant {

	public static final String[] DEFAULT_IMPORT_EXPORT_CONF = { Tables.SYS.ADMIN, Tables.SYS.CONFIG, Tables.ADM.GROUP,
			Tables.ADM.GROUPROLE, Tables.SYS.CLASSIFICATION, Tables.MGMT.GROUP_INFO, Tables.MGMT.DEVICE_INFO,
			Tables.MGMT.PORT, Tables.CORR_MGMT.IP, Tables.CORR_MGMT.PORTS, Tables.CORR_MGMT.KEYWORD_CAT,
			Tables.CORR_MGMT.KEYWORD_LIST, Tables.CORR_MGMT.RELATED_KEYWORD, Tables.CORR_MGMT.KEYWORD_REL_KEYWORD,
			Tables.CORRELATION.MAIN, Tables.CORRELATION.RULE, Tables.CORRELATION.ALERT_REC,
			Tables.RPT.SCHEDULED_SCHEDULER, Tables.RPT.SCHEDULED_REPORTER, Tables.RPT.SCHEDULED_REPORTER_PARAM };

	/** Tables of an imported file that are not restored */
	public static final String[] IGNORED_TABLES = { Tables.SYS.LICENSE };
}
