package com.lanverix.logradarweb.struts2.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * <p>Title : EscapeCharacterUtil</p>
 * Escapes texts for SQL, HTML and URLs, and decodes the password fields that the pages encode
 * (encodeURIComponent) before they post them.
 */
public class EscapeCharacterUtil {

	public static String decodeString(String value) {
		try {
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static String forSQL(String value) {
		return ShareUtil.FixSQLStr(value);
	}

	public static String forHTMLTag(String value) {
		return StringEscapeUtils.escapeHtml(value);
	}

	public static String forURL(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
