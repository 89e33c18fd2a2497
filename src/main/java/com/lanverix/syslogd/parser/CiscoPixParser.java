/*
 * Parses one firewall syslog line of the "%PIX-n-id:" / "%ASA-n-id:" form into a fixed-size array
 * of string slots and hands the array to emitSyslog. parse2 first matches a header pattern at the
 * start of the line and fills the slots common to every message: the two values derived from the
 * priority number, the date, the device host and the raw line. It then switches on the numeric
 * message id, sets category and outcome slots, and calls one parseTypeX method. That method
 * applies its own pattern from the end of the header match and fills address, port, interface and
 * protocol slots before emitting. Lines whose header or sub-pattern does not match, or whose id
 * has no case, go to storeUnparseableLog instead. Build one instance per line, then call parse2.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;
import com.lanverix.syslogd.util.GeneralUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds one line and one slot array; the pattern constants, FIELDS_TEMPLATE and the
 * emit, store, resolve and classify helpers come from PatternsConstant, GeneralUtil and the Parser
 * superclass.
 */
public class CiscoPixParser extends Parser {
	/**
	 * The template is cloned so this instance can overwrite slots without touching the shared
	 * template; the slots are never reset, so a second parse2 call on the same instance starts
	 * from whatever the first call left behind.
	 */
	private String[] fields = (String[]) FIELDS_TEMPLATE.clone();
	/**
	 * Stays "" when the constructor receives null; otherwise it holds the trimmed text, so the
	 * header match in parse2 sees no leading whitespace.
	 */
	private String line = "";
	/**
	 * Device name stored as given and never trimmed; it goes into slot 0 and becomes the source or
	 * destination for message types that name only one peer.
	 */
	private String hostname = "";

	// hours, minutes and seconds of a duration such as "1h:02m:03s"
	private static final Pattern uptimePattern = Pattern.compile("(\\d+)(?:h)*:(\\d+)(?:m)*:(\\d+)(?:s)*");

    /**
     * Stores the inputs only; no parsing happens until parse2 is called.
     */
    public CiscoPixParser(String hostname, String line) {
		super();
	    if (line != null) this.line = line.trim();
	    this.hostname = hostname;
    }

	/**
	 * Entry point for one line. The header match decides between parsing and storing as
	 * unparseable. The message id picks the sub-parser, and that sub-parser's ParserException
	 * sends the line to storeUnparseableLog. The sub-parsers throw only when their pattern fails,
	 * and they do so before calling emitSyslog, so a line is either emitted or stored, never both.
	 */
	@Override
	public void parse2() {
		// Offset just past the message id (end of header group 6). Most sub-parsers call
		// find(start) with it, so their patterns are searched only in the message body that
		// follows the id.
		int firstMatchEnd = 0;

		String type = "";
		Pattern p;
		Matcher m;

		// Header groups used below: 1 is the numeric priority, 2 an optional date, 3 a value
		// passed on to parseTypeFour and parseTypeThirtyFour, 6 the message id, and 7 text copied
		// into slot 21.
		p = PatternsConstant.Cisco.generalRegex;
		m = p.matcher(line);

		try {
			// lookingAt anchors the header at the start of the trimmed line but, unlike matches,
			// allows any body text after it.
			if (m.lookingAt()) {
                // messageID ends after group 6
				firstMatchEnd = m.end(6);

				// Integer.parseInt throws NumberFormatException if group 1 is not digits; only
				// ParserException is caught below, so that exception reaches the caller.
				int [] bb = toByteAndBit(Integer.parseInt(m.group(1)));

				this.fields[1] = String.valueOf(bb[1]);
				this.fields[2] = String.valueOf(bb[0]);
				// group 2 is the date, when present
				this.fields[26] = m.group(2)==null? this.fields[26] : parseDate(m.group(2), 3);

				// parseTypeForty and parseTypeFortyTwo later read slot 0 back as the source host,
				// so it must be set before the switch runs.
				this.fields[0] = this.hostname;
				this.fields[30] = this.line;

				// The id is kept as text because parseTypeSeventeen, parseTypeTwentySeven and
				// parseTypeThirtyFour compare it with string literals.
				type = m.group(6);

			    // When group 6 is null or empty, this method emits nothing and stores nothing.
			    if (type != null && type.length() > 0) {
					// Each case sets fixed category (slot 23), subcategory (slot 24) and outcome
					// (slot 4) values first, then calls the sub-parser, so the sub-parser can
					// still overwrite any of them. In the cases that call m.group(7).trim(), group
					// 7 must have matched, because trim on null would throw outside the
					// ParserException handler.
					switch(Integer.parseInt(type)) {
						case 302013:
						case 302015:
							this.fields[23] = "traffic";
							this.fields[24] = "allowed";
							this.fields[4] = "accept";
							this.fields[21] = m.group(7).trim();
							parseTypeTen(firstMatchEnd, this.fields);
							break;
						// Only the category is fixed here; parseTypeTwelve sets outcome and
						// subcategory from the action word it finds.
						case 106100:
							this.fields[23] = "event";
							this.fields[21] = m.group(7).trim();
							parseTypeTwelve(firstMatchEnd, this.fields);
							break;
						case 313005:
							this.fields[23] = "traffic";
							this.fields[24] = "violation";
							this.fields[21] = m.group(7).trim();
							this.fields[4] = "deny";
							parseTypeTwenty(firstMatchEnd, this.fields);
							break;
						case 500004:
							this.fields[23] = "traffic";
							this.fields[24] = "violation";
							this.fields[4] = "deny";
							this.fields[21] = m.group(7).trim();
							parseTypeThirtyTwo(firstMatchEnd, this.fields);
							break;
						case 302014:
						case 302016:
							this.fields[21] = m.group(7).trim();
							this.fields[23] = "traffic";
							this.fields[24] = "allowed";
							this.fields[4] = "accept";
							parseTypeNine(firstMatchEnd, this.fields);
							break;
						case 302021:
							this.fields[23] = "event";
							this.fields[24] = "system";
							this.fields[21] = m.group(7).trim();
							parseTypeTwentyFour(firstMatchEnd, this.fields);
							break;
						// Same routing as 302021, except that the outcome slot is set to
						// "success".
						case 302020:
							this.fields[23] = "event";
							this.fields[24] = "system";
							this.fields[21] = m.group(7).trim();
			                this.fields[4] = "success";
							parseTypeTwentyFour(firstMatchEnd, this.fields);
							break;
						// These ids share parseTypeThirtyFour. It receives header group 3 and the
						// id, and uses them to decide which ids get source and destination filled
						// and from where.
						case 302010:
						case 111001:
						case 111004:
						case 111005:
						case 111007:
						case 199001:
						case 199002:
						case 604102:
						case 604101:
						case 609002:
						case 609001:
						case 411001:
						case 411002:
						case 211001:
						case 611104:
							this.fields[21] = m.group(7).trim();
							this.fields[23] = "event";
							this.fields[24] = "system";
							parseTypeThirtyFour(firstMatchEnd, this.fields, m.group(3), type);
							break;
						case 605005:
				                this.fields[21] = m.group(7).trim();
				                this.fields[23] = "event";
				                this.fields[24] = "system";
				                this.fields[4] = "success";
				                parseTypeTwo(firstMatchEnd, this.fields);
				                break;
                        // Header group 3 is passed as the destination address; when it is null,
                        // parseTypeFour leaves the destination slots untouched.
                        case 606001:
                        case 606002:
                            this.fields[21] = m.group(7).trim();
                            this.fields[23] = "event";
                            this.fields[24] = "system";
                            parseTypeFour(firstMatchEnd, this.fields, m.group(3));
                            break;
                        case 305011:
                        case 305012:
                        	this.fields[21] = m.group(7).trim();
                            this.fields[23] = "event";
                            this.fields[24] = "system";
                            parseTypeFive(firstMatchEnd, this.fields);
                            break;
                        case 106015:
							this.fields[23] = "traffic";
							this.fields[24] = "violation";
							this.fields[4] = "deny";
							this.fields[21] = m.group(7).trim();
							parseTypeSix(firstMatchEnd, this.fields);
                            break;
                        case 106023:
							this.fields[23] = "traffic";
							this.fields[24] = "violation";
							this.fields[21] = m.group(7).trim();
							parseTypeSixteen(firstMatchEnd, this.fields);
                        	break;
                        // 106021 is the only case that copies the message id into slot 25; the
                        // 4000xx cases below get slot 25 from parseTypeEleven's own match instead.
                        case 106021:
                        	this.fields[25] = type;
							this.fields[21] = m.group(7).trim();
							this.fields[23] = "ips";
							this.fields[24] = "anomaly";
							this.fields[4] = "detected";
							parseTypeSeven(firstMatchEnd, this.fields);
                        	break;
                        case 106020:
							this.fields[23] = "ips";
							this.fields[24] = "signature";
							this.fields[4] = "deny";
							this.fields[21] = m.group(7).trim();
							parseTypeThirtyNine(firstMatchEnd, this.fields);
                        	break;
                        case 106016:
							this.fields[23] = "ips";
							this.fields[24] = "signature";
							this.fields[4] = "deny";
							this.fields[21] = m.group(7).trim();
							parseTypeThirtySeven(firstMatchEnd, this.fields);
                        	break;
                        case 111009:
                        case 111008:
                        	this.fields[21] = m.group(7).trim();
							this.fields[23] = "event";
							this.fields[24] = "system";
							parseTypeThirtyFive(firstMatchEnd, this.fields);
                        	break;
                        case 110002:
							this.fields[23] = "traffic";
							this.fields[24] = "violation";
							this.fields[4] = "deny";
							this.fields[21] = m.group(7).trim();
							parseTypeFortyOne(firstMatchEnd, this.fields);
                        	break;
                        // 713049 and 713130 are set up identically; parseTypeSeventeen uses the id
                        // to decide which side of the exchange is the source.
                        case 713049:
							this.fields[21] = m.group(7).trim();
			                this.fields[23] = "event";
			                this.fields[24] = "system";
							this.fields[4] = "success";
							this.fields[3] = resolveProtocol("ipsec");
							parseTypeSeventeen(firstMatchEnd, this.fields, type);
                        	break;
						case 713130:
							this.fields[21] = m.group(7).trim();
							this.fields[23] = "event";
							this.fields[24] = "system";
							this.fields[4] = "success";
							this.fields[3] = resolveProtocol("ipsec");
							parseTypeSeventeen(firstMatchEnd, this.fields, type);
							break;
						// No slot 21 from group 7 here, because parseTypeSeventeen writes group 9
						// into slot 21 for this id.
						case 713050:
				                this.fields[23] = "event";
				                this.fields[24] = "system";
							this.fields[4] = "failure";
							this.fields[3] = resolveProtocol("ipsec");
							parseTypeSeventeen(firstMatchEnd, this.fields, type);
                        	break;
						case 713123:
							this.fields[21] = m.group(7).trim();
							this.fields[23] = "event";
							this.fields[24] = "system";
							this.fields[4] = "error";
							parseTypeSeventeen(firstMatchEnd, this.fields, type);
                        	break;
                        case 713228:
                        case 713184:
                        case 713172:
                        case 713120:
                        case 713119:
                        case 713075:
                        case 713076:
							this.fields[21] = m.group(7).trim();
							this.fields[23] = "event";
							this.fields[24] = "system";
							this.fields[4] = "success";
							parseTypeSeventeen(firstMatchEnd, this.fields, type);
                           	break;
                        case 737003:
                        case 737006:
                        case 737016:
                        case 737026:
                        	this.fields[21] = m.group(7).trim();
							this.fields[23] = "event";
							this.fields[24] = "system";
							parseTypeTwentySeven(firstMatchEnd, this.fields, type);
                        	break;
                        // The contentlog cases skip group 7, because parseTypeOne,
                        // parseTypeFortyTwo and parseTypeThree each write slot 21 from their own
                        // match.
                        case 303002:
							this.fields[23] = "contentlog";
							this.fields[24] = "FTP";
							this.fields[3] = "ftp";
							parseTypeOne(firstMatchEnd, this.fields);
							break;
                        case 414001:
							this.fields[23] = "contentlog";
							this.fields[24] = "FTP";
			                this.fields[3] = "ftp";
							parseTypeFortyTwo(firstMatchEnd, this.fields);
							break;
                        case 304001:
							this.fields[23] = "contentlog";
							this.fields[24] = "HTTP";
							this.fields[3] = "http";
							parseTypeThree(firstMatchEnd, this.fields);
							break;
                        // parseTypeThirteen fills slot 21 from its group 1, so the header text is
                        // not copied here.
                        case 402106:
                        	this.fields[23] = "event";
		                    this.fields[24] = "system";
		                    parseTypeThirteen(firstMatchEnd, this.fields);
		                    break;
                        case 710003:
							this.fields[23] = "traffic";
							this.fields[24] = "violation";
							this.fields[4] = "deny";
							this.fields[21] = m.group(7).trim();
    						parseTypeTwentyTwo(firstMatchEnd, this.fields);
                        	break;
                        // Outcome and subcategory are left to parseTypeFifteen, which derives them
                        // from the verb in the message.
                        case 710002:
                        case 710001:
                        case 710005:
                        	this.fields[21] = m.group(7).trim();
                        	this.fields[23] = "traffic";
                        	parseTypeFifteen(firstMatchEnd, this.fields);
                        	break;
                        case 400011:
                        case 400013:
                        case 400014:
                        case 400015:
                        case 400010:
							this.fields[21] = m.group(7).trim();
							this.fields[23] = "ips";
							this.fields[24] = "signature";
							this.fields[4] = "detected";
			                parseTypeEleven(firstMatchEnd, this.fields);
			                break;
                        case 419002:
							this.fields[23] = "traffic";
							this.fields[24] = "violation";
							this.fields[3] = resolveProtocol("tcp");
							this.fields[4] = "deny";
							this.fields[21] = m.group(7).trim();
							parseTypeThirty(firstMatchEnd, this.fields);
							break;
                        case 602303:
                        case 602304:
				                this.fields[23] = "event";
				                this.fields[24] = "system";
				                this.fields[21] = m.group(7).trim();
				                parseTypeTwentyFive(firstMatchEnd, this.fields);
                        	break;
                        // Emitted with header-derived slots only; no body pattern is applied, so
                        // this id never ends up in storeUnparseableLog.
                        case 733100:
				                this.fields[23] = "event";
				                this.fields[24] = "system";
				                this.fields[21] = m.group(7).trim();
				                emitSyslog(this.fields);
                        	break;
                        case 734001:
				                this.fields[23] = "event";
				                this.fields[24] = "system";
				                this.fields[21] = m.group(7).trim();
				                parseTypeTwentySix(firstMatchEnd, this.fields);
							break;
                        // parseTypeTwentyEight writes slot 21 from its group 4.
                        case 315011:
				                this.fields[23] = "event";
				                this.fields[24] = "system";
				                this.fields[4] = "error";
				                this.fields[3] = resolveProtocol("ssh");
				                parseTypeTwentyEight(firstMatchEnd, this.fields);
                        	break;
                        case 502103:
                        case 611101:
                        case 611103:
			               this.fields[21] = m.group(7).trim();
						   this.fields[23] = "event";
						   this.fields[24] = "system";
						   parseTypeThirtySix(firstMatchEnd, this.fields);
                        	break;
                        case 500003:
		                    this.fields[23] = "traffic";
		                    this.fields[24] = "violation";
		                    this.fields[3] = resolveProtocol("tcp");
		                    this.fields[4] = "deny";
		                    this.fields[21] = m.group(7).trim();
		                    parseTypeThirtyOne(firstMatchEnd, this.fields);
                        	break;
                        case 725001:
                        case 725002:
                        case 725003:
                        case 725007:
		                    this.fields[23] = "traffic";
		                    this.fields[24] = "allowed";
		                    this.fields[4] = "success";
		                    this.fields[3] = "SSL";
		                    this.fields[21] = m.group(7).trim();
		                    parseTypeForty(firstMatchEnd, this.fields);
                           	break;
                        case 713904:
				                this.fields[23] = "event";
				                this.fields[24] = "system";
							this.fields[4] = "failure";
							this.fields[21] = m.group(7).trim();
							parseTypeThirtyThree(firstMatchEnd, this.fields);
                        	break;
                        case 110001:
                        	this.fields[21] = m.group(7).trim();
                        	this.fields[23] = "event";
                        	this.fields[24] = "system";
                        	parseTypeEight(firstMatchEnd, this.fields);
                        	break;
                        case 113008:
                        case 113009:
                        case 113012:
                        	this.fields[23] = "event";
                        	this.fields[24] = "system";
                        	this.fields[21] = m.group(7).trim();
                        	parseTypeTwentyThree(firstMatchEnd, this.fields);
                        	break;
                        // Slot 21 is filled inside parseTypeSeventeen, which copies it from slot
                        // 33 for this id.
                        case 113019:
                        	this.fields[23] = "vpn";
                        	this.fields[24] = "tunnel";
                        	this.fields[4] = "error";
                        	parseTypeSeventeen(firstMatchEnd, this.fields, type);
                        	break;
                        case 305005:
                        case 305006:
                        	this.fields[23] = "traffic";
                        	this.fields[24] = "violation";
                        	this.fields[4] = "deny";
                        	this.fields[21] = m.group(7).trim();
                        	parseTypeEighteen(firstMatchEnd, this.fields);
                        	break;
                        case 305009:
                        case 305010:
                        	this.fields[21] = m.group(7).trim();
                        	this.fields[23] = "event";
                        	this.fields[24] = "system";
                        	parseTypeFourteen(firstMatchEnd, this.fields);
                        	break;
                        case 313001:
                        	this.fields[23] = "traffic";
                        	this.fields[24] = "violation";
                        	this.fields[4] = "deny";
                        	this.fields[3] = "udp";
                        	this.fields[21] = m.group(7).trim();
                        	parseTypeNineteen(firstMatchEnd, this.fields);
                        	break;
                        case 313003:
                        	this.fields[23] = "traffic";
                        	this.fields[24] = "violation";
                        	this.fields[4] = "invalid";
                        	this.fields[21] = m.group(7).trim();
                        	parseTypeThirtyEight(firstMatchEnd, this.fields);
                        	break;
                        case 410001:
                        	this.fields[23] = "event";
                        	this.fields[24] = "system";
                        	this.fields[3] = resolveProtocol("udp");
                        	this.fields[21] = m.group(7).trim();
                        	parseTypeTwentyNine(firstMatchEnd, this.fields);
                        	break;
                        // Any id without a case, including a numeric but unknown one, is stored
                        // raw and not emitted.
                        default:
							storeUnparseableLog(this.hostname, this.line);
				}
			    }
			}
			else {
				// Header pattern did not match from the first character.
				storeUnparseableLog(this.hostname, this.line);
			}

		}
		 catch (ParserException pe) {
				// Slots written before the failed match stay in this.fields but are never emitted;
				// the raw line is stored instead.
				pe.printStackTrace();
			storeUnparseableLog(this.hostname, this.line);
		}
	}

    /**
     *   Parses Pix log type 1.
     */
	private void parseTypeOne(int start, String [] fields) throws ParserException {

        // <159201.618318> %PIX-3-303002: TCP access permitted from 192.168.0.1/1759 to inside:192.168.0.2/80
		String sip = "";
		String s = "";

				Pattern p = PatternsConstant.Cisco.TypeOneRegex;
				Matcher m = null;
				Matcher mx = null;
				m = p.matcher(this.line);
				// Two-stage match: group 1 is the source address and group 2 the rest of the
				// message. The sub-pattern then extracts the destination from group 2, and each
				// stage has its own error code.
				if (m.find(start)) {
					s = m.group(1);
					sip = m.group(2);
					Pattern p1 = PatternsConstant.Cisco.TypeOneSubRegex;
					mx = p1.matcher(sip);
					if(mx.find()) {
						fields[5] = s;
						// Slot 33 receives the source address too, so downstream consumers find it
						// in both slot 5 and slot 33.
						fields[33] = s;
						fields[6] = resolveHost(s);
						// Overwrites the header text that parse2 put in slot 21 with the message
						// remainder.
						fields[21] = sip;
						fields[7] = mx.group(1);
						fields[8] = resolveHost(mx.group(1));
						fields[29] = String.valueOf(getTrafficDirection(s, mx.group(1)));
						fields[15] = classifyIp(mx.group(1));
						emitSyslog(fields);
					}
					else {
						throw new ParserException("Second level TypeOneParsing not matched!", "CT1-2");
					}

				}
				else {
					throw new ParserException("First level TypeOneParsing not matched!", "CT1-1");
				}

	}

	/**
	 * Groups: 1 source, 2 source port, 3 optional interface, 4 destination, 5 protocol, 6 optional
	 * user.
	 */
	private void parseTypeTwo(int start, String [] fields) throws ParserException {

        // %PIX-5-605005: Login permitted from 1.1.1.1/1026 to inside:1.1.1.2/1024 for user "enable_15"

		Pattern p = PatternsConstant.Cisco.TypeTwoRegex;
		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[5] = m.group(1);
			fields[11] = m.group(2);
			fields[7] = m.group(4);
			// toLowerCase requires group 5 to have matched; a null group here would throw
			// NullPointerException rather than ParserException.
			fields[3] = m.group(5).toLowerCase();
			fields[8] =  resolveHost(m.group(4));
			fields[6] = resolveHost(m.group(1));
		    fields[29] =  String.valueOf(getTrafficDirection(m.group(1), m.group(4)));
		    fields[15] = classifyIp(m.group(4));
			// An absent or empty group keeps the slot's current value; this.fields and fields are
			// the same array when called from parse2.
			fields[33] = (m.group(6) == null || m.group(6).length() == 0) ? this.fields[33] : m.group(6);
			fields[10] = (m.group(3) == null || m.group(3).length() == 0) ? this.fields[10] : m.group(3);

		    emitSyslog(fields);

		}
		else {
			throw new ParserException("TypeTwoParsing not matched!", "CT2");
		}

	}

	/**
	 * Slot 33 gets the resolved source host name rather than the raw address, and slot 28
	 * duplicates the destination address found by the sub-pattern.
	 */
	private void parseTypeThree(int start, String [] fields) throws ParserException {

        //  HTTP L1949618 [REQ]: GET <url> 192.168.0.1 usr1 80 192.168.0.2 80

        String sip = "";

		Pattern p = PatternsConstant.Cisco.TypeThreeRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {

            fields[5] = m.group(1);
            fields[6] = resolveHost(m.group(1));
            fields[21] = m.group(2);
            fields[33] = resolveHost(m.group(1));
            String s = m.group(1);
            sip = m.group(2);
            Pattern p1 = PatternsConstant.Cisco.TypeThreeSubRegex;

			Matcher mx = p1.matcher(sip);
			if(mx.find()) {
			    fields[7] = mx.group(1);
				fields[8] = resolveHost(mx.group(1));
				fields[28] = mx.group(1);
				fields[29] = String.valueOf(getTrafficDirection(s, mx.group(1)));
	            fields[15] = classifyIp(mx.group(1));
	            emitSyslog(fields);
			}
			else {
				throw new ParserException("Second level TypeThreeParsing not matched!", "CT3-2");
			}
		}
		else {
			throw new ParserException("First level TypeThreeParsing not matched!", "CT3-1");
		}
	}

	/**
	 * s is header group 3 from parse2; group 2 of the body match goes straight into the outcome
	 * slot.
	 */
	private void parseTypeFour(int start, String [] fields, String s) throws ParserException {

		//	 %ASA-3-606001: ASDM session number 0 from 192.168.0.1 starting on interface outside
		// %PIX-3-606002: ASDM logging session number 0 from 192.168.1.1 ending on interface outside

		Pattern p = PatternsConstant.Cisco.TypeFourRegex;
		Matcher m = p.matcher(line);
		if (m.find(start)) {
			fields[5] = m.group(1);
			fields[6] = resolveHost(m.group(1));
			if (s != null) {
				fields[7] = s;
				fields[8] = resolveHost(s);
			    fields[29] = String.valueOf(getTrafficDirection(m.group(1), s));
				fields[15] = classifyIp(s);
			}
            fields[4] = m.group(2);

            emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeFourParsing not matched!", "CT4");
		}

	}

	/**
	 * Fixed group order: 1 protocol, 2 interface, 3 source, 4 source port, 5 destination
	 * interface, 6 destination, 7 destination port.
	 */
	private void parseTypeFive(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeFiveRegex;
		Matcher m = null;
		m = p.matcher(this.line);
		if (m.find(start)) {
			fields[3] = m.group(1).toLowerCase();
		    fields[9] = m.group(2);
			fields[5] = m.group(3);
			fields[6] =resolveHost(m.group(3));
		    fields[11] = m.group(4);
		    fields[10] = m.group(5);
		    fields[7] = m.group(6);
		    fields[8] = resolveHost(m.group(6));
			fields[12] = m.group(7);
			fields[29] = String.valueOf(getTrafficDirection(m.group(3), m.group(6)));
			fields[15] = classifyIp(m.group(6));
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeFiveParsing not matched!", "CT5");
		}

	}

    /**
     * Groups 2 and 4 may hold an address or a name. A valid IP goes into the address slot and its
     * resolved name into the name slot; otherwise the text is treated as a name and resolveAddress
     * supplies the address, or "-" if it cannot be looked up.
     */
    private void parseTypeSix(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeSixRegex;
		Matcher m = null;
		m = p.matcher(this.line);
		if (m.find(start)) {

            // Fill in missing info using IP address.
            if (m.group(2) != null && GeneralUtil.isValidIP(m.group(2))) {
				fields[5] = m.group(2);
				fields[6] =resolveHost(m.group(2));
            }
            else {
				fields[6] = (m.group(2));
				fields[5] =resolveAddress(m.group(2));
            }
            // Fill in missing info using IP address.
            if (m.group(4) != null && GeneralUtil.isValidIP(m.group(4))) {
				fields[7] = m.group(4);
				fields[8] = resolveHost(m.group(4));
            }
            else {
				fields[8] = m.group(4);
				fields[7] =resolveAddress(m.group(4));
            }
			fields[3] = m.group(1).toLowerCase();
			fields[11] = m.group(3);
			fields[12] = m.group(5);
			// Direction is computed from the raw groups, so it may receive names instead of
			// addresses.
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(4)));
			fields[15] = classifyIp(m.group(4));
			fields[9] = m.group(6);
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeSixParsing not matched!", "CT6");
		}
	}
    /**
     * Groups: 1 protocol, 2 source, 3 destination; no ports or interfaces are set for this id.
     */
    private void parseTypeSeven(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeSevenRegex;
		Matcher m = null;
		m = p.matcher(this.line);
		if (m.find(start)) {
			fields[3] = m.group(1).toLowerCase();
            fields[5] = m.group(2);
            fields[7] = m.group(3);
            fields[6] =resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(3));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));
			fields[15] = classifyIp(m.group(3));
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeSevenParsing not matched!", "CT7");
		}

	}

    /**
     * Groups are in reverse order: group 2 is the source and group 1 the destination.
     */
    private void parseTypeEight(int start, String [] fields) throws ParserException {

		Pattern p1 = PatternsConstant.Cisco.TypeEightRegex;
		Matcher m = null;
		m = p1.matcher(this.line);
		if (m.find(start)) {
			fields[5] = m.group(2);
			fields[7] = m.group(1);
			fields[6] = resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(1));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(1)));
			fields[15] = classifyIp(m.group(1));
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeEightParsing not matched!", "CT8");
		}

	}

    /**
     * Same address-or-name handling as parseTypeSix for groups 3 and 6. Optional groups 8 and 9
     * leave slots 31 and 17 untouched when absent.
     */
    private void parseTypeNine(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeNineRegex;
		Matcher m = null;
		m = p.matcher(this.line);
		if (m.find(start)) {
			fields[3] = m.group(1).toLowerCase();
			fields[9] = m.group(2);
            if (m.group(3) != null && GeneralUtil.isValidIP(m.group(3))) {
				fields[5] = m.group(3);
				fields[6] =resolveHost(m.group(3));
            }
            else {
				fields[6] = (m.group(3));
				fields[5] =resolveAddress(m.group(3));
            }
            if (m.group(6) != null && GeneralUtil.isValidIP(m.group(6))) {
				fields[7] = m.group(6);
				fields[8] = resolveHost(m.group(6));
            }
            else {
				fields[8] = m.group(6);
				fields[7] =resolveAddress(m.group(6));
            }
            fields[11] = m.group(4);
			fields[10] = m.group(5);
			fields[12] = m.group(7);
			fields[29] = String.valueOf(getTrafficDirection(m.group(3), m.group(6)));
			fields[15] = classifyIp(m.group(6));
			// Group 8 is converted to milliseconds by hasRawLogKey, so "0h:00m:05s" becomes
			// "5000".
			fields[31] = (m.group(8) == null) ?  this.fields[31] : hasRawLogKey(m.group(8));
			fields[17] = (m.group(9) == null) ?  this.fields[17] : m.group(9);
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeNineParsing not matched!", "CT9");
        }
    }

    private void parseTypeTen(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeTenRegex;
		Matcher m = p.matcher(line);
		// The "-" defaults survive when group 1 is neither "inbound" nor "outbound". Both sides
		// then stay "-", and resolveHost and getTrafficDirection receive "-".
		boolean found = m.find(start);

		String srcIp = "-";
		String dstIp = "-";
		String srcIface = "-";
		String dstIface = "-";
		String srcPort = "-";
		String dstPort = "-";
		String srcHost = "";
		String dstHost = "";

		if (found) {
			String direction = m.group(1);
			fields[3] = m.group(2).toLowerCase();
			fields[9] = m.group(3);
			// the connection direction decides which side of the log line is the source
			if (direction.equalsIgnoreCase("inbound")) {
				// Inbound: groups 4/5 are the source address and port and groups 6/7/8 the
				// destination interface, address and port. Addresses go through resolveAddress, so
				// a name becomes its IP, or "-" when lookup fails.
				srcIp = resolveAddress(m.group(4));
				dstIp = resolveAddress(m.group(7));
				srcIface = m.group(3);
				dstIface = m.group(6);
				srcPort = m.group(5);
				dstPort = m.group(8);
				if (!GeneralUtil.isValidIP(m.group(4))) {
					srcHost = m.group(4);
				}
				if (!GeneralUtil.isValidIP(m.group(7))) {
					dstHost = m.group(7);
				}
			}
			else if (direction.equalsIgnoreCase("outbound")) {
				// Outbound: the same groups are used with the roles swapped, so group 7 becomes
				// the source and group 4 the destination.
				srcIp = resolveAddress(m.group(7));
				dstIp = resolveAddress(m.group(4));
				srcIface = m.group(6);
				dstIface = m.group(3);
				srcPort = m.group(8);
				dstPort = m.group(5);
				if (!GeneralUtil.isValidIP(m.group(7))) {
					srcHost = m.group(7);
				}
				if (!GeneralUtil.isValidIP(m.group(4))) {
					dstHost = m.group(4);
				}
			}
			fields[5] = srcIp;
			// A host name is kept only when the group was not a valid IP; otherwise the name is
			// derived by resolveHost from the resolved address.
			if (srcHost.length() > 0) {
				fields[6] = srcHost;
			}
			else {
				fields[6] = resolveHost(srcIp);
			}
			fields[7] = dstIp;
			if (dstHost.length() > 0) {
				fields[8] = dstHost;
			}
			else {
				fields[8] = resolveHost(dstIp);
			}
			// Overwrites the interface written into slot 9 at the start of this method, so slot 9
			// ends up as the source-side interface for either direction.
			fields[9] = srcIface;
			fields[10] = dstIface;
			fields[11] = srcPort;
			fields[12] = dstPort;
			fields[29] = String.valueOf(getTrafficDirection(srcIp, dstIp));
			fields[15] = classifyIp(dstIp);
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTenParsing not matched!", "CT10");
		}
    }

    /**
     * Groups 2 and 3 get the address-or-name treatment used in parseTypeSix; group 1 goes into
     * slot 25.
     */
    private void parseTypeEleven(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeElevenRegex;
		Matcher m = null;

		m = p.matcher(this.line);
		if (m.find(start)) {
            // Fill in missing info using IP address.
            if (m.group(2) != null && GeneralUtil.isValidIP(m.group(2))) {
				fields[5] = m.group(2);
				fields[6] =resolveHost(m.group(2));
            }
            else {
				fields[6] = (m.group(2));
				fields[5] =resolveAddress(m.group(2));
            }
            // Fill in missing info using IP address.
            if (m.group(3) != null && GeneralUtil.isValidIP(m.group(3))) {
				fields[7] = m.group(3);
				fields[8] = resolveHost(m.group(3));
            }
            else {
				fields[8] = m.group(3);
				fields[7] =resolveAddress(m.group(3));
            }
			fields[25] = m.group(1);
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));
			fields[15] = classifyIp(m.group(3));

            emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeElevenParsing not matched!", "CT11");
        }
    }

    //    %PIX-6-106100: access-list <acl> {permitted | denied | est-allowed} {tcp | udp | icmp} <iface>/<ip>(<port>) -> <iface>/<ip>(<port>) hit-cnt 1
    private void parseTypeTwelve(int start, String [] fields) throws ParserException {

        String s = "";

		Pattern p = PatternsConstant.Cisco.TypeTwelveRegex;
		Matcher m = null;

		m = p.matcher(this.line);
		if (m.find(start)) {
			s = m.group(1);
			// "permitted" and "est-allowed" map to accept/allowed. Any other word, including
			// "denied", maps to deny/violation.
			if ("permitted".equals(s) || "est-allowed".equals(s)) {
			    fields[4] = "accept";
			    fields[24] = "allowed";
			}
			else {
			    fields[4] = "deny";
			    fields[24] = "violation";
			}
            fields[3] = m.group(2).toLowerCase();
            fields[9] = m.group(3);
            GeneralUtil.isValidIP(m.group(4));
            // Fill in missing info using IP address.
            if (m.group(4) != null && GeneralUtil.isValidIP(m.group(4))) {
				fields[5] = m.group(4);
				fields[6] =resolveHost(m.group(4));
            }
            else {
				fields[6] = (m.group(4));
				fields[5] =resolveAddress(m.group(4));
            }
            // Fill in missing info using IP address.
            if (m.group(7) != null && GeneralUtil.isValidIP(m.group(7))) {
				fields[7] = m.group(7);
				fields[8] = resolveHost(m.group(7));
            }
            else {
				fields[8] = m.group(7);
				fields[7] =resolveAddress(m.group(7));
			}
			fields[11] = m.group(5);
			fields[10] = m.group(6);
			fields[12] = m.group(8);
			// Direction is computed only when both ends are literal IPs; otherwise slot 29 keeps
			// its previous value.
			if (GeneralUtil.isValidIP(m.group(4)) && GeneralUtil.isValidIP(m.group(7))) {
				fields[29] = String.valueOf(getTrafficDirection(m.group(4), m.group(7)));
			}
			fields[15] = classifyIp(m.group(7));

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwelveParsing not matched!", "CT12");
        }
    }

    //    %PIX-4-402106: SA with SPI 0xcf10797f created (src=<addr>, dest=<addr>)
    private void parseTypeThirteen(int start, String [] fields) throws ParserException {

		// Group 2 is the destination and group 3 the source, the reverse of their textual order.
		// Group 1, the text after "SPI", goes into slot 21.
		Pattern p = PatternsConstant.Cisco.TypeThirteenRegex;
		Matcher m = null;
		m = p.matcher(this.line);
		if (m.find(start)) {
			fields[21] = m.group(1);
			fields[5] = m.group(3);
			fields[7] = m.group(2);
			fields[3] =  m.group(4).toLowerCase();
			fields[6] = resolveHost(m.group(3));
			fields[8] = resolveHost(m.group(2));
			fields[29] = String.valueOf(getTrafficDirection(m.group(3), m.group(2)));
			fields[15] = classifyIp(m.group(2));
            emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirteenParsing not matched!", "CT13");
        }
    }

    //     [1231803376.006081]     <10.84.0.63:1411> AAA Internal Error: 0x7c, AAA Transaction Status = DISCONNECT
    private void parseTypeFourteen(int start, String [] fields) throws ParserException {

		// Group 1 is the source and group 2 the destination, and both are resolved to host names;
		// no ports are set.
		Pattern p = PatternsConstant.Cisco.TypeFourtheenRegex;
		Matcher m = null;
		m = p.matcher(this.line);
		if (m.find(start)) {
			fields[5] = m.group(1);
			fields[7] = m.group(2);
			fields[6] = resolveHost(m.group(1));
			fields[8] = resolveHost(m.group(2));
			fields[29] = String.valueOf(getTrafficDirection(m.group(1), m.group(2)));
			fields[15] = classifyIp(m.group(2));
            emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeFourtheenRegex not matched!", "CT14");
        }
    }

    //    %PIX-7-710005: TCP request discarded from <>/<> to <>/<>
    //    %PIX-7-710001: TCP access requested from <>/<> to <>/<>
    //    %PIX-7-710002: {   TCP | UDP } access permitted from <source IP>/<source port> to <dest IP>/<dest port>
    private void parseTypeFifteen(int start, String [] fields) throws ParserException {

        // Slot 4 and slot 24 are derived from the verb in group 2 rather than fixed by parse2.
        String ltype = "";
        String eventType = "";

		Pattern p = PatternsConstant.Cisco.TypeFiftheenRegex;
		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[3] = m.group(1).toLowerCase();

            ltype = m.group(2);
            if (ltype != null) {
                // "requested" or "permitted" becomes accept/allowed, and "discarded" becomes
                // deny/violation. Any other non-null word is stored unchanged in slot 4 with an
                // empty subcategory.
                if (ltype.equalsIgnoreCase("requested") || ltype.equalsIgnoreCase("permitted")) {
					ltype = "accept";
					eventType = "allowed";
                }
                else if (ltype.equalsIgnoreCase("discarded")) {
					ltype = "deny";
					eventType = "violation";
                }
            }
            else {
				// With no verb, the current outcome and subcategory slots are written back
				// unchanged.
				ltype = this.fields[4];
				eventType = this.fields[24];
            }
            fields[4] = ltype;
            fields[24] = eventType;

			fields[5] = m.group(3);
			fields[11] = m.group(4);
			fields[7] = m.group(5);
			fields[6] = resolveHost(m.group(3));
			fields[8] = resolveHost(m.group(5));
			fields[29] = String.valueOf(getTrafficDirection(m.group(3), m.group(5)));
			fields[15] = classifyIp(m.group(5));

			emitSyslog(fields);

		}
		else {
			throw new ParserException("TypeFiftheenRegex not matched!", "CT15");
        }
    }

    //    %PIX-4-106023: Deny tcp src outside:10.0.0.24/80 dst inside:192.168.1.100/80 by access-group "outside" [InUse]
    private void parseTypeSixteen(int start, String [] fields) throws ParserException {

		// Group 1, the action word such as "Deny", goes into slot 4 unchanged and keeps its
		// original case. Ports in groups 5 and 8 are optional.
		Pattern p = PatternsConstant.Cisco.TypeSixteenRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {

            // Fill in missing info using IP address.
            if (m.group(4) != null && GeneralUtil.isValidIP(m.group(4))) {
				fields[5] = m.group(4);
				fields[6] =resolveHost(m.group(4));
            }
            else {
				fields[6] = (m.group(4));
				fields[5] =resolveAddress(m.group(4));
            }
            // Fill in missing info using IP address.
            if (m.group(7) != null && GeneralUtil.isValidIP(m.group(7))) {
				fields[7] = m.group(7);
				fields[8] = resolveHost(m.group(7));
            }
            else {
				fields[8] = m.group(7);
				fields[7] =resolveAddress(m.group(7));
            }
			fields[4] = m.group(1);
			fields[3] = m.group(2).toLowerCase();
			fields[9] = m.group(3);
			fields[11] = (m.group(5) == null) ?  this.fields[11] : m.group(5);
			fields[10] = m.group(6);
			fields[12] = (m.group(8) == null) ?  this.fields[12] : m.group(8);
			fields[29] = String.valueOf(getTrafficDirection(m.group(4), m.group(7)));
			fields[15] = classifyIp(m.group(7));

			emitSyslog(fields);

		}
		else {
			throw new ParserException("TypeSixteenRegex not matched!", "CT16");
        }
    }

    /**
     * Shared by the 713xxx and 113019 ids. It first copies optional groups into slots 33, 3, 16
     * and 17, defaults the source to group 3 and the destination to the device hostname, and then
     * lets the id adjust slots and sides before writing them.
     */
    private void parseTypeSeventeen(int start, String [] fields, String type) throws ParserException {

        String sip = "";
        String dip = "";

		Pattern p = PatternsConstant.Cisco.TypeSeventeenRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {

            fields[33] = (m.group(2) == null) ?  this.fields[33] : m.group(2);
            // resolveProtocol runs only when group 4 is present; otherwise slot 3 keeps what
            // parse2 set, such as the "ipsec" mapping.
            fields[3] = (m.group(4) == null) ?  this.fields[3] : resolveProtocol(m.group(4)).toLowerCase();
            fields[16] = (m.group(6) == null) ?  this.fields[16] : m.group(6);
            fields[17] = (m.group(7) == null) ?  this.fields[17] : m.group(7);
            dip = this.hostname;
            sip = m.group(3);
            // the message id decides which side of the tunnel is the source
            if (type.equalsIgnoreCase("113019")) {
				// Group 5 must be present for 113019; hasRawLogKey calls trim on it and turns it
				// into milliseconds.
				fields[31] = hasRawLogKey(m.group(5));
				// Slot 5 still holds its pre-call value here because the source is written only at
				// the end, so a missing group 2 falls back to the earlier source.
				fields[33] = (m.group(2) == null) ? fields[5] : m.group(2);
				fields[21] = fields[33];
            }
            else if (type.equalsIgnoreCase("713050")) {
				// Group 9 replaces the header text. The destination and protocol become "-", which
				// resolveHost, classifyIp and getTrafficDirection then receive.
				fields[21] =  m.group(9);
                dip = "-" ;
                fields[3] = "-";
            }
            else if (type.equalsIgnoreCase("713049")) {
				fields[21] =  m.group(10);

                // For 713049, group 10 decides the sides: "Responder," makes the device the source
                // and group 3 the destination, and "Initiator," keeps group 3 as the source. If
                // neither word appears, the defaults stay.
                if (fields[21].indexOf("Responder,") != -1)  {
                    sip = this.hostname;
                    dip = m.group(3);
                }
                else if (fields[21].indexOf("Initiator,") != -1)  {
                    sip = m.group(3);
                    dip = this.hostname;
                }
            }
            else if (type.equalsIgnoreCase("713076")) {
                fields[3] = resolveProtocol("ipsec");
            }
            else if (type.equalsIgnoreCase("713228")) {
                // 713228 always makes the device the source and group 3 the destination.
                sip = this.hostname;
                dip = m.group(3);
            }
            else if (type.equalsIgnoreCase("713075")) {
                fields[3] = resolveProtocol("ipsec");
            }
            else if (type.equalsIgnoreCase("713184")) {
                // 713184 and 713172 clear the "success" outcome that parse2 set for them.
                fields[4] = "-";
            }
            else if (type.equalsIgnoreCase("713172")) {
                fields[4] = "-";
            }

			// A null source leaves slot 5 unchanged, but slot 6 is still written from
			// resolveHost(sip).
			fields[5] = (sip == null) ? this.fields[5] : sip;
			fields[7] = dip;
			fields[8] = resolveHost(dip);
			fields[6] = resolveHost(sip);
			fields[29] = String.valueOf(getTrafficDirection(sip, dip));
			fields[15] = classifyIp(dip);

            emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeSeventeenRegex not matched!", "CT17");
        }
    }

    /**
     * Ports in groups 4 and 7 are optional and keep the current slot value when absent; the
     * protocol in group 1 is required because of toLowerCase.
     */
    private void parseTypeEighteen(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeEighteenRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[3] =  m.group(1).toLowerCase();
			fields[9] = m.group(2);
			fields[5] = m.group(3);
			fields[11] = m.group(4) == null ? this.fields[11] : m.group(4);
			fields[10]= m.group(5);
			fields[7] = m.group(6);
			fields[12]= m.group(7) == null ? this.fields[12] : m.group(7);
			fields[6] = resolveHost(m.group(3));
			fields[8] = resolveHost(m.group(6));
			fields[29] =  String.valueOf(getTrafficDirection(m.group(3), m.group(6)));
			fields[15] = classifyIp(m.group(6));

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeEighteenRegex not matched!", "CT18");
        }
    }

    /**
     * Only source address, interface and host name are set; the destination slots keep their
     * template values.
     */
    private void parseTypeNineteen(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeNineteenRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[5] = m.group(3);
			fields[9]= m.group(4);
			fields[6] = resolveHost(m.group(3));
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeNineteenRegex not matched!", "CT19");
        }
    }

    //%PIX-5-313005: No matching connection for ICMP error message: echo request [10.84.0.0] on inside:[10.84.0.90] Uname: 172.16.1.55
    private void parseTypeTwenty(int start, String [] fields) throws ParserException {

		// The ICMP protocol is fixed regardless of the text. Groups 9 and 11 are optional ports
		// that keep the current slot values when absent.
		Pattern p = PatternsConstant.Cisco.TypeTwentyRegex;
		Matcher m = p.matcher(this.line);

		if (m.find(start)) {
			fields[9]=  m.group(1);
			fields[5] = m.group(2);
			fields[10]= m.group(3);
			fields[7] = m.group(4);
			fields[3] =resolveProtocol("icmp");
			fields[11] = m.group(9) == null ? this.fields[11] : m.group(9);
			fields[12]= m.group(11) == null ? this.fields[12] : m.group(11);
			fields[6] = resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(4));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(4)));
			fields[15] = classifyIp(m.group(4));
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwentyRegex not matched!", "CT20");
        }

	}
    //    %PIX-313001: Denied ICMP type=3, code=3 from 172.24.144.139 on interface outside
    private void parseTypeTwentyOne(int start, String [] fields) throws ParserException {

		// Slot 33 copies the destination address, so the destination appears in both slot 7 and
		// slot 33.
		Pattern p = PatternsConstant.Cisco.TypeTwentyOneRegex;
		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[5] = m.group(1);
			fields[7] = m.group(2);
			fields[3] = m.group(3).toLowerCase();
			fields[6] = resolveHost(m.group(1));
			fields[8] = resolveHost(m.group(2));
			fields[29] =  String.valueOf(getTrafficDirection(m.group(1), m.group(2)));
			fields[15] = classifyIp(m.group(2));
			fields[33] = fields[7];
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwentyOneRegex not matched!", "CT21");
        }
    }

    /**
     * Groups: 1 protocol, 2 source, 3 optional source port, 4 destination interface, 5
     * destination, 6 optional destination port.
     */
    private void parseTypeTwentyTwo(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeTwentyTwoRegex;
		Matcher m = p.matcher(line);

		if (m.find(start)) {

            fields[3] =  m.group(1).toLowerCase();

			fields[5] = m.group(2);

            fields[11] = m.group(3) == null ? this.fields[11] : m.group(3);
            fields[10] = m.group(4);

			fields[7]= m.group(5);

            fields[12]= m.group(6) == null ? this.fields[12] : m.group(6);

			fields[6] = resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(5));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
			fields[15] = classifyIp(m.group(5));

			emitSyslog(fields);

		}
		else {
			throw new ParserException("TypeTwentyTwoRegex not matched!", "CT22");
        }
    }

    /**
     * Only the outcome (group 1, optional) and slot 33 (group 2) are set; the address slots keep
     * their earlier values.
     */
    private void parseTypeTwentyThree(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeTwentyThreeRegex;
		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[4] =m.group(1) == null ? this.fields[4] :  m.group(1);
			fields[33]= m.group(2);
			emitSyslog(fields);

		}
		else {
			throw new ParserException("TypeTwentyThreeRegex not matched!", "CT23");
        }
    }

    /**
     * Group 7 is the source and group 3 the destination, each handled as an address or a name.
     * Group 2 is passed through resolveProtocol.
     */
    private void parseTypeTwentyFour(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeTwentyFourRegex;
		Matcher m = null;
		m = p.matcher(this.line);
		if (m.find(start)) {

            if (m.group(7) != null && GeneralUtil.isValidIP(m.group(7))) {
				fields[5] = m.group(7);
				fields[6] =resolveHost(m.group(7));
            }
            else {
				fields[6] = (m.group(7));
				fields[5] =resolveAddress(m.group(7));
            }
            // Fill in missing info using IP address.
            if (m.group(3) != null && GeneralUtil.isValidIP(m.group(3))) {
				fields[7] = m.group(3);
				fields[8] = resolveHost(m.group(3));
            }
            else {
				fields[8] = m.group(3);
				fields[7] =resolveAddress(m.group(3));
            }
			fields[3] = resolveProtocol(m.group(2));
			fields[29] = String.valueOf(getTrafficDirection(m.group(7), m.group(3)));
			fields[15] = classifyIp(m.group(3));
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwentyFourRegex not matched!", "CT24");
        }
    }

    /**
     * Group 2 is the source, group 3 the destination and group 4 goes into slot 33; group 1 is not
     * used.
     */
    private void parseTypeTwentyFive(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeTwentyFiveRegex;
		Matcher m = p.matcher(line);

		if (m.find(start)) {
            fields[5] = m.group(2);
            fields[7] = m.group(3);
			fields[33]= m.group(4);
			fields[6] = resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(3));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));
			fields[15] = classifyIp(m.group(3));
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwentyFiveRegex not matched!", "CT25");
        }
    }
    /*
        [PIX - 5 - 734001] PIX/pri/act: Group = <xxx>, IP = <xxx.xxx.xxx.xxx> - DAP User(anyconnect), Connection <xxx>: Session terminated.
    */
    private void parseTypeTwentySix(int start, String [] fields) throws ParserException {

		// The device itself is the destination and group 2 the source. classifyIp is applied to
		// the device name.
		Pattern p = PatternsConstant.Cisco.TypeTwentySixRegex ;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[33] = m.group(1);
			fields[7] = hostname;
			fields[8] = resolveHost(hostname);
			fields[5] = m.group(2);
			fields[6] = resolveHost(m.group(2));
			fields[3] = resolveProtocol(m.group(3)).toLowerCase();
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), hostname));
			fields[15] = classifyIp(hostname);
            emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwentySixRegex not matched!", "CT26");
        }

    }

    /*
        Jul 28 2010 23:59:29: %PIX-4-737003: No address available for DHCP request stalled.
        Jul 28 2010 23:59:29: %PIX-4-737016: 1 address(es) reclaimed, 0 address(es) declined.
        Jul 28 2010 23:59:29: %PIX-5-737006: Assigned <addr> (from local) to DHCP client.
        Aug 20 2010 00:00:35: %PIX-5-737026: IPV6 Client completed with a non-committed gateway.
    */
    private void parseTypeTwentySeven(int start, String [] fields, String type) throws ParserException {

        // The source t defaults to "-" and the destination dip to the device; the id then chooses
        // the outcome and may replace either side from group 1.
        String dip = "";
        String t = "-";

		Pattern p = PatternsConstant.Cisco.TypeTwentySevenRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
            dip = this.hostname;

            if (type.equalsIgnoreCase("737003")) {
            	fields[3] = resolveProtocol("dhcp");
    			fields[4] = "failure";
            }
            else if (type.equalsIgnoreCase("737026")) {
                // 737026 reverses roles: the device becomes the source, and group 1, when present,
                // replaces the destination.
                t = this.hostname;
                if (m.group(1) != null) {
                    dip = m.group(1);
                }
            }
            else if (type.equalsIgnoreCase("737006")) {
    			fields[4] = "success";
            }
            else if (type.equalsIgnoreCase("737016")) {
    			fields[4] = "success";
                // 737016 takes the source from group 1 when present, otherwise the source stays
                // "-".
                if (m.group(1) != null) {
                    t = m.group(1);
                }
            }

			fields[7] = dip;
			fields[5] = t;
			fields[8] = resolveHost(dip);
			fields[6] = resolveHost(t);
			fields[29] = String.valueOf(getTrafficDirection(t, dip));
			fields[15] = classifyIp(dip);
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwentySevenRegex not matched!", "CT27");
        }

    }

    /**
     * Only source-side slots and slot 21 are filled. Destination slots and direction are left as
     * they are.
     */
    private void parseTypeTwentyEight(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeTwentyEightRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[5] = m.group(1);
			fields[9] = m.group(2);
			// An absent or empty group 3 copies the source address just written into slot 5.
			fields[33] = m.group(3) != null && m.group(3).length() != 0 ? m.group(3) : fields[5];
			fields[21] = m.group(4);
			fields[6] = resolveHost(m.group(1));

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwentyEightRegex not matched!", "CT28");
        }
    }

    /**
     * Groups 1 to 6 fill interface, source, source port, destination interface, destination and
     * destination port in that order; group 7 goes into slot 17.
     */
    private void parseTypeTwentyNine(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeTwentyNineRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {

			fields[9] = m.group(1);
			fields[5] = m.group(2);
			fields[11] = m.group(3);
			fields[10]= m.group(4);
			fields[7] = m.group(5);
			fields[12] = m.group(6);
			fields[17]= m.group(7);
			fields[6] = resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(5));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
			fields[15] = classifyIp(m.group(5));

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeTwentyNineRegex not matched!", "CT29");
        }
    }

    private void parseTypeThirty(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeThirtyRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {

			fields[9] = m.group(1);
			fields[5] = m.group(2);
			fields[11] = m.group(3);
			fields[10]= m.group(4);
			fields[7] = m.group(5);
			fields[12] = m.group(6);
			fields[6] = resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(5));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
			fields[15] = classifyIp(m.group(5));

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtyRegex not matched!", "CT30");
        }
    }

    /**
     * Slot 17 comes first from group 1. The destination interface is group 6, after the
     * destination port in group 5.
     */
    private void parseTypeThirtyOne(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeThirtyOneRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {

			fields[17] = m.group(1);
			fields[5] = m.group(2);
			fields[11] = m.group(3);
			fields[7]= m.group(4);
			fields[12] = m.group(5);
			fields[10] = m.group(6);
			fields[6] = resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(4));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(4)));
			fields[15] = classifyIp(m.group(4));

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtyOneRegex not matched!", "CT31");
        }
    }

      /**
       * Unlike most parsers here, the protocol comes from the message body (group 1) and is passed
       * through resolveProtocol.
       */
      private void parseTypeThirtyTwo(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeThirtyTwoRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {

			fields[3] = resolveProtocol(m.group(1)).toLowerCase();
			fields[5] = m.group(2);
			fields[11] = m.group(3);
			fields[7] = m.group(4);
			fields[12] = m.group(5);
			fields[6] = resolveHost(m.group(2));
			fields[8] = resolveHost(m.group(4));
			fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(4)));
			fields[15] = classifyIp(m.group(4));

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtyTwoRegex not matched!", "CT32");
        }
    }

    /**
     * The device is the destination; source and direction are set only when group 1 matched.
     */
    private void parseTypeThirtyThree(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeThirtyThreeRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[7] = hostname;
			fields[8] = resolveHost(hostname);

            if (m.group(1) != null) {
				fields[5] = m.group(1);
				fields[6] = resolveHost(m.group(1));
			    fields[29] = String.valueOf(getTrafficDirection(m.group(1), hostname));
				fields[15] = classifyIp(hostname);
            }

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtyThreeRegex not matched!", "CT33");
        }
    }

    /**
     * Tries an array of patterns in order and uses the first one that matches. The id and sip
     * (header group 3) decide the source t and destination dip, and both default to "-".
     */
    private void parseTypeThirtyFour(int start, String [] fields, String sip, String type) throws ParserException {

        int b = 0;
        String t = "-";
        String dip = "-";

		Pattern[] ps = PatternsConstant.Cisco.TypeThirtyFourRegex;

		Matcher m = null;

		for (int i=0; i< ps.length; i++) {

			m = ps[i].matcher(line);

			// lookingAt anchors each pattern at the start of the whole line, so the start offset
			// is not used in this method.
			if (m.lookingAt()) {
				b = 1;

                // these types leave source and destination unset
                if (type.equalsIgnoreCase("111004") ||
                    type.equalsIgnoreCase("302010") ||
                    type.equalsIgnoreCase("611104") ||
                    type.equalsIgnoreCase("411001") ||
                    type.equalsIgnoreCase("199002") ||
                    type.equalsIgnoreCase("411002") ||
                    type.equalsIgnoreCase("211001") ||
                    type.equalsIgnoreCase("604102")) {
                }
                else if (sip != null) {
                    // With a header value present, the source is group 1 or the device name and
                    // the destination is that header value.
                    t = m.group(1) == null ? this.hostname : m.group(1);
                    dip = sip;
                    if (type.equalsIgnoreCase("111001") ||
                        type.equalsIgnoreCase("111005") ||
                        type.equalsIgnoreCase("111007")) {

                        // Slot 6 is read before the write below, so slot 33 receives the host name
                        // that was there before this call.
                        fields[33] = fields[6];
                    }
                }
                else {
                    if (sip == null) {
                        // With no header value, 111007 and 111008 take the source from group 1 or
                        // the current slot 5 and use the device as destination; 111005 does the
                        // same and also sets the outcome to "success". Other ids keep "-" on both
                        // sides.
                        if (type.equalsIgnoreCase("111008") || type.equalsIgnoreCase("111007")) {
                            t = m.group(1) == null ? fields[5] : m.group(1);
                            dip = this.hostname;
                        }
                        else if (type.equalsIgnoreCase("111005")) {
                            t = m.group(1) == null ? fields[5] : m.group(1);
                            dip = this.hostname;
				            fields[4] = "success";
                        }
                    }
                }

				fields[5] = t;
				fields[6] = resolveHost(t);
				fields[7] = dip;
				fields[8] = resolveHost(dip);
			    fields[29] = String.valueOf(getTrafficDirection(t, dip));
				// Here classifyIp is given the source t, whereas most other parsers pass the
				// destination.
				fields[15] = classifyIp(t);

				emitSyslog(fields);

				break;

			}
		}

		// b stays 0 only if none of the patterns matched.
		if (b == 0 ) {
			throw new ParserException("TypeThirtyFourRegex not matched!", "CT34");
		}
	}
    //  [1214075150.135399] <10.84.0.63:1411> User Session Exceeded The System Configured Limit of 500

    private void parseTypeThirtyFive(int start, String [] fields) throws ParserException {

        // Group 1, when present, goes into slot 33. The device is the destination, and the source
        // and direction are set only when group 2 matched.
        String u = "";

		Pattern p = PatternsConstant.Cisco.TypeThirtyFiveRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
            u = (m.group(1) == null) ?  fields[33] : m.group(1);
			fields[33] = u;
			fields[7] = this.hostname;
			fields[8] = resolveHost(this.hostname);
			fields[15] = classifyIp(this.hostname);

			if (m.group(2) != null) {
				fields[5] = m.group(2);
				fields[6] = resolveHost(m.group(2));
			    fields[29] = String.valueOf(getTrafficDirection(m.group(2), this.hostname));
            }
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtyFiveRegex not matched!", "CT35");
        }
    }
    //[1231803376.039456]     <10.84.0.63:1411> User Session Limit Exceeded For Group/User, 6180/anon08
    private void parseTypeThirtySix(int start, String [] fields) throws ParserException {

        // Fills only slot 33 and the destination slots with the device; the source and direction
        // keep earlier values.
        String u = "";

		Pattern p = PatternsConstant.Cisco.TypeThirtySixRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
			u = (m.group(1) == null) ?  fields[33] : m.group(1);
			fields[33] = u;
			fields[7] = this.hostname;
			fields[8] = resolveHost(this.hostname);
			fields[15] = classifyIp(this.hostname);

			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtySixRegex not matched!", "CT36");
        }
    }

    /**
     * Only the raw source and destination groups are copied; no name resolution, direction or
     * classification is done.
     */
    private void parseTypeThirtySeven(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeThirtySevenRegex;
		Matcher m = p.matcher(line);

		if (m.find(start)) {
            fields[5] =  m.group(3);
            fields[7] = m.group(4);
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtySevenRegex not matched!", "CT37");
        }
    }

    /**
     * Groups: 1 source, 2 source port, 3 destination, 4 destination port, 5 destination interface;
     * no name resolution.
     */
    private void parseTypeThirtyEight(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeThirtyEightRegex;

		Matcher m = p.matcher(this.line);

		if (m.find(start)) {
            fields[5] =  m.group(1);
            fields[11] = m.group(2);
            fields[7] = m.group(3);
            fields[12]= m.group(4);
            fields[10]= m.group(5);
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtyEightRegex not matched!", "CT38");
        }
    }

    /**
     * Group 1 goes into slot 16, followed by source, source port, destination and destination
     * port, with no name resolution.
     */
    private void parseTypeThirtyNine(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeThirtyNineRegex;

		Matcher m = p.matcher(this.line);

		if (m.find(start)) {
            fields[16] =  m.group(1);
			fields[5] =  m.group(2);
			fields[11] = m.group(3);
            fields[7] = m.group(4);
            fields[12]= m.group(5);
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeThirtyNineRegex not matched!", "CT39");
        }
    }

    // Converts an "h:m:s" duration into milliseconds, "0" when it does not match.
    private String hasRawLogKey(String x) {

        // Example: "1h:02m:03s" gives (1*3600 + 2*60 + 3) * 1000 = "3723000". The unit letters are
        // optional, so "01:02:03" matches too. x must not be null. The arithmetic is int, so 597
        // or more hours exceeds Integer.MAX_VALUE and wraps around.
        String t = "0";

		Pattern p = uptimePattern ;
		Matcher m = null;
		m = p.matcher(x.trim());

		// lookingAt requires the duration at the start of the trimmed text; trailing text is
		// ignored, and any leading text yields "0".
		if (m.lookingAt()) {
			t = String.valueOf(((Integer.parseInt(m.group(1))*60*60) + ((Integer.parseInt(m.group(2)))*60) + (Integer.parseInt(m.group(3))))*1000);
		}
		return t;

    }

    // %ASA-4-725001: Starting SSL handshake with server inside:<addr>/3269 for TLSv1 session.
    private void parseTypeForty(int start, String [] fields) throws ParserException {

		// The source is slot 0, which parse2 filled with the device hostname. Group 2 is the peer,
		// handled as an address or a name.
		Pattern p = PatternsConstant.Cisco.TypeFortyRegex;
		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[10]= m.group(1);
			fields[5] = this.fields[0];
			fields[6] = resolveHost(this.fields[0]);
            // Fill in missing info using IP address.
            if (m.group(2) != null && GeneralUtil.isValidIP(m.group(2))) {
				fields[7] = m.group(2);
				fields[8] = resolveHost(m.group(2));
            }
            else {
				fields[8] = m.group(2);
				fields[7] =resolveAddress(m.group(2));
            }

			fields[15] = classifyIp(m.group(2));
			fields[12]= m.group(3);
			fields[29] = String.valueOf(getTrafficDirection(this.fields[0], m.group(2)));
			// this.fields is the array just written, so slot 33 copies the destination address set
			// a few lines above.
			fields[33] = this.fields[7];
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeFortyRegex not matched!", "CT40");
        }
    }

    private void parseTypeFortyOne(int start, String [] fields) throws ParserException {

		Pattern p = PatternsConstant.Cisco.TypeFortyOneRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[3] =  m.group(1);
			fields[5] = m.group(3);
			fields[6] = resolveHost(m.group(3));
			fields[11] = m.group(4);
			fields[9]= m.group(2);
			fields[7] = m.group(5);
			fields[8] = resolveHost(m.group(5));
			fields[15] = classifyIp(m.group(5));
			fields[12]= m.group(6);
			fields[29] = String.valueOf(getTrafficDirection(m.group(3), m.group(5)));
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeFortyOneRegex not matched!", "CT41");
        }

    }
    //    %ASA-7-414001: vpnfail|file-access .. command: .. file-name: .., file-path .. from ..
    private void parseTypeFortyTwo(int start, String [] fields) throws ParserException {

		// Same device-as-source layout as parseTypeForty. Group 1 goes into the outcome slot,
		// group 4 into the destination interface and group 5 into slot 21.
		Pattern p = PatternsConstant.Cisco.TypeFortyTwoRegex;

		Matcher m = p.matcher(line);

		if (m.find(start)) {
			fields[4] =  m.group(1);
			fields[5] = this.fields[0];
			fields[6] = resolveHost(fields[5]);
            if (m.group(2) != null && GeneralUtil.isValidIP(m.group(2))) {
				fields[7] = m.group(2);
				fields[8] = resolveHost(m.group(2));
            }
            else {
				fields[8]=m.group(2);
				fields[7] =resolveAddress(m.group(2));
            }

			fields[15] = classifyIp(m.group(2));
			fields[10]= m.group(4);
			fields[29] = String.valueOf(getTrafficDirection(fields[5], m.group(2)));
			fields[21] = m.group(5);
			emitSyslog(fields);
		}
		else {
			throw new ParserException("TypeFortyOneRegex not matched!", "CT41");
        }

    }

    /**
     * Returns "-" for null, empty or unresolvable input; a literal IP is returned as is, while a
     * name may trigger a blocking DNS lookup through InetAddress.getByName.
     */
    private String resolveAddress(String fqdn) {

    	String t = "-";

    	if (fqdn != null && !"".equals(fqdn)) {
    		try {
		    	t = InetAddress.getByName(fqdn).getHostAddress();
    		}
    		catch(UnknownHostException e) {
    			t = "-";
    		}
    	}

    	return t;
    }


}
