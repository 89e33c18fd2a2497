/*
 * Turns one Apache log line received over syslog into a slot-indexed field array and emits it.
 * parse2 tries each configured pattern in turn as a prefix match. On the first match it fills the
 * slots common to all patterns, tags the record as access or error by pattern index, then has
 * extractFields read that pattern's own groups. A line that matches nothing, or that throws while
 * being parsed, is stored as unparseable instead. Every helper writes into the shared fields
 * array, which holds the state for the single trimmed record given to the constructor.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApacheParser extends Parser {

    /**
     * Cloning the template gives each instance its own array, so writes to slots never reach the
     * template array itself.
     */
    protected String[] fields = FIELD_TEMPLATE.clone();
    protected long timestamp = 0L;
    private String line = "";
    private String source = "";
    private static Pattern[] generalPatterns = PatternsConstant.Apache.ApacheGeneralRegex;
    public static final int ACCESS_LOG = 1;
    public static final int ERROR_LOG = 2;

    public ApacheParser(String sourceAddress, String syslogRecord) {
        // The trimmed text is both what the patterns match against and what is kept in slot 30; a
        // null record throws NullPointerException here.
        line = syslogRecord.trim();
        source = sourceAddress;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public void parse2() {
        boolean ruleMatched = false;
        try {
            for (int i = 0; i < generalPatterns.length; i++) {
                Pattern regex = generalPatterns[i];
                Matcher m = regex.matcher(line);
                // lookingAt anchors only at the start, so trailing text after a match is allowed;
                // because the loop breaks on a match, ruleMatched is false after the loop only
                // when no pattern matched.
                ruleMatched = m.lookingAt();

                if (!ruleMatched) {
                    continue;
                }

                // Group 1 goes to slot 2 for every pattern, so each pattern must keep that group
                // in first position.
                fields[2] = m.group(1);
                fields[0] = source;
                fields[7] = fields[0];
                fields[8] = resolveHost(fields[0]);
                fields[30] = line;

                // patterns 0-2 describe access logs, 3-4 error logs
                if(i == 0 || i == 1 || i == 2) {
                    setLogType(ACCESS_LOG);
                }
                if(i == 3 || i == 4) {
                    setLogType(ERROR_LOG);
                }

                extractFields(m, i);
                // calculate data generation direction, from the source IP that extractFields sets
                fields[29] = String.valueOf(getTrafficDirection(fields[5], fields[7]));
                // Emission happens after every slot is filled, and the break that follows limits
                // each line to one emitted record.
                emitSyslog(fields);
                break;

            }
            if (!ruleMatched) {
                storeUnparseableLog(source, line);
            }
        } catch (Exception e) {
            // Any exception lands here, for example NumberFormatException when a status group is
            // not numeric; slots already written are not cleared.
            storeUnparseableLog(source, line);
        }
    }


    /**
     * Group numbers differ per pattern index, so this switch must stay in the same order as the
     * pattern array.
     */
    private void extractFields(Matcher m, int i) {

        switch (i) {
            case 0: {
                fields[1] = mapSeverity(Integer.parseInt(m.group(10)), null);
                fields[5] = m.group(5);
                fields[6] = resolveHost(fields[5]);
                // A "-" or empty size becomes "0"; "512" is kept as "512".
                fields[17] = "-".equals(m.group(11)) || "".equals(m.group(11)) ? "0" : m.group(11);
                fields[21] = m.group(9);
                fields[26] = hasRawLogKey(m.group(8));
                fields[33] = fields[6];
                parseRequest(m.group(9));
                break;
            }
            case 1: {
                fields[1] = mapSeverity(Integer.parseInt(m.group(11)), null);
                fields[5] = m.group(6);
                fields[6] = resolveHost(fields[5]);
                fields[17] = "-".equals(m.group(12)) || "".equals(m.group(12)) ? "0" : m.group(12);
                fields[21] = m.group(10);
                fields[26] = hasRawLogKey(m.group(9));
                fields[33] = fields[6];
                parseRequest(m.group(10));
                break;
            }
            case 2: {
                fields[1] = mapSeverity(Integer.parseInt(m.group(8)), null);
                fields[5] = m.group(3);
                fields[6] = resolveHost(fields[5]);
                fields[17] = "-".equals(m.group(9)) || "".equals(m.group(9)) ? "0" : m.group(9);
                fields[21] = m.group(7);
                fields[26] = hasRawLogKey(m.group(6));
                fields[33] = fields[6];
                parseRequest(m.group(7));
                break;
            }
            case 3: {
                // Status 0 falls in no range, so severity comes from the level alone, and a level
                // such as "info" leaves it at "0".
                fields[1] = mapSeverity(0, m.group(7));
                fields[5] = m.group(8);
                fields[6] = resolveHost(fields[5]);

                fields[21] = m.group(9);
                fields[26] = hasRawLogKey(m.group(6));
                fields[33] = fields[6];
                break;
            }
            // Pattern 4 sets no source IP, so slot 5 still holds its template value when parse2
            // computes the direction.
            case 4: {
                fields[1] = mapSeverity(0, m.group(7));
                fields[21] = m.group(8);
                fields[26] = hasRawLogKey(m.group(6));
                break;
            }
        }
    }

    /**
     * Status ranges pick a value first and a known level overrides it: 404 gives "3", 302 gives
     * "1", 208 gives "0", and status 0 with "warn" gives "4".
     */
    private String mapSeverity(int status, String level) {
        String sev = "0";
        if (status >= 500 && status <= 510) {
            sev = "0";
        } else if (status >= 300 && status <= 307) {
            sev = "1";
        } else if (status >= 400 && status <= 426) {
            sev = "3";
        } else if (status >= 200 && status <= 207) {
            sev = "5";
        } else if (status >= 100 && status <= 102) {
            sev = "6";
        }

        if (level != null) {
            if ("warn".equals(level)) {
                sev = "4";
            } else if ("error".equals(level)) {
                sev = "3";
            } else if ("notice".equals(level)) {
                sev = "5";
            } else if ("alert".equals(level)) {
                sev = "1";
            }
        }
        return sev;
    }

    private void setLogType(int type){
        // Any type other than the two constants leaves the slots untouched.
        if (type == ACCESS_LOG){
            fields[4] = "allowed";
            fields[23] = "webserver";
            fields[32] = "WebServer Access";
            fields[24] = "access";

        }else if (type == ERROR_LOG){
            fields[4] ="-";
            fields[23] = "event";
            fields[32] = "WebServer Error";
            fields[24] ="error";
        }
    }

    private void parseRequest(String req) {
        Pattern p =null;
        // The greedy middle group runs to the last whitespace, and the final word stops at "/":
        // "GET /a?b=1 HTTP/1.1" gives "/a?b=1" and "HTTP". A request with no whitespace does not
        // match, and the slots stay unset.
        p = Pattern.compile("(\\w*)\\s(.*)(?:\\s)(\\w*)");
        Matcher m = p.matcher(req);
        if (m.lookingAt()) {

            fields[3] = m.group(3).toLowerCase();
            String[] urlComponent = m.group(2).split("\\?");

            fields[28] = fields[3] +"://" + source + urlComponent[0];

        }
    }

    /**
     * The syslog form is tried first and the Apache form second. "10/Oct/2000:13:55:36 -0700"
     * gives "2000-10-10 13:55:36", because parse stops at the end of the pattern and the zone is
     * ignored. Null, empty or unparseable input returns "". Month and day names are English
     * (Locale.ENGLISH).
     */
    public String hasRawLogKey(String timestamp){
        // Fresh formatters are built on every call, so no formatter instance is shared between
        // calls.
        SimpleDateFormat destFormat= new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat syslogFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
        SimpleDateFormat apacheFormat = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH);
        try{
            if (timestamp != null && timestamp.length() > 0) {
                // "Wed Oct 11 14:32:52 2000" gives "2000-10-11 14:32:52"; only the second attempt
                // trims its input.
                return destFormat.format(syslogFormat.parse(timestamp));
            }else {
                return "";
            }

        }catch (ParseException e) {
            try{
                if (timestamp != null && timestamp.length() > 0) {
                    return destFormat.format(apacheFormat.parse(timestamp.trim()));
                }else {
                    return "";
                }

            }catch (ParseException ex){
                // When both formats fail, the stack trace is printed and the method falls through
                // to return "".
                ex.printStackTrace();
            }
            return "";
        }

    }


}
