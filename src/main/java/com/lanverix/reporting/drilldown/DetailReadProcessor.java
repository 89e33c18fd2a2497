/*
 * ReadDetailPage derives the log type from the report's category and from it the index and log
 * column sets. It then scans, for each filter, folder and device, the master index files named
 * after those columns. For every master file, readRecords collects the record offsets of the
 * matching keys from the detail index and cuts those records out of the unzipped detail log. The
 * caller filters those records again by the log columns, skips the earlier pages and keeps at most
 * rowsPerPage of them. It returns the page number, headers and rows, or null on any failure.
 */
package com.lanverix.reporting.drilldown;

import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipFile;

import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.constant.aggregator.LogTypeDefinition;
import com.lanverix.constant.aggregator.column.ColumnDefinition;
import com.lanverix.constant.aggregator.index.DetailIndexDefinition;
import com.lanverix.logging.core.Logger;
import com.lanverix.reporting.bean.PageInfoBean;
import com.lanverix.reporting.core.Report;
import com.lanverix.reporting.metadata.ReportDataFilter;
import com.lanverix.reporting.metadata.ReportFilterMetadata;
import com.lanverix.util.text.DelimitedTextParserUtil;

/**
 * Reads the detail records behind a report cell from the aggregator's drill-down files of each
 * category folder and device: the master index gives, per index key, the span of its lines in the
 * detail index, whose lines hold the char offsets of the records in detail_HHmm.zip.
 */
public class DetailReadProcessor {
	private int rowsPerPage;

	public DetailReadProcessor(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	/** Page shift (from 1) of the records passing the filters: [PageInfoBean, String[] headers, Vector<String[]> rows] */
	public Vector readDetailPage(int startPage, int shift, int total, PageInfoBean pageInfo, Report report,
			List<ReportDataFilter> filters, List<ReportFilterMetadata> fixedFilters) {
		int type = LogTypeDefinition.getLogTypeIndexByCategory(report.getCategory());
		Integer[] indexColumns = DetailIndexDefinition.getDetailIndexSet(type);
		Integer[] logColumns = DetailIndexDefinition.getDetailLogSet(type);
		// For index columns named A and B this is "_A_B", matching files such as
		// master_index_A_B_0930.log.
		String names = "";
		for (Integer column : indexColumns) {
			names += "_" + ColumnDefinition.getColumnName(column);
		}
		String[] headers = new String[logColumns.length];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = ColumnDefinition.getColumnName(logColumns[i]);
		}
		Vector<String[]> rows = new Vector<String[]>();
		// Pages count from 1: with 20 rows per page, shift 3 skips the first 40 accepted records.
		int skip = (shift - 1) * rowsPerPage;
		try {
			for (ReportDataFilter filter : filters) {
				for (File folder : filter.getPath()) {
					// The filter entry under key 0 lists the device folders to read inside each
					// path folder.
					for (Object device : (Collection) filter.getFilters().get(0)) {
						File[] masters = new File(folder, device.toString()).listFiles();
						// No further master file is opened once the page is full.
						for (int m = 0; masters != null && m < masters.length && rows.size() < rowsPerPage; m++) {
							String name = masters[m].getName();
							if (!name.matches("master_index" + names + "_[0-9]{4}\\.log")) continue;
							// For "..._0930.log" this takes "0930", which names the matching
							// detail index and zip in the same folder.
							String hhmm = name.substring(name.length() - 8, name.length() - 4);
							for (String record : readRecords(masters[m], new File(masters[m].getParentFile(), "detail_index" + names + "_" + hhmm + ".log"),
									new File(masters[m].getParentFile(), "detail_" + hhmm + ".zip"), indexColumns, filter.getFilters())) {
								String[] fields = DelimitedTextParserUtil.getInstance().parse(record);
								if (!accepts(fields, logColumns, filter.getFilters())) continue;
								// Only records that passed the filters count toward the skip.
								if (skip > 0) {
									skip--;
								} else if (rows.size() < rowsPerPage) {
									rows.add(fields);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(DetailReadProcessor.class).error("Could not read the detail records of report [" + report.getId() + "]", e);
			// Any failure discards the rows read so far.
			return null;
		}
		Vector result = new Vector();
		// The page info carries the requested shift and the caller's total, not a count made here.
		result.add(new PageInfoBean(shift, total));
		result.add(headers);
		result.add(rows);
		return result;
	}

	/** The records of the index keys whose values pass the filters */
	private List<String> readRecords(File master, File index, File zip, Integer[] indexColumns, Map filters) throws Exception {
		List<Long> pointers = new ArrayList<Long>();
		RandomAccessFile indexFile = new RandomAccessFile(index, "r");
		try {
			for (String line : Files.readAllLines(master.toPath(), StandardCharsets.UTF_8)) {
				// A master line reads key=start,end; the key runs to the last '=', and the -1
				// limit keeps empty trailing values.
				String key = line.substring(0, line.lastIndexOf('='));
				if (!accepts(key.split(AggregationConstant.DETAIL_KEY_GROUP_SEPARATOR, -1), indexColumns, filters)) continue;
				String[] span = line.substring(key.length() + 1).split(",");
				indexFile.seek(Long.parseLong(span[0]));
				// Reads every index line that starts at or before the end offset; span "100,250"
				// reads from byte 100 through the line starting at 250 at most.
				for (long start = indexFile.getFilePointer(); start <= Long.parseLong(span[1]); start = indexFile.getFilePointer()) {
					String set = indexFile.readLine();
					if (set == null) break;
					// RandomAccessFile.readLine turns each byte into one char, so re-encoding as
					// ISO-8859-1 and decoding as UTF-8 restores the text.
					set = new String(set.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					// The separator after the key keeps a key from matching lines of a longer key
					// it is a prefix of.
					if (!set.startsWith(key + AggregationConstant.DETAIL_KEY_GROUP_SEPARATOR)) continue;
					for (String pointer : set.substring(set.lastIndexOf('=') + 1).split(",")) {
						pointers.add(Long.valueOf(pointer));
					}
				}
			}
		} finally {
			indexFile.close();
		}
		List<String> records = new ArrayList<String>();
		// When nothing matched, the zip is never opened.
		if (pointers.isEmpty()) return records;
		ZipFile zipFile = new ZipFile(zip);
		try {
			// The entry shares the zip's name with .log in place of .zip.
			Reader reader = new InputStreamReader(zipFile.getInputStream(zipFile.getEntry(zip.getName().replace(".zip", ".log"))), "UTF-8");
			StringBuffer content = new StringBuffer();
			char[] buffer = new char[8192];
			for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
				content.append(buffer, 0, n);
			}
			for (Long pointer : pointers) {
				// A record runs from its offset to the next line separator, or to the end of the
				// content.
				int end = content.indexOf(System.lineSeparator(), pointer.intValue());
				records.add(content.substring(pointer.intValue(), end == -1 ? content.length() : end));
			}
		} finally {
			zipFile.close();
		}
		return records;
	}

	/** Each column with a filter must hold one of its values */
	private boolean accepts(String[] values, Integer[] columns, Map filters) {
		// Only positions present in both arrays are checked, and a column with no filter accepts
		// any value.
		for (int i = 0; i < columns.length && i < values.length; i++) {
			Collection accepted = (Collection) filters.get(columns[i]);
			if (accepted != null && !accepted.contains(values[i])) return false;
		}
		return true;
	}
}
