package com.lanverix.syslogd.parser;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses TopLayer syslog lines of two shapes, IDS alerts and device events, into the shared field
 * array, with the same fallback to the unparseable store.
 */
public class TopLayerParser extends Parser {
	
	
	private String[] parsedFields = (String[]) DEFAULT_FIELDS.clone();
	/**
	 * The IDS pattern goes first; the event pattern also starts with id= and pt=, so trying it
	 * first could take IDS lines with the wrong groups.
	 */
	private static Pattern[] patterns = new Pattern[2];
	private final static String idsType = "ids";
	
	static {
		/**
		 * IDS Log
		 * <pre><code>
		 * [1] 	Type Code
		 * [2] 	Date Timestamp
		 * [3] 	Time
		 * [4]	Device IP
		 * [5]	Header
		 * [6]	ID
		 * [7]	Event
		 * [8]	Protocol
		 * [9]	Client IP
		 * [10] Client Port
		 * [11] Server IP
		 * [12] Server Port
		 * [13] Server IP (no ports)
		 * [14] Type
		 * [15] Code
		 * [16] Attack
		 * [17] Disposition
		 * [18] Circuit
		 * [19] Source
		 * [20] Message
		 </code></pre>
		 */
		patterns[0] = Pattern.compile("<(\\d{1,3})>(\\w{3}\\s\\d{1,2}\\s(\\d+(?:\\:\\d+){2}))\\s(\\d+(?:\\.\\d+){3})\\s(.*)\\sid=(\\d{6})\\spt=(.*)\\sprot=(\\w+)\\scip=(\\d+(?:\\.\\d+){3})(?:\\scprt=(\\d+)\\ssip=(\\d+(?:\\.\\d+){3})\\ssprt=(\\d+)|\\ssip=(\\d+(?:\\.\\d+){3})(?:\\stype=(\\d+)\\scode=(\\d+)){0,1})\\satck=(.*)\\sdisp=(\\w+)\\sckt=(\\d+)\\ssrc=(\\w+)\\smsg=?(.*)?.*");
		/**
		 * Event Log
		 * <pre><code>
		 * [1]  Type Code
		 * [2] 	Date Timestamp
		 * [3] 	Time
		 * [4]  Device IP
		 * [5]  Id
		 * [6]  Event Type
		 * [7]  Msg
		 * [8]  Previous
		 * [9]  Threshold
		 * [10] Current
		 * [11] Build
		 * [12] Release
		 * [13] State
		 * [14] Circuit
		 * [15] Operator
		 * [16] Duplex
		 * [17] Speed
		 * [18] Msg
		 * [19] Number
		 * [20] User
		 * [21] Name
		 * [22] Client
		 * [23] Client Port
		 * [24] Msg
		 </code></pre>
		 */
		patterns[1] = Pattern.compile("<(\\d{1,3})>(\\w{3}\\s\\d+\\s(\\d+(?:\\:\\d+){2}))\\s(\\d+(?:\\.\\d+){3})\\s(?:.*)\\sid=(\\d{6})\\spt=(.*)(?:(?:\\smsg=(.*)(?:\\sprev=(\\d+)\\sthrsh=(\\d+)(?:\\scurr=(\\d+))?|\\sbld=(\\w?)\\srel=(\\w?)\\sstate=(\\w+)))|(?:\\sckt=(\\d+)\\soper=(\\w+)\\sdup=(\\w+)\\sspd=(\\d+\\w+)\\smsg=(\\w+))|(?:\\snum=(\\d+)\\suser=(\\w+)\\ssname=(\\w+)\\scip=(\\d+(?:\\.\\d+){3})\\scprt=(\\d+)\\smsg=(.*)))");
	}
	
	private String rawLog = "";
	private String source = "";
	private String currentYear;
	/**
	 * A field rather than a local, so it keeps the last matcher after parse2 returns; parse2 is
	 * therefore not safe to run at the same time on one instance.
	 */
	private Matcher m = null;
	private long receivedMillis = 0L;
	
	
	public TopLayerParser(String source, final String rawLog) {
		this.source = source;
		this.rawLog = rawLog.trim();
		currentYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		// The receipt time is taken at construction, not when parse2 runs, so a delay in the queue
		// does not change the received timestamp.
		this.receivedMillis = System.currentTimeMillis();
	}
	
	@Override
	public void parse2() {
		boolean hasMatch = false;
		try {
			for (int i=0; i<patterns.length; i++) {
				this.m = patterns[i].matcher(this.rawLog);
				// Only one of the alternatives in each pattern matches, so groups from the other
				// alternatives are null. The branches below pick the active alternative by testing
				// which groups are non-null.
				if ((hasMatch = this.m.lookingAt())) {
					
					/* TYPE CODE */
					int[] typeCode = toByteAndBit(Integer.parseInt(this.m.group(1)));
					
					/* FACILITY AND SEVERITY */
					parsedFields[1] = String.valueOf(typeCode[1]);
					// Index 0 of toByteAndBit is severity and index 1 is facility, the same
					// convention as the Sourcefire parser.
					parsedFields[2] = String.valueOf(typeCode[0]);
					
					/* DATE RECEIVED TIMESTAMP */
					parsedFields[27] = formatTimestamp(this.receivedMillis);
					
					/* DATE TIMESTAMP */
					parsedFields[26] = parseDate(currentYear + ' ' + this.m.group(2),2);
					
					/* SOURCE */
					parsedFields[0] = this.source;
					
					/* RAW LOG */
					parsedFields[30] = this.rawLog;
					
					/* [1] IDS */
					if (i==0) {
						
						// Group 6 is exactly six digits (\d{6}), so an IDS id of another length
						// does not match this pattern.
						parsedFields[23] = idsType;
						
						/* IDS ID */
						parsedFields[25] = this.m.group(6);
						
						/* PROTOCOL */
						parsedFields[3] = resolveProtocol(this.m.group(8));
						/* SOURCE IP */
						parsedFields[5] = this.m.group(9);
						// Only the first IDS branch sets the source country; slot 15 is always
						// filled from the destination address.
						parsedFields[6] = resolveHost(this.m.group(9));
						
						/* MSG */
						parsedFields[21] = this.m.group(20).replace("\"", "");
						
						/* CLIENT AND SERVER PORTS */
						if (this.m.group(10) != null && this.m.group(12) != null && this.m.group(14) == null && this.m.group(15) == null) {
							/* SOURCE PORT */
							parsedFields[11] = this.m.group(10);
							/* DESTINATION IP */
							parsedFields[7] = this.m.group(11);
							/* DESTINATION PORT */
							parsedFields[12] = this.m.group(12);
							/* DESTINATION HOSTNAME */
							parsedFields[8] = resolveHost(this.m.group(11));
							/* COUNTRY */
							parsedFields[15] = classifyIp(this.m.group(11));
							/* TRAFFIC DIRECTION */
							parsedFields[29] = String.valueOf(getTrafficDirection(this.m.group(9),this.m.group(11)));


							/* TYPE AND CODE */
						} else if (this.m.group(14) != null && this.m.group(15) != null) {
							/* DESTINATION IP */
							parsedFields[7] = this.m.group(13);
							/* DESTINATION HOSTNAME */
							parsedFields[8] = resolveHost(this.m.group(13));
							/* COUNTRY */
							parsedFields[15] = classifyIp(this.m.group(13));
							/* TRAFFIC DIRECTION */
							parsedFields[29] = String.valueOf(getTrafficDirection(this.m.group(9),this.m.group(13)));
						
							
							/* NO PORTS OR TYPE AND CODE */
						} else if (this.m.group(13) != null && this.m.group(12) == null && this.m.group(14) == null && this.m.group(15) == null) {
							
							/* DESTINATION IP */
							parsedFields[7] = this.m.group(13);
							/* DESTINATION HOSTNAME */
							parsedFields[8] = resolveHost(this.m.group(13));
							/* COUNTRY */
							parsedFields[15] = classifyIp(this.m.group(13));
							/* TRAFFIC DIRECTION */
							parsedFields[29] = String.valueOf(getTrafficDirection(this.m.group(9),this.m.group(13)));

						}
					}
					/* [2] EVENT */
					if (i==1) {
						
						// Group 7 (msg) is shared by the prev/thrsh and bld/rel/state
						// alternatives, which is why the first two branches below both read group
						// 7.
						parsedFields[23] = "event";
						
						// The branches test the alternatives in the order they appear in the
						// pattern; group 14 means the circuit form, and group 19 means the user
						// login form.
						if (this.m.group(7) != null && this.m.group(8) != null && this.m.group(9) != null) {
							/* MESSAGE */
							parsedFields[21] = this.m.group(7).replace("\"", "");
						} else if (this.m.group(11) != null && this.m.group(12) != null && this.m.group(13) != null) {
							/* MESSAGE */
							parsedFields[21] = this.m.group(7).replace("\"", "");
						} else if (this.m.group(14) != null) {
							/* MESSAGE */
							parsedFields[21] = this.m.group(18).replace("\"", "");
						} else if (this.m.group(19) != null) {
							
							/* USER */
							parsedFields[33] = this.m.group(20);
							/* PROTOCOL */
							parsedFields[3] = resolveProtocol(this.m.group(21));
							/* SOURCE IP */
							parsedFields[5] = this.m.group(22);
							// Group 21 (sname) is given to resolveProtocol as it stands, and in
							// the user form only slot 3 gets the protocol.
							parsedFields[6] = this.resolveHost(this.m.group(22));
							/* SOURCE PORT */
							parsedFields[11] = this.m.group(23);
							/* MESSAGE */
							parsedFields[21] = this.m.group(24).replace("\"", "");
						}
						
					}

					// Emit parsed log
					emitSyslog(parsedFields);
					
					// After a match the loop stops, so an event line that also fits later patterns
					// is emitted once.
					break;
				}
			}
			/* NO MATCHES FOUND ... NOT PARSED */
			if (!hasMatch) {
				// Printed to standard output on every unmatched line, next to the unparseable
				// store.
				System.out.println("No match!");
				this.storeUnparseableLog(this.source, this.rawLog);
			}
		} catch (Exception e) {
			/* EXCEPTION ... NOT PARSED */
			this.storeUnparseableLog(this.source, this.rawLog);
		}
	}

}
