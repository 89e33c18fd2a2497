/*
 * Parses one Linksys syslog line into the fields array. parse2 reads the priority, optional device
 * date, action word and the rest of the line with the general pattern. hasRawLogKey then
 * classifies that rest as a traffic record or an IPS block before emitting. Any exception,
 * including the ParserException for an unmatched rest, sends the raw line to storeUnparseableLog.
 * A line the general pattern does not match is neither emitted nor stored.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;

import java.util.regex.Matcher;

/**
 * MessageParser Linksys
 */
public class LinksysParser extends Parser {

	private String[] fields = LinksysParser.R.clone();
	private long timestamp = 0;
	private String message = "", hostName = "";

	public LinksysParser(String hostIP, String message) {

		if (message != null)
			this.message = message.trim();
		hostName = hostIP;
		timestamp = System.currentTimeMillis();

	}

	@Override
	public void parse2() {

		String ppriority = "";
		int leftField = 0, rightField = 0;

		Matcher matcher = PatternsConstant.Linksys.generalRegex.matcher(message);

		try {
			if (matcher.lookingAt()) {
				int[] splittedPri = toByteAndBit(Integer.parseInt(matcher.group(1)));
				leftField = splittedPri[0];
				rightField = splittedPri[1];
				ppriority = String.valueOf(rightField);
				fields[2] = String.valueOf(leftField);
				fields[1] = ppriority;
				fields[26] = matcher.group(2) == null ? fields[26] : parseDate(matcher.group(2), 4);
				fields[27] = formatTimestamp(timestamp);
				fields[0] = hostName;
				fields[30] = message;
				// Lower-cased action from group 4; hasRawLogKey may replace it for accepted or
				// blocked traffic.
				fields[24] = matcher.group(4).toLowerCase();
				hasRawLogKey(matcher.group(5));

			}

		} catch (Exception e) {
			e.printStackTrace();
			storeUnparseableLog(hostName, message);
		}

	}

	/**
	 * Only the first matching Remaining1 pattern is used. Pattern 0 fills the traffic fields; any
	 * later one marks the line as an IPS block, with the matched text as description.
	 */
	private void hasRawLogKey(String message) throws ParserException {

		Matcher matcher = null;
		boolean found1 = false;

		for (int i = 0; i < PatternsConstant.Linksys.Remaining1.length; i++) {
			matcher = PatternsConstant.Linksys.Remaining1[i].matcher(message);
			found1 = matcher.lookingAt();

			if (found1) {
				if (i == 0) {
					fields[23] = "traffic";
					// "ACCEPT" gives "allowed" and "BLOCK-RULES" gives "deny", both
					// case-insensitively; other words keep the action set in parse2.
					if (matcher.group(1) != null && matcher.group(1).equalsIgnoreCase("ACCEPT"))
						fields[24] = "allowed";
					if (matcher.group(1) != null && matcher.group(1).equalsIgnoreCase("BLOCK-RULES"))
						fields[24] = "deny";
					fields[4] = matcher.group(1).toLowerCase();
					fields[3] = matcher.group(2).toLowerCase();
					fields[5] = matcher.group(4) != null ? matcher.group(4) : fields[5];
					fields[11] = matcher.group(5) != null ? matcher.group(5) : fields[11];
					fields[7] = matcher.group(6) != null ? matcher.group(6) : fields[7];
					fields[12] = matcher.group(7) != null ? matcher.group(7) : fields[12];
					fields[6] = matcher.group(4) != null ? resolveHost(fields[5]) : fields[6];
					fields[8] = matcher.group(6) != null ? resolveHost(fields[7]) : fields[8];
					fields[9] = matcher.group(9) != null ? matcher.group(9) : fields[9];
					fields[15] = String.valueOf(classifyIp(fields[7]));
					fields[29] = String.valueOf(getTrafficDirection(fields[5], fields[7]));
					fields[33] = fields[5];
					fields[21] = message;
				} else {
					fields[21] = matcher.group(0);
					fields[23] = "ips";
					fields[4] = "blocked";

				}

				break;
			}

		}
		if (found1) {

			emitSyslog(fields);

		} else {

			throw new ParserException("Remaining from general regex not matched", "1");

		}

	}

}
