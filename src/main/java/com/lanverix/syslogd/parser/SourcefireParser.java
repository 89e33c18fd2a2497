package com.lanverix.syslogd.parser;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses Sourcefire IDS syslog lines into the shared field array and emits one record per matching
 * line; lines that match no pattern, or throw while parsing, go to the unparseable store instead.
 */
public class SourcefireParser extends Parser {

	
	/**
	 * Each parser owns a clone of DEFAULT_FIELDS, so writing fields here never changes the shared
	 * defaults; fields not set below keep their default values.
	 */
	private String[] parsedFields = (String[]) DEFAULT_FIELDS.clone();
	private final static String idsType = "ids";
	/**
	 * Order matters: the pattern with ports is tried first, because the no-ports pattern would not
	 * match a line that has ports, and the loop stops at the first match.
	 */
	private static Pattern[] patterns = new Pattern[2];
	
	static {
		/**
		 * IP not resolved
		 * <pre><code>
		 * [1] Type Code
		 * [2] Date Timestamp
		 * [3] Id
		 * [4] Msg
		 * [5] Priority Number
		 * [6] Protocol
		 * [7] Source IP
		 * [8] Source Port
		 * [9] Destination Ip
		 * [10] Destination Port
		 * </code></pre>
		 */
		patterns[0] = Pattern
				.compile("<(\\d{1,3})>(\\w+\\s+\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2})\\s.*:\\s\\[(\\d+:\\d+:\\d+)]\\s(.*)\\s\\[Priority:\\s(\\d+)\\]\\s\\{(.*)\\}\\s(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}):(\\d{1,5})\\s->\\s(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}):(\\d{1,5})");
		/**
		 * IP without ports
		 * <pre><code>
		 * [1] 	Type Code
		 * [2] 	Date Timestamp
		 * [3] 	Id
		 * [4] 	Msg
		 * [5] 	Priority Number
		 * [6] 	Protocol
		 * [7] 	Source IP
		 * [8] 	Destination Ip
		 * </code></pre>
		 */
		patterns[1] = Pattern
				.compile("<(\\d{1,3})>(\\w+\\s+\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2})\\s.*:\\s\\[(\\d+:\\d+:\\d+)]\\s(.*)\\s\\[Priority:\\s(\\d+)\\]\\s\\{(.*)\\}\\s(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\s->\\s(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})");
	}
	/**
	 * Kept trimmed by the constructor, so the anchored patterns start at the leading "<" of the
	 * priority.
	 */
	private String rawLog = "";
	private String source = "";
	private String currentYear;
	
	/**
	 * Calls rawLog.trim() without a null check, so a null rawLog throws here and never reaches
	 * parse2.
	 */
	public SourcefireParser(String source, final String rawLog){
		this.source = source;
		this.rawLog = rawLog.trim();
		// Syslog timestamps carry no year, so the year at construction time is prepended before
		// the date is parsed. A line received just after New Year but stamped in December gets the
		// new year.
		currentYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
	}
	
	@Override
	public void parse2() {
		// Stays false only if no pattern matches; the assignment inside the if keeps it true for
		// the pattern that breaks the loop.
		boolean hasMatch = false;
		Matcher m;
		try {
			for (int i=0; i<patterns.length; i++) {
				m = patterns[i].matcher(this.rawLog);
				// lookingAt anchors at the start of the line but allows trailing text, so anything
				// after the destination address is ignored.
				if ((hasMatch = m.lookingAt())) {
					
					/* TYPE CODE */
					int[] typeCode = toByteAndBit(Integer.parseInt(m.group(1)));
					
					/* SOURCE */
					parsedFields[0] = this.source;
					
					/* RAW LOG */
					parsedFields[30] = this.rawLog;
					
					/* FACILITY AND SEVERITY */
					parsedFields[1] = String.valueOf(typeCode[1]);
					// toByteAndBit returns index 0 for severity and index 1 for facility, so the
					// order of slots 1 and 2 is reversed from the array order.
					parsedFields[2] = String.valueOf(typeCode[0]);
					
					/* DATE TIMESTAMP */
					parsedFields[26] = parseDate(currentYear + ' ' + m.group(2),2);
					
					/* IDS ID */
					parsedFields[25] = m.group(3);
					
					/* MSG */
					parsedFields[21] = m.group(4).replace("\"", "");
					
					/* PROTOCOL */
					parsedFields[3] = resolveProtocol(m.group(6));
					
					/* IDS TYPE */
					parsedFields[23] = idsType;
					
                    // The id group is three colon-separated numbers, for example "1:2003:8". The
                    // middle part, 2003, becomes the lookup key. The length check guards against a
                    // different shape; split never returns null.
                    String sid[] = m.group(3).split(":");
                    if(sid != null && sid.length == 3){
                        String key = sid[1];
                        String seckey = "https://support.vendor.example/lr_assist/Servlet?cmd=searchSnort&searchType=searchID&txtID=";
                        parsedFields[22] = seckey + key;
                   }

				
					/* [1] WITH PORTS */
					if (i==0) {
						/* SOURCE IP */
						parsedFields[5] = m.group(7);
						/* SOURCE HOSTNAME */
						parsedFields[6] = resolveHost(m.group(7));
						/* DESTINATION IP */
						parsedFields[7] = m.group(9);
						/* DESTINATION HOSTNAME */
						parsedFields[8] = resolveHost(m.group(9));
						/* SOURCE PORT */
						parsedFields[11] = m.group(8);
						/* DESTINATION PORT */
						parsedFields[12] = m.group(10);
						/* COUNTRY */
						parsedFields[15] = classifyIp(m.group(9));
						/* TRAFFIC DIRECTION */
						parsedFields[29] = String.valueOf(getTrafficDirection(m.group(7),m.group(9)));
						
  				}
					/* [2] WITHOUT PORTS */
					else {
						/* SOURCE IP */
						parsedFields[5] = m.group(7);
						/* SOURCE HOSTNAME */
						parsedFields[6] = resolveHost(m.group(7));
						/* DESTINATION IP */
						parsedFields[7] = m.group(8);
						/* DESTINATION HOSTNAME */
						parsedFields[8] = resolveHost(m.group(8));
						/* COUNTRY */
						parsedFields[15] = classifyIp(m.group(8));
						/* TRAFFIC DIRECTION */
						parsedFields[29] = String.valueOf(getTrafficDirection(m.group(7),m.group(8)));
					}

					// Emitted only after every field is filled; an exception before this line
					// sends the whole line to the unparseable store, so nothing is half-emitted.
					emitSyslog(parsedFields);

					// Stops at the first match, so a line is never emitted twice even if it fits
					// both patterns.
					break;
				}
			}
			/* NO MATCHES FOUND ... NOT PARSED */
			if (!hasMatch) {
				this.storeUnparseableLog(this.source, this.rawLog);
			}
		} catch (Exception e) {
			// Any runtime failure, such as a bad number in the priority group or a failed date
			// parse, is treated the same as a non-matching line.
			this.storeUnparseableLog(this.source, this.rawLog);
		}
	}
	
	
}
