/*
 * Prints timestamped debug lines to standard output and error lines to standard error, each only
 * when its SyslogdConstant flag is on; the class cannot be instantiated.
 */
package com.lanverix.syslogd.util;

import com.lanverix.syslogd.constant.SyslogdConstant;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LoggingUtil {
	
	/**
	 * The HH pattern is a 24-hour clock.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	
	private LoggingUtil() {}
	
	public static void Log_Debug(String debugMsg) {
		if (SyslogdConstant.LOG_DEBUG) {
			System.out.println(dateFormat.format(new Date()) + " [DEBUG] " + debugMsg);			
		}
	}
	
	public static void Log_Error(String errorMsg) {
		if (SyslogdConstant.LOG_ERROR) {
			System.err.println(dateFormat.format(new Date()) + " [ERROR] " + errorMsg);
		}
	}

}
