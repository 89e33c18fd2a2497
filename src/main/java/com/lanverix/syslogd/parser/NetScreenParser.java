/*
 * Turns one NetScreen firewall syslog line into the inherited field array and sends it on through
 * emitSyslog, or passes the raw line to storeUnparseableLog. parse2 sorts the line by substring
 * and regex tests, then routes it to traffic, attack or system parsing. Each of those begins with
 * parsePriority, which fills the priority slots. The traffic path reads key=value pairs listed in
 * the static index table through getFieldValue and the token-boundary helpers. The attack and
 * system paths take the message text after the severity token with a regex, and both need a
 * bracketed timestamp at its end. All paths write into the same per-instance fields array and emit
 * it once, when they succeed.
 */
package com.lanverix.syslogd.parser;

import com.lanverix.syslogd.exception.ParserException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// basic rule format:
/*
Dec 26 17:09:56.539620 NetScreen device_id=ns1 [Root]system-notification-00257(traffic): start_time="2012-12-26 17:09:55" duration=1 policy_id=180 service=Web proto=6 src zone=Untrust dst zone=Trust action=Permit sent=545 rcvd=15433 src=203.0.113.10 dst=10.94.110.101 src_port=80 dst_port=62944 src-xlated ip=203.0.113.10 port=80  dst-xlated ip=10.94.110.101 port=62944 session_id=1940062 reason=Close - TCP FIN
Dec 26 17:51:23.238618 NetScreen device_id=ns1 [Root]system-emergency-42765: CPU utilization has gone over 20%. Current level is 44. (2012-12-26 17:51:23)
Jan 24 09:28:26.064179 NetScreen device_id=ns1 [Root]system-notification-00005: Log is cleared. (2013-01-24 09:28:26)
Jan 24 11:04:43.720317 NetScreen device_id=ns1 [Root]system-warning-00603(attack): Occurred 1 times.Starting at 2013-1-24 10:45:00. IPv4 Source Address Spoofing!
From 203.0.113.20 to 10.94.110.103, proto 353 (zone Untrust:int ethernet0/0)
*/

public class NetScreenParser extends Parser {
	/**
	 * Working copy of the template row, filled slot by slot as parsing goes on; a failed parse
	 * leaves partly written slots here, but they are never emitted.
	 */
	private String fields[] = FIELD_TEMPLATE.clone();
	private String line = "";
	private String host = "";
	/**
	 * Separator appended to each key in getFieldValue and searched for by findValueEnd to find
	 * where the next key begins.
	 */
	private String keyValueSeparator = "=";
	/**
	 * Maps a traffic-log key to its slot in fields; it is filled once in the static block and only
	 * read after that, and all instances share it.
	 */
	private static HashMap fieldIndexes = new HashMap();
	
	static{
		fieldIndexes.put("proto",3);
		fieldIndexes.put("action",24);
		fieldIndexes.put("sent",16);
		fieldIndexes.put("rcvd",17);
		
		// source
		fieldIndexes.put("src",5);
		
		//destination
		fieldIndexes.put("dst",7);
		fieldIndexes.put("src_port",11);
		fieldIndexes.put("dst_port",12);
	}
	
	/**
	 * The line must not be null, because trim is called on it; trimming removes surrounding
	 * whitespace before any index arithmetic.
	 */
	public NetScreenParser(String host, String line){
		this.host = host;
		this.line = line.trim();
	}

	@Override
	public void parse2(){
		// The order of the tests decides the route: any line containing "(traffic)" takes the
		// traffic path even if it also carries a spam, virus or attack marker, and a NetScreen
		// line that matches none of the markers is tried as a system message.
		if (isNetScreenLog()){
			if (isTrafficLog()){
				if (!parseTraffic()){
					// store unparseable log
					storeUnparseableLog(host, line);
					}
			}else if (isAntiSpamLog()){
				// Anti-spam and anti-virus lines are recognised but have no parser, so they go
				// straight to unparseable storage.
				storeUnparseableLog(host, line);
			}else if (isAntiVirusLog()){
				storeUnparseableLog(host, line);
			}else if (isAttackLog()){
				if (!parseAttack()){
					// store unparseable log
					storeUnparseableLog(host, line);
					}
			}else if (!parseSystem()){
				// store unparseable log
				storeUnparseableLog(host, line);
			}
		}else{
			storeUnparseableLog(host, line);
		}
	}
	
	private boolean isNetScreenLog(){
		boolean isCorrectFormat = false;
		if (line.indexOf("NetScreen device_id")>=0){
			isCorrectFormat = true;
		}
		return isCorrectFormat;
	}
	
	private boolean isTrafficLog(){
		boolean isCorrectFormat = false;
		if (line.indexOf("(traffic)")>=0){
			isCorrectFormat = true;
		}
		return isCorrectFormat;
	}
	
	private boolean isAntiSpamLog(){
		boolean isCorrectFormat = false;
		if (line.indexOf("Anti-Spam: SPAM FOUND!")>=0){
			isCorrectFormat = true;
		}
		return isCorrectFormat;
	}
	
	private boolean isAntiVirusLog(){
		boolean isCorrectFormat = false;
		// Either of the two virus markers is enough for a match.
		if (line.indexOf("AV: VIRUS FOUND:")>=0 || line.indexOf("AV: VIOLATION FOUND:")>=0 ){
			isCorrectFormat = true;
		}
		return isCorrectFormat;
	}
	
	private boolean isAttackLog(){
		boolean isCorrectFormat = false;
		// matches() has to cover the whole line, so the leading and trailing lazy wildcards let
		// "Occurred <digits> times" appear anywhere, e.g. "Occurred 1 times.Starting at ...".
		String regEx =".*?Occurred \\d+ times.*?";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(line);
		if (matcher.matches()){
			isCorrectFormat = true;
		}
		return isCorrectFormat;
	}
	
	
	/**
	 * Returns false without emitting when the priority tag or start_time is missing, or when
	 * getFieldValue throws; the caller then stores the line as unparseable.
	 */
	private boolean parseTraffic(){
		boolean success = false;
		String srcIP = "";
		String dstIP = "";
		String protocol = "";
		String eventType = "traffic";
		String tempIP = "";
		if (!parsePriority()){
			return success;
		}

		// Fills the timestamp slot 26 from the quoted start_time value before the key/value fields
		// are read.
		if (!parseStartTime()){
			return success;
		}
		
		
		try {
			// get fields
			Set ks = fieldIndexes.keySet();
			Iterator it = ks.iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				// Returns "" when the key is absent; those keys are skipped so their template
				// defaults stay in place.
				String value = getFieldValue(key,0);
				if (value.length()>0){
					if ("proto".equals(key)){
						// A value runs up to the space before the next key, so "proto=6 src
						// zone=Untrust" gives "6 src"; taking the first space-separated word
						// yields "6" before protocol resolution.
						String[] tempstr = value.split(" ");
						protocol = resolveProtocol(tempstr[0]);
						fields[((Integer)fieldIndexes.get(key)).intValue()] = protocol;
					}else if ("src".equals(key)){
						// Besides the raw address, this branch fills slot 6 with the resolved host
						// name, as the dst branch does for slot 8 and for the classification in
						// slot 15.
						srcIP = value.split(" ")[0];
						fields[((Integer)fieldIndexes.get(key)).intValue()] = srcIP;
						fields[6] = resolveHost(srcIP);
					}else if ("dst".equals(key)){
						dstIP = value.split(" ")[0];
						fields[((Integer)fieldIndexes.get(key)).intValue()] = dstIP;
						fields[8] = resolveHost(dstIP);
						fields[15] = classifyIp(dstIP);
					}else if ("dst_port".equals(key)){
						String[] tempstr = value.split(" ");
						fields[((Integer)fieldIndexes.get(key)).intValue()] = tempstr[0];
					}else if ("action".equals(key)){
						// Only the exact values Permit and Deny are mapped; any other action text
						// is stored as "Other".
						if ("Permit".equals(value)){
							fields[((Integer)fieldIndexes.get(key)).intValue()] = "allowed";
						}else if ("Deny".equals(value)){
							fields[((Integer)fieldIndexes.get(key)).intValue()] = "violation";
						}else{
							// Other
							fields[((Integer)fieldIndexes.get(key)).intValue()] = "Other";
						}
					}else{
						// Used for sent, rcvd and src_port: double quotes are removed and
						// apostrophes become spaces.
						fields[((Integer)fieldIndexes.get(key)).intValue()] = replaceApostrophes(stripQuotes(value));
					}
				}
			}
			// Direction is computed after the loop because it needs both srcIP and dstIP, and the
			// loop may visit src and dst in either order.
			fields[29] = String.valueOf(getTrafficDirection(srcIP, dstIP));
			fields[0] = host;
			fields[30] = line;
			fields[23] = eventType;
			emitSyslog(fields);
			success = true;
		} catch (ParserException e) {
			// malformed line: report failure
		}
		return success;
	}
	
	/**
	 * Reads source, destination and protocol from a "From a[:p] to b[:p], proto n (zone ...)"
	 * message; each missing part returns false, and the emit happens only after every part and the
	 * timestamp are found.
	 */
	private boolean parseAttack(){
		boolean success = false;
		String srcIP = "";
		String dstIP = "";
		String systemMsg = "";
		String eventType = "ids";
		String protocol = "";
		String tempIP = "";
		String srcPort = "-";
		String dstPort = "-";
		String tsDateTimeStr = "";
		String trafficDirection = "";
		String intrusionType = "anomaly";
		if (!parsePriority()){
			return success;
		}
		
		// Group 2 is the text after the first ": " that follows the severity name and a digit,
		// e.g. "Occurred 1 times... Spoofing! From ..." from "system-warning-00603(attack): ".
		String regEx =".*?system\\-(emergency|alert|critical|notification|information|warning|debug|error)\\-[0-9].*?: (.*?)";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(line);
		if (matcher.matches()){
			String temp = matcher.group(2);

			systemMsg = temp;
			fields[21] = temp;
			// A message without "!" is rejected; the text before the first "!" becomes the short
			// description in slot 25.
			if (systemMsg.indexOf("!")<0){
				return false;
			}
			String tempshort = systemMsg.substring(0,systemMsg.indexOf("!"));

			fields[25] = tempshort;
			
			if (temp.indexOf("From ")>=0 && temp.indexOf(" to ")>=0){
				tempIP = temp.substring(temp.indexOf("From ")+5,temp.indexOf(" to "));
				String[] tempstr = tempIP.split(":");
				srcIP = tempstr[0];
				if (tempIP.indexOf(":")>-1){
					srcPort = tempstr[1];
				}
				
				fields[5] = srcIP;
				fields[11] = srcPort;
				fields[6] = resolveHost(srcIP);
				
				if (temp.indexOf(" to ")>=0 && temp.indexOf(", proto")>=0){
					tempIP = temp.substring(temp.indexOf(" to ")+4,temp.indexOf(", proto"));
					String[] tempstr2 = tempIP.split(":");
					dstIP = tempstr2[0];
					if (tempIP.indexOf(":")>-1){
						dstPort = tempstr2[1];
					}
					fields[7] = dstIP;
					fields[12] = dstPort;
					fields[8] = resolveHost(dstIP);
					fields[15] = classifyIp(dstIP);
					
					// The protocol number lies between ", proto " and " (zone", e.g. "353"; the
					// index check rejects a message where " (zone" is absent or comes too early.
					if (temp.indexOf(", proto")>=0 && temp.indexOf(", proto")+8<temp.indexOf(" (zone")){
						String protoVal = temp.substring(temp.indexOf(", proto ")+8,temp.indexOf(" (zone"));
						fields[3] = resolveProtocol(protoVal);
						// The timestamp must be the last bracketed part of the message, otherwise
						// the line is rejected.
						tsDateTimeStr = extractDateTime(temp);
						if (tsDateTimeStr.length()>0){
						}else{
							return false;
						}
						trafficDirection = String.valueOf(getTrafficDirection(srcIP, dstIP));

						fields[29] = trafficDirection;

						fields[23] = eventType;
						fields[24] = intrusionType;
						
						fields[26] = tsDateTimeStr;
						fields[0] = host;
						fields[30] = line;
						success = true;
						emitSyslog(fields);	
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
			

			
		}else{
			return success;
		}
		return success;
	}
	
	/**
	 * Handles any NetScreen line that is not traffic, spam, virus or attack: it stores the
	 * message, requires a trailing timestamp, and files the message under a category by keyword.
	 */
	private boolean parseSystem(){
		boolean success = false;
		String systemMsg = "";
		String eventType = "event";
		String tsDateTimeStr = "";
		String systemKey = "system";
		if (!parsePriority()){
			return success;
		}
		
		// Unlike the attack pattern, this pattern also accepts the "alarm" severity.
		String regEx =".*?system\\-(emergency|alert|critical|notification|information|alarm|warning|debug|error)\\-[0-9].*?: (.*?)";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(line);
		if (matcher.matches()){
			String temp = matcher.group(2);

			systemMsg = temp;
			fields[21] = temp;
			fields[23] = eventType;
			fields[0] = host;
			fields[30] = line;
			// For example "Log is cleared. (2013-01-24 09:28:26)" yields "2013-01-24 09:28:26"; a
			// message without a closing bracketed timestamp returns false and nothing is emitted.
			tsDateTimeStr = extractDateTime(temp);
			if (tsDateTimeStr.length()>0){
				
			}else{
				return false;
			}
			fields[26] = tsDateTimeStr;
			
			// keywords used to classify the system message
			String[] key_addresses = {"Address group ","SCAN-MGR: Cannot get AltServer "};
			// Keywords are matched as case-sensitive substrings, so fragments such as "icense key"
			// or "irtual router" cover both capitalisations of the first letter.
			String[] key_admin = {"Asset recovery ","Multiple login failures ","Address group ","Address "};
			String[] key_adsl = {"ADSL"};
			String[] key_arp = {"ARP","arp re"};
			String[] key_attackdatabase = {"Attack database"," attack database ","Attack group ","Attack "};
			String[] key_auth = {"'s password ","Auth ","Authentication for user","auth","authorization failure:","authentication for ","Password ","Intranet Controller","User ","Trying","SecuID server","WebAuth","Access for firewall user","Intranet settings ","Admin user"};
			String[] key_bgp = {"BGP ","virtual router","invalid error code from notification"};
			String[] key_ciscohdlc = {"-HDLC","-hdlc"};
			String[] key_dhcp = {"DHCP","System auto-config","IP address"};
			String[] key_dhcp6 = {"DHCP6"};
			String[] key_dip = {"DIP "};
			String[] key_dns = {"DNS ","Proxy server select table added"};
			String[] key_fairshare = {"fair transition","shared transition","Shared to fair","watermark for","Intranet Test mode"};
			String[] key_fips = {"FIPS "};
			String[] key_framerelay = {"mlfr/","[fr/"};
			String[] key_gtp = {"GTP "};
			String[] key_h323 = {"H.323","RAS request messages sent to the GK"};
			String[] key_hldc = {"HLDC PPP"};
			String[] key_ha = {"NSRP","Virtual Security Device Group","RTO mirror group","Peer device","Run Time Object mirror group","Track IP"," HA ","HA:"};
			String[] key_igmp = {"IGMP "};
			String[] key_ike = {"IKE","IPSec tunnel","IAS ","Gateway ","P1 proposal","P2 proposal"};
			String[] key_interface = {"interface","Interface","802.1Q VLAN","econdary IP address"};
			String[] key_interface6 = {"Ipv6"};
			String[] key_isdn = {"[isdn]"};
			String[] key_l2tp = {"L2DP","l2tp "};
			String[] key_license = {"icense key","warranty key","Retrieve firmware","register the device"};
			String[] key_logging = {"CLI logging","Log "};
			String[] key_mgcp = {"MGCP"};
			String[] key_mappedip = {"Mapped IP "};
			String[] key_multicast = {"multicast"};
			String[] key_nsm = {"NSM","protocol distribution"};
			String[] key_ntp = {"Network Time Protocol","NTP "};
			String[] key_ospf = {"OSPF","Neighbor routerID"};
			String[] key_pim = {"PIMSM"};
			String[] key_pki = {"PKI:","Cannot save the"};
			String[] key_policy = {"Policy "};
			String[] key_ppp = {"PPP","IP pool","IP address from pool","IP address pool"};
			String[] key_pppoa = {"PPPoA"};
			String[] key_pppoe = {"PPPoE","AC "};
			String[] key_rip = {"RIP ","irtual router"};
			String[] key_sccp = {"SCCP"};
			String[] key_schedule = {"Schedule"};
			String[] key_server = {"The device was","power suppl","functioning properly","system temperature","System memory"," rx bd","Security Board","Switch error:","vtable leak","Switch init","Switch event"," setting:","LCD ","Modem "," modem ","USB ","Switch install:","bgroup","System confi"};
			String[] key_service = {"Service"};
			String[] key_sip = {"SIP","ransaction data"};
			String[] key_snmp = {"SNMP"};
			String[] key_ssh = {"SSH:","SCP:"};
			String[] key_ssl = {"SSL "};
			String[] key_syslog = {"yslog","WebTrends"};
			String[] key_8021x = {"802.1X"};
			String[] key_trafficshaping = {"Traffic Shaping"};
			String[] key_user = {"The user"};
			String[] key_vip = {"VIP","DIP"};
			String[] key_virtualrouter = {"virtual router"};
			String[] key_virtualsys = {"Vsys","vsys","IP classification"};
			String[] key_vpn = {"VPN"};
			String[] key_webfiltering = {"Web filtering","UF-MGR:"};
			String[] key_wireless = {"ireless"};
			
			
			  // The first match wins. For example, "DIP " appears in both key_vip and key_dip, and
			  // key_dip is tested first, so such messages become "dip". "virtual router"
			  // also appears in key_bgp but is caught earlier by key_virtualrouter. "Address group
			  // " is in key_addresses and key_admin, and addresses wins. Moving a test changes the
			  // categories.
			  if (containsAny(key_adsl,systemMsg)){
				  systemKey = "adsl";
			  }else if (containsAny(key_fips,systemMsg)){
				  systemKey = "fips";
			  }else if (containsAny(key_gtp,systemMsg)){
				  systemKey = "gtp";
			  }else if (containsAny(key_hldc,systemMsg)){
				  systemKey = "hldc";
			  }else if (containsAny(key_isdn,systemMsg)){
				  systemKey = "isdn";
			  }else if (containsAny(key_mgcp,systemMsg)){
				  systemKey = "mgcp";
			  }else if (containsAny(key_mappedip,systemMsg)){
				  systemKey = "mapped ip";
			  }else if (containsAny(key_multicast,systemMsg)){
				  systemKey = "multicast";
			  }else if (containsAny(key_interface6,systemMsg)){
				  systemKey = "interface6";
			  }else if (containsAny(key_igmp,systemMsg)){
				  systemKey = "igmp";
			  }else if (containsAny(key_pim,systemMsg)){
				  systemKey = "pim";
			  }else if (containsAny(key_policy,systemMsg)){
				  systemKey = "policy";
			  }else if (containsAny(key_pppoa,systemMsg)){
				  systemKey = "ppp";
			  }else if (containsAny(key_sccp,systemMsg)){
				  systemKey = "sccp";
			  }else if (containsAny(key_schedule,systemMsg)){
				  systemKey = "schedule";
			  }else if (containsAny(key_service,systemMsg)){
				  systemKey = "service";
			  }else if (containsAny(key_snmp,systemMsg)){
				  systemKey = "snmp";
			  }else if (containsAny(key_ssl,systemMsg)){
				  systemKey = "ssl";
			  }else if (containsAny(key_8021x,systemMsg)){
				  systemKey = "auth";
			  }else if (containsAny(key_trafficshaping,systemMsg)){
				  systemKey = "traffic shaping";
			  }else if (containsAny(key_virtualrouter,systemMsg)){
				  systemKey = "virtual router";
			  }else if (containsAny(key_vpn,systemMsg)){
				  systemKey = "vpn";
			  }else if (containsAny(key_wireless,systemMsg)){
				  systemKey = "wlan";
			  }else if (containsAny(key_h323,systemMsg)){
				  systemKey = "h.323";
			  }else if (containsAny(key_logging,systemMsg)){
				  // "Log is cleared." reaches this test with no earlier match and becomes
				  // "logging" through the "Log " keyword.
				  systemKey = "logging";
			  }else if (containsAny(key_nsm,systemMsg)){
				  systemKey = "nsm";
			  }else if (containsAny(key_ntp,systemMsg)){
				  systemKey = "ntp";
			  }else if (containsAny(key_arp,systemMsg)){
				  systemKey = "arp";
			  }else if (containsAny(key_pki,systemMsg)){
				  systemKey = "pki";
			  }else if (containsAny(key_ospf,systemMsg)){
				  systemKey = "ospf";
			  }else if (containsAny(key_ssh,systemMsg)){
				  systemKey = "ssh";
			  }else if (containsAny(key_pppoe,systemMsg)){
				  systemKey = "ppp";
			  }else if (containsAny(key_framerelay,systemMsg)){
				  systemKey = "frame relay";
			  }else if (containsAny(key_rip,systemMsg)){
				  systemKey = "rip";
			  }else if (containsAny(key_sip,systemMsg)){
				  systemKey = "sip";
			  }else if (containsAny(key_dip,systemMsg)){
				  systemKey = "dip";
			  }else if (containsAny(key_vip,systemMsg)){
				  systemKey = "virtual IP";
			  }else if (containsAny(key_webfiltering,systemMsg)){
				  systemKey = "web filtering";
			  }else if (containsAny(key_user,systemMsg)){
				  systemKey = "admin";
			  }else if (containsAny(key_syslog,systemMsg)){
				  systemKey = "syslog and webtrends";
			  }else if (containsAny(key_virtualsys,systemMsg)){
				  systemKey = "virtual systems";
			  }else if (containsAny(key_attackdatabase,systemMsg)){
				  systemKey = "attack database";
			  }else if (containsAny(key_ppp,systemMsg)){
				  systemKey = "ppp";
			  }else if (containsAny(key_auth,systemMsg)){
				  systemKey = "auth";
			  }else if (containsAny(key_l2tp,systemMsg)){
				  systemKey = "ppp";
			  }else if (containsAny(key_addresses,systemMsg)){
				  systemKey = "addresses";
			  }else if (containsAny(key_bgp,systemMsg)){
				  systemKey = "bgp";
			  }else if (containsAny(key_ciscohdlc,systemMsg)){
				  systemKey = "Cisco-HDLC";
			  }else if (containsAny(key_dns,systemMsg)){
				  systemKey = "dns";
			  }else if (containsAny(key_dhcp6,systemMsg)){
				  systemKey = "dhcp6";
			  }else if (containsAny(key_dhcp,systemMsg)){
				  systemKey = "dhcp";
			  }else if (containsAny(key_ike,systemMsg)){
				  systemKey = "ike";
			  }else if (containsAny(key_license,systemMsg)){
				  systemKey = "system";
			  }else if (containsAny(key_server,systemMsg)){
				  systemKey = "system";
			  }else if (containsAny(key_ha,systemMsg)){
				  systemKey = "ha";
			  }else if (containsAny(key_fairshare,systemMsg)){
				  systemKey = "system";
			  }else if (containsAny(key_interface,systemMsg)){
				  systemKey = "interface";
			  }else if (containsAny(key_admin,systemMsg)){
				  systemKey = "admin";
			  }
			 
			
			// Stays "system" when no keyword list matches.
			fields[24] = systemKey;
			
			success = true;
			
			emitSyslog(fields);	
		
		}else{
			return success;
		}
		return success;
	}
	
	/**
	 * Returns true at the first array entry found anywhere inside symbol; an empty array gives
	 * false.
	 */
	private static boolean containsAny(String[] s, String symbol){
		boolean match = false;
		String s2 = "";
		for (int i =0; i<s.length;i++){
			s2 = s[i];
			if (symbol.indexOf(s2)>-1){
				match = true;
				break;
			}
		}
		return match;
	}
	
	/**
	 * Takes the number between the first "<" and the first ">", e.g. "<189>" gives 189, and splits
	 * it with toByteAndBit into slots 2 and 1. A line without these brackets, or with a
	 * non-numeric value between them, makes the method return false.
	 */
	private boolean parsePriority(){
		boolean success = true;
		try {
			
			String priority = line.substring(line.indexOf("<")+1,line.indexOf(">"));
			// convert to byte and bit
			int[] byteAndBit = toByteAndBit(Integer.parseInt(priority));
			fields[2] = String.valueOf(byteAndBit[0]);
			fields[1] = String.valueOf(byteAndBit[1]);
		} catch (Exception e){
			success = false;
			new ParserException("No Priority tag","ns1");
			
		}
		
		return success;
	}
	
	private boolean parseProto(){
		boolean isProto = false;
		String proto = "";
		if (line.indexOf("proto=")>=0){
			int start = line.indexOf("proto=");
			proto = line.substring(start+5,start+31);
			fields[26] = proto;
			isProto = true;
		}
		return isProto;
	}
	
	/**
	 * Fills slot 26 from the fixed-width value after start_time=".
	 */
	private boolean parseStartTime(){
		boolean isStartTime = false;
		String startTime = "";
		if (line.indexOf("start_time=\"")>=0){
			int start = line.indexOf("start_time=\"");
			// The 12 characters of start_time=" are skipped and 19 are taken, which is exactly
			// "yyyy-MM-dd HH:mm:ss", e.g. "2012-12-26 17:09:55".
			startTime = line.substring(start+12,start+31);
			fields[26] = startTime;
			isStartTime = true;
		}
		return isStartTime;
	}
	
	/**
	 * Returns the timestamp inside the last bracketed "yyyy-MM-dd HH:mm:ss" at the end of s, or ""
	 * if s does not end with one.
	 */
	private static String extractDateTime(String s){
		String tempTS = "";
		String regTSEx =".*?\\((\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}:\\d{2}:\\d{2})\\)";
		Pattern tspattern = Pattern.compile(regTSEx);
		Matcher tsmatcher = tspattern.matcher(s);
		if (tsmatcher.matches()){
			tempTS = tsmatcher.group(1);
		}
		return tempTS;
	}
	
	/**
	 * Returns the raw value text of a key that starts a token, "" if the key is absent, or throws
	 * when the value is empty.
	 */
	private String getFieldValue(String fieldName, int startIndex) throws ParserException{
		int keyIndex = 0;
		int keyLength = 0;
		
		keyIndex = indexOfKey(fieldName + this.keyValueSeparator,startIndex);
		if (keyIndex>-1){
			// The value starts just after "key=", e.g. after "action=" in "action=Permit
			// sent=545".
			int startTokenIndex = keyIndex + (fieldName.length() + this.keyValueSeparator.length());
			int endTokenIndex;
			// For "Permit sent=545" the next separator is the one after "sent"; findTokenStart
			// walks back to the space before it, so the value becomes "Permit".
			int valueIndex = findValueEnd(startTokenIndex);
			if (valueIndex>-1){
				// it is not the last token,
				// find previous space
				endTokenIndex = findTokenStart(valueIndex);
			}else{
				// it is the last token
				// go to end of line
				endTokenIndex = line.length();
			}
			if (endTokenIndex > startTokenIndex){
				return line.substring(startTokenIndex,endTokenIndex);
			}else{
				// Reached for an empty value such as "proto= src=x", where the walk back stops at
				// the value's start; parseTraffic catches this and reports failure.
				throw new ParserException("End index is smaller than start index","ns2");
			}
		}else{
			return "";
		}
	}
	
	// find the key index so long as the key is not part of a value
	private int indexOfKey(String key, int startIndex){
		// A match only counts when the character before it is a delimiter, so searching for "src="
		// skips the one inside "xsrc="; a non-token match restarts the search one character later.
		int keyIndex = line.indexOf(key, startIndex);
		// if it is in the middle of a value token, then continue search
		if (keyIndex>-1 && !isAfterDelimiter(keyIndex)){
			return indexOfKey(key, keyIndex+1);
		}
		return keyIndex;
	}
	
	// it should be a delimiter
	private int findTokenStart(int largerIndex){
		// Walks left from the given index, one character at a time, to the nearest delimiter and
		// returns its position.
		if (isDelimiter(String.valueOf(line.charAt(largerIndex)))){
			return largerIndex;
		}else{
			return findTokenStart(largerIndex-1);
		}
	}
	
	private int findTokenEnd(int smallerIndex){
		if (isDelimiter(String.valueOf(line.charAt(smallerIndex)))){
			return smallerIndex;
		}else{
			return findTokenEnd(smallerIndex+1);
		}
	}
	
	// Finds the next key/value separator after the value starting at startIndex
	// A value starting with a double quote is skipped up to its closing quote
	private int findValueEnd(int startIndex) throws ParserException{
		// For a quoted value the closing quote is searched from two characters in, and the
		// separator is searched after that quote, so an "=" inside quotes does not end the value;
		// a missing closing quote throws.
		int keyIndex = 0;
		int valDelimEndIndex = 0;
		// double quote is first char
		if ("\"".equals(line.substring(startIndex, startIndex+1))){
			valDelimEndIndex = line.indexOf("\"", startIndex+2);
			
			if(valDelimEndIndex>-1){
				if (valDelimEndIndex==line.length()){
					return -1; // there is no key
				}else{
					keyIndex = line.indexOf(this.keyValueSeparator, valDelimEndIndex);
				}
			}else{
				// error here
				throw new ParserException("isLastIdentifier error","fg1");
			}
		}else{
		    // An unquoted value ends at the next "=", which belongs to the following key;
		    // getFieldValue then trims back to that key's start.
		    keyIndex = line.indexOf(this.keyValueSeparator, startIndex);
		}
		
		return keyIndex;
	}
	
	private boolean isAfterDelimiter(int index){
		boolean isAfterDelimiter = false;

		// Looks at the single character just before the candidate key.
		String prevChar = String.valueOf(line.charAt(index-1));
		if (isDelimiter(prevChar)){
			isAfterDelimiter = true;
		}

		return isAfterDelimiter;
	}
	
	private static boolean isDelimiter(String s){
		boolean isDelimiter = false;
		// Whitespace, ">", "," and ";" all separate tokens; ">" lets a key stand directly after
		// the priority tag.
		if (s.matches("\\s")|| s.matches(">")|| s.matches(",")|| s.matches(";")){
			isDelimiter = true;
		}
		return isDelimiter;
	}
	
	private static String stripQuotes(String s){
		if (s.indexOf("\"")>-1){
			// All double quotes are removed, not only those at the ends.
			return s.replaceAll("\"", "");
		}else{
			return s;
		}
	}
	
	private static String replaceApostrophes(String s){
		if (s.indexOf("'")>-1){
			// Each apostrophe is replaced by a space, so the length of the value does not change.
			return s.replaceAll("'", " ");
		}else{
			return s;
		}
	}
}
