/*
 * Keeps ReportAggregationGroup objects by name in a Hashtable so callers can drive each group's
 * aggregations together.
 */
package com.lanverix.aggregator.reportaggregation;

import java.util.Hashtable;

public class ReportAggregationContainer
{
    private Hashtable<String, ReportAggregationGroup> groups = new Hashtable<String, ReportAggregationGroup>();

    /**
     * Replaces any group already stored under that name.
     */
    public void putGroup(String groupName, ReportAggregationGroup group)
    {
        groups.put(groupName, group);
    }

    /**
     * Creates an empty group the first time a name is used, so aggregations added under the same
     * name collect in one group in the order added.
     */
    public void addAggregation(String groupName, ReportAggregation aggregation)
    {
        if (!groups.containsKey(groupName))
        {
            ReportAggregationGroup group = new ReportAggregationGroup();
            groups.put(groupName, group);
        }

        groups.get(groupName).add(aggregation);
    }

    /**
     * Returns null for an unknown name.
     */
    public ReportAggregationGroup getGroup(String groupName)
    {
        return groups.get(groupName);
    }

    public ReportAggregationGroup[] getAllGroup()
    {
        return groups.values().toArray(new
            ReportAggregationGroup[groups.size()]);
    }

    public String[] getAllGroupKey()
    {
        String[] groupKeys = new String[groups.size()];
        return groups.keySet().toArray(groupKeys);
    }
}
