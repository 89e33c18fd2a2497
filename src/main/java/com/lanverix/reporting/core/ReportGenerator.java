package com.lanverix.reporting.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanverix.constant.reporting.ReportingConstants;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.reporting.metadata.ReportDataFilter;

/**
 * Fills a report table from the aggregated .rpt files of the filters: each line is
 * "<group values joined ~> TAB <24 hours and the day, comma separated>", a used field holding the
 * measures joined by "-". The day totals of the lines whose values pass the filters are summed per
 * group key into the table (one column col_<i> per report column).
 */
public class ReportGenerator extends BaseDAO {
	private static final int DAY_FIELD = 24;
	private String tableName;
	private Report report;
	private List<ReportDataFilter> dataFilters;

	/** The files of the filters are already those of the date range's days */
	public ReportGenerator(String tableName, Report report, List<ReportDataFilter> dataFilters, Date[] dateRange) {
		this.tableName = tableName;
		this.report = report;
		this.dataFilters = dataFilters;
	}

	public void generateReport() throws Exception {
		int keyCount = report.getGroupColumns().length;
		int measureCount = report.getColumnNames().length - keyCount;
		Map<String, long[]> sums = new LinkedHashMap<String, long[]>();
		for (ReportDataFilter filter : dataFilters) {
			for (File file : filter.getPath()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						int tab = line.lastIndexOf('\t');
						String[] parts = { line.substring(0, Math.max(tab, 0)), line.substring(tab + 1) };
						if (tab < 0 || !accepts(parts[0].split("~", -1), filter.getFilters())) continue;
						String day = parts[1].split(",")[DAY_FIELD];
						long[] sum = sums.get(parts[0]);
						if (sum == null) sums.put(parts[0], sum = new long[measureCount]);
						String[] values = day.split("-");
						for (int i = 0; i < values.length && values.length == measureCount; i++) {
							sum[i] += Long.parseLong(values[i]);
						}
					}
				} finally {
					reader.close();
				}
			}
		}
		write(sums, keyCount, measureCount);
	}

	/** A key of the report's columns (a value holding "~" can't be split apart: its line is left out) whose values pass the filters */
	private boolean accepts(String[] key, Map filters) {
		int[] columns = report.getGroupColumns();
		if (key.length != columns.length) return false;
		for (int i = 0; i < columns.length; i++) {
			Collection values = (Collection) filters.get(columns[i]);
			if (values != null && !values.contains(key[i])) return false;
		}
		return true;
	}

	private void write(Map<String, long[]> sums, int keyCount, int measureCount) throws Exception {
		StringBuffer create = new StringBuffer("CREATE TABLE ").append(tableName).append(" (");
		StringBuffer insert = new StringBuffer("INSERT INTO ").append(tableName).append(" VALUES (");
		for (int i = 0; i < keyCount + measureCount; i++) {
			create.append(i > 0 ? ", " : "").append(ReportingConstants.COLUMN_NAME_PREFIX).append(i)
					.append(i < keyCount ? " TEXT" : " BIGINT");
			insert.append(i > 0 ? ", ?" : "?");
		}
		PreparedStatement pstmt = null;
		try {
			ensureConnection();
			Statement stmt = connection.createStatement();
			try {
				stmt.execute(create.append(")").toString());
			} finally {
				stmt.close();
			}
			pstmt = connection.prepareStatement(insert.append(")").toString());
			for (Map.Entry<String, long[]> row : sums.entrySet()) {
				String[] key = row.getKey().split("~", -1);
				for (int i = 0; i < keyCount; i++) {
					pstmt.setString(i + 1, key[i]);
				}
				for (int i = 0; i < measureCount; i++) {
					pstmt.setLong(keyCount + i + 1, row.getValue()[i]);
				}
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			closeStatement(pstmt);
			closeConnection();
		}
	}
}
