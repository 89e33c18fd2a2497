/*
 * Parses one proxy log line into a positional array of field strings and passes it to emitSyslog,
 * or stores the line as unparseable. parse2 returns early on "#" header lines, then tries the
 * commonRegex patterns in order. A match at index 0 fills event fields: timestamp, service, detail
 * and an outcome from setOutcome. A match at index 1 or 2 fills web-filter fields such as resolved
 * address, action and severity. Lookups use two static tables filled in the static initializer,
 * one from event id to service name and one from result code to severity. Any exception inside
 * parse2, including the ParserException thrown when nothing matches, ends in storeUnparseableLog.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance holds one line. parse2 fills fieldValues in place and never resets it, so a second
 * parse2 call on the same instance would start from the first call's values.
 */
public class BlueCoatParser extends Parser {
    /**
     * Per-instance copy of the default array, so writes here leave DEFAULT_FIELD_VALUES untouched.
     * Throughout parse2 a slot keeps its default whenever the regex group feeding it did not take
     * part in the match.
     */
    private String[] fieldValues = (String[])DEFAULT_FIELD_VALUES.clone();
    private String message = "";
    private String sourceName = "";

    /**
     * Static map shared by every instance, from host name or address text to resolved address
     * text. "-" is stored for inputs whose lookup failed, so those are not looked up again while
     * cached.
     */
    private static HashMap hostAddressCache = new HashMap();
    /**
     * With only successful lookups, resolveHost3 caps the map at 50,001 entries. At 50,000 the
     * size check is false and the put adds one; at 50,001 one entry is removed before the put.
     * Failed lookups are stored without this check.
     */
    private static final int MAX_CACHE_SIZE = 50000;
    /**
     * Facility value written into slot 2 for lines matched by patterns 1 and 2, in place of a
     * facility derived from the line as branch 0 does.
     */
    private static final int WEBFILTER_FACILITY = 6;
    /**
     * Event id to service name, filled in the static block. It is a raw HashMap, so mapService
     * casts each value it reads.
     */
    private static HashMap serviceNames = new HashMap();

    /**
     * Service name that mapService returns for a non-null id absent from serviceNames.
     */
    private static final String OTHER_SERVICE = "other";
    /**
     * Result code to severity digit text, created and filled in the static block. mapSeverity
     * falls back to "7" for any code not present.
     */
    private static HashMap<String,String> resultSeverities;

    /**
     * Trimming means header detection and lookingAt both start at the first non-blank character. A
     * null message throws NullPointerException here, before parse2 can run.
     */
    public BlueCoatParser(String sourceName, String message){
        this.message = message.trim();
        this.sourceName = sourceName;
    }

    /**
     * Emits nothing for header lines. Otherwise it either emits the filled fields or, on any
     * failure, passes the source and trimmed line to storeUnparseableLog.
     */
    @Override
    public void parse2(){
        boolean found = false;
        // Order matters: patterns are tried from index 0 and the loop stops at the first handled
        // match. If a line also matches a later pattern, the earlier one still wins.
        Pattern []pList = PatternsConstant.BlueCoat.commonRegex;
        int i =0;

        // A header line, for example one starting "#Fields:", produces neither an emitted record
        // nor an unparseable entry.
        if(isHeaderLine()){
            return ;
        }

        try{
            // hc collects group 8 and imC collects groups 10 and 12 in branch 1; both are combined
            // into the detail slot 21.
            String hc = "";
            String icp = "";

            for(i=0; i <pList.length; i++){
                String tez = "";
                String imC = "";
                int score = 0;

                Matcher m = pList[i].matcher(message);
                // lookingAt anchors at the start of the message but, unlike matches(), does not
                // require the whole line to be consumed.
                found = m.lookingAt();

                if (found) {
                    if(i ==0){
                        // Group 1 must be decimal digits. Otherwise Integer.parseInt throws
                        // NumberFormatException, and the outer catch turns that into an
                        // unparseable entry. Element 1 of toByteAndBit's result goes to slot 1,
                        // which the other branches fill from mapSeverity, and element 0 goes to
                        // slot 2, the facility slot.
                        int []bitFacility = toByteAndBit(Integer.parseInt(m.group(1)));
                        fieldValues[1] = String.valueOf(bitFacility[1]);
                        fieldValues[2] = String.valueOf(bitFacility[0]);
                        // Group 2 is a year-less timestamp that hasRawLogKey rewrites with the
                        // current year. If it cannot be parsed, it is stored exactly as captured.
                        fieldValues[26] = hasRawLogKey(m.group(2));

                        // Slot 21 takes the detail text only when group 5 matched; otherwise it
                        // keeps its default.
                        fieldValues[21]  =  (m.group(5) == null) ? fieldValues[21] : m.group(5);
                        fieldValues[23] = "event";
                        // Group 4 is the event id. serviceNames turns it into the service name, or
                        // "other"/"unknown" when it is not listed or is absent.
                        fieldValues[24] =  mapService(m.group(4));

                        // Called after the other slots are set. It may overwrite slot 4 with
                        // "success" or "failure" based on the event id in group 4 and the detail
                        // in group 5. When no rule applies, slot 4 keeps its default. Any
                        // exception it raises goes to the outer catch.
                        setOutcome(m.group(4), m.group(5));
                        found = true;
                        break;
                    }
                    else if(i ==1){
                        // Groups 1 and 2 fill slots 26 and 31. Group 3 is stored raw in slot 5 and
                        // resolved through resolveHost into slot 6, and slot 6 is copied into slot
                        // 33 before the branch ends. Optional groups 6 and 7 feed slots 16 and 17.
                        fieldValues[26] = m.group(1);
                        fieldValues[31]  =  (m.group(2) == null) ? fieldValues[31] : m.group(2);
                        fieldValues[5] = m.group(3);
                        fieldValues[6] = resolveHost(m.group(3));
                        fieldValues[16] =  (m.group(6) == null) ? fieldValues[16] : m.group(6);
                        fieldValues[17] =  (m.group(7) == null) ? fieldValues[17] : m.group(7);

                        // Category name
                        hc  +=  (m.group(8) == null) ? "" : m.group(8);

                        // Group 9 goes through resolveProtocol only when present; otherwise slot 3
                        // keeps its default.
                        fieldValues[3] =   (m.group(9) == null) ?  fieldValues[3] : resolveProtocol(m.group(9));
                        imC += (m.group(10) == null) ? "" : m.group(10);

                        // Group 10 is used three times: it is appended to imC and copied into both
                        // slot 8 and slot 28.
                        fieldValues[8]  =   (m.group(10) == null) ? fieldValues[8] : m.group(10);
                        fieldValues[28]  =   (m.group(10) == null) ? fieldValues[28] : m.group(10);
                        fieldValues[7] = "-";
                        fieldValues[12] = m.group(11);

                        // Group 12 is always appended after a space, but a bare "-" or "/" adds
                        // only the space. For example, group 10 "x" with group 12 "/p" gives "x
                        // /p", while "x" with "-" gives "x ".
                        imC += (m.group(12) == null) ? "" : " " + (m.group(12).equals("-") || m.group(12).equals("/") ? "" : m.group(12));
                        // When group 20 matched, mapAction maps it. A value other than Denied,
                        // Proxied or Observed yields an empty string rather than the slot's
                        // default.
                        fieldValues[4] = (m.group(20) == null) ? fieldValues[4] :  mapAction(m.group(20));

                        fieldValues[32] =  (m.group(21) == null) ? fieldValues[32] : m.group(21);
				        fieldValues[25] =  (m.group(22) == null) ? fieldValues[25] : m.group(22);

                        fieldValues[21]  = (hc.startsWith("http") || hc.startsWith("https") || hc.startsWith("ftp")) ? "(" + imC + ")" : hc + " (" + imC + ")";
                        if (fieldValues[21].length() == 0)
                            fieldValues[21] = "-";

                        // Event type and service are fixed for every line matched here, unlike
                        // branch 0, which derives the service from the event id.
                        fieldValues[23] = "webfilter";
                        fieldValues[24] =  "urlfilter";

                        // Facility is the constant 6 and severity comes from the result code in
                        // group 5 via resultSeverities, defaulting to "7".
                        fieldValues[2] = String.valueOf(WEBFILTER_FACILITY);
                        fieldValues[1] = mapSeverity(m.group(5));

                        if(fieldValues[7] != null && !fieldValues[7].equalsIgnoreCase("-")){
                            fieldValues[29] = String.valueOf(getTrafficDirection(fieldValues[5], fieldValues[7]));
                            fieldValues[15] = classifyIp(fieldValues[7]);
                        }
                        fieldValues[33] = fieldValues[6];
                        found = true;
                        break;
                    }
                    else if(i ==2){
                        // Handles client, host, action and severity like branch 1, but fills no
                        // category, protocol or detail slots. Its action, slot 32 and slot 25 come
                        // from groups 21 to 23, one group position later than in branch 1.
                        fieldValues[26] = m.group(1);
                        fieldValues[31]  =  (m.group(2) == null) ? fieldValues[31] : m.group(2);
                        fieldValues[5] = m.group(3);
                        fieldValues[6] = resolveHost(m.group(3));
                        fieldValues[16] =  (m.group(6) == null) ? fieldValues[16] : m.group(6);
                        fieldValues[17] =  (m.group(7) == null) ? fieldValues[17] : m.group(7);

                        fieldValues[4] = (m.group(21) == null) ? fieldValues[4] :  mapAction(m.group(21));

                        fieldValues[32] =  (m.group(22) == null) ? fieldValues[32] : m.group(22);
				        fieldValues[25] =  (m.group(23) == null) ? fieldValues[25] : m.group(23);

                        fieldValues[23] = "webfilter";
                        fieldValues[24] =  "urlfilter";

                        fieldValues[2] = String.valueOf(WEBFILTER_FACILITY);
                        // mapSeverity returns "7" when group 5 is absent or not a known result
                        // code.
                        fieldValues[1] = mapSeverity(m.group(5));
                        fieldValues[33] = fieldValues[6];
                        found = true;
                        break;
                    }
                }
            }

            // Reached without a handled match. The ParserException is caught by the catch below,
            // so it ends in the same unparseable path as any other error.
            if(!found){
                throw new ParserException("bluecoat unparseable error", "bluecoat1");
            }

            // The trimmed raw line and the source name are written last, only after a handled
            // match, just before emitting.
            fieldValues[30] = message;
            fieldValues[0] = sourceName;

            emitSyslog(fieldValues);

        }
        catch(Exception e){
            // Every exception thrown inside the try, including one from emitSyslog, is printed and
            // the line stored as unparseable; none reaches the caller.
            e.printStackTrace();
            storeUnparseableLog(sourceName, message);
        }
    }

    /**
     * Header prefixes are matched case-sensitively against the trimmed message.
     */
    private static final String []HEADER_PREFIXES = {"#Date:", "#Fields:", "#Remark:", "#Software:", "#Start-Date:", "#Version:"};
    /**
     * Returns true as soon as the message starts with any of HEADER_PREFIXES, and false for every
     * other line, including an empty one.
     */
    private boolean isHeaderLine(){
        boolean hasHeaderPrefix = false;
        String headerPrefix;
        int i;

        for(i=0; i < HEADER_PREFIXES.length; i++){
            headerPrefix = HEADER_PREFIXES[i];
            if(message.startsWith(headerPrefix)){
                hasHeaderPrefix = true;
                break;
            }
        }
        return hasHeaderPrefix;
    }

    /**
     * Case-insensitive: "Denied" gives "blocked", while "Proxied" and "Observed" give "allowed".
     * Null gives "-", and any other text gives an empty string.
     */
    private String mapAction(String actionCode){
        String action = "";

        if(actionCode != null){
            if(actionCode.equalsIgnoreCase("Denied")){
                action = "blocked";
            }
            else if(actionCode.equalsIgnoreCase("Proxied")){
                action = "allowed";
            }
            else if(actionCode.equalsIgnoreCase("Observed")){
                action = "allowed";
            }
        }
        else{
            return "-";
        }

        return action;
    }

    /**
     * Returns the textual IP address for a name or address, checking the shared cache first. Every
     * outcome is cached, including the "-" returned for a failed lookup, so each distinct input is
     * resolved once while its entry stays in the cache.
     */
    private String resolveHost3(String address){
        String ipAddress = "-";

        if(hostAddressCache.containsKey(address)){
            ipAddress = (String)hostAddressCache.get(address);
            return ipAddress;
        }

        try{
            // getByName returns a literal IP without a DNS query, but a host name may block on a
            // DNS lookup.
            ipAddress = InetAddress.getByName(address).getHostAddress();
            // Runs before the put, so a full cache drops one entry to make room. The entry dropped
            // is the first key the key-set iterator yields, which for a HashMap follows hash
            // order, not insertion order.
            if(hostAddressCache.size() > MAX_CACHE_SIZE){
                Iterator itKeys = hostAddressCache.keySet().iterator();
                String oldestCache = "";

                if(itKeys.hasNext()){
                    oldestCache = (String)itKeys.next();
                }
                hostAddressCache.remove(oldestCache);
            }

            hostAddressCache.put(address, ipAddress);
        }
        catch(UnknownHostException e){
            // Both failure kinds record "-" so the same input is not resolved again; these puts
            // skip the size check above.
            ipAddress = "-";
            hostAddressCache.put(address, ipAddress);
        }
        catch(Exception e){
            ipAddress = "-";
            hostAddressCache.put(address, ipAddress);
        }

        return ipAddress;
    }

    /**
     * Turns a year-less "MMM dd HH:mm:ss" stamp into "yyyy-MM-dd HH:mm:ss" using the current year.
     * Null or empty input is returned as is, and input that does not parse is returned unchanged
     * after its stack trace is printed.
     */
    public String hasRawLogKey(String rawLogKey){
        // SimpleDateFormat is not thread-safe, so new instances are made on each call rather than
        // shared. The "MMM" month name is parsed with an English locale.
        DateFormat parser = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if(rawLogKey != null && rawLogKey.length() > 0){
            try{
                // parse reads from the start of the string and ignores trailing characters, so any
                // text after the seconds is dropped from the result.
                Date date = parser.parse(rawLogKey);
        	    Calendar cal = Calendar.getInstance();

        	    // The year has to be read before setTime. setTime replaces the calendar's fields
        	    // with the parsed date, whose year is the formatter's default of 1970 because the
        	    // pattern has no year field.
        	    int year = cal.get(Calendar.YEAR);

                cal.setTime(date);
                // Only the year is replaced; month, day and time all come from the log text.
                cal.set(Calendar.YEAR, year);

                rawLogKey = format.format(cal.getTime());

            }
        	catch(ParseException ex){
        	    ex.printStackTrace();
        	}
        }

        return rawLogKey;
    }

    /**
     * Null gives "unknown", and an id absent from serviceNames gives "other". The lookup is exact
     * and case-sensitive, unlike setOutcome's equalsIgnoreCase checks. So "4c0000" maps to "other"
     * here, while setOutcome still treats it as 4C0000.
     */
    private String mapService(String eventId){
        String serviceId = "unknown";
        if(eventId == null){
            return serviceId;
        }

        if(serviceNames.containsKey(eventId.trim())){
            serviceId = (String)serviceNames.get(eventId);
        }
        else{
            serviceId = OTHER_SERVICE;
        }

        return serviceId;
    }

    /**
     * Maps a result code to its severity digit; for example, "TCP_DENIED" gives "3" and "TCP_HIT"
     * gives "7". Null and unknown codes both give "7", the same value several listed codes map to.
     */
    private String mapSeverity(String resultCode){
        String severity = "7";
        if(resultCode == null){
            return severity;
        }

        if(resultSeverities.containsKey(resultCode.trim())){
            severity = resultSeverities.get(resultCode);
        }
        else{
            severity = "7";
        }

        return severity;
    }

    /**
     * Sets slot 4 to "success" or "failure" from the event id and, for most ids, from a regex over
     * the detail text. Ids are trimmed and compared case-insensitively, and the first matching
     * branch wins. A null or empty id, a failed lookingAt, or an unlisted token leaves slot 4
     * unchanged.
     */
    private void setOutcome(String eventId, String detail){
        Matcher m = null;
        String tez ="";
        String token ="";

        if(eventId != null && eventId.length() > 0){
            eventId = eventId.trim();
            // A null detail with an id-specific regex branch makes matcher throw, while the
            // generic branch skips it. The exception reaches parse2's catch, and the line is
            // stored as unparseable.
            if(eventId.equalsIgnoreCase("410000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.tezRegex.matcher(tez);
                if(m.lookingAt()){
                    fieldValues[4] = "failure";
                }
            }
            else if(eventId.equalsIgnoreCase("70000") || eventId.equalsIgnoreCase("380000") ||
                eventId.equalsIgnoreCase("C0000") || eventId.equalsIgnoreCase("50000") ||
                eventId.equalsIgnoreCase("29020A") || eventId.equalsIgnoreCase("290003") ||
                eventId.equalsIgnoreCase("350000") || eventId.equalsIgnoreCase("350014") ||
                eventId.equalsIgnoreCase("35000F") || eventId.equalsIgnoreCase("200000") ||
                eventId.equalsIgnoreCase("4C0000") || eventId.equalsIgnoreCase("4C0001") ||
                eventId.equalsIgnoreCase("4C0002") || eventId.equalsIgnoreCase("4C0003") ||
                eventId.equalsIgnoreCase("4C0005") || eventId.equalsIgnoreCase("3C0003") ||
                eventId.equalsIgnoreCase("3C0007") || eventId.equalsIgnoreCase("3C000C") ||
                eventId.equalsIgnoreCase("3C001A") || eventId.equalsIgnoreCase("3C0020") ||
                eventId.equalsIgnoreCase("3C0021") || eventId.equalsIgnoreCase("3C0022") ||
                eventId.equalsIgnoreCase("3C0023") || eventId.equalsIgnoreCase("0A0000") ||
                eventId.equalsIgnoreCase("70000") || eventId.equalsIgnoreCase("550000") ||
                eventId.equalsIgnoreCase("800000") || eventId.equalsIgnoreCase("800001") ||
                eventId.equalsIgnoreCase("800003") || eventId.equalsIgnoreCase("800005") ||
                eventId.equalsIgnoreCase("800006") || eventId.equalsIgnoreCase("800012") ||
                eventId.equalsIgnoreCase("800200") || eventId.equalsIgnoreCase("80020E") ||
                eventId.equalsIgnoreCase("80020F") || eventId.equalsIgnoreCase("800210") ||
                eventId.equalsIgnoreCase("800211") || eventId.equalsIgnoreCase("800212") ||
                eventId.equalsIgnoreCase("800213") || eventId.equalsIgnoreCase("800305") ||
                eventId.equalsIgnoreCase("80030B") || eventId.equalsIgnoreCase("80030C") ||
                eventId.equalsIgnoreCase("800403") || eventId.equalsIgnoreCase("80040C") ||
                eventId.equalsIgnoreCase("80040D") || eventId.equalsIgnoreCase("80040F") ||
                eventId.equalsIgnoreCase("0x48009") || eventId.equalsIgnoreCase("0x4800A") ||
                eventId.equalsIgnoreCase("0x4800B") || eventId.equalsIgnoreCase("0x4800E") ||
                eventId.equalsIgnoreCase("0x4800F") || eventId.equalsIgnoreCase("0x48010") ||
                eventId.equalsIgnoreCase("0x48018") || eventId.equalsIgnoreCase("0x48019") ||
                eventId.equalsIgnoreCase("0x4801C") || eventId.equalsIgnoreCase("0x48028") ||
                eventId.equalsIgnoreCase("0x48035") || eventId.equalsIgnoreCase("0x48036") ||
                eventId.equalsIgnoreCase("0x48037") || eventId.equalsIgnoreCase("0x48038") ||
                eventId.equalsIgnoreCase("0x48039") || eventId.equalsIgnoreCase("0x4803A") ||
                eventId.equalsIgnoreCase("0x4803F") || eventId.equalsIgnoreCase("0x48041") ||
                eventId.equalsIgnoreCase("160009") || eventId.equalsIgnoreCase("160008") ||
                eventId.equalsIgnoreCase("160001") || eventId.equalsIgnoreCase("160000")){
                // Every id in this list is marked as a failure without reading the detail.
                fieldValues[4] = "failure";
            }
            else if(eventId.equalsIgnoreCase("3B0000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.hcRegex.matcher(tez);
                if(m.lookingAt()){
                    fieldValues[4] = "failure";
                }
            }
            else if(eventId.equalsIgnoreCase("500000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.imRegex.matcher(tez);
                if(m.lookingAt()){
                    fieldValues[4] = "failure";
                }
            }
            else if(eventId.equalsIgnoreCase("0x002c0000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.fpmRegex.matcher(tez);
                if(m.lookingAt()){
                    fieldValues[4] = "failure";
                }
            }
            else if(eventId.equalsIgnoreCase("4B0000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.socksRegex.matcher(tez);
                if(m.lookingAt()){
                    fieldValues[4] = "success";
                }
            }
            else if(eventId.equalsIgnoreCase("4F0000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.socksGatewayRegex.matcher(tez);
                if(m.lookingAt()){
                    fieldValues[4] = "failure";
                }
            }
            else if(eventId.equalsIgnoreCase("33000E") || eventId.equalsIgnoreCase("33000D") ||
                eventId.equalsIgnoreCase("33000F") || eventId.equalsIgnoreCase("330002") || eventId.equalsIgnoreCase("330001")){
                tez = detail;
                m = PatternsConstant.BlueCoat.sessionRegex.matcher(tez);
                if(m.lookingAt()){
                    // Group 1 of sessionRegex holds the state phrase. Only the five phrases below
                    // change slot 4; any other token leaves it as it was.
                    token = m.group(1).trim();
                    if(token.equalsIgnoreCase("enabled")){
                        fieldValues[4] = "success";
                    }
                    else if(token.equalsIgnoreCase("disabled")){
                        fieldValues[4] = "failure";
                    }
                    else if(token.equalsIgnoreCase("unable to connect")){
                        fieldValues[4] = "failure";
                    }
                    else if(token.equalsIgnoreCase("connected to")){
                        fieldValues[4] = "success";
                    }
                    else if(token.equalsIgnoreCase("accepted connection")){
                        fieldValues[4] = "success";
                    }
                }
            }
            else if(eventId.equalsIgnoreCase("560000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.shellRegex.matcher(tez);

                if(m.lookingAt()){
                    // Any shell token other than "started" counts as failure.
                    token = m.group(1).trim();
                    if(token.equalsIgnoreCase("started")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
            else if(eventId.equalsIgnoreCase("2D0005") || eventId.equalsIgnoreCase("2D0006") ||
                eventId.equalsIgnoreCase("2D0007") || eventId.equalsIgnoreCase("2D0008")){
                tez = detail;
                m = PatternsConstant.BlueCoat.statsRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    // Stats lines succeed only for "has fetched" or "has finished"; every other
                    // matched token is a failure.
                    if(token.equalsIgnoreCase("has fetched") || token.equalsIgnoreCase("has finished")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
            else if(eventId.equalsIgnoreCase("0")){
                // Id "0" is a success regardless of the detail.
                fieldValues[4] = "success";
            }
            else if(eventId.equalsIgnoreCase("510000") || eventId.equalsIgnoreCase("510034") ||
                eventId.equalsIgnoreCase("510035")){
                tez = detail;
                m = PatternsConstant.BlueCoat.cfsRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    if(token.equalsIgnoreCase("complete") || token.equalsIgnoreCase("successfully uploaded")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
            else if(eventId.equalsIgnoreCase("140000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.icpRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    if(token.equalsIgnoreCase("are up")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
            else if(eventId.equalsIgnoreCase("340001") || eventId.equalsIgnoreCase("340005") ||
                eventId.equalsIgnoreCase("340006") || eventId.equalsIgnoreCase("340007") ||
                eventId.equalsIgnoreCase("340008")){
                tez = detail;
                m = PatternsConstant.BlueCoat.sessionNotifierRegex.matcher(tez);

                if(m.lookingAt()){
                    token = m.group(1).trim();
                        // Any match of sessionNotifierRegex marks failure, whatever group 1 holds.
                        fieldValues[4] = "failure";
                }
            }
            else if(eventId.equalsIgnoreCase("360000")){
                tez = detail;
                m = PatternsConstant.BlueCoat.afRegex.matcher(tez);

                if(m.lookingAt()){
                    token = m.group(1).trim();
                    // Any match of afRegex marks failure, whatever group 1 holds.
                    fieldValues[4] = "failure";
                }
            }
            else if(eventId.equalsIgnoreCase("0x3E0000") || eventId.equalsIgnoreCase("0x3E0001")){
                tez = detail;
                m = PatternsConstant.BlueCoat.oppRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    // Any match of oppRegex marks failure, whatever group 1 holds.
                    fieldValues[4] = "failure";
                }
            }
            else if(eventId.equalsIgnoreCase("310000") || eventId.equalsIgnoreCase("160002")){
                tez = detail;
                m = PatternsConstant.BlueCoat.sslRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    // For ids 310000 and 160002, only "complete" and "created" count as success.
                    if(token.equalsIgnoreCase("complete") || token.equalsIgnoreCase("created")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
            else if(eventId.equalsIgnoreCase("917504") || eventId.equalsIgnoreCase("917508") ||
                eventId.equalsIgnoreCase("917507") || eventId.equalsIgnoreCase("917510") ||
                eventId.equalsIgnoreCase("917511") || eventId.equalsIgnoreCase("917512") ||
                eventId.equalsIgnoreCase("917513") || eventId.equalsIgnoreCase("917514") ||
                eventId.equalsIgnoreCase("917515") || eventId.equalsIgnoreCase("917517") ||
                eventId.equalsIgnoreCase("917518")){
                tez = detail;
                m = PatternsConstant.BlueCoat.accessLogRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    // Access-log ids succeed on "established" or "completed"; any other matched
                    // token is a failure.
                    if(token.equalsIgnoreCase("established") || token.equalsIgnoreCase("completed")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
            else if(eventId.equalsIgnoreCase("160007") || eventId.equalsIgnoreCase("60000") ||
                eventId.equalsIgnoreCase("60002") || eventId.equalsIgnoreCase("60003") ||
                eventId.equalsIgnoreCase("60005") || eventId.equalsIgnoreCase("60006") ||
                eventId.equalsIgnoreCase("60007") || eventId.equalsIgnoreCase("6000F") ||
                eventId.equalsIgnoreCase("60023") || eventId.equalsIgnoreCase("60024")){
                tez = detail;
                m = PatternsConstant.BlueCoat.cagRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    // For these ids, "successfully" or "has been initialized" is a success and any
                    // other matched token a failure.
                    if(token.equalsIgnoreCase("successfully") || token.equalsIgnoreCase("has been initialized")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
            else if(eventId.equalsIgnoreCase("4587523") ||
                eventId.equalsIgnoreCase("4587529") ||
                eventId.equalsIgnoreCase("4587530") ||
                eventId.equalsIgnoreCase("4587531") ||
                eventId.equalsIgnoreCase("4587532")){
                tez = detail;
                m = PatternsConstant.BlueCoat.sshRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    // Same token rule as the 310000 branch, applied through sshRegex.
                    if(token.equalsIgnoreCase("complete") || token.equalsIgnoreCase("created")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
            else if(eventId.equalsIgnoreCase("260001") || eventId.equalsIgnoreCase("260002") ||
                eventId.equalsIgnoreCase("260009") || eventId.equalsIgnoreCase("26000A") ||
                eventId.equalsIgnoreCase("26000B") || eventId.equalsIgnoreCase("26000D") ||
                eventId.equalsIgnoreCase("26000E") || eventId.equalsIgnoreCase("260010") ||
                eventId.equalsIgnoreCase("260012") || eventId.equalsIgnoreCase("260017") ||
                eventId.equalsIgnoreCase("260018") || eventId.equalsIgnoreCase("26001A") ||
                eventId.equalsIgnoreCase("26001B") || eventId.equalsIgnoreCase("26001D") ||
                eventId.equalsIgnoreCase("26001E") || eventId.equalsIgnoreCase("26001F") ||
                eventId.equalsIgnoreCase("260022") || eventId.equalsIgnoreCase("260023") ||
                eventId.equalsIgnoreCase("260030") || eventId.equalsIgnoreCase("260031") ||
                eventId.equalsIgnoreCase("430000") || eventId.equalsIgnoreCase("430001") ||
                eventId.equalsIgnoreCase("430002") || eventId.equalsIgnoreCase("430007") ||
                eventId.equalsIgnoreCase("FFFF0001")){
                tez = detail;
                m = PatternsConstant.BlueCoat.authenticatorRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    // Any match of authenticatorRegex marks failure, whatever group 1 holds.
                    fieldValues[4] = "failure";
                }
            }
            else if(detail != null){
                tez = detail;
                m = PatternsConstant.BlueCoat.commonInfoRegex.matcher(tez);
                if(m.lookingAt()){
                    token = m.group(1).trim();
                    if(token.equalsIgnoreCase("created") || token.equalsIgnoreCase("complete") ||
                        token.equalsIgnoreCase("completed") || token.equalsIgnoreCase("successful")){
                        fieldValues[4] = "success";
                    }
                    else{fieldValues[4] = "failure";}
                }
            }
        }
    }

    static{

      // Runs once when the class is initialized. A later put replaces an earlier one for the same
      // key, so "70000" ends as "registry"; "260017", "26001E" and "26001F" as "authenticator";
      // "2D0006" as "stats event"; and "60003" as "cag".
      serviceNames.put("0","cfs");
			serviceNames.put("160002","system");
			serviceNames.put("260017","system");
			serviceNames.put("26001E","system");
			serviceNames.put("26001F","system");
			serviceNames.put("2D0006","system");
			serviceNames.put("310000","ssl");
			serviceNames.put("3E0001","http");
			serviceNames.put("46000C","tunnel");
			serviceNames.put("510000","webfilter");
			serviceNames.put("60003","system");
			serviceNames.put("6F0100","system");
			serviceNames.put("6F0101","system");
			serviceNames.put("80404","http");
			serviceNames.put("90000","ntp");
			serviceNames.put("E0000","ftp");
			serviceNames.put("E0003","system");
			serviceNames.put("E0006","system");
			serviceNames.put("E0007","system");
			serviceNames.put("E0008","ftp");
			serviceNames.put("E0009","ftp");
			serviceNames.put("E000A","ftp");
			serviceNames.put("410000","tez");
			serviceNames.put("70000","system");
			serviceNames.put("380000","content manager");
			serviceNames.put("C0000","dns");
			serviceNames.put("3B0003","system");
			serviceNames.put("3B0000","system");
			serviceNames.put("50000","serial console");
			serviceNames.put("60004","cag");
			serviceNames.put("500000","im");
			serviceNames.put("3005F","tcp");
			serviceNames.put("3005D","tcp");
			serviceNames.put("3005E","tcp");
			serviceNames.put("30056","tcp_attack");
			serviceNames.put("30057","tcp_attack");
			serviceNames.put("3005B","tcp");
			// Keys match exactly, so an id listed with a "0x" prefix only matches events that
			// report the id with that same prefix.
			serviceNames.put("0x002c0000","fpm");
			serviceNames.put("4B0000","socks");
			serviceNames.put("29020A","ssl");
			serviceNames.put("290003","system");
			serviceNames.put("4F0000","socks gateways");
			serviceNames.put("33000E","session");
			serviceNames.put("33000D","session");
			serviceNames.put("33000F","session");
			serviceNames.put("330002","session");
			serviceNames.put("330001","session");
			serviceNames.put("350000","ssl");
			serviceNames.put("350014","ssl");
			serviceNames.put("35000F","ssl");
			serviceNames.put("200000","wccp");
			serviceNames.put("560000","shell");
			serviceNames.put("4C0000","sgrp");
			serviceNames.put("4C0001","sgrp");
			serviceNames.put("4C0002","sgrp");
			serviceNames.put("4C0003","sgrp");
			serviceNames.put("4C0005","sgrp");
			serviceNames.put("2D0005","stats event");
			serviceNames.put("2D0006","stats event");
			serviceNames.put("2D0007","stats event");
			serviceNames.put("2D0008","stats event");
			serviceNames.put("140000","icp");
			serviceNames.put("3C0003","policy");
			serviceNames.put("3C0007","policy");
			serviceNames.put("3C000C","policy");
			serviceNames.put("3C001A","policy");
			serviceNames.put("3C0020","policy");
			serviceNames.put("3C0021","policy");
			serviceNames.put("3C0022","policy");
			serviceNames.put("3C0023","policy");
			serviceNames.put("340001","session notifier");
			serviceNames.put("340005","session notifier");
			serviceNames.put("340006","session notifier");
			serviceNames.put("340007","session notifier");
			serviceNames.put("340008","session notifier");
			serviceNames.put("0A0000","smtp");
			serviceNames.put("70000","registry");
			serviceNames.put("0x3E0000","opp");
			serviceNames.put("0x3E0001","opp");
			serviceNames.put("550000","licensing");
			serviceNames.put("800000","http");
			serviceNames.put("800001","http");
			serviceNames.put("800003","http");
			serviceNames.put("800005","http");
			serviceNames.put("800006","http");
			serviceNames.put("800012","http");
			serviceNames.put("800200","http");
			serviceNames.put("80020E","http");
			serviceNames.put("80020F","http");
			serviceNames.put("800210","http");
			serviceNames.put("800211","http");
			serviceNames.put("800212","http");
			serviceNames.put("800213","http");
			serviceNames.put("800305","http");
			serviceNames.put("80030B","http");
			serviceNames.put("80030C","http");
			serviceNames.put("800403","http");
			serviceNames.put("80040C","http");
			serviceNames.put("80040D","http");
			serviceNames.put("80040F","http");
			serviceNames.put("0x48009","ce");
			serviceNames.put("0x4800A","ce");
			serviceNames.put("0x4800B","ce");
			serviceNames.put("0x4800E","ce");
			serviceNames.put("0x4800F","ce");
			serviceNames.put("0x48010","ce");
			serviceNames.put("0x48018","ce");
			serviceNames.put("0x48019","ce");
			serviceNames.put("0x4801C","ce");
			serviceNames.put("0x48028","ce");
			serviceNames.put("0x48035","ce");
			serviceNames.put("0x48036","ce");
			serviceNames.put("0x48037","ce");
			serviceNames.put("0x48038","ce");
			serviceNames.put("0x48039","ce");
			serviceNames.put("0x4803A","ce");
			serviceNames.put("0x4803F","ce");
			serviceNames.put("0x48041","ce");
			serviceNames.put("917504","access log");
			serviceNames.put("917507","access log");
			serviceNames.put("917508","access log");
			serviceNames.put("917510","access log");
			serviceNames.put("917511","access log");
			serviceNames.put("917512","access log");
			serviceNames.put("917513","access log");
			serviceNames.put("917514","access log");
			serviceNames.put("917515","access log");
			serviceNames.put("917517","access log");
			serviceNames.put("917518","access log");
			serviceNames.put("260001","authenticator");
			serviceNames.put("260002","authenticator");
			serviceNames.put("260009","authenticator");
			serviceNames.put("26000A","authenticator");
			serviceNames.put("26000B","authenticator");
			serviceNames.put("26000D","authenticator");
			serviceNames.put("26000E","authenticator");
			serviceNames.put("260010","authenticator");
			serviceNames.put("260012","authenticator");
			serviceNames.put("260017","authenticator");
			serviceNames.put("260018","authenticator");
			serviceNames.put("26001A","authenticator");
			serviceNames.put("26001B","authenticator");
			serviceNames.put("26001D","authenticator");
			serviceNames.put("26001E","authenticator");
			serviceNames.put("26001F","authenticator");
			serviceNames.put("260022","authenticator");
			serviceNames.put("260023","authenticator");
			serviceNames.put("260030","authenticator");
			serviceNames.put("260031","authenticator");
			serviceNames.put("430000","authenticator");
			serviceNames.put("430001","authenticator");
			serviceNames.put("430002","authenticator");
			serviceNames.put("430007","authenticator");
			serviceNames.put("FFFF0001","authenticator");
			serviceNames.put("160007","cag");
			serviceNames.put("60000","cag");
			serviceNames.put("60002","cag");
			serviceNames.put("60003","cag");
			serviceNames.put("60005","cag");
			serviceNames.put("60006","cag");
			serviceNames.put("60007","cag");
			serviceNames.put("6000F","cag");
			serviceNames.put("60023","cag");
			serviceNames.put("60024","cag");


			// Created in this block rather than at its declaration. mapSeverity relies on it, and
			// class initialization runs this block before any instance exists.
			resultSeverities = new HashMap<String,String>();

			resultSeverities.put("ACCELERATED","5");
			resultSeverities.put("ALLOWED","7");
			resultSeverities.put("DENIED","3");
			resultSeverities.put("FAILED","3");
			// LICENSE_EXPIRED gets "0", the lowest digit in the table.
			resultSeverities.put("LICENSE_EXPIRED","0");
			resultSeverities.put("TUNNELED","7");
			// "TCP_" and "UDP_" are whole keys, matched only by those exact codes and never used
			// as prefixes.
			resultSeverities.put("TCP_","7");
			resultSeverities.put("TCP_AUTH_HIT","7");
			resultSeverities.put("TCP_AUTH_MISS","7");
			resultSeverities.put("TCP_AUTH_REDIRECT","5");
			resultSeverities.put("TCP_CLIENT_REFRESH","7");
			resultSeverities.put("TCP_DENIED","3");
			resultSeverities.put("TCP_ERR_MISS","3");
			resultSeverities.put("TCP_HIT","7");
			resultSeverities.put("TCP_LOOP","4");
			resultSeverities.put("TCP_MEM_HIT","7");
			resultSeverities.put("TCP_MISS","7");
			resultSeverities.put("TCP_NC_MISS","7");
			resultSeverities.put("TCP_PARTIAL_MISS","7");
			resultSeverities.put("TCP_POLICY_REDIRECT","3");
			resultSeverities.put("TCP_REFRESH_HIT","7");
			resultSeverities.put("TCP_REFRESH_MISS","7");
			resultSeverities.put("TCP_RESCAN_HIT","7");
			resultSeverities.put("TCP_SPLASHED","7");
			resultSeverities.put("TCP_SWAPFAIL","3");
			resultSeverities.put("TCP_TUNNELED","7");
			resultSeverities.put("UDP_","7");
			resultSeverities.put("UDP_DENIED","3");
			resultSeverities.put("UDP_HIT","7");
			resultSeverities.put("UDP_INVALID","4");
			resultSeverities.put("UDP_MISS","3");
			resultSeverities.put("UDP_MISS_NOFETCH","3");
			resultSeverities.put("UDP_OBJ","7");
		}
}
