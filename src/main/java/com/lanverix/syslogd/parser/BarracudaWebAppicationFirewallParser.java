/*
 * Parses Barracuda web application firewall syslog lines. parse2 tries each pattern of
 * PatternsConstant.BarracudaWebAppicationFirewall.Patterns as a prefix match, fills the slots
 * every record shares (host, raw message, receive time in slot 27), and passes the matcher to the
 * handler picked by the pattern's index: system event, IPS violation, audit, URL filter or system
 * notice. Each handler fills its own slots, takes slot 26 from the device timestamp or the receive
 * time, and emits once. The static formatter and calendar are shared by all instances and used
 * under a lock on the formatter.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.util.GeneralUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarracudaWebAppicationFirewallParser extends Parser {

	private String hostName = "";
	private String message = "";
	private String fields[] = FIELD_TEMPLATE.clone();
	private long receivedMillis = 0;

	/**
	 * Shared by every instance and not thread-safe; callers lock on sdf while using it together
	 * with sc.
	 */
	private static DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static Calendar sc = Calendar.getInstance();
	/**
	 * Null until the first URL filter record; keys are the upper-cased third and fourth words of
	 * the action text joined by an underscore.
	 */
	private static Hashtable<String, String> messageTemplates = null;

	public BarracudaWebAppicationFirewallParser(String hostName, String msg) {
		this.hostName = hostName;
		this.message = msg.trim();
		this.receivedMillis = System.currentTimeMillis();
	}

	private static synchronized void initMessageTemplates()
	{
		String UNPROTECTED_VALID = "The request is valid but it did not go through the Barracuda Web Application Firewall rules and policy checks. Requested URL: <@LRD@>";
		String PROTECTED_VALID = "The request is valid and it went through the Barracuda Web Application Firewall rules and policy checks. Requested URL: <@LRD@>";
		String PROTECTED_INVALID = "The request is invalid and it went through the Barracuda Web Application Firewall rules and policy checks. Requested URL: <@LRD@>";
		String PASSIVE_VALID = "The request is valid and it is passively protected by the Barracuda Web Application Firewall rules and policy checks. Requested URL: <@LRD@>";
		String PASSIVE_INVALID = "The request is invalid and it is passively protected by the Barracuda Web Application Firewall rules and policy checks. Requested URL: <@LRD@>";

		Hashtable<String, String> templates = new Hashtable<String, String>();

		templates.put("UNPROTECTED_VALID", UNPROTECTED_VALID);
		templates.put("PROTECTED_VALID", PROTECTED_VALID);
		templates.put("PROTECTED_INVALID", PROTECTED_INVALID);
		templates.put("PASSIVE_VALID", PASSIVE_VALID);
		templates.put("PASSIVE_INVALID", PASSIVE_INVALID);
		messageTemplates = templates;
	}

	@Override
	void parse2() {
		boolean success = false;

		Pattern[] patterns = PatternsConstant.BarracudaWebAppicationFirewall.Patterns;

		Matcher matcher = null;

		// Order matters: the first pattern matching at the start of the message wins, and its
		// index picks the handler in the switch.
		for (int i = 0; i < patterns.length; i++) {

			matcher = patterns[i].matcher(message);

			// success is reassigned on every try, so after the loop it is true only when a pattern
			// matched and the loop broke out.
			if (true == (success = matcher.lookingAt())) {
				// if matches
				int[] result = toByteAndBit(Integer.parseInt(matcher.group(1)));
				fields[1] = String.valueOf(result[1]);
				fields[2] = String.valueOf(result[0]);
				// Handlers copy slot 27 into slot 26 when the record carries no timestamp of its
				// own.
				fields[27] = formatTimestamp(receivedMillis);
				fields[0] = hostName;
				fields[30] = message;
				switch (i) {
				case 0:
					parseSystemEvent(matcher);
					break;
				case 1:
					parseIpsViolation(matcher);
					break;
				case 2:
					parseAudit(matcher);
					break;
				case 3:
					parseUrlFilter(matcher);
					break;
				case 4:
					parseSystemNotice(matcher);
					break;
				}
				break;
			}
		}

		if (!success) {
			System.out.println("Not suported : " + message);
			storeUnparseableLog(hostName, message);
		}
	}

	/**
	 * System event record.
	 * 
	 * @param matcher
	 */
	private void parseSystemEvent(Matcher matcher) {
		fields[26] = fields[27];
		fields[23] = "event";
		fields[24] = "system";
		fields[21] = matcher.group(2);
		
		emitSyslog(fields);		

	}

	/**
	 * IPS violation record.
	 * 
	 * @param matcher
	 */
	private void parseIpsViolation(Matcher matcher) {
		// The calendar and formatter are used as a pair inside one lock on sdf; a captured
		// "1700000000.123" becomes 1700000000123 ms before formatting.
		if(matcher.group(2) != null){
			// the dotted time value is read as epoch milliseconds once the dot is removed
			synchronized (sdf) {
				sc.setTimeInMillis(Long.parseLong(matcher.group(2).replace(".", "")));
				fields[26] = sdf.format(sc.getTime());
			}
		}else{
			fields[26] = fields[27];
		}
		
		fields[23] = "ips";
		fields[24] = "violation";
		fields[5] = matcher
				.group(5) != null ? matcher
				.group(5)
				: fields[5];
		// Slot 6 gets the resolved source name only when slot 5 is not null; otherwise the
		// template value stays.
		fields[6] = fields[5] != null ? resolveHost(fields[5])
				: fields[6];
		fields[11] = matcher
				.group(6) != null ? matcher
				.group(6)
				: fields[11];
		fields[7] = matcher
				.group(7) != null ? matcher
				.group(7)
				: fields[7];
		fields[8] = fields[7] != null ? resolveHost(fields[7])
				: fields[8];
		fields[12] = matcher
				.group(8) != null ? matcher
				.group(8)
				: fields[12];
		
		// Computed only after slots 5 and 7 are settled, since it reads both.
		fields[29] = String.valueOf(getTrafficDirection(fields[5], fields[7]));
		fields[25] = matcher
				.group(4) != null ? matcher
				.group(4)
				: fields[25];	
		
		fields[28] = matcher
				.group(11) != null ? matcher
				.group(11)
				: fields[28];
		fields[33] = !"-".equals(fields[6]) ? fields[6]
				: fields[33];
				
		String uiAction = "-";
		
		// The third space-separated word of group 9, lower-cased, becomes the action: "Rule Action
		// Deny" splits into rule, action, deny and gives "deny"; fewer than three words leave "-".
		if(matcher.group(9) != null){
			String[] tmp = matcher
					.group(9).toLowerCase().split(" ");
			if (tmp.length >= 3) {
				uiAction = tmp[2].trim().toLowerCase();
			}
		}
		
		fields[4] = uiAction;
		
		fields[21] = matcher
				.group(10) != null ? matcher
				.group(10)
				: fields[21];
		
		emitSyslog(fields);
	}

	
	/**
	 * Audit record.
	 * 
	 * @param matcher
	 */
	private void parseAudit(Matcher matcher) {
		if(matcher.group(2) != null){
			// the dotted time value is read as epoch milliseconds once the dot is removed
			synchronized (sdf) {
				sc.setTimeInMillis(Long.parseLong(matcher.group(2).replace(".", "")));
				fields[26] = sdf.format(sc.getTime());
			}
		}else{
			fields[26] = fields[27];
		}
		
		fields[23] = "event";
		fields[24] = "audit";
		fields[5] = matcher
				.group(4) != null ? matcher
				.group(4)
				: fields[5];
		fields[6] = fields[5] != null ? resolveHost(fields[5])
				: fields[6];
		// Slot 11 takes group 5 only when group 4 was captured and group 5 is not "0".
		fields[11] = matcher
				.group(4) != null 
				&& !"0".equals(matcher.group(5)) ? matcher
				.group(5) 
				: fields[11];
	
		fields[33] = matcher
				.group(3) != null ? matcher
				.group(3)
				: fields[33];
		
		fields[21] = matcher
				.group(6) != null ? matcher
				.group(6)
				: fields[21];		
		
		emitSyslog(fields);	
	
	}

	/**
	 * URL filter record.
	 * 
	 * @param matcher
	 */
	private void parseUrlFilter(Matcher matcher) {
		// The date and time groups are joined with a space; this handler never falls back to the
		// receive time.
		fields[26] = matcher.group(2) + " " + matcher.group(3);
		
		fields[23] = "webfilter";
		fields[24] = "urlfilter";
		// Protocol is set only when group 11 contains "http" in any case; otherwise slot 3 keeps
		// its template value.
		fields[3] = matcher
				.group(11) != null 
				&& matcher.group(11).toLowerCase().contains("http") ? resolveProtocol("tcp")
				: fields[3];
		fields[5] = matcher
				.group(6) != null ? matcher
				.group(6)
				: fields[5];
		fields[6] = fields[5] != null ? resolveHost(fields[5])
				: fields[6];
		fields[11] = matcher
				.group(7) != null ? matcher
				.group(7)
				: fields[11];
		fields[7] = matcher
				.group(4) != null ? matcher
				.group(4)
				: fields[7];
		fields[8] = fields[7] != null ? resolveHost(fields[7])
				: fields[8];
		fields[12] = matcher
				.group(5) != null ? matcher
				.group(5)
				: fields[12];
		fields[29] = String.valueOf(getTrafficDirection(fields[5], fields[7]));
		fields[16] = matcher
				.group(13) != null ? matcher
				.group(13)
				: fields[16];
		fields[17] = matcher
				.group(14) != null ? matcher
				.group(14)
				: fields[17];
		// Group 12 is resolved to a host name only when it is a valid IP; other text is stored as
		// is.
		if (GeneralUtil.isValidIP(matcher.group(12))) {
			fields[28] = resolveHost(matcher
					.group(12));
		} else {
			fields[28] = matcher
					.group(12);
		}

		// Path and query are joined with "?", skipping "-": path "/a" and query "x=1" give
		// "/a?x=1", and a "-" path with that query gives "?x=1".
		String requestedUrl = "";
		if (matcher.group(16) != null
				&& !"-".equals(matcher.group(16))) {
			requestedUrl = requestedUrl + matcher.group(16);
		}

		if (matcher.group(17) != null
				&& !"-".equals(matcher.group(17))) {
			requestedUrl = requestedUrl + "?" + matcher.group(17);
		}

		fields[33] = !"-".equals(fields[6]) ? fields[6] : fields[33];

		String action = "-";
		if(matcher.group(15) != null){
			// The unprotected test must come first because the protected-valid pattern also
			// matches inside "unprotected valid"; only the protected-invalid case yields blocked.
			if(matcher.group(15).toLowerCase().matches(".*unprotected\\s+valid.*")){
				action = "allowed";
			}else if(matcher.group(15).toLowerCase().matches(".*protected\\s+valid.*")){
				action = "allowed";
			}else if(matcher.group(15).toLowerCase().matches(".*protected\\s+invalid.*")){
				action = "blocked";
			}else if(matcher.group(15).toLowerCase().matches(".*passive\\s+valid.*")){
				action = "allowed";
			}else if(matcher.group(15).toLowerCase().matches(".*passive\\s+invalid.*")){
				action = "allowed";
			}
		}
		fields[4] = action;

		if (messageTemplates == null) {
			initMessageTemplates();
		}

		// the third and fourth words of the action text select the message template
		String deviceEventMessage = "-";
		if (matcher.group(15) != null) {
			String[] entities = matcher.group(15).split(" ");
			// Action text "a b Protected Invalid" gives key PROTECTED_INVALID; fewer than four
			// words or an unknown key leave "-".
			if (entities.length >= 4
					&& messageTemplates.get((entities[2] + "_" + entities[3]).toUpperCase()) != null) {
				deviceEventMessage = messageTemplates.get((entities[2] + "_" + entities[3]).toUpperCase())
						.replace("<@LRD@>", requestedUrl);
			}
		}
		fields[21] = deviceEventMessage;

		emitSyslog(fields);
	}
	  
	/**
	 * System notice record.
	 * 
	 * @param matcher
	 */
	private void parseSystemNotice(Matcher matcher) {
		fields[26] = fields[27];
		fields[23] = "event";
		fields[24] = "system";
		fields[4] = "-";
		fields[21] = matcher
				.group(2);
		
		emitSyslog(fields);		

	}

}
