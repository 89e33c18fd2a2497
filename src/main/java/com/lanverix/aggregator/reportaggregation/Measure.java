/*
 * Computes one named number for each log line, which arrives as a split String array: either a
 * count of 1 or the sum of chosen columns parsed as longs, counted only when the line passes its
 * conditions. ReportAggregation adds these per-line values into running totals for each group key.
 * Each condition tests a single column for equality, inequality or substring, and the conditions
 * are combined by AND unless the OR operator was given.
 */
package com.lanverix.aggregator.reportaggregation;

public class Measure
{
    private String name = null;
    /**
     * Columns summed under SUM; when null, evaluate returns 1 for every line and ignores both the
     * conditions and the aggregate function.
     */
    private int[] columnIndexes = null;
    private int aggregateFunction = -1;
    private MeasureCondition[] conditions = null;
	/**
	 * The value -1 is left by every constructor except the one taking an operator, and evaluate
	 * treats it like AND.
	 */
	private int conditionOperator = -1;

    /**
     * Leaves columnIndexes null, so evaluate returns 1 for every line.
     */
    public Measure()
	{
	}

    public Measure(String name, int columnIndex, int aggregateFunction)
    {
        this.name = name;
        columnIndexes = new int[1];
        columnIndexes[0] = columnIndex;
        this.aggregateFunction = aggregateFunction;
    }

    public Measure(String name, int columnIndex, int aggregateFunction, MeasureCondition

        condition)
    {
        this.name = name;
        columnIndexes = new int[1];
        columnIndexes[0] = columnIndex;
        this.aggregateFunction = aggregateFunction;
        conditions = new MeasureCondition[1];
        conditions[0] = condition;
    }

    public Measure(String name, int[] columnIndexes, int aggregateFunction)
    {
        this.name = name;
        this.columnIndexes = columnIndexes;
        this.aggregateFunction = aggregateFunction;
    }

    public Measure(String name, int[] columnIndexes, int aggregateFunction, MeasureCondition

        condition)
    {
        this.name = name;
        this.columnIndexes = columnIndexes;
        this.aggregateFunction = aggregateFunction;
        conditions = new MeasureCondition[1];
        conditions[0] = condition;
    }

    public Measure(String name, int columnIndex, int aggregateFunction, MeasureCondition[]

        conditions)
    {
        this.name = name;
        columnIndexes = new int[1];
        columnIndexes[0] = columnIndex;
        this.aggregateFunction = aggregateFunction;
        this.conditions = conditions;
    }

    public Measure(String name, int columnIndex, int aggregateFunction, MeasureCondition[]

        conditions, int operator)
    {
        this.name = name;
        columnIndexes = new int[1];
        columnIndexes[0] = columnIndex;
        this.aggregateFunction = aggregateFunction;
        this.conditions = conditions;
		this.conditionOperator = operator;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns 0 when conditions exist but fail, and also when conditionOperator is neither -1, AND
     * nor OR, even if the conditions match.
     */
    public long evaluate(String[] line)
    {
        if (columnIndexes == null)
        {
            return 1;
        }

		if (conditions != null &&
			conditions.length > 0)
		{
			if (conditionOperator == -1 ||
				conditionOperator == MeasureOperator.AND)
			{
				if (matchesAllConditions(line))
				{
					return aggregate(line);
				}
			}
			else if (conditionOperator == MeasureOperator.OR)
			{
				if (matchesAnyCondition(line))
				{
					return aggregate(line);
				}
			}
			return 0;
		}

        return aggregate(line);
    }

	/**
	 * A condition whose operator code is not EQUAL, NOT_EQUAL or LIKE is skipped, so it never
	 * makes this return false.
	 */
	private boolean matchesAllConditions(String[] line)
	{
		int operator = -1;
		for (int i = 0; i < conditions.length; i++)
		{
			operator = conditions[i].getOperator();
			if (operator == MeasureOperator.EQUAL)
			{
				if (!matchesEqual(conditions[i],
								  line))
				{
					return false;
				}
			}
			else if (operator == MeasureOperator.NOT_EQUAL)
			{
				if (!matchesNotEqual(conditions[i],
									 line))
				{
					return false;
				}
			}
			else if (operator == MeasureOperator.LIKE)
			{
				if (!matchesLike(conditions[i],
								 line))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Stops at the first matching condition; a condition with an unknown operator code never
	 * counts as a match.
	 */
	private boolean matchesAnyCondition(String[] line)
	{
		int operator = -1;
		for (int i = 0; i < conditions.length; i++)
		{
			operator = conditions[i].getOperator();
			if (operator == MeasureOperator.EQUAL)
			{
				if (matchesEqual(conditions[i],
								  line))
				{
					return true;
				}
			}
			else if (operator == MeasureOperator.NOT_EQUAL)
			{
				if (matchesNotEqual(conditions[i],
									 line))
				{
					return true;
				}
			}
			else if (operator == MeasureOperator.LIKE)
			{
				if (matchesLike(conditions[i],
								 line))
				{
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Compares with String.equals, so case matters; a column index past the end of line throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean matchesEqual(MeasureCondition condition, String[] line)
    {
        if (line[condition.getColumnIndex()].equals(condition.getValue()))
        {
            return true;
        }
        return false;
    }

    private boolean matchesNotEqual(MeasureCondition condition, String[] line)
    {
        if (!line[condition.getColumnIndex()].equals(condition.getValue()))
        {
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive substring test, so the value "err" matches "server error" but not "Error".
     */
    private boolean matchesLike(MeasureCondition condition, String[] line)
    {
        if (line[condition.getColumnIndex()].indexOf(condition.getValue()) != -1)
        {
            return true;
        }
        return false;
    }

    /**
     * Any aggregateFunction other than COUNT or SUM, including the -1 default, yields 0.
     */
    private long aggregate(String[] line)
    {
        if (aggregateFunction == MeasureAggregateFunction.COUNT)
        {
            return 1;
        }
        if (aggregateFunction == MeasureAggregateFunction.SUM)
        {
            return sumColumns(line);
        }
        return 0;
    }

    /**
     * Adds every listed column as a long: with columnIndexes {2, 3} and line values "5" and "7"
     * the result is 12. A non-numeric cell throws NumberFormatException out through evaluate.
     */
    private long sumColumns(String[] line)
    {
        long value = 0;
        for (int i = 0; i < columnIndexes.length; i++)
        {
            int index = columnIndexes[i];
            value = value + Long.parseLong(line[index]);
        }
        return value;
    }
}
