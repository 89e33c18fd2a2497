/*
 * run lists the archives by day and device, opens each with a FilterZipReader that calls back
 * accepts for every record, and writes each non-empty line it returns to the UTF-8 report file.
 * After each archive it updates progress and status and notifies observers; stop() only sets a
 * flag that the loop checks between archives.
 */
package com.lanverix.forensic.core;

import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.constant.forensic.ForensicConstants;
import com.lanverix.logging.core.Logger;
import com.lanverix.reader.FilterZipReader;
import com.lanverix.reader.NormalizedLogFilter;
import com.lanverix.reader.matcher.logic.LogicMatcher;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

/**
 * One log analytics job: reads the device archives (entries "HHmm.zip/HHmm.log"), keeps the records its
 * expressions (column index to ExpressionBean) accept and writes them to its result file. Observers hear
 * of every archive done and of the end.
 */
public class Forensic extends Observable implements NormalizedLogFilter, Runnable {

	private String id;
	private String[] devices;
	private Date dateFrom;
	private Date dateTo;
	private LogicMatcher matcher;
	private int progress;
	private int stage;
	/**
	 * While archives are read, status holds the percentage done, capped at 99, and it ends as
	 * STATUS_COMPLETED or STATUS_FAIL.
	 */
	private int status = ForensicConstants.STATUS_IN_PROGRESS;
	private int totalRecords;
	/**
	 * Volatile so that a stop() from another thread is seen by the loop in run.
	 */
	private volatile boolean stopped;

	public Forensic(String id, String[] devices, Date dateFrom, Date dateTo, Hashtable<String, Vector> expressions) {
		this.id = id;
		this.devices = devices;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		// Without expressions every record of the right width is accepted.
		this.matcher = expressions == null ? null : new LogicMatcher(expressions);
	}

	public File getReportFile() {
		return new File(ForensicConstants.REPORT_PATH, ForensicConstants.REPORT_PREFIX + id + ForensicConstants.REPORT_SUFFIX);
	}

	public boolean accepts(String data) {
		String[] fields = DelimitedTextParserUtil.getInstance().parse(data);
		// A record whose parsed field count is not 34 is rejected, whatever the expressions say.
		return fields.length == 34 && (matcher == null || matcher.matches(fields));
	}

	/** The archives of the devices whose half hour overlaps the date range, as ZipReader names an entry */
	private List<String> listArchives() {
		List<String> archives = new ArrayList<String>();
		SimpleDateFormat folder = new SimpleDateFormat("yyyy/MM/dd/");
		SimpleDateFormat slot = new SimpleDateFormat("yyyy/MM/dd/HHmm");
		Calendar day = Calendar.getInstance();
		day.setTime(dateFrom);
		// Starting at midnight makes the first day's folder count even when dateFrom falls later
		// in that day.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		for (; !day.getTime().after(dateTo); day.add(Calendar.DATE, 1)) {
			for (String ip : devices) {
				File dir = new File(ForensicConstants.ARCHIVE_PATH + folder.format(day.getTime()) + ip);
				String[] names = dir.list();
				// A missing device folder lists as null and adds nothing; sorting keeps each
				// device's archives in time order.
				Arrays.sort(names == null ? new String[0] : names);
				for (int i = 0; names != null && i < names.length; i++) {
					String hhmm = names[i].replace(AggregationConstant.COMPRESSED_FILE_EXTENSION, "");
					try {
						Date start = slot.parse(folder.format(day.getTime()) + hhmm);
						// Each archive covers half an hour from its start: with dateFrom 14:20,
						// "1400" is kept (14:30 is after 14:20) and "1330" is dropped (14:00 is
						// not). Files without the compressed extension are skipped, and names that
						// do not parse are logged.
						if (names[i].endsWith(AggregationConstant.COMPRESSED_FILE_EXTENSION) && !start.after(dateTo)
								&& start.getTime() + 30 * 60000L > dateFrom.getTime()) {
							archives.add(new File(dir, names[i]).getPath() + File.separator + hhmm + AggregationConstant.COMPLETED_FILE_EXTENSION);
						}
					} catch (ParseException e) {
						Logger.getLogger(Forensic.class).warn("Not an archive: " + names[i]);
					}
				}
			}
		}
		return archives;
	}

	public void run() {
		BufferedWriter writer = null;
		String line = null;
		List<String> archives = null;
		try {
			archives = listArchives();
			// stage is the archive count; with no archives the loop never runs, so nothing is
			// divided by zero.
			stage = archives.size();
			getReportFile().getParentFile().mkdirs();
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getReportFile()), "UTF-8"));
			// The stop flag is checked only between archives, so the archive in progress is read
			// to its end.
			for (int i = 0; i < archives.size() && !stopped; i++) {
				FilterZipReader reader = new FilterZipReader();
				reader.init(this, archives.get(i));
				while ((line = reader.readFilteredLine()) != null) {
					if (line.length() > 0) {
						writer.write(line);
						writer.newLine();
						totalRecords++;
					}
				}
				// After 3 of 4 archives status is 75; after the last it is 99 until the writer
				// closes.
				status = (i + 1) * 100 / stage == 100 ? 99 : (i + 1) * 100 / stage;
				progress = i + 1;
				setChanged();
				notifyObservers();
			}
			// Closing here, before the completed status, makes a failure to flush fail the job;
			// the close in finally then has no effect on the closed writer.
			writer.close();
			status = ForensicConstants.STATUS_COMPLETED;
		} catch (Exception e) {
			Logger.getLogger(Forensic.class).error("Error occured when running forensic [ID: " + id + "].", e);
			status = ForensicConstants.STATUS_FAIL;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				status = ForensicConstants.STATUS_FAIL;
			}
		}
		// A stopped job sends no final notice, so its observers see only the archives done before
		// the stop.
		if (!stopped) {
			setChanged();
			notifyObservers();
		}
	}

	public void stop() {
		stopped = true;
	}

	public String getId() {
		return id;
	}

	public int getProgress() {
		return progress;
	}

	public int getStage() {
		return stage;
	}

	public int getStatus() {
		return status;
	}

	public int getTotalRecords() {
		return totalRecords;
	}
}
