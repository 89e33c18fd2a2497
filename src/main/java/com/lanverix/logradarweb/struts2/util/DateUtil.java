package com.lanverix.logradarweb.struts2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>Title : DateUtil</p>
 * Date formatting, parsing and day arithmetic of the web console.
 */
public class DateUtil {

	public static String getTodayDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static Date convertString2Date(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date);
	}

	/** Whole days from the first date to the second */
	public static long dateDifferenceInDays(Date from, Date to) {
		return (to.getTime() + TimeZone.getDefault().getOffset(to.getTime()) - from.getTime() - TimeZone.getDefault().getOffset(from.getTime())) / (24L * 60 * 60 * 1000);
	}

	public String format(Date date, String pattern) {
		return formatDate(date, pattern);
	}

	public String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The date moved by the given number of days, formatted */
	public String formatDateWithOffset(Date date, String pattern, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, days);
		return formatDate(calendar.getTime(), pattern);
	}

	public String addDays(Date date, String pattern, int days) {
		return formatDateWithOffset(date, pattern, days);
	}

	/** A folder date (e.g. 20260101 for yyyyMMdd) as a number; -1 when it does not parse */
	public int toDateValue(String folderDate, String pattern) {
		try {
			return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(convertString2Date(folderDate, pattern)));
		} catch (ParseException e) {
			return -1;
		}
	}
}
