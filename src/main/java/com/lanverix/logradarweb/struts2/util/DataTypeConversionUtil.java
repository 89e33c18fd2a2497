package com.lanverix.logradarweb.struts2.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <p>Title : DataTypeConversionUtil</p>
 * Conversions between lists, arrays, maps and the ", "-separated texts the pages and tables hold.
 */
public class DataTypeConversionUtil {

	private static final String CSV_SEPARATOR = ", ";

	public static String convertArrayListToCSV(List list) {
		StringBuffer buffer = new StringBuffer();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				buffer.append(i == 0 ? "" : CSV_SEPARATOR).append(list.get(i));
			}
		}
		return buffer.toString();
	}

	public static ArrayList<String> convertCSVToArrayList(String csv) {
		ArrayList<String> list = new ArrayList<String>();
		if (csv != null && csv.trim().length() > 0) {
			for (String item : csv.split(",")) {
				list.add(item.trim());
			}
		}
		return list;
	}

	/** The value left-padded with the pad character to the given width */
	public static String convertIntToString(int value, int width, int start, char pad) {
		StringBuffer buffer = new StringBuffer(String.valueOf(value));
		while (buffer.length() < width) {
			buffer.insert(start, pad);
		}
		return buffer.toString();
	}

	public static List convertArrayToList(String[] array) {
		return array == null ? null : Arrays.asList(array);
	}

	public static Hashtable<String, String> convertArrayToHashtable(String[] keys, String[] values) {
		return new Hashtable<String, String>(convertArrayToLinkedHashMap(keys, values));
	}

	public static LinkedHashMap<String, String> convertArrayToLinkedHashMap(String[] keys, String[] values) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}

	/** Items of the hidden list a page splits: parent*_*item@_@item_name, joined by ~_~ */
	public static String formatHiddenParentItemList(ArrayList<Hashtable<String, String>> items) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; items != null && i < items.size(); i++) {
			Hashtable<String, String> item = items.get(i);
			buffer.append(i == 0 ? "" : "~_~").append(item.get("parent")).append("*_*").append(item.get("item"))
					.append("@_@").append(item.get("item_name"));
		}
		return buffer.toString();
	}
}
