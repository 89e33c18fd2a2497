/*
 * Parses Barracuda web filter syslog lines into the shared field array. parse2 routes by
 * substring: web events go to parseWebEvent, httpscan or sniff traffic to parseTraffic, repeat
 * notices are dropped, anything else is stored as unparseable. parseTraffic fills the connection
 * slots, then passes the end of group 11 to handleBlockedTraffic or handleAllowedTraffic, which
 * search the rest of the message for rule details and emit the record. parse2 catches any
 * ParserException raised along that path and stores the line as unparseable.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarracudaWebFilterParser extends Parser {
	
	private String[] fields = FIELD_TEMPLATE.clone();
	
	private String message = "";
	private String hostName = "";
	
	private long receivedMillis = 0;

	
	/**
	 * A null rawData leaves message empty, which matches no route and is stored as unparseable.
	 */
	public BarracudaWebFilterParser(String hostName, String rawData) {

		if (rawData != null)
			this.message = rawData.trim();
		
		this.hostName = hostName;
		
		receivedMillis = System.currentTimeMillis();

	}

	@Override
	public void parse2() {
		
		try {
						
			if (message.indexOf("web:") > -1) {
				parseWebEvent();
			} else if (message.indexOf("httpscan") > -1 || message.indexOf("sniff[") > -1) {
			 	parseTraffic();
			} else if (message.indexOf("last message repeated") > -1) {
				// skip
			} else {
				// unknown
				storeUnparseableLog(hostName, message);
			}
		} catch (ParserException e) {
			storeUnparseableLog(hostName, message);
		}
		
	}
	
	public void parseWebEvent() throws ParserException {

		Matcher m = PatternsConstant.BarracudaWebFilter.webRegex.matcher(message);

		if (m.lookingAt()) {
			int[] result = toByteAndBit(Integer.parseInt(m.group(1)));
			fields[1] = String.valueOf(result[1]);
			fields[2] = String.valueOf(result[0]);
			fields[26] = formatTimestamp(receivedMillis);
			fields[0] = hostName;
			fields[30] = message;
			
			fields[5] = m.group(2);
			fields[6] = resolveHost(m.group(2));
						
			fields[23] = "event";
			fields[24] = "webfilter";
			fields[21] = m.group(3);
			
			emitSyslog(fields);

		} else {
			throw new ParserException("Event Log Don't Match!", "ET1");
		}		
		
	}
	
	public void parseTraffic() throws ParserException {
		Matcher m = PatternsConstant.BarracudaWebFilter.generalTrafficRegex.matcher(message);
		// Every ParserException inside, including those from the two handlers, is rethrown with
		// code T2, so callers never see T1, BT1 or AT1.
		try {
			if (m.lookingAt()) {
				int[] result = toByteAndBit(Integer.parseInt(m.group(1)));
				fields[1] = String.valueOf(result[1]);
				fields[2] = String.valueOf(result[0]);
				fields[26] = formatTimestamp(receivedMillis);
				fields[0] = hostName;
				fields[30] = message;
				
				fields[5] = m.group(4);
				fields[6] = resolveHost(m.group(4));
				fields[7] = m.group(5);
				fields[8] = resolveHost(m.group(5));
				
				fields[29] = String.valueOf(getTrafficDirection(m.group(4), m.group(5)));
				fields[15] = String.valueOf(classifyIp(m.group(5)));
				
				fields[17] = m.group(8);
				fields[23] = "webfilter";
				
				String t = m.group(7);
				if (t.startsWith("http:")) {
					t = t.replaceFirst("http://", "");
					if (t.indexOf("/") > -1) {
						t = t.substring(0, t.indexOf("/"));
					}
					
					fields[24] = "HTTP";
					fields[28] = t;
					fields[12] = "80";
				} else if (t.startsWith("https")) {
					t = t.replaceFirst("https://", "");
					if (t.indexOf("/") > -1) {
						t = t.substring(0, t.indexOf("/"));
					}
					
					fields[24] =  "HTTPS";
					fields[28] = t;
					fields[12] = "443";
				}else if(t.indexOf(":443") > -1) {
					fields[24] =  "HTTPS";
					fields[28] = t.substring(0, t.indexOf(":"));
					fields[12] = "443";
				}
				
				// The handlers search from just after group 11, so their patterns only see the
				// rest of the line.
				int p = m.end(11);
				
				// Exact, case-sensitive comparison; any other value of group 10 goes to
				// handleAllowedTraffic.
				if ("BLOCKED".equals(m.group(10))) {
					handleBlockedTraffic(p, fields[6]);
				} else {
					handleAllowedTraffic(p, fields[6]);
				}
				
			} else {
				throw new ParserException("Traffic Don't Match!", "T1");
			}
		} catch (ParserException e) {
			throw new ParserException("Traffic Log Error!", "T2");
		}
	}

	private void handleBlockedTraffic(int start, String defaultUser) throws ParserException {
		Pattern p = PatternsConstant.BarracudaWebFilter.blockedTrafficRegex;
		Matcher m = p.matcher(message);
		if (m.find(start)) {
			fields[4] = "blocked";
			fields[21] = "Rule matched " + m.group(13) + " (Details: " + m.group(1) + ')';
			 
			fields[32] = m.group(14);
			// An empty user group falls back to defaultUser, the resolved source host from slot 6.
			if (m.group(15).length() > 0) {
				fields[33] = m.group(15);
			} else {
				fields[33] = defaultUser;
			}
			
			emitSyslog(fields);
			
		} else {
			throw new ParserException("Blocked Traffic Don't Match!", "BT1");
		}
		
	}

	private void handleAllowedTraffic(int start, String defaultUser) throws ParserException {
		Pattern p = PatternsConstant.BarracudaWebFilter.allowedTrafficRegex;
		Matcher m = p.matcher(message);
		
		if (m.find(start)) {
			
			int sniffAt = message.indexOf("sniff[");
			int scanAt = message.indexOf("httpscan");
			// A sniff marker that comes before any httpscan marker always means allowed; otherwise
			// group 4 equal to "1" marks the request blocked.
			if (sniffAt > -1 && (scanAt < 0 || sniffAt < scanAt)) {
				fields[4] = "allowed";
			} else {
				if ("1".equals(m.group(4))) {
					fields[4] = "blocked";
				} else {
					fields[4] = "allowed";
				}
			}
			fields[21] = "Rule matched " + m.group(12);
			fields[32] = m.group(13);
			if (m.group(14).length() > 0) {
				fields[33] = m.group(14);
			} else {
				fields[33] = defaultUser;
			}
			
			emitSyslog(fields);
			
		} else {
			throw new ParserException("Allowed Traffic Don't Match!", "AT1");
		}		
	}

}
