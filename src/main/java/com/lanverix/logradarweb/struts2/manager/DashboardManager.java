/*
 * Serves the dashboard drill-down over the collector's per-minute log files. The constructor
 * indexes the .prc files of the SYSLOG folders by minute, keeps the latest minutes, and picks the
 * selected minute from the action's display time or else the latest one. refresh, exportDrilldown
 * and drawChart then read the files of a minute and keep only lines that split into 34 fields. The
 * drill-down reads filter those lines by the action's device IP, severity or statistic before they
 * are paged or downloaded, while the charts count them unfiltered. The display time is read once
 * at construction; the other request parameters are read at each call.
 */
package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.aggregator.util.ReportCategoryUtil;
import com.lanverix.constant.aggregator.LogTypeDefinition;
import com.lanverix.logradarweb.struts2.action.DashboardAction;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.util.LogsDisplayUtil;
import com.lanverix.util.fileio.PointerFileManager;
import com.lanverix.util.imageio.chart.LineChart;
import com.lanverix.util.imageio.chart.PieChart;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

/**
 * <p>Title : DashboardManager</p>
 * The logs behind the dashboard figures: the normalized logs the collector wrote in one of the recent minutes
 * (../SYSLOG/syslog_yyyyMMdd_HHmm.log/HHmmss.prc), by severity or statistic, paged, exported and charted.
 */
public class DashboardManager {

	private static final String SYSLOG_PATH = ".." + File.separator + "SYSLOG";
	private static final String[] SEVERITIES = { "emergency", "alert", "critical", "error", "warning", "notice",
			"informational", "debug" };
	/** ReportCategoryUtil log type of each of Constants.DASHBOARD.STATISTIC_LABELS */
	private static final int[] STATISTIC_LOG_TYPES = { LogTypeDefinition.INDEX_EVENT, LogTypeDefinition.INDEX_ATTACK,
			LogTypeDefinition.INDEX_VIRUS, LogTypeDefinition.INDEX_TRAFFIC };
	/** Minutes offered for the drill-down and drawn in the logs per minute chart */
	private static final int RECENT_MINUTES = 30;
	private static final String DISPLAY_FORMAT = "dd-MM-yyyy HH:mm";
	private static final String FILE_TIME_FORMAT = "yyyyMMddHHmm";

	private DashboardAction action;
	/** yyyyMMddHHmm of the recent minutes, the latest first, and their files */
	private TreeMap<String, List<File>> minutes = new TreeMap<String, List<File>>(Collections.reverseOrder());
	private String fileTime;
	private ArrayList<String[]> arrLogs;
	private int iMode;
	private int totalRecords;

	public DashboardManager(DashboardAction action) {
		this.action = action;
		File[] folders = new File(SYSLOG_PATH).listFiles();
		for (int i = 0; folders != null && i < folders.length; i++) {
			// A folder counts only if its name splits on '_' into exactly three parts; its middle
			// part joined with the first four characters of a .prc name forms the minute key, so
			// file 103015.prc in a folder of day D gives the key D followed by 1030.
			String[] name = folders[i].getName().split("_");
			File[] files = folders[i].listFiles();
			for (int j = 0; name.length == 3 && files != null && j < files.length; j++) {
				if (files[j].getName().endsWith(".prc")) {
					String minute = name[1] + files[j].getName().substring(0, 4);
					if (!minutes.containsKey(minute)) {
						minutes.put(minute, new ArrayList<File>());
					}
					minutes.get(minute).add(files[j]);
				}
			}
		}
		// The map is ordered latest first, so lastKey is the oldest minute; removing it until
		// RECENT_MINUTES remain keeps the most recent ones.
		while (minutes.size() > RECENT_MINUTES) {
			minutes.remove(minutes.lastKey());
		}
		// With no files at all, the current minute is selected, so later reads find nothing. A
		// non-empty display time overrides this and is converted from dd-MM-yyyy HH:mm to the key
		// format.
		fileTime = minutes.isEmpty() ? new SimpleDateFormat(FILE_TIME_FORMAT).format(new java.util.Date()) : minutes.firstKey();
		if (action.getDisplayTime() != null && action.getDisplayTime().length() > 0) {
			fileTime = new SimpleDateFormat(FILE_TIME_FORMAT).format(new PointerFileManager().convertStringToDate(action.getDisplayTime(), DISPLAY_FORMAT));
		}
	}

	/** Reads the page of the selected minute's matching logs */
	public void refresh(int recordsPerPage) throws Exception {
		// An unknown mode gives indexOf -1, which is clamped to the first mode.
		iMode = Math.max(0, Arrays.asList(Constants.GENERAL.LOG_MODES_ID).indexOf(action.getMode()));
		List<String> logs = readLogs(fileTime, true);
		totalRecords = logs.size();
		int from = Math.min((Integer.parseInt(action.getPage()) - 1) * recordsPerPage, totalRecords);
		arrLogs = new LogsDisplayUtil(iMode).parseLogLines(new LinkedList<String>(logs.subList(from, Math.min(from + recordsPerPage, totalRecords))));
	}

	/** The logs of the minute; with filter, only those of the drill-down's device, severity or statistic */
	private List<String> readLogs(String minute, boolean filter) throws Exception {
		LinkedList<String> logs = new LinkedList<String>();
		// A minute with no files reads as empty. Sorting by path puts the minute's HHmmss-named
		// files in time order, and it sorts the list held in the map in place.
		List<File> files = minutes.containsKey(minute) ? minutes.get(minute) : new ArrayList<File>();
		Collections.sort(files);
		for (File file : files) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] fields = DelimitedTextParserUtil.getInstance().parse(line);
					// Lines that do not split into exactly 34 fields are skipped whether or not
					// the drill-down filter applies.
					if (fields.length == 34 && (!filter || isSelected(fields))) {
						logs.add(line);
					}
				}
			} finally {
				reader.close();
			}
		}
		return logs;
	}

	private boolean isSelected(String[] fields) {
		// Field 0 must equal the device IP when a device is selected; an empty or null IP selects
		// every device.
		if (action.getIp() != null && action.getIp().length() > 0 && !action.getIp().equals(fields[0])) {
			return false;
		}
		// An Events drill-down matches field 1 against the severity code. Any other type matches
		// the log type chosen by the statistic index, which must be 0 to 3.
		if ("Events".equals(action.getType())) {
			return fields[1].equals(getSeverityCode());
		}
		return ReportCategoryUtil.getLogTypeIndex(fields) == STATISTIC_LOG_TYPES[Integer.parseInt(action.getStatIndex())];
	}

	/** Writes the selected minute's matching logs as a download; false when there is none */
	public boolean exportDrilldown(HttpServletResponse response) throws Exception {
		// In the mode at index 1, only field 30 of each line is written; otherwise the whole line
		// is written. Each line ends in CRLF.
		boolean raw = Constants.GENERAL.LOG_MODES_ID[1].equals(action.getMode());
		List<String> logs = readLogs(fileTime, true);
		if (logs.isEmpty()) {
			return false;
		}
		response.setContentType("text/plain; charset=UTF-8");
		response.setHeader("Content-Disposition", "attachment;filename=\"dashboard_" + fileTime + ".log\"");
		PrintWriter writer = new PrintWriter(new java.io.OutputStreamWriter(response.getOutputStream(), "UTF-8"));
		for (String log : logs) {
			writer.print((raw ? DelimitedTextParserUtil.getInstance().parse(log)[30] : log) + "\r\n");
		}
		writer.flush();
		return true;
	}

	/** Draws the chart (pie/Severity_Pie_Chart.png, pie/Port_Activity.png, pie/Protocol_Activity.png or
	 * linechart/TotalLogs_Line_Chart.png) under images/dashboard/ of the console */
	public void drawChart(String chart) throws Exception {
		File file = new File(ServletActionContext.getServletContext().getRealPath("/images/dashboard"), chart);
		file.getParentFile().mkdirs();
		Hashtable<String, Integer> data = new Hashtable<String, Integer>();
		if (chart.startsWith("linechart")) {
			Calendar minute = Calendar.getInstance();
			// The line chart steps back one minute at a time for RECENT_MINUTES minutes from now.
			// It keys each unfiltered count by that moment's epoch milliseconds, so a minute
			// without files counts 0.
			for (int i = 0; i < RECENT_MINUTES; i++, minute.add(Calendar.MINUTE, -1)) {
				data.put(String.valueOf(minute.getTimeInMillis()), readLogs(new SimpleDateFormat(FILE_TIME_FORMAT).format(minute.getTime()), false).size());
			}
			new LineChart(file, "No data", null, 400, 200).generateChart(data);
			return;
		}
		// Pie charts count field 1 for a Severity chart, field 12 for a Port chart, and field 3
		// otherwise. Values of '-' are left out, and severity codes become names, so '3' counts
		// under 'error'.
		int field = chart.indexOf("Severity") != -1 ? 1 : chart.indexOf("Port") != -1 ? 12 : 3;
		for (String log : readLogs(fileTime, false)) {
			String value = DelimitedTextParserUtil.getInstance().parse(log)[field];
			if (!"-".equals(value)) {
				count(data, field == 1 ? SEVERITIES[Integer.parseInt(value)] : value);
			}
		}
		new PieChart(file, "No data", null, 300, 250).generateChart(data);
	}

	private static void count(Hashtable<String, Integer> data, String key) {
		data.put(key, data.containsKey(key) ? data.get(key) + 1 : 1);
	}

	/** The severity asked for, as its number or its name */
	private String getSeverityCode() {
		// A severity name in any case gives its index as text, and anything else passes through
		// unchanged, so 'Warning' and '4' both give '4'.
		int index = Arrays.asList(SEVERITIES).indexOf(action.getSeverity().toLowerCase());
		return index == -1 ? action.getSeverity() : String.valueOf(index);
	}

	public String getSeverity() {
		// Needs a severity that is a known name or a number from 0 to 7; anything else throws.
		return SEVERITIES[Integer.parseInt(getSeverityCode())];
	}

	public String getFileTime() {
		return fileTime;
	}

	public String getSelectedTime() throws Exception {
		return new SimpleDateFormat(DISPLAY_FORMAT).format(new SimpleDateFormat(FILE_TIME_FORMAT).parse(fileTime));
	}

	/** The recent minutes with logs, the latest first */
	public LinkedHashMap<String, String> getLhmDateTime() throws Exception {
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
		for (String minute : minutes.keySet()) {
			// Each key and its value are the same display text, kept in the map's latest-first
			// order.
			String time = new SimpleDateFormat(DISPLAY_FORMAT).format(new SimpleDateFormat(FILE_TIME_FORMAT).parse(minute));
			lhm.put(time, time);
		}
		return lhm;
	}

	public Object getArrLogs() {
		return arrLogs;
	}

	public int getiMode() {
		return iMode;
	}

	public Object getTotalRecords() {
		return totalRecords;
	}
}
