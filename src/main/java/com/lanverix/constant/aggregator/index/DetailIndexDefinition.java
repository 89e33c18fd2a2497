/*
 * Two static tables, filled once when the class loads, map a LogTypeDefinition index to arrays of
 * column indexes in ColumnDefinition's numbering, and the getters look them up by log type.
 */
package com.lanverix.constant.aggregator.index;

import java.util.Hashtable;

import com.lanverix.constant.aggregator.LogTypeDefinition;

/**
 * For each log type index of LogTypeDefinition: the columns whose values key the detail index,
 * and the columns written into each detail record.
 */
public final class DetailIndexDefinition {
	/**
	 * Each value holds the two columns that key the detail index; for INDEX_SPAM these are 13 and
	 * 14, which ColumnDefinition names SourceEmail and DestinationEmail.
	 */
	public static Hashtable<Integer, Integer[]> htDetailIndexSet = new Hashtable<Integer, Integer[]>();
	/**
	 * Each value lists the columns of a detail record in order, and every set begins with column
	 * 26, which ColumnDefinition names LogTime.
	 */
	public static Hashtable<Integer, Integer[]> htDetailLogSet = new Hashtable<Integer, Integer[]>();

	static {
		htDetailIndexSet.put(LogTypeDefinition.INDEX_SPAM, new Integer[] { 13, 14 });
		htDetailIndexSet.put(LogTypeDefinition.INDEX_ATTACK, new Integer[] { 6, 8 });
		htDetailIndexSet.put(LogTypeDefinition.INDEX_EVENT, new Integer[] { 1, 6 });
		htDetailIndexSet.put(LogTypeDefinition.INDEX_TRAFFIC, new Integer[] { 6, 8 });
		htDetailIndexSet.put(LogTypeDefinition.INDEX_VIRUS, new Integer[] { 20, 6 });
		htDetailIndexSet.put(LogTypeDefinition.INDEX_VPN, new Integer[] { 6, 28 });
		htDetailIndexSet.put(LogTypeDefinition.INDEX_WEB_ACTIVITY, new Integer[] { 33, 28 });
		htDetailIndexSet.put(LogTypeDefinition.INDEX_WINDOWS, new Integer[] { 33, 24 });
		htDetailIndexSet.put(LogTypeDefinition.INDEX_UTIL, new Integer[] { 5, 24 });
	}

	static {
		htDetailLogSet.put(LogTypeDefinition.INDEX_SPAM, new Integer[] { 26, 1, 4, 6, 8, 13, 14, 21 });
		htDetailLogSet.put(LogTypeDefinition.INDEX_ATTACK, new Integer[] { 26, 1, 3, 5, 6, 7, 8, 12, 25, 21, 29 });
		htDetailLogSet.put(LogTypeDefinition.INDEX_EVENT, new Integer[] { 26, 1, 6, 16, 17, 21 });
		htDetailLogSet.put(LogTypeDefinition.INDEX_TRAFFIC, new Integer[] { 26, 3, 5, 6, 7, 8, 11, 12, 16, 17, 24, 29 });
		htDetailLogSet.put(LogTypeDefinition.INDEX_VIRUS, new Integer[] { 26, 3, 4, 6, 8, 20, 21 });
		htDetailLogSet.put(LogTypeDefinition.INDEX_VPN, new Integer[] { 26, 3, 6, 12, 16, 17, 21, 24, 28, 31 });
		htDetailLogSet.put(LogTypeDefinition.INDEX_WEB_ACTIVITY, new Integer[] { 26, 4, 16, 17, 28, 32, 33 });
		htDetailLogSet.put(LogTypeDefinition.INDEX_WINDOWS, new Integer[] { 26, 1, 6, 21, 24, 32, 33 });
		htDetailLogSet.put(LogTypeDefinition.INDEX_UTIL, new Integer[] { 26, 4, 5, 16, 17, 18, 19, 20, 24 });
	}

	private DetailIndexDefinition() {
	}

	/**
	 * Returns null for a log type index with no entry, since the int is boxed to an Integer key.
	 * Callers get the stored array itself, so writing into it changes the table for every later
	 * caller.
	 */
	public static Integer[] getDetailIndexSet(int logTypeIndex) {
		return htDetailIndexSet.get(logTypeIndex);
	}

	/**
	 * The same lookup for the detail record columns, with the same null for an unknown index and
	 * the same shared array.
	 */
	public static Integer[] getDetailLogSet(int logTypeIndex) {
		return htDetailLogSet.get(logTypeIndex);
	}
}
