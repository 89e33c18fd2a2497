/*
 * Holds the slot positions of the shared field array as constants, and rewrites an already filled
 * array in place as an ips record, folding the text in slot 32 into the message and the status.
 */
package com.lanverix.syslogd.parser;

public class IssParser {
    /**
     * These are the named positions in the field array that FortigateParser fills; doConvert
     * itself uses the literal numbers.
     */
    protected static final int actionIndex = 32;

    protected static final int attackIdIndex = 25;

    protected static final int bytesIndex = 29;

    protected static final int dstDomainIndex = 15;

    protected static final int dstIndex = 7;

    protected static final int dstIntIndex = 10;

    protected static final int dstIpIndex = 8;

    protected static final int dstPortIndex = 12;

    protected static final int facilityIndex = 1;

    protected static final int localIndex = 13;

    protected static final int msgIndex = 21;

    protected static final int protoIndex = 3;

    protected static final int rawLineIndex = 30;

    protected static final int rcvdIndex = 17;

    protected static final int rcvdPktIndex = 19;

    protected static final int refIndex = 22;

    protected static final int sentIndex = 16;

    protected static final int sentPktIndex = 18;

    protected static final int severityIndex = 2;

    protected static final int sourceIndex = 0;

    protected static final int srcIndex = 5;

    protected static final int srcIpCopyIndex = 33;

    protected static final int srcIpIndex = 6;

    protected static final int srcIntIndex = 9;

    protected static final int srcPortIndex = 11;

    protected static final int statusIndex = 4;

    protected static final int subtypeIndex = 24;

    protected static final int timestampIndex = 26;

    protected static final int toIndex = 14;

    protected static final int typeIndex = 23;

    protected static final int unusedIndex27 = 27;

    protected static final int unusedIndex31 = 31;

    protected static final int urlIndex = 28;

    protected static final int virusIndex = 20;

    /**
     * Anything other than a String[] is ignored. Slots 11 and 12 must be non-null because equals
     * is called on them; the literal text "null" becomes "" in slot 11 and "-" in slot 12.
     */
    public void doConvert(Object value) {
        if (value instanceof String[]) {
            String[] fields = (String[])value;
            fields[23] = "ips";
            if (fields[32] != null && !fields[32].equals("-"))
                fields[21] = fields[21] + " " + fields[32];
            fields[11] = fields[11].equals("null") ? "" : fields[11];
            fields[12] = fields[12].equals("null") ? "-" : fields[12];
            fields[3] = fields[3];
            // Status comes from slot 32, ignoring case. "detected" is checked last, so "Blocked,
            // detected" gives "detected". Text with neither word leaves slot 4 unchanged.
            if (fields[32] != null && fields[32].length() > 0) {
                String status = "";
                if (fields[32].toLowerCase().contains("blocked"))
                    status = "blocked";
                if (fields[32].toLowerCase().contains("detected"))
                    status = "detected";
                fields[4] = (status.length() > 0) ? status : fields[4];
            }
        }
    }
}
