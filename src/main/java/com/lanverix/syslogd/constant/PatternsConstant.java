/*
 * Holds precompiled regular expressions that split syslog-style lines from several network and
 * security devices into captured fields, with one static nested class per source format. Each
 * Pattern is compiled once, when its nested class is first initialized; a compiled Pattern is
 * immutable and can be shared across threads, while each caller needs its own Matcher. Most
 * whole-line patterns begin with `<(\d+)>`, which captures the syslog priority as group 1, and
 * narrower patterns then pick fields out of the message body. Many patterns are built by
 * concatenating string fragments, and each capture group in a fragment shifts the group numbers of
 * everything after it. Array fields hold alternative layouts of one log type, and their elements
 * do not share group numbering.
 */
package com.lanverix.syslogd.constant;

import java.util.regex.Pattern;

/**
 * Final holder with no fields of its own; each nested class is a separate class, initialized on
 * first use.
 */
public final class PatternsConstant {

    /**
     * Access and error lines from a web server. The three access forms differ in what comes before
     * the client address, and the two error forms differ in whether a bracketed client section is
     * present.
     */
    public static class Apache {
        /**
         * The access forms have 11, 12 and 9 groups. Each ends with the bracketed time (its +hhmm
         * offset excluded), the quoted request, a 1–3 digit status and a possibly empty size. Only
         * the first form requires single spaces inside the timestamp. The error forms end with the
         * free text as group 9 with a client and group 8 without.
         */
        public static Pattern[] ApacheGeneralRegex = {
        	//Access log: timestamp, host, id, client IP, request, status and size
			Pattern.compile("<(\\d+)>(\\w+\\s\\d+\\s\\d{2}:\\d{2}:\\d{2})\\s+(.*[^\\s])\\s+(\\d+)\\s+(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\s+(.*[^\\s])\\s+(.*[^\\s])\\s+(?:\\[)(.*)(?:\\s[+-]\\d{4})(?:\\])\\s+(?:\")(.*)(?:\")(?:\\s)(\\d{1,3})(?:\\s)(\\d*)"),
			
        	//Access log with an extra field before the id
			Pattern.compile("<(\\d+)>(\\w+\\s+\\d+\\s+\\d{2}:\\d{2}:\\d{2})\\s+(.*[^\\s])\\s+(.*[^\\s])\\s+(\\d+)\\s+(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\s+(.*[^\\s])\\s+(.*[^\\s])\\s+(?:\\[)(.*)(?:\\s[+-]\\d{4})(?:\\])\\s+(?:\")(.*)(?:\")(?:\\s)(\\d{1,3})(?:\\s)(\\d*)"),
			
        	//Access log with a tag instead of a timestamp
			Pattern.compile("<(\\d+)>(\\w+):\\s+(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\s+(.*[^\\s])\\s+(.*[^\\s])\\s+(?:\\[)(.*)(?:\\s[+-]\\d{4})(?:\\])\\s+(?:\")(.*)(?:\")(?:\\s)(\\d{1,3})(?:\\s)(\\d*)"),

            //Error log with client address
            Pattern.compile("<(\\d+)>(\\w+\\s+\\d+\\s+\\d{2}:\\d{2}:\\d{2})\\s+(.*[^\\s])\\s+(.*[^\\s])\\s+(\\d+)\\s+(?:\\[)(.*)(?:\\])\\s+(?:\\[)(.*)(?:\\])\\s+(?:\\[client\\s)(.*)(?:\\])\\s+(.*)"),
            
            //Error log without client address
            Pattern.compile("<(\\d+)>(\\w+\\s+\\d+\\s+\\d{2}:\\d{2}:\\d{2})\\s+(.*[^\\s])\\s+(.*[^\\s])\\s+(\\d+)\\s+(?:\\[)(.*)(?:\\])\\s+(?:\\[)(.*)(?:\\])\\s+(.*)"),

        };
    }
    
    /**
     * `commonRegex` splits whole records. Each keyword field has the form `.*(alternatives)` and
     * captures the phrase that classified the message as group 1.
     */
    public static class BlueCoat {
        /**
         * The first element reads a syslog header: tag before a colon, a word, free text and a
         * trailing number. The other two read header-less records that end with an IPv4 address.
         * The second has 23 groups and lets a run of path-like tokens repeat in group 14, which
         * keeps only the last one. The third has a fixed 24 fields, and its group 20 must be `-`
         * or a quoted string.
         */
        public static Pattern[] commonRegex = {

                Pattern.compile("<(\\d+)>(\\w+\\s\\d+\\s\\d{2}:\\d{2}:\\d{2})\\s+(\\w+):\\s+(\\w+)\\s(.*)\\s(\\d+)"),
                
				Pattern.compile("([\\d\\-\\s\\:]*)\\s+(\\d+)\\s+(\\d+(?:.\\d+){3})\\s+(\\d+)\\s+([\\w\\-\\_]*)\\s+(\\d+)\\s+(\\d+)\\s+([^\\s]*)\\s+(\\w+)\\s+([^\\s]*)\\s+(\\d+)\\s+([^\\s]*)\\s+([^\\s]*)\\s+(?:([\\w\\-\\_/\\.]*)\\s+)*(\\w+)\\s+([^\\s]*)\\s+([^\\s]*)\\s+([^\\s]*)\\s+(?:\")*([^\"]*)(?:\")*\\s+(\\w+)\\s+(?:\")*([^\"]*)(?:\")*\\s+([\\w\\-\\_]*)\\s+(\\d+(?:.\\d+){3})"),
				
				Pattern.compile("([\\d\\-\\s\\:]*)\\s+(\\d+)\\s+(\\d+(?:.\\d+){3})\\s+(\\d+)\\s+([\\w\\-\\_]*)\\s+(\\d+)\\s+(\\d+)\\s+([^\\s]*)\\s+([\\w\\-\\_\\/]*)\\s+([\\w\\-\\_\\/]*)\\s+([\\w\\-\\_\\/]*)\\s+([\\w\\-\\_\\/]*)\\s+([\\w\\-\\_\\/]*)\\s+([\\w\\-\\_\\/:]*)\\s+(\\d+(?:.\\d+){3}|[\\w\\-\\_\\/]*)\\s+([\\w\\-\\_\\/]*)\\s+([\\w\\-\\_\\/:\\.]*)\\s+([\\w\\-\\_\\/]*)\\s+([\\w\\-\\_\\/\\.:]*)\\s+(-|\"(?:[^\"]*\"))\\s+(\\w+)\\s+(?:\")*([^\"]*)(?:\")*\\s+([\\w\\-\\_\\/]*)\\s+(\\d+(?:.\\d+){3})")
		};

        /**
         * With no trailing `.*`, a whole-string match needs the phrase at the very end of the
         * text, while find() accepts it anywhere. The same holds for imRegex, fpmRegex and
         * icpRegex.
         */
        public static Pattern tezRegex = Pattern.compile(".*\\s(Can't\\sregister|timedout\\sprocessing|Failed\\sto\\sadd)");
        /**
         * The greedy leading `.*` backtracks from the end, so if the phrase occurs twice, the last
         * occurrence is captured.
         */
        public static Pattern hcRegex = Pattern.compile(".*((?:H|h)ealth\\scheck\\serror).*");
        public static Pattern imRegex = Pattern.compile(".*((?:U|u)nexpected\\slogin\\sfailure|can't\\sregister\\sadmin)");
        public static Pattern tcpRegex = Pattern.compile(".*(failed\\sdue).*");
        public static Pattern fpmRegex = Pattern.compile(".*(FPM:\\sUnable\\sto)");
        /**
         * Matches `started` anywhere, even inside a longer word.
         */
        public static Pattern socksRegex = Pattern.compile(".*(started).*");
        /**
         * Group 1 is whichever alternative starts furthest to the right.
         */
        public static Pattern socksGatewayRegex = Pattern.compile(".*(invalid\\sor\\sincomplete|registry\\sproblem|Error\\swriting).*");
        /**
         * `\sdisabled` and `\senabled` put the preceding whitespace into group 1, so those two
         * values start with a space.
         */
        public static Pattern sessionRegex = Pattern.compile(".*(unable\\sto\\sconnect|connected\\sto|accepted\\sconnection|\\sdisabled|\\senabled).*");
        /**
         * `unk(?:n)*own` accepts both `unkown` and `unknown`. `started` also appears in
         * socksRegex, so a line can satisfy both.
         */
        public static Pattern shellRegex = Pattern.compile(".*(unk(?:n)*own|started|failure|not\\saccept).*");
        /**
         * The rightmost phrase wins. For `read error, job has fetched`, group 1 is ` has fetched`
         * with its leading space, not `error`.
         */
        public static Pattern statsRegex = Pattern.compile(".*(error|unable\\sto\\s(?:open|fetch)|\\shas\\sfetched|\\shas\\sfinished|Unknown\\smessage|did\\snot\\scomplete|couldn't\\ssend).*");
        /**
         * Case is fixed as written, so a line whose only phrase is `Failed` does not match.
         */
        public static Pattern cfsRegex = Pattern.compile(".*(Insufficient\\ssystem|complete|failed|Unable\\sto\\s|could\\snot|failed\\sto\\s|successfully\\suploaded).*");
        /**
         * Group 2 holds `DNS ` for `NULL DNS message` and is null for `NULL message`.
         */
        public static Pattern icpRegex = Pattern.compile(".*(?:ICP)*[:]*.*(Not\\senough\\sworkers|was\\sclosed|Can't\\sfind\\sconfiguration|Error\\swriting|Incomplete\\sIP|Couldn't" +
                "\\sfind\\shost|are\\s(?:down|up)|no\\smessage\\s|NULL\\s(DNS\\s)*message|Response-(?:Error|Invalid)\\s)");
        /**
         * Only `error` is case-insensitive in its first letter. `Timeout` and `Failed` must be
         * capitalised exactly as written.
         */
        public static Pattern sessionNotifierRegex = Pattern.compile(".*(in\\suse|Failed|(?:E|e)rror|Timeout|not\\s(?:load|decrypt)|missing|Unable\\sto|Could\\snot).*");
        /**
         * `[Pp]arse` also matches inside words such as `parser` or `Parsed`.
         */
        public static Pattern afRegex = Pattern.compile(".*([iI]nvalid|[cC]an't\\sfind|[e|E]rror|[Ii]nvalid|could\\snot\\sbe\\screated|[Pp]arse|Unable\\sto).*");
        /**
         * Includes the success phrase `retrieved and mapped`, so a match does not by itself mean a
         * failure.
         */
        public static Pattern oppRegex = Pattern.compile(".*(retrieved\\sand\\smapped|[Cc]annot\\sestablish|[Ff]ailed|[Ii]nvalid|[Ee]rror|is\\sfull).*");
        /**
         * `[Cc]lose(?:d)` needs the final d, so `close` alone does not match. `channel(?:_|\s)*`
         * also matches the bare word `channel`.
         */
        public static Pattern sslRegex = Pattern.compile(".*([Ff]ailed|[Ee]rror|ERROR|error|[nN]ot\\sfound|Duplicate|[Cc]an't|[Ii]nvalid|[Cc]lose(?:d)|[Cc]omplete(?:d)*" +
                "|[Cc]ould\\snot|[Cc]ouldn't|[Cc]reated|[Cc]an't|[Ii]ncorrect|no\\sssh|WARNING|[Ww]arning|[Ii]llegal|[Uu]nsupported" +
                "|not\\ssupported|channel(?:_|\\s)*|[Ii]gnore|[Bb]ad\\s|NULL|[Dd]isconnect(?:ing)*|[Uu]nknown).*");
        /**
         * `[Ee]stablished\s` needs whitespace after the word, so `established.` does not match
         * through this alternative.
         */
        public static Pattern accessLogRegex = Pattern.compile(".*([Cc]ouldn't|(?:not|didn't)\\smatch|[Ee]rror|[Ff]ailed|bad\\stransfer|[Cc]ould\\snot|[Uu]nable|[Ee]stablished\\s|[Cc]ompleted|[Nn]ot\\sfound).*");
        /**
         * Mixes success markers such as `unpacked` and `has been initialized` with failure
         * markers.
         */
        public static Pattern cagRegex = Pattern.compile(".*(unpacked|[Cc]annot|[Ii]nvalid|buffer\\soverrun|[Ff]ailed|[Uu]nable|Bad|[Ee]rror(?:s)*|[Cc]ouldn't|[Cc]ould\\snot" +
                "|[Dd]uplicate|[Ee]xceeded|[Nn]ot\\s[Ss]upport(?:ed)*|[Mm]issing|[Nn]ot\\sallowed|[Uu]nable|[Ss]uccessfully|has\\sbeen\\sinitialized).*");
        /**
         * Same alternatives, in the same order, as sslRegex. They are separate literals, so an
         * edit to one does not reach the other.
         */
        public static Pattern sshRegex = Pattern.compile(".*([Ff]ailed|[Ee]rror|ERROR|error|[nN]ot\\sfound|Duplicate|[Cc]an't|[Ii]nvalid|[Cc]lose(?:d)|" +
                "[Cc]omplete(?:d)*|[Cc]ould\\snot|[Cc]ouldn't|[Cc]reated|[Cc]an't|[Ii]ncorrect|no\\sssh|WARNING|[Ww]arning|[Ii]llegal|" +
                "[Uu]nsupported|not\\ssupported|channel(?:_|\\s)*|[Ii]gnore|[Bb]ad\\s|NULL|[Dd]isconnect(?:ing)*|[Uu]nknown).*");
        /**
         * Adds outcome words such as `[Tt]imeout` and `[Ss]uccessful`, so a match is not limited
         * to errors.
         */
        public static Pattern commonInfoRegex = Pattern.compile(".*([Ff]ailed|[Ee]rror|ERROR|error|[nN]ot\\\\sfound|Duplicate|[Cc]an't|[Ii]nvalid|[Cc]lose(?:d)|[Cc]omplete(?:d)*|[Cc]ould\\\\snot|" +
                "[Cc]ouldn't|[Cc]reated|[Cc]an't|[Ii]ncorrect|no\\\\sssh|WARNING|[Ww]arning|[Ii]llegal|[Uu]nsupported|not\\\\ssupported" +
                "|[Ii]gnore|NULL|[Uu]nknown|[Uu]nable|[Ee]xceeded|[Nn]ot\\senough|[Ii]nsufficient|[Ff]ailure|[Tt]imeout|[Ss]uccessful).*");
        /**
         * `no\sserver(?:s)*\savailable` accepts both the singular and the plural form.
         */
        public static Pattern authenticatorRegex = Pattern.compile(".*([Ff]ailed|[Uu]nable|[Oo]ut\\sof\\smemory|[Uu]nexpected|[Mm]ismatch|[Nn]o\\smemory|[Cc]annot|[Ee]rror|" +
                "[Cc]ould\\snot|[Uu]nrecognised|too\\slong|[Ii]nvalid|[Tt]imed\\sout|no\\sserver(?:s)*\\savailable|[Dd]enied|[Uu]nsupported).*");
    }
    
    /**
     * `generalRegex` splits the envelope, and `regex` parses the body in one of three layouts,
     * with a catch-all last. The remaining fields pull details out of specific message texts.
     */
    public static class Aventail {
        /**
         * Groups: 1 priority, 2 month, 3 day, 4 time, 5 host, 6 process token, 7 whitespace, 8 an
         * optional bracketed run of digits, colons and commas, 9 the rest. Group 5 tries the name
         * form first, so the `address/address` form is used only when the name form cannot lead to
         * a match.
         */
        public static Pattern generalRegex = Pattern.compile("<(\\d+)>(\\w+)\\s+(\\d+)\\s(\\d+(?::\\d+){2})\\s([\\w\\-\\.@]*|(?:\\d+(?:.\\d+){3})/(?:\\d+(?:.\\d+){3}))\\s([\\w\\/\\.\\-]*)(\\s+)*(\\[[\\d\\:\\,]*\\])*(?:\\w+)*[:\\.]*(.*)");

        /**
         * The first layout has 11 groups and needs a quoted request containing `HTTP`: method in
         * 5, target in 6, and scheme, IPv4 and port of the target in 7–9. The second has 14 groups
         * and starts at `address:port`. The third has 9 groups: an optional bracketed prefix in 1
         * and the whole remainder in 2.
         */
        public static Pattern[] regex = {
            
            Pattern.compile(".*\\s(\\d+(?:.\\d+){3})\\s([\\w\\-]*)\\s(\\((?:\\d+(?:.\\d+){3}\\s[\\w()@\\s]*)|[\\w\\@\\-\\.\\(\\)]*(?:\\s+\\([^\\)]*\\))*)(\\s[\\[\\]\\w\\d\\/\\s\\+\\:]*)*\\s\"(\\w+)\\s((?:(?:(\\w+)://)*(\\d+(?:.\\d+){3}):(\\d+))*(?:.*))\\sHTTP.*\"\\s([\\w\\-]*)\\s([\\w\\-]*)"),
            
            Pattern.compile(".*\\s(\\d+(?:.\\d+){3}):(\\d+)\\s([\\w\\-]*)\\s\"([\\w@\\-\\.\\(\\)]*)\"(\\s\"[\\w\\d\\/\\s\\+\\:\\.]*\")*\\s([\\w\\.]*)\\s(\\w+)(?::(\\w+))*\\s(\\d+(?:.\\d+){3}):(\\d+)\\s([\\d\\-]*)\\s([\\d\\-]*)\\s([\\d\\-]*)\\s([\\d\\-]*).*"),
            
            Pattern.compile("(?:.*\\s(\\[[\\d\\w\\/\\:\\s\\+\\.]*\\]))*(.*\\s([\\d\\w\\-\\._]*)\\s(\\d+)\\s(\\w+)\\s([\\d\\w\\-]*)\\s+(\\w+)\\s+(\\w+)\\s+(.*))"),
            
            // if no regex matches, try this
            Pattern.compile("(.*)")
        };
        
        /**
         * Skips an optional bracketed prefix and five whitespace-separated tokens, then captures
         * the sixth token as group 1.
         */
        public static Pattern extractSubTypeRegex = Pattern.compile("(?:.*\\[[\\d\\w\\/:\\+\\s\\.]*\\])*\\s(?:[\\-_\\w\\d]*)\\s+(?:[\\w\\d]*)\\s+(?:\\w+)\\s+(?:[\\w\\d]*)\\s+(?:\\w+)\\s+(\\w+).*");
        
        /**
         * Each element reads one message shape. The first reads quoted key='value' fields in a
         * fixed order: VirtualHost, Src, User, Method, path, protocol word, Status and Bytes. The
         * second reads Src and Dest as address and port, plus the command and its flow type,
         * Error, the byte counts, Duration and VirtualHost. Later elements capture
         * `address:port->address:port` pairs, a user after a fixed label, a URL with its scheme,
         * or a seconds value. Elements made of a single alternation capture the matched phrase as
         * group 1.
         */
        public static Pattern[] eventExtraInfoRegex = {
            
            Pattern.compile(".*VirtualHost='([\\w\\. ]*)'.*Src='(\\d+(?:.\\d+){3})'.*User='([\\w\\.\\-\\@()\\s=,]*)'.*Method='(\\w+)'.*Request='(?:GET|POST)\\s(.*)\\s(\\w+)/(?:[\\d\\.]*)'.*Status='(\\w+)'.*Bytes='(\\w+)'.*"),
            
            Pattern.compile(".*Src='(\\d+(?:.\\d+){3}):(\\d+)'.*User='(.*)'(?:\\sSocksVersion='(?:\\w+)').*Command='(Flow:(\\w+)|Tunnel)'\\sDest='(\\d+(?:.\\d+){3}):(\\d+)'.*Error='([\\d\\w\\-]*)'.*SrcBytes='(\\d+)'.*DstBytes='(\\d+)'.*Duration='(\\d+)'.*VirtualHost='([^']*)'\\s+\\w+.*"),
            
            Pattern.compile(".*\\s+User\\s+'(.*)'\\s.*from\\s'(\\d+(?:.\\d+){3}):([\\d\\-]*)'.*access\\sto\\s'(\\d+(?:.\\d+){3}|\\w+):([\\d\\-]*)'\\s+is\\s+(\\w+).*"),
            
            Pattern.compile(".*(session(?:.*))\\s((http[s]*)://(\\d+(?:.\\d+){3}):(\\d+).*)"),
            
            Pattern.compile(".*(?:'(\\((?:[\\w\\.\\_@\\s\\)\\(]*)\\))(?:.*\\s(SUCCESS|authenticated|FAILED))*(?:.*[\\s'](\\d+(?:.\\d+){3}))*(?::(\\d+))*|" +
                    ".*sAMAccountName\\s=\\s(\\w+)\\s|.*>\\sUser=(\\w+)\\s+).*"),

            Pattern.compile(".*(\\s-\\sbad\\srequest\\s-\\s|datainputstream\\sfailing;\\s|" +
                    "\\sException\\smessage:\\s|servicemgr:\\s(?:Failed\\sto\\sfind|" +
                    "Not\\srestarting\\sthe\\sservice\\s)|\\snot\\sreadable.|\\sCould\\snot\\sobtain\\sactive\\suser\\stotal\\s).*"),
            
            Pattern.compile(".*AVFM:\\s.*\\stype\\s\\((\\d+)\\)\\s(\\d+(?:.\\d+){3}):(\\d+)->(\\d+(?:.\\d+){3}):(\\d+).*"),
            
            Pattern.compile(".*\\s(?:matchScheme|matchHostname/IP)\\s-\\s((\\w+)://(?:.*)):\\s.*"),
            
            Pattern.compile(".*\\s(?:(smbf.*)<\\w+>[\\s:](.*)|(\\w+)\\sreceived,\\sreloading\\s).*"),

            Pattern.compile(".*\\sName\\sResolution\\sof\\s'(\\d+(?:.\\d+){3})'\\stook\\s(\\d+)\\s.*"),

            Pattern.compile(".*\\svaddr:\\s(\\d+(?:.\\d+){3})\\s<.*"),

            Pattern.compile(".*\\sMicroInterrogator\\surl\\sreturned\\sis\\s(.*).*"),

            Pattern.compile(".*(\\s\\(OK\\son\\sresume\\)\\s|\\s+System\\s+AVPSD\\ssuccessfully\\s).*"),

            Pattern.compile(".*not\\sretrieve\\sURL\\s\\((.*)\\):\\s.*"),

            Pattern.compile(".*(?:ev:SYN|\\sinvalid\\ssession)\\s[(]*(?:\\d+\\s)*(\\d+(?:.\\d+){3}):(\\d+)->(\\d+(?:.\\d+){3}):(\\d+)[)]*.*"),

            Pattern.compile(".*(?:\\sconnect\\sto\\sbackend\\s|\\stunnel\\sat\\s|\\sfor\\s_lastaddr\\s)['`]*(\\d+(?:.\\d+){3})(?::(\\d+))*.*"),

            Pattern.compile(".*\\spolicy_handler:TERMINATED\\suser=(\\w+)\\s.*"),

            Pattern.compile(".*((?:f|F)ail(?:s|ed)|::ERROR::|(?:U|u)nsupported|(?:N|n)o\\s(?:C|c)onnection|(?:U|u)nable\\sto\\s(?:find|restore|remove|resolve|obtain|set|get)|found\\s0\\svalues|terminated|unavailable|status:(?:Error|Failure)|no\\ssuch\\svariable\\sexists|Links\\sshould(?:\\snot)*\\sbe\\stranslated|is\\ssuppressed|an\\sunknown\\sstring|building\\serror\\sresponse\\sstatus:|Eliminate\\sit;|Session\\stermination\\ssequence\\sstarted|error\\(\\d+\\)\\s<|Can't\\sset\\s|start\\stime\\slimit|\\srcv:disabled\\s|Can't\\sconnect|\\snot\\senabled|aborted\\.|\\sjavax.net.ssl.SSLHandshakeException|\\sEXCEPTION.*|\\sjava.lang.NullPointerException|\\sEOFException).*"),

            Pattern.compile(".*AMC:.*\\s(?:obtain|Updated|loaded\\sconfiguration\\sdata)\\s.*\\s(?:took|in)\\s([\\d\\.]*)\\sseconds.*"),

            Pattern.compile(".*<KERNEL>\\shandler\\sis\\s\\w+\\s\\((\\d+(?:.\\d+){3})\\)\\susername=(\\w+)\\s+.*"),

            Pattern.compile(".*jetty\\slisteners\\son:\\s(\\d+(?:.\\d+){3}).*"),

            Pattern.compile(".*\\sConfiguration\\simported\\sby\\s(\\w+).*"),

            Pattern.compile(".*AMC:\\s.*written=(?:\\d+)\\sfor\\s((\\w+)://.*).*"),

            Pattern.compile(".*Added\\sListener\\s(\\d+(?:.\\d+){3}):(\\d+).*"),

            Pattern.compile(".*\\s(NET-SNMP|SNMP)[:\\s]*(?:version|init|nodeId).*"),

            Pattern.compile(".*snmpd\\[\\d+\\]:\\s(Received\\sTERM\\sor\\sSTOP\\ssignal|SNMP:\\sEmpty).*"),

            Pattern.compile(".*snmpd\\[\\d+\\]:\\sSNMP:\\s.*Generated\\sSystemUP\\sTrap\\s+Uptime\\s=\\s([\\d\\w\\.]*).*"),

            Pattern.compile(".*(?:UpgradeServlet|ButAction).*\\s(?:installed\\sby\\s|initiated\\sby\\s)(\\w+).*"),

            Pattern.compile(".*(\\s([\\w\\d]*)\\s([\\w\\d]*)\\s+on\\s+([\\w\\d]*),\\s+"
                    + "internal\\s+journal.*)"),
        };

        // Extra Pattern in case of matching exception
        public static Pattern matchIPInUsernameRegex = Pattern.compile(".*\\s\\((\\d+(?:.\\d+){3})\\)");
        public static Pattern matchProtocolInMessageRegex = Pattern.compile("(?:.*uri=|.*\\s)*(\\w+)://(.*)");
        /**
         * Takes the last `SSL` or `ssl` that is followed by a separator or by `handshake`. For
         * `peer SSL handshake failed`, group 1 is `SSL` and group 2 is `handshake failed`.
         */
        public static Pattern matchOtherProtocolRegex = Pattern.compile(".*[\\s_:]*(SSL|ssl)(?:[\\s_:]|(?:h|H)andshake)(.*)");
        /**
         * Group 2 is set only for the dotted-name form. For `java.io.IOException:`, group 1 is the
         * whole token and group 2 is `java`.
         */
        public static Pattern matchExceptionRegex = Pattern.compile("((\\w+)(?:.\\w+){1,}(?:E|e)xception[:]*|.*EXCEPTION.*)");
        /**
         * There is no leading wildcard, so under matches() the text must begin with the scheme.
         */
        public static Pattern matchProtocolInURLRegex = Pattern.compile("(\\w+)://.*");
    }

    public static class Tivoli {
        /**
         * Groups: 1 host, 2 client IPv4, then a literal ` - `, 3 user, 4 bracketed time, 5 quoted
         * request, 6 status, 7 size.
         */
        public static Pattern generalRegex = Pattern.compile("([\\w\\.]*)\\s(\\d+(?:.\\d+){3})\\s\\-\\s([\\w\\d\\s]*)\\s\\[(.*)]\\s\\\"(.*)\\\"\\s(\\d+)\\s(\\d+)");
        public static Pattern subTypeRegex = Pattern.compile("\\w+\\s(\\w+)://");
    }

    /**
     * Three key=value layouts after the priority, date and time. Values may be wrapped in any run
     * of single or double quotes, which the groups leave out.
     */
    public static class FortiBox {
        /**
         * The first layout has 15 groups, from disp to pckt_len. The second has 22 groups, with
         * msg_id before pri; its interface pair may appear before pr (groups 14–15) or after the
         * ports (groups 19–20), so both pairs need checking. The third has 7 groups, with pri
         * before msg_id, and stops at msg.
         */
        public static Pattern[] fortiBoxRegex = {
        	Pattern.compile("<(\\d+)>([\\d\\-]*)(?:[\\s]*)([\\d\\:]*)(?:[\\s]*)(?:\\w+)(?:[\\s]*)disp=(?:[\"']*)*(\\w+)(?:[\"']*)*(?:[\\s]*)pri=(?:[\"']*)*(\\d+)(?:[\"']*)*(?:[\\s]*)policy=(?:[\"']*)*([\\w\\- ]*)(?:[\"']*)*(?:[\\s]*)src_ip=(?:[\"']*)*(\\d+(?:.\\d+){3})(?:[\"']*)*(?:[\\s]*)dst_ip=(?:[\"']*)*(\\d+(?:.\\d+){3})(?:[\"']*)*(?:[\\s]*)pr=(?:[\"']*)*([\\w/\\-_\\(\\) ]*)(?:[\"']*)*(?:[\\s]*)(?:src_port=(?:[\"']*)*([\\d]*)(?:[\"']*)*(?:[\\s]*))*(?:dst_port=(?:[\"']*)*([\\d]*)(?:[\"']*)*(?:[\\s]*))*src_intf=(?:[\"']*)*([\\w\\- ]*)(?:[\"']*)*(?:[\\s]*)dst_intf=(?:[\"']*)*([\\w\\- ]*)(?:[\"']*)*(?:[\\s]*).*msg=(?:[\"']*)*([\\w/\\-\\./\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)(?:[\"']*)*.*pckt_len=(?:[\"']*)*([\\d]*)(?:[\"']*)*"),
        	
        	Pattern.compile("<(\\d+)>([\\d\\-]*)(?:[\\s]*)([\\d\\:]*)(?:[\\s]*)(?:\\w+)(?:[\\s]*)([\\w\\-_ ]*):(?:[\\s]*)msg_id=(?:[\"']*)*([\\w\\- ]*)(?:[\"']*)*(?:[\\s]*)pri=(?:[\"']*)*(\\d+)(?:[\"']*)*(?:[\\s]*)alarm_name=(?:[\"']*)*([\\w\\- ]*)(?:[\"']*)*(?:[\\s]*).*alarm_id=(?:[\"']*)*([\\d ]*)(?:[\"']*)*(?:[\\s]*)time=(?:[\"']*)*([\\w\\:\\(\\) ]*)(?:[\"']*)*(?:[\\s]*)msg=(?:[\"']*)*([\\w/\\-\\./\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)(?:[\"']*)*(?:[\\s]*)(?:hostname=(?:[\"']*)*([\\w\\.\\-_ ]*)(?:[\"']*)(?:[\\s]*))*(?:src_ip=(?:[\"']*)*(\\d+(?:.\\d+){3})(?:[\"']*)*(?:[\\s]*)dst_ip=(?:[\"']*)*(\\d+(?:.\\d+){3})(?:[\"']*)*(?:[\\s]*)(?:src_intf=(?:[\"']*)*([\\w\\- ]*)(?:[\"']*)*(?:[\\s]*))*(?:dst_intf=(?:[\"']*)*([\\w\\- ]*)*(?:[\"']*)*(?:[\\s]*))*pr=(?:[\"']*)*([\\w/\\-_\\(\\) ]*)(?:[\"']*)*(?:[\\s]*)(?:src_port=(?:[\"']*)*([\\d]*)(?:[\"']*)*(?:[\\s]*))*(?:dst_port=(?:[\"']*)*([\\d]*)(?:[\"']*)*(?:[\\s]*))*(?:src_intf=(?:[\"']*)*([\\w\\- ]*)(?:[\"']*)*(?:[\\s]*))*(?:dst_intf=(?:[\"']*)*([\\w\\- ]*)*(?:[\"']*)*(?:[\\s]*))*)*(?:.*pkt_len=(?:[\"']*)*([\\d]*)(?:[\"']*)*(?:[\\s]*))*(?:.*alarm_type=(?:[\"']*)*([\\w ]*)(?:[\"']*)*)*"),

            Pattern.compile("<(\\d+)>([\\d\\-]*)(?:[\\s]*)([\\d\\:]*)(?:[\\s]*)(?:\\w+)(?:[\\s]*)([\\w\\-_ ]*):(?:[\\s]*)pri=(?:[\"']*)*(\\d+)(?:[\"']*)*(?:[\\s]*)msg_id=(?:[\"']*)*([\\w\\- ]*)(?:[\"']*)*(?:[\\s]*)msg=(?:[\"']*)*([\\w/\\-\\./\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)(?:[\"']*)*(?:[\\s]*)")

        };
    }
    
    
    /**
     * Event records forwarded as whitespace-separated columns, plus helpers that take single
     * values out of the description.
     */
    public static class WindowsEvent{

    	/**
    	 * The optional header does not capture here, so column 1 is group 1 (15 groups in all).
    	 * The two patterns below capture the priority first, which moves the same column one group
    	 * number higher.
    	 */
    	public static Pattern windowsXPEventGeneralRegex = Pattern.compile("(?:<\\d+>\\w+\\s+\\d+\\s[\\d\\:]*\\s+)*([\\w\\d\\.\\- ]*[\\s+]*)\\s+(\\w+)\\s+(\\d+)\\s+([\\w]*[\\s+]*)\\s+(\\d+)\\s+([\\w\\d:\\.\\- ]*)\\s+(\\d+)\\s+([\\w\\$ ]*(?:[\\s+]*))\\s+([\\w\\d\\._ ]*(?:[\\s+]*))\\s+([\\w\\./\\$ ]*)\\s+((?:\\w+\\s\\s+\\w+|[\\w/ ]*[\\s+]*))\\s+([\\w\\d\\.\\-/ ]*[\\s+]*)\\s+([\\w/ ]*[\\.]*)\\s+(.*[^\\s+])\\s+(\\d{1,5})");
    	/**
    	 * 16 groups. The last is a word of at most five characters, and the free text before it is
    	 * group 15.
    	 */
    	public static Pattern windows2003EventGeneralRegex = Pattern.compile("(?:<(\\d+)>(?:\\w+[\\s]* \\d+ [\\d:]*)\\s)*([\\w\\d\\.\\- ]*[\\s+]*)\\s(\\w+)\\s+(\\d+)\\s+([\\w ]*[\\s+]*)\\s+(\\d+)\\s+([\\w\\d:\\.\\- ]*)\\s+(\\d+)\\s+([\\w\\$ ]*(?:[\\s+]*))\\s+([\\w\\d\\._\\-\\$ ]*(?:[\\s+]*))\\s+([\\w\\./ ]*)\\s+((?:\\w+\\s\\s+\\w+|[\\w/ ]*[\\s+]*))\\s+([\\w\\d\\.\\-/ ]*[\\s+]*)\\s+([\\w/ ]*[\\.]*)\\s+(.*[^\\s+])\\s+(\\w{1,5})");
    	/**
    	 * 16 groups. Here the free text is last (16) and a single word (15) comes before it. Group
    	 * 11 also admits `@` and `/`.
    	 */
    	public static Pattern windows2008EventGeneralRegex = Pattern.compile("(?:<(\\d+)>(?:\\w+[\\s]* \\d+ [\\d:]*)\\s)*([\\w\\d\\.\\- ]*[\\s+]*)\\s(\\w+)\\s+(\\d+)\\s+([\\w ]*[\\s+]*)\\s+(\\d+)\\s+([\\w\\d:\\.\\- ]*)\\s+(\\d+)\\s+([\\w\\$ ]*(?:[\\s+]*))\\s+([\\w\\d\\._\\-\\$ ]*(?:[\\s+]*))\\s+([\\w\\d\\._\\-\\$\\@\\/ ]*)\\s+((?:\\w+\\s\\s+\\w+|[\\w/ ]*[\\s+]*))\\s+([\\w\\d\\.\\-/ ]*[\\s+]*)\\s+([\\w\\d\\.\\-/ ]*)\\s+(\\w+)\\s+(.*[^\\s+])");
    	
    	/**
    	 * A `Source Network Address`/`Source Port` line fills groups 1–2, and a `Client
    	 * Address`/`Client Port` line fills groups 3–4; the unused pair is null. `(?:::\w+:)*`
    	 * skips an IPv4-mapped prefix such as `::ffff:`.
    	 */
    	public static Pattern sourceIpAndPortRegex = Pattern.compile(".*(?:Source Network Address:\\s+(\\d+(?:.\\d+){3}).*Source Port:\\s+(\\d+).*|Client Address:\\s+(?:::\\w+:)*(\\d+(?:.\\d+){3}).*Client Port:\\s+(\\d+)).*");
    	/**
    	 * The greedy leading `.*` makes group 1 the address after the last of the two labels.
    	 */
    	public static Pattern sourceIpRegex = Pattern.compile(".*(?:Client Address:|IP address)\\s+(\\d+(?:.\\d+){3}).*");
    	/**
    	 * Group 1 names the label that was found, and group 2 is the code after it.
    	 */
    	public static Pattern resultCodeRegex = Pattern.compile(".*(?:(Result Code:|Error Code:|Failure Code:)\\s+(\\w+)).*");
    	/**
    	 * Only one whitespace character may follow the label, and the name uses `*`, so group 1
    	 * can be empty.
    	 */
    	public static Pattern sourceHostRegex = Pattern.compile(".*(?:Workstation Name:|Source Workstation:)\\s([\\w\\d\\._\\-\\$]*).*");
    	/**
    	 * The character just before ` Account Name:` must not be S, A or M. There is no leading
    	 * wildcard, so under matches() the text must start at that character.
    	 */
    	public static Pattern userName = Pattern.compile("(?:[^SAM] Account Name:)\\s+([\\w\\d\\._\\-\\$]*).*");
    	
    }
    
    public static class JuniperUTM{
    	
    	/**
    	 * Groups: 1 priority, 2 severity word, 3 number, 4 optional parenthesised tag with its
    	 * inner word in 5, 6 message. Groups 4 and 5 are null when there are no parentheses.
    	 */
    	public static Pattern[] juniperUTMGeneralRegex = {
    		Pattern.compile("<(\\d+)>[\\w+\\D\\- ]*(emergency|alert|critical|error|warning|notification|information|debugging)-(\\d+)(\\((\\w+)\\))?:(.*)")
    	};
    	
    	// To get time if alert contains time
    	public static Pattern juniperSubPattern1 = Pattern.compile("(.*)\\s\\(([\\d:\\- ]*)\\)");
    	
    	/**
    	 * 13 groups, from start_time to action and sent. rcvd may be preceded by one non-word
    	 * character, and its digits are optional. Optional src/dst addresses are groups 10–11 and
    	 * ports are 12–13. The pattern starts with whitespace, so under matches() the text must
    	 * too.
    	 */
    	public static Pattern juniperSubPattern2 = Pattern.compile("\\sstart_time=\"([\\d+\\-: ]*)\"\\sduration=(\\d+)\\spolicy_id=(\\d+)\\sservice=(\\w+)([:/\\w\\() ]*)?\\sproto=(\\d+)(?:.*)\\saction=(\\w+)\\ssent=.*?(\\d+)\\srcvd=[\\W]{0,1}(\\d+)?(?:\\ssrc=(\\d+(?:.\\d+){3})\\sdst=(\\d+(?:.\\d+){3}))?(?:\\ssrc_port=(\\d+)\\sdst_port=(\\d+))?.*");
    	
    	// RT_FLOW SDP files with similar pattern
    	public static Pattern[] juniperMsgPatterns = {
        	Pattern.compile(".*\\sfrom\\shost\\s(\\d+(?:.\\d+){3})(?::(\\d+))?\\sto\\s(\\d+(?:.\\d+){3})(?::(\\d+))?\\sby.*")
    	};
    	
    	// For Attack alert
    	public static Pattern[] juniperAttackPatterns = {
    		Pattern.compile("(.*)\\sFrom\\s(\\d+(?:.\\d+){3})(?::(\\d+))?\\sto\\s(\\d+(?:.\\d+){3})(?::(\\d+))?,\\sproto\\s(\\w+)(?:\\s\\(zone\\s\\w+,\\sint\\s(\\w+)\\))?.*\\(([\\d:\\- ]*)\\)")
    	};
        
    }

    /**
     * The String constants are compile-time constants, so patterns built only from them and from
     * literals are folded at compile time. Each constant still adds its own groups to the count.
     */
    public static class FortigateUTM {

        // Define pattern type for basic IP
        public static final String IP_REGEX = "(\\d+(?:.\\d+){3})";
        /**
         * One group of digits with no length limit.
         */
        public static final String PORT_REGEX = "(\\d+)";
        /**
         * Does not capture, so inserting it never shifts group numbers. It matches exactly one
         * whitespace character or comma.
         */
        public static final String ANY_SINGLE_CHAR = "(?:[\\s,])";
        /**
         * One group holding six colon-separated hex pairs, in either case.
         */
        public static final String MAC_ADDRESS = "([a-fA-F0-9]{2}(?::[a-fA-F0-9]{2}){5})";
        /**
         * Does not capture and has no quantifier, so it requires exactly one double quote.
         */
        public static final String OPTIONAL_QUOTE = "(?:\")";

        /**
         * Groups: 1 priority, 2 yyyy-mm-dd date, 3 time, 4 type, 5 subtype, 6 fwver (null when
         * absent), 7 rest. `devname=.*` is greedy, so type and subtype come from their last usable
         * occurrence.
         */
        public static Pattern generalRegex = Pattern.compile("<(\\d+)>date=(\\d{4}(?:-\\d{2}){2})(?:[\\s,])time=(\\d{2}(?::\\d{2}){2})(?:[\\s,])devname=.*(?:[\\s,])type=([\\w-]+)(?:[\\s,])subtype=([\\w-]+)(?:[\\s,])(?:.*fwver=(\\d+)(?:[\\s,]))*(.*)");
        /**
         * Group 1 is null when there is no `user=`. Group 2 runs from the quote after `msg=` to
         * the last quote in the text.
         */
        public static Pattern generalEventRegex = Pattern.compile(".*?[^\\s,](?:[\\s,])(?:(?:.*[\\s,])?user=([\\d\\w-]*)){0,1}.*(?:[\\s,])msg=\"(.*)\"");
        /**
         * mac= and ip= must be adjacent, with one separator between them. Group 3 is the msg
         * without its quotes.
         */
        public static Pattern dhcpEventRegex = Pattern.compile(".*mac="+MAC_ADDRESS+"(?:[\\s,])ip="+IP_REGEX+"(?:[\\s,]).*msg=\"([^\"]+)\"");
        /**
         * Only `msg=` is required. Groups 1 and 2 may be null, and group 3 stops at the first
         * quote inside the value.
         */
        public static Pattern adminEventRegex = Pattern.compile("(?:.*user=([\\d\\w-]*))*(?:.*(?:[\\s,])status=(\\w+))*.*msg=(?:\")*([^\"]+)(?:\")*");

        //Event Subtype specific regex
        public static Pattern[] EventRegex_FmVer040001 = {

            Pattern.compile(".*msg=(?:\")([^\"]+)(?:\")(?:[\\s,]+)action=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)rem_ip=(\\d+(?:.\\d+){3})(?:[\\s,]+)"+
                    "loc_ip=(\\d+(?:.\\d+){3})(?:[\\s,]+)rem_port=(\\d+)(?:[\\s,]+)loc_port=(\\d+)(?:[\\s,]+)out_intf=(?:\")*([\\d\\w/_-]*)(?:\")*.*"+
                    "user=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+).*xauth_user=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+).*vpn_tunnel=(?:\")*([\\d\\w/_-]*)(?:\")*(?:(?:[\\s,]+)"+
                    "status=(?:\")*([\\d\\w/_-]*)(?:\")*)*(?:.*dir=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+))*(?:.*result=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+))*"),

        	Pattern.compile(".*vd=.*dhcp_msg=\"([^\"]+)\"(?:[\\s,]+)dir=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)mac=([\\d\\w/:]*)(?:[\\s,]+)"+
        				 "ip=(\\d+(?:.\\d+){3})(?:[\\s,]+)lease=(\\d+)(?:[\\s,]+)hostname=(?:\")*([\\d\\w/_\\-\\.]*)(?:\")*(?:[\\s,]+)msg=\"([^\"]+)\""),

        	Pattern.compile(".*status=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+).*msg=(?:\")([^\"]+)(?:\")"),

        	Pattern.compile(".*vd=(\\w+)\\s+service=(\\w+)\\s+(?:mode=(\\w+)\\s+)*.*msg=(?:\")*\\b(.*)\\b(?:\")*"),

        	Pattern.compile(".*vd=(\\w+)\\s+gateway_ip=(\\d+(?:.\\d+){3})\\s+assigned_ip=(\\d+(?:.\\d+){3})\\s.*msg=(?:\")*([^\"]*)(?:\")*"),

        	Pattern.compile(".*subtype=(\\w+)(?:.*user=(?:\")*([\\d\\w-]*)(?:\")*)*(?:.*(?:[\\s,])ui=(\\w+\\((\\d+(?:.\\d+){3})\\)|\\w+))*.*msg=(?:\")*([^\"]+)(?:\")*"),

        	Pattern.compile(".*vd=(?:\\w+)\\s+(.*)")
        };

        /**
         * status and reason use greedy `.*`, so each runs to the last separator that still lets
         * the rest of the pattern match.
         */
        public static Pattern authEventRegex = Pattern.compile(".*user=([\\d\\w-]*)?.*service=([\\d\\w]+)(?:[\\s,]).*status=(.*)(?:[\\s,])reason=(.*)(?:[\\s,])src="
                + IP_REGEX + ".*dst=" + IP_REGEX);
        /**
         * Groups 2–3 are the addresses around `<->`, 4 a label, 5 a port. A `/n:text` tail fills
         * 6–7. An `:f/t=a/b` tail fills 8–9, with the text after it in 10. The branch not taken
         * leaves its groups null.
         */
        public static Pattern webemailContentLogRegex = Pattern.compile("(?:.*user=(?:\")*([\\w/]*)(?:\")*)*.*(?:[\\s,])\\d+:\\d+:\\d+:" + IP_REGEX+ "<->" + IP_REGEX
                + ":([\\.\\/\\w\\s\\d\\! ]*):" + PORT_REGEX + "(?:/(\\d+):(.*)|:f/t=(\\S+)/(\\S+)(?:[:,])(?:\\d+)*(?:[\\s,])*(.*))");

        //Event Subtype specific regex
        public static Pattern signatureIDSRegex = Pattern.compile(".*attack_id=(\\d+)(?:(?:[\\s,])severity=\\w+){0,1}(?:[\\s,])"
                + ".*src="+IP_REGEX+"(?:[\\s,])dst="+IP_REGEX+"(?:(?:[\\s,])src_port="+PORT_REGEX+"(?:[\\s,])dst_port="+PORT_REGEX+"){0,1}"
                + "(?:.*)src_int=(?:\")*([\\d\\w/]*)(?:\")*(?:[\\s,])dst_int=(?:\")*([\\d\\w/]*)(?:\")*(?:[\\s,])status=(\\w+)(?:[\\s,])proto=([\\d\\w]+)"
                + "(?:.*)user=([\\d\\w/ ]+)(?:[\\s,])(?:.*ref=\"(.*)\"){0,1}(?:.*)msg=\"(?:(.[^]]*)|(.*)\\s\\[Reference:\\s(.*)])\"");

        /**
         * Must begin with `severity=` under matches(). 15 groups. The optional ports are 10–11,
         * attack_id is 12, and ref, user and msg are 13–15.
         */
        public static Pattern IPSRegex_V040001 = Pattern.compile("severity=([\\d\\w/_]*)(?:[\\s,]+).*src=(\\d+(?:.\\d+){3})(?:[\\s,]+)dst=(\\d+(?:.\\d+){3})(?:[\\s,]+)"+
                "src_int=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)dst_int=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+).*serial=(\\d+)(?:[\\s,]+)status=([\\d\\w/_]*)(?:[\\s,]+)"+
                "proto=(\\d+)(?:[\\s,]+)service=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)(?:.*src_port=(\\d+)(?:[\\s,]+)dst_port=(\\d+)(?:[\\s,]+))*"+
                ".*attack_id=(\\d+)(?:[\\s,]+).*ref=(?:\")*([^\"]+)(?:\")*(?:[\\s,]+)user=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+).*msg=(?:\")([^\"]+)(?:\")");

        /**
         * Groups 1–8 run from attack_id to user. After that, `ref="..." msg="...` fills groups
         * 9–10, while a msg ending in `[Reference: x]` puts its text in 11 and x in 12.
         */
        public static Pattern anomalyIDSRegex = Pattern.compile(".*attack_id=(\\d+).*src="+IP_REGEX+"(?:[\\s,])dst="+IP_REGEX+".*src_int=([\\d\\w/]*)(?:[\\s,])"+
                "dst_int=([\\d\\w/]*)(?:[\\s,])status=([\\w_]+)(?:[\\s,])proto=([\\d\\w]+)"+
                ".*user=([\\d\\w/-]*).*(?:ref=\"(.*)\"(?:[\\s,])msg=\"(.*)|msg=\"(.*)\\s\\[Reference:\\s(.*)])\"");

        /**
         * Groups: 1 quoted user, 2 proto, 3 optional kind, 4 action, 5 laddr, 6 optional raddr, 7
         * optional local.
         */
        public static Pattern imRegex = Pattern.compile(".*user=\"([\\d\\w/-]*)\"(?:[\\s,]+).*proto=([\\d\\w]+)(?:[\\s,]+)"+
                        "(?:.*kind=(\\w+)(?:[\\s,]+))*.*action=(\\w+)(?:[\\s,]+).*laddr="+IP_REGEX+"(?:[\\s,])(?:.*raddr="+IP_REGEX+")*(?:.*local=\"(.*)\")*");

        /**
         * The two elements number their groups differently. The first has 9, including service.
         * The second has 8, no service, and puts src_int before dst.
         */
        public static Pattern[] contentWebfilterRegex = {
            Pattern.compile(".*user=\"(.*)\"(?:[\\s,])group=.*src="+IP_REGEX+"(?:[\\s,])dst="+IP_REGEX+"(?:[\\s,])src_int=([\\d\\w/]*)(?:[\\s,])dst_int=([\\d\\w/]*)"+
                    ".*service=(\\w+)(?:[\\s,]).*status=(\\w+)(?:[\\s,])url=\"(.*)\"(?:[\\s,])msg=\"([^\"]+)\""),
            Pattern.compile(".*user=\"(.*)\"(?:[\\s,])group=.*src="+IP_REGEX+"(?:[\\s,]).*src_int=(?:\")*([\\d\\w/]*)(?:\")*(?:[\\s,])dst="+IP_REGEX+"(?:[\\s,]).*"+
                    "dst_int=(?:\")*([\\d\\w/]*)(?:\")*(?:[\\s,]).*status=(?:\")*(\\w+)(?:\")*(?:[\\s,]).*url=\"(.*)\"(?:[\\s,])msg=\"([^\"]+)\"")
        };

        /**
         * 10 groups. hostname (7) and url (8) share one optional block, so both are null when it
         * is skipped.
         */
        public static Pattern urlfilterWebfilterRegex = Pattern.compile(".*user=\"(.*)\"(?:[\\s,])group=.*src="+IP_REGEX+"(?:[\\s,])sport="+PORT_REGEX+"(?:[\\s,])"+
                ".*dst="+IP_REGEX+"(?:[\\s,])dport="+PORT_REGEX+"(?:[\\s,])"+
                ".*service=(?:\")*([\\d\\w]+)(?:\")*(?:.*hostname=(?:\")*([\\d\\w\\.\\:/ \\-_]+)(?:\")*(?:[\\s,])*.*url=(?:\")*(.*)(?:\")*(?:[\\s,])*)*"+
                ".*status=(?:\")*(\\w+)(?:\")*(?:[\\s,]).*msg=\"([^\"]+)\"");

        /**
         * 12 groups in a fixed order with no optional parts: user, src, sport, src_int, dst,
         * dport, dst_int, service, hostname, status, url, msg.
         */
        public static Pattern cookiefilterRegex = Pattern.compile(".*user=\"(.*)\"(?:[\\s,])group=.*src="+IP_REGEX+"(?:[\\s,])sport="+PORT_REGEX+"(?:[\\s,])"+
                "src_int=(?:\")*([^\"]+)(?:\")*(?:[\\s,])dst="+IP_REGEX+"(?:[\\s,])dport="+PORT_REGEX+"(?:[\\s,])"+
                "dst_int=(?:\")*([^\"]+)(?:\")*(?:[\\s,])service=(?:\")*([\\d\\w]+)(?:\")*(?:[\\s,])"+
                "hostname=(?:\")*([^\"]+)(?:\")*(?:[\\s,])status=(?:\")*(\\w+)(?:\")*.*(?:[\\s,])url=(?:\")*([^\"]+)(?:\")*(?:[\\s,])msg=\"*(.*)\"");

        /**
         * 13 groups. The interface values are optional, but hostname is required after cat_desc.
         */
        public static Pattern ftgdFilterWebfilterRegex = Pattern.compile(".*user=\"(.*)\"(?:[\\s,])group=.*src="+IP_REGEX+"(?:[\\s,])sport="+PORT_REGEX+
                "(?:(?:[\\s,])src_int=(?:\")*([\\d\\w ]+)(?:\")*)*"+
                "(?:[\\s,]).*dst="+IP_REGEX+"(?:[\\s,])dport="+PORT_REGEX+"(?:(?:[\\s,])dst_int=(?:\")*([\\d\\w ]+)(?:\")*)*(?:[\\s,])"+
                ".*service=(?:\")*([\\d\\w]+)(?:\")*.*cat_desc=(?:\")*([\\d\\w\\.\\:/ ]+)(?:\")*(?:.*hostname=(?:\")*([\\d\\w\\.\\:/ \\-_]+)(?:\")*(?:[\\s,])*)"+
                ".*status=(?:\")*(\\w+)(?:\")*(?:[\\s,]).*url=(?:\")*(.*)(?:\")*"+".*msg=(?:\")*([^\"]+)(?:\")*");

        /**
         * 15 groups. duration is null unless it appears before user=. user and status are unquoted
         * greedy runs. Groups 11–12 hold the optional packet counts, 13–14 the optional ports and
         * 15 vpn.
         */
        public static Pattern allowedDeniedTrafficRegex = Pattern.compile("(?:.*duration=(\\d+))*"+
                ".*user=(.*)(?:[\\s,])group=.*proto=([\\d\\w]+)"+
                ".*status=(.*)(?:[\\s,])src="+IP_REGEX+".*dst="+IP_REGEX+
                ".*src_int=(?:\")*([\\d\\w/]*)(?:\")*(?:[\\s,])dst_int=(?:\")*([\\d\\w/]*)(?:\")*"+
                "(?:[\\s,])sent=(\\d+)(?:[\\s,])rcvd=(\\d+)"+
                "(?:(?:[\\s,])sent_pkt=(\\d+)(?:[\\s,])rcvd_pkt=(\\d+)){0,1}"+
                "(?:(?:[\\s,])src_port="+PORT_REGEX+"(?:[\\s,])dst_port="+PORT_REGEX+"){0,1}"+
                "(?:.*vpn=(?:\")*([\\w/\\-\\.//\\?=&%:\\[\\];!@$\\*()\\+{}|'#^~`_]*)(?:\")*)*");

        /**
         * 12 groups in a fixed order. from and to must be double-quoted.
         */
        public static Pattern emailFilterRegex = Pattern.compile(".*user=\"(.*)\"(?:[\\s,])group=.*"+
                "(?:[\\s,])src="+IP_REGEX+"(?:[\\s,])sport="+PORT_REGEX+"(?:[\\s,])src_int=(?:\")*([\\d\\w/]*)(?:\")*"+
                "(?:[\\s,])dst="+IP_REGEX+"(?:[\\s,])dport="+PORT_REGEX+"(?:[\\s,])dst_int=(?:\")*([\\d\\w/]*)(?:\")*"+
                "(?:[\\s,])service=(?:\")*([\\d\\w/]*)(?:\")*"+
                "(?:[\\s,]).*status=(?:\")*([\\d\\w/]*)(?:\")*(?:[\\s,])from=\"(.*)\"(?:[\\s,])to=\"(.*)\"(?:[\\s,])msg=\"([^\"]+)\"");

        /**
         * dst may come before src_int (group 4) or after it (group 6), so both groups need
         * checking. Group 11 keeps everything after status.
         */
        public static Pattern generalVirusCommonRegex = Pattern.compile(".*user=\"([\\w\\d/.]+)\".*src="+IP_REGEX+"(?:"+ANY_SINGLE_CHAR+"sport="+PORT_REGEX+")"+"{0,1}"+
                "(?:"+ANY_SINGLE_CHAR+"dst="+IP_REGEX+")"+"{0,1}"+
                "(?:[\\s,])src_int=(?:\")*([\\d\\w/]*)(?:\")*"+"(?:"+ANY_SINGLE_CHAR+"dst="+IP_REGEX+")"+"{0,1}"+
                "(?:"+ANY_SINGLE_CHAR+"dport="+PORT_REGEX+")"+"{0,1}"+
                "(?:[\\s,])dst_int=(?:\")*([\\d\\w/]*)(?:\")*"+
                "(?:[\\s,])service=([\\d\\w]+)(?:[\\s,]).*status=([\\d\\w]+)(?:[\\s,])(.*)");

        /**
         * Groups 1–2 are optional from/to addresses, 3 virus, 4 url. A msg containing ` ref `
         * fills 5 with the whole msg and 6 with the text after ` ref `. Otherwise ref fills 7 and
         * an optional msg fills 8.
         */
        public static Pattern generalVirusSubRegex = Pattern.compile("(?:(?:[\\s,])from=\"(.*@[\\w\\d\\.]+)\" to=\"(.*@[\\w\\d\\.]+)\"){0,1}.*"+
                ".*virus=\"(.[^\"]*)\"(?:(?:[\\s,])url=\"(.[^\"]*)\"){0,1}"+
                "(?:[\\s,])(?:msg=\"((?:.*)\\sref\\s(.*))\"|ref=\"(.[^\"]*)\"(?:(?:[\\s,])msg=\"(.*)\"){0,1})");

        /**
         * The first layout has 9 groups and needs dst directly after src, plus a quoted url. The
         * second has 12 groups, makes the ports, interfaces and dst optional, and adds file as
         * group 10.
         */
        public static Pattern[] oversizeVirusRegex = {
            Pattern.compile(".*user=\"([\\w\\d/. ]+)\".*src="+IP_REGEX+"(?:[\\s,])dst="+IP_REGEX+"(?:[\\s,])src_int=(?:\")*([\\d\\w/]*)(?:\")*"+
                    "(?:[\\s,])dst_int=(?:\")*([\\d\\w/]*)(?:\")*"+"(?:[\\s,])service=(?:\")*([\\d\\w]+)(?:\")*"+
                    "(?:[\\s,])status=(?:\")*([\\w_]+)(?:\")*(?:[\\s,]).*url=\"(.*)\"(?:[\\s,])msg=\"(.*)\""),
            Pattern.compile(".*user=\"([\\w\\d/. ]+)\".*src="+IP_REGEX+"(?:[\\s,])"+
                    "(?:sport="+PORT_REGEX+"(?:[\\s,])src_int=(?:\")*([\\d\\w-]*)(?:\")*(?:[\\s,]))*"+
                    "(?:dst="+IP_REGEX+")*"+"(?:[\\s,])*"+
                    "(?:dport="+PORT_REGEX+"(?:[\\s,])dst_int=(?:\")*([\\d\\w-]*)(?:\")*(?:[\\s,]))*"+
                    ".*service=(?:\")*([\\d\\w]+)(?:\")*(?:[\\s,])*(?:.*status=(?:\")*([\\w_]+)(?:\")*)*"+"(?:[\\s,])"+
                    "(?:.*file=\"([^\"]+)\")*(?:.*url=\"([^\"]+)\"(?:[\\s,]))*(?:.*msg=\"([^\"]+)\")*")
        };

        /**
         * 7 groups separated by single whitespace characters: proto, kind, action, reason, req,
         * src, dst.
         */
        public static Pattern voipRegex = Pattern.compile(".*proto=(\\w+)\\skind=(\\w+)\\saction=(\\w+)\\sreason=(\\w+)\\sreq=(\\w+)\\ssrc=(\\d+(?:\\.\\d+){3})\\sdst=(\\d+(?:\\.\\d+){3}).*");

        /**
         * Groups: 1 SN, 2 user, 3 group, 4–5 the addresses around `<->`, 6 a label, 7–8 the two
         * ports split by `/`.
         */
        public static Pattern ftpRegex = Pattern.compile(".*\\sSN=(\\d+).*user=\"([\\w/]*)\".*group=\"([\\w/]*)\"" +
                "(?:.*carrier_ep=\"(?:[\\w/ ]*)\"(?:[\\s,]))*" +
                ".*\\d+:\\d+:\\d+:" + IP_REGEX+ "<->" + IP_REGEX + ":([\\w ]*):" + PORT_REGEX+ "/" + PORT_REGEX + ".*");

        /**
         * 15 groups, and every quote is required. msg allows only word characters, parentheses,
         * dash, dot and space.
         */
        public static Pattern dlpRegex = Pattern.compile(".*user=(?:\")([\\w/\\- ]*)(?:\")(?:[\\s,])group=(?:\")([\\w/\\- ]*)" +
                "(?:\")(?:[\\s,])src="+IP_REGEX+"(?:[\\s,])sport="+PORT_REGEX+
                "(?:[\\s,])src_int=(?:\")([\\w/\\- ]*)(?:\")(?:[\\s,])dst="+IP_REGEX+"(?:[\\s,])dport="+PORT_REGEX +
                "(?:[\\s,])dst_int=(?:\")([\\w/\\- ]*)" +
                "(?:\")(?:[\\s,])service=(?:\")([\\w/\\- ]*)(?:\")(?:[\\s,])status=(?:\")([\\w/\\- ]*)" +
                "(?:\")(?:[\\s,]).*hostname=(?:\")([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`\\\\<>_ ]*)" +
                "(?:\")(?:[\\s,]).*url=(?:\")(.*)(?:\")(?:[\\s,]).*from=\"(.*)\"(?:[\\s,]).*to=\"(.*)\"(?:[\\s,]).*msg=(?:\")([\\w()\\-\\. ]*)(?:\")");

        /**
         * 16 groups. user (4) comes before profile (5), the reverse of the first
         * ContentImRegex_FmVer040001 element. raddr (10) may be `N/A`.
         */
        public static Pattern contentImRegex = Pattern.compile(".*eventid=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)cstatus=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+).*"+
                "SN=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+).*user=(?:\")*([\\d\\w/_-]*)(?:\")*.*profile=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+).*"+
                "proto=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)(?:.*kind=(?:\")*([\\w]*)(?:\")*(?:[\\s,]+))*(?:.*action=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+))*"+
                ".*laddr="+IP_REGEX+"(?:[\\s,]+)raddr=(\\d+(?:.\\d+){3}|N/A)(?:[\\s,]+)local=(?:\")*([^\"]+)(?:\")*(?:[\\s,]+)remote=(?:\")*([^\"]+)(?:\")*"+
                "(?:(?:[\\s,]+)dir=(?:\")*([\\d\\w/_-]*)(?:\")*)*(?:[\\s,]+)(?:.*content=(?:\")*([^\"]*)(?:\")*)*(?:.*start-date=(?:\")*([^\"]*)(?:\")*(?:[\\s,]+)"+
                "end-date=(?:\")*([^\"]*)(?:\")*)*");

        //Event Subtype specific regex
        public static Pattern[] ContentImRegex_FmVer040001 = {

            Pattern.compile(".*eventid=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)cstatus=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)"+
                    "SN=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)profile=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)user=(?:\")*([\\d\\w/_-]*)(?:\")*"+
                    ".*proto=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)kind=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)"+
                    "laddr="+IP_REGEX+"(?:[\\s,]+)raddr=(\\d+(?:.\\d+){3}|N/A)(?:[\\s,]+)local=(?:\")*([^\"]+)"+
                    "(?:\")*(?:[\\s,]+)remote=(?:\")*([^\"]+)(?:\")*(?:(?:[\\s,]+)action=(?:\")*([\\d\\w/_-]*)(?:\")*"+
                    "(?:[\\s,]+)dir=(?:\")*([\\d\\w/_-]*)(?:\")*)*(?:(?:[\\s,]+)status=(?:\")*([\\d\\w/_-]*)(?:\")*)*"+
                    "(?:(?:[\\s,]+)filename=\"([^\"]+)\")*(?:(?:[\\s,]+)filesize=(?:\")*(\\d+)(?:\")*)*"+
                    "(?:(?:[\\s,]+)message(?:s)*=\"(.*)\")*(?:(?:[\\s,]+)content=.*)*"),

            Pattern.compile(".*vd=(?:\")*([\\d\\w/_-]*)(?:\")*"+
            		"(?:.*cstatus=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)infection=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)virus=(?:\")*([\\d\\w/_-]*)(?:\")*)*"+
            		".*SN=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)user=(?:\")*([\\d\\w/_-]*)(?:\")*"+
            		"(?:.*client="+IP_REGEX+"(?:[\\s,]+)server="+IP_REGEX+"(?:[\\s,]+)rcvd=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)sent=(?:\")*([\\d\\w/_-]*)(?:\")*"+
            		".*method=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)url=(?:\")*([^\"]+)(?:\")*)*"+
            		"(?:.*cat=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)cat_desc=(?:\")*([\\d\\w/_-]*)(?:\")*)*"+"(.*)")
        };


        /**
         * Groups 1–3 are the colon-joined numbers, 4–5 the addresses, 6 a label and 7–8 the ports.
         * Group 9 is the text after the last space or comma.
         */
        public static Pattern ContentImRegex_FmVer040001_CondWeb = Pattern.compile(".*(\\d+):(\\d+):(\\d+):" + IP_REGEX + "<->" + IP_REGEX + ":([\\d\\w/_-]*):" +
                PORT_REGEX + "/" + PORT_REGEX + ":.*(?:[\\s,]+)(.*)");

        /**
         * Matches the web form through group 6, and group 7 is a number. The `f/t=` value is split
         * at the last slash before `:digits`, so `f/t=p/q:3 text` gives 8 `p`, 9 `q` and 10
         * `text`.
         */
        public static Pattern ContentImRegex_FmVer040001_CondEmail = Pattern.compile(".*(\\d+):(\\d+):(\\d+):" +
                IP_REGEX + "<->" + IP_REGEX + ":([\\d\\w/_-]*):(\\d+):f/t=(.*)/(.*):\\d+(?:[\\s,]+)(.*)");

        /**
         * The first layout has 14 groups, with ports. The second has 12, with no ports and
         * optional interfaces, so file through msg become groups 8–12. Each file, virus, url or
         * ref block is optional and needs a separator after its closing quote.
         */
        public static Pattern[] infectedVirusRegex = {
            Pattern.compile(".*user=\"([\\w\\d/. ]+)\".*src="+IP_REGEX+".*sport="+PORT_REGEX+".*"+
                    "src_int=(?:\")*([\\d\\w-]*)(?:\")*"+".*dst="+IP_REGEX+".*dport="+PORT_REGEX+".*dst_int="+
                    "(?:\")*([\\d\\w-]*)(?:\")*"+
                    ".*service=(?:\")*([\\d\\w]+)(?:\")*(?:[\\s,]).*status=(?:\")*([\\w_]+)(?:\")*"+
                    "(?:[\\s,])(?:.*file=\"([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)\"(?:[\\s,]))*"+
                    "(?:.*virus=\"([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_  ]*)\"(?:[\\s,]))*"+
                    "(?:.*url=\"([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)\"(?:[\\s,]))*"+
                    "(?:.*ref=\"([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)\"(?:[\\s,]))*"+
                    "(?:.*msg=\"(.*)\")*"),

            Pattern.compile(".*user=\"([\\w\\d/. ]+)\".*src="+IP_REGEX+".*dst="+IP_REGEX+"(?:.*src_int=(?:\")*([\\d\\w-]*)(?:\")*)*"+
                    "(?:.*dst_int=(?:\")*([\\d\\w-]*)(?:\")*)*"+
                    ".*service=(?:\")*([\\d\\w]+)(?:\")*(?:[\\s,]).*status=(?:\")*([\\w_]+)(?:\")*"+
                    "(?:[\\s,])(?:.*file=\"([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)\"(?:[\\s,]))*"+
                    "(?:.*virus=\"([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_  ]*)\"(?:[\\s,]))*"+
                    "(?:.*url=\"([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)\"(?:[\\s,]))*"+
                    "(?:.*ref=\"([\\w/\\-\\.//\\?=&%:\\[\\];,!@$\\*()\\+{}|'#^~`_ ]*)\"(?:[\\s,]))*"+
                    "(?:.*msg=\"(.*)\")*")
        };

        /**
         * 20 groups, starting with msg. checksum, quarskip, virus, dtype and ref (12–16) share one
         * optional block and are null together. A quoted url is required (17).
         */
        public static Pattern VirusRegex_FmVer040001 = Pattern.compile(".*msg=(?:\")([^\"]+)(?:\")(?:[\\s,]+)"+
                "status=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)service=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)"+
                "src=(\\d+(?:.\\d+){3}|N/A)(?:[\\s,]+)dst=(\\d+(?:.\\d+){3}|N/A)"+
                "(?:[\\s,]+)sport=(\\d+)(?:[\\s,]+)dport=(\\d+)(?:[\\s,]+)"+
                "src_int=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)dst_int=(?:\")*([\\d\\w/_]*)(?:\")*"+
                "(?:.*dir=(?:\")*([\\d\\w/_-]*)(?:\")*)*(?:.*file=(?:\")*([\\d\\w/_-]*)(?:\")*)*"+
                "(?:(?:[\\s,]+)checksum=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)quarskip=(?:\")*([^\"]+)(?:\")*"+
                "(?:[\\s,]+)virus=(?:\")*([^\"]+)(?:\")*(?:[\\s,]+)dtype=(?:\")*([\\d\\w/_-]*)(?:\")*.*"+
                "ref=(?:\")*(.*)(?:\"))*.*url=\"([^\"]+)\"(?:(?:[\\s,]+)endpoint=)*"+
                ".*user=(?:\")*([\\d\\w/_-]*)(?:\")*(?:[\\s,]+)group=.*(?:(?:[\\s,]+)from=(?:\")([^\"]+)(?:\")(?:[\\s,]+)to=(?:\")([^\"]+)(?:\"))*");

        /**
         * 13 groups. The separators are single whitespace characters, so comma-separated records
         * do not match. Addresses and ports also accept `N/A`.
         */
        public static Pattern appCtrlRegex = Pattern.compile(".*user=\"([\\w\\d/. ]+)\".*src=(\\d+(?:.\\d+){3}|N/A)\\ssrc_port=(\\d+|N/A)\\ssrc_int=\"([\\w\\d/. ]+)\"\\s"+
                "dst=(\\d+(?:.\\d+){3}|N/A)\\sdst_port=(\\d+|N/A)\\sdst_int=\"([\\w\\d/. ]+)\"\\ssrc_name=\"(.*)\"\\sdst_name=\"(.*)\"\\sproto=([\\w\\d/]+)\\s*"+
                ".*app_type=\"([\\w\\d/.\\- ]+)\"\\sapp=\"([\\w\\d/. ]+)\"\\saction=(?:\")*([\\w\\d/.]+)(?:\")*");

        /**
         * 19 groups, from vd to msg. custom (3) is optional, and a `rulename=` pair must follow
         * msg.
         */
        public static Pattern dlpRegex_Fwver040001 = Pattern.compile(".*vd=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)" +
                "policyid=(\\d+)(?:(?:[\\s,]+)custom=(?:\")*([\\d\\w/_]*)(?:\")*)*(?:[\\s,]+)"+
                "serial=(\\d+)(?:[\\s,]+)user=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)"+
                "group=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)src=(\\d+(?:.\\d+){3}|N/A)(?:[\\s,]+)"+
                "sport="+PORT_REGEX+"(?:[\\s,]+)src_int=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)"+
                "dst=(\\d+(?:.\\d+){3}|N/A)(?:[\\s,]+)dport="+PORT_REGEX+"(?:[\\s,]+)"+
                "dst_int=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)service=(?:\")*([\\d\\w/_]*)(?:\")*"+
                "(?:[\\s,]+)status=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)hostname=(?:\")*([^\"]+)(?:\")*"+
                "(?:[\\s,]+)url=(?:\")*(.*)(?:\")*(?:[\\s,]+)from=\"(.*)\"(?:[\\s,]+)to=\"(.*)\""+
                "(?:[\\s,]+)msg=(?:\")([^\"]+)(?:\")(?:[\\s,]+)rulename=.*");

        /**
         * No leading wildcard. 30 groups. Groups 11–12 are the optional translated address and
         * port, 16 is duration, and sent (20) sits inside the optional rule/policyid block. rcvd
         * (21) is required, and user is 28.
         */
        public static Pattern trafficRegex_FmVer040001 = Pattern.compile("(?:status=(\\w+))*(?:[\\s,]+)vd=(?:\")*([\\d\\w/_]*)(?:\")*"+
                "(?:(?:[\\s,]+)dir_disp=(?:\")*(\\w+)(?:\")*(?:[\\s,]+)tran_disp=(?:\")*(\\w+)(?:\")*)*"+
                "(?:[\\s,]+)src=(\\d+(?:.\\d+){3}|N/A)(?:[\\s,]+)srcname=(?:\")*([\\d\\w/_.]*)(?:\")*"+
                "(?:[\\s,]+)src_port=(\\d+)(?:[\\s,]+)dst=(\\d+(?:.\\d+){3}|N/A)(?:[\\s,]+)"+
                "dstname=(?:\")*([\\d\\w/_.]*)(?:\")*(?:[\\s,]+)dst_port=(\\d+)"+
                "(?:(?:[\\s,]+)tran_ip=(\\d+(?:.\\d+){3}|N/A)(?:[\\s,]+)tran_port=(\\d+))*"+
                "(?:[\\s,]+)service=([\\d\\w/_]*)(?:[\\s,]+)proto=([\\d\\w/_]*)(?:[\\s,]+)"+
                "app_type=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)duration=(\\d+)"+
                "(?:(?:[\\s,]+)rule=(\\d+)(?:[\\s,]+)policyid=(\\d+)(?:(?:[\\s,]+)custom=(?:\")*([\\d\\w/_]*)(?:\")*)*"+
                "(?:[\\s,]+)sent=(\\d+))*.*(?:[\\s,]+)rcvd=(\\d+)(?:(?:[\\s,]+)"+
                "sent_pkt=(\\d+)(?:[\\s,]+)rcvd_pkt=(\\d+))*"+
                "(?:[\\s,]+)vpn=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)"+
                "src_int=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)dst_int=(?:\")*([\\d\\w/_]*)(?:\")*"+
                "(?:[\\s,]+)SN=(\\d+)(?:[\\s,]+)user=(?:\")*([\\d\\w/_]*)(?:\")*(?:[\\s,]+)"+
                "group=(?:\")*([\\d\\w/_]*)(?:\")*(?:(?:[\\s,]+)carrier_ep=(?:\")*([\\d\\w/_]*)(?:\")*)*");

        /**
         * 12 groups. The escaped-quote sequences become the regex `\"`, which matches a plain
         * double quote.
         */
        public static Pattern ipSecRegex = Pattern.compile(".*log_id=(\\d+)"+
                ".*loc_ip="+IP_REGEX+"(?:[\\s,]+)loc_port="+PORT_REGEX+"(?:[\\s,]+)"+
                "rem_ip="+IP_REGEX+"(?:[\\s,]+)rem_port="+PORT_REGEX+"(?:[\\s,]+)"+
                "out_if=(?:\\\")*([\\d\\w/_-]*)(?:\\\")*(?:[\\s,]+)vpn_tunnel=(?:\\\")*([\\d\\w/_-]*)(?:\\\")*(?:[\\s,]+)"+
                ".*action=(?:\\\")*([\\d\\w/_-]*)(?:\\\")*(?:[\\s,]+)"+
                "(?:.*user=(?:\\\")*([\\d\\w/_-]*)(?:\\\")*(?:[\\s,]+))*"+
                "(?:.*dir=(?:\\\")*([\\d\\w/_-]*)(?:\\\")*(?:[\\s,]+))*"+
                "(?:.*status=(?:\\\")*([\\d\\w/_-]*)(?:\\\")*(?:[\\s,]+))*"+
                ".*msg=(?:\\\")(.*)(?:\\\")");

        /**
         * 16 groups with quotes required, ending with method (15) and cat_desc (16). url is greedy
         * and stops at the last quote that still lets `msg=` follow.
         */
        public static Pattern ftgd_blkRegex_fwver040001 = Pattern.compile(".*user=(?:\")([^\"]+)(?:\")"+
                "(?:[\\s,]+).*src="+IP_REGEX+"(?:[\\s,]+)sport="+PORT_REGEX+
                "(?:[\\s,]+)src_int=(?:\")([^\"]+)(?:\")(?:[\\s,]+)dst="+IP_REGEX+
                "(?:[\\s,]+)dport="+PORT_REGEX+"(?:[\\s,]+)dst_int=(?:\")([^\"]+)(?:\")"+
                "(?:[\\s,]+)service=(?:\")([^\"]+)(?:\")(?:[\\s,]+)"+
                "hostname=(?:\")([^\"]+)(?:\")(?:[\\s,]+)profile=(?:\")([^\"]+)(?:\")"+
                "(?:[\\s,]+)status=(?:\")([^\"]+)(?:\")(?:[\\s,]+)"+
                "req_type=(?:\")([^\"]+)(?:\")(?:[\\s,]+)url=(?:\")(.*)(?:\")"+
                "(?:[\\s,]+)msg=(?:\")([^\"]+)(?:\")(?:[\\s,]+)method=(\\w+)"+
                "(?:[\\s,]+).*cat_desc=(?:\")([^\"]+)(?:\")");

        /**
         * Only `msg=` is required. Group 2 is the IPv4 in `ui=word(...)`, and groups 1–2 may be
         * null.
         */
        public static Pattern adminRegex_fwver040001 = Pattern.compile("(?:.*user=(?:\")*([\\d\\w-]*)(?:\")*)*"+
                "(?:.*(?:[\\s,])ui=\\w+\\((\\d+(?:.\\d+){3})\\))*.*msg=(?:\")*([^\"]+)(?:\")*");

   }

    /**
     * Receive, scan and send lines. Every pattern except destIPPattern starts at the priority.
     */
    public final static class BarracudaAntiSpam {
        /**
         * The lazy `(.*?)` captures the rest of the line under matches(), but captures nothing
         * under find() or lookingAt().
         */
        public static Pattern webPattern = Pattern.compile("<(\\d+)>web: (.*?)");

        /**
         * Groups: 1 priority, 2 bracketed IPv4, 3–4 the tokens after `RECV`, 5 a single digit
         * followed by a space.
         */
        public static Pattern rcvdPattern = Pattern.compile("<(\\d+)>.*\\[(\\d+(?:\\.\\d+){3})\\].*RECV (.*?) (.*?)" +
                " (\\d) .*?");

        /**
         * Three tokens after `SCAN` (groups 3–5), then the digit in group 6.
         */
        public static Pattern scanPattern = Pattern.compile("<(\\d+)>.*\\[(\\d+(?:\\.\\d+){3})\\].*SCAN (.*?) (.*?) (.*?) .*?" +
                " (\\d) .*?");

        /**
         * Group 2 is the IPv4 after `: `, group 3 the token after `SEND`, and group 4 a single
         * digit.
         */
        public static Pattern sendPattern = Pattern.compile("<(\\d+)>.*:\\s(\\d+(?:.\\d+){3})\\s.*SEND (.*?) (\\d) .*?");

        /**
         * The greedy leading `.*` makes group 1 the last bracketed IPv4 in the text.
         */
        public static Pattern destIPPattern = Pattern.compile(".*\\[(\\d+(?:\\.\\d+){3})\\].*");
    }

    public final static class BarracudaWebFilter {
        /**
         * Anchored at the start only. Group 2 is the text before `: `. Groups 4–5 are addresses, 6
         * is free text, 10 is the action word and 11 the verdict word. One number and one address
         * in between are not captured.
         */
        public static Pattern generalTrafficRegex = Pattern.compile("^<(\\d{1,3})>(.*):\\s(\\d+)\\s\\d+\\s" +
                "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\s(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\s" +
                "(.*)\\s\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\s(\\S+)\\s" +
                "(\\d+)\\s" + "(\\S+)\\s" + "(ALLOWED|BLOCKED|DETECTED)\\s(CLEAN|VIRUS|SPYWARE)");

        /**
         * Anchored at the end. 15 groups: a token before `FOUND`, five single digits (2–6), the
         * parenthesised text (7), then eight more fields.
         */
        public static Pattern blockedTrafficRegex = Pattern.compile("(\\S+)\\sFOUND\\s(\\d)\\s(\\d)\\s(\\d)\\s" +
                "(\\d)\\s(\\d)\\s\\((.*)\\)\\s(\\d)\\s(\\S+)\\s(\\d)\\s(\\S+)\\s(\\d+)\\s(\\S+)\\s(\\S+)\\s(\\S+)$");

        /**
         * Same tail as blockedTrafficRegex, without the token and `FOUND`, so each group number
         * here is one lower. The parenthesised text is group 6 here and group 7 there.
         */
        public static Pattern allowedTrafficRegex = Pattern.compile("\\s+(\\d)\\s(\\d)\\s(\\d)\\s" +
                "(\\d)\\s(\\d)\\s\\((.*)\\)\\s(\\d)\\s(\\S+)\\s(\\d)\\s(\\S+)\\s(\\d+)\\s(\\S+)\\s(\\S+)\\s(\\S+)$");

        /**
         * Anchored at both ends. Group 3 is everything after the whitespace that follows the
         * bracketed IPv4.
         */
        public static Pattern webRegex = Pattern.compile("^<(\\d{1,3})>web:\\s+\\[(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}" +
                "\\.\\d{1,3})]\\s+(.*)$");
    }

    /**
     * Most of these patterns use General.sonicWallIpRegex, which adds four groups for each
     * address.
     */
    public final static class SonicwallUTM {
        /**
         * Groups: 1 priority, 2 quoted time, 3 fw address, 4 the m= number. Reading
         * General.ipRegex, a non-final field, initializes General first.
         */
        public static Pattern generalRegex = Pattern.compile("<(\\d{1,3})>id=\\w+\\ssn=\\w+\\stime=\"(\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2})(?:\\s\\w+)*\"\\sfw=" +
                General.ipRegex + "\\spri=\\d\\sc=\\d+\\sm=(\\d+)");

        //eventSubtype regex
        public static Pattern newTypeOneRegex = Pattern.compile("msg=\"(.*?)\"");

        /**
         * 11 groups: msg, the optional usr clause with its value in 3, then four groups each for
         * src (4–7) and dst (8–11). On its own, the address fragment applied to an IPv4 followed
         * by `:1234:X1` yields the address, `1234`, `X1` and null.
         */
        public static Pattern newTypeTwoThreeFourRegex = Pattern.compile("msg=\"(.*?)\"\\s.*?(\\susr=\"(\\w+)\"){0,1}\\ssrc=" + General.sonicWallIpRegex + "\\sdst=" +
                General.sonicWallIpRegex);

        //HTTP request blocked by CFS policy
        public static Pattern newTypeFiveRegex = Pattern.compile("msg=\"(.*?)\"\\s.*?\\ssrc=" + General.sonicWallIpRegex + "\\sdst=" + General.sonicWallIpRegex +
                "\\sdstname=(.*?)\\sarg=.*?\\scode=.*?");

        //Log messages
        public static Pattern newTypeSixSevenRegex = Pattern.compile("msg=\"(.*?)\"\\s(?:.*usr=\"([\\w\\- ]*)\")*.*?\\ssrc=" + General.sonicWallIpRegex + "\\sdst=" +
                General.sonicWallIpRegex + "\\sproto=(\\w+)/([^\\s]*)?(?:\\ssent=(\\d+)){0,1}(?:\\srcvd=(\\d+)){0,1}"
        );

        //Connection Dropped, Connection Opened, Connection Closed
        public static Pattern newTypeEightRegex = Pattern.compile("(?:usr=\"([\\w\\- ]*)\"\\s)*src=" + General.sonicWallIpRegex + "\\sdst=" + General.sonicWallIpRegex +
                "(?:\\sproto=(\\w+)/.*?){0,1}(?:\\sop=(\\w+)){0,1}(?:\\ssent=(\\d+)){0,1}(?:\\srcvd=(\\d+)){0,1}" +
                "\\s.*?(?:\\sdstname=(.*?)\\sarg=(.*?)){0,1}$");

        //Network Address Translation Added, Network Address Translation Removed
        public static Pattern newTypeNineRegex = Pattern.compile("msg=\"(.*?)\"\\s.*?\\ssrc=" + General.sonicWallIpRegex + "\\sdst=" +
                General.sonicWallIpRegex);

        //NDPI Detected etc
        public static Pattern newTypeTenRegex = Pattern.compile("msg=\"(.*?)\"\\sn=(\\d)(\\s(?:msg|rule)=\".*\")*");

        //Intrusion Prevention Alert
        public static Pattern newTypeElevenRegex = Pattern.compile("msg=\"(.*?)\"\\s.*?(\\susr=\"(\\w+)\"){0,1}\\ssrc=" + General.sonicWallIpRegex + "\\sdst=" +
                General.sonicWallIpRegex + "\\snote=\"(.*?)\"");

        //Application Flow Monitor,  Application Type Monitor , Application Bandwidth Monitor
        public static Pattern newTypeTwelveRegex = Pattern.compile(".*src: " + General.ipRegex + ":(\\d+)\\sdst: " + General.ipRegex + ":(\\d+).*");
    }

    /**
     * `generalRegex` splits the envelope, and each TypeNRegex reads one message shape. The private
     * fragments are built from General and from each other.
     */
    public final static class Cisco {
        /**
         * Three groups: interface, IPv4 and port. These fragments read General's non-final fields,
         * so they are computed in this class's static initializer, in textual order.
         */
        private final static String hostPortRegex = "(\\w*):" + General.ipRegex + '/' + General.portRegex;
        private final static String fromToIpRegex = "from\\s" + General.ipRegex + "\\sto\\s" + General.ipRegex;
        /**
         * Four groups: source address and port, then destination address and port.
         */
        private final static String fromToIpPortRegex = "from\\s" + General.ipRegex + '/' + General.portRegex + "\\sto\\s" + General.ipRegex + '/' + General.portRegex;
        /**
         * Six groups. Must stay below hostPortRegex, because a simple-name forward reference
         * between static fields does not compile.
         */
        private final static String fromToHostPortRegex = "from\\s" + hostPortRegex + "\\sto\\s" + hostPortRegex;
        private final static String forToHostPortRegex = "for\\s" + hostPortRegex + "\\sto\\s" + hostPortRegex;
        /**
         * Group 1 is the address after `to`, and group 2 the one after `from`.
         */
        private final static String toFromIpRegex = "to\\s" + General.ipRegex + "\\sfrom\\s" + General.ipRegex;
        /**
         * The host may be an IPv4 or a name made of word characters, `+` and `_`.
         */
        private final static String interfaceHostPortRegex = "(\\w*):((?:\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|[\\w+_]*)/" + General.portRegex;

        /**
         * Groups: 1 priority, 2 timestamp with an optional four-digit number, 3 IPv4 host or 4
         * word host, 5–6 the numbers after the percent-sign tag, 7 message. `[\w\W]*` extends the
         * message to the end of the text, including newlines.
         */
        public static Pattern generalRegex = Pattern.compile("<(\\d+)>[:]*((?:\\w+)\\s(?:\\d+)(?:\\s(?:\\d{4}))*\\s(?:(?:\\d+)(?::\\d+){2}))(?:\\s(?:[\\w]{3}))*(?:(?:\\s(\\d+(?:.\\d+){3})\\s)|(?:\\s(\\w+)\\s))*:\\s%(?:PIX|ASA)(?:-\\w+){0,1}-(\\d+)-(\\d+):\\s*([\\w\\W]*.*?)");

        //Retrieved/Stored address
        public static Pattern TypeOneRegex = Pattern.compile(General.ipRegex + "\\s(\\w.*?)$");
        public static Pattern TypeOneSubRegex = Pattern.compile("(?:Retrieved|Stored)\\s" + General.ipRegex);

        //Teardown TCP connection
        public static Pattern TypeTwoRegex = Pattern.compile("from\\s" + General.ipRegex + '/' + General.portRegex + "\\sto\\s(\\w*):" + General.ipRegex + "/(\\w+) for user\\s\"(.*)\".*");

        //HTTP Authentication From
        public static Pattern TypeThreeRegex = Pattern.compile(General.ipRegex + "\\s.*?\\sURL\\s(.*?)$");
        /**
         * Under find() this yields the first IPv4 in the text. Under matches() the text must be
         * exactly one address.
         */
        public static Pattern TypeThreeSubRegex = Pattern.compile(General.ipRegex);

        /**
         * Group 1 is the IPv4 after `from `, and group 2 the word after it.
         */
        public static Pattern TypeFourRegex = Pattern.compile("from\\s" + General.ipRegex + "\\s(\\w+)");

        //Built Connections
        public static Pattern TypeFiveRegex = Pattern.compile("(?:Teardown|Built)\\s(?:dynamic|static)\\s(\\w*)\\s.*?\\sfrom\\s(\\w*):(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\." +
                "\\d{1,3})/(\\d{1,5})\\sto\\s([\\w]*)(?:\\([\\w\\-]*\\))*:(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})/(\\d{1,5})");

        //Deny...from
        public static Pattern TypeSixRegex = Pattern.compile("Deny\\s(TCP)\\s.*?\\sfrom\\s(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d{1,5})\\sto\\s(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d{1,5}).*\\sinterface\\s(\\w+)");

        //Deny udp/tcp from IP to IP
        public static Pattern TypeSevenRegex = Pattern.compile("Deny\\s(udp|tcp)\\s.*?\\s" + Cisco.fromToIpRegex);

        //Accepted incoming GRE connection
        public static Pattern TypeEightRegex = Pattern.compile("\\w*\\s" + Cisco.toFromIpRegex);

        //Built connection for
        public static Pattern TypeNineRegex = Pattern.compile("(?:Teardown|Built)\\s(\\w*)\\s.*?\\sfor\\s(\\w*):(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d{1,5})\\sto\\s(\\w*):" +
                "(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d{1,5})(?:\\sduration\\s([\\d:]*)\\sbytes\\s(\\d+))*");

        //Built inbound/outbound
        public static Pattern TypeTenRegex = Pattern.compile("(?:Built)\\s(inbound|outbound)\\s(\\w*)\\s.*?\\s(\\w*):(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d{1,5})\\s" +
                ".*?\\sto\\s(\\w*):(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d{1,5})");

        //Scanning Threat
        public static Pattern TypeElevenRegex = Pattern.compile("(IDS:\\d+)\\s.*?\\sfrom\\s(\\d+(?:.\\d+){3}|[\\d\\w-]*)\\sto\\s(\\d+(?:.\\d+){3}|[\\d\\w-]*)");

        //Access list
        public static Pattern TypeTwelveRegex = Pattern.compile("(permitted|denied|est-allowed)\\s(\\w*)\\s(\\w*)/(\\d+(?:.\\d+){3}|[\\d\\w-]*)\\((\\d{1,5})\\)" +
                "\\s->\\s(\\w*)/(\\d+(?:.\\d+){3}|[\\d\\w-]*)\\((\\d{1,5})\\)");

        //IPsec
        public static Pattern TypeThirteenRegex = Pattern.compile("(\\w.*)\\s\\(ip\\)\\sdest_addr=\\s*" + General.ipRegex + ",\\ssrc_addr=\\s*" + General.ipRegex +
                ",\\sprot=\\s*(\\w+)$");

        /**
         * Each `.*:` is greedy, so each group takes the IPv4 after the last usable colon.
         */
        public static Pattern TypeFourtheenRegex = Pattern.compile("(?:Built|Teardown)\\s.*:(\\d+(?:.\\d+){3})\\sto\\s.*:(\\d+(?:.\\d+){3})");

        //clear static | dynamic
        public static Pattern TypeFiftheenRegex = Pattern.compile("(\\w+)\\s\\w+\\s(\\w+).*\\s(\\d+(?:.\\d+){3})/(\\d+)\\sto\\s.*:(\\d+(?:.\\d+){3})/(\\w+)");

        //hostscan
        public static Pattern TypeSixteenRegex = Pattern.compile("(\\w+)\\s(\\w+)\\s.*src\\s" +
                "([\\d\\w- ]*):(\\d+(?:.\\d+){3}|[\\d\\w-]*)(?:/(\\d+))*.*dst\\s" +
                "([\\d\\w- ]*):(\\d+(?:.\\d+){3}|[\\d\\w-]*)(?:/(\\d+))*");

        //VPN
        public static Pattern TypeSeventeenRegex = Pattern.compile("Group\\s=\\s(\\w+)(?:,\\sUsername\\s=\\s(\\w+))*,\\sIP\\s=\\s(\\d+(?:.\\d+){3})" +
                "(?:,.*Session\\sType:\\s(\\w+),\\sDuration:\\s([\\w:]*),\\s" +
                "Bytes\\sxmt:\\s(\\d+),\\sBytes\\srcv:\\s(\\d+),\\sReason:\\s([\\w ]*))*(?:.*Reason:\\s(.*))*(?:,\\s(.*))*");

        /**
         * Group 1 is the word after `for`. Groups 2–4 hold src interface, IPv4 and optional port,
         * and 5–7 the same for dst. Interface names may contain spaces.
         */
        public static Pattern TypeEighteenRegex = Pattern.compile(".*for\\s(\\w+)\\ssrc\\s" +
                "([\\d\\w- ]*):(\\d+(?:.\\d+){3})(?:/(\\d+))*.*dst\\s" +
                "([\\d\\w- ]*):(\\d+(?:.\\d+){3})(?:/(\\d+))*");

        //source address icmp to inside interface
        public static Pattern TypeNineteenRegex = Pattern.compile("Denied\\sICMP\\stype=(\\d+)," +
                "\\scode=(\\d+)\\sfrom\\s(\\d+(?:.\\d+){3})\\son\\sinterface\\s(\\w+)");

        /**
         * 11 groups: outer src (1–2), outer dst (3–4), type and code (5–6), payload protocol (7),
         * inner src (8–9). Groups 10–11 hold the last IPv4/port pair in the text.
         */
        public static Pattern TypeTwentyRegex = Pattern.compile(".*src\\s" +
                "([\\d\\w- ]*):(\\d+(?:.\\d+){3}).*dst\\s" +
                "([\\d\\w- ]*):(\\d+(?:.\\d+){3})\\s\\(type\\s(\\d+),\\scode\\s(\\d+)\\)\\s.*IP\\spayload:\\s(\\w+)\\s" +
                "src\\s(\\d+(?:.\\d+){3})/(\\d+).*\\s(\\d+(?:.\\d+){3})/(\\d+)");

        /**
         * The destination comes first, and exactly one space follows each `=`.
         */
        public static Pattern TypeTwentyOneRegex = Pattern.compile("dest_addr=\\s(\\d+(?:.\\d+){3})," +
                "\\ssrc_addr=\\s(\\d+(?:.\\d+){3}),\\sprot=\\s(\\w+)");

        /**
         * Group 1 is `TCP` or `UDP`, in uppercase only. Group 4 is the destination interface.
         */
        public static Pattern TypeTwentyTwoRegex = Pattern.compile("(TCP|UDP).*from\\s(\\d+(?:.\\d+){3})/(\\d+)\\sto\\s(\\w+):(\\d+(?:.\\d+){3})/(\\d+)");

        /**
         * Matches any text. Group 1 is the last IPv4 between `IP = ` and a comma, or null.
         */
        public static Pattern TypeThirtyThreeRegex = Pattern.compile("(?:.*IP\\s=\\s(\\d+(?:.\\d+){3}),)*(?:.*)");

        /**
         * Group 1 may be null. `user = ` followed by a word is required.
         */
        public static Pattern TypeTwentyThreeRegex = Pattern.compile("(?:.*(?:status|authentication)\\s(\\w+)\\s:)*.*user\\s=\\s(\\w+)");

        /**
         * Group 1 is null for `Teardown`. faddr, gaddr and laddr fill 3–8, each as address-or-name
         * and port.
         */
        public static Pattern TypeTwentyFourRegex = Pattern.compile("(?:.*(?:Teardown|Built\\s(\\w+))\\s(\\w+))*.*faddr\\s(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d+)\\sgaddr\\s(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d+)\\sladdr\\s(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d+).*");

        /**
         * Groups: 1 the word after `An`, 2–3 the addresses after `between` and `and`, 4 user.
         */
        public static Pattern TypeTwentyFiveRegex = Pattern.compile("IPSEC:\\sAn\\s(\\w+)\\s(?:remote\\saccess|(?:\\s)*L2L)." +
                "*between\\s(\\d+(?:.\\d+){3})\\sand\\s(\\d+(?:.\\d+){3})\\s\\(user=\\s(\\w+)\\)");

        /**
         * Groups: 1 user, 2 IPv4 after `Addr`, 3 the word after `Connection`.
         */
        public static Pattern TypeTwentySixRegex = Pattern.compile(".*User\\s(\\w+),\\sAddr\\s(\\d+(?:.\\d+){3}),\\sConnection\\s(\\w+).*");

        /**
         * Any text containing `IPAA:` matches. Group 1 is the last whitespace-preceded IPv4 after
         * it, or null.
         */
        public static Pattern TypeTwentySevenRegex = Pattern.compile(".*IPAA:(?:.*\\s(\\d+(?:.\\d+){3}))*.*");

        /**
         * The quoted user in group 3 may be empty. The reason (4) allows word characters, dashes
         * and spaces.
         */
        public static Pattern TypeTwentyEightRegex = Pattern.compile(".*from\\s(\\d+(?:.\\d+){3})" +
                ".*interface\\s(\\w+).*user\\s\"([\\w]*)\"." +
                "*reason:\\s\"([\\w\\- ]*)\".*");

        /**
         * Source and destination interface, IPv4 and port fill groups 1–6, and the number after
         * `length` is group 7.
         */
        public static Pattern TypeTwentyNineRegex = Pattern.compile(".*from\\s(\\w+):(\\d+(?:.\\d+){3})" +
                "/(\\d+)\\sto\\s(\\w+):(\\d+(?:.\\d+){3})/(\\d+).*length\\s(\\d+).*");

        /**
         * Any text matching TypeTwentyNineRegex also matches this pattern, since it drops only the
         * length.
         */
        public static Pattern TypeThirtyRegex = Pattern.compile(".*from\\s(\\w+):(\\d+(?:.\\d+){3})" +
                "/(\\d+)\\sto\\s(\\w+):(\\d+(?:.\\d+){3})/(\\d+).*");

        /**
         * `pktlen=` must be followed directly by `)`. Group 6 is the interface.
         */
        public static Pattern TypeThirtyOneRegex = Pattern.compile(".*pktlen=" +
                "(\\d+)\\)\\sfrom\\s(\\d+(?:.\\d+){3})/(\\d+)\\sto" +
                "\\s(\\d+(?:.\\d+){3})/(\\d+).*interface\\s(\\w+)");

        /**
         * Group 1 is the protocol number, followed by source and destination address/port pairs.
         */
        public static Pattern TypeThirtyTwoRegex = Pattern.compile(".*protocol=(\\d+).*from\\s(\\d+(?:.\\d+){3})" +
                "/(\\d+)\\sto\\s(\\d+(?:.\\d+){3})/(\\d+)");

        /**
         * The first element needs `Allocated ip = `. The second accepts any text and captures the
         * last IPv4 preceded by whitespace or a colon, or null.
         */
        public static Pattern[] TypeThirtyFourRegex = {
            Pattern.compile(".*?(?:Allocated ip = )(\\d+(?:.\\d+){3})(?:.*)"),
            Pattern.compile("(?:.*[\\s:](\\d+(?:.\\d+){3}))*.*")
        };

        /**
         * Needs a colon. Both the quoted user and the last IPv4 are optional.
         */
        public static Pattern TypeThirtyFiveRegex = Pattern.compile(".*[:](?:.*\\sUser\\s'([\\w\\-_]*)')*(?:.*\\s(\\d+(?:.\\d+){3}))*.*");

        /**
         * Group 1 may be empty.
         */
        public static Pattern TypeThirtySixRegex = Pattern.compile(".*Uname:\\s([\\w\\-_]*).*");

        /**
         * Group 3 is the parenthesised IPv4 after `spoof from`, and group 4 the IPv4 after `to`.
         */
        public static Pattern TypeThirtySevenRegex = Pattern.compile("(\\w+)\\s(\\w+)\\sspoof\\sfrom\\s" +
                "\\((\\d+(?:.\\d+){3})\\)\\sto\\s(\\d+(?:.\\d+){3})");

        /**
         * The ports are optional. Group 5 is the interface name, which may contain spaces.
         */
        public static Pattern TypeThirtyEightRegex = Pattern.compile(".*Invalid\\sdestination\\s.*ICMP\\ssource\\s" +
                "(\\d+(?:.\\d+){3})(?:/(\\d+))*.*destination\\s" +
                "(\\d+(?:.\\d+){3})(?:/(\\d+))*.*\\son\\s" +
                "([\\d\\w- ]*)\\sinterface");

        /**
         * Requires a space before `Deny`. Group 1 is the fragment size, and the ports are
         * optional.
         */
        public static Pattern TypeThirtyNineRegex = Pattern.compile(".* Deny\\sIP\\steardrop\\sfragment\\s\\(size\\s=" +
                "\\s(\\d+).*\\)\\sfrom\\s(\\d+(?:.\\d+){3})(?:/(\\d+))*\\s" +
                "to\\s" + "(\\d+(?:.\\d+){3})(?:/(\\d+))*");

        /**
         * The greedy `.*\s` picks the last `name:address/port` token.
         */
        public static Pattern TypeFortyRegex = Pattern.compile(".*\\s([\\w_\\.]*):(\\d+(?:.\\d+){3}|[\\d\\w-]*)/(\\d+)");

        /**
         * Group 1 is the word before `from`, and group 2 the interface.
         */
        public static Pattern TypeFortyOneRegex = Pattern.compile(".*\\s(\\w+)\\sfrom\\s([\\w_\\.]*):" +
                "(\\d+(?:.\\d+){3})/(\\d+)\\sto\\s" +
                "(\\d+(?:.\\d+){3})/(\\d+)");

        /**
         * Group 2 is the last token before ` using filename`, and group 5 the bracketed text at
         * the end.
         */
        public static Pattern TypeFortyTwoRegex = Pattern.compile("(Failed).*\\s(\\d+(?:.\\d+){3}|[\\d\\w-]*)\\susing\\sfilename\\s([\\d\\w-.]*)\\son\\sinterface\\s([\\d\\w-]*):\\s\\[(.*)\\]");

    }

    /**
     * Five layouts, told apart by how the body after the priority begins.
     */
    public final static class BarracudaWebAppicationFirewall {
        /**
         * The first element reads a `word:` body. The second (11 groups) and the third start with
         * a number that may contain dots. The fourth (17 groups) starts with date and time and
         * skips several numeric columns. The last element's lookahead rejects bodies that start
         * with `word:`, `digits.digits`, or a date and time.
         */
        public static Pattern[] Patterns = {
                Pattern.compile("<(\\d+)>(\\w+:.*)"),

                Pattern.compile("<(\\d+)>([\\d\\.]+)\\s(\\w+)\\s(\\w+)\\s(\\d+(?:.\\d+){3})\\s(\\d+)\\s" +
                        "(\\d+(?:.\\d+){3})\\s(\\d+)\\s(.*?)\\s" +
                        "\"\\[(.*?)]\"(?:\\s.[^\\s]*)*\\s+(.*)"),

                Pattern.compile("<(\\d+)>([\\d\\.]+)\\s(\\w+)\\s\\w+\\s(\\d+(?:.\\d+){3})\\s(\\d+)\\s(.*)"),

                Pattern.compile("<(\\d+)>(\\d{4}(?:-\\d{2}){2})\\s(\\d{2}(?::\\d{2}){2}).*?\\s" +
                        "(\\d+(?:.\\d+){3})\\s(\\d+)\\s(\\d+(?:.\\d+){3})\\s(\\d+)\\s(?:\")*(.*?)(?:\")*" +
                        "\\s(?:\")*(.*?)(?:\")*\\s(.*?)\\s(\\w+)\\s(\\d+(?:.\\d+){3}|[\\w\\d\\.\\/\\:\\-\\\\]+)\\s" +
                        "(?:[\\w\\/\\.\\d]+)*\\s\\d+\\s" +
                        "(\\d+)\\s" +
                        "\\d+\\s" +
                        "(\\d+)\\s" +
                        "\\d+\\s" +
                        "(?:\\d+(?:.\\d+){3})*\\s" +
                        "\\d+\\s+\\d+\\s+([\\w\\s]+)\\s(?:\")*(.*?)(?:\")*\\s(?:\")*(.*?)(?:\")*\\s.*"),

                Pattern.compile("<(\\d+)>((?!\\w+:|\\d+\\.\\d+|\\d{4}(?:-\\d{2}){2}\\s\\d{2}(?::\\d{2}){2}).*)")
        };
    }

    public final static class Linksys {
        /**
         * Groups: 1 priority, 2 timestamp, 3 host, 4 process token before the colon, 5 message,
         * which may be empty.
         */
        public static Pattern generalRegex = Pattern.compile("<(\\d+)>((?:\\w+)\\s(?:\\d+)\\s(?:\\d+(?:.\\d+){2})\\s(?:\\d+))" +
                "\\s([\\d\\w/_-]*)\\s([\\d\\w/_-]*):\\s*(.*)?");

        /**
         * The first element has 11 groups: token, protocol, optional type, two addresses with
         * optional ports, two words and the two bracketed numbers. For `437 messages of type
         * icmpsock_changed`, the second gives `437` and `icmpsock_changed`.
         */
        public static Pattern[] Remaining1 = {
            Pattern.compile("([\\d\\w/_-]*)" +
                    "\\s\\((\\w+)(?:\\stype\\s(\\d+)\\s)*.*\\s" +
                    "(\\d+(?:.\\d+){3})(?::(\\d+))*->(\\d+(?:.\\d+){3})(?::(\\d+))*\\s(\\w+)\\s(\\w+)\\)\\s\\[(\\d+),(\\d+)\\]?"),

            //437 messages of type icmpsock_changed and length 0 received
            Pattern.compile("(\\d+)\\smessages of type\\s([\\d\\w/_-]*)\\s.*")
        };
    }

    /**
     * These String fields are not final, so other classes read them when they initialize instead
     * of inlining them.
     */
    public final static class General {
        /**
         * Exactly one group per use. Each part is checked only for 1–3 digits, so 999 is accepted.
         */
        public static String ipRegex = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
        /**
         * The range is not checked, so 99999 is accepted.
         */
        public static String portRegex = "(\\d{1,5})";
        /**
         * Accepts any non-space characters, not only hex digits.
         */
        public static String macAddRegex = "(\\S{2}:\\S{2}:\\S{2}:\\S{2}:\\S{2}:\\S{2})";
        //IP that may be followed by further port and name parts
        public static String sonicWallIpRegex = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}).?(\\d+){0,1}.?(\\w+){0,1}.?(\\w+){0,1}";
        
        /**
         * Relies on ipRegex being assigned first, which its earlier declaration guarantees.
         */
        public static Pattern generalIPRegex = Pattern.compile(ipRegex);

    }
}
