package com.lanverix.util.imageio.chart;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * This class produces a pie chart and saves it as a PNG file.
 */
public final class PieChart {
    private String strNoDataMessage = null;
    private String strTitle = null;
    private int iWidth = 0;
    private int iHeight = 0;
    private DefaultPieDataset defaultPieDataSet = null;
    private File file = null;
    private Iterator it = null;
    /**
     * These timing fields are set around generation but not read in this class.
     */
    private long startTimeResult = System.currentTimeMillis();
    private long endTimeResult = System.currentTimeMillis();

    /**
     * Constructor: This method collects all information about the pie chart.
     * 
     * @param _file [File] / The output file
     * @param _strNoDataMessage [String] / Shown if no data available
     * @param _strTitle [String] / The name shown on top of the chart
     * @param _iWidth [int]
     * @param _iHeight [int]
     * */
    public PieChart(File _file, String _strNoDataMessage, String _strTitle, int _iWidth, int _iHeight) {
        strNoDataMessage = _strNoDataMessage;
        strTitle = _strTitle;
        iWidth = _iWidth;
        iHeight = _iHeight;
        file = _file;
    }

    /**
     * Generates pie chart.
     * 
     * @param _htData
     *            [Hashtable] Contains these keys:
     *            - Key = Attribute name, Value = Attribute count
     */
    public void generateChart(Hashtable<String, Integer> _htData) {
        try {
            this.startTimeResult = System.currentTimeMillis();
            // The conversion result is kept in a field, so generate must run after it.
            convertChartDataSet(_htData);
            generate();
            this.endTimeResult = System.currentTimeMillis();
        }
        catch (Exception e) {
            System.out.println("Failure in PieChart.generateChart, msg:" + e.getMessage());
        }
    }

    /**
     * Generates pie chart.
     * 
     * @param _vData
     *            [Vector] Object in the Vector
     */
    public final void generateChart(Vector<Map.Entry> _vData) {
        try {
            this.startTimeResult = System.currentTimeMillis();
            convertChartDataSet(_vData);
            generate();
            this.endTimeResult = System.currentTimeMillis();
        }
        catch (Exception e) {
            System.out.println("Failure in PieChart.generateChart, msg:" + e.getMessage());
        }
    }

    //////////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS

    /**
     * Produces jfree chart from the converted dataset and saves it
     * as a PNG file.
     */
    private void generate() {
        try {
            // create chart
            JFreeChart chart = ChartFactory.createPieChart(strTitle, defaultPieDataSet, true, true, false);

            // set background and foreground colors
            chart.setBackgroundPaint(Color.WHITE);
            chart.getPlot().setBackgroundPaint(new Color(0xff, 0xfb, 0xae));
            // getLegend is non-null only because the chart is created with legend enabled.
            chart.getLegend().setBorder(BlockBorder.NONE);
            // Arial is requested by name. If it is not installed, AWT substitutes a font.
            chart.getLegend().setItemFont(new Font("Arial", Font.PLAIN, 11));

            PiePlot plot = (PiePlot) chart.getPlot();
            // The message shows when the dataset is null or empty.
            plot.setNoDataMessage(strNoDataMessage);

            // Save as PNG file
            ChartUtilities
                    .saveChartAsPNG(file, chart, iWidth, iHeight, new ChartRenderingInfo(new StandardEntityCollection()));

        }
        catch (IOException e) {
            System.out.println("Failure in PieChart.generate, msg:" + e.getMessage());
        }
    }

    /**
     * Converts given Data set, a Hastable object, into DefaultSet object for charting.
     * 
     * @param _htData
     *            The key value combination to be converted. Contains these keys:
     *            - Key = Attribute name, Value = Attribute count
     */
    private void convertChartDataSet(Hashtable<String, Integer> _htData) {
        if (_htData != null) {
            String strKey = "";
            // The dataset is recreated on each call, so the previous data is replaced rather than
            // merged. Slice order follows Hashtable iteration order, not insertion order.
            for (it = _htData.keySet().iterator(), defaultPieDataSet = new DefaultPieDataset(); it.hasNext();) {
                strKey = (String) it.next();
                defaultPieDataSet.setValue(strKey, Integer.parseInt(String.valueOf(_htData.get(strKey))));
            }
        }
        else {
            // A null table leaves no dataset, so the chart shows the no-data message.
            defaultPieDataSet = null;
        }
    }

    /**
     * Converts given Data set into DefaultSet objects for charting.
     * 
     * @param _vData
     *            The Vector, Objects contain these keys:
     *            - Key = Attribute name, Value = Attribute count
     */
    private void convertChartDataSet(Vector<Map.Entry> _vData) {
        if (_vData != null) {
            Map.Entry me = null;
            defaultPieDataSet = new DefaultPieDataset();

            for (int i = 0; i < _vData.size(); i++) {
                me = _vData.get(i);
                // Each key must be a String and each value an Integer, or a ClassCastException is
                // raised and swallowed by generateChart. Repeated keys overwrite the earlier
                // slice.
                defaultPieDataSet.setValue((String) me.getKey(), (Integer) me.getValue());
            }
        }
        else {
            defaultPieDataSet = null;
        }
    }
}
