package com.lanverix.correlation.handler;

import com.lanverix.correlation.dto.RuleCorrelationDTO;
import com.lanverix.logging.core.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHandler {
	
	/**
	 * A shared SimpleDateFormat is not thread-safe, so every use of it is synchronized.
	 * The pattern "HH" gives a 24-hour clock.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	
	private static String formatNow(){
		synchronized (dateFormat) {
			return dateFormat.format(new Date());
		}
	}
	
	public static void Log_Debug(String strDebugMsg){
		
		// Debug output goes through the RuleCorrelationDTO logger, not the LogHandler logger.
		Logger.getLogger(RuleCorrelationDTO.class).debug(formatNow() + "  " + strDebugMsg);	
	}
	
	public static void Log_Error(String strErrorMsg){
		
		Logger.getLogger(LogHandler.class).error(formatNow() + " [ERROR] " + strErrorMsg);
	}
	

}
