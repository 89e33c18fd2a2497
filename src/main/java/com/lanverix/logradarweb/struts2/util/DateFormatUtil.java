package com.lanverix.logradarweb.struts2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * <p>Title : DateFormatUtil</p>
 * Rewrites a date text from one pattern into another.
 */
public class DateFormatUtil {

	/** The value in the new pattern; the value unchanged when it does not match the old one */
	public static String changeDateTimeFormat(String value, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
		} catch (ParseException e) {
			return value;
		}
	}
}
