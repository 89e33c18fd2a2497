/*
 * Groups split log lines by the values of chosen columns and keeps a running total per Measure for
 * each group in memory, then hands those totals to an AggregationFileWriter. begin must run first:
 * it fixes the date and period, derives the output folder and file name from them, and creates the
 * writer that flush, finish and cancel use. Each aggregate call then adds one line, keyed either
 * directly from the group columns or through a cache of map-column keys. flushIfFull or flush
 * writes the totals and starts with empty maps, and the writer receives the totals together with
 * the map-key cache and outputColumns.
 */
package com.lanverix.aggregator.reportaggregation;

import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.logging.core.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;

public class ReportAggregation
{
    private String reportName = null;
    private String filePrefix = null;
    /**
     * Indexes into each line whose values form the group key, in this order.
     */
    private int[] groupColumns = null;
    /**
     * Evaluated against every line that is not excluded; their names key the totals for each
     * group.
     */
    private Measure[] measures = null;
    private String date = null;
    private String period = null;
    private TimeScaleType sourceScaleType = null;
    private TimeScaleType scaleType = null;
    /**
     * Maps each group key (the group column values joined by "~") to a Hashtable of measure name
     * to Long total; every flush clears it.
     */
    private Hashtable<String, Hashtable>

        aggregatedData = new Hashtable<String, Hashtable>();
    private AggregationFileWriter fileWriter = null;
    private String outputPath = null;
    /**
     * Group column values that cause a line to be skipped; empty unless a constructor with
     * aryExcludedValues is used.
     */
    private HashSet<String> excludedValues = new HashSet<String>();
    /**
     * When non-null, aggregate goes through aggregateByMapKey and keyCache instead of building the
     * key from every line.
     */
    private int[] mapColumns = null;
    /**
     * Passed only to the writer on flush; this class does not read it.
     */
    private int[] outputColumns = null;
    /**
     * Filled only by aggregateByMapKey; it maps each map key to its group key, is passed to the
     * writer, and is cleared on flush.
     */
    private Hashtable<String, String> keyCache = new Hashtable<String, String>();

    /**
     * Leaves exclusions empty and mapColumns null, so every line is keyed directly.
     */
    public ReportAggregation(String reportName, String filePrefix, int[] groupColumns,
                             Measure[] reportConfigurations,
                             TimeScaleType sourceScale, TimeScaleType scale)
    {
        this.reportName = reportName;
        this.filePrefix = filePrefix;
        this.groupColumns = groupColumns;
        measures = reportConfigurations;
        sourceScaleType = sourceScale;
        scaleType = scale;
    }

    public ReportAggregation(String reportName, String filePrefix, int[] groupColumns,
                             Measure[] reportConfigurations,
                             TimeScaleType sourceScale, TimeScaleType scale, String[] aryExcludedValues)
    {
        this.reportName = reportName;
        this.filePrefix = filePrefix;
        this.groupColumns = groupColumns;
        measures = reportConfigurations;
        sourceScaleType = sourceScale;
        scaleType = scale;
        // Arrays.asList throws NullPointerException on a null array, so pass an empty array when
        // nothing is excluded.
        excludedValues = new HashSet<String>(Arrays.asList(aryExcludedValues));
    }

    public ReportAggregation(String reportName, String filePrefix, int[] groupColumns,
                             Measure[] reportConfigurations,
                             TimeScaleType sourceScale, TimeScaleType scale, String[] aryExcludedValues,
                             int[] aryKeyMap, int[] aryOutputColumns)
    {
        this.reportName = reportName;
        this.filePrefix = filePrefix;
        this.groupColumns = groupColumns;
        measures = reportConfigurations;
        sourceScaleType = sourceScale;
        scaleType = scale;
        excludedValues = new HashSet<String>(Arrays.asList(aryExcludedValues));
        mapColumns = aryKeyMap;
        outputColumns = aryOutputColumns;
    }

    public ReportAggregation(String reportName, String filePrefix, int[] groupColumns,
                             Measure[] reportConfigurations,
                             TimeScaleType sourceScale, TimeScaleType scale, int[] aryKeyMap,
                             int[] aryOutputColumns)
    {
        this.reportName = reportName;
        this.filePrefix = filePrefix;
        this.groupColumns = groupColumns;
        measures = reportConfigurations;
        sourceScaleType = sourceScale;
        scaleType = scale;
        mapColumns = aryKeyMap;
        outputColumns = aryOutputColumns;
    }

    public String getReportName()
    {
        return reportName;
    }

    public String getFilePrefix()
    {
        return filePrefix;
    }

    public int[] getGroupColumns()
    {
        return groupColumns;
    }

    public Measure[] getMeasures()
    {
        return measures;
    }

    /**
     * timeStamp is cut by position into year (characters 0-3), month (4-5) and day (6-7), and the
     * first two characters of folder are read as the hour on the hourly scale; folder also becomes
     * part of the file name. Calling begin again makes a new writer and file name but keeps the
     * current totals.
     */
    public void begin(String timeStamp, String folder, String outputRootFolder)
    {
        date = timeStamp;
        period = folder;
        outputPath = buildOutputPath();
        fileWriter = new AggregationFileWriter(filePrefix, outputPath,
                                               buildFileName(), outputRootFolder,
                                               scaleType.getType(), parseScaleValue());
    }

    private boolean isExcluded(String value)
    {
        return excludedValues.contains(value);
    }

    /**
     * Joins the group column values with "~", so the values "A", "B" and "C" give "A~B~C"; returns
     * null as soon as any of them is excluded, which makes the caller drop the line.
     */
    private String buildKey(String[] line)
    {
        StringBuffer key = new StringBuffer();
        for (int i = 0; i < groupColumns.length; i++)
        {
            if (isExcluded(line[groupColumns[i]]))
            {
                return null;
            }
            key.append(line[groupColumns[i]]);
            if (i != groupColumns.length - 1)
            {
                key.append("~");
            }
        }

        return key.toString();
    }

    /**
     * Any failure is rethrown as a plain Exception whose message carries the cause's message.
     */
    public void aggregate(String[] line) throws Exception
    {
        try
        {
            if (mapColumns == null)
            {
                aggregateByKey(line);
            }
            else
            {
                aggregateByMapKey(line);
            }
        }
        catch (Exception e)
        {
            throw new Exception("[Exception] ReportAggregation: Failed to aggregate. "
                                +
                                e.getMessage());
        }
    }

    /**
     * Rows are keyed by the mapColumns values, each followed by '_'. A row whose map key was
     * already seen reuses the cached group key without checking exclusions again. A first-seen row
     * whose group values are excluded is skipped; otherwise it is added to any existing entry with
     * the same group key, or creates a new entry.
     */
    private void aggregateByMapKey(String[] line) throws Exception
    {
        try
        {
            String key = null;
            String keyMap = "";

            for (int i = 0; i < mapColumns.length; i++)
            {
                keyMap = keyMap + line[mapColumns[i]] + "_";
            }
            if (keyCache.containsKey(keyMap))
            {
                key = keyCache.get(keyMap);
                accumulate(key, line);
            }
            else
            {
                String sKey = buildKey(line);
                // An excluded line leaves no cache entry, so later lines with the same map key are
                // checked again.
                if (sKey == null)
                {
                    return;
                }
                keyCache.put(keyMap, sKey);
                if (aggregatedData.containsKey(sKey))
                {
                    accumulate(sKey, line);
                }
                else
                {
                    createEntry(sKey, line);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception("Failed to perform aggregation with key map. "
                                + e.getMessage());
        }
    }

    /**
     * Builds the key from every line; an excluded line returns without touching aggregatedData.
     */
    private void aggregateByKey(String[] line) throws Exception
    {
        try
        {
            String key = buildKey(line);
            if (key == null)
            {
                return;
            }
            if (aggregatedData.containsKey(key))
            {
                accumulate(key, line);
            }
            else
            {
                createEntry(key, line);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception("Failed to perform aggregation. " +
                                e.getMessage());
        }
    }

    /**
     * Adds each measure's value for this line to the group's stored total; a measure with no
     * stored total yet starts from this line's value.
     */
    private void accumulate(String key, String[] line)
    {
        Hashtable data = aggregatedData.get(key);
        for (int i = 0; i < measures.length; i++)
        {
            if (data.containsKey(measures[i].getName()))
            {
                long value = ((Long)data.get(measures[i].getName())).
                    longValue();
                value = value + measures[i].evaluate(line);
                data.put(measures[i].getName(), Long.valueOf(value));
            }
            else
            {
                long value = measures[i].evaluate(line);
                data.put(measures[i].getName(), Long.valueOf(value));
            }
        }
    }

    /**
     * Measure names are the map keys, so measures need distinct names to keep separate totals.
     */
    private void createEntry(String key, String[] line)
    {
        Hashtable data = new Hashtable();
        for (int j = 0; j < measures.length; j++)
        {
            long value = measures[j].evaluate(line);
            data.put(measures[j].getName(), Long.valueOf(value));
        }

        aggregatedData.put(key, data);
    }


    /**
     * Writes the current totals, then replaces both maps so later lines start new groups; if
     * writing throws, the maps are kept and the error is logged and rethrown.
     */
    public void flush() throws Exception
    {
        try
        {
            writeAggregated();
            aggregatedData = new Hashtable();
            keyCache = new Hashtable();
        }
        catch (Exception e)
        {
            Logger.getLogger(ReportAggregation.class).error("Failed to flush.", e);
            throw e;
        }
    }

    /**
     * Bounds memory by the number of groups, not lines: with recordCount 1000, a call made once
     * 1000 distinct keys are held writes them all and clears the maps.
     */
    public void flushIfFull(int recordCount) throws Exception
    {
        try
        {
            if (aggregatedData.size() >= recordCount)
            {
                flush();
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(ReportAggregation.class).error("Failed to flush.", e);
            throw e;
        }
    }

    /**
     * Requires begin first. It only calls createFile and passes no totals, so groups not yet
     * flushed must be written with flush before it.
     */
    public void finish() throws Exception
    {
        fileWriter.createFile();
    }

    /**
     * Requires begin first, since it uses the writer that begin created.
     */
    public void cancel()
    {
        fileWriter.commit();
    }

    private void writeAggregated() throws Exception
    {
        // Before begin no writer exists, so flush writes nothing but still clears the totals.
        if (fileWriter != null)
        {
            fileWriter.write(aggregatedData, measures, keyCache, outputColumns);
        }
    }

    /**
     * Picks the part of the date that matches the target scale: yearly reads characters 0-3 of
     * date, monthly 4-5, daily 6-7, hourly the first two characters of period; any other scale
     * gives -1.
     */
    private int parseScaleValue()
    {
        if (scaleType.getType() == TimeScaleType.YEARLY)
        {
            return Integer.parseInt(date.substring(0, 4));
        }
        else if (scaleType.getType() == TimeScaleType.MONTHLY)
        {
            return Integer.parseInt(date.substring(4, 6));
        }
        else if (scaleType.getType() == TimeScaleType.DAILY)
        {
            return Integer.parseInt(date.substring(6, 8));
        }
        else if (scaleType.getType() == TimeScaleType.HOURLY)
        {
            return Integer.parseInt(period.substring(0, 2));
        }

        return -1;
    }

    /**
     * Builds the root path, then the folders of the source scale, then reportName, ending with a
     * separator; the source scale sets the folder depth, while scaleType sets the scale value.
     */
    private String buildOutputPath()
    {
        StringBuffer fileName = new StringBuffer();
        fileName.append(AggregationConstant.AGGREGATED_REPORT_FILE_PATH);
        fileName.append(File.separator);
        fileName.append(buildScaleFolder());
        fileName.append(File.separator);
        fileName.append(reportName);
        fileName.toString();
        fileName.append(File.separator);
        return fileName.toString();
    }

    /**
     * Depth follows the source scale: yearly gives the year, monthly year and month, daily adds
     * the day, hourly adds the first two characters of period; any other type returns null.
     */
    private String buildScaleFolder()
    {
        if (sourceScaleType.getType() == TimeScaleType.YEARLY)
        {
            return buildYearFolder();
        }
        else if (sourceScaleType.getType() == TimeScaleType.MONTHLY)
        {
            return buildMonthFolder();
        }
        else if (sourceScaleType.getType() == TimeScaleType.DAILY)
        {
            return buildDayFolder();
        }
        else if (sourceScaleType.getType() == TimeScaleType.HOURLY)
        {
            return buildHourFolder();
        }

        return null;
    }

    private String buildYearFolder()
    {
        StringBuffer yearPath = new StringBuffer();
        yearPath.append(date.substring(0, 4));

        return yearPath.toString();
    }

    private String buildMonthFolder()
    {
        StringBuffer monthPath = new StringBuffer();
        monthPath.append(date.substring(0, 4));
        monthPath.append(File.separator);
        monthPath.append(date.substring(4, 6));
        monthPath.append(File.separator);

        return monthPath.toString();
    }

    private String buildDayFolder()
    {
        StringBuffer dayPath = new StringBuffer();
        dayPath.append(date.substring(0, 4));
        dayPath.append(File.separator);
        dayPath.append(date.substring(4, 6));
        dayPath.append(File.separator);
        dayPath.append(date.substring(6, 8));
        dayPath.append(File.separator);

        return dayPath.toString();
    }

    private String buildHourFolder()
    {
        StringBuffer hourPath = new StringBuffer();
        hourPath.append(date.substring(0, 4));
        hourPath.append(File.separator);
        hourPath.append(date.substring(4, 6));
        hourPath.append(File.separator);
        hourPath.append(date.substring(6, 8));
        hourPath.append(File.separator);
        hourPath.append(period.substring(0, 2));
        hourPath.append(File.separator);

        return hourPath.toString();
    }

    /**
     * Gives prefix_timestamp_period.prc, where the timestamp is the current time to the
     * millisecond, so the name depends on when begin runs.
     */
    private String buildFileName()
    {
        StringBuffer fileName = new StringBuffer();
        fileName.append(filePrefix);
        fileName.append("_");
        fileName.append(buildTimestamp());
        fileName.append("_");
        fileName.append(period);
        fileName.append(".prc");

        return fileName.toString();
    }

    /**
     * Formats the current time in the JVM's default time zone as yyyyMMddHHmmssSSS, which gives 17
     * digits.
     */
    private String buildTimestamp()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return simpleDateFormat.format(calendar.getTime());
    }
}
