/*
 * Maps log type identifiers and category names to numeric category indexes and folder names. Four
 * tables are filled by static blocks when the class first loads, so they are ready before any
 * getter runs. Field initialisers and static blocks run in source order. Both getters that return
 * int unbox the Integer found, so an unknown key throws NullPointerException, while the getters
 * that return String give null instead.
 */
package com.lanverix.constant.aggregator;

import java.util.Hashtable;

public class LogTypeDefinition {
	public static Hashtable<String, Integer> htLogTypeIndex = null;
	/**
	 * Created at its declaration rather than in a static block; since initialisers run in source
	 * order, it already exists when the first block fills it.
	 */
	public static Hashtable<String, Integer> htLogTypeIndexByCategory = new Hashtable<String, Integer>();
	public static Hashtable<String, String> htLogTypeFolderNameByTypeName = null;
	public static Hashtable<Integer, String> htLogTypeFolderNameByTypeIndex = null;
	
	/**
	 * The values are not contiguous: 7 to 9 are not assigned here, so code must not assume a dense
	 * range from 0 up to the highest index.
	 */
	public static final int INDEX_SPAM = 0;
	public static final int INDEX_ATTACK = 1;
	public static final int INDEX_EVENT = 2;
	public static final int INDEX_TRAFFIC = 3;
	public static final int INDEX_VIRUS = 4;
	public static final int INDEX_VPN = 5;
	public static final int INDEX_WEB_ACTIVITY = 6;
	public static final int INDEX_WINDOWS = 10;
	public static final int INDEX_UTIL = 11;
	
	static {
		// Keyed by folder names from LogTypeName, so "antispam" gives 0, but the raw identifier
		// "emailfilter" is not a key here.
		htLogTypeIndexByCategory.put(LogTypeName.SPAM, INDEX_SPAM);
		htLogTypeIndexByCategory.put(LogTypeName.ATTACK, INDEX_ATTACK);
		htLogTypeIndexByCategory.put(LogTypeName.EVENT, INDEX_EVENT);
		htLogTypeIndexByCategory.put(LogTypeName.TRAFFIC, INDEX_TRAFFIC);
		htLogTypeIndexByCategory.put(LogTypeName.VIRUS, INDEX_VIRUS);
		htLogTypeIndexByCategory.put(LogTypeName.VPN, INDEX_VPN);
		htLogTypeIndexByCategory.put(LogTypeName.WEB_ACTIVITY, INDEX_WEB_ACTIVITY);
		htLogTypeIndexByCategory.put(LogTypeName.WINDOWS, INDEX_WINDOWS);
		htLogTypeIndexByCategory.put(LogTypeName.UTIL, INDEX_UTIL);
	}
	
	static {
		htLogTypeIndex = new Hashtable<String, Integer>();
		// Keyed by raw identifiers from LogType, and many can map to one index; for example,
		// "webfilter", "contentlog" and "webserver" all give 6.
		htLogTypeIndex.put(LogType.SPAM, INDEX_SPAM);
		htLogTypeIndex.put(LogType.ATTACK_IPS, INDEX_ATTACK);
		htLogTypeIndex.put(LogType.ATTACK_IDS, INDEX_ATTACK);
		htLogTypeIndex.put(LogType.EVENT, INDEX_EVENT);
		htLogTypeIndex.put(LogType.TRAFFIC, INDEX_TRAFFIC);
		htLogTypeIndex.put(LogType.VIRUS, INDEX_VIRUS);
		htLogTypeIndex.put(LogType.VPN, INDEX_VPN);
		htLogTypeIndex.put(LogType.WEB_ACTIVITY_CONTENT_LOG, INDEX_WEB_ACTIVITY);
		htLogTypeIndex.put(LogType.WEB_ACTIVITY_WEB_FILTER, INDEX_WEB_ACTIVITY);
		htLogTypeIndex.put(LogType.WEB_ACTIVITY_WEB_SERVER, INDEX_WEB_ACTIVITY);
		htLogTypeIndex.put(LogType.WINDOWS_EVENT, INDEX_WINDOWS);
		htLogTypeIndex.put(LogType.HOST_RESOURCE, INDEX_UTIL);
		// No entry is added for LogType.CHAT, so looking up "im" finds nothing.
		htLogTypeIndex.put(LogType.SNMP, INDEX_UTIL);
	}
	
	static {
		htLogTypeFolderNameByTypeName = new Hashtable<String, String>();
		// Many-to-one like the index table; "ids" and "ips" both give the folder "attack".
		htLogTypeFolderNameByTypeName.put(LogType.SPAM, LogTypeName.SPAM);
		htLogTypeFolderNameByTypeName.put(LogType.ATTACK_IPS, LogTypeName.ATTACK);
		htLogTypeFolderNameByTypeName.put(LogType.ATTACK_IDS, LogTypeName.ATTACK);
		htLogTypeFolderNameByTypeName.put(LogType.EVENT, LogTypeName.EVENT);
		htLogTypeFolderNameByTypeName.put(LogType.TRAFFIC, LogTypeName.TRAFFIC);
		htLogTypeFolderNameByTypeName.put(LogType.VIRUS, LogTypeName.VIRUS);
		htLogTypeFolderNameByTypeName.put(LogType.VPN, LogTypeName.VPN);
		htLogTypeFolderNameByTypeName.put(LogType.WEB_ACTIVITY_CONTENT_LOG, LogTypeName.WEB_ACTIVITY);
		htLogTypeFolderNameByTypeName.put(LogType.WEB_ACTIVITY_WEB_FILTER, LogTypeName.WEB_ACTIVITY);
		htLogTypeFolderNameByTypeName.put(LogType.WEB_ACTIVITY_WEB_SERVER, LogTypeName.WEB_ACTIVITY);
		htLogTypeFolderNameByTypeName.put(LogType.WINDOWS_EVENT, LogTypeName.WINDOWS);
		htLogTypeFolderNameByTypeName.put(LogType.HOST_RESOURCE, LogTypeName.UTIL);
		htLogTypeFolderNameByTypeName.put(LogType.SNMP, LogTypeName.UTIL);
	}
	
	static {
		// The inverse of htLogTypeIndexByCategory; getLogTypeFolderName(getLogTypeIndex("snmp"))
		// goes 11 and then "util".
		htLogTypeFolderNameByTypeIndex = new Hashtable<Integer, String>();
		htLogTypeFolderNameByTypeIndex.put(INDEX_SPAM, LogTypeName.SPAM);
		htLogTypeFolderNameByTypeIndex.put(INDEX_ATTACK , LogTypeName.ATTACK);
		htLogTypeFolderNameByTypeIndex.put(INDEX_EVENT, LogTypeName.EVENT);
		htLogTypeFolderNameByTypeIndex.put(INDEX_TRAFFIC, LogTypeName.TRAFFIC);
		htLogTypeFolderNameByTypeIndex.put(INDEX_VIRUS, LogTypeName.VIRUS);
		htLogTypeFolderNameByTypeIndex.put(INDEX_VPN, LogTypeName.VPN);
		htLogTypeFolderNameByTypeIndex.put(INDEX_WEB_ACTIVITY, LogTypeName.WEB_ACTIVITY);
		htLogTypeFolderNameByTypeIndex.put(INDEX_WINDOWS, LogTypeName.WINDOWS);
		htLogTypeFolderNameByTypeIndex.put(INDEX_UTIL, LogTypeName.UTIL);
	}
	
	/**
	 * The Integer found is unboxed to int, so a key with no entry, such as "im", throws
	 * NullPointerException; a null argument also throws, since Hashtable rejects null keys.
	 */
	public static int getLogTypeIndex(String _strLogType) {
		return htLogTypeIndex.get(_strLogType);
	}
	
	public static int getLogTypeIndexByCategory(String _strCategory) {
		return htLogTypeIndexByCategory.get(_strCategory);
	}
	
	/**
	 * Returns null for an unknown identifier; a null argument throws NullPointerException from
	 * Hashtable.
	 */
	public static String getLogTypeFolderName(String _strLogType) {
		return htLogTypeFolderNameByTypeName.get(_strLogType);
	}
	
	/**
	 * The int is autoboxed for the lookup; an index with no entry, such as 8, returns null.
	 */
	public static String getLogTypeFolderName(int _iLogTypeIndex) {
		return htLogTypeFolderNameByTypeIndex.get(_iLogTypeIndex);
	}
	
}
