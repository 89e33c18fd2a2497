/*
 * Parses one FortiBox syslog line into the positional string array copied from DEFAULT_FIELDS and
 * hands it to emitSyslog. The constructor trims the message and records its arrival time. parse2
 * then tries the FortiBox patterns in order and sends the first match to the traffic, extended or
 * event handler according to the pattern's index. Each handler fills fields from regex groups,
 * resolves hosts, protocol and direction through inherited helpers, and emits; a thrown exception
 * in a handler, or no matching pattern, stores the raw message as unparseable. The fields array is
 * per-instance, so an instance serves one message.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provide functionality to parse Fortinet Fortibox log.
 * 
 * Input : 1) Original syslog message (raw log) 
 *         2) Device name 
 * 
 * Output : parsed fields as a string array
 */

public class FortiBoxParser extends Parser {

	// String array to store parsed log
	private String[] fields = DEFAULT_FIELDS.clone();
	/**
	 * Arrival time, taken at construction; it becomes field 27, while the device's own date and
	 * time go to field 26.
	 */
	private long startTimeMillis = 0;
	private String rawMessage = "";
	private String deviceName = "";

	/**
	 * OrigMsg must be non-null because trim is called on it; trimming keeps leading spaces from
	 * defeating the start-anchored match in parse2.
	 */
	public FortiBoxParser(String deviceName, String OrigMsg) {
		this.rawMessage = OrigMsg.trim();
		this.deviceName = deviceName;
		this.startTimeMillis = System.currentTimeMillis();
	}

	@Override
	public void parse2() {

		boolean patternFound = false;
		Pattern matchedPattern = null;

		// Array order decides the handler: index 0 is traffic, 1 extended and 2 event, and the
		// first pattern that matches wins.
		Pattern[] listOfPatterns = PatternsConstant.FortiBox.fortiBoxRegex;

		// Finding the type of log for incoming raw message
		for (int i = 0; i < listOfPatterns.length; i++) {
			Pattern pattern = listOfPatterns[i];
			Matcher matcher = pattern.matcher(this.rawMessage);
			// lookingAt needs a match starting at the first character but lets text follow it, so
			// a pattern only has to cover the message's prefix.
			patternFound = matcher.lookingAt();
			if (patternFound) {
				if (i == 0) {
					patternFound = true;
					parseTrafficLog(matcher);
					break;
				} else if (i == 1) {
					patternFound = true;
					parseExtendedLog(matcher);
					break;
				} else if (i == 2) {
					patternFound = true;
					parseEventLog(matcher);
					break;
				} else {
					break;
				}
			}

		}

		// Failures inside a handler are stored there, so this branch only covers a message that no
		// pattern matched.
		if (patternFound == false) {
			// Un-parseable log
			storeUnparseableLog(deviceName, rawMessage);
		}

	}

	// Traffic Log Fortibox
	public void parseTrafficLog(Matcher match) {
		String date = "";
		String time = "";
		String deviceTime = "";
		// Parsing data from regex group for 1 line log msg
		try {
			// Device name
			this.fields[0] = this.deviceName;
			// Date-time
			this.fields[27] = formatTimestamp(this.startTimeMillis);
			// Group 1 must be an integer or parseInt throws into the catch below; element 1 of the
			// helper's result goes to field 1 and element 0 to field 2.
			int temp[] = toByteAndBit(Integer.parseInt(match.group(1)));
			this.fields[1] = String.valueOf(temp[1]);
			this.fields[2] = String.valueOf(temp[0]);
			this.fields[26] = match.group(2) + " " + match.group(3);

			String act = match.group(4);
			// Group 6 must be non-null, since classifyService calls indexOf on it; a null ends in
			// the catch.
			classifyService(match.group(6), act);

			this.fields[5] = match.group(7);
			this.fields[7] = match.group(8);

			String protocolId = match.group(9);
			if (protocolId != null) {
				// With a slash only the text after the first slash is resolved, so "x/17" passes
				// "17"; without one the whole group is passed.
				if (protocolId.indexOf("/") != -1) {
					this.fields[3] = resolveProtocol(
							match.group(9).substring(
									match.group(9).indexOf("/") + 1,
									match.group(9).length()));
				} else {
					this.fields[3] = resolveProtocol(match.group(9));
				}
			}

			// A null optional group keeps the default already in the slot instead of writing null.
			this.fields[11] = (match.group(10) == null) ? this.fields[11] : match
					.group(10);// rulename
			this.fields[12] = (match.group(11) == null) ? this.fields[12] : match
					.group(11);// interface
			this.fields[9] = match.group(12);// src port
			this.fields[10] = match.group(13);// dest port
			this.fields[21] = match.group(14); // message

			this.fields[16] = match.group(15);// app name
			this.fields[30] = this.rawMessage;

			this.fields[6] = resolveHost(match.group(7));// get src host
			this.fields[8] = resolveHost(match.group(8));// get dest host
			// Only the destination address is classified; direction needs both source and
			// destination.
			this.fields[15] = String.valueOf(classifyIp(match.group(8)));// classify destination IP
			this.fields[29] = String
					.valueOf(getTrafficDirection(match.group(7), match.group(8)));// get traffic direction
			emitSyslog(this.fields);

		} catch (Exception ex) {
			// Unlike the other two handlers, this one also prints the stack trace before storing
			// the message.
			ex.printStackTrace();
			storeUnparseableLog(deviceName, rawMessage);
		}

	}

	// Maps the Fortinet drop reason text in the message to a description
	private String mapDropReason() {
		// Checks fixed substrings of the message in field 21 in order, the first hit wins, and "-"
		// is returned when none match; field 21 must be non-null.
		String dropReason = "";
		String msg = this.fields[21];
		if (msg.indexOf("cannot find reverse route") != -1) {
			dropReason = "Cannot Find Reverse Route";
		} else if (msg.indexOf("destination IP on blocked IP list") != -1) {
			dropReason = "Destination IP on Blocked IP List";
		} else if (msg.indexOf("icmp error") != -1) {
			dropReason = "ICMP error";
		} else if (msg.indexOf("invalid IP packet") != -1) {
			dropReason = "Invalid IP Packet";
		} else if (msg.indexOf("IP source spoofing") != -1) {
			dropReason = "IP Source Spoofing";
		} else if (msg.indexOf("souce IP on blocked IP list") != -1) {
			dropReason = "Souce IP on Blocked IP List";
		} else if (msg.indexOf("TCP RST packet") != -1) {
			dropReason = "TCP RST";
		} else if (msg.indexOf("TCP SYN Checking:") != -1) {
			dropReason = "TCP SYN Checking";
		} else {
			dropReason = "-";
		}
		return dropReason;
	}

	// Classify Service type
	private void classifyService(String service, String action) {

		int u = -1;
		String rule = "";

		// The rule is the text before the first hyphen, so "dns-out" gives "dns", and a service
		// with no hyphen is used whole; all comparisons ignore case.
		if ((u = service.indexOf("-")) != -1) {
			// get rule name
			rule = service.substring(0, u);
		} else {
			rule = service;
		}

		if (rule.equalsIgnoreCase("dns")
				|| rule.equalsIgnoreCase("outgoing")
				|| rule.equalsIgnoreCase("ping")
				|| rule.equalsIgnoreCase("unhandled external packet")
				|| rule.equalsIgnoreCase("unhandled internal packet")
				|| rule.equalsIgnoreCase("watchguard")
				|| rule.equalsIgnoreCase("ntp")) {
			this.fields[23] = "traffic";

			// Actions other than allow or deny leave fields 4 and 24 as they were, and a rule
			// outside these lists changes no field.
			if (action.equalsIgnoreCase("allow")) {
				this.fields[4] = "accept";
				this.fields[24] = "allowed";
			} else if (action.equalsIgnoreCase("deny")) {
				this.fields[4] = "deny";
				this.fields[24] = "violation";
			}

		} else if (rule.equalsIgnoreCase("http")
				|| rule.equalsIgnoreCase("https")) {
			this.fields[23] = "traffic";

			if (action.equalsIgnoreCase("allow")) {
				this.fields[4] = "accept";
				this.fields[24] = "allowed";
			} else if (action.equalsIgnoreCase("deny")) {
				this.fields[4] = "deny";
				this.fields[24] = "violation";
			}

		} else if (rule.equalsIgnoreCase("internal policy")) {
			this.fields[23] = "traffic";

			if (action.equalsIgnoreCase("allow")) {
				// For this rule an allowed action writes "allowed" to field 4, where the dns and
				// http groups write "accept".
				this.fields[4] = "allowed";
				this.fields[24] = "allowed";
			} else if (action.equalsIgnoreCase("deny")) {
				this.fields[4] = "deny";
				this.fields[24] = "violation";
			}

		} else if (rule.equalsIgnoreCase("pop3")) {
			this.fields[23] = "emailfilter";
			// For pop3, field 24 names the protocol whatever the action, and a deny becomes
			// "blocked" in field 4.
			this.fields[24] = "pop3";

			if (action.equalsIgnoreCase("allow")) {
				this.fields[4] = "allowed";
			} else if (action.equalsIgnoreCase("deny")) {
				this.fields[4] = "blocked";
			}
		}

	}

	// Event Log Fortibox
	public void parseEventLog(Matcher match) {
		try {
			// Device name
			this.fields[0] = this.deviceName;
			// Date-time
			this.fields[27] = formatTimestamp(this.startTimeMillis);
			int temp[] = toByteAndBit(Integer.parseInt(match.group(1)));
			this.fields[1] = String.valueOf(temp[1]);
			this.fields[2] = String.valueOf(temp[0]);
			this.fields[26] = match.group(2) + " " + match.group(3);
			this.fields[30] = this.rawMessage;
			// Event lines get a fixed category, take their subtype from group 4 and their message
			// from group 7.
			this.fields[23] = "event";
			this.fields[24] = match.group(4);
			this.fields[21] = match.group(7);

			emitSyslog(this.fields);

		} catch (Exception ex) {
			storeUnparseableLog(deviceName, rawMessage);
		}
	}

	// Extended Log Fortibox
	public void parseExtendedLog(Matcher match) {
		// Parsing data from regex group for 1 line log msg
		try {
			// Device name
			this.fields[0] = this.deviceName;
			// Date-time
			this.fields[27] = formatTimestamp(this.startTimeMillis);
			int temp[] = toByteAndBit(Integer.parseInt(match.group(1)));
			this.fields[1] = String.valueOf(temp[1]);
			this.fields[2] = String.valueOf(temp[0]);
			this.fields[26] = match.group(2) + " " + match.group(3);
			// Info
			String type = match.group(4);
			// Throws ParserException for a null or empty type, which the catch below turns into an
			// unparseable entry.
			hasRawLogKey(type);

			this.fields[21] = match.group(10);

			this.fields[5] = (match.group(12) == null) ? this.fields[5] : match
					.group(12);// source host
			this.fields[7] = (match.group(13) == null) ? this.fields[7] : match
					.group(13);// destination host
			this.fields[9] = (match.group(14) == null) ? this.fields[9] : match
					.group(14);// src port
			this.fields[10] = (match.group(15) == null) ? this.fields[10]
					: match.group(15);// dest port
			// put full protocol
			this.fields[3] = (match.group(16) == null) ? this.fields[3]
					: resolveProtocol(match.group(16).substring(0,
							match.group(16).indexOf("/")));
			this.fields[11] = (match.group(17) == null) ? this.fields[11]
					: match.group(17);// rulename
			this.fields[12] = (match.group(18) == null) ? this.fields[12]
					: match.group(18);// interface

			// Groups 19 and 20 are a fallback that is read only when groups 14 and 15 left the
			// port slots at "-".
			if (this.fields[9].equals("-")) {
				this.fields[9] = (match.group(19) == null) ? this.fields[9]
						: match.group(19);// src port
			}

			if (this.fields[10].equals("-")) {
				this.fields[10] = (match.group(20) == null) ? this.fields[10]
						: match.group(20);// dest port
			}

			this.fields[16] = (match.group(21) == null) ? this.fields[16]
					: match.group(21);// app name

			this.fields[30] = this.rawMessage;
			// put source host
			if (match.group(12) != null) {
				this.fields[6] = resolveHost(match.group(12));
			}
			// put destination host ip
			if (match.group(13) != null) {
				this.fields[8] = resolveHost(match.group(13));
				this.fields[15] = String.valueOf(classifyIp(match.group(13)));
			}
			// put traffic direction to field 29
			if (match.group(12) != null && match.group(13) != null) {
				this.fields[29] = String.valueOf(getTrafficDirection(
						match.group(12), match.group(13)));
			}

			emitSyslog(this.fields);

		} catch (Exception ex) {
			storeUnparseableLog(deviceName, rawMessage);
		}

	}

	// Marks the log as an event of the given type
	// Throws when the type is missing or empty
	private void hasRawLogKey(String logType) throws ParserException {

		// An empty string is rejected just like null, so the type must have at least one
		// character.
		if (logType != null && logType.length() > 0) {
			this.fields[23] = "event";
			this.fields[24] = logType;
		} else {
			throw new ParserException("type not supported", "type 1");
		}
	}

}
