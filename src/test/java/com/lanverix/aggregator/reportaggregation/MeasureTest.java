/*
 * Checks what Measure.evaluate returns for a single record: COUNT adds 1 and SUM adds the named
 * columns, but only when the record passes the measure's conditions, alone or combined with AND or
 * OR.
 */
package com.lanverix.aggregator.reportaggregation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What one record adds to a measure of a report aggregation */
public class MeasureTest {
	static final int SUM = MeasureAggregateFunction.SUM, COUNT = MeasureAggregateFunction.COUNT;

	/** A record with the given columns set: log subtype 24, direction 29, message 21, bytes 16/17 */
	static String[] line(String subType, String direction, String message) {
		// Unset columns hold "-", so only the four columns set below can meet a condition, and the
		// bytes 7 and 5 give sums to check.
		String[] f = new String[34];
		java.util.Arrays.fill(f, "-");
		f[24] = subType;
		f[29] = direction;
		f[21] = message;
		f[16] = "7";
		f[17] = "5";
		return f;
	}

	static MeasureCondition is(int column, String value) {
		return new MeasureCondition(column, MeasureOperator.EQUAL, value);
	}

	@Test
	public void countAndSumOnlyWhatTheConditionsAdmit() {
		String[] allowedOut = line("allowed", "1", "Object Accesses: DELETE"), violationIn = line("violation", "2", "-");

		assertEquals(1, new Measure("Hits", 29, COUNT).evaluate(violationIn));
		// SUM over both byte columns adds 7 + 5 = 12.
		assertEquals(12, new Measure("Bytes", new int[] { 16, 17 }, SUM).evaluate(violationIn));

		Measure denied = new Measure("Denied", 29, COUNT, is(24, "violation"));
		assertEquals(1, denied.evaluate(violationIn));
		assertEquals(0, denied.evaluate(allowedOut));
		Measure allowed = new Measure("Allowed", 29, COUNT, new MeasureCondition(24, MeasureOperator.NOT_EQUAL, "violation"));
		assertEquals(1, allowed.evaluate(allowedOut));
		assertEquals(0, allowed.evaluate(violationIn));
		// LIKE admits a message that contains the value: "Object Accesses: DELETE" counts, "-"
		// does not.
		Measure deletes = new Measure("Deletes", 24, COUNT, new MeasureCondition(21, MeasureOperator.LIKE, "Accesses: DELETE"));
		assertEquals(1, deletes.evaluate(allowedOut));
		assertEquals(0, deletes.evaluate(violationIn));

		MeasureCondition[] outboundViolation = { is(29, "1"), is(24, "violation") };
		// Without an operator both conditions must hold here: allowedOut meets the direction
		// condition but not the subtype one, so it counts 0.
		assertEquals(0, new Measure("OutDenied", 3, COUNT, outboundViolation).evaluate(allowedOut));
		assertEquals(0, new Measure("OutDenied", 3, COUNT, outboundViolation, MeasureOperator.AND).evaluate(violationIn));
		assertEquals(1, new Measure("OutDenied", 3, COUNT, new MeasureCondition[] { is(29, "2"), is(24, "violation") }).evaluate(violationIn));
		// With OR the direction may be either value: allowedOut's "1" adds column 16's 7, and
		// violationIn's "2" adds nothing.
		Measure outOrIntranet = new Measure("Internal", 16, SUM, new MeasureCondition[] { is(29, "1"), is(29, "3") }, MeasureOperator.OR);
		assertEquals(7, outOrIntranet.evaluate(allowedOut));
		assertEquals(0, outOrIntranet.evaluate(violationIn));
	}
}
