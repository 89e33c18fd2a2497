package com.lanverix.correlation.handler;

import com.lanverix.correlation.dto.RuleCorrelationDTO;
import com.lanverix.logging.core.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHandler {
	
	/**
	 * A shared SimpleDateFormat is not thread-safe, so concurrent logging calls can garble
	 * timestamps. The pattern "hh" gives a 12-hour clock with no AM/PM marker.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
	
	public static void Log_Debug(String strDebugMsg){
		
		// Debug output goes through the RuleCorrelationDTO logger, not the LogHandler logger.
		Logger.getLogger(RuleCorrelationDTO.class).debug(dateFormat.format(new Date()) + "  " + strDebugMsg);	
	}
	
	public static void Log_Error(String strErrorMsg){
		
		Logger.getLogger(LogHandler.class).error(dateFormat.format(new Date()) + " [ERROR] " + strErrorMsg);
	}
	

}
