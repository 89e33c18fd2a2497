/*
 * Parses one Windows event record, received as syslog text, into a fixed-slot field array and
 * emits it. parse2 matches the trimmed raw line against a shared regex from its start and passes
 * several captured groups through static lookup tables: type codes, source names, event-type names
 * and logon-type id lists. It also reformats the event date and writes each value to a numbered
 * slot before emitSyslog runs. Any exception along the way sends the raw line to
 * storeUnparseableLog instead. The tables are static Hashtables filled once at class load and
 * shared by all instances; each instance keeps only its own host, raw text, receive time and
 * output array.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.constant.PatternsConstant;
import com.lanverix.syslogd.exception.ParserException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * One instance handles one log line: construct it with the sending host and the raw text, then
 * call parse2.
 */
public class WindowsXPEventsParser extends Parser {
    /**
     * Cloning gives each instance its own array, so writing slots in parse2 leaves the shared
     * template untouched.
     */
    protected String[] fields = (String[]) FIELD_TEMPLATE.clone();
    /**
     * Set in the constructor, so the reported receive time is when the object was built, not when
     * parse2 ran.
     */
    protected long receivedTime = 0;
    protected String rawLog = "";
    protected String host = "";
    /**
     * Group name mapped to an Integer[] of event ids; hasEventGroup, isKnownEventId and
     * getEventGroup all search these arrays.
     */
    protected static Hashtable eventGroupIds = new Hashtable();
    /**
     * Logon-type key ("3", "4", "7") mapped to the event ids that get that type; getLogonType
     * returns the key.
     */
    protected static Hashtable logonTypeIds = new Hashtable();
    protected static Hashtable eventTypes = new Hashtable();
    protected static Hashtable typeCodes = new Hashtable();
    protected static Hashtable sourceCodes = new Hashtable();

    public WindowsXPEventsParser(String pstrHost, String pstrRawLog) {
        // Trimming here matters because lookingAt anchors the match at the first character, so
        // leading whitespace would make the regex fail.
        this.rawLog = pstrRawLog.trim();
        this.host = pstrHost;
        this.receivedTime = System.currentTimeMillis();
    }

    @Override
    public void parse2() {
        try {

            String src = "";
            String sourceWindows = "";
            String type = "";
            String sys = "";
            String rdate = "";
            String evtid = "";
            String opcode = "";
            String category = "";
            String dest = "";
            String body = "";
            String logonType = "";

			// lookingAt requires a match from the start of the line but allows trailing text the
			// pattern doesn't cover.
			Matcher matcher = PatternsConstant.WindowsEvent.windowsXPEventGeneralRegex.matcher(rawLog); 
            
			if(matcher.lookingAt()){
            	src = matcher.group(1);
            	sourceWindows = matcher.group(2);
                // The group is looked up in typeCodes; an unlisted code becomes "-".
                type = hasRawLogKey(matcher.group(3));
                sys = mapSource(matcher.group(4));
                rdate = matcher.group(6);
                evtid = matcher.group(7);
                opcode = matcher.group(9);
                category = mapEventType(matcher.group(11));
                dest = matcher.group(13);
                body = matcher.group(14);
                // Integer.parseInt inside getLogonType throws on a non-numeric id, and that also
                // routes the line to the catch block below.
                logonType = getLogonType(evtid);
            } else { 
                // Thrown inside the try, so it is caught below and the line is stored as
                // unparseable rather than propagating.
                throw new ParserException("Unsupported raw logs in eventsXPParser", "t1");
            }
	    
            // output record, filled by field index
            this.fields[1] = type;
            this.fields[2] = logonType;
            // formatDate returns "" for a date it can't parse, and the record is still emitted
            // with that empty slot.
            this.fields[26] = formatDate(rdate);
            this.fields[27] = formatTimestamp(this.receivedTime);
            this.fields[0] = this.host;
            this.fields[30] = this.rawLog.trim();
            this.fields[23] = sourceWindows.toLowerCase();
            this.fields[24] = evtid;
            this.fields[33] = opcode;
            this.fields[4] = category;
            this.fields[21] = body.trim();
            this.fields[29] = sys;
            this.fields[32] = dest;
            this.fields[6] = src;
           
            // Reached only when every lookup and conversion above has succeeded.
            emitSyslog(this.fields);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Keeps the line together with its host so it isn't lost.
            storeUnparseableLog(this.host, this.rawLog);
        }
    }

    protected static boolean hasEventGroup(Integer pintEventId) {
        // Searches every stored Integer[] array for the id.
        return containsId(eventGroupIds, pintEventId);
    }

    protected static boolean hasLogonType(Integer pintLogonType) {
        // Same search over the Integer[] values as hasEventGroup.
        return containsId(logonTypeIds, pintLogonType);
    }

    /**
     * Searches every array stored as a value and ignores the keys. Integer.equals compares values,
     * so the separately boxed Integers still match. It returns true at the first hit, and false
     * for an empty table or an id found nowhere.
     */
    private static boolean containsId(Hashtable phtIds, Integer pintId) {
        Enumeration enumValues = phtIds.elements();
        while (enumValues.hasMoreElements()) {
            Integer[] arrEntry = (Integer[]) enumValues.nextElement();
            for (int i = 0; i < arrEntry.length; i++) {
                if (arrEntry[i].equals(pintId)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void initEventGroups() {
        // Keys are group names. A repeated key such as "System Event" or "Policy Changed" replaces
        // the earlier array, so its last entry lists all of that group's ids.
        eventGroupIds.put("Logon Event", new Integer[]{new Integer(528), new Integer(529), new Integer(530), new Integer(531), new Integer(532), new Integer(533), new Integer(535), new Integer(536), new Integer(537), new Integer(541), new Integer(542), new Integer(543), new Integer(544), new Integer(545), new Integer(546), new Integer(547), new Integer(682), new Integer(683)});
        eventGroupIds.put("Logon Event - Logoff", new Integer[]{new Integer(538)});
        eventGroupIds.put("Account Expired", new Integer[]{new Integer(534)});
        eventGroupIds.put("Account Lock", new Integer[]{new Integer(539)});
        eventGroupIds.put("Network Logon", new Integer[]{new Integer(540)});
        eventGroupIds.put("Account Validation Event", new Integer[]{new Integer(672), new Integer(673), new Integer(674), new Integer(675), new Integer(676), new Integer(677), new Integer(678), new Integer(680), new Integer(681)});
        eventGroupIds.put("Privileges Use", new Integer[]{new Integer(576), new Integer(577), new Integer(578)});
        eventGroupIds.put("Process Created", new Integer[]{new Integer(592)});
        eventGroupIds.put("Process Exited", new Integer[]{new Integer(593)});
        eventGroupIds.put("Process Tracking", new Integer[]{new Integer(594), new Integer(595)});
        eventGroupIds.put("System Event", new Integer[]{new Integer(512), new Integer(513), new Integer(514), new Integer(515)});
        eventGroupIds.put("Audit Failures", new Integer[]{new Integer(516)});
        eventGroupIds.put("Audit Logs Clear", new Integer[]{new Integer(517)});
        eventGroupIds.put("System Event", new Integer[]{new Integer(512), new Integer(513), new Integer(514), new Integer(515), new Integer(518)});
        eventGroupIds.put("Account Created", new Integer[]{new Integer(624)});
        eventGroupIds.put("Account Changes", new Integer[]{new Integer(625), new Integer(642)});
        eventGroupIds.put("Account Enable", new Integer[]{new Integer(626)});
        eventGroupIds.put("Password Change", new Integer[]{new Integer(627)});
        eventGroupIds.put("Password Enable", new Integer[]{new Integer(628)});
        eventGroupIds.put("Account Disable", new Integer[]{new Integer(629)});
        eventGroupIds.put("Account Delete", new Integer[]{new Integer(630)});
        eventGroupIds.put("Changes Enable", new Integer[]{new Integer(631), new Integer(632), new Integer(633), new Integer(634), new Integer(635), new Integer(636), new Integer(637), new Integer(638), new Integer(639), new Integer(641), new Integer(658), new Integer(659), new Integer(660), new Integer(661), new Integer(662)});
        eventGroupIds.put("Database Changes", new Integer[]{new Integer(640)});
        eventGroupIds.put("Policy Changes", new Integer[]{new Integer(643)});
        eventGroupIds.put("Account Lockout", new Integer[]{new Integer(644)});
        eventGroupIds.put("Object Added", new Integer[]{new Integer(645)});
        eventGroupIds.put("Object Changed", new Integer[]{new Integer(646)});
        eventGroupIds.put("Object Deleted", new Integer[]{new Integer(647)});
        eventGroupIds.put("Changes Disable", new Integer[]{new Integer(648), new Integer(649), new Integer(650), new Integer(651), new Integer(652), new Integer(653), new Integer(654), new Integer(655), new Integer(656), new Integer(657), new Integer(663), new Integer(664), new Integer(665), new Integer(666), new Integer(667)});
        eventGroupIds.put("Group Type Change", new Integer[]{new Integer(668)});
        eventGroupIds.put("SID Added Success", new Integer[]{new Integer(669)});
        eventGroupIds.put("SID Added Failed", new Integer[]{new Integer(670)});
        eventGroupIds.put("Object Access", new Integer[]{new Integer(560), new Integer(561), new Integer(562), new Integer(563), new Integer(564), new Integer(566)});
        eventGroupIds.put("AD Access", new Integer[]{new Integer(565)});
        eventGroupIds.put("User Right Assigned", new Integer[]{new Integer(608)});
        eventGroupIds.put("User Right Removed", new Integer[]{new Integer(609)});
        eventGroupIds.put("Policy Changed", new Integer[]{new Integer(610), new Integer(611)});
        eventGroupIds.put("Audit Policy Changed", new Integer[]{new Integer(612)});
        eventGroupIds.put("Policy Changed", new Integer[]{new Integer(610), new Integer(611), new Integer(613), new Integer(614), new Integer(615), new Integer(618), new Integer(768)});
        eventGroupIds.put("Policy Changed Failed", new Integer[]{new Integer(616)});
        eventGroupIds.put("Domain Modified", new Integer[]{new Integer(620)});
    }

    /**
     * An id in none of these arrays still gets "4", from the fallback in getLogonType.
     */
    protected static void initLogonTypes() {
        logonTypeIds.put("3", new Integer[]{new Integer(541), new Integer(542), new Integer(543), new Integer(592), new Integer(593), new Integer(594), new Integer(595), new Integer(512), new Integer(513), new Integer(561), new Integer(562), new Integer(566), new Integer(613), new Integer(614)});
        logonTypeIds.put("4", new Integer[]{new Integer(528), new Integer(529), new Integer(530), new Integer(531), new Integer(532), new Integer(533), new Integer(534), new Integer(535), new Integer(536), new Integer(537), new Integer(538), new Integer(539), new Integer(544), new Integer(545), new Integer(546), new Integer(547), new Integer(576), new Integer(577), new Integer(578), new Integer(514), new Integer(515), new Integer(516), new Integer(517), new Integer(518), new Integer(560), new Integer(563), new Integer(564), new Integer(565), new Integer(682), new Integer(683), new Integer(672), new Integer(673), new Integer(674), new Integer(675), new Integer(676), new Integer(677), new Integer(678), new Integer(680), new Integer(681), new Integer(624), new Integer(625), new Integer(626), new Integer(627), new Integer(628), new Integer(629), new Integer(630), new Integer(631), new Integer(632), new Integer(633), new Integer(634), new Integer(635), new Integer(636), new Integer(637), new Integer(638), new Integer(639), new Integer(640), new Integer(641), new Integer(642), new Integer(643), new Integer(644), new Integer(645), new Integer(646), new Integer(647), new Integer(648), new Integer(649), new Integer(650), new Integer(608), new Integer(609), new Integer(610), new Integer(611), new Integer(612), new Integer(615), new Integer(616), new Integer(618), new Integer(620), new Integer(651), new Integer(652), new Integer(653), new Integer(654), new Integer(655), new Integer(656), new Integer(657), new Integer(658), new Integer(659), new Integer(660), new Integer(661), new Integer(662), new Integer(663), new Integer(664), new Integer(665), new Integer(666), new Integer(667), new Integer(668), new Integer(669), new Integer(670), new Integer(768)});
        logonTypeIds.put("7", new Integer[]{new Integer(540)});
    }

    /**
     * Keys are matched as exact strings, so "01" would not find the entry for "1".
     */
    protected static void initTypeCodes() {
        typeCodes.put("0", "6");
        typeCodes.put("1", "5");
        typeCodes.put("2", "4");
        typeCodes.put("3", "3");
        typeCodes.put("4", "2");
    }

    /**
     * Returns the mapped code for a listed type code, otherwise "-".
     */
    protected String hasRawLogKey(String pstrTypeCode) {
        if (typeCodes.containsKey(pstrTypeCode)) {
            return (String) typeCodes.get(pstrTypeCode);
        }
        return "-";
    }

    protected static void initEventTypes() {
        eventTypes.put("Success Audit", "Success");
        eventTypes.put("Failure Audit", "Failure");
        eventTypes.put("Error", "Error");
        eventTypes.put("Information", "Information");
        eventTypes.put("Warning", "Warning");
    }

    /**
     * Used by mapSource; any other source name maps to "9".
     */
    protected static void initSources() {
        sourceCodes.put("Security", "6");
        sourceCodes.put("System", "7");
        sourceCodes.put("Application", "8");
    }

    protected String mapEventType(String pstrType) {
        if (eventTypes.containsKey(pstrType)) {
            return (String) eventTypes.get(pstrType);
        }
        return "-";
    }

    /**
     * Scans each key's id array for the numeric id and returns the first key found. For example,
     * 540 gives "7", 528 gives "4", and 999 falls through to "4". Hashtable key order is
     * unspecified, so the result is fixed only while each id appears under a single key.
     */
    protected String getLogonType(String pstrEventId) {
        int intType = Integer.parseInt(pstrEventId);
        Enumeration enumTypes = logonTypeIds.keys();
        while (enumTypes.hasMoreElements()) {
            String strTypeKey = (String) enumTypes.nextElement();
            Integer[] arrEntry = (Integer[]) logonTypeIds.get(strTypeKey);
            for (int i = 0; i < arrEntry.length; i++) {
                if (arrEntry[i].intValue() == intType) {
                    return strTypeKey;
                }
            }
        }
        return "4";
    }

    /**
     * Exact-match lookup; names differing in case or spacing get "9".
     */
    protected String mapSource(String pstrSource) {
        if (sourceCodes.containsKey(pstrSource)) {
            return (String) sourceCodes.get(pstrSource);
        }
        return "9";
    }

    /**
     * Same search as hasEventGroup but takes the id as text. Integer.parseInt throws
     * NumberFormatException for non-numeric input instead of returning false.
     */
    protected boolean isKnownEventId(String pstrEventId) {
        int intEventId = Integer.parseInt(pstrEventId);
        Enumeration enumEventGroup = eventGroupIds.keys();
        while (enumEventGroup.hasMoreElements()) {
            String strGroupKey = (String) enumEventGroup.nextElement();
            Integer[] arrEntry = (Integer[]) eventGroupIds.get(strGroupKey);
            for (int i = 0; i < arrEntry.length; i++) {
                if (arrEntry[i].intValue() == intEventId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the name of the first group whose array holds the id. For example, 540 gives
     * "Network Logon", 538 gives "Logon Event - Logoff", and an unlisted 999 gives "0". Because
     * arrays overwritten by a repeated put are gone, only the last array stored under a name is
     * searched.
     */
    protected String getEventGroup(String pstrEventId) {
        int intEventId = Integer.parseInt(pstrEventId);
        Enumeration enumEventGroup = eventGroupIds.keys();
        while (enumEventGroup.hasMoreElements()) {
            String strGroupKey = (String) enumEventGroup.nextElement();
            Integer[] arrEntry = (Integer[]) eventGroupIds.get(strGroupKey);
            for (int i = 0; i < arrEntry.length; i++) {
                if (arrEntry[i].intValue() == intEventId) {
                    return strGroupKey;
                }
            }
        }
        return "0";
    }

    /**
     * Replaces every single quote with a space, so "O'Brien" becomes "O Brien"; input with no
     * quote is returned as is.
     */
    protected String stripQuotes(String pstrL) {
        String strTemp = "";
        boolean blnStripped = false;
        if (pstrL.indexOf("'") != -1) {
            strTemp = pstrL.replaceAll("'", " ");
            blnStripped = true;
        }
        if (!blnStripped) {
            strTemp = pstrL;
        }
        return strTemp;
    }

    protected String formatDate(String pstrRDate) {
        try {
            // Expects input like "Mon Jan 05 13:04:09 2009", parsed with an English locale, and
            // outputs "2009-01-05 13:04:09". Formatters are created per call because
            // SimpleDateFormat is not thread-safe.
            SimpleDateFormat fmtInput = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
            Date dtmTemp = fmtInput.parse(pstrRDate.trim());
            SimpleDateFormat fmtOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return fmtOutput.format(dtmTemp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reduces each run of pcharInput to one occurrence and copies every other character unchanged.
     * For example, collapseChar(' ', "a   b  c") gives "a b c". The flag resets on any other
     * character, so separate runs each keep one copy. Empty input returns "".
     */
    protected String collapseChar(char pcharInput, String pstrInput) {
        StringBuffer sbTemp = new StringBuffer();
        boolean blnLastCharMatched = false;
        if (pstrInput.length() > 0) {
            char[] carrInput = pstrInput.toCharArray();
            for (int i = 0; i < carrInput.length; i++) {
                if (carrInput[i] == pcharInput) {
                    if (!blnLastCharMatched) {
                        blnLastCharMatched = true;
                        sbTemp.append(carrInput[i]);
                    }
                } else if (carrInput[i] == pcharInput) {
                    if (!blnLastCharMatched) {
                        blnLastCharMatched = true;
                        sbTemp.append(carrInput[i]);
                    } else {
                        blnLastCharMatched = true;
                    }
                } else {
                    sbTemp.append(carrInput[i]);
                    blnLastCharMatched = false;
                }
            }
        }
        return sbTemp.toString();
    }

    static {
        // Static initializers run in text order, so the Hashtable fields declared above already
        // exist when these calls fill them.
        initEventGroups();
        initLogonTypes();
        initEventTypes();
        initSources();
        initTypeCodes();
    }
}
