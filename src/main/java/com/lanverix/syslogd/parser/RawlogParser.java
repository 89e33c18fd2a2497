/*
 * Parser whose constructor ignores its arguments and whose parse2 is empty.
 */
package com.lanverix.syslogd.parser;

public class RawlogParser extends Parser {

	public RawlogParser(String deviceIP, String log) {
	}

	@Override
	void parse2() {
	}
}
