/*
 * A Vector of ReportAggregation objects whose lifecycle methods each pass the same call to every
 * element in insertion order, so one input line or one flush reaches every report in the group.
 */
package com.lanverix.aggregator.reportaggregation;

import java.util.Vector;

public class ReportAggregationGroup
    extends Vector
{
    public void begin(String timeStamp, String folder, String outputRootFolder)
    {
        for (int i = 0; i < size(); i++)
        {
            ((ReportAggregation)get(i)).begin(timeStamp, folder,
                                              outputRootFolder);
        }
    }

    /**
     * An exception from one aggregation stops the loop, so later ones miss this line.
     */
    public void aggregate(String[] line) throws Exception
    {
        for (int i = 0; i < size(); i++)
        {
            ((ReportAggregation)get(i)).aggregate(line);
        }
    }

    public void flush() throws Exception
    {
        for (int i = 0; i < size(); i++)
        {
            ((ReportAggregation)get(i)).flush();
        }
    }

    public void flushIfFull(int recordCount) throws Exception
    {
        for (int i = 0; i < size(); i++)
        {
            ((ReportAggregation)get(i)).flushIfFull(recordCount);
        }
    }

    public void finish() throws Exception
    {
        for (int i = 0; i < size(); i++)
        {
            ((ReportAggregation)get(i)).finish();
        }
    }

    public void cancel()
    {
        for (int i = 0; i < size(); i++)
        {
            ((ReportAggregation)get(i)).cancel();
        }
    }
}
