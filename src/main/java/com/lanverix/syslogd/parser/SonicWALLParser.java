/*
 * Parses SonicWALL firewall syslog lines by their numeric event ID and emits one record per line.
 * parse2 matches the common header at the start of the message and sets priority, timestamps, host
 * and raw text. It then uses the event ID to pick the log type, subtype, status and one of several
 * layout methods. Each layout method searches the same message from the end of the ID onward with
 * its own pattern, fills the message text (and, in most layouts, addresses, ports, host names,
 * direction and classification) in the shared field array, and then emits. A layout that doesn't
 * match throws ParserException, and parse2 turns that into an unparseable-log entry, as it also
 * does for unknown IDs.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class SonicWALLParser extends Parser {
	/**
	 * Wall-clock time when the parser was built, formatted into field 27 and kept apart from the
	 * device timestamp in field 26.
	 */
	private long startTime=0;
	private String message = "";
	private String host = "";
	/**
	 * The parser's own copy of the default record; parse2 and every layout method write into this
	 * one array, which they receive as a parameter of the same name.
	 */
	private String[] syslogFields=(String[])DEFAULT_SYSLOG.clone();
	
	public SonicWALLParser(String host, String message) {
		// A null message stays empty, so the matchers below still get a string and the header
		// simply fails to match.
		if (message != null) {
			this.message = message.trim();
		}
		this.host = host;
		this.startTime=System.currentTimeMillis();
	}

	@Override
	public void parse2(){
		int nextOffset = 0; String cat = "";
		int cur = 0;
		// In the header pattern, group 1 is the PRI value, group 2 the device timestamp and group
		// 4 the event ID used for dispatch.
		Matcher m = PatternsConstant.SonicwallUTM.generalRegex.matcher(message);
		StringBuffer fn = new StringBuffer();
		StringBuffer sn = new StringBuffer();
		int subtype = 0;
		
		try{	
			// If the header doesn't match at the start, the method returns without emitting or
			// storing anything.
			if(m.lookingAt()){
				// Layout methods begin their search where the event ID ends, so the header text is
				// skipped.
				nextOffset = m.end(4);
				// Index 1 of the split goes to field 1 and index 0 to field 2, the same severity
				// and facility slots that SnmpWalkParser fills.
				int pb[] = super.toByteAndBit(Integer.parseInt(m.group(1))); //yielding facility and severity

				syslogFields[1] = String.valueOf(pb[1]);
				syslogFields[2] = String.valueOf(pb[0]);
				syslogFields[26] = m.group(2);
				syslogFields[27] = super.formatTimestamp(this.startTime);
				syslogFields[0] = this.host;				
				// Single quotes are doubled in the raw copy, so it's becomes it''s.
				syslogFields[30] = message.replace("'", "''");

				// An absent or empty ID leaves cur at 0, which no case lists, so the line falls to
				// the default branch.
				if (m.group(4) != null && m.group(4).length() > 0) {
					cur = Integer.parseInt(m.group(4));
				}
				// Each case sets the log type (23), the subtype (24) and usually the status (4),
				// then calls a layout method. If an ID's message doesn't fit the chosen layout,
				// the line ends up unparseable through the ParserException path.
				switch (cur) {
					case 5:
					case 440:
					case 442:
					case 568: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						parseNewTypeTen(nextOffset,syslogFields);
						break;
					}
					case 6:
					case 12:
					case 125:
					case 144:
					case 145:
					case 148:
					case 149:
					case 153:
					case 156:
					case 157:
					case 441:
					case 565:
					case 566:
					case 567:
					case 625:
					case 637:
					case 638:
					case 668:
					case 671:
					case 766:
					case 829:
					case 830:
					case 1043:
					case 1057: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						parseNewTypeOne(nextOffset,syslogFields);
						break;
					}
					case 14: {
						syslogFields[23] = "webfilter";
						syslogFields[24] = "content";
						syslogFields[4] = "blocked";
						parseNewTypeFive(nextOffset,syslogFields);
						break;
					}
					case 23:
					case 78:
					case 81:
					case 82:
					case 177:
					case 178:
					case 179:
					case 608:
					case 609: {
						// The signature cases also keep the event ID itself in field 25.
						syslogFields[25] = m.group(4);
						syslogFields[23] = "ips";
						syslogFields[24] = "signature";
						syslogFields[4] = "detected";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 27:
					case 860:
					case 866: {
						syslogFields[25] = m.group(4);
						syslogFields[23] = "ips";
						syslogFields[24] = "signature";
						syslogFields[4] = "detected";
						parseNewTypeNine(nextOffset,syslogFields);
						break;
					}
					case 29:
					case 31:
					case 236:
					case 238:
					case 996:
					case 997: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						syslogFields[4] = "login";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 30:
					case 38:
					case 41:
					case 53:
					case 174:
					case 175:
					case 181:
					case 523:
					case 712:
					case 713:
					case 797:
					case 798: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						syslogFields[4] = "dropped";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 36:
					case 37: {
						syslogFields[23] = "traffic";
						syslogFields[24] = "violation";
						syslogFields[4] = "deny";
						parseNewTypeSixSeven(nextOffset,syslogFields);
						break;
					}
					case 45:
					case 48:
					case 83:
					case 138:
					case 267:
					case 446:
					case 522:
					case 533:
					case 535:
					case 596:
					case 622:
					case 623:
					case 624:
					case 627:
					case 631:
					case 633:
					case 634:
					case 635:
					case 636:
					case 640:
					case 641:
					case 642:
					case 708:
					case 794:
					case 809:
					case 862:
					case 863:
					case 887:
					case 893:
					case 895:
					case 896:
					case 1030: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 46: {
						syslogFields[23] = "traffic";
						syslogFields[24] = "violation";
						syslogFields[4] = "deny";
						parseNewTypeSixSeven(nextOffset,syslogFields);
						break;
					}
					case 60:
					case 173:
					case 524:
					case 580:
					case 888: {
						syslogFields[23] = "traffic";
						syslogFields[24] = "violation";
						syslogFields[4] = "deny";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 97: {
						syslogFields[23] = "contentlog";
						syslogFields[24] = "HTTP";
						syslogFields[4] = "allowed";
						parseNewTypeEight(nextOffset,syslogFields);
						break;
					}
					case 98:
					case 537:
					case 602: {
						syslogFields[23] ="traffic";
						syslogFields[24] = "allowed";
						syslogFields[4] = "accept";
						parseNewTypeSixSeven(nextOffset,syslogFields);
						break;
					}
					case 261:
					case 263:
					case 628:
					case 995:
					case 998: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						syslogFields[4] = "logout";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 262: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						syslogFields[4] = "timeout";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 526:
					case 994: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						syslogFields[4] = "allowed";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 597: {
						syslogFields[23] = "traffic";
						syslogFields[24] = "allowed";
						syslogFields[4] = "accept";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 598: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						syslogFields[4] = "allowed";
						parseNewTypeTwoThreeFour(nextOffset,syslogFields);
						break;
					}
					case 799: {
						syslogFields[23] ="event";
						syslogFields[24] ="system";
						syslogFields[4] = "dropped";
						parseNewTypeEleven(nextOffset,syslogFields);	
						break;
					}
					case 867:
					case 905:
					case 907:
					case 909:{
						syslogFields[25] = m.group(4);
						syslogFields[23] = "ips";
						syslogFields[24] = "signature";
						syslogFields[4] = "detected";
						parseNewTypeTwelve(nextOffset,syslogFields);		
						break;
					}
					case 882 : {
						syslogFields[23] = "event";
						syslogFields[24] = "system";

						parseNewTypeSixSeven(nextOffset,syslogFields);
						break;
					}
					case 1040: {
						syslogFields[23] = "event";
						syslogFields[24] = "system";
						syslogFields[4] = "detected";
						parseNewTypeEleven(nextOffset,syslogFields);
						break;
					}

					// An ID not listed here is stored raw, and no record is emitted.
					default: {
						super.storeUnparseableLog(host, message);						
					}
				}

			}

		}catch(ParserException pe){
			// Only ParserException from a layout method is caught; any other exception leaves
			// parse2 to its caller.
			super.storeUnparseableLog(host, message);
			pe = null;
			m = null;
		}
		
	}

	


	/**
	 * Prints every group, including group 0 for the whole match, to standard output one per line;
	 * a null group prints as null.
	 */
	private void logMatcherGroups(Matcher m) {
		int cnt = m.groupCount();
		for (int i = 0; i <= cnt; i++) {

			System.out.println("matcher[" + i + "] = " + m.group(i));
		}

	}

	/**
	 * For these events the only extracted value is the message text in field 21; addresses and
	 * ports keep their defaults.
	 */
	private void parseNewTypeOne(int nextStart,String[] syslogFields) throws ParserException {
		
		int  cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeOneRegex;
		
		Matcher m = null;
		
		m = p.matcher(this.message);

		// Unlike lookingAt, find starts at nextStart and may skip text, so the match need not
		// begin right after the ID.
		if (m.find(nextStart)) {
			syslogFields[21] = m.group(1).replace("\"","").replace("'","");
			emitSyslog(syslogFields);
				
		} else {
			
			throw new ParserException("NewTypeOneParsing not matched!", "SW1");
		
		}

	}
	
	/**
	 * Serves the largest set of IDs, including login, logout and drop events, and fills text,
	 * addresses, ports and their optional companions.
	 */
	private void parseNewTypeTwoThreeFour(int nextStart,String[] syslogFields) throws ParserException {
		
		int cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeTwoThreeFourRegex;
		Matcher m = null;
		
		m = p.matcher(this.message);
		
		if (m.find(nextStart)) {
			
			syslogFields[21] = m.group(1).replace("\"","").replace("'","");
			// An optional group that took no part returns null, and the field then keeps its
			// current value, normally the default.
			syslogFields[33] = (m.group(3) == null) ? syslogFields[33] : m.group(3);
			syslogFields[5] = m.group(4);
			syslogFields[11] = (m.group(5) == null) ? syslogFields[11] : m.group(5);
			syslogFields[9] = (m.group(6) == null) ? syslogFields[9] : m.group(6);
			syslogFields[7] = m.group(8);
			syslogFields[12] = (m.group(9) == null) ? syslogFields[12] : m.group(9);
			syslogFields[10] = (m.group(10) == null) ? syslogFields[10] : m.group(10);
			// Direction and host names come from the source IP in group 4 and the destination IP
			// in group 8; classification looks only at the destination.
			syslogFields[29] = String.valueOf(super.getTrafficDirection(m.group(4), m.group(8)));
			syslogFields[6] = super.resolveHost(m.group(4));
			syslogFields[8] = super.resolveHost(m.group(8));
			syslogFields[15] = super.classifyIp(m.group(8));
			emitSyslog(syslogFields);
				
		} else {
			
			throw new ParserException("newTypeTwoThreeFourRegex not matched!", "SW2");
		
		}
	}
	
	/**
	 * This web filter layout also sets field 28 from group 10, and it fills field 33 by resolving
	 * the source IP rather than from a group.
	 */
	private void parseNewTypeFive(int nextStart,String[] syslogFields) throws ParserException {
		
		int cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeFiveRegex;
		Matcher m = null;
		
		m = p.matcher(this.message);
		
		if (m.find(nextStart)) {
			
			syslogFields[21] = m.group(1).replace("\"","").replace("'", "");
			syslogFields[5] = m.group(2);
			syslogFields[11] = (m.group(3) == null) ? syslogFields[11] : m.group(3);
			syslogFields[9] = (m.group(4) == null) ? syslogFields[9] : m.group(4);
			syslogFields[7] = m.group(6);
			syslogFields[12] = (m.group(7) == null) ? syslogFields[12] : m.group(7);
			syslogFields[10] = (m.group(8) == null) ? syslogFields[10] : m.group(8);
			syslogFields[29] = String.valueOf(super.getTrafficDirection(m.group(2), m.group(6)));
			syslogFields[6] = super.resolveHost(m.group(2));
			syslogFields[8] = super.resolveHost(m.group(6));
			syslogFields[15] = super.classifyIp(m.group(6));
			syslogFields[28] = (m.group(10) == null) ? syslogFields[28] : m.group(10);
			syslogFields[33] = resolveHost(m.group(2));
			emitSyslog(syslogFields);

		} else {
			
			throw new ParserException("doNewTypeFiveParsing not matched!", "SW5");
		
		}
	}

	/**
	 * Traffic layout that adds a protocol and two more optional values, in fields 16 and 17.
	 */
	private void parseNewTypeSixSeven(int nextStart,String[] syslogFields) throws ParserException {
		int  cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeSixSevenRegex;
		Matcher m = null;
		
		m = p.matcher(this.message);

		if (m.find(nextStart)) {
			syslogFields[21] = m.group(1).replace("\"","").replace("'", "");
			syslogFields[33] = (m.group(2) == null) ? syslogFields[33] : m.group(2);
			syslogFields[5] = m.group(3);
			syslogFields[11] = (m.group(4) == null) ? syslogFields[11] : m.group(4);
			syslogFields[9] = (m.group(5) == null) ? syslogFields[9] : m.group(5);
			syslogFields[7] = m.group(7);
			syslogFields[12] = (m.group(8) == null) ? syslogFields[12] : m.group(8);
			syslogFields[10] = (m.group(9) == null) ? syslogFields[10] : m.group(9);
			// Here the protocol goes through resolveProtocol, whereas the type-eight layout copies
			// it raw.
			syslogFields[3] = super.resolveProtocol(m.group(11));
			syslogFields[16] = (m.group(13) == null) ? syslogFields[16] : m.group(13);
			syslogFields[17] = (m.group(14) == null) ? syslogFields[17] : m.group(14);
			syslogFields[29] = String.valueOf(super.getTrafficDirection(m.group(3), m.group(7)));
			syslogFields[6] = super.resolveHost(m.group(3));
			syslogFields[8] = super.resolveHost(m.group(7));
			syslogFields[15] = super.classifyIp(m.group(7));
			emitSyslog(syslogFields);

		} else {
			
			throw new ParserException("doNewTypeSixSevenParsing not matched!", "SW6");
		
		}
	}

	/**
	 * In this HTTP content layout, the message text is assembled last from groups 11, 14 and 15
	 * rather than taken from a single group.
	 */
	private void parseNewTypeEight(int nextStart,String[] syslogFields) throws ParserException {
		
		int  cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeEightRegex;
		Matcher m = null;
		
		m = p.matcher(this.message);
		
		if (m.find(nextStart)) {
			syslogFields[33] = (m.group(1) == null) ? syslogFields[33] : m.group(1);
			syslogFields[5] = m.group(2);
			syslogFields[11] = (m.group(3) == null) ? syslogFields[11] : m.group(3);
			syslogFields[9] = (m.group(4) == null) ? syslogFields[9] : m.group(4);
			syslogFields[7] = m.group(6);
			syslogFields[12] = (m.group(7) == null) ? syslogFields[12] : m.group(7);
			syslogFields[10] = (m.group(8) == null) ? syslogFields[10] : m.group(8);
			syslogFields[3] = (m.group(10) == null) ? syslogFields[3] : m.group(10);
			syslogFields[16] = (m.group(12) == null) ? syslogFields[16] : m.group(12);
			syslogFields[17] = (m.group(13) == null) ? syslogFields[17] : m.group(13);
			syslogFields[29] = String.valueOf(super.getTrafficDirection(m.group(2), m.group(6)));
 			syslogFields[6] = super.resolveHost(m.group(2));
			syslogFields[8] = super.resolveHost(m.group(6));
			syslogFields[15] = super.classifyIp(m.group(6));
			// This is written before field 21, so when group 14 is absent the fallback below reads
			// the value field 28 already had.
			syslogFields[28] = (m.group(14) == null) ? syslogFields[28] : m.group(14);
			// Example: group 11 'a', group 14 'b' and group 15 '/c' give 'a b/c'; with group 15
			// absent the result is 'a b'. Quotes are removed afterwards.
			syslogFields[21] = (m.group(11) + " " + ((m.group(14) == null) ? syslogFields[28] : m.group(14)) + ((m.group(15) == null) ? "" : m.group(15)))
				.replace("\"", "")
				.replace("'", "");

			emitSyslog(syslogFields);

		} else {
			
			throw new ParserException("doNewTypeEightParsing not matched!", "SW8");

		}
	}

	/**
	 * Uses the same address layout as type five, with the source IP in group 2, but without fields
	 * 28 and 33.
	 */
	private void parseNewTypeNine(int nextStart,String[] syslogFields) throws ParserException {
		
		int cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeNineRegex;
		Matcher m = null;
		
		m = p.matcher(this.message);
		if (m.find(nextStart)) {
		
			syslogFields[21] = m.group(1).replace("\"","").replace("'","");
			syslogFields[5] = m.group(2);
			syslogFields[11] = (m.group(3) == null) ? syslogFields[11] : m.group(3);
			syslogFields[9] = (m.group(4) == null) ? syslogFields[9] : m.group(4);
			syslogFields[7] = m.group(6);
			syslogFields[12] = (m.group(7) == null) ? syslogFields[12] : m.group(7);
			syslogFields[10] = (m.group(8)== null) ? syslogFields[10] : m.group(8);
			syslogFields[29] = String.valueOf(super.getTrafficDirection(m.group(2), m.group(6)));
			syslogFields[6] = super.resolveHost(m.group(2));
			syslogFields[8] = super.resolveHost(m.group(6));
			syslogFields[15] = super.classifyIp(m.group(6));
			emitSyslog(syslogFields);
			
		} else {
			
			throw new ParserException("newTypeNineRegex not matched!", "SW9");

		}
	}
	
	private void parseNewTypeTen(int nextStart,String[] syslogFields) throws ParserException {
		
		int cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeTenRegex;
		Matcher m = null;
		
		m = p.matcher(this.message);
		
		if (m.find(nextStart)) {

			// Without group 3 the text is stored alone; with it, the two parts are joined by
			// " - ". Quotes are stripped in both cases.
			if(m.group(3)==null){
				
				syslogFields[21] = m.group(1).replace("\"","").replace("'","");	

			} else {
					
				syslogFields[21] = 
							(m.group(1) + 
							" - " + 
							m.group(3))
					.replace("'", "") 
					.replace("\"", "");
					
			}
			
			// Only the text is set, so addresses, ports, direction and classification stay at
			// their defaults.
			emitSyslog(syslogFields);
			
		} else {
			
			throw new ParserException("doNewTypeTenParsing not matched!", "SW10");
		
		} 
	}

	
	/**
	 * Same layout as type two-three-four, plus an optional group 12 appended to the message text.
	 */
	private void parseNewTypeEleven(int nextStart,String[] syslogFields) throws ParserException {
		
		int cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeElevenRegex;
		Matcher m = null;
		
		m = p.matcher(this.message);
		
		if (m.find(nextStart)) {
			
			syslogFields[21] = m.group(1).replace("\"","").replace("'","");
			syslogFields[33] = (m.group(3) == null) ? syslogFields[33] : m.group(3);
			syslogFields[5] = m.group(4);
			syslogFields[11] = (m.group(5) == null) ? syslogFields[11] : m.group(5);
			syslogFields[9] = (m.group(6) == null) ? syslogFields[9] : m.group(6);
			syslogFields[7] = m.group(8);
			syslogFields[12] = (m.group(9) == null) ? syslogFields[12] : m.group(9);
			syslogFields[10]=(m.group(10) == null)? syslogFields[10] : m.group(10);
			syslogFields[29] = String.valueOf(super.getTrafficDirection(m.group(4), m.group(8)));
			syslogFields[6] = super.resolveHost(m.group(4));
			syslogFields[8] = super.resolveHost(m.group(8));
			syslogFields[15] = super.classifyIp(m.group(8));
			// Example: text 'x' and group 12 'y' give 'x (y)'; an empty or missing group 12 leaves
			// the text alone.
			String ext = m.group(12);
			if (null != ext && ext.length() > 0)
				syslogFields[21] += " (" + ext.replace("\"","").replace("'","") + ")";

			emitSyslog(syslogFields);
			
		} else {
			
			throw new ParserException("doNewTypeElevenParsing not matched!", "SW11");
		} 
	}

	/**
	 * Matches with the type-one pattern to get the text, then reads addresses and ports out of
	 * that text with the type-twelve pattern.
	 */
	private void parseNewTypeTwelve(int nextStart,String[] syslogFields) throws ParserException {
		
		int  cur = 0;
		Pattern p = PatternsConstant.SonicwallUTM.newTypeOneRegex;
		Pattern p1 = PatternsConstant.SonicwallUTM.newTypeTwelveRegex;
		Matcher m = null;

		m = p.matcher(this.message);

		if (m.find(nextStart)) {

			syslogFields[21] = m.group(1).replace("\"","").replace("'","");
			Matcher m1 = p1.matcher(syslogFields[21]);
			  // lookingAt needs the address form at the start of the cleaned text. Without it the
			  // record is still emitted with the text only, and only a type-one miss throws.
			  if(m1.lookingAt()){
		        	syslogFields[5]=m1.group(1);
		        	syslogFields[6] = resolveHost(m1.group(1));
		        	syslogFields[11]=m1.group(2);
		        	syslogFields[7]=m1.group(3);
		        	syslogFields[8] = resolveHost(m1.group(3));
		        	syslogFields[12]=m1.group(4);
		        	syslogFields[15] = super.classifyIp(m1.group(3));
		        	syslogFields[29] = String.valueOf(super.getTrafficDirection(m1.group(1), m1.group(3)));
		        }
			emitSyslog(syslogFields);

		} else {
			
			throw new ParserException("NewTypeTwelveParsing not matched!", "SW12");
		
		} 
	}

}
