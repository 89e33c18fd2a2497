package com.lanverix.logradarweb.struts2.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import net.sf.jasperreports.engine.JasperCompileManager;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.ReportingActionDAO;
import com.lanverix.logradarweb.struts2.dto.RptScheduledReporterDTO;
import com.lanverix.logradarweb.struts2.util.DateUtil;
import com.lanverix.reporting.constant.ReportReaderConstant;
import com.lanverix.reporting.core.Report;
import com.lanverix.util.fileio.FileUtil;

/**
 * Start-up and housekeeping of the reports: leftovers of an interrupted run, the Jasper templates,
 * the temp folders of dropped report tables and old exports, and the date ranges of scheduled
 * reports.
 */
public class ReportingManager {
	private static final String[] TEMPLATES = { "MainReport", "DetailReport" };
	private static final String[] TEMP_FOLDERS = { "csv", "pdf", "chart" };

	/** Drops the report tables and exports a stopped run left half made */
	public void resetDataLimits() {
		ReportingActionDAO dao = new ReportingActionDAO();
		dao.dropIncompleteReports(1);
		for (Object path : dao.removeGeneratingReportPaths(1)) {
			FileUtil.removeDirectory(new File("reporting/temp/" + path));
		}
		dao.deleteFailedExports();
	}

	/** Compiles reporting/template/<name>.jrxml (shipped on the class path) into the same path of the run folder */
	public void compileTemplates() throws Exception {
		new File("reporting/template").mkdirs();
		for (String name : TEMPLATES) {
			String path = "reporting/template/" + name;
			InputStream in = ReportingManager.class.getClassLoader().getResourceAsStream(path + ".jrxml");
			OutputStream out = new FileOutputStream(path + ".jasper");
			try {
				JasperCompileManager.compileReportToStream(in, out);
			} finally {
				in.close();
				out.close();
			}
		}
	}

	/** Removes the csv, pdf and chart folders of the given report tables */
	public void cleanTempFolders(ArrayList masterIds) {
		for (int i = 0; masterIds != null && i < masterIds.size(); i++) {
			for (String folder : TEMP_FOLDERS) {
				FileUtil.removeDirectory(new File("reporting/temp/" + folder + "/" + masterIds.get(i)));
			}
		}
	}

	public void cleanupExportFiles() {
		FileUtil.removeDirectory(new File("reporting/temp/export"));
		Logger.getLogger(ReportingManager.class).debug("export files removed");
	}

	/** The date (yyyy-MM-dd) dataRange days before the date of the given yyyy-MM-dd HH:mm:ss */
	public String formatReportDate(String datetime, int dataRange) throws Exception {
		return new DateUtil().addDays(DateUtil.convertString2Date(formatDateOnly(datetime), "yyyy-MM-dd"), "yyyy-MM-dd", -dataRange);
	}

	public String formatDateOnly(String datetime) {
		return datetime.substring(0, 10);
	}

	/**
	 * Exports the reports of a scheduled reporter (those of its report ids, or else every report of
	 * its categories) over its date range and devices, in its formats; the files made.
	 */
	public List<File> exportReports(RptScheduledReporterDTO reporter) {
		List<File> files = new ArrayList<File>();
		List<String> ids = Arrays.asList(reporter.getReportId());
		for (Report report : ReportReaderConstant.getInstance().getReports()) {
			if (ids.isEmpty() ? Arrays.asList(reporter.getCategory()).contains(report.getCategory()) : ids.contains(String.valueOf(report.getId()))) {
				Hashtable<String, String> paths = new ReportGenerationManager(report, reporter.getRptParam()).exportReports(reporter.getName() + "_" + report.getName(), reporter.getFormat());
				for (int i = 0; paths != null && i < reporter.getFormat().length; i++) {
					if (paths.get(reporter.getFormat()[i]) != null) files.add(new File(paths.get(reporter.getFormat()[i])));
				}
			}
		}
		return files;
	}
}
