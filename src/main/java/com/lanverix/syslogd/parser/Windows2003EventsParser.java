/*
 * Turns one Windows event syslog line into the inherited fields array and emits it. parse2 loads
 * the type codes, matches the line against a general pattern, and copies its groups into fixed
 * slots. For some categories it then scans the message text for a source address before calling
 * emitSyslog. Any failure, including no match, ends in storeUnparseableLog with the host and the
 * raw line.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;

import java.util.regex.Matcher;

public class Windows2003EventsParser extends WindowsXPEventsParser {

	public Windows2003EventsParser(String source, String rawLog) {
		super(source, rawLog);

	}

	@Override
	public void parse2() {
		try {
			String host = this.host;
			Matcher generalMatcher;
			String sourceHost;
			String catalyst;
			String subcatalyst;
			String msRawLog;
			String severity;
			String category;
			String sourceIp;
			String timestampDate;
			String logType;
			String eventId;
			String eventType;
			String user;
			String message;
			
			
			/* init string type codes from constant (kiwi type codes) */
			initTypeCodes();

			/* formatted raw log parsed from general regex */
			generalMatcher = PatternsConstant.WindowsEvent.windows2003EventGeneralRegex
					.matcher(this.rawLog);

			// lookingAt anchors the pattern at the first character but lets trailing text go
			// unmatched.
			if (generalMatcher.lookingAt() ) {
				sourceHost = generalMatcher.group(2);
				logType = generalMatcher.group(3);
				sourceIp = this.hasRawLogKey(generalMatcher.group(4));
				catalyst = this.mapSource(generalMatcher.group(5));
				timestampDate = generalMatcher.group(7);
				eventId = generalMatcher.group(8);
				user = generalMatcher.group(10);
				eventType = this.mapEventType(generalMatcher.group(12));
				category = generalMatcher.group(14);
				message = generalMatcher.group(15);
				severity = generalMatcher.group(1);
				subcatalyst = eventId;
				msRawLog = this.rawLog;
				
				fields[1] = sourceIp;
				fields[2] = severity;
				fields[26] = formatDate(timestampDate);
				fields[27] = formatTimestamp(this.receivedTime);
				fields[0] = host;
				fields[30] = msRawLog.trim();
				fields[23] = logType.toLowerCase();
				fields[24] = subcatalyst;				
				fields[33] = user;
				fields[4] = eventType;				//Kiwi Type Code
				fields[21] = message.trim();
				fields[29] = catalyst;
				fields[32] = category;
				fields[6] = sourceHost;
				
				

				
					// The category is taken straight from group 14 and compared without regard to
					// case. Categories not named here are emitted with no source-address lookup in
					// the message. If group 14 or 15 took no part in the match, these calls throw
					// and the catch stores the line as unparseable.
					if(category.equalsIgnoreCase("Logon/Logoff")){
							parseLogonSource(message.trim());
					}else if (category.equalsIgnoreCase("Account Logon") || category.equalsIgnoreCase("Devices") || category.equalsIgnoreCase("Disk")){
							parseAccountSource(message.trim());
					}
					
				emitSyslog(fields);
			} else {
				// Thrown only to reach the catch below, so an unmatched line is stored as
				// unparseable in the same way as a line that fails partway through.
				throw new ParserException("Unsupported raw logs in events2003Parser" , "t1");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			this.storeUnparseableLog(this.host, this.rawLog);
		}
	}
	/**
	 * Fills slot 5, and slot 11 when a port is present, from the message. The address-and-port
	 * alternative in groups 1 and 2 wins over the bare address in group 3. Errors are printed and
	 * swallowed, so the caller still emits.
	 */
	private void parseLogonSource(String message) {
	
		try {
		
			Matcher sourceMatcher;
			
			sourceMatcher = PatternsConstant.WindowsEvent.sourceIpAndPortRegex.matcher(message);
				
			if (sourceMatcher.lookingAt()) {
				String sm1 = sourceMatcher.group(1);
				String sm2 = sourceMatcher.group(2);
				String sm3 = sourceMatcher.group(3);

				if (sm1 != null) {	
					fields[5] = (sm1 != null)?sm1:fields[5];
					fields[11] = (sm2 != null)?sm2:fields[11];
				} else if (sm3 != null) {
					fields[5] = (sm3 != null)?sm3:fields[5];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-group variant: a non-null group 1 replaces slot 5, and otherwise slot 5 is left as it
	 * was. Errors are printed and ignored.
	 */
	private void parseAccountSource(String message2) {

		try {
		
			Matcher sourceMatcher;
			
			sourceMatcher = PatternsConstant.WindowsEvent.sourceIpRegex.matcher(message2);
				
			if (sourceMatcher.lookingAt()) {
				String sm5 = sourceMatcher.group(1);
				
				fields[5] = (sm5 != null)?sm5:fields[5];
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
