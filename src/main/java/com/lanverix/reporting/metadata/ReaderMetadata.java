/*
 * Builds SQL text for reading one report table whose columns are named by
 * ReportingConstants.COLUMN_NAME_PREFIX plus a column index. buildQuery gives a full or paged
 * select sorted on one column, largest first; buildGrandTotalQuery sums the totalled columns. Both
 * append the same WHERE clause from buildWhere, which turns a column index -> values map into IN
 * lists, with each value passed through EscapeCharacterUtil.forSQL.
 */
package com.lanverix.reporting.metadata;

import java.util.Map;

import com.lanverix.constant.reporting.ReportingConstants;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;

/**
 * Builds the SQL that reads a report table (columns col_0 .. col_n): rows ordered by the sort
 * column, largest first, filtered by report column index -> accepted values.
 */
public class ReaderMetadata {
	private int columnCount;
	private int sortIndex;

	public ReaderMetadata(int columnCount, int sortIndex) {
		this.columnCount = columnCount;
		this.sortIndex = sortIndex;
	}

	/** offset -1 is the first page; offset and shift -1 give every row */
	public String buildQuery(String table, int offset, int shift, Map<String, String[]> filters) {
		// With columnCount 3 the select list is the prefix plus 0, 1 and 2, comma separated.
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < columnCount; i++) {
			sql.append(i > 0 ? ", " : "").append(ReportingConstants.COLUMN_NAME_PREFIX).append(i);
		}
		sql.append(" FROM ").append(table).append(buildWhere(filters));
		sql.append(" ORDER BY ").append(ReportingConstants.COLUMN_NAME_PREFIX).append(sortIndex).append(" DESC");
		// Shift -1 leaves out LIMIT, so every row comes back; otherwise an offset below 0 is
		// raised to 0, so offset -1 and shift 20 give LIMIT 0, 20.
		if (shift != -1) {
			sql.append(" LIMIT ").append(Math.max(offset, 0)).append(", ").append(shift);
		}
		return sql.toString();
	}

	public String buildGrandTotalQuery(String table, boolean[] totals, Map<String, String[]> filters) {
		// The constant 0 keeps the select list valid when no column is totalled and lets each SUM
		// begin with a comma; each sum is aliased to its own column name, so callers can read it
		// by name.
		StringBuffer sql = new StringBuffer("SELECT 0");
		for (int i = 0; i < totals.length; i++) {
			if (totals[i]) {
				sql.append(", SUM(").append(ReportingConstants.COLUMN_NAME_PREFIX).append(i).append(") AS ")
						.append(ReportingConstants.COLUMN_NAME_PREFIX).append(i);
			}
		}
		return sql.append(" FROM ").append(table).append(buildWhere(filters)).toString();
	}

	private String buildWhere(Map<String, String[]> filters) {
		StringBuffer where = new StringBuffer();
		if (filters != null) {
			// Keys must be decimal column indexes, or Integer.parseInt throws; {"2": ["a", "b"]}
			// gives WHERE prefix2 IN ('a', 'b'), and further entries are joined by AND in the
			// map's iteration order.
			for (Map.Entry<String, String[]> filter : filters.entrySet()) {
				where.append(where.length() == 0 ? " WHERE " : " AND ").append(ReportingConstants.COLUMN_NAME_PREFIX)
						.append(Integer.parseInt(filter.getKey())).append(" IN (");
				for (int i = 0; i < filter.getValue().length; i++) {
					where.append(i > 0 ? ", '" : "'").append(EscapeCharacterUtil.forSQL(filter.getValue()[i])).append("'");
				}
				where.append(")");
			}
		}
		// A null map gives an empty string, so no WHERE clause.
		return where.toString();
	}
}
