package com.lanverix.reporting.core;

import java.util.Arrays;
import java.util.Collections;

import com.lanverix.aggregator.reportaggregation.ReportAggregation;
import com.lanverix.constant.aggregator.column.ColumnDefinition;
import com.lanverix.constant.reporting.ReportingConstants;
import com.lanverix.reporting.chartgenerator.ReportChartGenerator;
import com.lanverix.reporting.metadata.ColumnMetadata;
import com.lanverix.reporting.metadata.ReaderMetadata;

/**
 * A report over one report aggregation of the aggregator: one row per group key, its columns the
 * aggregation's group columns (named by ColumnDefinition) and its measures summed over the days.
 */
public class Report {
	private int id;
	private String name;
	private String category;
	private int[] groupColumns;
	private String[] columnNames;
	private ColumnMetadata[] columnMetadata;
	private ReaderMetadata readerMetadata;
	private ReportChartGenerator chartGenerator;

	public Report(int id, ReportAggregation aggregation) {
		this.id = id;
		name = aggregation.getFilePrefix();
		category = aggregation.getReportName();
		groupColumns = aggregation.getGroupColumns();
		int measures = aggregation.getMeasures().length;
		columnNames = new String[groupColumns.length + measures];
		columnMetadata = new ColumnMetadata[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			boolean measure = i >= groupColumns.length;
			columnNames[i] = measure ? aggregation.getMeasures()[i - groupColumns.length].getName()
					: ColumnDefinition.getColumnName(groupColumns[i]);
			columnMetadata[i] = new ColumnMetadata(measure ? ReportingConstants.DATA_TYPE_COUNT : ReportingConstants.DATA_TYPE_TEXT,
					measure, null, null);
		}
		readerMetadata = new ReaderMetadata(columnNames.length, groupColumns.length);
		chartGenerator = new ReportChartGenerator(name, groupColumns.length, groupColumns.length);
	}

	public int getId() {
		return id;
	}

	/** Reports of aggregations are top-level reports: no parent */
	public int getParentId() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	/** All group columns, in the order of the .rpt line key */
	public int[] getGroupColumns() {
		return groupColumns;
	}

	/** The group columns named in the .rpt file name before the device and class columns (0, 15) */
	public int[] getColumnIndex() {
		return Arrays.copyOf(groupColumns, groupColumns.length - 2);
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public ColumnMetadata[] getColumnMetadata() {
		return columnMetadata;
	}

	public ReaderMetadata getReaderMetadata() {
		return readerMetadata;
	}

	public boolean isHasTopN() {
		return true;
	}

	public Iterable<ReportChartGenerator> getChartGenerator() {
		return Collections.singletonList(chartGenerator);
	}
}
