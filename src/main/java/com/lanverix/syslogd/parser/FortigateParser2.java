/*
 * Parses one raw log line into a fixed array of output slots and passes that array to emitSyslog;
 * when no pattern fits, it passes the raw line to storeUnparseableLog instead. The constructor
 * stores the trimmed line, the device name and the arrival time. parse2 then matches a common
 * header, fills the header slots, keeps the header's version code and body in fmVersion and
 * detail, and uses the static container table to map the type name to one private sub-parser. Each
 * sub-parser chooses patterns from FortigateUTM by version and subtype and writes into the same
 * per-instance array. Each one also catches its own exceptions, so throwing ParserException is
 * simply a jump to the shared store-unparseable path.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant.FortigateUTM;
import com.lanverix.syslogd.exception.ParserException;
import com.lanverix.syslogd.util.GeneralUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Each instance holds the state for a single line. The constructor fixes rawLog, deviceName and
 * startTime, parse2 sets fmVersion and detail, and the sub-parsers read all of these. parse2 must
 * therefore run before any sub-parser. Nothing resets fields, so parsing a second line on the same
 * instance would carry over every slot the previous parse wrote.
 */
public class FortigateParser2 extends Parser {
    /**
     * These are type names as they appear in the header's type group, and container maps each one
     * to a KEY constant below. hasRawLogKey looks them up case-sensitively, so a header type
     * written in another case reaches the default branch and is stored as unparseable.
     */
    public static final String TRAFFIC = "traffic";
    public static final String EVENT = "event";
    public static final String VIRUS = "virus";
    public static final String IPS = "ips";
    public static final String IDS = "ids";
    public static final String CONTENT_LOGS = "contentlog";
    public static final String WEB_FILTER = "webfilter";
    public static final String IM = "im";
    public static final String EMAIL_FILTER = "emailfilter";
    public static final String VOIP = "voip";
    public static final String DLP = "dlp";
    public static final String APP_CTRL = "app-ctrl";

    /**
     * These keys drive the dispatch switch in parse2, and each value is used by exactly one case
     * label. IPS_KEY and IDS_KEY fall through to the same label, so both types are handled by
     * parseAttack. container stores the values as decimal strings, and hasRawLogKey parses them
     * back to int.
     */
    public static final int TRAFFIC_KEY = 1;
    public static final int EVENT_KEY = 2;
    public static final int VIRUS_KEY = 3;
    public static final int IPS_KEY = 4;
    public static final int IDS_KEY = 5;
    public static final int CONTENT_LOGS_KEY = 6;
    public static final int WEB_FILTER_KEY = 7;
    public static final int IM_KEY = 8;
    public static final int EMAIL_FILTER_KEY = 9;
    public static final int VOIP_KEY = 10;
    public static final int DLP_KEY = 11;
    public static final int APP_CTRL_KEY = 12;

    /**
     * Subtypes that are relabeled as email filtering in content and data-loss records. The entries
     * are lowercase, and every caller lowercases its value before calling contains, so the match
     * is effectively case-insensitive.
     */
    public static final List<String> LLogSubTypeToConvert = Arrays.asList(
            "smtp",
            "pop3",
            "imap"
    );

    /**
     * Static table from type name to the matching KEY as a decimal string. It is shared by every
     * instance and filled once by the static block below. Because it is a raw Hashtable,
     * hasRawLogKey has to cast each value back to String before parsing it.
     */
    public static Hashtable container = new Hashtable();

    /**
     * Output record for this line, one slot per output column. Cloning DEFAULT_FIELDS gives each
     * instance its own array, so writes here leave the shared defaults unchanged. A slot that no
     * step writes keeps its default. Many assignments below fall back to the slot's current value
     * when a group is null or "N/A".
     */
    private String[] fields = (String[]) DEFAULT_FIELDS.clone();

    /**
     * Construction time in milliseconds. parse2 formats it into slot 27, next to the header's own
     * time text in slot 26.
     */
    private  long startTime = 0;
    /**
     * Trimmed input line, which parse2 copies to slot 30. The version 040001 content-log path
     * rewrites it and copies it to slot 30 again. Later uses within the same instance, including
     * storeUnparseableLog, then see the rewritten text.
     */
    private String rawLog = "";
    private  String deviceName = "";
    /**
     * Body of the line after the common header (group 7 of the header pattern). Most sub-parsers
     * match against this rather than against rawLog. The version 040001 event path, the ipsec
     * event path and the ftp content path are the exceptions.
     */
    private  String detail = "";
    /**
     * Version code from header group 6. Sub-parsers compare it with the literal "040001", and
     * parseTraffic also with "040006", to choose a pattern set. Any other value, including null,
     * selects the general patterns.
     */
    private  String fmVersion = "";

    static {
        // Runs once when the class loads, before any instance can call hasRawLogKey. Every value
        // is String.valueOf of a KEY, which the Integer.parseInt in hasRawLogKey relies on.
        container.put(TRAFFIC, String.valueOf(TRAFFIC_KEY));
        container.put(EVENT, String.valueOf(EVENT_KEY));
        container.put(VIRUS, String.valueOf(VIRUS_KEY));
        container.put(IPS, String.valueOf(IPS_KEY));
        container.put(IDS, String.valueOf(IDS_KEY));
        container.put(CONTENT_LOGS, String.valueOf(CONTENT_LOGS_KEY));
        container.put(WEB_FILTER, String.valueOf(WEB_FILTER_KEY));
        container.put(IM, String.valueOf(IM_KEY));
        container.put(EMAIL_FILTER, String.valueOf(EMAIL_FILTER_KEY));
        container.put(VOIP, String.valueOf(VOIP_KEY));
        container.put(DLP, String.valueOf(DLP_KEY));
        container.put(APP_CTRL, String.valueOf(APP_CTRL_KEY));
    }

    /**
     * The constructor only stores its inputs; no matching happens until parse2 runs. Trimming
     * matters because the header pattern is applied with lookingAt, which anchors at the first
     * character, so leading whitespace would make the whole line unparseable.
     */
    public FortigateParser2(String deviceName, String log) {
        this.rawLog = log.trim();
        this.deviceName = deviceName;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Matches the common header from the start of rawLog and fills slots 0, 1, 2, 23, 26, 27 and
     * 30. It then saves the version and body and dispatches on the type name. A header that does
     * not match, or a type missing from container, is stored as unparseable and nothing is
     * emitted. parse2 has no catch of its own, so an exception raised here, such as a
     * NumberFormatException from group 1, reaches the caller. Only the sub-parsers catch their
     * exceptions.
     */
    @Override
    public void parse2() {
        Matcher m;
        m = FortigateUTM.generalRegex.matcher(this.rawLog);
        if (m.lookingAt()) {
            // toByteAndBit splits the integer from group 1 into two values. Element 1 goes to slot
            // 1 and element 0 goes to slot 2, in that crossed order.
            int[] res = toByteAndBit(Integer.parseInt(m.group(1)));

            this.fields[1] = String.valueOf(res[1]);
            this.fields[2] = String.valueOf(res[0]);
            // Slot 26 receives groups 2 and 3 joined by one space. Slot 27 gets the construction
            // time through formatTimestamp, so the record carries both the value read from the
            // line and the moment this parser was created.
            this.fields[26] = m.group(2) + " " + m.group(3);
            this.fields[27] = formatTimestamp(this.startTime);
            // Slot 0 holds the caller's device name. Event case 5 later copies it into slot 7 for
            // cli and console entries.
            this.fields[0] = this.deviceName;
            this.fields[30] = this.rawLog;

            String logType = m.group(4);
            String subType = m.group(5);

            // Slot 23 takes the type name, except that a contentlog record with subtype smtp, pop3
            // or imap becomes emailfilter. The switch below still dispatches on the original
            // logType, so such records are still parsed by parseContentLog.
            this.fields[23] = normalizeSubtype(logType, subType);

            this.fmVersion = m.group(6);

            // Every sub-parser except those that match rawLog directly reads detail, so it must be
            // set before the switch.
            this.detail = m.group(7);

            // An unknown type yields -1, which matches no case label and reaches default.
            int logTypeInt = hasRawLogKey(logType);
            switch (logTypeInt) {
                case TRAFFIC_KEY:
                    parseTraffic(subType);
                    break;

                case EVENT_KEY:
                    parseEvent(subType);
                    break;

                case VIRUS_KEY:
                    parseVirus(subType);
                    break;

                case IPS_KEY:
                case IDS_KEY:
                    parseAttack(subType);
                    break;

                case CONTENT_LOGS_KEY:
                    parseContentLog(subType);
                    break;

                case WEB_FILTER_KEY:
                    parseWebFilter(subType);
                    break;

                case IM_KEY:
                    parseIm(subType);
                    break;

                case EMAIL_FILTER_KEY:
                    parseEmailFilter(subType);
                    break;

                case VOIP_KEY:
                    parseVoip(subType);
                    break;

                case DLP_KEY:
                    parseDlp(subType);
                    break;

                case APP_CTRL_KEY:
                    parseAppCtrl(subType);
                    break;

                // An unknown type is stored raw. The header slots filled above are not emitted.
                default:
                    storeUnparseableLog(this.deviceName, this.rawLog);
                    break;
            }

        } else {
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Returns emailfilter when the type is contentlog (in any case) and the lowercased subtype is
     * in LLogSubTypeToConvert; otherwise it returns logType unchanged. For example, contentlog
     * with POP3 gives emailfilter, contentlog with http stays contentlog, and traffic with smtp
     * stays traffic.
     */
    private String normalizeSubtype(String logType, String subType) {
        if (logType.equalsIgnoreCase(CONTENT_LOGS) && LLogSubTypeToConvert.contains(subType.toLowerCase())) {
            return EMAIL_FILTER;
        }
        return logType;
    }

    /**
     * Looks up the exact, case-sensitive name. "ips" gives 4, while "IPS" or an unlisted name
     * gives -1.
     */
    private int hasRawLogKey(String logType) {
        if (container.containsKey(logType))
            return Integer.parseInt((String) container.get(logType));
        return -1;
    }

    /**
     * Parser for fortigate logs listed under category type - TRAFFIC
     * <p/>
     * This method parses fortigate logs of type 'traffic'.
     * For fmVersion = 040001 and 040006, a separate regular expression is used to parse traffic logs.
     *
     * @param subType
     */
    private void parseTraffic(String subType) {
        Matcher m = null;
        String report = "";

        // Every failure in this block ends in the catch below, which prints the trace and stores
        // the raw line. That includes a pattern miss turned into ParserException and a runtime
        // error such as NumberFormatException from the duration group. Slots written before the
        // failure are not emitted.
        try {
            // Versions 040001 and 040006 share one pattern with its own group numbering; every
            // other version uses allowedDeniedTrafficRegex. Both patterns run against detail with
            // lookingAt, so they only need to match a prefix of the body.
            if ("040001".equals(this.fmVersion) || "040006".equals(this.fmVersion)) {
                m = FortigateUTM.trafficRegex_FmVer040001.matcher(this.detail);
                if (m.lookingAt()) {
                    // With ip=true, resolveField keeps group 28 unless it is null or exactly
                    // "N/A", in which case it uses the resolved host of group 5. For example,
                    // group 28 "N/A" with group 5 resolving to "abc" gives "abc". An empty group
                    // 28 is kept as it is.
                    report = resolveField(m.group(28), true, resolveHost(m.group(5)));

                    this.fields[4] = m.group(1);
                    this.fields[24] = subType;
                    this.fields[33] = report;
                    this.fields[3] = resolveProtocol(m.group(14));
                    this.fields[5] = m.group(5);
                    this.fields[6] = resolveHost(m.group(5));
                    this.fields[7] = m.group(8);
                    this.fields[8] = resolveHost(m.group(8));
                    // Slots 9 and 10 keep their current values when the group is null or "N/A" in
                    // any case. Slots 16 to 19, 11 and 12 only test for null, so an "N/A" in those
                    // groups is copied unchanged.
                    this.fields[9] = (m.group(25) != null && ! "N/A".equalsIgnoreCase(m.group(25))) ? m.group(25) : this.fields[9];
                    this.fields[10] = (m.group(26) != null && ! "N/A".equalsIgnoreCase(m.group(26))) ? m.group(26) : this.fields[10];
                    this.fields[16] = (m.group(20) == null) ? this.fields[16] : m.group(20);
                    this.fields[17] = (m.group(21) == null) ? this.fields[17] : m.group(21);
                    this.fields[18] = (m.group(22) == null) ? this.fields[18] : m.group(22);
                    this.fields[19] = (m.group(23) == null) ? this.fields[19] : m.group(23);
                    this.fields[11] = (m.group(7) == null) ? this.fields[11] : m.group(7);
                    this.fields[12] = (m.group(10) == null) ? this.fields[12] : m.group(10);
                    // A non-empty VPN group first replaces a report of "N/A" or "-" with the
                    // address in slot 5. This happens even when the VPN group itself is "N/A".
                    // Only a VPN group other than "N/A" then relabels the record as vpn/flow,
                    // copies the report into slot 21, and maps the status deny to error and accept
                    // to success. Any other status is left unchanged.
                    String vpnname = m.group(24);

                    if (vpnname != null && vpnname.length() > 0) {
                        if (this.fields[33].equals("N/A") || this.fields[33].equals("-")) {
                            this.fields[33] = this.fields[5];
                        }
                        if (!vpnname.equalsIgnoreCase("N/A")) {
                            this.fields[23] = "vpn";
                            this.fields[24] = "flow";
                            // This must come after the report fallback above, so that slot 21
                            // receives the replaced report rather than "N/A" or "-".
                            this.fields[21] = this.fields[33];
                            if (this.fields[4].equals("deny"))
                                this.fields[4] = "error";
                            else if (this.fields[4].equals("accept"))
                                this.fields[4] = "success";
                        }
                    }

                    // Group 16 is multiplied by 1000, which puts it on the millisecond scale that
                    // timeDifference also writes to slot 31. For example, "12" stores "12000". A
                    // missing group stores "0".
                    long durationTime = 0;
                    if (m.group(16) != null)
                        durationTime = Long.parseLong(m.group(16)) * 1000;

                    this.fields[31] = String.valueOf(durationTime);
                    // Slot 15 classifies the second address and slot 29 compares the first address
                    // with the second. Both read the raw groups rather than the resolved host
                    // slots.
                    this.fields[15] = String.valueOf(classifyIp(m.group(8)));
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(5), m.group(8)));

                    emitSyslog(this.fields);
                } else throw new ParserException("Traffic error for fmver=040001", "t1");
            } else {
                // Same mapping with a different group layout. Group 1 is the duration, group 2 the
                // report, group 3 the protocol, group 4 the status, and groups 5 and 6 the first
                // and second addresses.
                m = FortigateUTM.allowedDeniedTrafficRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    report = resolveField(m.group(2), true, resolveHost(m.group(5)));

                    this.fields[24] = subType;
                    this.fields[33] = report;
                    this.fields[3] = resolveProtocol(m.group(3));
                    this.fields[4] = m.group(4);
                    this.fields[5] = m.group(5);
                    this.fields[6] = resolveHost(m.group(5));
                    this.fields[7] = m.group(6);
                    this.fields[8] = resolveHost(m.group(6));
                    // Unlike the 040001 branch, slots 9 and 10 here also reject an empty group. An
                    // empty string therefore leaves the slot's current value.
                    this.fields[9] = (m.group(7) != null && m.group(7).length() != 0 && !"N/A".equalsIgnoreCase(m.group(7))) ? m.group(7) : this.fields[9];
                    this.fields[10] = (m.group(8) != null && m.group(8).length() != 0 && !"N/A".equalsIgnoreCase(m.group(8))) ? m.group(8) : this.fields[10];
                    this.fields[16] = (m.group(9) == null) ? this.fields[16] : m.group(9);
                    this.fields[17] = (m.group(10) == null) ? this.fields[17] : m.group(10);
                    this.fields[18] = (m.group(11) == null) ? this.fields[18] : m.group(11);
                    this.fields[19] = (m.group(12) == null) ? this.fields[19] : m.group(12);
                    this.fields[11] = (m.group(13) == null) ? this.fields[11] : m.group(13);
                    this.fields[12] = (m.group(14) == null) ? this.fields[12] : m.group(14);

                    String vpnname = m.group(15);

                    // Unlike the 040001 branch, only an exact "N/A" report is replaced, and it is
                    // replaced by slot 7, the second address, rather than slot 5. A "-" report is
                    // kept.
                    if (vpnname != null && vpnname.length() > 0) {
                        if (this.fields[33].equals("N/A"))
                            this.fields[33] = this.fields[7];
                        if (!vpnname.equalsIgnoreCase("N/A")) {
                            this.fields[23] = "vpn";
                            this.fields[24] = "flow";
                            this.fields[21] = this.fields[33];
                            if (this.fields[4].equals("deny"))
                                this.fields[4] = "error";
                            else if (this.fields[4].equals("accept"))
                                this.fields[4] = "success";
                        }
                    }

                    // The duration rule is the same as above: group 1 times 1000, or "0" when the
                    // group is absent.
                    long durationTime = 0;

                    if (m.group(1) != null)
                        durationTime = Long.parseLong(m.group(1)) * 1000;
                    this.fields[31] = String.valueOf(durationTime);
                    this.fields[15] = String.valueOf(classifyIp(m.group(6)));
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(5), m.group(6)));

                    emitSyslog(this.fields);
                } else throw new ParserException("denied/allowed traffic error", "t1");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - EVENT
     * <p/>
     * This method parses fortigate logs of type 'event'.
     * For fmVersion = 040001, separate regular expressions are used to parse event logs.
     *
     * @param subType
     */
    private void parseEvent(String subType) {
        Matcher m = null;
        boolean lookingAt = false;
        String report = "";

        try {
            // For version 040001, the patterns in EventRegex_FmVer040001 are tried in array order
            // against the whole rawLog, header included. The first pattern that matches decides
            // the mapping, and break ends the loop. The index chain below depends on that order,
            // so reordering the array changes which mapping each pattern gets. A match at an index
            // with no branch skips straight to the subtype assignment and emit after the chain.
            if ("040001".equals(this.fmVersion)) {
                int internalLoopCount = 0;

                while (internalLoopCount < FortigateUTM.EventRegex_FmVer040001.length) {
                    m = FortigateUTM.EventRegex_FmVer040001[internalLoopCount].matcher(this.rawLog);
                    lookingAt = m.lookingAt();

                    if (lookingAt) {
                        // In case 0, group 12 gives the direction. "inbound" (any case) puts group
                        // 3 and port group 5 into the first address slots and group 4 and port
                        // group 6 into the second. Any other value reverses both pairs. Slot 15
                        // always classifies group 3, whichever way the pairs were assigned.
                        if (internalLoopCount == 0) {
                            // The report's fallback host comes from group 4 no matter which
                            // direction group 12 names.
                            report = resolveField(m.group(8), true, resolveHost(m.group(4)));

                            this.fields[33] = report;
                            this.fields[4] = (m.group(11) != null && ! "N/A".equalsIgnoreCase(m.group(11))) ? m.group(11) : this.fields[4];
                            this.fields[21] = m.group(1);
                            if ("inbound".equalsIgnoreCase(m.group(12))) {
                                this.fields[5] = m.group(3);
                                this.fields[6] = resolveHost(m.group(3));
                                this.fields[11] = m.group(5);
                                this.fields[12] = m.group(6);
                                this.fields[7] = m.group(4);
                                this.fields[8] = resolveHost(m.group(4));
                            } else {
                                this.fields[5] = m.group(4);
                                this.fields[6] = resolveHost(m.group(4));
                                this.fields[11] = m.group(6);
                                this.fields[12] = m.group(5);
                                this.fields[7] = m.group(3);
                                this.fields[8] = resolveHost(m.group(3));
                            }
                            // Slot 29 uses parseTrafficDirection on group 12 when it is present
                            // and not "N/A". Otherwise it falls back to getTrafficDirection on the
                            // final slots 5 and 7, which is why this line follows the swap above.
                            this.fields[29] = (m.group(12) != null && ! "N/A".equalsIgnoreCase(m.group(12))) ? String.valueOf(parseTrafficDirection(m.group(12))) : String.valueOf(getTrafficDirection(this.fields[5], this.fields[7]));
                            this.fields[9] = (m.group(7) != null && ! "N/A".equalsIgnoreCase(m.group(7))) ? m.group(7) : this.fields[9];
                            this.fields[15] = classifyIp(m.group(3));
                        } else if (internalLoopCount == 1) {
                            this.fields[5] = m.group(4);
                            this.fields[6] = (m.group(6) != null && ! "N/A".equalsIgnoreCase(m.group(6))) ? m.group(6) : resolveHost(m.group(4));
                            this.fields[21] = m.group(7);
                        } else if (internalLoopCount == 2) {
                            this.fields[4] = m.group(1);
                            this.fields[21] = m.group(2);
                        } else if (internalLoopCount == 5) {
                            this.fields[24] = m.group(1);
                            this.fields[33] = m.group(2);
                            String subyp = m.group(3);
                            if (subyp.equalsIgnoreCase("cli") || subyp.equalsIgnoreCase("console")) {
                                this.fields[7] = this.fields[0];
                                this.fields[8] = resolveHost(this.fields[7]);
                                this.fields[15] = classifyIp(this.fields[7]);
                            } else if (subyp.startsWith("GUI")) {
                                this.fields[5] = m.group(4);
                                this.fields[6] = resolveHost(m.group(4));
                            }
                            this.fields[21] = m.group(5);
                        } else if (internalLoopCount == 3) {
                            this.fields[33] = m.group(1);
                            this.fields[3] = resolveProtocol(m.group(2));
                            this.fields[21] = m.group(4);
                        } else if (internalLoopCount == 6) {
                            this.fields[21] = m.group(1);

                        } else if (internalLoopCount == 4) {
                            this.fields[5] = m.group(2);
                            this.fields[6] = resolveHost(m.group(2));
                            this.fields[7] = m.group(3);
                            this.fields[8] = resolveHost(m.group(3));
                            this.fields[15] = classifyIp(m.group(3));
                            this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));
                            this.fields[21] = m.group(4);
                        }
                        break;
                    }
                    internalLoopCount++;
                }

                // lookingAt is false here only when no pattern matched, or when the array is empty
                // and the loop never ran. The loop exits on the first match with lookingAt still
                // true.
                if (!lookingAt) {
                    throw new ParserException("event v040001 error", "eve v=040001");
                }
            } else if (subType.equalsIgnoreCase("admin")) {
                m = FortigateUTM.adminEventRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    // With ip=false, resolveField ignores the setter. A null, empty or exactly
                    // "N/A" group 1 becomes the current slot 33, or "-" when slot 33 is empty.
                    report = resolveField(m.group(1), false, null);

                    this.fields[33] = report;
                    this.fields[4] = (m.group(2) == null) ? this.fields[4] : m.group(2);
                    this.fields[21] = m.group(3);
                } else {
                    throw new ParserException("admin event error", "eve4");
                }
            } else if (subType.equalsIgnoreCase("dhcp")) {
                m = FortigateUTM.dhcpEventRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    this.fields[5] = m.group(2);
                    this.fields[6] = resolveHost(m.group(2));

                    // Slot 21 joins the message and group 1 in a fixed form. For example, group 3
                    // "abc" and group 1 "def" give "abc (MAC ADDRESS: def)".
                    this.fields[21] = m.group(3) + " (MAC ADDRESS: " + m.group(1) + ")";
                } else {
                    throw new ParserException("dhcp event error", "eve3");
                }
            } else if (subType.equalsIgnoreCase("auth")) {
                m = FortigateUTM.authEventRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    this.fields[33] = (m.group(1) == null || m.group(1).length() == 0) ? this.fields[33] : m.group(1);
                    // The auth branch lowercases group 2 directly into slot 3, without
                    // resolveProtocol as the other branches use. Group 1 replaces the report only
                    // when it is non-empty.
                    this.fields[3] = m.group(2).toLowerCase();
                    this.fields[4] = m.group(3);
                    this.fields[21] = m.group(4);
                    this.fields[5] = m.group(5);
                    this.fields[6] = resolveHost(m.group(5));
                    this.fields[7] = m.group(6);
                    this.fields[8] = resolveHost(m.group(6));
                    this.fields[15] = classifyIp(m.group(6));
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(5), m.group(6)));
                } else {
                    throw new ParserException("auth event error", "eve2");
                }
            } else if (subType.equalsIgnoreCase("ipsec")) {
                m = FortigateUTM.ipSecRegex.matcher(this.rawLog);
                if (m.lookingAt()) {
                    // Three checks can set the status in turn: the literal message code in group
                    // 1, a delete action in group 8, and the status group 11. When group 11 is
                    // present it has the last word: "success" in any case gives success, and
                    // anything else gives failure. For example, group 8 "delete_ipsec_sa" with
                    // group 11 "fail" ends as "failure".
                    if (m.group(1).equalsIgnoreCase("0101023006")) {
                        this.fields[4] = "success";
                    }
                    this.fields[5] = m.group(2);
                    this.fields[6] = resolveHost(m.group(2));
                    this.fields[11] = m.group(3);
                    this.fields[7] = m.group(4);
                    this.fields[8] = resolveHost(m.group(4));
                    this.fields[15] = classifyIp(m.group(4));
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(4)));
                    this.fields[12] = m.group(5);
                    this.fields[9] = m.group(6);
                    if (m.group(8) != null && (m.group(8).equalsIgnoreCase("delete_phase1_sa") || m.group(8).equalsIgnoreCase("delete_ipsec_sa"))) {
                        this.fields[4] = "success";
                    }
                    // The report falls back to slot 6, the resolved host of group 2, when group 9
                    // is null or "N/A".
                    this.fields[33] = (m.group(9) == null || "N/A".equalsIgnoreCase(m.group(9))) ? this.fields[6] : m.group(9);

                    if (m.group(11) != null) {
                        if (m.group(11).equalsIgnoreCase("success")) {
                            this.fields[4] = "success";
                        } else {
                            this.fields[4] = "failure";
                        }
                    }
                    this.fields[21] = m.group(12);
                } else {
                    throw new ParserException("ipsec event error", "eve1");
                }
            } else {
                m = FortigateUTM.generalEventRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    this.fields[33] = (m.group(1) == null || m.group(1).length() == 0) ? this.fields[33] : m.group(1);
                    this.fields[21] = m.group(2);
                } else {
                    throw new ParserException("general event error", "eve1");
                }
            }

            // This runs after every branch that did not throw, so slot 24 always ends as the
            // lowercased subType, replacing what event case 5 wrote. Slot 23 keeps the value set
            // in parse2.
            this.fields[24] = subType.toLowerCase();
            emitSyslog(this.fields);

        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - CONTENT
     * <p/>
     * This method parses fortigate logs of type 'content-log'.
     * For fmVersion = 040001, separate regular expressions are used to parse content-log.
     *
     * @param subType
     */
    private void parseContentLog(String subType) {
        Matcher m = null;
        boolean lookingAt = false;
        Matcher ms = null;
        String report = "";

        try {
            // Set first because the non-040001 branches test slot 24 rather than subType. Since
            // slot 24 is already lowercased, the exact equals test for "ftp" matches any case of
            // the input.
            this.fields[24] = subType.toLowerCase();
            if ("040001".equals(this.fmVersion)) {
                // Each CR LF pair becomes a single space so that the patterns below can match
                // across what were separate lines. Slot 30 is refreshed so the stored raw text is
                // the text that was actually parsed.
                this.rawLog = this.rawLog.replace("\r\n", " ");
                this.fields[30] = this.rawLog;

                int internalLoopCount = 0;
                // The patterns are tried in array order against the rewritten rawLog. Index 0 has
                // its own full mapping, and every later index shares the group 15 sub-parse. A
                // match emits and breaks, so at most one record comes out.
                while (internalLoopCount < FortigateUTM.ContentImRegex_FmVer040001.length) {
                    m = FortigateUTM.ContentImRegex_FmVer040001[internalLoopCount].matcher(this.rawLog);
                    lookingAt = m.lookingAt();

                    if (lookingAt) {
                        if (internalLoopCount == 0) {
                            report = resolveField(m.group(5), true, resolveHost(m.group(10)));

                            this.fields[33] = report;
                            this.fields[3] = m.group(6);
                            // The status takes group 14 when it is present and not "N/A". If that
                            // leaves the slot null or "-", group 12 is tried under the same rule.
                            this.fields[4] = (m.group(14) != null && ! "N/A".equalsIgnoreCase(m.group(14))) ? m.group(14) : this.fields[4];
                            if (this.fields[4] == null || this.fields[4].equalsIgnoreCase("-"))
                                this.fields[4] = (m.group(12) != null && ! "N/A".equalsIgnoreCase(m.group(12))) ? m.group(12) : this.fields[4];

                            this.fields[21] = (m.group(17) != null && ! "N/A".equalsIgnoreCase(m.group(17))) ? m.group(17) : this.fields[21];

                            if ("inbound".equalsIgnoreCase(m.group(13))) {
                                // Address slots accept a group only when GeneralUtil.isValidIP
                                // approves it, while the host slots check only for null and "N/A".
                                // A non-IP value can therefore still reach resolveHost while the
                                // address slot keeps its current value. "inbound" swaps groups 8
                                // and 9 between the first and second pair.
                                this.fields[5] = (GeneralUtil.isValidIP(m.group(9))) ? m.group(9) : this.fields[5];
                                this.fields[6] = (m.group(9) != null && ! "N/A".equalsIgnoreCase(m.group(9))) ? resolveHost(m.group(9)) : this.fields[6];
                                this.fields[7] = (GeneralUtil.isValidIP(m.group(8))) ? m.group(8) : this.fields[7];
                                this.fields[8] = (m.group(8) != null && ! "N/A".equalsIgnoreCase(m.group(8))) ? resolveHost(m.group(8)) : this.fields[8];
                            } else {
                                this.fields[5] = (GeneralUtil.isValidIP(m.group(8))) ? m.group(8) : this.fields[5];
                                this.fields[6] = (m.group(8) != null && ! "N/A".equalsIgnoreCase(m.group(8))) ? resolveHost(m.group(8)) : this.fields[6];
                                this.fields[7] = (GeneralUtil.isValidIP(m.group(9))) ? m.group(9) : this.fields[7];
                                this.fields[8] = (m.group(9) != null && ! "N/A".equalsIgnoreCase(m.group(9))) ? resolveHost(m.group(9)) : this.fields[8];
                            }
                            // Slot 15 always classifies group 9. Slot 29 prefers the direction
                            // word in group 13 and otherwise compares the final slots 5 and 7.
                            this.fields[15] = classifyIp(m.group(9));
                            this.fields[29] = (m.group(13) != null && ! "N/A".equalsIgnoreCase(m.group(13))) ? String.valueOf(parseTrafficDirection(m.group(13))) : String.valueOf(getTrafficDirection(this.fields[5], this.fields[7]));

                            emitSyslog(this.fields);
                        } else {
                            if (m.group(15) != null) {
                                if (LLogSubTypeToConvert.contains(subType.toLowerCase())) {
                                    ms = FortigateUTM.ContentImRegex_FmVer040001_CondEmail.matcher(m.group(15));
                                    if (ms.lookingAt()) {
                                        this.fields[5] = ms.group(4);
                                        this.fields[6] = (ms.group(4) != null && ! "N/A".equalsIgnoreCase(ms.group(4))) ? resolveHost(ms.group(4)) : this.fields[8];
                                        this.fields[7] = ms.group(5);
                                        this.fields[8] = (ms.group(5) != null && ! "N/A".equalsIgnoreCase(ms.group(5))) ? resolveHost(ms.group(5)) : this.fields[8];
                                        this.fields[4] = ms.group(6);
                                        // The sender and recipient slots accept only values that
                                        // GeneralUtil.isValidEmail approves. They must be final
                                        // before the next two lines, which replace the host slots
                                        // with extractDomain of each address unless that slot is
                                        // "-".
                                        this.fields[13] = (ms.group(8) != null && ! "N/A".equalsIgnoreCase(ms.group(8)) && GeneralUtil.isValidEmail(ms.group(8))) ? ms.group(8) : this.fields[13];
                                        this.fields[14] = (ms.group(9) != null && ! "N/A".equalsIgnoreCase(ms.group(9)) && GeneralUtil.isValidEmail(ms.group(9))) ? ms.group(9) : this.fields[14];
                                        this.fields[6] = (!"-".equals(this.fields[13])) ? extractDomain(this.fields[13]) : this.fields[6];
                                        this.fields[8] = (!"-".equals(this.fields[14])) ? extractDomain(this.fields[14]) : this.fields[8];
                                        this.fields[16] = ms.group(7);
                                        this.fields[21] = (ms.group(10) != null) ? ms.group(10) : this.fields[21];
                                    }
                                } else {
                                    ms = FortigateUTM.ContentImRegex_FmVer040001_CondWeb.matcher(m.group(15));
                                    if (ms.lookingAt()) {
                                        this.fields[5] = ms.group(4);
                                        this.fields[6] = (ms.group(4) != null && ! "N/A".equalsIgnoreCase(ms.group(4))) ? resolveHost(ms.group(4)) : this.fields[8];
                                        this.fields[7] = ms.group(5);
                                        this.fields[8] = (ms.group(5) != null && ! "N/A".equalsIgnoreCase(ms.group(5))) ? resolveHost(ms.group(5)) : this.fields[8];
                                        this.fields[4] = ms.group(6);
                                        this.fields[28] = (ms.group(9) != null) ? ms.group(9) : this.fields[28];
                                        this.fields[16] = ms.group(7);
                                        this.fields[17] = ms.group(8);
                                    }
                                }
                            }
                            // The report takes group 6 unless it is null or "N/A", and otherwise
                            // keeps the current slot 33. A result of "-" is then replaced by the
                            // first address. For example, group 6 "N/A" with slot 33 "-" ends as
                            // the value in slot 5.
                            report = (m.group(6) != null && ! "N/A".equalsIgnoreCase(m.group(6))) ? m.group(6) : this.fields[33];
                            this.fields[33] = ("-".equals(report)) ? this.fields[5] : report;
                            emitSyslog(this.fields);
                        }
                        break;
                    }
                    internalLoopCount++;
                }

                // This is reached with lookingAt false only when no pattern in the array matched.
                if (!lookingAt) {
                    throw new ParserException("Contentlog v040001 error", "con v=040001");
                }
            } else {
                // The other versions choose a layout by slot 24: im-all, ftp, or the combined web
                // and email pattern for every other subtype.
                if (this.fields[24].equalsIgnoreCase("im-all")) {
                    m = FortigateUTM.contentImRegex.matcher(this.detail);
                    if (m.lookingAt()) {
                        this.fields[3] = m.group(6);
                        this.fields[4] = (m.group(8) == null) ? this.fields[4] : m.group(8);
                        this.fields[5] = m.group(9);
                        this.fields[6] = resolveHost(m.group(9));
                        this.fields[33] = (m.group(4) != null && ! "N/A".equalsIgnoreCase(m.group(4))) ? m.group(4) : this.fields[6];
                        this.fields[7] = m.group(10);
                        this.fields[8] = resolveHost(m.group(10));
                        this.fields[15] = classifyIp(m.group(10));
                        this.fields[29] = String.valueOf(getTrafficDirection(m.group(9), m.group(10)));
                        // Slot 13 takes group 11 cut at its first semicolon, and only if that cut
                        // value passes isValidEmail. Slot 14 takes group 12 whole under the same
                        // check. For example, "abc;def" is tested and stored as "abc".
                        this.fields[13] = (m.group(11) == null) ? this.fields[13] : (GeneralUtil.isValidEmail(stripAfterSemicolon(m.group(11)))) ? stripAfterSemicolon(m.group(11)) : this.fields[13];
                        this.fields[14] = (m.group(12) == null) ? this.fields[14] : (GeneralUtil.isValidEmail(m.group(12))) ? m.group(12) : this.fields[14];
                        // Slot 31 becomes the millisecond gap from group 15 to group 16 when both
                        // are present. timeDifference returns "0" for text it cannot parse.
                        this.fields[31] = (m.group(15) == null || m.group(16) == null) ? this.fields[31] : timeDifference(m.group(15), m.group(16));
                        // buildExtras reads groups 6, 7, 11 and 12 of this same matcher. Its group
                        // numbers are therefore tied to the contentImRegex layout, and m must
                        // still hold this match when it is called.
                        this.fields[21] = buildExtras(m);

                        emitSyslog(this.fields);
                    } else throw new ParserException("im-all content error", "c1");

                } else if (this.fields[24].equals("ftp")) {
                    m = FortigateUTM.ftpRegex.matcher(this.rawLog);
                    String srcipstr;
                    String dstipstr;
                    if (m.lookingAt()) {
                        // The report keeps its current value when group 2 is null or "N/A"; there
                        // is no host fallback in this branch.
                        this.fields[33] = (m.group(2) != null && ! "N/A".equalsIgnoreCase(m.group(2))) ? m.group(2) : this.fields[33];
                        srcipstr = resolveHost(m.group(4));
                        this.fields[3] = this.fields[24];
                        this.fields[5] = m.group(4);
                        this.fields[6] = srcipstr;
                        dstipstr = resolveHost(m.group(5));
                        this.fields[7] = m.group(5);
                        this.fields[8] = dstipstr;
                        this.fields[29] = String.valueOf(getTrafficDirection(m.group(4), m.group(5)));
                        this.fields[15] = classifyIp(m.group(5));
                        this.fields[4] = m.group(6);
                        this.fields[16] = m.group(7);
                        this.fields[17] = m.group(8);

                        emitSyslog(this.fields);
                    } else throw new ParserException("ftp content error", "c1");
                } else {
                    // Web and email content share one pattern. Slot 3 is the lowercased subtype
                    // rather than a resolved protocol.
                    m = FortigateUTM.webemailContentLogRegex.matcher(this.detail);

                    if (m.lookingAt()) {
                        this.fields[3] = subType.toLowerCase();
                        String srcipstr = resolveHost(m.group(2));
                        this.fields[5] = m.group(2);
                        this.fields[6] = srcipstr;
                        this.fields[7] = m.group(3);
                        this.fields[8] = resolveHost(m.group(3));
                        this.fields[4] = m.group(4);
                        this.fields[16] = m.group(5);
                        this.fields[17] = (m.group(6) == null) ? this.fields[17] : m.group(6);
                        this.fields[21] = (m.group(7) == null) ? this.fields[21] : m.group(7);
                        // Slot 28 is derived from the text in slot 21, taking the part from the
                        // first space up to the first slash after it, or to the end when no slash
                        // follows the space, then trimming it. For example, "abc def/ghi" gives
                        // "def", "abc def" gives "def", and "a/b c" gives "c".
                        String urlstemp = this.fields[21];
                        if (urlstemp != null && !urlstemp.equals("-")) {
                            int endpoint;
                            if (urlstemp.indexOf("/") > -1) {
                                int tempindex = urlstemp.indexOf(" ");
                                if (urlstemp.indexOf("/") > tempindex) {
                                    endpoint = urlstemp.indexOf("/");
                                    urlstemp = urlstemp.substring(urlstemp.indexOf(" "), endpoint);
                                } else urlstemp = urlstemp.substring(urlstemp.indexOf(" "), urlstemp.length());
                            } else urlstemp = urlstemp.substring(urlstemp.indexOf(" "), urlstemp.length());

                            this.fields[28] = urlstemp.trim();
                        }
                        this.fields[13] = (m.group(8) == null) ? this.fields[13] : m.group(8);
                        this.fields[14] = (m.group(9) == null) ? this.fields[14] : m.group(9);
                        // Slot 21 is replaced by group 10 only when both slots 13 and 14 are
                        // non-empty and group 10 is present. Otherwise slot 21 keeps the text from
                        // group 7.
                        if (this.fields[13].length() > 0 && this.fields[14].length() > 0) {
                            if (m.group(10) != null) {
                                this.fields[21] = m.group(10);
                            }
                        }
                        this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));
                        this.fields[15] = classifyIp(m.group(3));
                        // The report falls back to slot 6, the resolved host of group 2.
                        this.fields[33] = (m.group(1) != null && ! "N/A".equalsIgnoreCase(m.group(1))) ? m.group(1) : this.fields[6];
                        // A status containing "virus" (case-sensitive) is rewritten to "blocked",
                        // and the original status text is kept in slot 20.
                        if (this.fields[4].indexOf("virus") != -1) {
                            this.fields[4] = "blocked";
                            this.fields[20] = m.group(4);
                        }

                        // For email subtypes, the host slots become the domains of the sender and
                        // recipient when those slots are not "-".
                        if (LLogSubTypeToConvert.contains(subType.toLowerCase())) {
                            this.fields[6] = (!"-".equals(this.fields[13])) ? extractDomain(this.fields[13]) : this.fields[6];
                            this.fields[8] = (!"-".equals(this.fields[14])) ? extractDomain(this.fields[14]) : this.fields[8];
                        }
                        emitSyslog(this.fields);
                    } else {
                        throw new ParserException("web email content error", "c1");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - VIRUS
     * <p/>
     * This method parses fortigate logs of type 'virus'.
     * For fmVersion = 040001, a separate regular expression is used to parse virus logs.
     *
     * @param subType
     */
    private void parseVirus(String subType) {
        Matcher m = null;
        String report = "";
        boolean lookingAt = false;

        try {
            // Version 040001 uses one virus pattern on detail. Most optional slots keep their
            // current values when the group is null or "N/A".
            if ("040001".equals(this.fmVersion)) {
                m = FortigateUTM.VirusRegex_FmVer040001.matcher(this.detail);
                if (m.lookingAt()) {
                    report = resolveField(m.group(18), true, resolveHost(m.group(4)));

                    this.fields[33] = report;
                    this.fields[24] = subType;
                    this.fields[5] = m.group(4);
                    this.fields[6] = resolveHost(m.group(4));
                    this.fields[11] = (m.group(6) != null && ! "N/A".equalsIgnoreCase(m.group(6))) ? m.group(6) : this.fields[11];
                    this.fields[12] = (m.group(7) != null && ! "N/A".equalsIgnoreCase(m.group(7))) ? m.group(7) : this.fields[12];
                    this.fields[7] = (m.group(5) != null && ! "N/A".equalsIgnoreCase(m.group(5))) ? m.group(5) : this.fields[7];
                    this.fields[8] = (m.group(5) != null && ! "N/A".equalsIgnoreCase(m.group(5))) ? resolveHost(m.group(5)) : this.fields[8];
                    this.fields[9] = (m.group(8) != null && ! "N/A".equalsIgnoreCase(m.group(8))) ? m.group(8) : this.fields[9];
                    this.fields[10] = (m.group(9) != null && ! "N/A".equalsIgnoreCase(m.group(9))) ? m.group(9) : this.fields[10];
                    this.fields[3] = m.group(3);
                    this.fields[4] = m.group(2);
                    // Slot 20 takes group 14 when it is usable and falls back to the subtype name
                    // itself.
                    this.fields[20] = (m.group(14) != null && ! "N/A".equalsIgnoreCase(m.group(14))) ? m.group(14) : subType;
                    this.fields[22] = (m.group(16) != null && ! "N/A".equalsIgnoreCase(m.group(16))) ? m.group(16) : this.fields[22];
                    this.fields[28] = (m.group(17) != null && ! "N/A".equalsIgnoreCase(m.group(17))) ? m.group(17) : this.fields[28];
                    this.fields[21] = m.group(1);
                    this.fields[15] = classifyIp(m.group(5));
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(4), m.group(5)));
                    this.fields[13] = (m.group(19) != null && ! "N/A".equalsIgnoreCase(m.group(19))) ? m.group(19) : this.fields[13];
                    this.fields[14] = (m.group(20) != null && ! "N/A".equalsIgnoreCase(m.group(20))) ? m.group(20) : this.fields[14];
                    emitSyslog(fields);
                } else throw new ParserException("virus parsing failed for FmVer040001", "v040001");
            } else {
                // oversize and filename share an ordered array of patterns with two mapped
                // layouts. Index 0 carries no port groups, and index 1 carries ports in groups 3
                // and 6. A match at any later index emits without mapping any groups.
                if (subType.equalsIgnoreCase("oversize") || subType.equalsIgnoreCase("filename")) {
                    int internalLoopCount = 0;
                    while (internalLoopCount < FortigateUTM.oversizeVirusRegex.length) {
                        m = FortigateUTM.oversizeVirusRegex[internalLoopCount].matcher(this.detail);
                        lookingAt = m.lookingAt();

                        if (lookingAt) {
                            if (internalLoopCount == 0) {
                                report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                                this.fields[33] = report;
                                this.fields[24] = subType;
                                this.fields[5] = m.group(2);
                                this.fields[6] = resolveHost(m.group(2));
                                this.fields[7] = m.group(3);
                                this.fields[8] = resolveHost(m.group(3));
                                this.fields[9] = (m.group(4) != null && ! "N/A".equalsIgnoreCase(m.group(4))) ? m.group(4) : this.fields[9];
                                this.fields[10] = (m.group(5) != null && ! "N/A".equalsIgnoreCase(m.group(5))) ? m.group(5) : this.fields[10];
                                this.fields[3] = m.group(6);
                                this.fields[4] = m.group(7);
                                this.fields[20] = subType;
                                this.fields[28] = m.group(8);
                                this.fields[21] = m.group(9);
                                this.fields[15] = classifyIp(m.group(3));
                                this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));

                            } else if (internalLoopCount == 1) {
                                report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                                this.fields[33] = report;
                                this.fields[24] = subType;
                                this.fields[5] = m.group(2);
                                this.fields[6] = resolveHost(m.group(2));
                                this.fields[11] = ((m.group(3) == null) ? this.fields[11] : m.group(3));
                                this.fields[9] = (m.group(4) != null && ! "N/A".equalsIgnoreCase(m.group(4))) ? m.group(4) : this.fields[9];
                                this.fields[7] = m.group(5);
                                this.fields[8] = resolveHost(m.group(5));
                                this.fields[12] = (m.group(6) == null) ? this.fields[12] : m.group(6);
                                this.fields[10] = (m.group(7) != null && ! "N/A".equalsIgnoreCase(m.group(7))) ? m.group(7) : this.fields[10];
                                this.fields[3] = m.group(8);
                                this.fields[4] = m.group(9);
                                this.fields[21] = (m.group(10) == null) ? this.fields[21] : m.group(10);
                                this.fields[28] = (m.group(11) == null) ? this.fields[28] : m.group(11);
                                // Slot 21 ends as the slot's text, a space and group 12 when the
                                // slot is not "-", or as group 12 alone when it is. A null group
                                // 12 counts as empty, so "abc" with a null group 12 gives "abc "
                                // with a trailing space.
                                report = (m.group(12) == null) ? "" : m.group(12);
                                this.fields[21] = (!"-".equalsIgnoreCase(this.fields[21])) ? this.fields[21] + " " + report : report;

                                this.fields[15] = classifyIp(m.group(5));
                                this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
                            }

                            emitSyslog(this.fields);
                            break;
                        }
                        internalLoopCount++;
                    }
                    if (!lookingAt) {
                        throw new ParserException("virus failed", "v1");
                    }
                } else {
                    // For infected, index 1 has a layout without port groups. Every other index,
                    // including 0, uses the fuller layout with ports in groups 3 and 6 and the
                    // appended text in group 14.
                    if (subType.equalsIgnoreCase("infected")) {
                        int internalLoopCount = 0;
                        while (internalLoopCount < FortigateUTM.infectedVirusRegex.length) {
                            m = FortigateUTM.infectedVirusRegex[internalLoopCount].matcher(this.detail);
                            lookingAt = m.lookingAt();

                            if (lookingAt) {
                                if (internalLoopCount == 1) {
                                    report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                                    this.fields[33] = report;
                                    this.fields[24] = subType;
                                    this.fields[5] = m.group(2);
                                    this.fields[6] = resolveHost(m.group(2));
                                    this.fields[9] = (m.group(4) == null) ? this.fields[9] : m.group(4);
                                    this.fields[7] = m.group(3);
                                    this.fields[8] = resolveHost(m.group(3));
                                    this.fields[10] = (m.group(5) == null) ? this.fields[10] : m.group(5);
                                    this.fields[3] = m.group(6);
                                    this.fields[4] = m.group(7);
                                    this.fields[21] = (m.group(8) == null) ? this.fields[21] : m.group(8);
                                    this.fields[20] = (m.group(9) == null) ? this.fields[20] : m.group(9);
                                    this.fields[28] = (m.group(10) == null) ? this.fields[28] : m.group(10);
                                    this.fields[22] = (m.group(11) == null) ? this.fields[22] : m.group(11);
                                    report = (m.group(12) == null) ? "" : m.group(12);
                                    this.fields[21] = (!"-".equalsIgnoreCase(this.fields[21])) ? this.fields[21] + " " + report : report;
                                    this.fields[15] = classifyIp(m.group(3));
                                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));
                                } else {
                                    // Same shape as index 1, shifted by two groups because of the
                                    // ports. The join rule for slot 21 is unchanged.
                                    report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                                    this.fields[33] = report;
                                    this.fields[24] = subType;
                                    this.fields[5] = m.group(2);
                                    this.fields[6] = resolveHost(m.group(2));
                                    this.fields[11] = (m.group(3) == null) ? this.fields[11] : m.group(3);
                                    this.fields[9] = (m.group(4) == null) ? this.fields[9] : m.group(4);
                                    this.fields[7] = m.group(5);
                                    this.fields[8] = resolveHost(m.group(5));
                                    this.fields[12] = (m.group(6) == null) ? this.fields[12] : m.group(6);
                                    this.fields[10] = (m.group(7) == null) ? this.fields[10] : m.group(7);
                                    this.fields[3] = m.group(8);
                                    this.fields[4] = m.group(9);
                                    this.fields[21] = (m.group(10) == null) ? this.fields[21] : m.group(10);
                                    this.fields[20] = (m.group(11) == null) ? this.fields[20] : m.group(11);
                                    this.fields[28] = (m.group(12) == null) ? this.fields[28] : m.group(12);
                                    this.fields[22] = (m.group(13) == null) ? this.fields[22] : m.group(13);
                                    report = (m.group(14) == null) ? "" : m.group(14);
                                    this.fields[21] = (!"-".equalsIgnoreCase(this.fields[21])) ? this.fields[21] + " " + report : report;
                                    this.fields[15] = classifyIp(m.group(5));
                                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
                                }
                                emitSyslog(this.fields);
                                break;
                            }
                            internalLoopCount++;
                        }
                        if (!lookingAt) {
                            throw new ParserException("infected virus failed", "v1");
                        }
                    } else {
                        // All other virus subtypes go through generalVirusCommonRegex, followed by
                        // a second pattern applied to its group 11.
                        m = FortigateUTM.generalVirusCommonRegex.matcher(this.detail);
                        if (m.lookingAt()) {
                            report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                            this.fields[33] = report;
                            this.fields[24] = subType;
                            this.fields[5] = m.group(2);
                            this.fields[6] = resolveHost(m.group(2));
                            this.fields[11] = (m.group(3) == null) ? this.fields[11] : m.group(3);
                            // Slot 7 prefers group 4. Only if that leaves "-" is group 6 tried.
                            // Slots 8, 15 and 29 are then derived from the final slot 7 rather
                            // than from a group.
                            this.fields[7] = (m.group(4) == null) ? this.fields[7] : m.group(4);
                            this.fields[9] = m.group(5);
                            this.fields[7] = (this.fields[7].equals("-")) ? ((m.group(6) == null) ? this.fields[7] : m.group(6)) : this.fields[7];
                            this.fields[8] = resolveHost(this.fields[7]);
                            this.fields[12] = (m.group(7) == null) ? this.fields[12] : m.group(7);
                            this.fields[10] = (m.group(8) == null) ? this.fields[10] : m.group(8);
                            this.fields[3] = m.group(9);
                            this.fields[4] = m.group(10);
                            this.fields[15] = classifyIp(this.fields[7]);
                            this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), this.fields[7]));
                            // Group 11 is parsed again with generalVirusSubRegex. The record is
                            // emitted only when that inner match succeeds; otherwise the method
                            // returns without emitting or storing the line.
                            String content = m.group(11);
                            Matcher msubtypeclone = FortigateUTM.generalVirusSubRegex.matcher(content);
                            if (msubtypeclone.lookingAt()) {
                                this.fields[13] = (msubtypeclone.group(1) == null) ? this.fields[13] : msubtypeclone.group(1);
                                this.fields[14] = (msubtypeclone.group(2) == null) ? this.fields[14] : msubtypeclone.group(2);
                                this.fields[20] = msubtypeclone.group(3);
                                this.fields[28] = (msubtypeclone.group(4) == null) ? this.fields[28] : msubtypeclone.group(4);
                                this.fields[21] = (msubtypeclone.group(5) == null) ? this.fields[21] : msubtypeclone.group(5);
                                // Slots 22 and 21 take groups 7 and 8 only if they are still "-"
                                // after the earlier assignments, so groups 4 and 5 of the inner
                                // match take precedence.
                                this.fields[22] = (this.fields[22].equals("-")) ? (msubtypeclone.group(7) == null) ? this.fields[22] : msubtypeclone.group(7) : this.fields[22];
                                this.fields[21] = (this.fields[21].equals("-")) ? (msubtypeclone.group(8) == null) ? this.fields[21] : msubtypeclone.group(8) : this.fields[21];
                                emitSyslog(this.fields);
                            }
                        } else {
                            throw new ParserException("virus failed", "v2");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - EMAIL-FILTER
     * <p/>
     * This method parses fortigate logs of type 'email-filter'.
     *
     * @param subType
     */
    private void parseEmailFilter(String subType) {
        Matcher m = null;
        String report = "";
        // Unlike the other sub-parsers, a pattern miss here calls storeUnparseableLog directly
        // rather than throwing. The catch stores the line without printing a trace.
        try {
            m = FortigateUTM.emailFilterRegex.matcher(this.detail);
            if (m.lookingAt()) {
                report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                this.fields[33] = report;
                this.fields[24] = subType;
                this.fields[5] = m.group(2);
                this.fields[11] = m.group(3);
                this.fields[9] = m.group(4);
                this.fields[7] = m.group(5);
                this.fields[12] = m.group(6);
                this.fields[10] = m.group(7);
                this.fields[3] = m.group(8);
                this.fields[4] = m.group(9);
                this.fields[13] = (m.group(10) != null && ! "N/A".equalsIgnoreCase(m.group(10))) ? m.group(10) : this.fields[13];
                // Each host slot comes from extractDomain of the matching email slot, or from
                // resolveHost of the address when that email slot is "-". Slots 13 and 14 must
                // therefore be final before these lines.
                this.fields[6] = ("-".equals(this.fields[13])) ? resolveHost(this.fields[5]) : extractDomain(this.fields[13]);
                this.fields[14] = (m.group(11) != null && ! "N/A".equalsIgnoreCase(m.group(11))) ? m.group(11) : this.fields[14];
                this.fields[8] = ("-".equals(this.fields[14])) ? resolveHost(this.fields[7]) : extractDomain(this.fields[14]);
                this.fields[21] = m.group(12);
                this.fields[15] = classifyIp(m.group(5));
                this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
                emitSyslog(fields);
            } else {
                storeUnparseableLog(this.deviceName, this.rawLog);
            }
        } catch (Exception ex) {
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - WEB-FILTER
     * <p/>
     * This method parses fortigate logs of type 'webfilter'.
     *
     * @param subType
     */
    private void parseWebFilter(String subType) {
        Matcher m = null;
        boolean lookingAt = false;
        String report = "";
        String urlstemp = "";
        String urlstemp2 = "";
        // set when the url part contains a path, so the description gets the full url appended
        boolean hasPath = false;
        try {
            // content uses an ordered array with two layouts. Index 0 has the addresses in groups
            // 2 and 3, and the other layout has them in groups 2 and 4 with ports beside them.
            if (subType.equalsIgnoreCase("content")) {
                int internalLoopCount = 0;
                while (internalLoopCount < FortigateUTM.contentWebfilterRegex.length) {

                    m = FortigateUTM.contentWebfilterRegex[internalLoopCount].matcher(this.detail);
                    lookingAt = m.lookingAt();

                    if (lookingAt) {
                        if (internalLoopCount == 0) {
                            report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                            this.fields[33] = report;
                            this.fields[24] = subType;
                            this.fields[5] = m.group(2);
                            this.fields[6] = resolveHost(m.group(2));
                            this.fields[7] = m.group(3);
                            this.fields[8] = resolveHost(m.group(3));
                            this.fields[15] = classifyIp(m.group(3));
                            this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));
                            this.fields[9] = (m.group(4) != null && ! "N/A".equalsIgnoreCase(m.group(4))) ? m.group(4) : this.fields[9];
                            this.fields[10] = (m.group(5) != null && ! "N/A".equalsIgnoreCase(m.group(5))) ? m.group(5) : this.fields[10];
                            this.fields[4] = m.group(7);
                            this.fields[3] = m.group(6);

                            // The URL group is cut at its first slash. For example, "abc/def/ghi"
                            // stores "abc" in slot 28, and slot 21 becomes the message followed by
                            // " (abc)".
                            urlstemp = m.group(8);
                            if (urlstemp.indexOf("/") > -1) {
                                urlstemp = urlstemp.substring(0, urlstemp.indexOf("/"));
                            }
                            this.fields[28] = urlstemp;
                            this.fields[21] = m.group(9) + " (" + urlstemp + ")";
                        } else {
                            report = resolveField(m.group(1), true, resolveHost(m.group(2)));
                            this.fields[33] = report;
                            this.fields[24] = subType;
                            this.fields[5] = m.group(2);
                            this.fields[6] = resolveHost(m.group(2));
                            this.fields[7] = m.group(4);
                            this.fields[8] = resolveHost(m.group(4));
                            this.fields[15] = classifyIp(m.group(4));
                            this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(4)));
                            this.fields[9] = (m.group(3) != null && ! "N/A".equalsIgnoreCase(m.group(3))) ? m.group(3) : this.fields[9];
                            this.fields[10] = (m.group(5) != null && ! "N/A".equalsIgnoreCase(m.group(5))) ? m.group(5) : this.fields[10];
                            this.fields[4] = m.group(6);
                            urlstemp = m.group(7);
                            if (urlstemp.indexOf("/") > -1) {
                                urlstemp = urlstemp.substring(0, urlstemp.indexOf("/"));
                            }
                            this.fields[28] = urlstemp;
                            this.fields[21] = m.group(8) + " (" + urlstemp + ")";
                        }
                        emitSyslog(this.fields);

                        break;
                    }

                    internalLoopCount++;
                }

                if (!lookingAt) {
                    throw new ParserException("content webfilter failed", "wf3");
                }
            } else if (subType.equalsIgnoreCase("urlfilter")) {
                // urlfilter, ftgd, ftgd_blk and cookiefilter/activexfilter each use one pattern.
                // The last three label slot 24 or reuse the shared URL-joining rule below.
                m = FortigateUTM.urlfilterWebfilterRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                    this.fields[24] = subType;
                    this.fields[33] = report;
                    this.fields[5] = m.group(2);
                    this.fields[6] = resolveHost(m.group(2));
                    this.fields[11] = m.group(3);
                    this.fields[7] = m.group(4);
                    this.fields[8] = resolveHost(m.group(4));
                    this.fields[12] = m.group(5);
                    this.fields[3] = m.group(6);

                    // urlstemp holds group 7 or "", and urlstemp2 holds group 8 or the current
                    // slot 28. Only when urlstemp2 contains a slash are slot 28 set to urlstemp
                    // and the message extended with both parts joined. For example, "abc" and "/x"
                    // give slot 28 "abc" and slot 21 "msg (abc/x)". Without a slash, slot 28 keeps
                    // its value and slot 21 is the message alone.
                    urlstemp = (m.group(7) == null) ? "" : m.group(7);
                    urlstemp2 = (m.group(8) == null) ? this.fields[28] : m.group(8);
                    if (urlstemp2.indexOf("/") > -1) {
                        this.fields[28] = urlstemp;
                        hasPath = true;
                    }
                    this.fields[4] = m.group(9);
                    if (hasPath && urlstemp != null)
                        this.fields[21] = m.group(10) + " (" + urlstemp + urlstemp2 + ")";
                    else this.fields[21] = m.group(10);
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(4)));
                    this.fields[15] = classifyIp(m.group(4));

                    emitSyslog(this.fields);
                } else throw new ParserException("urlfilter failed", "wf2");
            } else if (subType.equalsIgnoreCase("ftgd")) {
                // ftgd records are labeled urlfilter in slot 24, and group 9 goes to slot 32,
                // which the app-ctrl path also fills.
                m = FortigateUTM.ftgdFilterWebfilterRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                    this.fields[24] = "urlfilter";
                    this.fields[33] = report;
                    this.fields[5] = m.group(2);
                    this.fields[6] = resolveHost(m.group(2));
                    this.fields[11] = m.group(3);
                    this.fields[9] = m.group(4);
                    this.fields[7] = m.group(5);
                    this.fields[8] = resolveHost(m.group(5));
                    this.fields[12] = m.group(6);
                    this.fields[10] = m.group(7);
                    this.fields[3] = m.group(8);
                    this.fields[32] = m.group(9);

                    // Both URL parts are trimmed and lose one trailing double quote before the
                    // slash test. For example, "abc\"" becomes "abc". The joining rule is then the
                    // same as for urlfilter.
                    urlstemp = (m.group(10) == null) ? "" : m.group(10).trim();
                    if (urlstemp.endsWith("\"")) {
                        urlstemp = urlstemp.substring(0, urlstemp.length() - 1);
                    }

                    urlstemp2 = (m.group(12) == null) ? this.fields[28] : m.group(12).trim();

                    if (urlstemp2.endsWith("\"")) {
                        urlstemp2 = urlstemp2.substring(0, urlstemp2.length() - 1);
                    }

                    if (urlstemp2.indexOf("/") > -1) {
                        this.fields[28] = urlstemp;
                        hasPath = true;
                    }
                    this.fields[4] = m.group(11);

                    if (hasPath && urlstemp != null)
                        this.fields[21] = m.group(13) + " (" + urlstemp + urlstemp2 + ")";
                    else this.fields[21] = m.group(13);
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
                    this.fields[15] = classifyIp(m.group(5));

                    emitSyslog(this.fields);
                } else throw new ParserException("ftgdfilter failed", "wf2");
            } else if (subType.equalsIgnoreCase("ftgd_blk")) {
                // ftgd_blk records are also labeled urlfilter. The report falls back to the
                // resolved host of group 2.
                m = FortigateUTM.ftgd_blkRegex_fwver040001.matcher(this.detail);
                if (m.lookingAt()) {

                    this.fields[24] = "urlfilter";
                    this.fields[5] = m.group(2);
                    this.fields[6] = resolveHost(m.group(2));
                    this.fields[33] = (m.group(1) != null && ! "N/A".equalsIgnoreCase(m.group(1))) ? m.group(1) : this.fields[6];
                    this.fields[11] = m.group(3);
                    this.fields[9] = m.group(4);
                    this.fields[7] = m.group(5);
                    this.fields[8] = resolveHost(m.group(5));
                    this.fields[15] = classifyIp(m.group(5));
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
                    this.fields[12] = m.group(6);
                    this.fields[10] = m.group(7);
                    this.fields[3] = resolveProtocol(m.group(8));
                    // Slot 28 is set to group 9 before urlstemp2 is chosen. When group 13 is null,
                    // the slash test therefore examines group 9 itself. Only urlstemp2 has its
                    // trailing quote removed.
                    this.fields[28] = m.group(9);
                    this.fields[4] = m.group(11);

                    urlstemp = (m.group(9) == null) ? "" : m.group(9).trim();
                    urlstemp2 = (m.group(13) == null) ? this.fields[28] : m.group(13).trim();
                    if (urlstemp2.endsWith("\"")) {
                        urlstemp2 = urlstemp2.substring(0, urlstemp2.length() - 1);
                    }
                    if (urlstemp2.indexOf("/") > -1) {
                        this.fields[28] = urlstemp;
                        hasPath = true;
                    }

                    if (hasPath && urlstemp != null)
                        this.fields[21] = m.group(14) + " (" + urlstemp + urlstemp2 + ")";
                    else this.fields[21] = m.group(14);

                    emitSyslog(this.fields);
                } else throw new ParserException("ftgd_blk failed", "wf3");
            } else if (subType.equalsIgnoreCase("cookiefilter") || subType.equalsIgnoreCase("activexfilter")) {
                // cookiefilter and activexfilter share one pattern and keep their own subtype in
                // slot 24.
                m = FortigateUTM.cookiefilterRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    this.fields[24] = subType;
                    this.fields[5] = m.group(2);
                    this.fields[6] = resolveHost(m.group(2));
                    this.fields[33] = (m.group(1) != null && ! "N/A".equalsIgnoreCase(m.group(1))) ? m.group(1) : this.fields[6];
                    this.fields[11] = m.group(3);
                    this.fields[9] = m.group(4);
                    this.fields[7] = m.group(5);
                    this.fields[8] = resolveHost(m.group(5));
                    this.fields[15] = classifyIp(m.group(5));
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(5)));
                    this.fields[12] = m.group(6);
                    this.fields[10] = m.group(7);
                    this.fields[3] = resolveProtocol(m.group(8));
                    // Slot 28 starts as group 11, and urlstemp2 is also group 11 with any trailing
                    // quote removed. When that contains a slash, slot 28 is replaced by the
                    // trimmed group 9 and the message gets both parts.
                    this.fields[28] = m.group(11);
                    this.fields[4] = m.group(10);

                    urlstemp = (m.group(9) == null) ? "" : m.group(9).trim();
                    urlstemp2 = (m.group(11) == null) ? this.fields[28] : m.group(11).trim();
                    if (urlstemp2.endsWith("\"")) {
                        urlstemp2 = urlstemp2.substring(0, urlstemp2.length() - 1);
                    }
                    if (urlstemp2.indexOf("/") > -1) {
                        this.fields[28] = urlstemp;
                        hasPath = true;
                    }

                    if (hasPath && urlstemp != null)
                        this.fields[21] = m.group(12) + " (" + urlstemp + urlstemp2 + ")";
                    else this.fields[21] = m.group(12);

                    emitSyslog(this.fields);
                } else throw new ParserException(subType + " failed", "wf3");
            } else throw new ParserException("webfilter failed", "wf1");

        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - IM
     * <p/>
     * This method parses fortigate logs of type 'im'
     *
     * @param subType
     */
    private void parseIm(String subType) {
        Matcher m;
        String report = "";
        try {
            // The single IM pattern runs on detail. The report falls back to the resolved host of
            // group 5.
            m = FortigateUTM.imRegex.matcher(this.detail);
            if (m.lookingAt()) {
                report = resolveField(m.group(1), true, resolveHost(m.group(5)));

                this.fields[24] = subType;
                this.fields[33] = report;
                this.fields[3] = resolveProtocol(m.group(2));
                this.fields[4] = m.group(4);
                this.fields[5] = m.group(5);
                this.fields[6] = resolveHost(m.group(5));
                this.fields[7] = (m.group(6) == null) ? this.fields[7] : m.group(6);
                // The destination host, class and direction are filled only when slot 7 is longer
                // than two characters. A short value such as "-" leaves slots 8, 15 and 29 at
                // their current values.
                if (this.fields[7].length() > 2) {
                    this.fields[8] = resolveHost(m.group(6));
                    this.fields[15] = classifyIp(m.group(6));
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(5), m.group(6)));
                }
                emitSyslog(this.fields);
            } else throw new ParserException("im failed", "im1");
        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - IPS
     * <p/>
     * This method parses fortigate logs of type 'ips' and 'ids'
     *
     * @param subtype
     */
    private void parseAttack(String subtype) {
        Matcher m = null;
        String srcip = "";
        String dstip = "";
        try {
            // Each of the three layouts fills only the address, port, status and signature slots.
            // The shared tail after the branches derives subtype, hosts, direction and class from
            // the final slots 5 and 7.
            if ("040001".equals(this.fmVersion)) {
                m = FortigateUTM.IPSRegex_V040001.matcher(this.detail);
                if (m.lookingAt()) {
                    srcip = m.group(2);
                    dstip = m.group(3);
                    m.group(14);
                    this.fields[25] = m.group(12);
                    this.fields[5] = srcip;
                    this.fields[7] = dstip;
                    this.fields[9] = m.group(4);
                    this.fields[10] = m.group(5);
                    this.fields[4] = m.group(7);
                    this.fields[3] = resolveProtocol(m.group(8));
                    this.fields[22] = m.group(13);
                    this.fields[21] = (m.group(15) == null) ? this.fields[21] : m.group(15);
                    this.fields[25] = (m.group(12) != null && ! "N/A".equalsIgnoreCase(m.group(12))) ? m.group(12) : this.fields[25];

                } else throw new ParserException("attack for fmversion=040001 failed", "att3");
            } else {
                // Other versions accept only the signature and anomaly subtypes (any case). Any
                // other subtype throws and is stored raw.
                if (subtype.equalsIgnoreCase("signature")) {
                    m = FortigateUTM.signatureIDSRegex.matcher(this.detail);
                    if (m.lookingAt()) {
                        this.fields[25] = m.group(1);
                        this.fields[5] = m.group(2);
                        this.fields[7] = m.group(3);
                        this.fields[11] = (m.group(4) == null) ? this.fields[11] : m.group(4);
                        this.fields[12] = (m.group(5) != null && ! "N/A".equalsIgnoreCase(m.group(5))) ? m.group(5) : this.fields[12];
                        this.fields[9] = (m.group(6) != null && ! "N/A".equalsIgnoreCase(m.group(6))) ? m.group(6) : this.fields[9];
                        this.fields[10] = (m.group(7) != null && ! "N/A".equalsIgnoreCase(m.group(7))) ? m.group(7) : this.fields[10];
                        this.fields[4] = m.group(8);
                        this.fields[3] = resolveProtocol(m.group(9));
                        this.fields[22] = (m.group(11) == null) ? this.fields[22] : m.group(11);
                        this.fields[21] = (m.group(12) == null) ? this.fields[21] : m.group(12);
                        // Slots 21 and 22 take their first group when it is present and switch to
                        // a second group only while the slot still reads "-". For example, group
                        // 12 null with group 13 "abc" gives "abc" when the default was "-".
                        this.fields[21] = (this.fields[21].equals("-")) ? (m.group(13) == null) ? this.fields[21] : m.group(13) : this.fields[21];
                        this.fields[22] = (this.fields[22].equals("-")) ? ((m.group(14) == null) ? this.fields[22] : m.group(14)) : this.fields[22];
                        this.fields[6] = resolveHost(m.group(2));
                        this.fields[8] = resolveHost(m.group(3));
                        this.fields[15] = classifyIp(m.group(3));
                        this.fields[29] = String.valueOf(getTrafficDirection(m.group(2), m.group(3)));
                    } else throw new ParserException("signature attack failed", "att1");
                } else if (subtype.equalsIgnoreCase("anomaly")) {
                    m = FortigateUTM.anomalyIDSRegex.matcher(this.detail);
                    if (m.lookingAt()) {
                        this.fields[25] = m.group(1);
                        this.fields[5] = m.group(2);
                        this.fields[7] = m.group(3);
                        this.fields[9] = m.group(4);
                        this.fields[10] = m.group(5);
                        this.fields[4] = m.group(6);
                        this.fields[3] = resolveProtocol(m.group(7));
                        this.fields[22] = (m.group(9) == null) ? this.fields[22] : m.group(9);
                        this.fields[21] = (m.group(10) == null) ? this.fields[21] : m.group(10);
                        this.fields[21] = (this.fields[21].equals("-")) ? (m.group(11) == null) ? this.fields[21] : m.group(11) : this.fields[21];
                        this.fields[22] = (this.fields[22].equals("-")) ? ((m.group(12) == null) ? this.fields[22] : m.group(12)) : this.fields[22];

                    } else throw new ParserException("anomaly attack failed", "att2");

                } else throw new ParserException("unknown attack subtype", "att1");
            }

            // This shared tail runs for every matched layout. It recomputes slots 6, 8, 15 and 29
            // from the final slots 5 and 7, so the lookups the signature branch already made are
            // repeated with the same inputs.
            this.fields[24] = subtype;
            this.fields[6] = resolveHost(this.fields[5]);
            this.fields[8] = resolveHost(this.fields[7]);
            this.fields[29] = String.valueOf(getTrafficDirection(this.fields[5], this.fields[7]));
            this.fields[15] = classifyIp(this.fields[7]);
            emitSyslog(this.fields);

        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - DLP
     * <p/>
     * This method parses fortigate logs of type 'dlp'
     *
     * @param subType
     */
    private void parseDlp(String subType) {
        Matcher m = null;
        try {
            // Slot 23 starts as contentlog and becomes emailfilter when the resolved protocol in
            // slot 24 is smtp, pop3 or imap. Slot 3 later receives the raw protocol group.
            if ("040001".equals(this.fmVersion)) {
                m = FortigateUTM.dlpRegex_Fwver040001.matcher(this.detail);
                if (m.lookingAt()) {
                    this.fields[23] = "contentlog";
                    this.fields[24] = resolveProtocol(m.group(13));
                    if (LLogSubTypeToConvert.contains(this.fields[24].toLowerCase()))
                        this.fields[23] = "emailfilter";
                    this.fields[5] = m.group(7);
                    this.fields[6] = resolveHost(m.group(7));
                    // Slot 8 is resolved directly from group 10 before slot 7 is assigned, so the
                    // order of these two lines does not matter.
                    this.fields[8] = resolveHost(m.group(10));
                    this.fields[4] = m.group(14);
                    this.fields[11] = m.group(8);
                    this.fields[9] = m.group(9);
                    this.fields[7] = m.group(10);
                    this.fields[12] = m.group(11);
                    this.fields[10] = m.group(12);
                    this.fields[13] = (m.group(17) != null && ! "N/A".equalsIgnoreCase(m.group(17))) ? m.group(17) : this.fields[13];
                    this.fields[14] = (m.group(18) != null && ! "N/A".equalsIgnoreCase(m.group(18))) ? m.group(18) : this.fields[14];

                    this.fields[3] = m.group(13);

                    // For email protocols, the host slots are replaced by the domains of the
                    // sender and recipient unless those slots are "-".
                    if (LLogSubTypeToConvert.contains(this.fields[24].toLowerCase())) {
                        this.fields[23] = "emailfilter";
                        this.fields[6] = (!"-".equals(this.fields[13])) ? extractDomain(this.fields[13]) : this.fields[6];
                        this.fields[8] = (!"-".equals(this.fields[14])) ? extractDomain(this.fields[14]) : this.fields[8];
                    }
                    // temlog collects slot 28 and group 16 for the message suffix. A slot 28 of
                    // "N/A" becomes "-" and adds nothing. For example, slot 28 "abc" and group 16
                    // "/p" followed by a quote give temlog "abc/p", with the quote removed from
                    // group 16 alone.
                    String temlog = "";
                    this.fields[28] = (m.group(15) == null) ? this.fields[28] : m.group(15);
                    if (this.fields[28].equals("N/A"))
                        this.fields[28] = "-";
                    else temlog = this.fields[28];

                    if (m.group(16) != null && !m.group(16).equals("N/A")) {
                        if (m.group(16).endsWith("\"")) {
                            temlog = temlog + m.group(16).substring(0, m.group(16).length() - 1);
                        } else temlog = temlog + m.group(16);
                    }
                    this.fields[21] = m.group(19);

                    // An empty or "N/A" temlog leaves slot 21 as group 19 alone; the empty
                    // statement is the no-op arm. Otherwise the suffix " (temlog)" is appended.
                    if ("".equals(temlog) || "N/A".equalsIgnoreCase(temlog))
                        ;
                    else this.fields[21] = this.fields[21] + " (" + temlog + ")";
                    this.fields[29] = String.valueOf(getTrafficDirection(m.group(7), m.group(10)));
                    this.fields[15] = classifyIp(m.group(10));

                    // The report falls back to the raw address in group 7 rather than to a
                    // resolved host.
                    this.fields[33] = resolveField(m.group(5), true, m.group(7));

                    emitSyslog(this.fields);
                } else throw new ParserException("dlp failed for fwversion=040001", "dlp1");
            } else {
                // Other versions use dlpRegex with the protocol in group 9 and the message in
                // group 15.
                m = FortigateUTM.dlpRegex.matcher(this.detail);
                if (m.lookingAt()) {
                    this.fields[23] = "contentlog";
                    this.fields[24] = resolveProtocol(m.group(9));
                    if (LLogSubTypeToConvert.contains(this.fields[24].toLowerCase()))
                        this.fields[23] = "emailfilter";
                    this.fields[21] = m.group(15);
                    this.fields[11] = m.group(4);
                    this.fields[9] = m.group(5);
                    this.fields[12] = m.group(7);
                    this.fields[10] = m.group(8);
                    // The ftp arm sets addresses, direction, class and report but leaves the
                    // status, URL and email slots at their current values.
                    if (this.fields[24].equalsIgnoreCase("ftp")) {
                        this.fields[3] = this.fields[24];
                        this.fields[5] = m.group(3);
                        this.fields[6] = resolveHost(m.group(3));
                        this.fields[7] = m.group(6);
                        this.fields[8] = resolveHost(m.group(6));
                        this.fields[29] = String.valueOf(getTrafficDirection(m.group(3), m.group(6)));
                        this.fields[15] = classifyIp(m.group(6));
                        this.fields[33] = m.group(3);
                        emitSyslog(this.fields);
                    } else {
                        this.fields[3] = m.group(9);

                        this.fields[5] = m.group(3);
                        this.fields[6] = resolveHost(m.group(3));
                        this.fields[7] = m.group(6);
                        this.fields[8] = resolveHost(m.group(6));
                        this.fields[4] = m.group(10);
                        String temlog = "";
                        this.fields[28] = (m.group(11) == null) ? this.fields[28] : m.group(11);
                        if (this.fields[28].equals("N/A"))
                            this.fields[28] = "-";
                        else temlog = this.fields[28];

                        // Here group 12 is appended first, and a trailing double quote is then
                        // removed once from the joined text. A quote on slot 28 is therefore left
                        // in place when group 12 is absent or "N/A", and is removed only when it
                        // ends the joined text.
                        if (m.group(12) != null && !m.group(12).equals("N/A"))
                            temlog = temlog + m.group(12);
                        this.fields[21] = m.group(15);
                        if (!"".equals(temlog)) {
                            if (temlog.endsWith("\""))
                                temlog = temlog.substring(0, temlog.length() - 1);
                            this.fields[21] = this.fields[21] + " (" + temlog + ")";
                        }
                        // An "N/A" sender or recipient is normalized to "-" after the null
                        // fallback.
                        this.fields[13] = (m.group(13) == null) ? this.fields[13] : m.group(13);
                        if (this.fields[13].equals("N/A"))
                            this.fields[13] = "-";
                        this.fields[14] = (m.group(14) == null) ? this.fields[14] : m.group(14);
                        if (this.fields[14].equals("N/A"))
                            this.fields[14] = "-";

                        this.fields[29] = String.valueOf(getTrafficDirection(m.group(3), m.group(6)));
                        this.fields[15] = classifyIp(m.group(6));
                        // The report is the raw source address from group 3.
                        this.fields[33] = m.group(3);

                        emitSyslog(this.fields);
                    }
                } else throw new ParserException("dlp failed", "dlp1");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - APP-CTRL
     * <p/>
     * This method parses fortigate logs of type 'app-ctrl'
     *
     * @param subType
     */
    private void parseAppCtrl(String subType) {
        Matcher m;
        String report = "";

        try {
            m = FortigateUTM.appCtrlRegex.matcher(this.detail);

            if (m.lookingAt()) {
                report = resolveField(m.group(1), true, resolveHost(m.group(2)));

                this.fields[24] = subType;
                this.fields[33] = report;
                this.fields[3] = resolveProtocol(m.group(10));
                this.fields[4] = m.group(13);
                // Every address, port and name slot keeps its current value when its group is null
                // or "N/A" in any case. Host slots are resolved only from a usable group.
                this.fields[5] = (m.group(2) == null || "N/A".equalsIgnoreCase(m.group(2))) ? this.fields[5] : m.group(2);
                this.fields[6] = (m.group(2) == null || "N/A".equalsIgnoreCase(m.group(2))) ? this.fields[6] : resolveHost(m.group(2));
                this.fields[7] = (m.group(5) == null || "N/A".equalsIgnoreCase(m.group(5))) ? this.fields[7] : m.group(5);
                this.fields[8] = (m.group(5) == null || "N/A".equalsIgnoreCase(m.group(5))) ? this.fields[8] : resolveHost(m.group(5));
                this.fields[9] = (m.group(4) == null || "N/A".equalsIgnoreCase(m.group(4))) ? this.fields[9] : m.group(4);
                this.fields[10] = (m.group(7) == null || "N/A".equalsIgnoreCase(m.group(7))) ? this.fields[10] : m.group(7);
                this.fields[11] = (m.group(3) == null || "N/A".equalsIgnoreCase(m.group(3))) ? this.fields[11] : m.group(3);
                this.fields[12] = (m.group(6) == null || "N/A".equalsIgnoreCase(m.group(6))) ? this.fields[12] : m.group(6);
                this.fields[32] = (m.group(11) == null || "N/A".equalsIgnoreCase(m.group(11))) ? this.fields[32] : m.group(11);
                this.fields[21] = m.group(12);
                this.fields[4] = m.group(13);
                // The sender and recipient slots also require GeneralUtil.isValidEmail to approve
                // the value.
                this.fields[13] = (m.group(8) == null || "N/A".equalsIgnoreCase(m.group(8)) || !GeneralUtil.isValidEmail(m.group(8))) ? this.fields[13] : m.group(8);
                this.fields[14] = (m.group(9) == null || "N/A".equalsIgnoreCase(m.group(9)) || !GeneralUtil.isValidEmail(m.group(9))) ? this.fields[14] : m.group(9);
                // Direction is computed from the final slots 5 and 7, so it reflects any fallback
                // to their earlier values.
                this.fields[29] = String.valueOf(getTrafficDirection(this.fields[5], this.fields[7]));
                // When group 8 holds a semicolon after its first character, slot 13 is overwritten
                // with the text before the first semicolon, without the email check above. For
                // example, "abc;def" gives "abc". A leading semicolon at index 0 does not trigger
                // this.
                if (m.group(8) != null && m.group(8).indexOf(";") > 0) {
                    String[] temaddress = m.group(8).split(";");
                    this.fields[13] = temaddress[0];
                }

                emitSyslog(this.fields);

            } else throw new ParserException("App-Ctrl failed", "App-Ctrl");

        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Parser for fortigate logs listed under category type - VOIP
     * <p/>
     * This method parses fortigate logs of type 'voip'
     *
     * @param subType
     */
    private void parseVoip(String subType) {
        Matcher m;
        String srcipstr = "";
        String dstipstr = "";
        try {
            // The VOIP path fills only protocol, status, both addresses and hosts, direction and
            // class. The report slot 33 keeps its default.
            m = FortigateUTM.voipRegex.matcher(this.detail);
            if (m.lookingAt()) {
                this.fields[24] = subType.toLowerCase();
                this.fields[3] = resolveProtocol(m.group(1));
                this.fields[4] = m.group(3);
                this.fields[5] = m.group(6);
                srcipstr = this.fields[5];
                this.fields[6] = resolveHost(srcipstr);
                this.fields[7] = m.group(7);
                dstipstr = this.fields[7];
                this.fields[8] = resolveHost(dstipstr);
                this.fields[29] = String.valueOf(getTrafficDirection(srcipstr, dstipstr));
                this.fields[15] = classifyIp(dstipstr);
                emitSyslog(this.fields);
            } else {
                throw new ParserException("voip failed", "voip1");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            storeUnparseableLog(this.deviceName, this.rawLog);
        }
    }

    /**
     * Accessory method resolve the value to be assigned to a field.
     *
     * @param dfault Default value.
     * @param ip     flag to determine 'IP' value check.
     * @param setter Value to be assigned.
     * @return Assigns the final value.*
     */
    private String resolveField(String dfault, boolean ip, String setter) {
        // With ip=false the setter is ignored: a null, empty or "N/A" dfault becomes the current
        // slot 33, or "-" when slot 33 is empty. With ip=true, a null or "N/A" dfault becomes
        // setter when setter is non-null, and an empty dfault is returned unchanged. For example,
        // (null, false, x) with an empty slot 33 gives "-", and ("N/A", true, "abc") gives "abc".
        // Both tests are case-sensitive.
        if (!ip) {
            if (dfault == null || dfault.equals("N/A") || dfault.length() == 0) {
                if (this.fields[33].length() == 0)
                    dfault = "-";
                else dfault = this.fields[33];
            }
        } else {
            // When setter is null, a null dfault is returned as null.
            if ((dfault == null || dfault.equals("N/A")) && setter != null) {
                dfault = setter;
            }
        }
        return dfault;
    }

    /**
     * Returns the text before the first semicolon, or the whole text when there is none. For
     * example, "abc;def;ghi" gives "abc" and ";abc" gives "". Null input gives "-".
     */
    private String stripAfterSemicolon(String matched) {
        if (matched != null) {
            if (matched.indexOf(";") != -1) {
                matched = matched.substring(0, matched.indexOf(";"));
            }
        } else {
            matched = "-";
        }
        return matched;
    }

    /**
     * Parses both values with the pattern yyyy-MM-dd HH:mm:ss in the JVM default time zone and
     * returns time2 minus time1 in milliseconds as a string. Two values five seconds apart give
     * "5000", and a reversed pair gives "-5000". Any parse failure or null input gives "0".
     */
    private String timeDifference(String time1, String time2) {
        String tim = "";
        Date d1 = null;
        Date d2 = null;
        long diff = 0;
        // A new SimpleDateFormat is built on each call because instances of that class are not
        // thread-safe. DateFormat.parse reads from the start of the text and accepts trailing
        // characters after a full match.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d1 = format.parse(time1);
            d2 = format.parse(time2);
            // The difference is taken from the Date values, so it counts milliseconds and is
            // negative when time2 is earlier.
            diff = d2.getTime() - d1.getTime();
            tim = String.valueOf(diff);
        } catch (Exception e) {
            tim = String.valueOf(0);
        }
        return tim;
    }

    /**
     * Builds a summary of protocol, kind, local and remote from groups 6, 7, 11 and 12 of an
     * im-all match. The local part is cut at its first semicolon.
     */
    private String buildExtras(Matcher matchers) {
        StringBuffer buff = new StringBuffer();

        // The order is fixed, and each part but remote ends with a space. For example, groups
        // "tcp", null, "abc;def" and "xyz" give "proto=tcp local=abc remote=xyz". With only group
        // 6 present a trailing space remains, and with none present the result is "".
        if (matchers.group(6) != null) {
            buff.append("proto=");
            buff.append(matchers.group(6) + " ");
        }
        if (matchers.group(7) != null) {
            buff.append("kind=");
            buff.append(matchers.group(7) + " ");
        }
        if (matchers.group(11) != null) {
            buff.append("local=");
            buff.append(stripAfterSemicolon(matchers.group(11)) + " ");
        }
        if (matchers.group(12) != null) {
            buff.append("remote=");
            buff.append(matchers.group(12));
        }

        return buff.toString();
    }

}
