package com.lanverix.syslogd.util.snmp;

import org.snmp4j.smi.OID;

/**
 * <p>Title : SnmpWalkerUtil</p>
 * Converts OIDs between their dotted text and the int arrays the walker keeps.
 */
public final class SnmpWalkerUtil {

	private SnmpWalkerUtil() {
	}

	/** "1.3.6.1.2.1.1" or ".1.3.6.1.2.1.1" to its sub-identifiers */
	public static int[] parseOid(String oid) {
		return new OID(oid.trim()).getValue();
	}

	/** The dotted text of the sub-identifiers */
	public static String toString(int[] oid) {
		return new OID(oid).toString();
	}
}
