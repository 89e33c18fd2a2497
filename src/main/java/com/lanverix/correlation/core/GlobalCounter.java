package com.lanverix.correlation.core;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * PER-SECOND STORE OF THE RECORDS HANDED TO THE ENGINE, KEYED BY THE EPOCH SECOND OF THEIR
 * ARRIVAL. EACH SECOND MAPS "AL" + DEVICE TO THE DEVICE'S LINES, AND "IS"/"ES"/"ID"/"ED" + DEVICE
 * TO THE POSITIONS OF ITS LINES WITH AN INTERNAL/EXTERNAL SOURCE/DESTINATION.
 */
public class GlobalCounter {

	private static GlobalCounter globalCounter = null;
	private static Hashtable<String, Hashtable<String, Vector>> htSeconds = new Hashtable<String, Hashtable<String, Vector>>();

	private GlobalCounter() {
	}

	public static synchronized GlobalCounter getInstance() {
		if (globalCounter == null) {
			globalCounter = new GlobalCounter();
		}
		return globalCounter;
	}

	public synchronized void addLogEntry(String excerpt) {
		String second = String.valueOf(System.currentTimeMillis() / 1000);
		String[] fields = DelimitedTextParserUtil.getInstance().parse(excerpt);
		String direction = fields.length > CorrelationConstant.COLUMN_DIRECTION ? fields[CorrelationConstant.COLUMN_DIRECTION] : "";
		Hashtable<String, Vector> htSecond = htSeconds.get(second);
		if (htSecond == null) {
			htSecond = new Hashtable<String, Vector>();
			htSeconds.put(second, htSecond);
		}
		Vector lines = entry(htSecond, CorrelationConstant.GC_ALL_LOGS_PER_DEVICE + fields[0]);
		Integer pointer = lines.size();
		lines.add(excerpt);
		boolean outbound = CorrelationConstant.TRAFFIC_OUTBOUND.equals(direction);
		boolean inbound = CorrelationConstant.TRAFFIC_INBOUND.equals(direction);
		boolean intranet = CorrelationConstant.TRAFFIC_INTRANET.equals(direction);
		boolean extranet = CorrelationConstant.TRAFFIC_EXTRANET.equals(direction);
		if (outbound || intranet) {
			entry(htSecond, CorrelationConstant.GC_INTERNAL_SOURCE + fields[0]).add(pointer);
		}
		if (inbound || extranet) {
			entry(htSecond, CorrelationConstant.GC_EXTERNAL_SOURCE + fields[0]).add(pointer);
		}
		if (inbound || intranet) {
			entry(htSecond, CorrelationConstant.GC_INTERNAL_DEST + fields[0]).add(pointer);
		}
		if (outbound || extranet) {
			entry(htSecond, CorrelationConstant.GC_EXTERNAL_DEST + fields[0]).add(pointer);
		}
	}

	private static Vector entry(Hashtable<String, Vector> htSecond, String key) {
		Vector v = htSecond.get(key);
		if (v == null) {
			v = new Vector();
			htSecond.put(key, v);
		}
		return v;
	}

	public static boolean hasSecond(String second) {
		return htSeconds.containsKey(second);
	}

	/**
	 * THE ENTRY OF ONE SECOND UNDER ONE KEY (PREFIX + DEVICE), OR NULL.
	 */
	synchronized Vector getEntry(String second, String key) {
		Hashtable<String, Vector> htSecond = htSeconds.get(second);
		return htSecond == null || htSecond.get(key) == null ? null : new Vector(htSecond.get(key));
	}

	/**
	 * DROPS THE SECONDS BEFORE oldestSecond; RETURNS HOW MANY SECONDS AND LINES STAY IN MEMORY.
	 */
	synchronized int[] removeSecondsBefore(long oldestSecond) {
		int[] held = new int[2];
		for (String second : new Vector<String>(htSeconds.keySet())) {
			if (Long.parseLong(second) < oldestSecond) {
				htSeconds.remove(second);
				continue;
			}
			held[0]++;
			for (String key : htSeconds.get(second).keySet()) {
				if (key.startsWith(CorrelationConstant.GC_ALL_LOGS_PER_DEVICE)) {
					held[1] += htSeconds.get(second).get(key).size();
				}
			}
		}
		return held;
	}
}
