/*
 * Base for the syslog parsers. Each parser is a Runnable whose run() calls its parse2. The parser
 * fills a 34-slot field array copied from DEFAULT_SYSLOG_FIELDS, using the protected helpers for
 * dates, protocol names, host names, IP classification and traffic direction, then hands the array
 * to emitSyslog. emitSyslog stamps UPD_TIME and appends the delimited line to the static
 * normalizedLogs vector, which every parser instance shares. Raw log text is gathered per device
 * IP in the static rawLogs table. Consumers drain both containers with the get...FromContainer
 * methods, which copy and clear while holding the container's lock.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.listener.Listener;
import com.lanverix.syslogd.util.GeneralUtil;
import com.lanverix.syslogd.util.UnsupportedLogUtil;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Parser implements Runnable {
	public static final String LINE_SEPARATOR = System.getProperty(
			"line.separator");
	/**
	 * Matches the 34 entries of DEFAULT_SYSLOG_FIELDS, so the valid field indexes are 0 to 33,
	 * which is the range of the index constants below.
	 */
	public final static int COLUMN_LENGTH = 34;

	/**
	 * When set, emitSyslog writes this string into UPD_TIME for every record. While it is null,
	 * each record gets the current time instead.
	 */
	private String updateDate;

	/**
	 * Positions in the field array, all below COLUMN_LENGTH. SnmpParser also passes
	 * CLASSIFICATION, RESOLVE_HOST, DIRECTION and UPDATE_TIME to resolveFieldWith as operation
	 * selectors rather than as positions.
	 */
	protected final static int CLASSIFICATION = 0;
	protected final static int RESOLVE_HOST = 1;

	protected final static int DIRECTION = 2;
	protected final static int PROTOCOL = 3;
	protected final static int UPDATE_TIME = 4;

	protected final static int UPD_SOURCE_IP = 5;
	protected final static int UPD_SOURCE_HOST = 6;
	protected final static int UPD_DEST_IP = 7;
	protected final static int UPD_DEST_HOST = 8;
	protected final static int SYSLOG_FIELD_9 = 9;
	protected final static int SYSLOG_FIELD_10 = 10;
	protected final static int SYSLOG_FIELD_11 = 11;
	protected final static int SYSLOG_FIELD_12 = 12;
	protected final static int SYSLOG_FIELD_13 = 13;
	protected final static int SYSLOG_FIELD_14 = 14;
	protected final static int UPD_CLASSIFICATION = 15;
	protected final static int SYSLOG_FIELD_16 = 16;
	protected final static int SYSLOG_FIELD_17 = 17;
	protected final static int SYSLOG_FIELD_18 = 18;
	protected final static int SYSLOG_FIELD_19 = 19;
	protected final static int SYSLOG_FIELD_20 = 20;
	protected final static int SYSLOG_FIELD_21 = 21;
	protected final static int SYSLOG_FIELD_22 = 22;
	protected final static int SYSLOG_FIELD_23 = 23;
	protected final static int SYSLOG_FIELD_24 = 24;
	protected final static int SYSLOG_FIELD_25 = 25;
	protected final static int TIME_NOW_INDEX = 26;
	protected final static int UPD_TIME = 27;
	protected final static int SYSLOG_FIELD_28 = 28;
	protected final static int UPD_DIRECTION = 29;
	protected final static int RAW_LOG = 30;
	protected final static int SYSLOG_FIELD_31 = 31;
	protected final static int SYSLOG_FIELD_32 = 32;
	protected final static int SYSLOG_FIELD_33 = 33;

	/**
	 * One shared array that supplies the default value for each position. A parser must clone it
	 * before writing, as SnmpParser does. A direct write would change the defaults seen by every
	 * parser. The two timestamp slots (TIME_NOW_INDEX and UPD_TIME) default to all-zero date text,
	 * and RAW_LOG defaults to an empty string.
	 */
	protected final static String[] DEFAULT_SYSLOG_FIELDS = {
			"-", "0", "0", "-", "-",
			"-", "-", "-", "-", "-",
			"-", "-", "-", "-", "-",
			"0", "0", "0", "0", "0",
			"-", "-", "-", "", "-",
			"-", "0000-00-00 00:00:00", "0000-00-00 00:00:00", "-", "0",
			"", "0", "-", "-"
	};

	/** Other names of DEFAULT_SYSLOG_FIELDS that the parsers use */
	protected final static String[] FIELD_TEMPLATE = DEFAULT_SYSLOG_FIELDS;
	/**
	 * Every alias holds a reference to the same array object, so a write through any one of them
	 * is visible through all of them and through DEFAULT_SYSLOG_FIELDS.
	 */
	protected final static String[] DEFAULT_FIELDS = DEFAULT_SYSLOG_FIELDS;
	protected final static String[] FIELDS_TEMPLATE = DEFAULT_SYSLOG_FIELDS;
	protected final static String[] DEFAULT_FIELD_VALUES = DEFAULT_SYSLOG_FIELDS;
	protected final static String[] DEFAULT_SYSLOG = DEFAULT_SYSLOG_FIELDS;
	protected final static String[] R = DEFAULT_SYSLOG_FIELDS;

	/**
	 * Indexed by IP protocol number for resolveProtocol: "6" gives index 6, "tcp", and "17" gives
	 * "udp". Entries of "-" map those numbers to no name.
	 */
	private static String[] PROTOCOL_NAMES = { "hopopt", "icmp", "igmp", "ggp",
			"ip", "st", "tcp", "cbt", "egp", "igp", "bbn-rcc-mon", "nvp-ii",
			"pup", "argus", "emcon", "xnet", "chaos", "udp", "mux", "dcn-meas",
			"hmp", "prm", "xns-idp", "trunk-1", "trunk-2", "leaf-1", "leaf-2",
			"rdp", "irtp", "iso-tp4", "netblt", "mfe-nsp", "merit-inp", "dccp",
			"3pc", "idpr", "xtp", "ddp", "idpr-cmtp", "tp++", "il", "ipv6",
			"sdrp", "ipv6-route", "ipv6-frag", "idrp", "rsvp", "gre", "dsr",
			"bna", "esp", "ah", "i-nlsp", "swipe", "narp", "mobile", "tlsp",
			"skip", "ipv6-icmp", "ipv6-nonxt", "ipv6-opts", "-", "cftp", "-",
			"sat-expak", "kryptolan", "rvd", "ippc", "-", "sat-mon", "visa",
			"ipcv", "cpnx", "cphb", "wsn", "pvp", "br-sat-mon", "sun-nd",
			"wb-mon", "wb-expak", "iso-ip", "vmtp", "secure-vmtp", "vines",
			"ttp", "nsfnet-igp", "dgp", "tcf", "eigrp", "ospfigp", "sprite-rpc",
			"larp", "mtp", "ax.25", "ipip", "micp", "scc-sp", "etherip",
			"encap", "-", "gmtp", "ifmp", "pnni", "pim", "aris", "scps", "qnx",
			"a/n", "ipcomp", "snp", "compaq-peer", "ipx-in-ip", "vrrp", "pgm",
			"-", "l2tp", "ddx", "iatp", "stp", "srp", "uti", "smp", "sm",
			"ptp", "isis", "fire", "crtp", "crudp", "sscopmce", "iplt", "sps",
			"pipe", "sctp", "fc", "rsvp-e2e-ignore", "-", "udplite",
			"mpls-in-ip" };

	/**
	 * Shared by all parser instances and threads. Vector's add locks the vector itself, so the
	 * synchronized block in getNormalizedLogFromContainer keeps new records from landing between
	 * the copy and the clear.
	 */
	protected static Vector<Object> normalizedLogs = new Vector<Object>(1000);
	/**
	 * Map rawlogs Key : device Ip Value : arraylist of rawlogs.
	 */
	protected static Hashtable rawLogs = new Hashtable(1000);

	protected void addNormalizedLog(Object normalizedLog) {
		normalizedLogs.add(normalizedLog);
	}

	protected static void clearNormalizedLogs() {
		normalizedLogs.removeAllElements();
	}

	/**
	 * Returns everything queued so far and empties the queue in one locked step, so each record is
	 * handed out once.
	 */
	public static Object[] getNormalizedLogFromContainer() {
		synchronized (normalizedLogs) {
			Object[] results = normalizedLogs.toArray();
			clearNormalizedLogs();
			return results;
		}
	}

	/**
	 * Devices listed in Listener.arIgnoredDevice are skipped, and their unparseable lines are not
	 * written to file.
	 */
	protected void storeUnparseableLog(String deviceIP, String rawLog) {
		if (!Listener.arIgnoredDevice.contains(deviceIP)) {
			UnsupportedLogUtil.storeUnparseableLogToFile(deviceIP, rawLog);
		}
	}

	/**
	 * Returns "yyyy-MM-dd HH:mm:ss" text. "now" formats the current time and ignores type. Types 1
	 * to 4 parse the input with their own pattern: 1 is already the output pattern, 2 is year,
	 * English month abbreviation, day and time, 3 is month, day, year and time, and 4 is month,
	 * day, time and year. Any other type, or a parse failure, returns "" after printing the stack
	 * trace. New formatters are built on each call, so parser threads never share a
	 * SimpleDateFormat.
	 */
	protected String parseDate(String strDate, int type) {
		String strResult = "";

		SimpleDateFormat sdf1;
		SimpleDateFormat sdf2;
		try {
			if ("now".equals(strDate)) {
				sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				strResult = sdf1.format(new Date());
			} else if (type == 2) {
				sdf1 = new SimpleDateFormat("yyyy MMM dd HH:mm:ss", Locale.ENGLISH);
				sdf2 = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm:ss");
				strResult = sdf2.format(sdf1.parse(strDate));
			} else if (type == 1) {
				sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf2 = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm:ss");
				strResult = sdf2.format(sdf1.parse(strDate));
			} else if (type == 3) {
				sdf1 = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.ENGLISH);
				sdf2 = new SimpleDateFormat("yyyy-MM-dd " + "HH:mm:ss");
				strResult = sdf2.format(sdf1.parse(strDate));
			} else if (type == 4) {
				sdf1 = new SimpleDateFormat("MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
				sdf2 = new SimpleDateFormat("yyyy-MM-dd " + "HH:mm:ss");
				strResult = sdf2.format(sdf1.parse(strDate));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strResult;
	}

	/**
	 * Uses the JVM default time zone, the same as parseDate("now", ...).
	 */
	protected String formatTimestamp(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis));
	}

	/**
	 * Splits a bit position into its byte index and the bit within that byte; for example, 13
	 * gives [1, 5].
	 */
	protected int[] toByteAndBit(int position) {
		int[] res = new int[2];
		res[0] = position / 8;
		res[1] = position % 8;
		return res;
	}

	/**
	 * Null or empty input gives "-". Digits index PROTOCOL_NAMES, and a number at or past the
	 * table's end gives "-". Any other text is lowercased, so "TCP" becomes "tcp". The result is
	 * always a name or "-".
	 */
	protected String resolveProtocol(String protocol) {
		if (protocol != null && protocol.length() > 0) {
			if (isNumeric(protocol)) {
				int index = Integer.parseInt(protocol);
				if (index < PROTOCOL_NAMES.length) {
					return PROTOCOL_NAMES[index];
				} else {
					return "-";
				}
			} else {
				return protocol.toLowerCase();
			}
		} else {
			return "-";
		}
	}

	protected boolean isNumeric(String input) {
		return GeneralUtil.isDigit(input);
	}

	/**
	 * The whole string must match: text, an "@", a label without dots, a dot, then more text. A
	 * match returns the input unchanged, anything else returns "-".
	 */
	protected String normalizeEmail(String email) {
		Pattern pattern = Pattern.compile("(.+)@([^\\.]+)\\.(.+)");
		Matcher matcher = pattern.matcher(email);

		if (matcher.matches()) {
			return email;
		} else {
			return "-";
		}
	}

	/**
	 * A valid IP whose trimmed form is a key of Listener.htDevice is returned as given, without
	 * lookup. Other valid IPs go through GeneralUtil.resolveHostIfEnabled. Non-IP text passes
	 * through unchanged, and "" becomes "-".
	 */
	protected String resolveHost(String ip) {
		if (GeneralUtil.isValidIP(ip)) {
			if (Listener.htDevice.containsKey(ip.trim())) {
				return ip;
			} else {
				return GeneralUtil.resolveHostIfEnabled(ip);
			}
		} else if (!"".equals(ip)) {
			return ip;
		} else {
			return "-";
		}
	}

	/**
	 * Only a valid IP is classified; anything else gets "0".
	 */
	protected String classifyIp(String ip) {
		if (GeneralUtil.isValidIP(ip)) {
			return GeneralUtil.getClassification(ip);
		} else {
			return "0";
		}
	}

	/**
	 * Both IPs must be valid and intranet ranges must be configured. Otherwise the result is
	 * TRAFFIC_UNCLASSIFIED. The four branches cover every intranet and extranet pairing, so the
	 * initial 0 is always overwritten.
	 */
	protected int getTrafficDirection(String srcIP, String destIP) {
		int result = 0;

		if (GeneralUtil.hasIntranetIP() && GeneralUtil.isValidIP(srcIP) && GeneralUtil.isValidIP(destIP)) {
			boolean bIsSrcIntranet = GeneralUtil.isIntranetIP(srcIP);
			boolean bIsDstIntranet = GeneralUtil.isIntranetIP(destIP);

			if (bIsSrcIntranet && bIsDstIntranet) {
				result = SyslogdConstant.TRAFFIC_INTRANET;
			} else if (bIsSrcIntranet && !bIsDstIntranet) {
				result = SyslogdConstant.TRAFFIC_OUTBOUND;
			} else if (!bIsSrcIntranet && bIsDstIntranet) {
				result = SyslogdConstant.TRAFFIC_INBOUND;
			} else if (!bIsSrcIntranet && !bIsDstIntranet) {
				result = SyslogdConstant.TRAFFIC_EXTRANET;
			}
		} else {
			result = SyslogdConstant.TRAFFIC_UNCLASSIFIED;
		}

		return result;
	}

	/**
	 * Case-insensitive mapping of a direction word to its constant. Null, empty or unknown words
	 * become TRAFFIC_UNCLASSIFIED.
	 */
	protected int parseTrafficDirection(String value) {
		int result = 0;

		if (value != null && !"".equals(value)) {
			if ("outbound".equalsIgnoreCase(value)) {
				result = SyslogdConstant.TRAFFIC_OUTBOUND;
			} else if ("inbound".equalsIgnoreCase(value)) {
				result = SyslogdConstant.TRAFFIC_INBOUND;
			} else if ("intranet".equalsIgnoreCase(value)) {
				result = SyslogdConstant.TRAFFIC_INTRANET;
			} else if ("extranet".equalsIgnoreCase(value)) {
				result = SyslogdConstant.TRAFFIC_EXTRANET;
			} else {
				result = SyslogdConstant.TRAFFIC_UNCLASSIFIED;
			}
		} else {
			result = SyslogdConstant.TRAFFIC_UNCLASSIFIED;
		}

		return result;
	}

	/* Stamp the update time and push the assembled fields to the normalized log container */
	protected final void emitSyslog(final String[] fields) {
		// Writes into the caller's array, so the caller's fields carry the stamp afterwards. Being
		// final, every parser emits through this one path into the shared queue.
		fields[UPD_TIME] =
				updateDate == null ? formatTimestamp(System.currentTimeMillis()) : updateDate;

		addNormalizedLog(DelimitedTextParserUtil.getInstance().assemble(fields));
	}

	/**
	 * Cuts a URL down to its first three segments. The input is split on "//" or "/", and tokens
	 * with index 0 to MAX_DIR are kept. A leading "http:" or "https:" token is followed by "//",
	 * and every other kept token by "/". For example, "/a/b/c" splits into "", "a", "b", "c" and
	 * becomes "/a/b/". Strings of length 1 or less, or without "/", are returned unchanged. Any
	 * exception returns the input as given.
	 */
	protected static String normalizeUrl(String strUrl) {
		StringBuffer sbUrl = new StringBuffer();
		try {
			int MAX_DIR = 2;
			if (strUrl.length() > 1 && strUrl.indexOf("/") != -1) {
				String[] arval = strUrl.split("//|/");
				for (int idx = 0; idx < arval.length; idx++) {
					if (idx <= MAX_DIR) {
						if (idx == 0 && ("http:".equalsIgnoreCase(arval[idx]) || "https:".equalsIgnoreCase(arval[idx]))) {
							sbUrl.append(arval[idx]);
							sbUrl.append("//");
						} else {
							sbUrl.append(arval[idx]);
							sbUrl.append("/");
						}
					}
				}
				strUrl = sbUrl.toString();
				// A query can only remain here when the "?" sat inside one of the first three
				// segments. For http or https input, everything from the first "?" onward is
				// dropped, including the trailing "/".
				if ((strUrl.indexOf("http:") != -1 || strUrl.indexOf("https:") != -1) && strUrl.indexOf("?") != -1) {
					sbUrl = new StringBuffer(strUrl.substring(0,strUrl.indexOf("?")));
				}
			} else {
				sbUrl.append(strUrl);
			}
		} catch (Exception e) {
			return strUrl;
		}

		return sbUrl.toString();
	}

	/**
	 * Check duplicate rawlogs key.
	 */
	private static boolean hasRawLogKey(String deviceIP) {
		// Its only caller runs it inside the rawLogs lock, so the check and the following get or
		// put see the same state.
		return rawLogs.containsKey(deviceIP);
	}

	/**
	 * Public method access from parser.
	 */
	public static void addRawLogToContainer(String deviceIP, Object rawLog) {
		// A null device or log is dropped silently, since Hashtable rejects null keys and values.
		if (deviceIP == null || rawLog == null) {
			return;
		}
		ArrayList arLogs = null;
		// When raw log backup is off, the log is discarded and the table stays empty.
		if (SyslogdConstant.BACKUP_RAWLOG) {
			// The same lock guards the clone and clear in getRawLogFromContainer, so a log is
			// never appended to a list after it has been handed out.
			synchronized (rawLogs) {
			if (hasRawLogKey(deviceIP)) {
				arLogs = (ArrayList) rawLogs.get(deviceIP);
				arLogs.add(rawLog);
			} else {
				arLogs = new ArrayList();
				arLogs.add(rawLog);
				rawLogs.put(deviceIP, arLogs);
			}
			}
		}
	}

	/**
	 * Clear arraylist from hashtable.
	 */
	protected static void clearRawLogs() {
		rawLogs.clear();
	}

	public static Hashtable getRawLogFromContainer() {
		synchronized (rawLogs) {
			// The clone is shallow, so the returned table holds the same lists. Clearing the
			// original leaves those lists reachable only through the copy, and later logs start
			// new lists.
			Hashtable ht = (Hashtable) rawLogs.clone();
			clearRawLogs();
			return ht;
		}
	}

	/**
	 * parse2 is package-private and abstract, so only parsers in this package can implement it.
	 */
	public void run() {
		parse2();
	}

	abstract void parse2();


	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Needs an "@" and a dot anywhere in the string, even one before the "@". Returns everything
	 * after the first "@", otherwise "-".
	 */
	protected String extractDomain(String email) {
		String domain = "-";

		if (email != null && email.indexOf("@") != -1 && email.indexOf(".") != -1) {
			domain = email.substring(email.indexOf("@") + 1);
		}

		return domain;
	}
}
