package com.lanverix.syslogd.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.listener.Listener;
import com.lanverix.syslogd.util.ReflectorUtil;
import com.lanverix.util.decoder.HexDecoder;
import com.lanverix.util.text.DelimitedTextParserUtil;

/** Each device parser, run as the listener runs it, turns a line of its device into the normalized record */
public class ParsersTest {
	/**
	 * DEVICE is the address every parsed line claims to come from, and slot 0 of each record must
	 * hold it.
	 */
	static final String DEVICE = "127.0.0.51", T = "\t";
	static Hashtable<String, String> devices, classification;

	@BeforeClass
	public static void devices() {
		// Kept so restore can put the original device table back after the class.
		devices = Listener.htDevice;
		classification = SyslogdConstant.htClassification;
		Hashtable<String, String> added = new Hashtable<String, String>();
		added.put(DEVICE, "com.lanverix.syslogd.parser.CiscoPixParser");
		// Registers DEVICE under a parser class name through the same loader the listener uses.
		Listener.loadDeviceFirstTime(added);
	}

	@AfterClass
	public static void restore() {
		Listener.htDevice = devices;
		SyslogdConstant.htClassification = classification;
	}

	/** The slots of the one record the parser emits for the line, joined by "|" */
	static String parse(String parser, String line, int... slots) {
		// The result is thrown away to empty the container, so the count below sees only this
		// line's records.
		Parser.getNormalizedLogFromContainer();
		// run is called directly, so the record is already in the container when it returns.
		ReflectorUtil.spawnClass("com.lanverix.syslogd.parser." + parser, DEVICE, line).run();
		Object[] records = Parser.getNormalizedLogFromContainer();
		// Exactly one record per line; the line itself is the failure message.
		assertEquals(line, 1, records.length);
		// Every record must split into exactly COLUMN_LENGTH fields, whatever the parser.
		String[] f = DelimitedTextParserUtil.getInstance().parse(records[0].toString());
		assertEquals(Parser.COLUMN_LENGTH, f.length);
		assertEquals(DEVICE, f[0]);
		StringBuilder sb = new StringBuilder();
		for (int slot : slots) {
			// Joins the chosen slots in the order given, for example slots 1 and 3 holding "3" and
			// "http" give "3|http".
			sb.append(sb.length() == 0 ? "" : "|").append(f[slot]);
		}
		return sb.toString();
	}

	/* slots: 1 severity, 3 protocol, 4 status, 5/7 source/destination IP, 11/12 ports, 21 message, 23/24 type/subtype, 26 time */

	@Test
	public void apache() {
		String access = "<134>Jan 12 10:00:01 web1 httpd 1234 10.0.0.5 - alice [12/Jan/2010:10:00:01 +0100] \"GET /index.html?a=1 HTTP/1.1\" 404 512";
		assertEquals("3|http|10.0.0.5|512|webserver|access|2010-01-12 10:00:01|http://127.0.0.51/index.html", parse("ApacheParser",
				access, 1, 3, 5, 17, 23, 24, 26, 28));
		String[] intranet = SyslogdConstant.INTRANET_IP_LIST;
		SyslogdConstant.INTRANET_IP_LIST = new String[] { "127\\.0\\.0\\.51" };
		try {
			// from the outside client to the server in the intranet
			assertEquals(String.valueOf(SyslogdConstant.TRAFFIC_INBOUND), parse("ApacheParser", access, 29));
		} finally {
			// Restored in finally so a failed assertion cannot leave the narrowed list for the
			// other tests.
			SyslogdConstant.INTRANET_IP_LIST = intranet;
		}
		// An error-log line in a different layout from the access line, parsed by the same class
		// into event and error.
		assertEquals("3|10.0.0.5|event|error|File does not exist: /x", parse("ApacheParser",
				"<131>Jan 12 10:00:01 web1 httpd 1234 [Tue Jan 12 10:00:01 2010] [error] [client 10.0.0.5] File does not exist: /x", 1, 5, 23, 24, 21));
	}

	@Test
	public void aventail() {
		assertEquals("http|success|10.0.0.5|198.51.100.7|80|512|alice|vpn|web", parse("AventailParser",
				"<134>Jan 12 10:00:01 sslvpn httpd[123]: 10.0.0.5 - alice [12/Jan/2010:10:00:01 +0100] \"GET http://198.51.100.7:80/index.html HTTP/1.1\" 200 512",
				3, 4, 5, 7, 12, 17, 33, 23, 24));
		assertEquals("tcp|10.0.0.5|1234|198.51.100.7|22|100|200|30|vpn|flow", parse("AventailParser",
				"<134>Jan 12 10:00:01 sslvpn socks[123]: 10.0.0.5:1234 - \"alice\" \"12/Jan/2010:10:00:01 +0100\" 5 Flow:TCP 198.51.100.7:22 0 100 200 30",
				3, 5, 11, 7, 12, 16, 17, 31, 23, 24));
	}

	@Test
	public void aventailUserNamesDecodeTheirEscapesAndKeepTheTextBeforeTheFirst() throws Exception {
		// Width 2 and the prefix patterns turn each escape into one byte: \x41 and \x42 become A
		// and B, while "de" before the first escape stays as it is.
		assertEquals("deAB", new String(new HexDecoder(2, new String[] { "\\\\x", "x" }).toBytes("de\\x41\\x42"), "UTF-8"));
	}

	@Test
	public void barracuda() {
		assertEquals("smtp|blocked|198.51.100.7|alice@example.com|bob@example.org|example.org|emailfilter", parse("BarracudaParser",
				"<22>Jan 12 10:00:01 bsf inbound/pass1[123]: mail.example.com[198.51.100.7] 1263290401-1 1263290402 RECV alice@example.com bob@example.org 2 21 Blocked",
				3, 4, 5, 13, 14, 8, 23));
	}

	@Test
	public void barracudaWebApplicationFirewall() {
		// The line's epoch time 1263314881.123 is 1263314881123 ms. formatLocal formats it in the
		// machine's time zone, as the parser is expected to do, so the check does not depend on
		// where it runs.
		assertEquals("1|deny|198.51.100.7|4321|10.0.0.9|443|SQL_INJECTION|sql injection|/login.php|ips|violation|" + formatLocal(1263314881123L),
				parse("BarracudaWebAppicationFirewallParser",
				"<129>1263314881.123 ALER SQL_INJECTION 198.51.100.7 4321 10.0.0.9 443 global-rule GLOBAL DENY \"[sql injection]\" /login.php",
				1, 4, 5, 11, 7, 12, 25, 21, 28, 23, 24, 26));
	}

	@Test
	public void barracudaWebFilter() {
		assertEquals("allowed|10.0.0.5|198.51.100.7|443|www.example.com|1234|Rule matched rule1|cat1|alice|webfilter|HTTPS", parse("BarracudaWebFilterParser",
				"<134>Jan 12 10:00:01 bwf httpscan[123]: 1263290401 1 10.0.0.5 198.51.100.7 text/html 10.0.0.5 https://www.example.com/a 1234 BYF ALLOWED CLEAN 2 0 0 0 0 (-) 0 - 0 - 0 rule1 cat1 alice",
				4, 5, 7, 12, 28, 17, 21, 32, 33, 23, 24));
	}

	@Test
	public void blueCoat() {
		assertEquals("failure|TEZ Failed to add entry|event", parse("BlueCoatParser", "<134>Jan 12 10:00:01 proxysg: 41000 TEZ Failed to add entry 0", 4, 21, 23));
		assertEquals("http|allowed|10.0.0.5|www.example.com|80|GET (www.example.com /index.html)|News|webfilter|urlfilter|2010-01-12 10:00:01",
				parse("BlueCoatParser", "2010-01-12 10:00:01 15 10.0.0.5 200 TCP_MISS 1234 567 GET http www.example.com 80 /index.html - alice DIRECT "
				+ "198.51.100.7 text/html \"Mozilla/4.0\" OBSERVED \"News\" - 10.0.0.1", 3, 4, 5, 8, 12, 21, 32, 23, 24, 26));
	}

	@Test
	public void ciscoPix() {
		assertEquals("6|tcp|accept|10.0.0.5|1234|198.51.100.7|80|inside|outside|traffic|allowed|2010-01-12 10:00:01", parse("CiscoPixParser",
				"<166>Jan 12 2010 10:00:01 fw1 : %ASA-6-302013: Built outbound TCP connection 123 for outside:198.51.100.7/80 (198.51.100.7/80) to inside:10.0.0.5/1234 (10.0.0.5/1234)",
				1, 3, 4, 5, 11, 7, 12, 9, 10, 23, 24, 26));
		SyslogdConstant.htClassification = new Hashtable<String, String>();
		SyslogdConstant.htClassification.put("10\\.0\\.0\\.2", "5");
		assertEquals("telnet|10.0.0.1|10.0.0.2|5|inside|enable_15|event", parse("CiscoPixParser",
				"<165>Jan 12 2010 10:00:01 fw1 : %PIX-5-605005: Login permitted from 10.0.0.1/1026 to inside:10.0.0.2/telnet for user \"enable_15\"",
				3, 5, 7, 15, 10, 33, 23));
	}

	@Test
	public void fortiBox() {
		// The disp, src_intf and pckt_len key/value pairs end up in slots 4, 9 and 16; the
		// protocol comes from the part after the slash in pr.
		assertEquals("tcp|accept|10.0.0.5|1234|198.51.100.7|80|1-Trusted|60|http traffic|traffic|allowed|2010-01-12 10:00:01", parse("FortiBoxParser",
				"<134>2010-01-12 10:00:01 fbox disp=\"Allow\" pri=\"3\" policy=\"HTTP-out-00\" src_ip=\"10.0.0.5\" dst_ip=\"198.51.100.7\" pr=\"http/tcp\" "
				+ "src_port=\"1234\" dst_port=\"80\" src_intf=\"1-Trusted\" dst_intf=\"0-External\" msg=\"http traffic\" pckt_len=\"60\"",
				3, 4, 5, 11, 7, 12, 9, 16, 21, 23, 24, 26));
	}

	/**
	 * One traffic line shared by both Fortigate tests, so their differing slots can be compared on
	 * the same input.
	 */
	static final String FORTIGATE_TRAFFIC = "<134>date=2010-01-12 time=10:00:01 devname=fg1 device_id=FGT60 log_id=0021000002 type=traffic subtype=allowed pri=notice "
			+ "vd=root SN=1 duration=10 user=N/A group=N/A rule=1 policyid=1 proto=6 service=80/tcp app_type=N/A status=accept src=10.0.0.5 srcname=10.0.0.5 "
			+ "dst=198.51.100.7 dstname=198.51.100.7 src_int=internal dst_int=wan1 sent=100 rcvd=200 sent_pkt=1 rcvd_pkt=2 src_port=1234 dst_port=80 vpn=N/A";

	@Test
	public void fortigate() {
		// The first parser puts the source interface, internal, in slot 9.
		assertEquals("6|tcp|accept|10.0.0.5|1234|198.51.100.7|80|internal|100|200|traffic|allowed|2010-01-12 10:00:01",
				parse("FortigateParser", FORTIGATE_TRAFFIC, 1, 3, 4, 5, 11, 7, 12, 9, 16, 17, 23, 24, 26));
	}

	@Test
	public void fortigate2() {
		// The second parser also fills the destination interface (wan1) in slot 10 and the packet
		// counts in slots 18 and 19.
		assertEquals("6|tcp|accept|10.0.0.5|1234|198.51.100.7|80|wan1|100|200|1|2|traffic|allowed|2010-01-12 10:00:01",
				parse("FortigateParser2", FORTIGATE_TRAFFIC, 1, 3, 4, 5, 11, 7, 12, 10, 16, 17, 18, 19, 23, 24, 26));
		// A web filter line: the address, status and message come from quoted values, and
		// sport/dport are read as ports.
		assertEquals("blocked|10.0.0.5|198.51.100.7|80|URL was blocked|webfilter|urlfilter", parse("FortigateParser2",
				"<132>date=2010-01-12 time=10:00:01 devname=fg1 device_id=FGT60 log_id=0316013056 type=webfilter subtype=urlfilter pri=warning vd=root "
				+ "user=\"N/A\" group=\"N/A\" src=10.0.0.5 sport=1234 src_int=\"internal\" dst=198.51.100.7 dport=80 dst_int=\"wan1\" service=\"http\" "
				+ "hostname=\"www.example.com\" status=\"blocked\" url=\"/bad\" msg=\"URL was blocked\"", 4, 5, 7, 12, 21, 23, 24));
	}

	@Test
	public void juniperUtm() {
		assertEquals("tcp|10.0.0.5|1234|198.51.100.7|80|100|200|10|traffic|allowed|2010-01-12 10:00:01", parse("JuniperUTMParser",
				"<134>ssg: NetScreen device_id=ssg [Root]system-notification-00257(traffic): start_time=\"2010-01-12 10:00:01\" duration=10 policy_id=1 "
				+ "service=http proto=6 src zone=Trust dst zone=Untrust action=Permit sent=100 rcvd=200 src=10.0.0.5 dst=198.51.100.7 src_port=1234 dst_port=80",
				3, 5, 11, 7, 12, 16, 17, 31, 23, 24, 26));
		// An alert line with no key/value pairs. The leading space in slot 25 shows the name is
		// cut between the colon and the "!".
		assertEquals("tcp|198.51.100.7|4321|10.0.0.9|23|eth1| Port scan|ids|anomaly|2010-01-12 10:00:01", parse("JuniperUTMParser",
				"<132>ssg: NetScreen device_id=ssg [Root]system-alert-00016: Port scan! From 198.51.100.7:4321 to 10.0.0.9:23, proto TCP (zone Untrust, int eth1). "
				+ "Occurred 1 times. (2010-01-12 10:00:01)", 3, 5, 11, 7, 12, 9, 25, 23, 24, 26));
	}

	@Test
	public void linksys() {
		assertEquals("4|tcp|accept|10.0.0.5|1234|198.51.100.7|80|ixp0|traffic|allowed|2010-01-12 10:00:01", parse("LinksysParser",
				"<4>Jan 12 10:00:01 2010 linksys kernel: ACCEPT (TCP 10.0.0.5:1234->198.51.100.7:80 on ixp0) [0,0]", 1, 3, 4, 5, 11, 7, 12, 9, 23, 24, 26));
	}

	@Test
	public void netScreen() {
		// Slot 26 takes start_time, 17:09:55, not the header's 17:09:56, and source port 80 stays
		// in slot 11 as sent.
		assertEquals("tcp|198.51.100.7|80|10.0.0.9|62944|545|15433|traffic|allowed|2012-12-26 17:09:55", parse("NetScreenParser",
				"<134>Dec 26 17:09:56.539620 NetScreen device_id=ns1 [Root]system-notification-00257(traffic): start_time=\"2012-12-26 17:09:55\" duration=1 "
				+ "policy_id=180 service=Web proto=6 src zone=Untrust dst zone=Trust action=Permit sent=545 rcvd=15433 src=198.51.100.7 dst=10.0.0.9 "
				+ "src_port=80 dst_port=62944 session_id=1940062 reason=Close - TCP FIN", 3, 5, 11, 7, 12, 16, 17, 23, 24, 26));
		// Protocol 353 has no name, so slot 3 is not part of the expected value.
		assertEquals("198.51.100.7|10.0.0.9|ids|anomaly|2013-01-24 11:04:43", parse("NetScreenParser",
				"<134>Jan 24 11:04:43.720317 NetScreen device_id=ns1 [Root]system-warning-00603(attack): Occurred 1 times. IPv4 Source Address Spoofing! "
				+ "From 198.51.100.7 to 10.0.0.9, proto 353 (zone Untrust:int ethernet0/0) (2013-01-24 11:04:43)", 5, 7, 23, 24, 26));
	}

	static final String SNORT_ALERT = "<33>Jan 12 10:00:01 ids1 snort[99]: [1:2003:8] \"MS-SQL Worm propagation attempt\" [Classification: Misc Attack] [Priority: 2]";

	@Test
	public void snort() {
		// The Snort line has a colon before {UDP}. Slot 21 keeps the classification but drops the
		// priority.
		assertEquals("1|udp|198.51.100.7|1034|10.0.0.9|1434|1:2003:8|MS-SQL Worm propagation attempt [Classification: Misc Attack]|ids",
				parse("SnortParser", SNORT_ALERT + ": {UDP} 198.51.100.7:1034 -> 10.0.0.9:1434", 1, 3, 5, 11, 7, 12, 25, 21, 23));
	}

	@Test
	public void sourcefire() {
		// The Sourcefire line has no colon and uses ICMP, so both port slots hold "-".
		assertEquals("1|icmp|198.51.100.7|-|10.0.0.9|-|1:2003:8|ids",
				parse("SourcefireParser", SNORT_ALERT + " {ICMP} 198.51.100.7 -> 10.0.0.9", 1, 3, 5, 11, 7, 12, 25, 23));
	}

	@Test
	public void sonicWall() {
		// src and dst carry address:port:interface, so slot 9 gets X0 from the source and proto
		// tcp/http gives tcp.
		assertEquals("6|tcp|accept|10.0.0.5|1234|X0|198.51.100.7|80|100|200|Connection Closed|traffic|allowed|2010-01-12 10:00:01", parse("SonicWALLParser",
				"<134>id=firewall sn=0006B1234567 time=\"2010-01-12 10:00:01\" fw=198.51.100.1 pri=6 c=1024 m=537 msg=\"Connection Closed\" n=1 "
				+ "src=10.0.0.5:1234:X0 dst=198.51.100.7:80:X1 proto=tcp/http sent=100 rcvd=200", 1, 3, 4, 5, 11, 9, 7, 12, 16, 17, 21, 23, 24, 26));
	}

	@Test
	public void topLayer() {
		assertEquals("1|tcp|198.51.100.7|1234|10.0.0.9|80|100001|attack seen|ids", parse("TopLayerParser",
				"<33>Jan 12 10:00:01 192.0.2.9 tl id=100001 pt=x prot=6 cip=198.51.100.7 cprt=1234 sip=10.0.0.9 sprt=80 atck=SYN flood disp=drop ckt=5 src=ext msg=\"attack seen\"",
				1, 3, 5, 11, 7, 12, 25, 21, 23));
	}

	/**
	 * A tab-separated header shared by the Windows tests. The 2008 line puts a tab before the
	 * year, the others a space.
	 */
	static final String SNARE = "<13>Jan 12 10:00:01 WKS1" + T + "MSWinEventLog" + T + "1" + T + "Security" + T + "42" + T + "Tue Jan 12 10:00:01";

	@Test
	public void windowsXp() {
		assertEquals("5|Success|WKS1|alice|Logon/Logoff|Successful Logon: User Name: alice|528|2010-01-12 10:00:01", parse("WindowsXPEventsParser",
				SNARE + " 2010" + T + "528" + T + "Security" + T + "alice" + T + "User" + T + "Success Audit" + T + "WKS1" + T + "Logon/Logoff" + T
				+ "Successful Logon: User Name: alice" + T + "17", 1, 4, 6, 33, 32, 21, 24, 26));
	}

	@Test
	public void windows2003() {
		// The source address and port are taken from inside the message text, and slot 32 keeps
		// the category Logon/Logoff.
		assertEquals("Success|10.0.0.5|1234|alice|Logon/Logoff|540|2010-01-12 10:00:01", parse("Windows2003EventsParser",
				SNARE + " 2010" + T + "540" + T + "Security" + T + "alice" + T + "User" + T + "Success Audit" + T + "WKS1" + T + "Logon/Logoff" + T
				+ "Successful Network Logon: Source Network Address: 10.0.0.5 Source Port: 1234" + T + "17", 4, 5, 11, 33, 32, 24, 26));
	}

	@Test
	public void windows2008() {
		// Slot 24 joins the event id and the failure code found in the message; slot 7 gets the
		// device address.
		assertEquals("Failure|10.0.0.5|1234|127.0.0.51|alice|Logon/Logoff|4625-0xC000006A|2010-01-12 10:00:01", parse("Windows2008EventsParser",
				SNARE + T + "2010" + T + "4625" + T + "Microsoft-Windows-Security-Auditing" + T + "alice" + T + "N/A" + T + "Failure Audit" + T + "WKS1" + T
				+ "Logon" + T + "An account failed to log on. Account Name: alice Source Network Address: 10.0.0.5 Source Port: 1234 Failure Code: 0xC000006A",
				4, 5, 11, 7, 33, 32, 24, 26));
	}

	@Test
	public void unparseableLineIsStored() throws Exception {
		String ip = "127.0.0.52", line = "<13>not a snort alert";
		File file = new File("unprocessable/unparsed_" + ip + ".txt");
		// Deleted first so the check reads only what this line wrote.
		file.delete();
		Parser.getNormalizedLogFromContainer();
		try {
			ReflectorUtil.spawnClass("com.lanverix.syslogd.parser.SnortParser", ip, line).run();
			assertEquals(0, Parser.getNormalizedLogFromContainer().length);
			// The unparsable line is stored as "<ip> --> <line>" and produces no record.
			assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(ip + " --> " + line));
		} finally {
			file.delete();
		}
	}

	static String formatLocal(long millis) {
		// Uses the JVM's default time zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
	}

	@Test
	public void everyDeviceTypeOfTheSeedGetsItsParser() throws Exception {
		Set<String> mapped = new HashSet<String>();
		// Every parser named in mgmt_datamaintenance must load and be a Parser subclass. Its short
		// name is kept for the check against the sources.
		Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:59365/lr", "lr", "lr");
		ResultSet rs = c.createStatement().executeQuery("SELECT parser FROM mgmt_datamaintenance");
		while (rs.next()) {
			mapped.add(rs.getString(1).replace("com.lanverix.syslogd.parser.", ""));
			assertTrue(Parser.class.isAssignableFrom(Class.forName(rs.getString(1))));
		}
		c.close();
		// The source folder is found relative to the working directory. Each parser source must
		// appear in the database, except the base class and the raw, ISS and walk parsers.
		for (File f : new File("../src/main/java/com/lanverix/syslogd/parser").listFiles()) {
			String name = f.getName().replace(".java", "");
			assertTrue(name, mapped.contains(name) || name.matches("Parser|RawlogParser|IssParser|SnmpWalkParser"));
		}
	}
}
