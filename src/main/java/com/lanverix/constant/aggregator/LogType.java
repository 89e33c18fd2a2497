/*
 * Raw log type identifiers, which LogTypeDefinition maps to category indexes and folder names.
 * Several identifiers share a category: "ips" and "ids" both go to attack, the three web
 * identifiers go to webactivity, and "hostresource" and "snmp" go to util. CHAT ("im") has no
 * entry in those tables.
 */
package com.lanverix.constant.aggregator;

public class LogType {
	
	// SPAM
	public final static String SPAM = "emailfilter";

	// ATTACK
	public final static String ATTACK_IPS = "ips";
	/**
	 * Maps to the same index and folder as ATTACK_IPS in LogTypeDefinition.
	 */
	public final static String ATTACK_IDS = "ids";

	// EVENT
	public final static String EVENT = "event";

	// TRAFFIC
	public final static String TRAFFIC = "traffic";
	
	// VIRUS
	public final static String VIRUS = "virus";

	// VPN
	public final static String VPN = "vpn";
	
	// WEB ACTIVITY
	public final static String WEB_ACTIVITY_CONTENT_LOG = "contentlog";
	public final static String WEB_ACTIVITY_WEB_FILTER = "webfilter";
	public final static String WEB_ACTIVITY_WEB_SERVER = "webserver";
	
	// CHAT
	public final static String CHAT = "im";
	
	// WINDOWS
	public final static String WINDOWS_EVENT = "mswineventlog";
	
	// UTIL
	public final static String HOST_RESOURCE = "hostresource";
	public final static String SNMP = "snmp";
	
	/**
	 * Its members are compile-time constants, so they are read as LogType.SubType.CPU without any
	 * LogType instance, even though the class is not static.
	 */
	public class SubType {
		
		public final static String STATISTICS = "statistics";	
		public final static String MEMORY = "memory";
		public final static String STORAGE_DISK = "storagedisk";
		public final static String CPU = "cpu";
		
		public final static String HTTP = "http";
		public final static String HTTPS = "https";
		public final static String BANDWIDTH_USAGE = "bandwidthusage";		
		
	}

}
