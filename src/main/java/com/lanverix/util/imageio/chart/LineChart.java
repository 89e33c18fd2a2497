package com.lanverix.util.imageio.chart;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * This class produces a time-series line chart and saves it as a PNG file.
 * 
 */
public final class LineChart {
    /**
     * Shown by the plot when the chart has no data.
     */
    private String strNoDataMessage = null;
    private String strTitle = null;
    private int iWidth = 0;
    private int iHeight = 0;
    private XYDataset dataset = null;
    private File file = null;
    private Iterator it = null;
    /**
     * Timing fields are written around generation but never read in this class.
     */
    private long startTimeResult = System.currentTimeMillis();
    private long endTimeResult = System.currentTimeMillis();

    /**
     * Constructor: This method colloects all the information about generating
     * Line Chart.
     * 
     * @param _file
     *            [File] /The output file
     * @param _strNoDataMessage
     *            [String]
     * @param _strTitle
     *            [String]
     * @param _iWidth
     *            [int]
     * @param _iHeight
     *            [int]
     */
    public LineChart(File _file, String _strNoDataMessage, String _strTitle, int _iWidth, int _iHeight) {
        strNoDataMessage = _strNoDataMessage;
        strTitle = _strTitle;
        iWidth = _iWidth;
        iHeight = _iHeight;
        file = _file;
    }

    /**
     * Generates line chart.
     * 
     * @param _htData
     *            [Hashtable] Contains these keys:
     *            - Key = Time in milliseconds, Value = Count
     */
    public void generateChart(Hashtable<String, Integer> _htData) {
        // Any runtime failure, such as a non-numeric key, is printed and swallowed, so callers get
        // no signal and the file may not be written.
        try {
            this.startTimeResult = System.currentTimeMillis();
            // A null or empty table yields a null dataset, and the chart is still generated from
            // it.
            this.dataset = convertChartDataSet(_htData);
            generate();
            this.endTimeResult = System.currentTimeMillis();
        }
        catch (Exception e) {
            System.out.println("Failure in LineChart.generateChart, msg:" + e.getMessage());
        }
    }

    /**
     * This method produces the jfree chart from the converted dataset
     * and saves it as a PNG file.
     * 
     */
    private void generate() {
        try {
            // create chart
            JFreeChart chart = ChartFactory.createTimeSeriesChart(strTitle, null, null, dataset, false, false, false);

            // set plot
            XYPlot plot = (XYPlot) chart.getPlot();
            plot.setNoDataMessage(strNoDataMessage);
            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);

            NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
            // Integer tick units keep the count axis from showing fractional steps.
            rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

            // set renderer
            XYItemRenderer r = plot.getRenderer();
            // The cast is guarded because the plot's renderer is not guaranteed to be this type.
            if (r instanceof XYLineAndShapeRenderer) {
                XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
                renderer.setBaseShapesVisible(false);
            }

            // Limit Domain Axis
            DateAxis axis = (DateAxis) plot.getDomainAxis();
            // The time axis shows only hours and minutes, so points from different days with the
            // same time get the same label.
            axis.setDateFormatOverride(new SimpleDateFormat("HH:mm"));

            // Limit Range Axis
            NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
            yAxis.setAutoRangeIncludesZero(true);

            // set background and foreground colours
            chart.setBackgroundPaint(Color.WHITE);
            chart.getPlot().setBackgroundPaint(new Color(0xff, 0xfb, 0xae)); // light
            // yellow
            plot.setRangeGridlinesVisible(true);

            // An existing file at this path is overwritten. IO errors are only printed.
            ChartUtilities
                    .saveChartAsPNG(file, chart, iWidth, iHeight, new ChartRenderingInfo(new StandardEntityCollection()));
        }

        catch (IOException e) {
            System.out.println("Failure in LineChart.generate, msg:" + e.getMessage());
        }
    }

    /**
     * Converts given Data set into XYDataSet for charting.
     * 
     * @param _htData
     *            The key value combination to be converted. Contains these keys:
     *            - Key = Time in milliseconds, Value = Count
     * 
     * @return XYDataSet, or null if there is no data
     */
    private XYDataset convertChartDataSet(Hashtable<String, Integer> _htData) {
        // Points are bucketed per minute, so a key of 60,000 ms and one of 119,999 ms fall into
        // the same minute period.
        TimeSeries ts1 = new TimeSeries("Date/Time", org.jfree.data.time.Minute.class);
        TimeSeriesCollection tscDataset = new TimeSeriesCollection();
        if (_htData != null && _htData.size() > 0) {
            String strKey = "";
            for (it = _htData.keySet().iterator(); it.hasNext();) {
                strKey = (String) it.next();
                // Keys must parse as epoch milliseconds and values as integers. Counts of keys in
                // the same minute are summed.
                Minute minute = new Minute(new Date(Long.parseLong(strKey))); // Minutes
                int iCount = Integer.parseInt(String.valueOf(_htData.get(strKey)));
                Number nPrev = ts1.getValue(minute);
                ts1.addOrUpdate(minute, Integer.valueOf(nPrev == null ? iCount : nPrev.intValue() + iCount));
            }
            tscDataset.addSeries(ts1);
        }
        else {
            // Null instead of an empty collection signals "no data" to the chart factory.
            tscDataset = null;
        }
        return tscDataset;
    }

}
