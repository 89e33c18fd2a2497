package com.lanverix.syslogd.util.snmp;

/**
 * <p>Title : SnmpWalkerUtil</p>
 * Converts OIDs between their dotted text and the int arrays the walker keeps.
 */
public final class SnmpWalkerUtil {

	private SnmpWalkerUtil() {
	}

	/** "1.3.6.1.2.1.1" or ".1.3.6.1.2.1.1" to its sub-identifiers */
	public static int[] parseOid(String oid) {
		String[] parts = oid.trim().replaceFirst("^\\.", "").split("\\.");
		int[] value = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			value[i] = Integer.parseInt(parts[i]);
		}
		return value;
	}

	/** The dotted text of the sub-identifiers */
	public static String toString(int[] oid) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < oid.length; i++) {
			if (i > 0) {
				text.append('.');
			}
			text.append(oid[i]);
		}
		return text.toString();
	}
}
