/*
 * A CALLER FIRST TAKES getPointerFromMemory FOR A SECOND, DEVICE AND RULE, SPLITS ITS "log" BY THE
 * LINE SEPARATOR AND PASSES THE LINES WITH "aIPointer" TO evaluatePointerFromMemory2. THE FIRST
 * STEP FILTERS BY DIRECTION THROUGH GlobalCounter'S POSITION LISTS; THE SECOND PARSES EACH POINTED
 * LINE, TESTS THE OTHER CRITERIA, AND COUNTS AND COLLECTS THE MATCHES IN A ResultDTO.
 */
package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.dto.ResultDTO;
import com.lanverix.correlation.dto.RuleDTO;
import com.lanverix.correlation.util.CorrelationUtil;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * READS A DEVICE'S LINES OF ONE SECOND FROM GlobalCounter AND PICKS THE LINES THAT MEET A RULE.
 * WITHIN ONE CRITERION ANY LISTED VALUE MATCHES; ALL CRITERIA OF THE RULE MUST MATCH.
 */
public class GCExtractor {

	/**
	 * "log": THE DEVICE'S LINES JOINED BY THE LINE SEPARATOR; "aIPointer": THE POSITIONS OF THE LINES
	 * WHOSE SOURCE/DESTINATION IS INTERNAL/EXTERNAL AS THE RULE ASKS. NULL WHEN THE DEVICE SENT NOTHING.
	 */
	public Hashtable getPointerFromMemory(String second, String device, RuleDTO rule) {
		// getEntry RETURNS A COPY, SO LINES THAT ARRIVE IN THE SAME SECOND AFTER THIS CALL DO NOT
		// SHIFT THE POSITIONS BELOW.
		Vector<String> lines = GlobalCounter.getInstance().getEntry(second, CorrelationConstant.GC_ALL_LOGS_PER_DEVICE + device);
		if (lines == null) {
			return null;
		}
		Vector<Integer> pointers = new Vector<Integer>();
		for (int i = 0; i < lines.size(); i++) {
			pointers.add(i);
		}
		retainPointers(pointers, second, CorrelationConstant.GC_INTERNAL_SOURCE + device, rule.isInternalSource());
		retainPointers(pointers, second, CorrelationConstant.GC_EXTERNAL_SOURCE + device, rule.isExternalSource());
		retainPointers(pointers, second, CorrelationConstant.GC_INTERNAL_DEST + device, rule.isInternalDest());
		retainPointers(pointers, second, CorrelationConstant.GC_EXTERNAL_DEST + device, rule.isExternalDest());
		Hashtable ht = new Hashtable();
		// THE CALLER MUST SPLIT ON THE SAME SEPARATOR SO THAT THE POSITIONS STILL INDEX THE RIGHT
		// LINES.
		ht.put("log", String.join(CorrelationConstant.LINE_SEPARATOR, lines));
		ht.put("aIPointer", pointers.toArray(new Integer[pointers.size()]));
		return ht;
	}

	private void retainPointers(Vector<Integer> pointers, String second, String key, boolean wanted) {
		if (wanted) {
			Vector entry = GlobalCounter.getInstance().getEntry(second, key);
			// A MISSING LIST FOR A WANTED DIRECTION EMPTIES THE SET; AN UNWANTED DIRECTION LEAVES
			// IT AS IT IS.
			pointers.retainAll(entry == null ? new Vector() : entry);
		}
	}

	public ResultDTO evaluatePointerFromMemory2(String[] lines, Integer[] pointers, RuleDTO rule) {
		ResultDTO result = new ResultDTO();
		int count = 0;
		for (Integer pointer : pointers) {
			String[] fields = DelimitedTextParserUtil.getInstance().parse(lines[pointer]);
			if (meetsRule(fields, rule)) {
				count++;
				// THE COUNT ALWAYS EQUALS THE NUMBER OF LINES APPENDED HERE.
				result.getSbMatchedLogs().append(lines[pointer] + CorrelationConstant.LINE_SEPARATOR);
			}
		}
		result.setIMatchedLogCount(count);
		return result;
	}

	private boolean meetsRule(String[] f, RuleDTO rule) {
		// THE && CHAIN STOPS AT THE FIRST CRITERION THAT FAILS. KEYWORDS ARE SOUGHT IN THE MESSAGE
		// AND RAW LOG JOINED BY A SPACE; A NULL PATTERN SKIPS THE REGEX TEST, AND find() ACCEPTS A
		// MATCH ANYWHERE IN THE RAW LOG.
		return isListed(field(f, CorrelationConstant.COLUMN_SOURCE_IP), rule.getVSourceIP(), true)
				&& isListed(field(f, CorrelationConstant.COLUMN_DEST_IP), rule.getVDestIP(), true)
				&& isListed(field(f, CorrelationConstant.COLUMN_SOURCE_PORT), rule.getVSourcePort(), false)
				&& isListed(field(f, CorrelationConstant.COLUMN_DEST_PORT), rule.getVDestPort(), false)
				&& isListed(field(f, CorrelationConstant.COLUMN_SOURCE_HOST), rule.getVSourceHost(), false)
				&& isListed(field(f, CorrelationConstant.COLUMN_DEST_HOST), rule.getVDestHost(), false)
				&& isListed(field(f, CorrelationConstant.COLUMN_SEVERITY), rule.getVSeverity(), false)
				&& isListed(field(f, CorrelationConstant.COLUMN_USER), rule.getVUserName(), false)
				&& hasKeyword(field(f, CorrelationConstant.COLUMN_MESSAGE) + " " + field(f, CorrelationConstant.COLUMN_RAWLOG), rule.getVKeyword())
				&& (rule.getPattern() == null || rule.getPattern().matcher(field(f, CorrelationConstant.COLUMN_RAWLOG)).find())
				&& meetsAmount(field(f, CorrelationConstant.COLUMN_BYTES_SENT), rule.getStrBytesSent())
				&& meetsAmount(field(f, CorrelationConstant.COLUMN_BYTES_RECEIVED), rule.getStrBytesRcvd())
				&& meetsAmount(field(f, CorrelationConstant.COLUMN_PACKETS_SENT), rule.getStrPacketsSent())
				&& meetsAmount(field(f, CorrelationConstant.COLUMN_PACKETS_RECEIVED), rule.getStrPacketsRcvd());
	}

	// PARSING DROPS TRAILING EMPTY FIELDS, SO A MISSING COLUMN READS AS EMPTY
	private static String field(String[] fields, int column) {
		return column < fields.length ? fields[column].trim() : "";
	}

	/**
	 * AN EMPTY LIST MATCHES ALL. IP ENTRIES "internal"/"external" ARE MET BY THE POINTERS; A RANGE
	 * "from-to" HOLDS IPS ZERO-PADDED AS RuleDTO STORES THEM, OR PORT NUMBERS.
	 */
	private static boolean isListed(String value, Vector<String> entries, boolean ip) {
		if (entries == null || entries.isEmpty()) {
			return true;
		}
		for (String entry : entries) {
			// AN ENTRY WITH NO DASH OR WITH MORE THAN ONE IS NOT A RANGE AND IS ONLY TESTED FOR
			// EQUALITY BELOW.
			String[] range = entry.trim().split("-");
			if (ip && ("internal".equalsIgnoreCase(entry) || "external".equalsIgnoreCase(entry))) {
				return true;
			} else if (range.length == 2 && ip) {
				String padded = padIp(value);
				if (padded.compareTo(range[0]) >= 0 && padded.compareTo(range[1]) <= 0) {
					return true;
				}
			} else if (range.length == 2 && isNumber(value) && isNumber(range[0]) && isNumber(range[1])) {
				if (Long.parseLong(value) >= Long.parseLong(range[0]) && Long.parseLong(value) <= Long.parseLong(range[1])) {
					return true;
				}
			} else if (entry.trim().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	private static String padIp(String ip) {
		String[] parts = ip.split("\\.");
		// A VALUE NOT OF FOUR DOTTED PARTS PADS TO AN EMPTY STRING, WHICH SORTS BEFORE ANY
		// NON-EMPTY RANGE START, SO IT FALLS IN NO SUCH RANGE.
		if (parts.length != 4) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (String part : parts) {
			// "000".substring(MIN(3, LENGTH)) GIVES THE MISSING ZEROS: "7" BECOMES "007", WHILE A
			// PART OF THREE OR MORE DIGITS GETS NONE.
			sb.append(sb.length() > 0 ? "." : "").append("000".substring(Math.min(3, part.length())) + part);
		}
		return sb.toString();
	}

	private static boolean hasKeyword(String text, Vector<String> keywords) {
		if (keywords == null || keywords.isEmpty()) {
			return true;
		}
		for (String keyword : keywords) {
			if (text.toLowerCase().contains(keyword.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * LIMIT IS A NUMBER WITH AN OPTIONAL OPERATOR (>=, <=, >, <, =); A BARE NUMBER MEANS AT LEAST.
	 */
	private static boolean meetsAmount(String value, String limit) {
		if (limit == null || limit.trim().length() == 0) {
			return true;
		}
		// ">= 100" GIVES OPERATOR ">=" AND NUMBER "100"; ">=" AND ANY OPERATOR NOT NAMED BELOW
		// FALL TO THE AT-LEAST CASE.
		String operator = limit.trim().replaceAll("[0-9\\s]", "");
		String number = limit.replaceAll("[^0-9]", "");
		// ONCE A LIMIT IS SET, A MISSING OR NON-NUMERIC VALUE FAILS IT.
		if (!isNumber(value) || number.length() == 0) {
			return false;
		}
		long v = Long.parseLong(value), n = Long.parseLong(number);
		// VALUE 150 WITH LIMIT "<100" TESTS 150 < 100 AND FAILS.
		return ">".equals(operator) ? v > n : "<".equals(operator) ? v < n : "<=".equals(operator) ? v <= n : "=".equals(operator) ? v == n : v >= n;
	}

	private static boolean isNumber(String s) {
		// EMPTY TEXT NEVER COUNTS AS A NUMBER, WHATEVER isDigit GIVES FOR IT.
		return s.length() > 0 && CorrelationUtil.isDigit(s);
	}
}
