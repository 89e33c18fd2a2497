package com.lanverix.syslogd.util;

import com.lanverix.syslogd.constant.SyslogdConstant;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * <p>Title : GeneralUtil</p>
 * Checks and lookups the parsers share: numbers, IP and e-mail validity, host resolution, IP classification
 * and intranet matching, by the settings that LogRadarDaemon loads into SyslogdConstant.
 */
public final class GeneralUtil {

	private static final Pattern DIGITS = Pattern.compile("\\d+");
	private static final Pattern IP = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	private static final Pattern IP_WILDCARD = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d|\\*)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d|\\*)");
	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");

	private GeneralUtil() {
	}

	/** Digits only: "-1", "10 " and "" are not */
	public static boolean isDigit(String value) {
		return value != null && DIGITS.matcher(value).matches();
	}

	public static boolean isValidIP(String ip) {
		return ip != null && IP.matcher(ip.trim()).matches();
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * Turns an IP of a settings list, where "*" stands for any octet, into the regular expression that
	 * matches it (without a comma: LogRadarDaemon keeps the patterns comma-joined); "" when the entry is no such IP.
	 */
	public static String convertToPattern(String ip) {
		if (ip == null || !IP_WILDCARD.matcher(ip.trim()).matches()) {
			return "";
		}
		return ip.trim().replace(".", "\\.").replace("*", "\\d\\d?\\d?");
	}

	/** The host name of an IP when resolution is on for its side (intranet or not), else the IP */
	public static String resolveHostIfEnabled(String ip) {
		boolean intranet = isIntranetIP(ip);
		if ((intranet && SyslogdConstant.RESOLVE_INTERNAL_HOST) || (!intranet && SyslogdConstant.RESOLVE_EXTERNAL_HOST)) {
			return DnsCache.getInstance().resolveHostName(ip.trim());
		}
		return ip;
	}

	/** The classification id whose IP pattern the IP matches, else SyslogdConstant.ASSET_UNCLASSIFIED */
	public static String getClassification(String ip) {
		Hashtable<String, String> classification = SyslogdConstant.htClassification;
		if (classification != null) {
			for (Map.Entry<String, String> entry : classification.entrySet()) {
				if (ip.trim().matches(entry.getKey())) {
					return entry.getValue();
				}
			}
		}
		return SyslogdConstant.ASSET_UNCLASSIFIED;
	}

	public static boolean hasIntranetIP() {
		return SyslogdConstant.INTRANET_IP_LIST != null && SyslogdConstant.INTRANET_IP_LIST.length > 0;
	}

	public static boolean isIntranetIP(String ip) {
		if (hasIntranetIP()) {
			for (String pattern : SyslogdConstant.INTRANET_IP_LIST) {
				if (pattern.length() > 0 && ip.trim().matches(pattern)) {
					return true;
				}
			}
		}
		return false;
	}
}
