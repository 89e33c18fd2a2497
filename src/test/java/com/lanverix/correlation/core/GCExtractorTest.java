/*
 * Tests GCExtractor's criteria against lines stored in the GlobalCounter singleton: matches() adds
 * lines, fetches the pointer table for one device and one second, and counts the lines that meet a
 * RuleDTO. Each test uses its own device so that its lines don't mix with the others'. record()
 * also builds the lines that CorrelationEngineTest streams.
 */
package com.lanverix.correlation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import com.lanverix.correlation.constant.CorrelationConstant;
import com.lanverix.correlation.dto.RuleDTO;
import com.lanverix.util.text.DelimitedTextParserUtil;

/** GCExtractor's criteria rules over lines held by GlobalCounter */
public class GCExtractorTest {

	private final GCExtractor extractor = new GCExtractor();

	/** A normalized record: device, then column/value pairs */
	static String record(String device, Object... columnValues) {
		// Starts from 34 blank fields with the device in the first; the arguments alternate an
		// Integer column and a String value, and an odd count runs past the end of the array.
		String[] f = new String[34];
		Arrays.fill(f, "");
		f[0] = device;
		for (int i = 0; i < columnValues.length; i += 2) {
			f[(Integer) columnValues[i]] = (String) columnValues[i + 1];
		}
		return DelimitedTextParserUtil.getInstance().assemble(f);
	}

	/** Adds the lines within one second and returns how many of them meet the rule */
	private int matches(String device, RuleDTO rule, String... lines) throws InterruptedException {
		// Waits until no more than 700 ms of the current second have passed, so that all the lines
		// are stored under the second read next.
		while (System.currentTimeMillis() % 1000 > 700) {
			Thread.sleep(50);
		}
		String second = String.valueOf(System.currentTimeMillis() / 1000);
		for (String line : lines) {
			GlobalCounter.getInstance().addLogEntry(line);
		}
		Hashtable ht = extractor.getPointerFromMemory(second, device, rule);
		// -1 marks that nothing is held for that second and device, as distinct from a count of 0.
		if (ht == null) {
			return -1;
		}
		String[] all = ht.get("log").toString().split(CorrelationConstant.LINE_SEPARATOR);
		// The stored block, split back into lines, goes with its pointer array to
		// evaluatePointerFromMemory2, and the matched count becomes the result.
		return extractor.evaluatePointerFromMemory2(all, (Integer[]) ht.get("aIPointer"), rule).getIMatchedLogCount();
	}

	private static Vector<String> v(String... values) {
		return new Vector<String>(Arrays.asList(values));
	}

	@Test
	public void devicesAndInternalExternalSidesSelectTheLines() throws Exception {
		RuleDTO rule = new RuleDTO();
		// Second 1 holds no lines, so the pointer table is null.
		assertNull(extractor.getPointerFromMemory("1", "127.0.0.31", rule));
		rule.setVSourceIP(v("internal"));
		rule.setVDestIP(v("external"));
		// Only the first record counts: the others are intranet, inbound, or from another device.
		assertEquals(1, matches("127.0.0.31", rule,
				record("127.0.0.31", CorrelationConstant.COLUMN_DIRECTION, CorrelationConstant.TRAFFIC_OUTBOUND),
				record("127.0.0.31", CorrelationConstant.COLUMN_DIRECTION, CorrelationConstant.TRAFFIC_INTRANET),
				record("127.0.0.31", CorrelationConstant.COLUMN_DIRECTION, CorrelationConstant.TRAFFIC_INBOUND),
				record("127.0.0.32", CorrelationConstant.COLUMN_DIRECTION, CorrelationConstant.TRAFFIC_OUTBOUND)));
	}

	@Test
	public void addressesAndPortsMatchSingleValuesAndRanges() throws Exception {
		RuleDTO rule = new RuleDTO();
		rule.setVSourceIP(v("10.0.0.5", "192.168.1.10-192.168.1.20"));
		rule.setVDestPort(v("22", "8000-8080"));
		// The first, third and fourth records count: the second's source lies one below the range,
		// the last's port lies one above it, and both ends of each range match.
		assertEquals(3, matches("127.0.0.33", rule,
				record("127.0.0.33", CorrelationConstant.COLUMN_SOURCE_IP, "10.0.0.5", CorrelationConstant.COLUMN_DEST_PORT, "22"),
				record("127.0.0.33", CorrelationConstant.COLUMN_SOURCE_IP, "192.168.1.9", CorrelationConstant.COLUMN_DEST_PORT, "22"),
				record("127.0.0.33", CorrelationConstant.COLUMN_SOURCE_IP, "192.168.1.15", CorrelationConstant.COLUMN_DEST_PORT, "8080"),
				record("127.0.0.33", CorrelationConstant.COLUMN_SOURCE_IP, "192.168.1.20", CorrelationConstant.COLUMN_DEST_PORT, "8000"),
				record("127.0.0.33", CorrelationConstant.COLUMN_SOURCE_IP, "10.0.0.5", CorrelationConstant.COLUMN_DEST_PORT, "8081")));
	}

	@Test
	public void textCriteriaMustAllHold() throws Exception {
		RuleDTO rule = new RuleDTO();
		rule.setVKeyword(v("denied"));
		rule.setVSeverity(v("3"));
		rule.setVUserName(v("alice"));
		rule.setVDestHost(v("db1"));
		rule.setVPattern(v("port \\d+"));
		String ok = "Access DENIED to port 22";
		// Only the first record counts, even though its user name and the keyword differ from the
		// criteria in letter case; each other record breaks one criterion, and the last lacks a
		// port number for the pattern.
		assertEquals(1, matches("127.0.0.34", rule,
				record("127.0.0.34", 1, "3", 33, "Alice", 8, "db1", 30, ok),
				record("127.0.0.34", 1, "4", 33, "alice", 8, "db1", 30, ok),
				record("127.0.0.34", 1, "3", 33, "bob", 8, "db1", 30, ok),
				record("127.0.0.34", 1, "3", 33, "alice", 8, "db2", 30, ok),
				record("127.0.0.34", 1, "3", 33, "alice", 8, "db1", 30, "Access granted to port 22"),
				record("127.0.0.34", 1, "3", 33, "alice", 8, "db1", 30, "Access denied")));
	}

	@Test
	public void byteAndPacketLimitsTakeAnOperator() throws Exception {
		RuleDTO rule = new RuleDTO();
		rule.setStrBytesSent(">1000");
		rule.setStrPacketsRcvd("5");
		// Only the first record counts: 1000 is not above 1000, 4 packets fail "5", and an empty
		// byte count fails as well.
		assertEquals(1, matches("127.0.0.35", rule,
				record("127.0.0.35", CorrelationConstant.COLUMN_BYTES_SENT, "1001", CorrelationConstant.COLUMN_PACKETS_RECEIVED, "5"),
				record("127.0.0.35", CorrelationConstant.COLUMN_BYTES_SENT, "1000", CorrelationConstant.COLUMN_PACKETS_RECEIVED, "9"),
				record("127.0.0.35", CorrelationConstant.COLUMN_BYTES_SENT, "2000", CorrelationConstant.COLUMN_PACKETS_RECEIVED, "4"),
				record("127.0.0.35", CorrelationConstant.COLUMN_BYTES_SENT, "", CorrelationConstant.COLUMN_PACKETS_RECEIVED, "6")));
	}
}
