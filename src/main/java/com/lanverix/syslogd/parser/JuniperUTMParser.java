/*
 * Turns one Juniper UTM syslog line into the fixed-position fields array and hands it to
 * emitSyslog, or to storeUnparseableLog when it cannot be read. parse2 splits the priority and
 * records host, receive time and raw text. It then picks a route from the first general pattern: a
 * line whose group 5 is empty goes to parseTypeOne, which sorts by alert level and numeric log id
 * into parseAttack or parseEvent; any other line goes to hasRawLogKey as a traffic record. All
 * helpers write into the one per-instance fields array and are reached only through parse2.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MessageParser for Juniper UTM logs.
 */
public class JuniperUTMParser extends Parser {

	/**
	 * Receive time in milliseconds, taken at construction rather than read from the message;
	 * parse2 stores it formatted in fields[27].
	 */
	private long timestamp = 0;

	/**
	 * message is the trimmed input and stays empty when null is passed; hostName is the hostIP
	 * argument and ends up in fields[0].
	 */
	private String message = "", hostName = "";

	/**
	 * Alert-level words that parseTypeOne tests, with case-sensitive equals, against the level
	 * captured by the general pattern.
	 */
	public static final String 
		NOTIFICATION = "notification", 
		CRITICAL = "critical", 
		INFORMATION = "information", 
		ERROR = "error", 
		DEBUGGING = "debugging", 
		ALERT = "alert", 
		WARNING = "warning", 
		EMERGENCY = "emergency";
	
	/**
	 * Keyword lists for categorize. Each entry is a case-sensitive substring, so fragments such as
	 * "icense key" or "ireless" match both the capitalised and the lower-case form of the word. A
	 * list only counts if no list tested earlier in categorize has already matched.
	 */
	private static final String[] addressKeywords 				= {"Address group ", "SCAN-MGR: Cannot get AltServer "};
	private static final String[] adminKeywords 				= {"Asset recovery ", "Multiple login failures ", "Address group ", "Address "};
	private static final String[] adslKeywords 					= {"ADSL"};
	private static final String[] arpKeywords 					= {"ARP", "arp re"};
	private static final String[] attackDatabaseKeywords 		= {"Attack database", " attack database ", "Attack group ", "Attack "};
	private static final String[] authKeywords 					= {"\'s password ", "Auth ", "Authentication for user", "auth", "authorization failure:", "authentication for ", "Password ", "Intranet Controller", "User ", "Trying", "SecuID server", "WebAuth", "Access for firewall user", "Intranet settings ", "Admin user"};
	private static final String[] bgpKeywords 					= {"BGP ", "virtual router", "invalid error code from notification"};
	private static final String[] ciscoHdlcKeywords 			= {"-HDLC", "-hdlc"};
	private static final String[] systemKeywords 				= {"The device was", "power suppl", "functioning properly", "system temperature", "System memory", " rx bd", "Security Board", "Switch error:", "vtable leak", "Switch init", "Switch event", " setting:", "LCD ", "Modem ", " modem ", "USB ", "Switch install:", "bgroup", "System confi"};
	private static final String[] dhcpKeywords 					= {"DHCP", "System auto-config", "IP address"};
	private static final String[] dhcp6Keywords 				= {"DHCP6"};
	private static final String[] dipKeywords 					= {"DIP "};
	private static final String[] dnsKeywords 					= {"DNS ", "Proxy server select table added"};
	private static final String[] licenseKeywords 				= {"icense key", "warranty key", "Retrieve firmware", "register the device"};
	private static final String[] fipsKeywords 					= {"FIPS "};
	private static final String[] transitionKeywords 			= {"fair transition", "shared transition", "Shared to fair", "watermark for", "Intranet Test mode"};
	private static final String[] frameRelayKeywords 			= {"mlfr/", "[fr/"};
	private static final String[] gtpKeywords 					= {"GTP "};
	private static final String[] h323Keywords 					= {"H.323", "RAS request messages sent to the GK"};
	private static final String[] hldcKeywords 					= {"HLDC PPP"};
	private static final String[] haKeywords 					= {"NSRP", "Virtual Security Device Group", "RTO mirror group", "Peer device", "Run Time Object mirror group", "Track IP", " HA ", "HA:"};
	private static final String[] igmpKeywords 					= {"IGMP "};
	private static final String[] ikeKeywords 					= {"IKE", "IPSec tunnel", "IAS ", "Gateway ", "P1 proposal", "P2 proposal"};
	private static final String[] interfaceKeywords 			= {"interface", "Interface", "802.1Q VLAN", "econdary IP address"};
	private static final String[] ipv6Keywords 					= {"Ipv6"};
	private static final String[] isdnKeywords 					= {"[isdn]"};
	private static final String[] l2tpKeywords 					= {"L2DP", "l2tp "};
	private static final String[] loggingKeywords 				= {"CLI logging", "Log "};
	private static final String[] mgcpKeywords 					= {"MGCP"};
	private static final String[] mappedIpKeywords 				= {"Mapped IP "};
	private static final String[] multicastKeywords 			= {"multicast"};
	private static final String[] nsmKeywords 					= {"NSM", "protocol distribution"};
	private static final String[] ntpKeywords 					= {"Network Time Protocol", "NTP "};
	private static final String[] ospfKeywords 					= {"OSPF", "Neighbor routerID"};
	private static final String[] pimKeywords 					= {"PIMSM"};
	private static final String[] pkiKeywords 					= {"PKI:", "Cannot save the"};
	private static final String[] policyKeywords 				= {"Policy ", "Source address "};
	private static final String[] pppKeywords 					= {"PPP", "IP pool", "IP address from pool", "IP address pool"};
	private static final String[] pppoaKeywords 				= {"PPPoA"};
	private static final String[] pppoeKeywords 				= {"PPPoE", "AC "};
	private static final String[] ripKeywords 					= {"RIP ", "irtual router"};
	private static final String[] sccpKeywords 					= {"SCCP"};
	private static final String[] scheduleKeywords 				= {"Schedule"};
	private static final String[] serviceKeywords 				= {"Service"};
	private static final String[] sipKeywords 					= {"SIP", "ransaction data"};
	private static final String[] snmpKeywords 					= {"SNMP"};
	private static final String[] sshKeywords 					= {"SSH:", "SCP:"};
	private static final String[] sslKeywords 					= {"SSL "};
	private static final String[] syslogKeywords 				= {"yslog", "WebTrends"};
	private static final String[] dot1xKeywords 				= {"802.1X"}; 
	private static final String[] trafficShapingKeywords 		= {"Traffic Shaping"};
	private static final String[] userKeywords 					= {"The user"};
	private static final String[] virtualIpKeywords 			= {"VIP", "DIP"};
	private static final String[] virtualRouterKeywords 		= {"virtual router"};
	private static final String[] vpnKeywords 					= {"VPN"};
	private static final String[] virtualSystemKeywords 		= {"Vsys", "vsys", "IP classification"};
	private static final String[] webFilteringKeywords 			= {"Web filtering", "UF-MGR:"};
	private static final String[] wirelessKeywords 				= {"ireless"};
	private static final String[] antivirusKeywords 			= {"SCAN-MGR:"};
	private static final String[] sessionKeywords 				= {"Session utilization "};

	/**
	 * Array clone gives this parser its own array, so the index writes below never alter the
	 * static array it is copied from.
	 */
	private String[] fields = JuniperUTMParser.R.clone();

	/**
	 * Only stores the input; all parsing waits for parse2.
	 */
	public JuniperUTMParser(String hostIP, String message) {
		if (message != null)
			this.message = message.trim();
		
		hostName = hostIP;
		timestamp = System.currentTimeMillis();
	}


  	/**
  	 * Tries each general pattern against the start of the message. Any match fills the header
  	 * fields, but only a match of pattern 0 goes on to detailed parsing and returns. A match of a
  	 * later pattern leaves those header fields set and keeps looping.
  	 */
  	@Override
	public void parse2() {

		String ppriority = "";
		int leftField = 0, rightField = 0;

		try {
			// The log is stored as unparseable once, after the loop, when no pattern leads to
			// parsing.
			for (Pattern pattern : PatternsConstant.JuniperUTM.juniperUTMGeneralRegex) {

				Matcher matcher = pattern.matcher(message);

				if (matcher.lookingAt()) {
					// toByteAndBit splits the captured number into two parts: element 0 goes to
					// fields[2] and element 1 to fields[1]. A non-numeric group 1 throws
					// NumberFormatException, which the catch below does not handle.
					int[] splittedPri = toByteAndBit(Integer.parseInt(matcher.group(1)));
					leftField = splittedPri[0];
					rightField = splittedPri[1];

					ppriority = String.valueOf(rightField);
					fields[2] = String.valueOf(leftField);
					
					fields[1] = ppriority;
					fields[27] = formatTimestamp(timestamp);
					fields[0] = hostName;
					fields[30] = message;

					// Identity comparison works here because the loop walks the same array and so
					// yields its exact Pattern objects.
					if (pattern == PatternsConstant.JuniperUTM.juniperUTMGeneralRegex[0]) {
						// A present group 5 marks the traffic form, parsed by hasRawLogKey from
						// group 6. Otherwise groups 2 and 3 supply the alert level and log id for
						// parseTypeOne.
						if (matcher.group(5) == null) {
							parseTypeOne(matcher.group(2), matcher.group(3), matcher.group(6));
						} else {
							hasRawLogKey(matcher.group(6));
						}
						return;
					}
				}

			}
			storeUnparseableLog(hostName, message);
		} catch (ParserException pex) {
			pex.printStackTrace();
			storeUnparseableLog(hostName, message);
		}
	}

	/**
	 * remainder must match juniperSubPattern1, or a ParserException is thrown. In each level's
	 * switch, ids calling parseAttack are parsed as attacks, and ids with a bare break are parsed
	 * by parseEvent. Any other id is first passed to storeUnparseableLog and then still parsed as
	 * an event. emitSyslog follows in all three cases unless a helper throws.
	 */
	private void parseTypeOne(String alertLevel, String parenthesizedLogIds, String remainder) throws ParserException {

		Matcher m = PatternsConstant.JuniperUTM.juniperSubPattern1.matcher(remainder);
		boolean groupFieldsFound = m.lookingAt();

		String attackRegex1 = "";

		int logId = 0;

		// Without a captured id, logId stays 0, which no case lists, so the default branch runs.
		// The text must be plain decimal or parseInt throws NumberFormatException.
		if (parenthesizedLogIds != null) {
			logId = Integer.parseInt(parenthesizedLogIds);
		}
		boolean shouldParse = false;

		if (groupFieldsFound) {
			if (alertLevel.equals(EMERGENCY)) {
				// For example, an emergency line with id 6 sets shouldParse and goes only to
				// parseAttack. Id 3 is stored as unparseable and then still handed to parseEvent
				// below.
				switch (logId) {
				case 5:
				case 6:
				case 7:
					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				default:
					storeUnparseableLog(hostName, message);
					break;
				}

				// shouldParse alone keeps an attack line from also being parsed as an event, which
				// would overwrite fields[21], [23], [24] and [26].
				if (!shouldParse) {
					parseEvent(m, alertLevel, parenthesizedLogIds, remainder);
				}

			} else if (alertLevel.equals(ALERT)) {
				switch (logId) {
				case 4:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 16:
				case 17:
					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				case 14:
				case 26:
				case 27:
				case 29:
				case 43:
				case 44:
				case 45:
				case 46:
				case 206:
				case 601:
				case 692:
				case 767:
					break;
				default:
					storeUnparseableLog(hostName, message);
					break;
				}

				if (!shouldParse) {
					parseEvent(m, alertLevel, parenthesizedLogIds, remainder);
				}

			} else if (alertLevel.equals(CRITICAL)) {
				switch (logId) {
				case 15:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 27:
				case 29:
				case 30:
				case 31:
				case 34:
				case 40:
				case 41:
				case 42:
				case 47:
				case 48:
				case 49:
				case 50:
				case 51:
				case 62:
				case 70:
				case 71:
				case 72:
				case 73:
				case 74:
				case 75:
				case 76:
				case 77:
				case 79:
				case 90:
				case 102:
				case 103:
				case 206:
				case 207:
				case 554:
					break;
				case 32:
				case 33:
					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				case 412:
				case 413:
				case 414:
				case 415:
				case 430:
				case 431:
				case 432:
				case 433:
				case 434:
				case 435:
				case 436:
				case 437:
				case 438:
				case 439:
				case 440:
					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				case 601:
					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				default:
					storeUnparseableLog(hostName, message);
					break;
				}
				if (!shouldParse) {
					parseEvent(m, alertLevel, parenthesizedLogIds, remainder);
				}
			} else if (alertLevel.equals(ERROR)) {
				switch (logId) {
				case 34:
				case 26:
				case 528:
				case 551:

					break;
				case 601:
					attackRegex1 = "Error[attacks] : (.*)\\sattack!\\sFrom\\s(\\d+(.\\d+){3})(:(\\d+))?\\sto\\s(\\d+(.\\d+){3})(:(\\d+))?,\\sproto\\s(\\w+),.*";
					System.out.println(attackRegex1);
					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				default:
					storeUnparseableLog(hostName, message);
					break;
				}
				if (!shouldParse) {
					parseEvent(m, alertLevel, parenthesizedLogIds, remainder);
				}

			} else if (alertLevel.equals(WARNING)) {
				switch (logId) {
				case 2:
				case 19:
				case 518:
				case 527:
				case 528:
				case 519:
				case 566:
				case 520:
				case 515:
				case 551:
				case 547:
					break;
				case 601:
					attackRegex1 = "Warning[attacks] : (.*)\\sattack!\\sFrom\\s(\\d+(.\\d+){3})(:(\\d+))?\\sto\\s(\\d+(.\\d+){3})(:(\\d+))?,\\sproto\\s(\\w+),.*";
					System.out.println(attackRegex1);

					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				default:
					storeUnparseableLog(hostName, message);
					break;
				}
				if (!shouldParse) {
					parseEvent(m, alertLevel, parenthesizedLogIds, remainder);
				}
			} else if (alertLevel.equals(NOTIFICATION)) {
				switch (logId) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 26:
				case 27:
				case 29:
				case 31:
				case 32:
				case 33:
				case 34:
				case 36:
				case 37:
				case 38:
				case 40:
				case 42:
				case 45:
				case 47:
				case 48:
				case 49:
				case 50:
				case 51:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
				case 61:
				case 65:
				case 66:
				case 511:
				case 512:
				case 513:
				case 515:
				case 523:
				case 525:
				case 526:
				case 531:
				case 533:
				case 539:
				case 544:
				case 545:
				case 546:
				case 547:
				case 554:
				case 555:
				case 767://also alert
					break;
				case 601:
					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				default:
					storeUnparseableLog(hostName, message);
					break;
				}
				if (!shouldParse) {
					parseEvent(m, alertLevel, parenthesizedLogIds, remainder);
				}
			} else if (alertLevel.equals(INFORMATION)) {
				switch (logId) {
				case 2:
				case 4:
				case 26:
				case 51:
				case 200:
				case 534:
				case 542:
				case 284:
				case 541:
				case 524:
				case 767:	
				case 527:
				case 544:
				case 528:
					break;
				// Ids 530, 535 and 536 have their own empty cases but behave like the ids listed
				// above them: event parsing.
				case 530:

					break;
				case 535:

					break;
				case 536:

					break;
				case 601:
					shouldParse = true;
					parseAttack(alertLevel, parenthesizedLogIds, remainder);
					break;
				default:
					storeUnparseableLog(hostName, message);
					break;
				}
				if (!shouldParse) {
					parseEvent(m, alertLevel, parenthesizedLogIds, remainder);
				}
			}

		} else {
			
			// Thrown before any level check, so only the header fields are filled; parse2 catches
			// it and stores the raw line.
			throw new ParserException("TypeOneParsing not matched!", "Juniper1");
		}

		// Reached for every level, including one matching none of the branches above, in which
		// case only the header fields set in parse2 are emitted.
		emitSyslog(fields);
	}
	

	/**
	 * The parameter shadows the message field and holds only the text after the header. Groups 3
	 * to 5 are not read. Optional groups 9, 12 and 13 leave the template value in place when
	 * absent. Host names, the classifyIp result and the direction all come from the two captured
	 * addresses, groups 10 and 11.
	 */
	private void hasRawLogKey(String message) throws ParserException {

		Matcher matcher = PatternsConstant.JuniperUTM.juniperSubPattern2.matcher(message);

		if (matcher.lookingAt()) { // Juniper2
			fields[26] = matcher.group(1);
			fields[31] = matcher.group(2);
			fields[3] = resolveProtocol(matcher.group(6));
			fields[24] = mapAction(matcher.group(7));
			fields[16] = matcher.group(8);
			fields[17] = matcher.group(9) == null ? fields[17] : matcher.group(9);
			fields[5] = matcher.group(10);
			fields[6] = resolveHost(matcher.group(10));
			fields[8] = resolveHost(matcher.group(11));
			fields[7] = matcher.group(11);
			fields[11] = matcher.group(12) == null ? fields[11] : matcher.group(12);
			fields[12]= matcher.group(13) == null ? fields[12] : matcher.group(13);
			fields[23] = "traffic";
			fields[29] = String.valueOf(getTrafficDirection(matcher.group(10), matcher.group(11)));
			fields[15] = classifyIp(matcher.group(11));
		} else {
			throw new ParserException("TypeTwoParsing not matched!", "Juniper2");
		}
		
		emitSyslog(fields);
	}

	/**
	 * Matches the exact, case-sensitive words only. "Permit" gives "allowed" and "Deny" gives
	 * "violation"; any other non-null word, even "permit" in lower case, gives "Other", and null
	 * gives the empty string.
	 */
	private String mapAction(String actionMask) {
		String action = ""; // formatted and parsed action

		if (actionMask != null) {
			if ("Permit".equals(actionMask)) {
				action = "allowed";
			} else if ("Deny".equals(actionMask)) {
				action = "violation";
			} else {
				action = "Other";
			}
		}
		return action;
	}

	/**
	 * Acts only on the first attack pattern that matches. Pattern 0 fills the IDS fields, while a
	 * match of any later pattern sends the raw message to storeUnparseableLog. When none matches,
	 * fields keep their values and parseTypeOne still emits them.
	 */
	private void parseAttack(String alertLevel, String parenthesizedLogIds, String remainder) throws ParserException {

		Matcher matcher;

		Matcher m = null;

		Pattern [] pattern = PatternsConstant.JuniperUTM.juniperAttackPatterns;
		
		for (int i=0;i<pattern.length;i++) {
			matcher = pattern[i].matcher(remainder);

			if(matcher.lookingAt()) {
				m=matcher;

				if (i==0 ) {
					fields[23] = "ids";
					fields[24] = "anomaly";
					// The description is the remainder up to its last "(", so a trailing
					// parenthesised part is dropped. With no "(", lastIndexOf returns -1 and
					// substring throws StringIndexOutOfBoundsException.
					fields[21] = remainder.substring(0, remainder.lastIndexOf("("));
					// Strips every "!" from the attack name, so "SYN flood!" becomes "SYN flood".
					fields[25] = m.group(1).replace("!", "");
					fields[5] = m.group(2);
					fields[6] = resolveHost(m.group(2));
					// Optional port groups fall back to the template value when absent instead of
					// writing null.
					fields[11] = m.group(3) == null ? fields[11] : m.group(3);
					fields[7] = m.group(4);
					fields[12] = m.group(5) == null ? fields[12] : m.group(5);
					fields[8] = resolveHost(m.group(4));
					fields[15] = classifyIp(m.group(4));
					fields[3] = resolveProtocol(m.group(6));
					fields[9] = m.group(7) == null ? fields[9] : m.group(7);
					fields[26] = m.group(8);
					fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(4)));
					break;
				}
				else {
					storeUnparseableLog(hostName, message);
					break;
				}
			}
		}

	}

	/**
	 * Pattern 0 is tested first. If it fails, the remaining patterns are matched without any
	 * effect, and the address fields keep whatever they held.
	 */
	private void parseMessageDetails(String messageDetails) throws ParserException {
		Matcher m = null;

		Pattern [] pattern = PatternsConstant.JuniperUTM.juniperMsgPatterns;
		
		// only the first message pattern fills the address fields
		for (int i=0;i<pattern.length;i++) {
			m = pattern[i].matcher(messageDetails);

			if (m.lookingAt() && i == 0) { // Others1
				fields[5] = m.group(1);
				fields[6] = resolveHost(m.group(1));
				// Port groups are optional and leave the template value when missing.
				fields[11] = m.group(2) == null ? fields[11] : m.group(2);
				fields[7] = m.group(3);
				fields[8] = resolveHost(m.group(3));
				fields[12] = m.group(4) == null ? fields[12] : m.group(4);
				fields[15] = classifyIp(m.group(3));
				break;
			}
		}

	}

	/**
	 * Plain case-sensitive substring test. It returns true on the first keyword found and false
	 * for an empty list, and throws NullPointerException if str is null.
	 */
	private static boolean containsKeyword(String[] keywordList, String str) {
		for (String keyword : keywordList) {
			if (str.indexOf(keyword) > -1)
				return true;
		}
		return false;
	}

	/**
	 * Returns the label of the first keyword list, in the order tested below, that has a keyword
	 * anywhere in str, or the empty string when none does. Order decides overlaps: "DHCP6 lease"
	 * reaches dhcp6Keywords before dhcpKeywords and gives "dhcp6", and "VPN on interface" gives
	 * "vpn" because vpnKeywords comes long before interfaceKeywords. Several lists share a label,
	 * such as "ppp" for the PPPoA, PPPoE, PPP and l2tp lists.
	 */
	private String categorize(String str) {
		String returnCategory = "";

		if (containsKeyword(adslKeywords, str)) {
			returnCategory = "adsl";
		} else if (containsKeyword(fipsKeywords, str)) {
			returnCategory = "fips";
		} else if (containsKeyword(gtpKeywords, str)) {
			returnCategory = "gtp";
		} else if (containsKeyword(hldcKeywords, str)) {
			returnCategory = "hldc";
		} else if (containsKeyword(isdnKeywords, str)) {
			returnCategory = "isdn";
		} else if (containsKeyword(mgcpKeywords, str)) {
			returnCategory = "mgcp";
		} else if (containsKeyword(mappedIpKeywords, str)) {
			returnCategory = "mapped ip";
		} else if (containsKeyword(multicastKeywords, str)) {
			returnCategory = "multicast";
		} else if (containsKeyword(ipv6Keywords, str)) {
			returnCategory = "interface6";
		} else if (containsKeyword(igmpKeywords, str)) {
			returnCategory = "igmp";
		} else if (containsKeyword(pimKeywords, str)) {
			returnCategory = "pim";
		} else if (containsKeyword(policyKeywords, str)) {
			returnCategory = "policy";
		} else if (containsKeyword(pppoaKeywords, str)) {
			returnCategory = "ppp";
		} else if (containsKeyword(sccpKeywords, str)) {
			returnCategory = "sccp";
		} else if (containsKeyword(scheduleKeywords, str)) {
			returnCategory = "schedule";
		} else if (containsKeyword(serviceKeywords, str)) {
			returnCategory = "service";
		} else if (containsKeyword(snmpKeywords, str)) {
			returnCategory = "snmp";
		} else if (containsKeyword(sslKeywords, str)) {
			returnCategory = "ssl";
		} else if (containsKeyword(dot1xKeywords, str)) {
			returnCategory = "auth";
		} else if (containsKeyword(trafficShapingKeywords, str)) {
			returnCategory = "traffic shaping";
		} else if (containsKeyword(virtualRouterKeywords, str)) {
			returnCategory = "virtual router";
		} else if (containsKeyword(vpnKeywords, str)) {
			returnCategory = "vpn";
		} else if (containsKeyword(wirelessKeywords, str)) {
			returnCategory = "wlan";
		} else if (containsKeyword(h323Keywords, str)) {
			returnCategory = "h.323";
		} else if (containsKeyword(loggingKeywords, str)) {
			returnCategory = "logging";
		} else if (containsKeyword(nsmKeywords, str)) {
			returnCategory = "nsm";
		} else if (containsKeyword(ntpKeywords, str)) {
			returnCategory = "ntp";
		} else if (containsKeyword(arpKeywords, str)) {
			returnCategory = "arp";
		} else if (containsKeyword(pkiKeywords, str)) {
			returnCategory = "pki";
		} else if (containsKeyword(ospfKeywords, str)) {
			returnCategory = "ospf";
		} else if (containsKeyword(sshKeywords, str)) {
			returnCategory = "ssh";
		} else if (containsKeyword(pppoeKeywords, str)) {
			returnCategory = "ppp";
		} else if (containsKeyword(frameRelayKeywords, str)) {
			returnCategory = "frame relay";
		} else if (containsKeyword(ripKeywords, str)) {
			returnCategory = "rip";
		} else if (containsKeyword(sipKeywords, str)) {
			returnCategory = "sip";
		} else if (containsKeyword(dipKeywords, str)) {
			returnCategory = "dip";
		} else if (containsKeyword(virtualIpKeywords, str)) {
			returnCategory = "virtual IP";
		} else if (containsKeyword(webFilteringKeywords, str)) {
			returnCategory = "web filtering";
		} else if (containsKeyword(userKeywords, str)) {
			returnCategory = "admin";
		} else if (containsKeyword(syslogKeywords, str)) {
			returnCategory = "syslog and webtrends";
		} else if (containsKeyword(virtualSystemKeywords, str)) {
			returnCategory = "virtual systems";
		} else if (containsKeyword(attackDatabaseKeywords, str)) {
			returnCategory = "attack database";
		} else if (containsKeyword(pppKeywords, str)) {
			returnCategory = "ppp";
		} else if (containsKeyword(authKeywords, str)) {
			returnCategory = "auth";
		} else if (containsKeyword(l2tpKeywords, str)) {
			returnCategory = "ppp";
		} else if (containsKeyword(addressKeywords, str)) {
			returnCategory = "addresses";
		} else if (containsKeyword(bgpKeywords, str)) {
			returnCategory = "bgp";
		} else if (containsKeyword(ciscoHdlcKeywords, str)) {
			returnCategory = "Cisco-HDLC";
		} else if (containsKeyword(dnsKeywords, str)) {
			returnCategory = "dns";
		} else if (containsKeyword(dhcp6Keywords, str)) {
			returnCategory = "dhcp6";
		} else if (containsKeyword(dhcpKeywords, str)) {
			returnCategory = "dhcp";
		} else if (containsKeyword(ikeKeywords, str)) {
			returnCategory = "ike";
		} else if (containsKeyword(licenseKeywords, str)) {
			returnCategory = "system";
		} else if (containsKeyword(systemKeywords, str)) {
			returnCategory = "system";
		} else if (containsKeyword(haKeywords, str)) {
			returnCategory = "ha";
		} else if (containsKeyword(transitionKeywords, str)) {
			returnCategory = "system";
		} else if (containsKeyword(interfaceKeywords, str)) {
			returnCategory = "interface";
		} else if (containsKeyword(adminKeywords, str)) {
			returnCategory = "admin";
		} else if (containsKeyword(antivirusKeywords, str)) {
			returnCategory = "antivirus";
		} else if (containsKeyword(sessionKeywords, str)) {
			returnCategory = "system";
		}

		return returnCategory;
	}

	/**
	 * Group 1 of the sub-pattern match is both the stored description and the text categorised,
	 * and group 2 goes to fields[26]. parseMessageDetails then scans the whole remainder for
	 * addresses. m must be the juniperSubPattern1 matcher after a successful lookingAt, or group
	 * throws IllegalStateException.
	 */
	private void parseEvent(Matcher m, String alertLevel, String parenthesizedLogIds, String remainder) throws ParserException {
		fields[21] = m.group(1);
		fields[26] = m.group(2);
		fields[23] = "event";
		fields[24] = categorize(m.group(1));
		parseMessageDetails(remainder);

	}

}
