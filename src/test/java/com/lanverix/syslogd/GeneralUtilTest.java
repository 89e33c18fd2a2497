/*
 * Tests GeneralUtil's static checks against the shared SyslogdConstant settings. It covers
 * address, email and digit validation, then intranet membership and classification lookups using
 * patterns built by convertToPattern. Both settings are static, so each test instance captures
 * them in its fields, and restore puts them back after every test. Tests that reassign them cannot
 * leak into other tests.
 */
package com.lanverix.syslogd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.syslogd.util.GeneralUtil;

/** The checks the parsers rest on, with the settings as LogRadarDaemon stores them (patterns joined and split on ",") */
public class GeneralUtilTest {
	/**
	 * JUnit creates a new instance before each test, so this holds the list in force before the
	 * test changes it.
	 */
	final String[] intranet = SyslogdConstant.INTRANET_IP_LIST;
	final Hashtable<String, String> classification = SyslogdConstant.htClassification;

	@After
	public void restore() {
		SyslogdConstant.INTRANET_IP_LIST = intranet;
		SyslogdConstant.htClassification = classification;
	}

	@Test
	public void validity() {
		assertTrue(GeneralUtil.isValidIP("192.168.0.255"));
		assertFalse(GeneralUtil.isValidIP("192.168.0.256"));
		assertFalse(GeneralUtil.isValidIP("host.example"));
		assertTrue(GeneralUtil.isValidEmail("a.b@mail.example.com"));
		assertFalse(GeneralUtil.isValidEmail("a.b@localhost"));
		assertTrue(GeneralUtil.isDigit("10"));
		assertFalse(GeneralUtil.isDigit("-1"));
		assertFalse(GeneralUtil.isDigit("10 "));
	}

	@Test
	public void intranetAndClassification() {
		SyslogdConstant.INTRANET_IP_LIST = null;
		assertFalse(GeneralUtil.hasIntranetIP());
		SyslogdConstant.INTRANET_IP_LIST = (GeneralUtil.convertToPattern("10.*.*.*") + "," + GeneralUtil.convertToPattern(" 192.168.1.7")).split(",");
		// An address with only three parts gives the empty string instead of a pattern.
		assertEquals("", GeneralUtil.convertToPattern("10.0.0"));
		assertTrue(GeneralUtil.isIntranetIP("10.200.3.4"));
		assertTrue(GeneralUtil.isIntranetIP("192.168.1.7"));
		assertFalse(GeneralUtil.isIntranetIP("192.168.1.70"));
		assertFalse(GeneralUtil.isIntranetIP("110.0.0.1"));

		SyslogdConstant.htClassification = new Hashtable<String, String>();
		SyslogdConstant.htClassification.put(GeneralUtil.convertToPattern("172.16.*.*"), "5");
		assertEquals("5", GeneralUtil.getClassification("172.16.9.1"));
		// An address that no key matches falls back to ASSET_UNCLASSIFIED and never gets null.
		assertEquals(SyslogdConstant.ASSET_UNCLASSIFIED, GeneralUtil.getClassification("172.17.9.1"));
	}
}
