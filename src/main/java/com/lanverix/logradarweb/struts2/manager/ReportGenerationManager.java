/*
 * Builds aggregated reports and their exports. It finds the aggregated .rpt files for the chosen
 * devices and dates, then reuses or creates a report table keyed by those inputs. It pages rows
 * out of that table and writes them as CSV, or as PDF through JasperReports. Calls must follow a
 * set order, because each step fills fields the next one reads: isDataAvailable,
 * isReportGenerated, generateReport when no table exists, then loadData or loadDrillDownData and
 * the export methods. Finished exports are cached per folder key: an export status of 1 marks one
 * in progress and 2 marks it done, and other threads poll that status before reusing the file.
 */
package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.constant.aggregator.column.ColumnDefinition;
import com.lanverix.constant.reporting.ReportingConstants;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.action.ReportingAction;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.ReportingActionDAO;
import com.lanverix.logradarweb.struts2.dto.ReportDataSource;
import com.lanverix.logradarweb.struts2.dto.ReportParam;
import com.lanverix.logradarweb.struts2.dto.SystemStatusDTO;
import com.lanverix.logradarweb.struts2.util.DataConverterUtil;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;
import com.lanverix.logradarweb.struts2.util.DateUtil;
import com.lanverix.logradarweb.struts2.util.DelimitedTextFileWriter;
import com.lanverix.logradarweb.struts2.util.FileHandler;
import com.lanverix.logradarweb.struts2.util.ShareUtil;
import com.lanverix.reporting.bean.PageInfoBean;
import com.lanverix.reporting.chartgenerator.ReportChartGenerator;
import com.lanverix.reporting.constant.ReportReaderConstant;
import com.lanverix.reporting.core.Report;
import com.lanverix.reporting.core.ReportGenerator;
import com.lanverix.reporting.drilldown.DetailReadProcessor;
import com.lanverix.reporting.metadata.ColumnMetadata;
import com.lanverix.reporting.metadata.DrillDownMetadata;
import com.lanverix.reporting.metadata.ReportDataFilter;
import com.lanverix.reporting.metadata.ReportFilterMetadata;
import com.lanverix.util.fileio.filenamefilter.RegexFilenameFilter;
import com.lanverix.util.fileio.filenamefilter.StartWithFilenameFilter;
import com.lanverix.util.traverse.AggregatedFolderTraverseUtil;
import com.lanverix.util.zip.FolderZipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Each instance carries the state of one report request across calls in plain instance fields with
 * no locking; threads share work only through the export and table status rows kept by the DAO.
 */
public class ReportGenerationManager {
	
	private Report report;
	/**
	 * Set by isDataAvailable from findDataFilters; collectFilterSets and generateReport read it,
	 * so isDataAvailable must run before them.
	 */
	private List<ReportDataFilter> dataFilters;
	/**
	 * Holds three sets in a fixed order: the values under filter key 0, the values under key 15,
	 * then canonical file paths; the DAO uses them to find or create the report master row.
	 */
	private List<Set<String>> filterSets;
	private int reportId;
	/**
	 * Always "rpt_<reportId>_<report id>", rebuilt by updateTableName whenever reportId changes.
	 */
	private String tableName;
	/**
	 * -1 means not yet counted; getTotalRecords fills it once and returns the cached count after
	 * that.
	 */
	private int totalRecords = -1;
	/**
	 * Raw rows of the last page queried; a null page result is what ends the paging loops in
	 * exportCsv and exportPdf.
	 */
	private List<String[]> queryRows;
	/**
	 * Converted rows of the last page; when hasTotal is set it ends with a page total row and a
	 * grand total row, so it holds two rows more than queryRows.
	 */
	private List<String[]> reportRows;
	private int dataSize;
	private boolean hasTotal;
	/**
	 * columnHeaders and pageInfo are side results of readPageWithFilters and stay null until a
	 * detail page has been read.
	 */
	private String[] columnHeaders;
	private PageInfoBean pageInfo;
	/**
	 * Summed in bytes over the chosen .rpt files by findDataFilters, then divided by 1024 and
	 * stored with the generation statistics.
	 */
	private long totalFileSize;
	/**
	 * -1 means not yet counted, as with totalRecords, but this count applies drillDownFilters.
	 */
	private int subRptTotalRecords = -1;
	/**
	 * Timestamped path under reporting/temp/export set by each successful export; email delivery
	 * copies the result there.
	 */
	private String downloadPath;
	/**
	 * Set when an export is refused because an earlier export took longer than the wait time;
	 * callers read it through isExportLargeRecords.
	 */
	private boolean exportLargeRecords;
	
	private ReportParam param;
	
	/**
	 * Keyed by UI filter index as a string, valued by the selected options; built by
	 * loadDrillDownData and passed to the grand total and record count queries.
	 */
	Map<String, String[]> drillDownFilters;
	
	private ReportingActionDAO dao = new ReportingActionDAO();
	
	/**
	 * Used when the report table id is already known, so the table name is derived at once; param
	 * stays null until an export method is given one.
	 */
	ReportGenerationManager(Report report, int reportId) {
		this.report = report;
		this.reportId = reportId;
		
		updateTableName();
	}
	
	/**
	 * Leaves reportId at 0 and tableName null; isReportGenerated or generateReport must run before
	 * anything queries the table.
	 */
	ReportGenerationManager(Report report, ReportParam param) {
		this.param = param;
		this.report = report;
	}
	
	ReportGenerationManager(Report report, ReportParam param, int reportId) {
		this.param = param;
		this.report = report;
		this.reportId = reportId;
		
		updateTableName();
	}

	/**
	 * Returns the CSV path, or a zip path when the writer produced several files. Returns null on
	 * a bad path, a refused large export or a write failure. It validates paths and returns a
	 * finished cached file when one exists. Otherwise it marks the export in progress, pages the
	 * table 1000 rows at a time into the writer, then marks it done and records the time taken.
	 */
	String exportCsv(String fileName, ReportParam param, String drillDownCell, long reportStatId, String userAction, boolean exportAll) {
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		DelimitedTextFileWriter writer = null;
		
		if (param != null) {
			this.param = param;
		}
		
		String resultPath = null;
		// Example: reportId 5 and drillDownCell "2-3" give reporting/temp/csv/5/2-3 with / as
		// separator.
		final String csvWorkFolderPathName = "reporting/temp/csv/" + reportId + (drillDownCell == null ? "" : File.separator + drillDownCell);
		final String exportFolderPathName = csvWorkFolderPathName + File.separator + "CSV Reports";
		
		// Canonical paths stop a name such as "../x" from leaving the work or export folders; any
		// failed check ends the export before anything is written.
		if (!isInsideFolder("reporting/temp/csv", csvWorkFolderPathName)
				|| !isInsideFolder(exportFolderPathName, exportFolderPathName + File.separator + fileName)
				|| !isInsideFolder("reporting/temp/export", "reporting/temp/export/" + fileName)) {
			Logger.getLogger(ReportGenerationManager.class).error("Invalid export path for report [" + fileName + "]");
			
			return null;
		}
		
		// buffer the report content to storage folder
		String folderName = buildReportPath(String.valueOf(reportId), drillDownCell, null, "csv").replaceAll("\\" + File.separator, "/");
		
		// if report has already existed, return it.
		String reportFilePathName = findCachedReport(folderName, fileName, ".csv");
		// The same example yields the key csv/5/2-3, since buildReportPath receives drillDownCell
		// in its cellNo slot; findCachedReport waits on an in-progress export, then looks for
		// reporting/temp/<key>/<fileName> as .zip, then .csv.
		if (reportFilePathName != null) return reportFilePathName;

		// A key that is not done after any wait means no other export finished it, so this call
		// builds the file.
		if (!isReportReady(folderName)) {
			// if not all export, then check again
			if (!exportAll) {
				// stop if a previous export took longer than the allowed wait time
				if (!"proceed_to_export".equals(userAction) && !"notify_by_email".equals(userAction)  && dao.getExportTimeUsed(reportStatId) > Constants.REPORT_GENERATION_WAIT_TIME) {
					// Reached only when exportAll is false, the user chose neither to proceed nor
					// to be emailed, and the time stored under reportStatId exceeds the wait time.
					setExportLargeRecords(true);
					return null;
				}
			}
			
			// populate row data
			if (drillDownCell == null) {
				// Offset -1 loads the first page; later pages use offsets 1000, 2000 and so on.
				loadData(-1, 1000);
			} else {
				loadDrillDownData(-1, 1000, drillDownCell);
			}
			
			// A null first page skips writing, though the key is still marked done below;
			// otherwise status 1 is saved so other threads calling isReportReady on this key poll
			// until status 2.
			if (reportRows != null) {
				// save export status
				dao.saveExportStatus(reportId, folderName, 1);
				
				FileHandler fileHandler = new FileHandler();
				fileHandler.createFolder(exportFolderPathName);
				
				try {
					// The writer is given the total record count; when it ends up writing more
					// than one file the result is zipped below.
					writer = new DelimitedTextFileWriter(",", 65000, getTotalRecords(), exportFolderPathName, fileName, ".csv");
					
					writer.writeRow(report.getColumnNames());
					
					int pageNo = 0;
					do {
						pageNo++;
						
						// The last two converted rows are the page total and grand total from
						// loadRows, so only data rows are written per page.
						if (hasTotal) {
							// exclude the total and grand total line.
							writer.writeRows(reportRows.subList(0, reportRows.size() - 2));
						} else {
							writer.writeRows(reportRows);
						}
						
						// populate row data
						if (drillDownCell == null) {
							// Each call replaces queryRows and reportRows; the loop ends once the
							// query returns null, and reportRows still holds the last non-null
							// page.
							loadData(pageNo * 1000, 1000);
						} else {
							loadDrillDownData(pageNo * 1000, 1000, drillDownCell);
						}
						
					} while (queryRows != null);
					
					// The grand total is written once, taken from that last page, with its first
					// cell replaced by the localized grand total label.
					if (hasTotal) {
						String[] grandTotal = reportRows.get(reportRows.size() - 1);
						grandTotal[0] = ShareUtil.getText(ReportingAction.class, "label.grand.total", new String[] {});
										
						writer.writeRow(grandTotal);
					}
				} catch (Exception e) {
					Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when writing to csv file", e);
					dao.markExportFailed(folderName, 2);
					
					return null;
				} finally {
					try {
						writer.close();
					} catch (Exception e) {
					}
				}
				
				// Several files are zipped into the work folder; a single file is copied there
				// instead, because findCachedReport looks under the work folder on later calls.
				if (writer.getTotalFiles() > 1) {
					FolderZipper zipper = new FolderZipper();
					
					String zipFilePathName = csvWorkFolderPathName + File.separator + fileName + ".zip";
					zipper.zip(exportFolderPathName, zipFilePathName);
					
					resultPath = zipFilePathName;
					// The ddMMyyyy_HHmmss suffix gives exports made in different seconds different
					// download names.
					downloadPath = "reporting/temp/export/" + fileName + "_" + DateUtil.getTodayDate("ddMMyyyy_HHmmss") + ".zip";
				} else {
					resultPath = exportFolderPathName + File.separator + fileName + ".csv";
					fileHandler.copyFile(new File(resultPath), new File(csvWorkFolderPathName + File.separator + fileName + ".csv"));
					downloadPath = "reporting/temp/export/" + fileName + "_" + DateUtil.getTodayDate("ddMMyyyy_HHmmss") + ".csv";
				}
				
				// move to export folder if send email later is selected
				if ("notify_by_email".equals(userAction)) {
					// For email delivery the result is copied to the download path under
					// reporting/temp/export.
					fileHandler.createFolder("reporting/temp/export/");
					fileHandler.copyFile(new File(resultPath), new File(downloadPath));
				}
			}
			
			// save export status
			dao.markExportFailed(folderName, 2);
			
			// save export statistics
			if (dao.getExportTimeUsed(reportStatId) > 0) {
				// By this point the key is marked done even if no rows were found; the elapsed
				// milliseconds are then stored for reportStatId, updating an earlier figure or
				// inserting the first, and the wait-time guard reads it next time.
				dao.updateExportStatistics(reportStatId, Calendar.getInstance().getTimeInMillis()-startTime);
			} else {
				dao.saveExportStatistics(reportStatId, Calendar.getInstance().getTimeInMillis()-startTime);
			}
		} else {
			// return has file created by another thread
			reportFilePathName = findCachedReport(folderName, fileName, ".csv");
			// isReportReady returned true, so another thread finished this key; its file is
			// returned when present, null otherwise.
			if (reportFilePathName != null) return reportFilePathName;
			
			return null;
		}

		return resultPath;
	}
	
	String exportPdf(String reportTitle, ReportParam param, String drillDownCell, long reportStatId, String userAction, boolean exportAll) {
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		if (param != null) {
			this.param = param;
		}
		
		String resultPath = null;
		int pageNo = 0;
		JRPdfExporter jExporter = null;
		DelimitedTextFileWriter writer = null;
		String startedFolderName = null;
		final String pdfWorkFolderPathName = "reporting/temp/pdf/" + reportId + (drillDownCell == null ? "" : File.separator + drillDownCell);
		final String exportFolderPathName = pdfWorkFolderPathName + File.separator + "PDF Reports";
		
		if (!isInsideFolder("reporting/temp/pdf", pdfWorkFolderPathName)
				|| !isInsideFolder(exportFolderPathName, exportFolderPathName + File.separator + reportTitle)
				|| !isInsideFolder("reporting/temp/export", "reporting/temp/export/" + reportTitle)) {
			Logger.getLogger(ReportGenerationManager.class).error("Invalid export path for report [" + reportTitle + "]");
			
			return null;
		}
		
		try {
			// chart folder of the output result set
			final String chartFolderPathName = "reporting/temp/chart/" + reportId + (drillDownCell == null ? "" : File.separator + drillDownCell);
			
			// buffer the report content to storage folder
			String folderName = buildReportPath(String.valueOf(reportId), drillDownCell, null, "pdf").replaceAll("\\" + File.separator, "/");
			
			// if report has already existed, return it.
			String reportFilePathName = findCachedReport(folderName, reportTitle, ".pdf");
			if (reportFilePathName != null) return reportFilePathName;
	
			if (!isReportReady(folderName)) {
				// if not all export, then check again
				if (!exportAll) {
					// stop if a previous export took longer than the allowed wait time
					if (!"proceed_to_export".equals(userAction) && !"notify_by_email".equals(userAction)  && dao.getExportTimeUsed(reportStatId) > Constants.REPORT_GENERATION_WAIT_TIME) {
						setExportLargeRecords(true);
						
						return null;
					}
				}
				
				// populate row data
				if (drillDownCell == null) {
					loadData(-1, 1000);
				} else {
					loadDrillDownData(-1, 1000, drillDownCell);
				}
				
				// Unlike exportCsv, an empty first page ends here before any export status is
				// saved.
				if (reportRows == null) return null;
				startedFolderName = folderName;
				
				// save export status
				dao.saveExportStatus(reportId, folderName, 1);
				
				FileHandler fileHandler = new FileHandler();
				fileHandler.createFolder(exportFolderPathName);
				
				// write content to buffer file
				writer = new DelimitedTextFileWriter("<@LRD@>", 65000, getTotalRecords(), pdfWorkFolderPathName, "JRMemoryToFile", ".txt");
				
				System.out.println("Constants.GENERAL.MAXIMUM_LINES_PER_FILE: 65000");
				
				// The column count is fixed before paging and passed to the template as
				// COLUMN_COUNT.
				int rptColCount = report.getColumnNames().length;
				
				do {
					pageNo++;
					
					if (hasTotal) {
						// exclude the total and grand total line.
						writer.writeRows(reportRows.subList(0, reportRows.size() - 2));
					} else {
						writer.writeRows(reportRows);
					}
	
					// populate row data
					if (drillDownCell == null) {
						loadData(pageNo * 1000, 1000);
					} else {
						loadDrillDownData(pageNo * 1000, 1000, drillDownCell);
					}
				} while (queryRows != null);
				
				if (hasTotal) {
					String[] grandTotal = reportRows.get(reportRows.size() - 1);
					grandTotal[0] = ShareUtil.getText(ReportingAction.class, "label.grand.total");
									
					writer.writeRow(grandTotal);
				}
				
				// The buffer files must be closed before Jasper reads them below.
				writer.close();
				
				// pass extra information to jasper report
				Map params = new HashMap();
				DateUtil dateUtil = new DateUtil();
				
				// Template inputs use absolute paths built from the installation path with forward
				// slashes.
				String runFolderPath = Constants.INSTALLATION_PATH.replaceAll("\\" + File.separator, "/");
				String runFolderPathTemp = runFolderPath + "/";
				String frontPageImagePath = runFolderPathTemp + "images/reporting";
				// make sure you have correct chart path setting.
				String chartPath = (runFolderPathTemp + chartFolderPathName + File.separator + "chart_" + 0 + ".png").replaceAll("\\" + File.separator, "/");
				
				params.put("FRONTPAGE_IMAGE_PATH", frontPageImagePath + "/cover_lr.jpg");
				params.put("REPORT_NAME", reportTitle);
		    	// Device names come from this.param, which is set only if the constructor or this
		    	// call supplied one.
		    	params.put("DEVICE_LIST", new DeviceManager().findDevicesByIds(this.param.getDeviceId()));
		    	params.put("TIME_GENERATED", DateUtil.getTodayDate("dd-MM-yyyy HH:mm:ss"));
		    	params.put("DATE_FROM", dateUtil.formatDate(this.param.getDateFrom(), "dd-MM-yyyy"));
		    	params.put("DATE_TO", dateUtil.formatDate(this.param.getDateTo(), "dd-MM-yyyy"));
		    	// The template reads chart_0.png from the chart folder, so generateCharts has to
		    	// have drawn it first, as exportReports does.
		    	params.put("CHART_PATH", chartPath);
		    	params.put("COLUMN_COUNT", String.valueOf(rptColCount));
		    	
		    	// Number of 56-character lines the title needs, rounded up: a 120-character title
		    	// gives 120/56 = 2 with remainder 8, so 3.
		    	int charRowCount = reportTitle.length() / 56;
		    	if (reportTitle.length() % 56 > 0) charRowCount++;
		    	params.put("REPORT_NAME_LINE_COUNT", String.valueOf(charRowCount));
		    	
		    	// Headers go in one key per column: HEADER_0, HEADER_1 and so on.
		    	for (int i = 0; i < report.getColumnNames().length; i++) {
		    		params.put("HEADER_" + i, report.getColumnNames()[i]);
		    	}
		    	
		    	// retrieve all files under working folder
				File[] files = new File(runFolderPathTemp + pdfWorkFolderPathName).listFiles(new StartWithFilenameFilter("JRMemoryToFile"));
				
				JasperPrint jPrint = null;
				ReportDataSource ds = null;
				
				// Every file starting with JRMemoryToFile in the work folder, resolved against the
				// installation path, becomes its own filled report and PDF.
				for (int i = 0; i < files.length; i++) {
					ds = new ReportDataSource(files[i].getCanonicalPath());
					jPrint = JasperFillManager.fillReport(runFolderPathTemp + "reporting/template/MainReport.jasper", params, ds);
		
					jExporter = new JRPdfExporter();
					jExporter.setParameter(JRExporterParameter.JASPER_PRINT, jPrint);
					
					// The suffix is the text between the JRMemoryToFile prefix and .txt; it keeps
					// several PDFs apart and is dropped when there is only one buffer file.
					String filenameSuffix = files[i].getName().substring("JRMemoryToFile".length(), files[i].getName().indexOf(".txt"));
					String pdfFilePathName; 
					if (files.length == 1) {
						pdfFilePathName = exportFolderPathName + File.separator + reportTitle + ".pdf";
					} else {
						pdfFilePathName = exportFolderPathName + File.separator + reportTitle + filenameSuffix + ".pdf";
					}
					jExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, runFolderPathTemp + pdfFilePathName);
					jExporter.exportReport();
					
					Logger.getLogger(ReportGenerationManager.class).warn("exporting PDF to [" + runFolderPathTemp + pdfFilePathName + "]");
				}
			
				// compress folder
				String zipFilePathName = null;
				// Zipping is decided by the writer's file count; the zip lands in the work folder
				// where findCachedReport looks.
				if (writer.getTotalFiles() > 1) {
					FolderZipper zipper = new FolderZipper();
					
					zipFilePathName = pdfWorkFolderPathName + File.separator + reportTitle + ".zip";
					Logger.getLogger(ReportGenerationManager.class).warn("zipping folder [" + exportFolderPathName + "]");
					Logger.getLogger(ReportGenerationManager.class).warn("to [" + zipFilePathName + "]");
					zipper.zip(exportFolderPathName, zipFilePathName);
		
					resultPath = zipFilePathName;
					downloadPath = "reporting/temp/export/" + reportTitle + "_" + DateUtil.getTodayDate("ddMMyyyy_HHmmss") + ".zip";
				} else {
					resultPath = exportFolderPathName + File.separator + reportTitle + ".pdf";
					fileHandler.copyFile(new File(resultPath), new File(pdfWorkFolderPathName + File.separator + reportTitle + ".pdf"));
					downloadPath = "reporting/temp/export/" + reportTitle + "_" + DateUtil.getTodayDate("ddMMyyyy_HHmmss") + ".pdf";
				}
				
				Logger.getLogger(ReportGenerationManager.class).debug("download path [" + downloadPath + "]");
						
				// move to export folder if send email later is selected
				if ("notify_by_email".equals(userAction)) {
					fileHandler.createFolder("reporting/temp/export/");
					fileHandler.copyFile(new File(resultPath), new File(downloadPath));
				}
				
				// Buffer files are removed only after the PDFs and any email copy are in place.
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
				
				// save export status
				dao.markExportFailed(folderName, 2);
				
				// save export statistics
				if (dao.getExportTimeUsed(reportStatId) > 0) {
					dao.updateExportStatistics(reportStatId, Calendar.getInstance().getTimeInMillis()-startTime);
				} else {
					dao.saveExportStatistics(reportStatId, Calendar.getInstance().getTimeInMillis()-startTime);
				}
			} else {
				// return has file created by another thread
				reportFilePathName = findCachedReport(folderName, reportTitle, ".pdf");
				if (reportFilePathName != null) return reportFilePathName;
				
				return null;
			}
		} catch (IOException e) {
			Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when writing to pdf file", e);
			abandonPdfExport(writer, startedFolderName);

			return null;
		} catch (Exception e) {
			Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when generating report.", e);
			abandonPdfExport(writer, startedFolderName);

			return null;
		}
		
		return resultPath;
	}

	/**
	 * Returns the data type of each report column in column order; the metadata array must be at
	 * least as long as the column names.
	 */
	int[] getColumnDataTypes() {
		int[] colDateTypes = new int[report.getColumnNames().length];
		for (int i = 0; i < colDateTypes.length; i++) {
			colDateTypes[i] = report.getColumnMetadata()[i].getDataType();
		}
		
		return colDateTypes;
	}
	
	/**
	 * Returns the per-column total flags in the same order; they feed the grand total query and
	 * the DAO call that parses its result.
	 */
	private boolean[] getColumnTotalFlags() {
		boolean[] colTotals = new boolean[report.getColumnNames().length];
		for (int i = 0; i < colTotals.length; i++) {
			colTotals[i] = report.getColumnMetadata()[i].isHasTotal();
		}
		
		return colTotals;
	}

	/**
	 * Reads one detail page for a clicked cell at the standard page size; null filters make
	 * readPageWithFilters rebuild the drill-down filters from allDataRow.
	 */
	Vector<String[]> readPage(int startPage, int shift, int actualDataCount, String[] allDataRow, PageInfoBean pageInforBean, String cellNo) {
		return readPageWithFilters(startPage, shift, actualDataCount, allDataRow, pageInforBean, null, Constants.REPORTING.RECORDS_PER_PAGE, cellNo);
	}
	
	/**
	 * Prefers a .zip over the single-file suffix and ignores empty files; the prefix
	 * reporting/temp/csv/5/Sales checks Sales.zip, then Sales.csv.
	 */
	private String findExistingFile(String prefixFileNameWithPath, String suffix) {
		String[] extendsion = {".zip", suffix};
		
		File file = null;
		for (int i = 0; i < extendsion.length; i++) {
			file = new File(prefixFileNameWithPath + extendsion[i]);
			
			if (file.exists() && file.length() > 0) {
				return prefixFileNameWithPath + extendsion[i];
			}
		}
		
		return null;
	}
	
	/**
	 * The processor returns a vector holding page info, column headers and rows at indexes 0, 1
	 * and 2. Headers and page info are kept in fields for getColumnHeaders and getPageInfo, and
	 * only the rows are returned. A null result leaves both fields unchanged.
	 */
	private Vector<String[]> readPageWithFilters(int startPage, int shift, int actualDataCount, String[] allDataRow, PageInfoBean pageInforBean, List<ReportDataFilter> allDataFilters, int rowsPerPage, String cellNo) {
		DetailReadProcessor processor = new DetailReadProcessor(rowsPerPage);
		
		int colIndex = parseColumnIndex(cellNo);
		
		// Runs before the read so the dynamic filters carry the parent row's values.
		List<ReportFilterMetadata> fixedFilters = applyFixedFilterValues(allDataRow, colIndex);
		
		// result holds the page info, the column headers and the page rows
		Vector data = processor.readDetailPage(startPage, shift, actualDataCount, pageInforBean, report, allDataFilters == null ? filterDataByDrillDown(allDataRow, colIndex) : allDataFilters, fixedFilters);
		if (data == null) return null;
		
		columnHeaders = (String[]) data.get(1);
		pageInfo = (PageInfoBean) data.get(0);
		
		return (Vector<String[]>) data.get(2);
	}

	private List<ReportFilterMetadata> applyFixedFilterValues(String[] allDataRow, int colIndex) {
		String[] fixedFilterValues = null;
		List<ReportFilterMetadata> filters = report.getColumnMetadata()[colIndex].getDrillDownMetadata().getFilterMetadata();
		for (int j = 0; j < filters.size(); j++) {
			ReportFilterMetadata filter = filters.get(j);
			if (filter.getDynamicColumnValue() != -1) {
				// from parent report, setup fixed filter for the UI filters
				fixedFilterValues = allDataRow[j].split("<@LRS@>");
				filter.setFixedColumnValues(fixedFilterValues);
			}
		}
		return filters;
	}

	/**
	 * Cell ids are "row-column" as built by getDrillDownCells, so "4-2" gives 2; an id without a
	 * dash throws ArrayIndexOutOfBoundsException and a non-numeric column throws
	 * NumberFormatException.
	 */
	int parseColumnIndex(String cellNo) {
		return Integer.parseInt(cellNo.split("-")[1]);
	}
	
	/**
	 * Exports every detail record behind one clicked cell. Filters are built once from allDataRow,
	 * and pages of 1000 are read through readPageWithFilters. The header row is written after the
	 * first read has set columnHeaders, and the loop stops at the first empty page. Caching,
	 * status and result paths follow exportCsv, with cellNo as one more folder level.
	 */
	String exportCsvRecords(String reportId, String[] allDataRow, int actualDataCount, ReportParam param, String cellNo, String drillDownCell, String exportName, String userAction) {
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		String resultPath = null;
		DelimitedTextFileWriter writer = null;
		int pageNo;
		List<ReportDataFilter> allDataFilters;
		Vector<String[]> pageRows;
		
		// Example: reportId "5", drillDownCell "9" and cellNo "4-2" give
		// reporting/temp/csv/5/9/4-2.
		final String csvWorkFolderPathName = "reporting/temp/csv/" + reportId + (drillDownCell == null ? "" : File.separator + drillDownCell) + File.separator + cellNo;
		final String exportFolderPathName = csvWorkFolderPathName + File.separator + "CSV Reports";
		
		if (!isInsideFolder("reporting/temp/csv", csvWorkFolderPathName)
				|| !isInsideFolder(exportFolderPathName, exportFolderPathName + File.separator + exportName)
				|| !isInsideFolder("reporting/temp/export", "reporting/temp/export/" + exportName)) {
			Logger.getLogger(ReportGenerationManager.class).error("Invalid export path for report [" + exportName + "]");
			
			return null;
		}
		
		// buffer the report content to storage folder
		String folderName = buildReportPath(reportId, cellNo, drillDownCell, "csv").replaceAll("\\" + File.separator, "/");
			
		// if report has already existed, return it.
		String reportFilePathName = findCachedReport(folderName, exportName, ".csv");
		// buildReportPath puts drillDownCell before cellNo, so the key csv/5/9/4-2 matches the
		// work folder.
		if (reportFilePathName != null) return reportFilePathName;
		
		// if report is not existed and not being generated, generate it
		allDataFilters = filterDataByDrillDown(allDataRow, parseColumnIndex(cellNo));

		// The data filter search just above runs even when this check then sends the call to the
		// other-thread branch.
		if (!isReportReady(folderName)) {
			// stop if a previous export took longer than the allowed wait time
			if (!"proceed_to_export".equals(userAction) && !"notify_by_email".equals(userAction) && dao.getExportTimeUsed(actualDataCount) > Constants.REPORT_GENERATION_WAIT_TIME) {
				// In this method the time statistics are read and stored under actualDataCount.
				setExportLargeRecords(true);
				
				return null;
			}
			
			// calculate total page number
			int totalPage = actualDataCount / 1000;
			// Pages needed, rounded up: 2500 records give 2 full pages plus 1, so 3.
			if (actualDataCount % 1000 > 0) totalPage++;
			
			// save export status
			dao.saveExportStatus(Integer.parseInt(reportId), folderName, 1);
			
			FileHandler fileHandler = new FileHandler();
			fileHandler.createFolder(exportFolderPathName);
			
			try {
				writer = new DelimitedTextFileWriter(",", 65000, actualDataCount, exportFolderPathName, exportName, ".csv");
				
				// buffer page content for each page
				for (pageNo = 1; pageNo <= totalPage; pageNo++) {
					// The first call passes (1, 1); every later page n passes (n-1, n), so page 3
					// passes 2 and 3.
					pageRows = readPageWithFilters(pageNo == 1 ? pageNo : pageNo - 1, pageNo, actualDataCount, allDataRow, pageInfo, allDataFilters, 1000, cellNo);
					
					// Headers are written only after the first read, because that read is what
					// sets columnHeaders.
					if (pageNo == 1) {
						writer.writeRow(getColumnHeaders());
					}
	
					if(pageRows != null && pageRows.size() > 0) {
						writer.writeRows(pageRows);
					} else { 
						break;
					}
				}
			} catch (Exception e) {
				Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when using DelimitedTextFileWriter", e);
				dao.markExportFailed(folderName, 2);
				
				return null;
			} finally {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
			
			// The extension is appended once the zip-or-single choice is known.
			downloadPath = "reporting/temp/export/" + exportName + "_" + DateUtil.getTodayDate("ddMMyyyy_HHmmss");
			
			if (writer.getTotalFiles() > 1) {
				FolderZipper zipper = new FolderZipper();
				
				String zipFilePathName = csvWorkFolderPathName + File.separator + exportName + ".zip";
				zipper.zip(exportFolderPathName, zipFilePathName);
				
				resultPath = zipFilePathName;
				downloadPath += ".zip";
			} else {
				resultPath = exportFolderPathName + File.separator + exportName + ".csv";
				fileHandler.copyFile(new File(resultPath), new File(csvWorkFolderPathName + File.separator + exportName + ".csv"));
				downloadPath += ".csv";
			}
			
			// save export status
			dao.markExportFailed(folderName, 2);
			
			// save export statistics
			if (dao.getExportTimeUsed(actualDataCount) > 0) {
				dao.updateExportStatistics(actualDataCount, Calendar.getInstance().getTimeInMillis()-startTime);
			} else {
				dao.saveExportStatistics(actualDataCount, Calendar.getInstance().getTimeInMillis()-startTime);
			}
			
			// if user choose to export into temp folder
			if ("notify_by_email".equals(userAction)) {
				fileHandler.createFolder("reporting/temp/export/");
				
				fileHandler.copyFile(new File(resultPath), new File(downloadPath));
			}
		} else {
			// return has file created by another thread
			reportFilePathName = findCachedReport(folderName, exportName, ".csv");
			if (reportFilePathName != null) return reportFilePathName;
			
			return null;
		}
		
		return resultPath;
	}	
	
	/**
	 * Joins prefix, report id, then drillDownCell and cellNo when non-empty, using the platform
	 * separator; ("5", "4-2", "9", "pdf") gives pdf/5/9/4-2.
	 */
	private String buildReportPath(String reportId, String cellNo, String drillDownCell, String prefixDirectory) {
		return prefixDirectory + File.separator + reportId + (drillDownCell == null || "".equals(drillDownCell) ? "" : (File.separator + drillDownCell)) + (cellNo == null || "".equals(cellNo) ? "" : File.separator + cellNo);
	}
	
	/**
	 * Both paths are made canonical, resolving "." and "..". The target must equal the base or sit
	 * beneath it; the added separator keeps reporting/temp/csv2 from counting as inside
	 * reporting/temp/csv. A path that cannot be resolved counts as outside.
	 */
	private static boolean isInsideFolder(String baseFolderPathName, String pathName) {
		try {
			String base = new File(baseFolderPathName).getCanonicalPath();
			String target = new File(pathName).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * May block while another thread's export of the same key is in progress; returns the zip or
	 * single file under reporting/temp/<key>/<exportName>, or null when the key is not done or no
	 * non-empty file exists.
	 */
	private String findCachedReport(String folderName, String exportName, String suffix) {
		// return report cache if existed
		if (isReportReady(folderName)) {
			return findExistingFile("reporting/temp/" + folderName + File.separator + exportName, suffix);
		}
		
		return null;
	}

	String exportPdfRecords(String reportId, String[] allDataRow, int actualDataCount, ReportParam param, String cellNo, String drillDownCell, String fileName, String userAction) {
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		DelimitedTextFileWriter writer = null;
		List<ReportDataFilter> allDataFilters;
		Vector<String[]> pageRows;
		final String pdfWorkFolderPathName = "reporting/temp/pdf/" + reportId + (drillDownCell == null ? "" : File.separator + drillDownCell) + File.separator + cellNo;
		final String exportFolderPathName = pdfWorkFolderPathName + File.separator + "PDF Reports";
		
		if (!isInsideFolder("reporting/temp/pdf", pdfWorkFolderPathName)
				|| !isInsideFolder(exportFolderPathName, exportFolderPathName + File.separator + fileName)
				|| !isInsideFolder("reporting/temp/export", "reporting/temp/export/" + fileName)) {
			Logger.getLogger(ReportGenerationManager.class).error("Invalid export path for report [" + fileName + "]");
			
			return null;
		}
		
		// buffer the report content to storage folder
		String folderName = buildReportPath(reportId, cellNo, drillDownCell, "pdf").replaceAll("\\" + File.separator, "/");
		
		// if report has already existed, return it.
		String reportFilePathName = findCachedReport(folderName, fileName, ".pdf");
		if (reportFilePathName != null) return reportFilePathName;

		if (!isReportReady(folderName)) {
			// stop if a previous export took longer than the allowed wait time
			if (!"proceed_to_export".equals(userAction) && !"notify_by_email".equals(userAction) && dao.getExportTimeUsed(actualDataCount) > Constants.REPORT_GENERATION_WAIT_TIME) {
				setExportLargeRecords(true);
				return null;
			}
			
			// get drill down data filters
			allDataFilters = filterDataByDrillDown(allDataRow, parseColumnIndex(cellNo));
			
			// Counts the rows actually buffered; it is only logged.
			long actualRecordCnt = 0;

			// save export status
			dao.saveExportStatus(Integer.parseInt(reportId), folderName, 1);
			
			FileHandler fileHandler = new FileHandler();
			fileHandler.createFolder(exportFolderPathName);
			
			// write content to buffer file
			int totalPage = actualDataCount / 1000;
			if (actualDataCount % 1000 > 0) totalPage++;
			
			Logger.getLogger(ReportGenerationManager.class).debug("total page [" + totalPage + "]");
			
			int pageNo;
			try {
				// buffer string content to file
				writer = new DelimitedTextFileWriter("<@LRD@>", 65000, actualDataCount, pdfWorkFolderPathName, "JRMemoryToFile", ".txt");
				
				// buffer page content for each page
				for (pageNo = 1; pageNo <= totalPage; pageNo++) {
					pageRows = readPageWithFilters(pageNo == 1 ? pageNo : pageNo - 1, pageNo, actualDataCount, allDataRow, pageInfo, allDataFilters, 1000, cellNo);
					
					if(pageRows != null && pageRows.size() > 0) {
						actualRecordCnt += pageRows.size();
						
						writer.writeRows(pageRows);
					} else { 
						break;
					}
				}
			} catch (Exception e) {
				Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when using DelimitedTextFileWriter", e);
				dao.markExportFailed(folderName, 2);
				
				return null;
			} finally {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}

			Logger.getLogger(ReportGenerationManager.class).debug("total lines " + actualRecordCnt);
		
			DateUtil dateUtil = new DateUtil();
				
			String runFolderPath = Constants.INSTALLATION_PATH.replaceAll("\\" + File.separator, "/");
			String runFolderPathTemp = runFolderPath + "/";
			String frontPageImagePath = runFolderPathTemp + "images/reporting";
			
			// pass extra information to jasper report
			Map params = new HashMap();
			params.put("FRONTPAGE_IMAGE_PATH", frontPageImagePath + "/cover_lr.jpg");
			params.put("REPORT_NAME", fileName);
	    	params.put("DEVICE_LIST", new DeviceManager().findDevicesByIds(param.getDeviceId()));
	    	params.put("TIME_GENERATED", DateUtil.getTodayDate("dd-MM-yyyy HH:mm:ss"));
	    	params.put("DATE_FROM", dateUtil.formatDate(param.getDateFrom(), "dd-MM-yyyy"));
	    	params.put("DATE_TO", dateUtil.formatDate(param.getDateTo(), "dd-MM-yyyy"));
	    	
	    	int charRowCount = fileName.length() / 56;
	    	if (fileName.length() % 56 > 0) charRowCount++;
	    	params.put("REPORT_NAME_LINE_COUNT", String.valueOf(charRowCount));
	    	
	    	// retrieve all columns
			String[] reportColumns = getColumnHeaders();
	    	// Headers come from the detail reads in the loop above, so at least one page must have
	    	// been read by this instance.
	    	params.put("COLUMN_COUNT", String.valueOf(reportColumns.length));
			for (int i = 0; i < reportColumns.length; i++) {
	    		params.put("HEADER_" + i, reportColumns[i]);
	    	}
			
			// retrieve all files created previously
			File[] files = new File(runFolderPathTemp + pdfWorkFolderPathName).listFiles(new StartWithFilenameFilter("JRMemoryToFile"));
	
			JasperPrint jPrint = null;
			ReportDataSource ds = null;
			JRPdfExporter jExporter = null;
			
			// mkdirs runs only if the folder is missing; its canonical path is then used both for
			// output names and for zipping.
			File pdfFolder = new File(exportFolderPathName);
			if (!pdfFolder.exists()) pdfFolder.mkdirs();
			
			String absolutePdfFolderPath = null;
			try {
				absolutePdfFolderPath = pdfFolder.getCanonicalPath();
				for (int i = 0; i < files.length; i++) {
					ds = new ReportDataSource(files[i].getCanonicalPath());
					jPrint = JasperFillManager.fillReport(runFolderPathTemp + "reporting/template/DetailReport.jasper", params, ds);
		
					jExporter = new JRPdfExporter();
					jExporter.setParameter(JRExporterParameter.JASPER_PRINT, jPrint);
					
					String filenameSuffix = files[i].getName().substring("JRMemoryToFile".length(), files[i].getName().indexOf(".txt"));
					
					Logger.getLogger(ReportGenerationManager.class).debug(absolutePdfFolderPath + File.separator + fileName + filenameSuffix + ".pdf");
					
					String pdfFilePathName;
					if (files.length == 1) {
						pdfFilePathName = absolutePdfFolderPath + File.separator + fileName + ".pdf";
					} else {
						pdfFilePathName = absolutePdfFolderPath + File.separator + fileName + filenameSuffix + ".pdf";
					}
					jExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, pdfFilePathName);
					jExporter.exportReport();
				}
			} catch (FileNotFoundException fnfEx) {
				Logger.getLogger(ReportGenerationManager.class).error("File [" + runFolderPathTemp + absolutePdfFolderPath + File.separator + "JRMemoryToFile" + ".txt" + "].", fnfEx);
				dao.markExportFailed(folderName, 2);

				return null;
			} catch (JRException jrEx){
				Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when generating pdf file.", jrEx);
				dao.markExportFailed(folderName, 2);

				return null;
			} catch (IOException ioEx){
				Logger.getLogger(ReportGenerationManager.class).error("IOException occurred when generating pdf file.", ioEx);
				dao.markExportFailed(folderName, 2);

				return null;
			} catch (Exception e){
				Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when generating pdf file.", e);
				dao.markExportFailed(folderName, 2);

				return null;
			}

			downloadPath = "reporting/temp/export/" + fileName + "_" + DateUtil.getTodayDate("ddMMyyyy_HHmmss");
			
			// zip up the folder
			String zipFilePathName = null;
			if (writer.getTotalFiles() > 1) {
				FolderZipper zipper = new FolderZipper();
				
				zipFilePathName = pdfWorkFolderPathName + File.separator + fileName + ".zip";
				zipper.zip(absolutePdfFolderPath, zipFilePathName);
				
				reportFilePathName = zipFilePathName;
				downloadPath += ".zip";
			} else {
				reportFilePathName = absolutePdfFolderPath + File.separator + fileName + ".pdf";
				fileHandler.copyFile(new File(reportFilePathName), new File(pdfWorkFolderPathName + File.separator + fileName + ".pdf"));
				
				downloadPath += ".pdf";
			}
			
			// move to export folder if send email later is selected
			if ("notify_by_email".equals(userAction)) {
				fileHandler.createFolder("reporting/temp/export/");
				
				fileHandler.copyFile(new File(reportFilePathName), new File(downloadPath));
			}

			// delete tmp files
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			
			// save export status
			dao.markExportFailed(folderName, 2);
			
			// save export statistics
			if (dao.getExportTimeUsed(actualDataCount) > 0) {
				dao.updateExportStatistics(actualDataCount, Calendar.getInstance().getTimeInMillis()-startTime);
			} else {
				dao.saveExportStatistics(actualDataCount, Calendar.getInstance().getTimeInMillis()-startTime);
			}
		} else {
			// return has file created by another thread
			reportFilePathName = findCachedReport(folderName, fileName, ".pdf");
			if (reportFilePathName != null) return reportFilePathName;
			
			return null;
		}
		
		return reportFilePathName;
	}
	
	/**
	 * Returns the headers from the last readPageWithFilters call; null before any detail read.
	 */
	String[] getColumnHeaders() {
		return columnHeaders;
	}
	
	PageInfoBean getPageInfo() {
		return pageInfo;
	}

	/**
	 * Rebuilds reportRows from one page, converting each row by column type. Every totalled column
	 * is summed as a long from the raw query value, so those values must parse as integers. For
	 * example, "3" and "4" give a total cell of "7". When any column is totalled, a page total row
	 * and then a grand total row are appended.
	 */
	private void loadRows(List<String[]> queryData) {
		String[] rowData = null;
		ColumnMetadata[] colMetadatas = report.getColumnMetadata();

		reportRows = new ArrayList<String[]>(queryData.size());
		
		Map<Integer, Long> totals = new Hashtable<Integer, Long>();
		Long colTotal = null;
		for (int i = 0; i < queryData.size(); i++) {
			rowData = queryData.get(i);
			
			addRow(rowData, colMetadatas);
			
			for (int j = 0; j < colMetadatas.length; j++) {
				if (colMetadatas[j].isHasTotal()) {
					hasTotal = true;
					
					colTotal = totals.get(new Integer(j));
					if (colTotal != null) {
						colTotal = colTotal + Long.parseLong(rowData[j]);
					} else {
						colTotal = Long.parseLong(rowData[j]);
					}
					
					totals.put(new Integer(j), colTotal);
				}
			}
			
		}
		
		if (hasTotal) {
			addTotalRow(totals, colMetadatas);
			
			boolean[] columnTotals = getColumnTotalFlags();
			
			// The grand total covers the whole table, not only this page, and applies
			// drillDownFilters when loadDrillDownData has set them.
			addTotalRow(dao.queryGrandTotals(report.getReaderMetadata().buildGrandTotalQuery(tableName, columnTotals, drillDownFilters), columnTotals), colMetadatas);
		}
	}
	
	/**
	 * Puts each column's sum at its index; keys past the row length are skipped, and columns
	 * without totals stay null until addRow turns them into empty strings.
	 */
	private void addTotalRow(Map<Integer, Long> totalsRow, ColumnMetadata[] colMetadatas) {
		String[] rowData = new String[colMetadatas.length];
		
		Integer key = new Integer(0);
		Iterator<Integer> keyIt = totalsRow.keySet().iterator();
		while (keyIt.hasNext()) {
			key = keyIt.next();
			
			if (key.intValue() < rowData.length) {
				rowData[key.intValue()] = String.valueOf(totalsRow.get(key));
			}
		}
		
		addRow(rowData, colMetadatas);
	}
	
	/**
	 * Converts each cell through DataConverterUtil by its column's data type and appends the row;
	 * the loop runs over the metadata count, so rowData needs at least that many cells.
	 */
	private void addRow(String[] rowData, ColumnMetadata[] colMetadatas) {
		String[] convertedRow = new String[rowData.length];
		DataConverterUtil converter = new DataConverterUtil();

		for (int j = 0; j < colMetadatas.length; j++) {
			if (rowData[j] != null) {
				convertedRow[j] = converter.convert(rowData[j], colMetadatas[j].getDataType());
			} else {
				// replace null value with empty string
				convertedRow[j] = "";
			}
		}
		
		reportRows.add(convertedRow);
	}

	/**
	 * Draws one PNG per chart generator from the current reportRows, named chart_0.png,
	 * chart_1.png and so on in generator order. Files go under reporting/temp/chart/<reportId>,
	 * plus subFolder when one is given. Existing files are reused rather than redrawn, and
	 * failures are only logged.
	 */
	void generateCharts(String subFolder) {
		List<String[]> chartRows = null;
		
		// generate charts
		FileHandler fileHandler = new FileHandler();
		int i = 0;
		
		try {
			String chartFolder;
			if (subFolder != null) {
				chartFolder = "reporting/temp/chart/" + String.valueOf(reportId) + File.separator + subFolder;
			} else {
				chartFolder = "reporting/temp/chart/" + String.valueOf(reportId);
			}
			
			fileHandler.createFolder(chartFolder);
			
			// Top-N reports chart at most the first TOP_N rows.
			if (report.isHasTopN()) {
				if (reportRows.size() > Constants.REPORTING.TOP_N) {
					chartRows = reportRows.subList(0, Constants.REPORTING.TOP_N);
				} else {
					chartRows = reportRows;
				}
			} else {
				chartRows = reportRows;
			}
			
			// clear empty data
			int emptyDataCount = 0;
			String[] aRow = null;
			// Counts rows with an empty first cell anywhere in the list, then cuts that many rows
			// from the end; the page total row from loadRows has an empty first cell unless column
			// 0 is totalled.
			for (int j = chartRows.size()-1; j >= 0; j--) {
				aRow = chartRows.get(j);
				if (aRow[0] == null || "".equals(aRow[0])) {
					emptyDataCount++;
				}
			}
			
			chartRows = chartRows.subList(0, chartRows.size() - emptyDataCount);
			
			String chartPathAndFileName;
			for (ReportChartGenerator chartGenerator : report.getChartGenerator()) {
				chartPathAndFileName = "chart_" + i + ".png"; 
				
				File newChart = new File(chartFolder, chartPathAndFileName);
				if (!newChart.exists()) {
					chartGenerator.generateChart(newChart, chartRows);
				}
				i++;
			}
		} catch (Exception e) {
			Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when generating charts, aborting report generation now.", e);
		}
	}
	
	/**
	 * Maps each cell id "row-column" to its shown value, then <@@>, then the argument list for its
	 * drill-down link. Type 0 gives the type, the escaped filter value, the row's total and the
	 * cell id; type 1 adds the target report id. Other cells keep an empty list, and rows past
	 * queryRows (the total rows) map to their value with no <@@>.
	 */
	Map<String, String> getDrillDownCells() {
		Map<String, String> cells = new HashMap<String, String>();
		String[] queryRow, reportRow, convertedRow;
		
		int drillDownType;
		List<ReportFilterMetadata> filterMetas;
		DrillDownMetadata ddMetadata;
		String filterValue, drillDown, compositeReportId;
		
		ColumnMetadata[] colMeta = report.getColumnMetadata();

		for (int i = 0; i < queryRows.size(); i++) {
			queryRow = queryRows.get(i);
			reportRow = reportRows.get(i);
			
			// build link and filter value
			for (int j = 0; j < colMeta.length; j++) {
				ddMetadata = colMeta[j].getDrillDownMetadata();
				drillDown = "";
				if (ddMetadata != null) {
					filterMetas = ddMetadata.getFilterMetadata();
					filterValue = buildFilterValue(filterMetas, queryRow);
					
					if (ddMetadata.getDrillDownType() == 0) {
						drillDownType = ddMetadata.getDrillDownType();
	
						// For row 0, column 2 this gives a value such as 0, 'a', 12, '0-2';
						// escapeJavaScript keeps quotes and backslashes in the filter value inside
						// its quoted argument.
						drillDown = drillDownType + ", '" + StringEscapeUtils.escapeJavaScript(filterValue) + "', " + queryRow[ddMetadata.getTotalIndex()] + ", '" + i + "-" + j + "'";
					} else if (ddMetadata.getDrillDownType() == 1) {
						drillDownType = ddMetadata.getDrillDownType();
						compositeReportId = String.valueOf(ddMetadata.getReportId());

						drillDown = drillDownType + ", '" + StringEscapeUtils.escapeJavaScript(filterValue) + "', " + queryRow[ddMetadata.getTotalIndex()] + ", '" + i + "-" + j + "', '" + compositeReportId + "'";
					}
				}
				cells.put(i + "-" + j, reportRow[j] + "<@@>" + drillDown);
			}
		}

		// add extra row with empty link and filter value
		int gap = reportRows.size() - queryRows.size();
		// With totals the gap is 2, the page total and grand total rows.
		for (int k = 0; k < gap; k++) {
			int q = k + queryRows.size(); 
			convertedRow = reportRows.get(q);
		
			for (int l = 0; l < colMeta.length; l++) {
				cells.put(q + "-" + l, convertedRow[l] == null ? "" : convertedRow[l]);
			}
		}

		return cells;
	}
	
	private String buildFilterValue(List<ReportFilterMetadata> filterMetas, String[] queryRow) {
		StringBuffer buffer = new StringBuffer();
		String[] fixedValues = null;
		int dynamicColValue = -1;
		
		if (filterMetas != null) {
			for (int ii = 0; ii < filterMetas.size(); ii++) {
				if (ii > 0) {
					buffer.append("<@LR@>");
				}
				
				ReportFilterMetadata filterMeta = filterMetas.get(ii);
				if ((fixedValues = filterMeta.getFixedColumnValues()) != null) {
					for (int k = 0; k < fixedValues.length; k++) {
						if (k > 0) {
							buffer.append("<@LRS@>");
						}
						buffer.append(fixedValues[k]);
					}
				} else if ((dynamicColValue = filterMeta.getDynamicColumnValue()) != -1) {
					buffer.append(queryRow[dynamicColValue].replaceAll("\\\\", "\\\\\\\\"));
				}
			}
		}
		
		return buffer.toString();
	}

	/**
	 * Queries one page of the report table and stamps the access time for reportId. reportRows is
	 * rebuilt when rows come back and left as it was on a null result.
	 */
	void loadData(int offset, int shift) {
		String query = report.getReaderMetadata().buildQuery(tableName, offset, shift, null);
		
		queryRows = dao.queryRows(query);
		
		// update access timestamp
		dao.updateAccessTimestamp(reportId, DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
		
		if (queryRows != null) {
			loadRows(queryRows);
		}
	}
	
	void loadDrillDownData(int offset, int shift, String cellNo) {
		String query;
		// Reset on each call so filters from an earlier cell do not carry over.
		drillDownFilters = new LinkedHashMap<String, String[]>();
		
		// get the previous report meta data
		Report previousReport = ReportReaderConstant.getInstance().getReport(report.getParentId());
		
		ColumnMetadata colMeta = previousReport.getColumnMetadata()[parseColumnIndex(cellNo)];
		// Missing metadata returns early, leaving queryRows and reportRows as they were.
		if (colMeta == null) {
			Logger.getLogger(ReportGenerationManager.class).warn("column metadata is null for column [" + parseColumnIndex(cellNo) + "]");
			
			return;
		}
		
		DrillDownMetadata drillDownMeta = colMeta.getDrillDownMetadata();
		if (drillDownMeta == null) {
			Logger.getLogger(ReportGenerationManager.class).warn("drill down meta is null");
			
			return;
		}
		
		List<ReportFilterMetadata> reportFilterMetas = drillDownMeta.getFilterMetadata();

		// get ui filter index
		int[] uiFilterIndex = colMeta.getUiFilterIndex();
		
		// Without a filter value the query runs unfiltered and drillDownFilters stays empty.
		if (param != null && param.getFilterValue() != null) {
			// apply filters to retrieve the required record set
			String[] filterValues = param.getFilterValue().split("<@LR@>");
			
			String[] selectedOptions;
			for (int i = 0; i < reportFilterMetas.size(); i++) {
				selectedOptions = filterValues[i].split("<@LRS@>");
				
				drillDownFilters.put(String.valueOf(uiFilterIndex[i]), selectedOptions);
			}
		
			query = report.getReaderMetadata().buildQuery(tableName, offset, shift, drillDownFilters);
		} else {
			query = report.getReaderMetadata().buildQuery(tableName, offset, shift, null);
		}
		Logger.getLogger(ReportGenerationManager.class).warn("query statement [" + query + "]");
		
		queryRows = dao.queryRows(query);
		
		// update access timestamp
		dao.updateAccessTimestamp(reportId, DateUtil.getTodayDate("yyyy-MM-dd HH:mm:ss"));
	
		if (queryRows != null) {
			loadRows(queryRows);
		}
	}
	
	/**
	 * Also caches the filters in dataFilters for isReportGenerated and generateReport; true means
	 * at least one device path had a matching non-empty report file.
	 */
	boolean isDataAvailable() {
		dataFilters = findDataFilters();
		if (dataFilters != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * Looks up an existing master row by report id and filter sets. When one is found, reportId
	 * and the table name are set and the table status is checked. Status 1 polls every 500 ms
	 * until it changes, 2 means ready, and any other status returns false. An id of zero or below
	 * means no table exists.
	 */
	boolean isReportGenerated() {
		collectFilterSets();
		
		// check if report has been generated
		reportId = dao.findReportMasterId(report.getId(), filterSets);
		if (getReportId() > 0) {
			updateTableName();
			
			// check table status, wait if table is in progress
			int tableStatus = dao.getReportTableStatus(getReportId());
			
			switch (tableStatus) {
				case 1:
					// report is still in progress, waiting for it
					do {
						try {
							Logger.getLogger(ReportGenerationManager.class).warn("Thread going to wait 500 milisecond for in progress table [" + tableName + "]");
							// An interruption is swallowed, so polling continues until the status
							// changes.
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						
						tableStatus = dao.getReportTableStatus(getReportId());
					} while (tableStatus == 1);
					if (tableStatus != 2) return false;
					
					if (tableStatus == 2) {
						return true;
					}
					
					break;
				case 2:
					break;
				default: 
					return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the export status of the key: 2 returns true at once, 1 polls every 500 ms until it
	 * changes, and any other value returns false.
	 */
	boolean isReportReady(String folderPath) {
		String folderName = folderPath.replaceAll("\\" + File.separator, "/");
		
		int exportStatus = dao.getExportStatus(folderName);
		switch (exportStatus) {
			case 1:
				// report is still in progress, waiting for it
				do {
					try {
						Logger.getLogger(ReportGenerationManager.class).warn("Thread going to wait 500 milisecond for in progress exported report at path [" + folderName + "]");
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					
					exportStatus = dao.getExportStatus(folderName);
				} while (exportStatus == 1);

				if (exportStatus == 2) {
					return true;
				}
				
				break;
			case 2:
				return true;
			default:
				return false;
		}
		
		return true;
	}
	
	/**
	 * Creates a new master row from filterSets, so collectFilterSets must already have run through
	 * isReportGenerated. It then builds the table from the data filters and param's date range. On
	 * failure incomplete reports are dropped and the exception is rethrown.
	 */
	void generateReport() throws Exception {
		// create new report
		reportId = dao.createReportMaster(report.getId(), filterSets);
		
		updateTableName();
		
		ReportGenerator rptGen = new ReportGenerator(tableName, report, dataFilters, new Date[] {param.getDateFrom(), param.getDateTo()});
		try {
			// Once the table is built it is marked status 2, with a record count that
			// getTotalRecords takes from the new table name and caches.
			rptGen.generateReport();
			
			// set status as completed
			dao.updateTableStatus(reportId, getTotalRecords(), 2);
		} catch (Exception e) {
			dao.dropIncompleteReports(1);
			
			throw e;
		}
	}
	
	private void abandonPdfExport(DelimitedTextFileWriter writer, String startedFolderName) {
		if (writer != null) {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}
		if (startedFolderName != null) {
			dao.markExportFailed(startedFolderName, 2);
		}
	}
	
	private void updateTableName() {
		// Example: reportId 12 and report id 7 give rpt_12_7; with reportId still 0 the name is
		// rpt_0_7.
		tableName = "rpt_" + getReportId() + "_" + report.getId();
	}
	
	/**
	 * Flattens dataFilters into the three lookup sets. Key 15 is optional per filter, while key 0
	 * is read from every filter. Paths are made canonical so one file reached two ways counts
	 * once, and a path that cannot be resolved is logged and left out.
	 */
	private void collectFilterSets() {
		Set<String> deviceIdSet = new HashSet<String>();
		Set<String> classIdSet = new HashSet<String>();
		Set<String> filterPaths = new HashSet<String>();
		
		filterSets = new ArrayList<Set<String>>();
		
		Map filterMap;
		for (int i = 0; i < dataFilters.size(); i++) {
			filterMap = dataFilters.get(i).getFilters();
			if (filterMap.get(15) != null) {
				classIdSet.addAll((Collection)filterMap.get(15));
			}
			deviceIdSet.addAll((Collection)filterMap.get(0));
			
			for (int j = 0; j < dataFilters.get(i).getPath().size(); j++) {
				try {
					filterPaths.add(dataFilters.get(i).getPath().get(j).getCanonicalPath());
				} catch (IOException e) {
					Logger.getLogger(ReportGenerationManager.class).error("Exception with getting canonical path for [" + dataFilters.get(i).getPath().get(j).getAbsolutePath() + "]", e);
				}
			}
		}
		
		filterSets.add(deviceIdSet);
		filterSets.add(classIdSet);
		filterSets.add(filterPaths);
	}

	/**
	 * Walks the date folders between param's dates under each device's <path>/AGGREGATED_REPORT,
	 * looking in the lower-cased category subfolder for names matching buildFileNamePattern. A
	 * path that yields a file becomes a ReportDataFilter with the device value under key 0 and, on
	 * the server or restored path only, the class IDs under key 15. Returns null when nothing
	 * matched.
	 */
	private List<ReportDataFilter> findDataFilters() {
		try {
			// Index 0 holds the server's own aggregated folder and index 1 the restored path, if
			// any; class ID filters apply only to device paths equal to one of them.
			String[] systemUserRestoredPaths = new String[2];
			// use current server path
			systemUserRestoredPaths[0] = new File(".." + File.separator + "AGGREGATED_REPORT").getCanonicalPath();
			
			// use restored path if there is one
			BackupRestoreManager brManager = new BackupRestoreManager();
			String rPath = brManager.getRestoredPath();
			if (rPath != null) {
				systemUserRestoredPaths[1] = rPath;
			}
			
			// get all devices with paths
			Hashtable devices = new DeviceManager().getDevicesByBranchPath(param.getDeviceId());
			if (devices == null) return null;
			
			ReportDataFilter filter = null;
			List classIds = param == null ? null : DataTypeConversionUtil.convertArrayToList(param.getClassId());

			String rptPath = null;
			
			File[] fileList;
			Map filterMap;
			
			Comparator nameLastUnderscore = new LastUnderscoreComparator();
			String fileNamePattern = buildFileNamePattern();
			Pattern p = Pattern.compile(fileNamePattern);
			RegexFilenameFilter rptNameFilenameFilter = new RegexFilenameFilter(p);
			
			boolean isSystemPath = false;
			
			// collect filter data based on devices and date period
			List<ReportDataFilter> genPaths = new ArrayList<ReportDataFilter>();
			ArrayList<File> requiredRptFolders = null;
			List<File> requiredRptFiles = null;
			Iterator deviceIt = devices.keySet().iterator();
			while (deviceIt.hasNext()) {
				filterMap = new HashMap();
				
				isSystemPath = false;
				
				rptPath = (String)deviceIt.next();
				for (int i = 0; i < systemUserRestoredPaths.length; i++) {
					if (systemUserRestoredPaths[i] != null && systemUserRestoredPaths[i].equals(rptPath)) {
						isSystemPath = true;
						break;
					} else {
						isSystemPath = false;
						continue;
					}
				}

				requiredRptFolders = AggregatedFolderTraverseUtil.getDateFolders(new File(rptPath, "AGGREGATED_REPORT"), param.getDateFrom(), param.getDateTo());
				
				requiredRptFiles = new ArrayList<File>();
				for (int i = 0; i < requiredRptFolders.size(); i++) {
					if (report.getCategory() != null) {
						File rptFolder = new File(requiredRptFolders.get(i), report.getCategory().toLowerCase());
						if (!rptFolder.exists() || !rptFolder.isDirectory()) continue;
						
						// add report files in the folder
						fileList = rptFolder.listFiles(rptNameFilenameFilter);
						
						if (fileList.length > 0) {
							// The comparator sorts descending by the text after the last
							// underscore, so fileList[0] has the highest 4-digit suffix; _0010.rpt
							// comes before _0002.rpt.
							if (fileList.length > 1) {
								// sort multiple files and get only the latest report file 
								Arrays.sort(fileList, nameLastUnderscore);
							}
							
							// The size is added even when the chosen file is empty and then not
							// used.
							totalFileSize += fileList[0].length();
							
							if (fileList[0].length() > 0 && !requiredRptFiles.contains(fileList[0])) {
								requiredRptFiles.add(fileList[0]);
							}
						}
					}
				}
				filterMap.put(0, devices.get(rptPath));
				// add class id if it's system path & class IDs is/are provided in UI
				if (isSystemPath && (classIds != null && classIds.size() > 0)) {
					filterMap.put(15, classIds);
				}
				
				if (requiredRptFiles.size() > 0) {
					filter = new ReportDataFilter(requiredRptFiles, filterMap);
					genPaths.add(filter);
				}
			}
			
			long remainderBytes = totalFileSize % 1024;
			totalFileSize = totalFileSize / 1024;
			if (remainderBytes > 0) totalFileSize++;
			
			if (genPaths.size() <= 0) return null;
			
			return genPaths;
		} catch (IOException e) {
			Logger.getLogger(ReportGenerationManager.class).error("Exception occurs when getting " + ".." + File.separator + "AGGREGATED_REPORT" + " canonical path", e);
		}
		
		return null;
	}

	/**
	 * find filtered data for the drill down records 
	 */
	private List<ReportDataFilter> filterDataByDrillDown(String[] allDataRow, int colIndex) {
		// findDataFilters builds new filter objects, which this method narrows and extends with
		// the clicked row's values.
		List<ReportDataFilter> allDataPaths = findDataFilters();
		List<ReportDataFilter> drillDownDataPaths = new ArrayList<ReportDataFilter>();
		
		ReportDataFilter filter = null;
		ArrayList<String>[] filterValues = null;
		List<File> paths = null;
		
		boolean matched = false;
		
		String dateRegex = null;
		Pattern p = null;
		Matcher m = null;
		
		int dateValue = 0;
		String textValue = null;
		int colIndexValue = -1;
		
		List<ReportFilterMetadata> filterMetas = report.getColumnMetadata()[colIndex].getDrillDownMetadata().getFilterMetadata();
		ReportFilterMetadata filterMeta = null;
		
		if (allDataPaths != null) {
			filterValues = new ArrayList[filterMetas.size()];
			// allDataRow is read by filter position. Column index 1002 takes an integer date
			// value, 1003 takes a text value, and any other index takes a list split on <@LRS@>,
			// so "a<@LRS@>b" gives [a, b].
			for (int i = 0; i < filterMetas.size(); i++) {
				filterMeta = (ReportFilterMetadata) filterMetas.get(i);
				colIndexValue = filterMeta.getColumnIndex();
				
				switch (colIndexValue) {
					case 1002:
						dateValue = Integer.parseInt(allDataRow[i]);
						break;
					case 1003:
						textValue = allDataRow[i];
						break;
					default:
						filterValues[i] = new ArrayList<String>();
						
						String[] filterValueArray = allDataRow[i].split("<@LRS@>");
						for (int x = 0; x < filterValueArray.length; x++) {
							filterValues[i].add(filterValueArray[x]);		
						}
						
						break;
				}
			}
			
			if (dateValue > 0 || textValue != null) {
				// A date or text value turns on path matching; the first group of the pattern
				// captures the FOLDER_DATE_PATTERN part of a folder path.
				dateRegex = ".*(" + ReportingConstants.FOLDER_DATE_PATTERN + ").*";
				p = Pattern.compile(dateRegex);
			}
			
			for (int i = 0; i < allDataPaths.size(); i++) {
				boolean allowEmptyPath = false;
				filter = allDataPaths.get(i);
				
				// get the next set of paths
				paths = filter.getPath();
				
				List<File> accpetedPaths = new ArrayList<File>();
				File file = null;
				
				// get the matched path
				for (int j = 0; j < paths.size(); j++) {
					// Matching uses each file's parent folder, and those folders are what get
					// accepted, so a kept filter's paths become folders rather than files.
					file = paths.get(j);

					// get the parent path to compare, instead of the file itself 
					file = file.getParentFile();
					
					// mark the matched flag as false
					matched = false;
					
					if (p == null) {
						// p is null means no date value or text will be used, all paths matched
						matched = true;
					} else {
						try {
							// compare the date part of the folder path
							m = p.matcher(file.getCanonicalPath());
						} catch (IOException e) {
							Logger.getLogger(ReportGenerationManager.class).error("IOException occurred when getting canonical path for " + file.getAbsolutePath() + "]", e);
						}
						
						if (m.matches()) {
							if (dateValue > 0) {
								if (new DateUtil().toDateValue(m.group(1), ReportingConstants.FOLDER_DATE_FORMAT) == dateValue) {
									matched = true;
								}
							} else if (textValue != null && textValue.equals(m.group(1))) {
								matched = true;
							}
						}
					}
					
					if (matched) {
						// add the matched path
						accpetedPaths.add(file);
					}
				}
				
				// A filter whose files all fail the date or text match is left out of the result.
				if (accpetedPaths.size() > 0) {
					// set the matched paths
					filter.setPath(accpetedPaths);
				} else {
					// all paths are removed, the filter is useless.
					allowEmptyPath = true;
				}
				
				// set the drill down filter values
				for (int x = 0; x < filterMetas.size(); x++) {
					// List values go into the filter map under their column index; date and text
					// filters act only through the path matching above.
					colIndexValue = filterMetas.get(x).getColumnIndex();
					
					if (colIndexValue != 1002 && colIndexValue != 1003) {
						filter.getFilters().put(colIndexValue, filterValues[x]);
					}
				}
				
				if (!allowEmptyPath) {
					drillDownDataPaths.add(filter);
				}
			}
		}
		
		return drillDownDataPaths;
	}
	
	/**
	 * Compares the names from the last underscore onward, b against a, so sorting puts the
	 * greatest suffix first.
	 */
	private class LastUnderscoreComparator implements Comparator<File> {
		public int compare(File a, File b) {
			String str1 = a.getName();
			String num1 = str1.substring(str1.lastIndexOf("_"));
			
			String str2 = b.getName();
			String num2 = str2.substring(str2.lastIndexOf("_"));
			
			return num2.compareTo(num1);
		}
	}
	
	/**
	 * Builds the regex for this report's .rpt files: the category, the name of each report column
	 * index, then the names for columns 0 and 15. These are followed by a 17-digit group and a
	 * 4-digit group, all joined by underscores. For example, category C with one column N gives
	 * C_N_<name0>_<name15>_([0-9]{17})_([0-9]{4}).rpt.
	 */
	private String buildFileNamePattern() {
		StringBuffer nameFormatPattern = new StringBuffer();
		
		nameFormatPattern.append(report.getCategory());
		for (int i = 0; i < report.getColumnIndex().length; i++) {
			nameFormatPattern.append("_");
			nameFormatPattern.append(ColumnDefinition.getColumnName(report.getColumnIndex()[i]));
		}
		nameFormatPattern.append("_");
		nameFormatPattern.append(ColumnDefinition.getColumnName(0));
		nameFormatPattern.append("_");
		nameFormatPattern.append(ColumnDefinition.getColumnName(15));
		nameFormatPattern.append("_");
		nameFormatPattern.append("([0-9]{17})");
		nameFormatPattern.append("_");
		nameFormatPattern.append("([0-9]{4})");
		nameFormatPattern.append(".rpt");
		
		return nameFormatPattern.toString();
	}
	
	int getReportId() {
		return reportId;
	}
	
	/**
	 * Counts the whole table once with no drill-down filters and caches the result; tableName must
	 * be set before the first call.
	 */
	public int getTotalRecords() {
		if (totalRecords == -1) {
			String query = report.getReaderMetadata().buildQuery(tableName, -1, -1, null);
			Logger.getLogger(ReportGenerationManager.class).debug("query total rec sql [" + query + "]");
			
			totalRecords = dao.countQueryRecords(query);
		}
		
		return totalRecords;
	}
	
	/**
	 * Size of the last page queried, 0 when that query returned null; the field is refreshed on
	 * every call.
	 */
	public int getDataSize() {
		dataSize = queryRows == null ? 0 : queryRows.size();
		
		return dataSize;
	}
	
	public long getTotalFileSize() {
		return totalFileSize;
	}
	
	/**
	 * drillDownFilters is null until loadDrillDownData runs, which gives an unfiltered count.
	 */
	public int getSubRptTotalRecords() {
		if (subRptTotalRecords == -1) {
			String query = report.getReaderMetadata().buildQuery(tableName, -1, -1, drillDownFilters);
			Logger.getLogger(ReportGenerationManager.class).warn("query total rec sql [" + query + "]");
			
			subRptTotalRecords = dao.countQueryRecords(query);
		}
		
		return subRptTotalRecords;
	}
	
	public String getDownloadPath() {
		return downloadPath;
	}

	public boolean isExportLargeRecords() {
		return exportLargeRecords;
	}

	public void setExportLargeRecords(boolean exportLargeRecords) {
		this.exportLargeRecords = exportLargeRecords;
	}

	public boolean isReportHasTotal() {
		return hasTotal;
	}
	
	/**
	 * Runs the whole pipeline: find data, reuse or generate the report table, load the first page,
	 * then export each requested format with exportAll set so the wait-time guard is skipped.
	 * Returns format -> path for formats that produced a file, an empty table when the first page
	 * has no rows, or null when no data matched or generation failed.
	 */
	public Hashtable<String, String> exportReports(String title, String[] exportFormats) {
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		String resultPath = null;
		Hashtable<String, String> results = null;
		
		// check if new data are available
		if (!isDataAvailable()) {
			Logger.getLogger(ReportGenerationManager.class).warn("No matching data found [Report ID: " + report.getId() + "].");
			
			return null;
		}
		
		boolean reportFound = isReportGenerated();
		SystemStatusDTO systemStat = null;
		
		// if report cannot be retrieved by selected underlying data, try to generate a new report
		if (!reportFound) {
			// get current system status
			systemStat = new SystemStatusManager().getCurrentSystemStatus();

			// The system status captured just before generation is stored with the statistics
			// below, which are saved only for a newly generated table.
			try {
				generateReport();
			} catch (Exception e) {
				Logger.getLogger(ReportGenerationManager.class).error("Exception occurred when preparing data, abort report generation.", e);
				
				return null;
			}
		}

		// populate row data
		loadData(-1, 1000);
		
		// This first page only decides whether anything is exported; exportCsv and exportPdf
		// reload from the start themselves.
		if (getDataSize() > 0) {
			results = new Hashtable<String, String>();
			for (int i = 0; i < exportFormats.length; i++) {
				resultPath = null;
				// A format matches when it occurs within "csv" or "pdf", so both "csv" and "sv"
				// select CSV.
				if ("csv".indexOf(exportFormats[i]) != -1) {
					resultPath = exportCsv(title, null, null, 0, null, true);
				} else if ("pdf".indexOf(exportFormats[i]) != -1) {
					// generate charts for the pdf report
					loadData(-1, 1000);
					generateCharts(null);
					
					// Charts were drawn just before this because the PDF template reads
					// chart_0.png from the chart folder.
					resultPath = exportPdf(title, null, null, 0, null, true);
				}
				
				if (resultPath != null) {
					results.put(exportFormats[i], resultPath);
				}
			}
			
			// save statistics if needed
			if (!reportFound) {
				dao.saveGenerationStatistics(systemStat, Calendar.getInstance().getTimeInMillis() - startTime, this.totalFileSize);
			}
		}
		
		return results;
	}

}
