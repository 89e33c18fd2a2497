/*
 * Category names that LogTypeDefinition uses both as folder names and as keys for category
 * indexes, each one tied to a single index there.
 */
package com.lanverix.constant.aggregator;

public class LogTypeName {
	/**
	 * Differs from the raw LogType identifier "emailfilter"; the two spellings go to different
	 * tables.
	 */
	public final static String SPAM = "antispam";
	public final static String ATTACK = "attack";
	public final static String EVENT = "event";
	public final static String TRAFFIC = "traffic";
	public final static String VIRUS = "virus";
	public final static String VPN = "vpn";
	public final static String WEB_ACTIVITY = "webactivity";
	public final static String WINDOWS = "windows";
	public final static String UTIL = "util";

}
