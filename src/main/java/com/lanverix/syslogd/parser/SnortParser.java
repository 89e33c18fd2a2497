/*
 * Parses one Snort alert line received as syslog, then either emits it as a record or stores it as
 * unparseable. The syslog timestamp carries no year, so the constructor trims the message and
 * records the current year. parse2 tries the two static patterns in order, the first for alerts
 * with ports and the second for address-only alerts, and fills the fields from the first one that
 * matches at the start of the line. An exception while filling the fields also sends the line to
 * unparseable storage.
 */
package com.lanverix.syslogd.parser;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnortParser extends Parser {

	private String[] syslogFields = (String[])DEFAULT_SYSLOG.clone();
	
	private static final String logType = "ids";
	private static Pattern[] patterns = new Pattern[2];
	private String message = "";
	private String host = "";
	private String year;
	
	static {
		
		patterns[0] = Pattern.compile("<(\\d{1,3})>(\\w+\\s+\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2})\\s.*:\\s\\[(\\d+:\\d+:\\d+)]\\s" +
								   "(.*)\\s\\[Priority:\\s" +
								   "(\\d+)\\]:\\s" + 
								   "\\{(.*)\\}\\s" +
								   "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}):(\\d{1,5})\\s->\\s" +
								   "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}):(\\d{1,5})");
		
		// This pattern has no ports, so a line with ports fails here, because a colon follows the
		// address.
		patterns[1] = Pattern.compile("<(\\d{1,3})>(\\w+\\s+\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2})\\s.*:\\s\\[(\\d+:\\d+:\\d+)]\\s" +
				   "(.*)\\s\\[Priority:\\s" +
				   "(\\d+)\\]:\\s" + 
				   "\\{(.*)\\}\\s" +
				   "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\s->\\s" +
				   "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})");		
			
	}
	

	
	public SnortParser(String host, String message) {
		this.host = host;
		this.message = message.trim();
		this.year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
	}
	
	@Override
	public void parse2() {
		int[] pri;
		Matcher m = null;
		boolean found = false;
		
		try {
			for (int i = 0; i < patterns.length; i++) {
			
				m = patterns[i].matcher(this.message);
				
				// found keeps the result of the last attempt, so after the loop it is false only
				// when neither pattern matched.
				if (false == (found = m.lookingAt()))
					continue;
				
				pri = super.toByteAndBit(Integer.parseInt(m.group(1)));
			
				syslogFields[0] = this.host;
				syslogFields[30] = this.message;	
				syslogFields[1] = String.valueOf(pri[1]);
				syslogFields[2] = String.valueOf(pri[0]);
				syslogFields[26] = super.parseDate(year + " " + m.group(2), 2);
				syslogFields[25] = m.group(3);
				syslogFields[21] = m.group(4).replace("\"","");
				syslogFields[3] = super.resolveProtocol(m.group(6));
				syslogFields[23]=logType;
				
				String[] temp= null;
				// For example, ID 1:2003:5 gives 2003, which is appended to the reference text in
				// field 22; an ID with another shape leaves field 22 at its default.
				temp=m.group(3).split(":");
				if(temp!=null && temp.length==3)
				{
					
					syslogFields[22]="https://support.vendor.example/lr_assist/Servlet?cmd=searchSnort&searchType=searchID&txtID="+temp[1];
					
				}
				
				if (i == 0) { /* group(7) <source_ip> -> group(9) <dest_ip> */ 
					syslogFields[5] = m.group(7);
					syslogFields[6] = super.resolveHost(m.group(7));
					syslogFields[7] = m.group(9);
					syslogFields[8] = super.resolveHost(m.group(9));
					syslogFields[11] = m.group(8);
					syslogFields[12] = m.group(10);
					syslogFields[15] = super.classifyIp(m.group(9));
					syslogFields[29] = String.valueOf(super.getTrafficDirection(m.group(7), m.group(9)));
					
				} else { /* group(7) <source_ip> -> group(8) <dest_ip> */
					syslogFields[5] = m.group(7);
					syslogFields[6] = super.resolveHost(m.group(7));
					syslogFields[7] = m.group(8);
					syslogFields[8] = super.resolveHost(m.group(8));
					syslogFields[15] = super.classifyIp(m.group(8));					
					syslogFields[29] = String.valueOf(super.getTrafficDirection(m.group(7), m.group(8)));
					
				}
				super.emitSyslog(syslogFields);
				
				break;
				
			} // for
			
			if (found == false)
				super.storeUnparseableLog(host, message);
			
		} catch(Exception e) {
			super.storeUnparseableLog(host, message);
		}
	
	}

}
