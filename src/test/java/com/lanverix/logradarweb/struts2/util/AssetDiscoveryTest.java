/*
 * Checks two helpers of AssetDiscovery: the next run time each schedule kind gives for midnight,
 * and the expansion of comma-separated address lists with a wildcard last octet.
 */
package com.lanverix.logradarweb.struts2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;

/** The schedules and address lists the asset discovery's scans rest on */
public class AssetDiscoveryTest {

	private AssetDiscovery discovery = new AssetDiscovery();

	@Test
	public void eachScheduleGivesItsNextRunAfterNow() {
		// Midnight today; a daily or weekly run at 00:00 has already passed it.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar expected = (Calendar) today.clone();
		expected.add(Calendar.DATE, 1);
		// A daily run at 00:00 gives the next midnight, one day after today's.
		assertEquals(expected.getTime(), discovery.getNextRunTime("daily", "00:00", 0, 0));
		// Seven days after today's midnight: a weekly run on today's weekday moves to the same
		// weekday next week.
		expected.add(Calendar.DATE, 6);
		assertEquals(expected.getTime(), discovery.getNextRunTime("weekly", "0:0:0", today.get(Calendar.DAY_OF_WEEK), 0));
		Calendar monthly = Calendar.getInstance();
		// Day 31 is asked for so the result must fall on the last day of its month, whatever that
		// month's length.
		monthly.setTime(discovery.getNextRunTime("monthly", "00:00", 0, 31));
		assertEquals(monthly.getActualMaximum(Calendar.DAY_OF_MONTH), monthly.get(Calendar.DAY_OF_MONTH));
		// The run lies after today and within 62 days, enough for the end of this month or the
		// next.
		assertTrue(monthly.after(today) && monthly.getTimeInMillis() - today.getTimeInMillis() <= 62L * 24 * 3600 * 1000);
		assertNull(discovery.getNextRunTime("hourly", "00:00", 0, 0));
	}

	@Test
	public void addressListsExpandAWildcardOctetToItsRange() {
		ArrayList ips = discovery.splitToList("127.0.0.1, 127.0.1.*");
		// One plain address plus 255 from the wildcard, which expands to 1 through 255 and leaves
		// out 0.
		assertEquals(256, ips.size());
		assertEquals("127.0.0.1 127.0.1.1 127.0.1.255", ips.get(0) + " " + ips.get(1) + " " + ips.get(255));
	}
}
