package com.lanverix.syslogd.util.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The rules the SNMP translation rests on: a MIB row's expression segments and regex, and the OID trie's lookup */
public class SnmpTranslationTest {

	@Test
	public void translatorFillsColumnsFromStringValueMvelAndRegex() {
		SnmpTranslator t = new SnmpTranslator("(string)linkDown;(value);'if-' + this.toUpperCase();this.length() * 10",
				"24,21,33,16", "1.3.6.1.2.1.2.2.1.2", "1\\.3\\.6\\.1\\.2\\.1\\.2\\.2\\.1\\.2\\.(\\d+)=(.*)", "12,20");
		Map<?, ?> m = t.translateExpression("1.3.6.1.2.1.2.2.1.2.4", "eth0");
		assertEquals("linkDown", m.get(24));
		assertEquals("eth0", m.get(21));
		assertEquals("if-ETH0", m.get(33));
		assertEquals(40, m.get(16));
		assertEquals("4", m.get(12));
		assertEquals("eth0", m.get(20));
		assertEquals(6, m.size());
		// a regex that does not match the "oid=value" text adds nothing
		assertEquals(4, t.translateExpression("1.3.6.1.2.1.2.2.1.3.4", "eth0").size());
		// columns beyond the regex's groups get nothing
		t = new SnmpTranslator(null, null, "1.3.6.1.2.1.2.2.1.2", "1\\.3\\.6\\.1\\.2\\.1\\.2\\.2\\.1\\.2\\.(\\d+)=", "12,20");
		assertEquals("{12=4}", t.translateExpression("1.3.6.1.2.1.2.2.1.2.4", "eth0").toString());
	}

	@Test
	public void customStringConversionDecodesEveryHexPair() {
		assertEquals("AB", new SnmpUtils().reflect("doStringConversion", new ArrayList<String>(Arrays.asList("41:42"))));
	}

	@Test
	public void trieFindsTheStoredOidOrItsNearestStoredAncestor() {
		Trie trie = new Trie();
		trie.put("1.3.6.1.2.1.2.2.1.1", "ifIndex");
		trie.put("1.3.6.1.6.3.1.1.5.3", "linkDown");
		assertEquals("ifIndex", trie.get("1.3.6.1.2.1.2.2.1.1"));
		assertEquals("ifIndex", trie.get("1.3.6.1.2.1.2.2.1.1.2"));
		assertNull(trie.get("1.3.6.1.2.1.2.2.1.2.2"));
		assertNull(trie.get("1.3.6.1.6.3.1.1.5.4"));
		assertNull(trie.get("2.1"));
		// a strict prefix of a stored OID
		assertNull(trie.get("1.3.6.1.6.3.1.1.5"));
		// a longer OID under a stored one takes its place
		trie.put("1.3.6.1.6.3.1.1.5.3.1", "child");
		assertEquals("child", trie.get("1.3.6.1.6.3.1.1.5.3.1"));
		assertNull(trie.get("1.3.6.1.6.3.1.1.5.3.2"));
		trie.clear();
		assertNull(trie.get("1.3.6.1.2.1.2.2.1.1"));
	}
}
