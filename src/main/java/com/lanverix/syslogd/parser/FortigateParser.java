/*
 * Parses one firewall syslog line of key=value pairs into a fixed array of string slots and hands
 * the array to emitSyslog, or passes the raw line to storeUnparseableLog when parsing fails.
 * parse2 fills the common slots (timestamp, the priority pair, source name, raw line and type) and
 * then dispatches on the type value to one per-type method. Each per-type method walks a static
 * key-to-slot map, pulls values with extractValueOrDash, strips double quotes, and fills the host,
 * address-class and direction slots through inherited helpers. Content logs are cut out by
 * character position instead. A ParserException, or an index or number failure, ends in
 * storeUnparseableLog rather than an emitted record.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.exception.ParserException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Each instance holds one line and one result array, so each line needs a new parser; parse2 is
 * the entry point, and the private methods all read logLine and write fields.
 */
public class FortigateParser extends Parser {
    /**
     * Maps a log key to the slot in fields that receives its value; all seven maps are filled once
     * in the static block and only read afterwards. HashMap iteration order is unspecified, but
     * within each map every key targets a different slot, so the order does not change the result.
     */
    private static HashMap trafficFieldIndexes = new HashMap();

    private static HashMap eventFieldIndexes = new HashMap();

    private static HashMap virusFieldIndexes = new HashMap();

    private static HashMap imFieldIndexes = new HashMap();

    private static HashMap webFilterFieldIndexes = new HashMap();

    private static HashMap ipsFieldIndexes = new HashMap();

    private static HashMap emailFilterFieldIndexes = new HashMap();

    static {
        // Slot numbers line up with the constants in IssParser, for example 24 subtypeIndex, 5
        // srcIndex and 28 urlIndex. The im map puts laddr and raddr into slots 5 and 7, the slots
        // the other types use for src and dst.
        trafficFieldIndexes.put("subtype", 24);
        trafficFieldIndexes.put("proto", 3);
        trafficFieldIndexes.put("status", 4);
        trafficFieldIndexes.put("src", 5);
        trafficFieldIndexes.put("src_port", 11);
        trafficFieldIndexes.put("src_int", 9);
        trafficFieldIndexes.put("dst", 7);
        trafficFieldIndexes.put("dst_port", 12);
        trafficFieldIndexes.put("dst_int", 10);
        trafficFieldIndexes.put("sent", 16);
        trafficFieldIndexes.put("rcvd", 17);
        trafficFieldIndexes.put("sent_pkt", 18);
        trafficFieldIndexes.put("rcvd_pkt", 19);
        eventFieldIndexes.put("subtype", 24);
        eventFieldIndexes.put("msg", 21);
        eventFieldIndexes.put("status", 4);
        virusFieldIndexes.put("subtype", 24);
        virusFieldIndexes.put("src", 5);
        virusFieldIndexes.put("dst", 7);
        virusFieldIndexes.put("src_int", 9);
        virusFieldIndexes.put("dst_int", 10);
        virusFieldIndexes.put("status", 4);
        virusFieldIndexes.put("url", 28);
        virusFieldIndexes.put("ref", 22);
        virusFieldIndexes.put("msg", 21);
        virusFieldIndexes.put("virus", 20);
        virusFieldIndexes.put("service", 3);
        imFieldIndexes.put("subtype", 24);
        imFieldIndexes.put("proto", 3);
        imFieldIndexes.put("laddr", 5);
        imFieldIndexes.put("raddr", 7);
        imFieldIndexes.put("local", 13);
        webFilterFieldIndexes.put("subtype", 24);
        webFilterFieldIndexes.put("src", 5);
        webFilterFieldIndexes.put("dst", 7);
        webFilterFieldIndexes.put("src_int", 9);
        webFilterFieldIndexes.put("dst_int", 10);
        webFilterFieldIndexes.put("sport", 11);
        webFilterFieldIndexes.put("dport", 12);
        webFilterFieldIndexes.put("status", 4);
        ipsFieldIndexes.put("subtype", 24);
        ipsFieldIndexes.put("attack_id", 25);
        ipsFieldIndexes.put("src", 5);
        ipsFieldIndexes.put("dst", 7);
        ipsFieldIndexes.put("src_port", 11);
        ipsFieldIndexes.put("dst_port", 12);
        ipsFieldIndexes.put("src_int", 9);
        ipsFieldIndexes.put("dst_int", 10);
        ipsFieldIndexes.put("status", 4);
        ipsFieldIndexes.put("proto", 3);
        emailFilterFieldIndexes.put("subtype", 24);
        emailFilterFieldIndexes.put("src", 5);
        emailFilterFieldIndexes.put("dst", 7);
        emailFilterFieldIndexes.put("sport", 11);
        emailFilterFieldIndexes.put("dport", 12);
        emailFilterFieldIndexes.put("src_int", 9);
        emailFilterFieldIndexes.put("dst_int", 10);
        emailFilterFieldIndexes.put("service", 3);
        emailFilterFieldIndexes.put("status", 4);
        emailFilterFieldIndexes.put("from", 13);
        emailFilterFieldIndexes.put("to", 14);
        emailFilterFieldIndexes.put("msg", 21);
    }

    /**
     * A private copy of DEFAULT_FIELDS, so writes here leave the shared defaults untouched; any
     * slot a line does not supply keeps its default value.
     */
    private String[] fields = (String[])DEFAULT_FIELDS.clone();

    private String logLine = "";

    private String sourceName = "";

    /**
     * Every key is searched for as the key followed by this separator, and a value ends at the
     * last delimiter before the next separator.
     */
    private String keyValueSeparator = "=";

    /**
     * The line is trimmed before any index arithmetic; a null logLine throws NullPointerException
     * here.
     */
    public FortigateParser(String sourceName, String logLine) {
        this.logLine = logLine.trim();
        this.sourceName = sourceName;
    }

    /**
     * The timestamp is built first, and if it is empty the line is stored as unparseable before
     * anything else is read. Unchecked NumberFormatException and IndexOutOfBoundsException from
     * the priority parse or from a per-type method reach the handlers below, because the per-type
     * methods catch only ParserException (parseContentLog also catches index errors).
     */
    @Override
    public void parse2() {
        String type = "";
        try {
            String timestamp = buildTimestamp();
            if (timestamp.length() > 0) {
                this.fields[26] = timestamp;
                // priority[1] goes to slot 1 and priority[0] goes to slot 2, the slots IssParser
                // names facilityIndex and severityIndex.
                int[] priority = parsePriorityFields();
                this.fields[1] = String.valueOf(priority[1]);
                this.fields[2] = String.valueOf(priority[0]);
                this.fields[0] = this.sourceName;
                this.fields[30] = this.logLine;
                // Type comparisons ignore case. A missing type yields "-", which matches no branch
                // and falls through to storeUnparseableLog. Both ips and ids go to parseIps.
                type = extractValueOrDash("type", 0);
                this.fields[23] = type;
                if ("traffic".equalsIgnoreCase(type)) {
                    parseTraffic();
                    return;
                }
                if ("event".equalsIgnoreCase(type)) {
                    parseEvent();
                    return;
                }
                if ("virus".equalsIgnoreCase(type)) {
                    parseVirus();
                    return;
                }
                if ("ips".equalsIgnoreCase(type) || "ids".equalsIgnoreCase(type)) {
                    parseIps();
                    return;
                }
                if ("contentlog".equalsIgnoreCase(type)) {
                    parseContentLog();
                    return;
                }
                if ("webfilter".equalsIgnoreCase(type)) {
                    parseWebFilter();
                    return;
                }
                if ("im".equalsIgnoreCase(type)) {
                    parseIm();
                    return;
                }
                if ("emailfilter".equalsIgnoreCase(type)) {
                    parseEmailFilter();
                    return;
                }
                // Only the source name and the raw line are stored here, not the partly filled
                // fields.
                storeUnparseableLog(this.sourceName, this.logLine);
            } else {
                storeUnparseableLog(this.sourceName, this.logLine);
            }
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        } catch (NumberFormatException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        } catch (IndexOutOfBoundsException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    /**
     * Each traffic key is looked up on its own, so a key absent from the line writes "-" into its
     * slot. src and dst also fill the resolved-host slots 6 and 8, dst fills slot 15 through
     * classifyIp, and both feed getTrafficDirection; a missing src or dst passes "-" to these
     * helpers.
     */
    private void parseTraffic() {
        String value = "";
        String src = "";
        String dst = "";
        try {
            Set keys = trafficFieldIndexes.keySet();
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                value = extractValueOrDash(key, 0);
                if (value.length() > 0) {
                    if ("proto".equals(key)) {
                        // Slot 3 receives the resolveProtocol result, not the raw value.
                        value = resolveProtocol(value);
                    } else if ("src".equals(key)) {
                        src = value;
                        this.fields[6] = resolveHost(value);
                    } else if ("dst".equals(key)) {
                        dst = value;
                        this.fields[8] = resolveHost(value);
                        this.fields[15] = classifyIp(value);
                    }
                    // Quotes are stripped from the stored value, but the copies kept in src and
                    // dst and passed to resolveHost and classifyIp still contain them.
                    this.fields[((Integer)trafficFieldIndexes.get(key)).intValue()] = hasRawLogKey(value);
                }
            }
            // This runs after the loop, so both addresses are known whatever the iteration order.
            this.fields[29] = String.valueOf(
                    getTrafficDirection(src, dst));
            emitSyslog(this.fields);
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    /**
     * Only subtype, msg and status are copied; events set no host, address-class or direction
     * slots.
     */
    private void parseEvent() {
        String value = "";
        try {
            Set keys = eventFieldIndexes.keySet();
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                value = extractValueOrDash(key, 0);
                if (value.length() > 0)
                    this.fields[((Integer)eventFieldIndexes.get(key)).intValue()] = hasRawLogKey(value);
            }
            emitSyslog(this.fields);
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    // Content logs are not key=value pairs; the fields are cut out by position around "<->".
    private void parseContentLog() {
        // Marks the boundary between the source and destination addresses; the source starts after
        // the last colon before it.
        String pdelim = "<->";
        // Prefix of the from/to address pair in mail content logs.
        String pslash = "f/t=";
        String subtype = "";
        String src = "";
        String dst = "";
        int start = 0;
        int end = 0;
        try {
            // subtype is still read as a key=value pair. It selects the mail branch (pop3, smtp,
            // imap), the web branch (http, https) or storage as unparseable.
            subtype = extractValueOrDash("subtype", 0);
            this.fields[24] = subtype;
            if ("pop3".equalsIgnoreCase(subtype) || "smtp"
                    .equalsIgnoreCase(subtype) || "imap"
                    .equalsIgnoreCase(subtype)) {
                // Mail branch: the lower-cased subtype becomes the protocol slot, whereas web
                // subtypes store "tcp".
                this.fields[3] = subtype.toLowerCase();
                int index = this.logLine.indexOf(pdelim);
                if (index > -1) {
                    start = this.logLine.lastIndexOf(":", index) + 1;
                    src = this.logLine.substring(start, index);
                    this.fields[5] = src;
                    start = index + pdelim.length();
                    end = this.logLine.indexOf(":", start);
                    // Each later field ends at the next colon; a missing colon gives -1 and
                    // substring throws, which stores the line as unparseable.
                    dst = this.logLine.substring(start, end);
                    this.fields[7] = dst;
                    start = end + 1;
                    end = this.logLine.indexOf(":", start);
                    String status = this.logLine.substring(start, end);
                    this.fields[4] = status;
                    start = end + 1;
                    end = this.logLine.indexOf(":", start);
                    String sent = this.logLine.substring(start, end);
                    this.fields[16] = sent;
                    // This check comes only after the fixed fields are stored; without "f/t=" the
                    // line is still stored as unparseable and nothing is emitted.
                    if (this.logLine.indexOf(pslash) < 0) {
                        storeUnparseableLog(this.sourceName, this.logLine);
                        return;
                    }
                    start = this.logLine.indexOf(pslash) + pslash
                            .length();
                    end = this.logLine.indexOf("/", start);
                    String from = this.logLine.substring(start, end);
                    this.fields[13] = from;
                    // start stays on the slash so that start + 1 below skips it.
                    start = end;
                    end = this.logLine.indexOf(":", start);
                    String to = this.logLine.substring(start + 1, end);
                    this.fields[14] = to;
                    // end + 2 skips the colon and the character after it (the space in the trace
                    // above); msg is then trimmed.
                    start = end + 2;
                    end = this.logLine.length();
                    String msg = this.logLine.substring(start, end);
                    this.fields[21] = msg.trim();
                } else {
                    storeUnparseableLog(this.sourceName, this.logLine);
                    return;
                }
            } else if ("http".equalsIgnoreCase(subtype) || "https"
                    .equalsIgnoreCase(subtype)) {
                this.fields[3] = "tcp";
                int index = this.logLine.indexOf(pdelim);
                if (index > -1) {
                    start = this.logLine.lastIndexOf(":", index) + 1;
                    src = this.logLine.substring(start, index);
                    this.fields[5] = src;
                    start = index + pdelim.length();
                    end = this.logLine.indexOf(":", start);
                    dst = this.logLine.substring(start, end);
                    this.fields[7] = dst;
                    start = end + 1;
                    end = this.logLine.indexOf(":", start);
                    String status = this.logLine.substring(start, end);
                    this.fields[4] = status;
                    start = end + 1;
                    end = this.logLine.indexOf("/", start);
                    String sent = this.logLine.substring(start, end);
                    this.fields[16] = sent;
                    start = end;
                    end = this.logLine.indexOf(":", start);
                    String rcvd = this.logLine.substring(start + 1, end);
                    this.fields[17] = rcvd;
                    start = end + 1;
                    end = this.logLine.length();
                    String msg = this.logLine.substring(start, end);
                    // Unlike the mail branch, msg is stored untrimmed.
                    this.fields[21] = msg;
                    String url = "";
                    // url runs from the first space in msg to its first slash, or to the end when
                    // there is no slash. A msg with no space, or with a slash before its first
                    // space, makes substring throw, and the catch below stores the line as
                    // unparseable.
                    if (msg.indexOf("/") > -1) {
                        url = msg.substring(msg.indexOf(" "), msg
                                .indexOf("/"));
                    } else {
                        url = msg.substring(msg.indexOf(" "), msg.length());
                    }
                    this.fields[28] = url.trim();
                }
            } else {
                storeUnparseableLog(this.sourceName, this.logLine);
                return;
            }
            // This block runs for mail and web subtypes; a web line without the delimiter is
            // emitted with empty src and dst.
            String shost = resolveHost(src);
            // Slot 33 receives the same resolved source host as slot 6.
            this.fields[6] = shost;
            this.fields[33] = shost;
            this.fields[8] = resolveHost(dst);
            this.fields[15] = classifyIp(dst);
            this.fields[29] = String.valueOf(getTrafficDirection(src, dst));
            emitSyslog(this.fields);
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        } catch (IndexOutOfBoundsException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    /**
     * Works like parseTraffic, but values equal to "n/a" in any case are skipped too. Such a slot
     * keeps its default, and a skipped src or dst stays "" for getTrafficDirection.
     */
    private void parseVirus() {
        String value = "";
        String src = "";
        String dst = "";
        try {
            Set keys = virusFieldIndexes.keySet();
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                value = extractValueOrDash(key, 0);
                if (value.length() > 0 && !"n/a".equalsIgnoreCase(value)) {
                    if ("src".equals(key)) {
                        src = value;
                        this.fields[6] = resolveHost(value);
                    } else if ("dst".equals(key)) {
                        dst = value;
                        this.fields[8] = resolveHost(value);
                        this.fields[15] = classifyIp(value);
                    }
                    this.fields[((Integer)virusFieldIndexes.get(key)).intValue()] = hasRawLogKey(value);
                }
            }
            this.fields[29] = String.valueOf(getTrafficDirection(src, dst));
            emitSyslog(this.fields);
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    /**
     * Fills the mapped slots first, then builds the url slot 28 and the message slot 21 from
     * hostname, url and msg, which are not in the map.
     */
    private void parseWebFilter() {
        String value = "";
        String status = "";
        String direction = "";
        String src = "";
        String shost = "";
        String dst = "";
        try {
            Set keys = webFilterFieldIndexes.keySet();
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                value = extractValueOrDash(key, 0);
                if (value.length() > 0) {
                    if ("src".equals(key)) {
                        src = value;
                        shost = resolveHost(value);
                        this.fields[6] = shost;
                        this.fields[33] = shost;
                    } else if ("dst".equals(key)) {
                        dst = value;
                        this.fields[8] = resolveHost(value);
                        this.fields[15] = classifyIp(value);
                    }
                    this.fields[((Integer)webFilterFieldIndexes.get(key)).intValue()] = hasRawLogKey(value);
                }
            }
            String msg = extractValueOrDash("msg", 0);
            // extractValue, unlike extractValueOrDash, yields "" for a missing key, so the
            // hostname test below can fail; an empty value right after the separator throws
            // ParserException fg3 instead.
            String hostname = extractValue("hostname", 0);
            String url = hostname + hasRawLogKey(extractValue("url", 0));
            if (hostname != null && hostname.length() > 0) {
                this.fields[28] = hostname;
            } else if (url != null && url.length() > 0) {
                if (url.indexOf("/") > -1) {
                    url = url.substring(0, url.indexOf("/"));
                } else {
                    url = url.substring(0, url.length());
                }
                this.fields[28] = url;
            }
            if (url.length() > 0) {
                this.fields[21] = hasRawLogKey(msg) + " (" + url + ')';
            } else {
                this.fields[21] = hasRawLogKey(msg);
            }
            this.fields[29] = String.valueOf(getTrafficDirection(src, dst));
            emitSyslog(this.fields);
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    /**
     * Follows the parseTraffic pattern, with laddr and raddr as source and destination: both fill
     * the resolved-host slots and feed getTrafficDirection, and raddr also fills slot 15.
     */
    private void parseIm() {
        String value = "";
        String src = "";
        String dst = "";
        try {
            Set keys = imFieldIndexes.keySet();
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                value = extractValueOrDash(key, 0);
                if (value.length() > 0) {
                    if ("proto".equals(key)) {
                        value = resolveProtocol(value);
                    } else if ("laddr".equals(key)) {
                        src = value;
                        this.fields[6] = resolveHost(value);
                    } else if ("raddr".equals(key)) {
                        dst = value;
                        this.fields[8] = resolveHost(value);
                        this.fields[15] = classifyIp(value);
                    }
                    this.fields[((Integer)imFieldIndexes.get(key)).intValue()] = hasRawLogKey(value);
                }
            }
            this.fields[29] = String.valueOf(getTrafficDirection(src, dst));
            emitSyslog(this.fields);
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    /**
     * Fills the mapped slots as parseTraffic does, then splits a reference out of msg into slot
     * 22.
     */
    private void parseIps() {
        String value = "";
        String status = "";
        String direction = "";
        String src = "";
        String dst = "";
        try {
            Set keys = ipsFieldIndexes.keySet();
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                value = extractValueOrDash(key, 0);
                if (value.length() > 0) {
                    if ("proto".equals(key)) {
                        value = resolveProtocol(value);
                    } else if ("src".equals(key)) {
                        src = value;
                        this.fields[6] = resolveHost(value);
                    } else if ("dst".equals(key)) {
                        dst = value;
                        this.fields[8] = resolveHost(value);
                        this.fields[15] = classifyIp(value);
                    }
                    this.fields[((Integer)ipsFieldIndexes.get(key)).intValue()] = hasRawLogKey(value);
                }
            }
            String refMarker = "[Reference: ";
            int refIndex = 0;
            String msg = hasRawLogKey(extractValueOrDash("msg", 0));
            // The reference may be embedded at the end of the message instead of its own field.
            if ((refIndex = msg.indexOf(refMarker)) > -1) {
                // Example msg "Attack X [Reference: ABC]": ref becomes "ABC" because the last
                // character is dropped, and msg becomes "Attack X " with its trailing space kept.
                String ref = msg.substring(refIndex + refMarker.length(), msg
                        .length() - 1);
                this.fields[22] = ref;
                msg = msg.substring(0, refIndex);
                this.fields[21] = msg;
            } else {
                // Without the marker, the separate ref key is used; extractValue returns "" when
                // ref is absent, so slot 22 then keeps its default.
                String ref = hasRawLogKey(extractValue("ref", 0));
                if (ref.length() > 0)
                    this.fields[22] = ref;
                if (msg.length() > 0) {
                    this.fields[21] = msg;
                }
            }
            this.fields[29] = String.valueOf(getTrafficDirection(src, dst));
            emitSyslog(this.fields);
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    /**
     * Follows the parseTraffic pattern without proto handling; a status of exactly "exempted"
     * (case-sensitive) is stored as "passthrough".
     */
    private void parseEmailFilter() {
        String value = "";
        String src = "";
        String dst = "";
        try {
            Set keys = emailFilterFieldIndexes.keySet();
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                String key = (String)iterator.next();
                value = extractValueOrDash(key, 0);
                if (value.length() > 0) {
                    if ("src".equals(key)) {
                        src = value;
                        this.fields[6] = resolveHost(value);
                    } else if ("dst".equals(key)) {
                        dst = value;
                        this.fields[8] = resolveHost(value);
                        this.fields[15] = classifyIp(value);
                    } else if ("status".equals(key) && "exempted"
                            .equals(value)) {
                        value = "passthrough";
                    }
                    this.fields[((Integer)emailFilterFieldIndexes.get(key)).intValue()] = hasRawLogKey(value);
                }
            }
            this.fields[29] = String.valueOf(getTrafficDirection(src, dst));
            emitSyslog(this.fields);
        } catch (ParserException e) {
            storeUnparseableLog(this.sourceName, this.logLine);
        }
    }

    /**
     * The value runs from just after key= to the first whitespace, '>', ',' or ';', or to the end
     * of the line, so it cannot contain spaces; "url=/a/b ref=x" gives "/a/b". Returns "" when the
     * key is absent and throws ParserException fg3 when the value is empty.
     */
    private String extractValue(String key, int fromIndex) throws ParserException {
        int start = 0;
        int end = 0;
        String value = "";
        int keyIndex = indexOfKey(key + this.keyValueSeparator, fromIndex);
        if (keyIndex > -1) {
            start = keyIndex + (key
                    .length() + this.keyValueSeparator.length());
            end = findDelimiterAfter(start);
            if (end > start) {
                value = this.logLine.substring(start, end);
            } else {
                throw new ParserException("End index is smaller than start index", "fg3");
            }
        }
        return value;
    }

    /**
     * Example "type=traffic subtype=forward": the search from after type= finds the '=' of
     * subtype=, findDelimiterBefore walks back to the space, and the value is "traffic". Unquoted
     * values may therefore contain spaces as long as they hold no '='. The last key's value runs
     * to the line end. An absent key, or an empty value such as "type= subtype=x" where the walk
     * back stops at start, gives "-".
     */
    private String extractValueOrDash(String key, int fromIndex) throws ParserException {
        int start = 0;
        int end = 0;
        String value = "";
        int keyIndex = indexOfKey(key + this.keyValueSeparator, fromIndex);
        if (keyIndex > -1) {
            start = keyIndex + (key
                    .length() + this.keyValueSeparator.length());
            // The value ends at the last delimiter before the next key's separator.
            int index = findValueDelimiter(start);
            if (index > -1) {
                end = findDelimiterBefore(index);
            } else {
                end = this.logLine.length();
            }
            if (end > start) {
                value = this.logLine.substring(start, end);
            } else if (end == start) {
                value = "-";
            } else {
                throw new ParserException("End index is smaller than start index", "fg2");
            }
        } else {
            value = "-";
        }
        return value;
    }

    private int[] parsePriorityFields() {
        // The priority is the number between the first "<" and ">"; a missing or non-numeric one
        // throws an unchecked exception that parse2 handles.
        return toByteAndBit(Integer.parseInt(this.logLine
                .substring(this.logLine
                        .indexOf("<") + 1, this.logLine
                        .indexOf(">"))));
    }

    /**
     * Joins date and time with one space; a missing date or time contributes "-" in its place.
     */
    private String buildTimestamp() throws ParserException {
        String date = "";
        String time = "";
        date = extractValueOrDash("date", 0);
        if (date.length() > 0) {
            time = extractValueOrDash("time", 0);
            if (time.length() > 0) {
                return date + ' ' + time;
            }
        }
        return "";
    }

    /**
     * Removes every double quote wherever it appears; a value without quotes is returned
     * unchanged.
     */
    private static String hasRawLogKey(String value) {
        if (value.indexOf("\"") > -1)
            return value.replaceAll("\"", "");
        return value;
    }

    // Quoted values may contain the separator, so the search starts after the closing quote.
    private int findValueDelimiter(int fromIndex) throws ParserException {
        // When fromIndex equals the line length (a key= at the very end), this substring throws
        // IndexOutOfBoundsException, which parse2 handles.
        String currentChar = this.logLine.substring(fromIndex, fromIndex + 1);
        if ("\"".equals(currentChar)) {
            // The closing quote is searched from fromIndex + 2. With no closing quote,
            // ParserException fg1 is thrown.
            int expIndex = this.logLine.indexOf("\"", fromIndex + 2);
            if (expIndex > -1) {
                if (expIndex == this.logLine.length())
                    return -1;
                return this.logLine.indexOf(this.keyValueSeparator, expIndex);
            }
            throw new ParserException("isLastIdentifier error", "fg1");
        }
        return this.logLine.indexOf(this.keyValueSeparator, fromIndex);
    }

    private boolean isDelimiterBefore(int index) {
        String valueBefore = String.valueOf(this.logLine.charAt(index - 1));
        if (isDelimiter(valueBefore))
            return true;
        return false;
    }

    /**
     * A match counts only when the character before it is a delimiter. Searching "type=" in
     * "subtype=http type=traffic" rejects the match inside subtype (preceded by 'b') and recurses
     * from one past it to the match after the space. A match at position 0 calls charAt(-1) and
     * throws.
     */
    private int indexOfKey(String key, int fromIndex) {
        int keyIndex = this.logLine.indexOf(key, fromIndex);
        if (keyIndex > -1 && !isDelimiterBefore(keyIndex))
            return indexOfKey(key, keyIndex + 1);
        return keyIndex;
    }

    /**
     * Walks backward from index inclusive. If no delimiter precedes index, it reaches charAt(-1)
     * and throws StringIndexOutOfBoundsException; the recursion depth grows with the value length.
     */
    private int findDelimiterBefore(int index) {
        String valueBefore = String.valueOf(this.logLine.charAt(index));
        if (isDelimiter(valueBefore))
            return index;
        return findDelimiterBefore(index - 1);
    }

    /**
     * Walks forward until a delimiter; a value reaching the end of the line ends there.
     */
    private int findDelimiterAfter(int index) {
        if (index >= this.logLine.length())
            return index;
        String currentChar = String.valueOf(this.logLine.charAt(index));
        if (isDelimiter(currentChar))
            return index;
        return findDelimiterAfter(index + 1);
    }

    /**
     * Delimiters are any single whitespace character, '>', ',' and ';'. Because '>' counts, a key
     * directly after the priority's closing '>' is still found.
     */
    private static boolean isDelimiter(String character) {
        return (character.matches("\\s") || character.matches(">") || character
                .matches(",") || character
                .matches(";"));
    }
}
