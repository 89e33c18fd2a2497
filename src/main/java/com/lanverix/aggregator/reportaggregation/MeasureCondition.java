package com.lanverix.aggregator.reportaggregation;

/**
 * A condition of a Measure: the value of a column compared with a MeasureOperator (EQUAL,
 * NOT_EQUAL or LIKE). Measure does the comparing.
 */
public class MeasureCondition
{
    private int columnIndex = -1;
    private int operator = -1;
    private String value = null;

    public MeasureCondition(int columnIndex, int operator, String value)
    {
        this.columnIndex = columnIndex;
        this.operator = operator;
        this.value = value;
    }

    public int getColumnIndex()
    {
        return columnIndex;
    }

    public int getOperator()
    {
        return operator;
    }

    public String getValue()
    {
        return value;
    }
}
