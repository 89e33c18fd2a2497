/*
 * Turns one Barracuda anti-spam syslog line into the shared field array and emits it. parse2 picks
 * a branch by marker text (outbound, inbound, a scan tag or "web: "), runs that branch's pattern
 * from PatternsConstant, and fills branch-specific slots; the inbound branch tries the receive
 * pattern before the scan pattern. The common slots (host, protocol, receive time, raw message)
 * are set, and emitSyslog called once, only when a branch matches; any miss goes to
 * storeUnparseableLog instead. mapStatus turns each pattern's numeric status into a word from one
 * of two tables.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarracudaParser extends Parser {

	private String hostName = "";
	private String message = "";

	private String receivedTime = "";

	/**
	 * Each instance writes into its own copy of FIELD_TEMPLATE, so filling slots never changes the
	 * shared template array.
	 */
	private String fields[] = FIELD_TEMPLATE.clone();

	private static String protocol = "smtp";

	/**
	 * Indexed by the SEND status number; mapStatus reads only indexes 1 to 4, so entry 0 is never
	 * read.
	 */
	private static String statusForSend[] = { "-", "passthrough", "rejected",
			"deferred", "expired" };
	private static String statusForRecv_Scan[] = { "passthrough", "aborted",
			"blocked", "quarantined", "detected", "deferred",
			"per-user quarantined", "whitelisted" };

	public BarracudaParser(String hostname, String msg) {

		this.hostName = hostname;

		this.message = msg.trim();

		// The receive time is fixed when the parser is built, not when parse2 runs.
		this.receivedTime = super.parseDate("now", -1);

	}

	@Override
	public void parse2() {

		boolean success = true;
		Matcher sendMatcher = null;
		Matcher scanMatcher = null;
		int i;
		int[] result;

		// The first marker found decides the branch, so a line holding both "inbound/" and "scan["
		// is parsed as inbound.
		if (message.indexOf("outbound/") >= 0) {

			sendMatcher = PatternsConstant.BarracudaAntiSpam.sendPattern
					.matcher(message);

			if (sendMatcher.matches()) {

				result = toByteAndBit(Integer.parseInt(
						sendMatcher.group(1) == null ? "0"
								: sendMatcher.group(1),
						10));

				fields[2] = String.valueOf(result[0]);
				fields[1] = String.valueOf(result[1]);

				fields[4] = mapStatus("SEND",
						sendMatcher.group(4));

				// Slot 21 keeps the text after the last "SEND " marker, and the destination
				// pattern below runs over that text.
				fields[21] = message
						.substring(message.lastIndexOf("SEND ") + 5);

				fields[29] = "1";

				fields[23] = "emailfilter";

				fields[5] = sendMatcher
						.group(2);

				Matcher dstMatcher = PatternsConstant.BarracudaAntiSpam.destIPPattern
						.matcher(fields[21]);

				// Without a destination prefix, slot 7 and slot 15 keep their template values and
				// slot 29 stays at 1; with one, slot 29 is recomputed from source and destination.
				if (dstMatcher.lookingAt()) {
					fields[7] = dstMatcher
							.group(1);

					fields[15] = classifyIp(dstMatcher
							.group(1));

					fields[29] = String
							.valueOf(getTrafficDirection(
									fields[5],
									dstMatcher
											.group(1)));

				}

			} else {
				success = false;
				storeUnparseableLog(hostName, message);

			}

		} else if (message.indexOf("inbound/") >= 0) {
			boolean recordLost = true;
			Pattern matchPatterns[] = {
					PatternsConstant.BarracudaAntiSpam.rcvdPattern,
					PatternsConstant.BarracudaAntiSpam.scanPattern };
			// The first pattern that fully matches fills the slots and the loop stops, so i tells
			// which group layout applies.
			for (i = 0; i < matchPatterns.length; i++) {

				Matcher matcher = matchPatterns[i].matcher(message);

				if (matcher.matches()) {

					recordLost = false;

					if (i == 0) {
						result = toByteAndBit(Integer.parseInt(
								matcher.group(1) == null ? "0"
										: matcher.group(1),
								10));
						fields[2] = String.valueOf(result[0]);
						fields[1] = String.valueOf(result[1]);

						fields[4] = mapStatus("RECV",
								matcher.group(5));

						// The RECV layout puts group 4 in slot 14 and group 3 in slot 13; the SCAN
						// layout below puts group 4 in slot 13 and group 5 in slot 14.
						fields[14] = normalizeEmail(matcher
								.group(4));

						fields[8] = extractDomain(fields[14]);

						fields[13] = normalizeEmail(matcher
								.group(3));

						fields[6] = extractDomain(fields[13]);

						fields[21] = message
								.substring(message.lastIndexOf("RECV ") + 5);

						fields[29] = "2";

						fields[23] = "emailfilter";

						fields[5] = matcher
								.group(2);
					} else if (i == 1) {
						result = toByteAndBit(Integer.parseInt(
								matcher.group(1) == null ? "0"
										: matcher.group(1),
								10));
						fields[2] = String.valueOf(result[0]);
						fields[1] = String.valueOf(result[1]);

						fields[4] = mapStatus("SCAN",
								matcher.group(6));

						fields[13] = normalizeEmail(matcher
								.group(4));

						fields[6] = extractDomain(fields[13]);

						fields[14] = normalizeEmail(matcher
								.group(5));

						fields[8] = extractDomain(fields[14]);

						fields[21] = message
								.substring(message.lastIndexOf("SCAN ") + 5);

						fields[29] = "0";

						fields[23] = "emailfilter";

						fields[5] = matcher
								.group(2);
					}
					break;

				}

			}

			if (recordLost) {
				success = false;
				storeUnparseableLog(hostName, message);
			}

		} else if (message.indexOf("scan[") >= 0) {
			// A standalone scan line uses the same pattern and group layout as the SCAN case of
			// the inbound branch.
			scanMatcher = PatternsConstant.BarracudaAntiSpam.scanPattern
					.matcher(message);
			if (scanMatcher.matches()) {

				result = toByteAndBit(Integer.parseInt(
						scanMatcher.group(1) == null ? "0"
								: scanMatcher.group(1),
						10));

				fields[2] = String.valueOf(result[0]);
				fields[1] = String.valueOf(result[1]);

				fields[4] = mapStatus("SCAN",
						scanMatcher.group(6));

				fields[13] = normalizeEmail(scanMatcher
						.group(4));

				fields[6] = extractDomain(fields[13]);

				fields[14] = normalizeEmail(scanMatcher
						.group(5));

				fields[8] = extractDomain(fields[14]);

				fields[21] = message
						.substring(message.lastIndexOf("SCAN ") + 5);

				fields[29] = "0";

				fields[23] = "emailfilter";

				fields[5] = scanMatcher
						.group(2);

			} else {
				success = false;
				storeUnparseableLog(hostName, message);
			}

		} else if (message.indexOf("web: ") >= 0) {

			Matcher webMatcher = PatternsConstant.BarracudaAntiSpam.webPattern
					.matcher(message);

			if (webMatcher.matches()) {

				result = toByteAndBit(Integer.parseInt(
						webMatcher.group(1) == null ? "0"
								: webMatcher.group(1),
						10));

				fields[2] = String.valueOf(result[0]);
				fields[1] = String.valueOf(result[1]);

				fields[21] = webMatcher
						.group(2);

				fields[29] = "0";

				fields[23] = "event";

			} else {
				success = false;
				storeUnparseableLog(hostName, message);
			}

		} else {
			success = false;
			storeUnparseableLog(hostName, message);
		}

		if (success) {

			fields[0] = hostName;
			fields[3] = protocol;
			fields[24] = protocol;
			fields[26] = receivedTime;
			fields[30] = message;

			emitSyslog(fields);
		}

	}
	
	
	/**
	 * Maps a status number given as text to a word by direction: SEND with "2" gives "rejected",
	 * RECV with "7" gives "whitelisted", SCAN with "8" gives "-". Text that is not a number, null
	 * included, leaves num at 0, giving "-" for SEND and "passthrough" for RECV or SCAN; any other
	 * direction gives "-".
	 */
	private static String mapStatus(String direction, String s) {
		String retVal = null;
		
		int num = 0;
		
		try {
			num = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// a non-numeric status falls back to index 0
		}
		
		if ("SEND".equals(direction) && num > 0 && num < 5) {
			retVal = statusForSend[num];
		} else if (("RECV".equals(direction) || "SCAN".equals(direction)) && num > -1 && num < 8) {
			retVal = statusForRecv_Scan[num];
		} else {
			retVal = "-";
		}
		
		return retVal;
	}

}
