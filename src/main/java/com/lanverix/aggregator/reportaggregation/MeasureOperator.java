/*
 * Integer codes for a condition's comparison (EQUAL, NOT_EQUAL, LIKE) and for how Measure combines
 * conditions (AND, OR).
 */
package com.lanverix.aggregator.reportaggregation;

public class MeasureOperator
{
    public static final int EQUAL = 1;
    public static final int NOT_EQUAL = 2;
    public static final int LIKE = 3;
	public static final int AND = 4;
	public static final int OR = 5;

    private MeasureOperator()
    {
    }
}
