/*
 * Integer codes telling Measure whether to sum column values or count rows.
 */
package com.lanverix.aggregator.reportaggregation;

public class MeasureAggregateFunction
{
    public static final int SUM = 1;
    public static final int COUNT = 2;

    private MeasureAggregateFunction()
    {
    }
}
