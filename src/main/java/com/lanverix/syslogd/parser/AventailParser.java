/*
 * Parses one trimmed syslog message into a field array cloned from DEFAULT_FIELDS and passes that
 * array to emitSyslog, or passes the raw message to storeUnparseableLog when it cannot be matched.
 * parse2 first matches a general pattern that supplies an id, the date parts, a process name
 * (group 6) and the message body (group 9). It then tries four body patterns in order and
 * dispatches to the first one that matches. The web and VPN handlers fill fields and emit
 * directly, while the event and other handlers set base fields and defer to parseExtraInfo, which
 * emits from a finally block. Static maps give per-process prefixes and subtypes, and all
 * instances share a bounded static host cache.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.util.GeneralUtil;
import com.lanverix.syslogd.util.aventail.AventailUserConverter;
import com.lanverix.util.decoder.HexDecoder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance handles one message: the constructor stores it, and parse2 fills and emits the
 * instance's own copy of the field array.
 */
public class AventailParser extends Parser
{
	/**
	 * Handlers overwrite slots by index, and any slot they skip keeps its DEFAULT_FIELDS value;
	 * several ternaries below fall back to that value.
	 */
	private String[] fields;
	private String message;
	private String host;

	private static Calendar calendar = Calendar.getInstance();
	/**
	 * Maps a process name taken from general-pattern group 6 to text prepended to fields[21]; a
	 * name with no entry gets an empty prefix.
	 */
	private static HashMap prefixByProcess = new HashMap();
	/**
	 * Maps a process name to a fixed subtype for fields[24] in parseOtherLine; a name with no
	 * entry falls back to a subtype pattern on the message.
	 */
	private static HashMap subTypeByProcess = new HashMap();
	
	/**
	 * Maps host names to address strings and is shared through static state; a name that fails to
	 * resolve is stored as "-" so later lookups skip the DNS query.
	 */
	private static HashMap hostCache = new HashMap();	
	/**
	 * Once the size exceeds this, one entry is removed before each insert, so the cache peaks at
	 * MAX_HOST_CACHE + 1 entries.
	 */
	private static final int MAX_HOST_CACHE = 2500;
	
	private static Pattern generalPattern = PatternsConstant.Aventail.generalRegex;
	/**
	 * Body patterns, tried in index order; indexes 0 to 3 select web, VPN, event and other
	 * handling.
	 */
	private static Pattern[] messagePatterns = PatternsConstant.Aventail.regex;
	
	private static final HexDecoder hexDecoder;
	/**
	 * Built once in the static block from the hex decoder, with UTF-8 and the same two prefix
	 * strings, and applied to user names before they are stored.
	 */
	private static AventailUserConverter userConverter;

	public AventailParser(String host, String message)
	{
		fields = DEFAULT_FIELDS.clone();
		// The trimmed text is what both the patterns and fields[30] see; a null message throws
		// NullPointerException here.
		this.message = message = message.trim();
		this.host = host;
	}

	@Override
	public void parse2()
	{
		boolean parsed = false;

		// lookingAt anchors only at the start, so trailing text beyond the general pattern does
		// not prevent a match.
		Matcher m = generalPattern.matcher(message);
		if (m.lookingAt())
		{
			/* Conversion of integer to byte and bit */
			int id = Integer.parseInt(m.group(1));
			// toByteAndBit returns two values: index 1 goes to fields[1] and index 0 to fields[2].
			int[] result = toByteAndBit(id);

			fields[1] = String.valueOf(result[1]);
			fields[2] = String.valueOf(result[0]);
			fields[26] = normalizeTimestamp(m.group(2), m.group(3), m.group(4));
			fields[0] = host;
			fields[30] = message;
			// Only the body is seen by the type patterns; gm is still passed on so handlers can
			// read the process name in group 6.
			String m2 = m.group(9);
			// The first match wins, so pattern order decides which handler claims a body that
			// several patterns would accept.
			for (int i = 0; i < messagePatterns.length; i++) {
				Matcher matcher = messagePatterns[i].matcher(m2);
				if (matcher.lookingAt()) {
					if (i == 0) {
						parseWebLine(m, matcher);
					}
					else if (i == 1) {
						parseVpnLine(m, matcher);
					}
					else if (i == 2) {
						parseEventLine(m, matcher);
					}
					else if (i == 3) {
						parseOtherLine(m, matcher);
					}

					parsed = true;
					break;
				}
			}
			if (!parsed) {
				storeUnparseableLog(host, message);
			}
		}
		else {
			storeUnparseableLog(host, message);
		}
	}

	/**
	 * Group 1 is the first address, groups 8 and 9 are optional and go to slots 7 and 12, group 10
	 * is an HTTP status and group 11 is copied with "-" turned into "0".
	 */
	private void parseWebLine(Matcher gm, Matcher wm)
	{
		fields[5] = wm.group(1);
		fields[6] = resolveHost(wm.group(1));
		fields[3] = resolveProtocol("http");
		fields[23] = "vpn";
		fields[24] = "web";
		fields[28] = wm.group(6);
		// When group 8 is null, slots 7, 8, 15 and 29 keep their defaults; group 9 is checked on
		// its own for fields[12].
		fields[7] = wm.group(8) == null? fields[7] : wm.group(8);
		fields[12] = wm.group(9) == null? fields[12] : wm.group(9);
		fields[8] = wm.group(8) == null? fields[8] : resolveHost(wm.group(8));
		fields[15] = wm.group(8) == null? fields[15] : classifyIp(wm.group(8));
		// A user of "-" leaves fields[21] as it is; otherwise the process prefix is prepended, so
		// process "AMC" with user "jdoe" gives "AMC: jdoe".
		fields[21] = wm.group(3).equals("-") ? fields[21] : (lookupPrefix(gm.group(6)) + extractUser(wm.group(3)));
		fields[29] = wm.group(8) == null? fields[29] : String.valueOf(getTrafficDirection(wm.group(1), wm.group(8)));
		fields[4] = toResultFromHttpCode(wm.group(10));
		fields[17] = "-".equals(wm.group(11)) ? "0" : wm.group(11);
		// Unlike fields[21], this slot gets the bare user with no prefix; a null group or "-" in
		// any case stays "-".
		fields[33] = wm.group(3) == null ? "-" : (wm.group(3).equalsIgnoreCase("-") ? "-" : extractUser(wm.group(3)));
		
		
		/* Final parsed fields */
		emitSyslog(fields);
	}

	private void parseVpnLine(Matcher gm, Matcher vm)
	{
		fields[5] = vm.group(1);
		fields[11] = vm.group(2);
		fields[6] = resolveHost(vm.group(1));
		// Without a user group, fields[21] falls back to the first address; with one, the prefixed
		// user goes through the converter.
		fields[21] = vm.group(4) == null? fields[5] : userConverter.convert(lookupPrefix(gm.group(6)) + vm.group(4));
		fields[23] = "vpn";
		fields[24] = vm.group(7).toLowerCase();
		// When group 8 is absent, the existing fields[3] is resolved again; the result is
		// lower-cased, so a null from resolveProtocol would throw here.
		fields[3] = resolveProtocol(vm.group(8) == null? fields[3] : vm.group(8)).toLowerCase();
		fields[7] = vm.group(9);
		fields[12] = vm.group(10);
		fields[8] = resolveHost(vm.group(9));
		fields[15] = classifyIp(vm.group(9));
		fields[4] = toResultFromExitCode(vm.group(11));
		// Groups 12 to 14 are copied as they stand into slots 16, 17 and 31, with no scaling.
		fields[16] = vm.group(12);
		fields[17] = vm.group(13);
		fields[31] = vm.group(14);
		fields[29] = String.valueOf(getTrafficDirection(vm.group(1), vm.group(9)));
		
		/* Final parsed fields */
		emitSyslog(fields);
	}

	private void parseEventLine(Matcher gm, Matcher em)
	{
		// Event lines carry no address of their own, so the reporting host fills fields[5] and
		// fields[6].
		fields[5] = host;
		fields[6] = resolveHost(host);
		fields[23] = "event";
		fields[24] = em.group(8).toLowerCase();
		// Group 1 is optional and, when present, is joined directly before group 2; prefix "ACP:"
		// with groups "a" and "b" gives "ACP:ab".
		fields[21] = lookupPrefix(gm.group(6)) + (em.group(1) == null? em.group(2) : (em.group(1) + em.group(2)));

		parseExtraInfo(gm, em, "event");
	}

	private void parseOtherLine(Matcher gm, Matcher em)
	{
		fields[5] = host;
		fields[6] = resolveHost(host);
		// Group 1 is trimmed before the prefix is added, so process "init" with " started " gives
		// "init: started".
		fields[21] = lookupPrefix(gm.group(6)) + em.group(1).trim();
		fields[23] = "event";
		fields[24] = "system";
		// The "system" default survives only when the process has no entry in the map and the
		// subtype pattern yields nothing.
		fields[24] = lookupSubType(gm.group(6), fields[24]);

		parseExtraInfo(gm, em, "other");
	}

	/**
	 * Matches the whole trimmed message, not the body, and lets the first matching index fill more
	 * slots; each case returns, so later patterns are not tried. Whether one pattern matches, none
	 * match or a case throws, the finally block emits the fields once, and an exception is printed
	 * with the slots filled so far still emitted.
	 */
	private void parseExtraInfo(Matcher gm, Matcher em, String patternset)
	{
		Object matches = null;

		try
		{
			/* The first matching extra-info pattern decides which fields are filled */
			for (int i = 0; i < PatternsConstant.Aventail.eventExtraInfoRegex.length; i++)
			{
				Pattern pattern = PatternsConstant.Aventail.eventExtraInfoRegex[i];

				Matcher m = pattern.matcher(message);
				if (m.lookingAt())
				{
					switch (i)
					{
						case 0:
							fields[23] = "vpn";
							fields[24] = "web";
							// Groups 1 and 2 go through resolveHost2, so a name becomes its
							// address or "-".
							fields[7] = resolveHost2(m.group(1));
							fields[5] = resolveHost2(m.group(2));
							fields[33] = userConverter.convert(extractUser(m.group(3)));
							// An empty or "-" user is replaced by the address in fields[5], which
							// fields[21] then copies.
							if(fields[33]!=null && (fields[33].equalsIgnoreCase("-") || fields[33].trim().equalsIgnoreCase(""))){
								fields[33] = fields[5];
							}
							parseUrl(m);
							fields[4] = toResultFromHttpCode(m.group(7));
							fields[15] = classifyIp(fields[7]);
							// Group 1 goes to resolveHost only when it is a literal IP; a host
							// name is stored as written.
							fields[8] = GeneralUtil.isValidIP(m.group(1)) ? resolveHost(m.group(1)) :m.group(1);
							fields[6] = resolveHost(fields[5]);
							fields[21] = fields[33];
							fields[17]=m.group(8);
							fields[29]=String.valueOf(getTrafficDirection(fields[5], fields[7]));
							
							return;

						case 1:
							fields[23] = "vpn";
							fields[24] = "flow";
							fields[5] = m.group(1);
							fields[11] = m.group(2);
							fields[33] = userConverter.convert(extractUser(m.group(3)));
							fields[21] = fields[33];
							
							// A group 4 of "Tunnel" in any case changes the subtype and sets the
							// protocol to "-"; otherwise group 5 names the protocol.
							if(m.group(4).equalsIgnoreCase("Tunnel")){
								fields[24] = "tunnel";
								fields[3] = "-";
							} else{
								fields[3] = resolveProtocol(m.group(5));
							}
							fields[7] = m.group(6);	
							fields[12] = m.group(7);							
							fields[4] = toResultFromExitCode(m.group(8));
							fields[16] = m.group(9);
							fields[17] = m.group(10);
							// hasRawLogKey multiplies by 1000 and rounds, so "1.5" becomes "1500".
							fields[31] = hasRawLogKey(m.group(11));
							fields[15] = classifyIp(fields[7]);
							fields[8] = resolveHost(fields[7]);
							fields[6] = resolveHost(fields[5]);
							fields[29]=String.valueOf(getTrafficDirection(fields[5], fields[7]));
							return;

						case 2:
							fields[23] = "vpn";
							fields[24] = "tunnel";
							fields[33] = userConverter.convert(extractUser(m.group(1)));
							fields[5] = resolveHost2(m.group(2));
							fields[11] = m.group(3);
							fields[7] = resolveHost2(m.group(4));
							fields[12] = m.group(5);
							// Only "denied" and "permitted", in any case, set fields[4]; other
							// text or a missing group leaves it unchanged.
							if(m.group(6)!=null){
								if(m.group(6).equalsIgnoreCase("denied"))
									fields[4]="error";	
								else if(m.group(6).equalsIgnoreCase("permitted"))
									fields[4]="success";	
							}
							fields[15] = classifyIp(fields[7]);
							fields[8] = GeneralUtil.isValidIP(m.group(4)) ? resolveHost(fields[7]) : m.group(4);
							fields[6] = resolveHost(fields[5]);
							fields[21] = extractUser(m.group(1));
							fields[29]=String.valueOf(getTrafficDirection(fields[5], fields[7]));
							return;

						case 3:
							// No addresses are known here, so both endpoints are "-" and the user
							// slots take fields[0], the reporting host set in parse2.
							fields[5] = "-";
							fields[6] = resolveHost("-");
							fields[7] = "-";
							fields[8] = resolveHost("-");
							fields[23] = "vpn";
							fields[24] = "web";
							fields[28] = m.group(2);
							fields[3] = resolveProtocol(m.group(3));
							fields[4] = "success";
							fields[33] = fields[0];
							fields[21] = fields[0];
							return;

						case 4:
							// Each optional group is checked on its own, so one match can set
							// user, result and endpoints together.
							if (m.group(1) != null)
								fields[33] = userConverter.convert(extractUser(m.group(1)));
							if (m.group(2) != null) {								
								/*
								 * expected values are success or failure; any other
								 * value is kept as it is.
								 */
								String value = m.group(2);
								// "SUCCESS" becomes "success", "Authenticated" becomes "success"
								// and "Failed" becomes "failure"; any other text keeps its case
								// and spacing.
								if(value.trim().equalsIgnoreCase("success"))
									value = m.group(2).toLowerCase();
								else if(value.trim().equalsIgnoreCase("authenticated"))
									value = "success";
								else if(value.trim().equalsIgnoreCase("failed"))
									value = "failure";
								fields[4] = value;
								if (m.group(1) != null)
									fields[33] = userConverter.convert(extractUser(m.group(1)));
							}
							if (m.group(3) != null){
								fields[5] = m.group(3);
								fields[6] = resolveHost(m.group(3));
								if (m.group(1) != null)
									fields[33] = userConverter.convert(extractUser(m.group(1)));
								fields[7] = host;
								fields[8] = resolveHost(host);
								fields[15] = classifyIp(host);
								fields[29]=String.valueOf(getTrafficDirection(m.group(3),host));
								// A present group 3 forces "success", overriding whatever group 2
								// set just above.
								fields[4] = "success";
							}
							if(m.group(4)!=null){
							
							}
							
							// Groups 5 and 6 are tested last, so either overrides a user taken
							// from group 1.
							if(m.group(5)!=null)
								fields[33] = userConverter.convert(extractUser(m.group(5)));
							if(m.group(6)!=null)
								fields[33] = userConverter.convert(extractUser(m.group(6)));
							
							return;

						case 5:
							if (m.group(1) != null) {
								fields[4] = "failure";
							}
							// parseMessageProtocol reads fields[21], which parseEventLine or
							// parseOtherLine has already set before this method runs.
							parseMessageProtocol();
							return;

						case 6:
							fields[3] = resolveProtocol(m.group(1));
							fields[5] = m.group(2);
							fields[6] = resolveHost(m.group(2));
							fields[11] = m.group(3);
							fields[7] = m.group(4);
							fields[8] = resolveHost(m.group(4));
							fields[12] = m.group(5);
							fields[15] = classifyIp(m.group(4));
							fields[29]=String.valueOf(getTrafficDirection(m.group(2),m.group(4)));
							fields[4] = "success";
							return;

						case 7:
							fields[28] = m.group(1);
							fields[3] = resolveProtocol(m.group(2));
							return;

						case 8:
							if (m.group(1) != null) {
								fields[24] = m.group(1);
								fields[21] = m.group(2).trim();
							}
							// When groups 1 and 3 are both present, group 3 wins because it is
							// applied last.
							if (m.group(3) != null) {
								fields[24] = m.group(3);
							}
							return;

						case 9:
							// The address in the message becomes fields[5], and the reporting host
							// becomes the other endpoint.
							fields[5] = m.group(1);
							fields[6] = resolveHost(m.group(1));
							fields[7] = host;
							fields[8] = resolveHost(host);
							fields[15] = classifyIp(host);
							fields[31] = m.group(2);
							fields[29]=String.valueOf(getTrafficDirection(m.group(1),host));
							fields[4] = "success";
							return;

						case 10:
							fields[5] = m.group(1);
							fields[6] = resolveHost(m.group(1));
							fields[7] = host;
							fields[8] = resolveHost(host);
							fields[15] = classifyIp(host);
							fields[29]=String.valueOf(getTrafficDirection(m.group(1),host));
							fields[4] = "success";
							return;

						case 11:
							fields[4] = "success";
							fields[28] = m.group(1);
							return;							

						case 12:
							if (m.group(1) != null) {
								fields[4] = "success";
							}
							return;							

						case 13:
							if (m.group(1) != null) {
								fields[28] = m.group(1);
								fields[4] = "failure";
							}
							return;							

						case 14:
							fields[5] = m.group(1);
							fields[6] = resolveHost(m.group(1));
							fields[11] = m.group(2);
							fields[7] = m.group(3);
							fields[8] = resolveHost(m.group(3));
							fields[15] = classifyIp(m.group(3));
							fields[12] = m.group(4);
							fields[29]=String.valueOf(getTrafficDirection(m.group(1),m.group(3)));
							fields[4] = "failure";
							// The user slot is filled from the same group as fields[5], through
							// the converter.
							fields[33] = userConverter.convert(m.group(1));
							return;							

						case 15:
							fields[5] = m.group(1);
							fields[6] = resolveHost(m.group(1));
							fields[11] = m.group(2) == null? fields[11] : m.group(2);
							fields[7] = host;
							fields[8] = resolveHost(host);
							fields[15] = classifyIp(host);
							fields[29]=String.valueOf(getTrafficDirection(m.group(1),host));
							fields[4] = "failure";
							fields[33] = userConverter.convert(m.group(1));
							
							return;							

						case 16:
							fields[4] = "failure";
							fields[33] = userConverter.convert(m.group(1));
							return;							

						case 17:

							if (m.group(1) != null) {
								fields[4] = "failure";
							}
							// The protocol is taken from fields[21] first; parseExceptionMessage
							// may then replace fields[21] itself.
							parseOtherProtocol();
							parseExceptionMessage(gm, em);
							return;							

						case 18:
							fields[4] = "success";
							fields[31] = hasRawLogKey(m.group(1));
							return;							

						case 19:
							fields[5] = m.group(1);
							fields[6] = resolveHost(m.group(1));
							fields[33] = userConverter.convert(m.group(2));
							fields[4] = "success";
							return;							

						case 20:
							fields[7] = m.group(1);
							fields[8] = resolveHost(m.group(1));
							fields[15] = classifyIp(m.group(1));
							fields[29]=String.valueOf(getTrafficDirection(fields[5],fields[7]));
							fields[4] = "success";
							return;							

						case 21:
							fields[4] = "success";
							fields[33] = userConverter.convert(m.group(1));
							return;

						case 22:
							fields[4] = "failure";
							fields[28] = m.group(1);
							fields[3] = m.group(2);
							return;
												
						case 23:
							fields[5] = m.group(1);    
							fields[6] = resolveHost(m.group(1));
							fields[11] = m.group(2);    
							fields[7] = host;    
							fields[8] = resolveHost(host);
							fields[4] = "success";
							return;		

						 case 24:
							 fields[24] = "snmp";
							 fields[3] = "snmp";
							 return;

						case 25:
							if (m.group(1) != null) {
								fields[24] = "snmp";
								fields[3] = "snmp";
								fields[4] = "failure";
							}
							return;												

						case 26:
							if (m.group(1) != null) {
								fields[24] = "snmp";
								fields[3] = "snmp";
								fields[4] = "success";
								fields[31] = hasRawLogKey(m.group(1));
							}
							return;
						case 27:
							if (m.group(1) != null)
								fields[33] = userConverter.convert(m.group(1));
							return;
						case 28:
							if (m.group(1) != null) {						
								fields[21] = m.group(1).trim();
							}
							return;
						// An index with no case stops the search without filling more slots; the
						// finally block still emits the record.
						default:
							return;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			/* Final parsed fields */
			emitSyslog(fields);			
		}
	}

	/**
	 * Any failure, such as a non-numeric day or an unknown month, yields the current local time
	 * instead, so callers always get a "yyyy-MM-dd HH:mm:ss" string.
	 */
	private String normalizeTimestamp(String month, String day, String time)
	{
		Object result = null;

		String timestamp = "";
		
		String oldstamp = "";

		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DecimalFormat df = new DecimalFormat("00");

		Date date;
		try
		{
			// Syslog dates carry no year, so the current year is added. For
			// example, "Mar", "7" and "10:01:02" become "Mar 07 <year> 10:01:02". The year is
			// read on each call, so it rolls over while the process keeps
			// running.
			timestamp = month.trim() + " " + df.format(Integer.parseInt(day.trim())) + " " + currentYear() +" "+ time;
			date = sdf1.parse(timestamp);
			// "Mar", "7" and "10:01:02" end up as "<year>-03-07 10:01:02".
			timestamp = sdf2.format(date);
		}
		catch (Exception e)
		{
			timestamp = sdf2.format(new Date());
		}
		
		return timestamp;
	}

	private String currentYear() {

		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	private static String toResultFromHttpCode(String httpCode)
	{
		try
		{
			// "404" gives "error" and "302" gives "success"; null or non-numeric text also gives
			// "error".
			return Integer.parseInt(httpCode) >= 400 ? "error" : "success";
		}
		catch (Exception e)
		{
			return "error";
		}
	}

	private static String toResultFromExitCode(String exitCode)
	{
		try
		{
			// Only an exact 0 counts as success: "0" gives "success", while "1" or "abc" gives
			// "error".
			return Integer.parseInt(exitCode) == 0 ? "success" : "error";
		}
		catch (Exception e)
		{
			return "error";
		}
	}

	private String lookupPrefix(String process)
	{
		String prefix = "";

		// Returns "" for a null or unmapped process, so callers can always concatenate the result.
		if (process != null && prefixByProcess.containsKey(process))
		{
			prefix = (String) prefixByProcess.get(process);
		}

		return prefix;
	}

	private String lookupSubType(String process, String defaultValue)
	{
		String subType = defaultValue;

		// The map takes priority; the pattern runs on the whole message only for a null or
		// unmapped process.
		if (process != null && subTypeByProcess.containsKey(process))
		{
			subType = (String)subTypeByProcess.get(process);
		}
		else
		{
			/* Try to extract subType from regex. */
			Pattern pexp = PatternsConstant.Aventail.extractSubTypeRegex;
			Matcher m = pexp.matcher(message);
			if (m.lookingAt() && m.group(1) != null)
			{
				subType = m.group(1);
			}
		}

		return subType;
	}

	public String hasRawLogKey(String str)
	{
		String res = "0";
		
		
		// A null or non-numeric argument throws, and rounding goes to the nearest whole number, so
		// "0.0004" gives "0".
		return String.valueOf(Math.round(Float.parseFloat(str) * 1000));
	}

	/**
	 * Returns a literal IP unchanged and otherwise resolves the name through the shared cache, so
	 * a DNS lookup happens only on a cache miss.
	 */
	private String resolveHost2(String host)
	{
		String hostIp = "-";
		
		if (!GeneralUtil.isValidIP(host)) {
			try	{
				if (hostCache.containsKey(host)) {
					hostIp = (String)hostCache.get(host);
				}
				else	{
					hostIp = InetAddress.getByName(host).getHostAddress();

					if (hostCache.size() > MAX_HOST_CACHE) {
						evictOneHost();
					}
					hostCache.put(host, hostIp);
				}
			}
			catch (UnknownHostException e) {
				if (hostCache.size() > MAX_HOST_CACHE)
					evictOneHost();

				hostCache.put(host, hostIp);
			}
		}
		else {
			hostIp = host;
		}
		
		return hostIp;
	}

	private String extractUser(String userInfo)
	{
		String dstUser = "";
		int idx = 0;
		String matchIPInUsername = userInfo;
		Pattern pIP = PatternsConstant.Aventail.matchIPInUsernameRegex;
		
		
		
		// In the leading "(UID=" and "(CN=" forms the name runs up to the first comma. For
		// example, "(UID=jdoe, ...)" gives "jdoe". With no comma the name runs to the closing
		// parenthesis.
		if (userInfo.startsWith("(UID=") || userInfo.startsWith("(uid=")) {
			idx = userInfo.indexOf(",");			
			if (idx == -1) idx = userInfo.indexOf(")");
			if (idx == -1) idx = userInfo.length();
			// The prefix length is 5 whichever case matched, so the substring starts just after
			// the "=".
			dstUser = userInfo.substring("(UID=".length(), idx).trim();
		}
		else if(userInfo.startsWith("(CN=") || userInfo.startsWith("(cn=")) {
			idx = userInfo.indexOf(",");			
			if (idx == -1) idx = userInfo.indexOf(")");
			if (idx == -1) idx = userInfo.length();
			dstUser = userInfo.substring("(CN=".length(), idx).trim();
		}
		else if (((idx = userInfo.indexOf("(UID=")) != -1) || ((idx = userInfo.indexOf("(uid=")) != -1)) {
			dstUser = userInfo.substring(0, idx).trim();
		}
		else if (((idx = userInfo.indexOf("(CN=")) != -1) || ((idx = userInfo.indexOf("(cn=")) != -1)) {
			dstUser = userInfo.substring(0, idx).trim();
		}
		else if ((pIP.matcher(userInfo).lookingAt()) && ((idx = matchIPInUsername.lastIndexOf("(")) != -1)) {
			dstUser = userInfo.substring(0, idx).trim();
		} else{			
			dstUser = userInfo.trim();
		}
		
		
		
		return dstUser;
	}

	/**
	 * Sets fields[28] and fields[3]: "-" gives "-" for both, a path that already carries a
	 * protocol is kept, and otherwise a URL is built from group 6, the group 1 host and the path.
	 */
	private void parseUrl(Matcher gm)
	{
		String url = "";
		String ap_prot = "";

		Matcher um = PatternsConstant.Aventail.matchProtocolInURLRegex.matcher(gm.group(5));
		if (gm.group(5).equalsIgnoreCase("-"))
		{
			url = "-";
			ap_prot = "-";
		}
		else if (um.lookingAt())
		{
			url = gm.group(5);
			ap_prot = um.group(1);
		}
		else
		{
			url = resolveProtocol(gm.group(6)) + "://" + gm.group(1) + gm.group(5);
			// In this branch the stored protocol is group 6 lower-cased, not the resolved form
			// used in the URL.
			ap_prot = gm.group(6).toLowerCase();
		}

		fields[28] = url;
		fields[3] = ap_prot;
	}

	private void parseMessageProtocol()
	{
		Pattern p = PatternsConstant.Aventail.matchProtocolInMessageRegex;
		Matcher m = p.matcher(fields[21]);
		// When the pattern or its group finds nothing, the current fields[3] is kept.
		if (m.lookingAt())
		{
			fields[3] = m.group(1) == null? fields[3] : resolveProtocol(m.group(1));
		}
	}

	private void parseOtherProtocol()
	{
		Pattern p = PatternsConstant.Aventail.matchOtherProtocolRegex;
		Matcher m = p.matcher(fields[21]);
		if (m.lookingAt())
		{
			fields[3] = m.group(1) == null? fields[3] : resolveProtocol(m.group(1));
		}
	}

	private void parseExceptionMessage(Matcher gm, Matcher em)
	{
		// Returns early when the process group is absent.
		if(gm.group(6)==null){
			return;
		}
		Pattern p = PatternsConstant.Aventail.matchExceptionRegex;
		Matcher m = p.matcher(gm.group(6));
		if (m.lookingAt())
		{
			// On a match, the exception text is joined to the body from gm group 9 and replaces
			// fields[21].
			fields[21] = m.group(1) == null ? fields[21] : m.group(1) + gm.group(9);
		}
	}

	private void evictOneHost()
	{
		try
		{
		    // Removes the first key the iterator yields; HashMap order is unspecified, so the
		    // evicted entry is arbitrary rather than the oldest.
		    Iterator iterator = hostCache.keySet().iterator();
		
		    while (iterator.hasNext()) {
		    	iterator.next();
		    	iterator.remove();
		        return;
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs once at class load, before any instance exists, so the maps and converter are ready for
	 * the first parse2 call.
	 */
	static
	{
		prefixByProcess.put("ACP", "ACP:");
		prefixByProcess.put("AMC", "AMC: ");
		prefixByProcess.put("AVFM", "AVFM: ");
		prefixByProcess.put("logserver", "logserver: ");
		prefixByProcess.put("printk", "printk: ");
		prefixByProcess.put("init", "init: ");
		prefixByProcess.put("kjournald", "kjournald starting. ");
		prefixByProcess.put("EXT3-fs", "EXT3-fs: ");
		prefixByProcess.put("FS", "EXT FS ");

		subTypeByProcess.put("servicemgr", "servicemgr");
		subTypeByProcess.put("printk", "printk");
		subTypeByProcess.put("nwmapper", "nwmapper");
		subTypeByProcess.put("sysctrl", "sysctrl");
		subTypeByProcess.put("WEEKPRUN", "WEEKPRUN");

		hexDecoder = new HexDecoder(2,new String[]{"\\\\x", "x"});
		userConverter = new AventailUserConverter(hexDecoder, "UTF-8", new String[]{"\\\\x", "x"});
	}
}
