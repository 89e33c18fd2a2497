package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.logradarweb.struts2.util.DateFormatUtil;
import com.lanverix.logradarweb.struts2.util.DateUtil;

/**
 * <p>Title : ReportingManager</p>
 * The dates of a scheduled report (only what ReportingActionDAO calls).
 */
public class ReportingManager {

	/** The first day ("yyyy-MM-dd") of a data range of days ending at the scheduler's time */
	public String formatReportDate(String schedulerDatetime, int dataRange) throws java.text.ParseException {
		return new DateUtil().addDays(DateUtil.convertString2Date(schedulerDatetime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd", -dataRange);
	}

	public String formatDateOnly(String datetime) {
		return DateFormatUtil.changeDateTimeFormat(datetime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
	}
}
