package com.lanverix.reporting.chartgenerator;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import com.lanverix.constant.reporting.ReportingConstants;
import com.lanverix.constant.reporting.ReportingReaderConstant;
import com.lanverix.util.imageio.chart.PieChart;

/**
 * Draws a report's data rows as a pie chart: the label is the row's first labelCount cells, the slice
 * the value in valueIndex.
 */
public class ReportChartGenerator {
	private String title;
	private int labelCount;
	private int valueIndex;

	public ReportChartGenerator(String title, int labelCount, int valueIndex) {
		this.title = title;
		this.labelCount = labelCount;
		this.valueIndex = valueIndex;
	}

	public void generateChart(File png, List<String[]> rows) {
		Hashtable<String, Integer> data = new Hashtable<String, Integer>();
		for (String[] row : rows) {
			// a total row (its label cells empty but the first, which an export may relabel) is no slice
			if (row[labelCount - 1].isEmpty()) continue;
			StringBuffer label = new StringBuffer(row[0]);
			for (int i = 1; i < labelCount; i++) {
				label.append(ReportingReaderConstant.REPORT_CHART_COLUMN_KEY_SEPARATOR).append(row[i]);
			}
			data.put(label.toString(), Integer.valueOf(row[valueIndex]));
		}
		new PieChart(png, "No data", title, ReportingConstants.CHART_WIDTH, ReportingConstants.CHART_HEIGHT).generateChart(data);
	}
}
