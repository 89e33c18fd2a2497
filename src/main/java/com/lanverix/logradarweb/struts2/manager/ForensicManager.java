/*
 * Turns a saved log analytics job into filter expressions, starts it on the ForensicMonitor and
 * records its progress in frc_main. submitForensic builds a map from column number to a list of
 * expressions. It always puts the date range on column 27 and each criteria field's
 * comma-separated values on that field's column, resolves the chosen devices to IPs, and registers
 * this manager as the job's observer. update writes the job's status and total back each time the
 * job notifies. The status queries ask the monitor first and fall back to frc_main once the
 * monitor no longer holds the job.
 */
package com.lanverix.logradarweb.struts2.manager;

import com.lanverix.constant.aggregator.column.ColumnDefinition;
import com.lanverix.constant.forensic.ForensicConstants;
import com.lanverix.forensic.core.Forensic;
import com.lanverix.forensic.core.ForensicMonitor;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.ForensicActionDAO;
import com.lanverix.logradarweb.struts2.dto.FrcCritDTO;
import com.lanverix.logradarweb.struts2.dto.FrcMainDTO;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;
import com.lanverix.reader.constant.ReaderConstant;
import com.lanverix.reader.expression.ExpressionBean;
import com.lanverix.reader.expression.Operator;
import com.lanverix.reader.persistence.ColumnType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Starts the log analytics jobs of frc_main/frc_crit, keeps their status and total in frc_main, and
 * reports their progress
 */
public class ForensicManager implements Observer {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** type 2: added or edited, 1: duplicated */
	public void submitForensic(int type, String id, FrcMainDTO dto) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		FrcCritDTO crit = dto.getCriteria();
		Hashtable<String, Vector> expressions = new Hashtable<String, Vector>();
		// Parsing and then formatting checks that both dates are in yyyy-MM-dd HH:mm:ss and
		// normalizes them, so an unparsable date throws before anything is submitted. The two ends
		// are joined by the value delimiter as one BETWEEN value.
		addExpression(expressions, 27, Operator.BETWEEN, format.format(format.parse(dto.getStrDateFrom())) + ReaderConstant.VALUE_DELIMETER
				+ format.format(format.parse(dto.getStrDateTo())));
		addExpressions(expressions, 5, crit.getStrSourceIP());
		addExpressions(expressions, 7, crit.getStrDestinationIP());
		addExpressions(expressions, 11, crit.getStrSourcePort());
		addExpressions(expressions, 12, crit.getStrDestinationPort());
		addExpressions(expressions, 6, crit.getStrSourceHost());
		addExpressions(expressions, 8, crit.getStrDestinationHost());
		addExpressions(expressions, 18, crit.getStrPacketsSent());
		addExpressions(expressions, 19, crit.getStrPacketsReceived());
		addExpressions(expressions, 16, crit.getStrBytesSent());
		addExpressions(expressions, 17, crit.getStrBytesReceived());
		addExpressions(expressions, 1, crit.getStrSeverity());
		addExpressions(expressions, 15, crit.getStrIPClass());
		addExpressions(expressions, 33, crit.getStrUsername());
		// The pattern becomes a single LIKE expression on column 30, added only when it is not
		// empty.
		if (crit.getStrPattern() != null && crit.getStrPattern().length() > 0) {
			addExpression(expressions, 30, Operator.LIKE, crit.getStrPattern());
		}
		// The device list is comma-separated text, which findDeviceIps turns into the IPs passed
		// to the job.
		ArrayList<String> ips = new ForensicActionDAO().findDeviceIps(DataTypeConversionUtil.convertCSVToArrayList(crit.getStrDeviceList()));
		Forensic forensic = new Forensic(id, ips.toArray(new String[0]), format.parse(dto.getStrDateFrom()),
				format.parse(dto.getStrDateTo()), expressions);
		// The observer is registered before submission, so notifications from the started job
		// reach update.
		forensic.addObserver(this);
		Logger.getLogger(ForensicManager.class).info("Forensic submitted [ID: " + id + ", Type: " + type + ", Devices: " + ips + "].");
		ForensicMonitor.getInstance().submitForensic(forensic);
	}

	/**
	 * One expression per criteria value: ">n" and "<n" compare, "a-b" is a range (not on text columns),
	 * anything else must be equal
	 */
	private void addExpressions(Hashtable<String, Vector> expressions, int column, String csv) {
		for (String value : DataTypeConversionUtil.convertCSVToArrayList(csv)) {
			// A leading '>' or '<' selects the operator from that character and compares with the
			// trimmed rest, so '>100' gives a more-than expression on '100'.
			if (value.startsWith(Operator.MORE_THAN_SIGN) || value.startsWith(Operator.LESS_THAN_SIGN)) {
				addExpression(expressions, column, Operator.getOperatorIndex(value.substring(0, 1)), value.substring(1).trim());
			} else if (value.indexOf('-') > 0 && ColumnDefinition.getColumnType(column) != ColumnType.TEXT) {
				addExpression(expressions, column, Operator.BETWEEN, value.replace('-', ReaderConstant.VALUE_DELIMETER.charAt(0)).replace(" ", ""));
			} else {
				// A leading '=' is stripped and the rest is trimmed; other values are kept as
				// given.
				addExpression(expressions, column, Operator.EQUAL, value.startsWith(Operator.EQUAL_SIGN) ? value.substring(1).trim() : value);
			}
		}
	}

	private void addExpression(Hashtable<String, Vector> expressions, int column, int operator, String value) {
		ExpressionBean bean = new ExpressionBean();
		bean.setParamName(String.valueOf(column));
		bean.setOperatorIndex(operator);
		bean.setOperator(Operator.getOperatorSign(operator));
		bean.setValue(value);
		// Expressions on the same column accumulate in one Vector, keyed by the column number as
		// text.
		if (!expressions.containsKey(bean.getParamName())) {
			expressions.put(bean.getParamName(), new Vector());
		}
		expressions.get(bean.getParamName()).add(bean);
	}

	/** A job's archive done or its end: frc_main takes its status and total */
	public void update(Observable o, Object arg) {
		// Each notification writes the job's current status and total, so frc_main follows the job
		// while it runs.
		Forensic forensic = (Forensic) o;
		FrcMainDTO dto = new FrcMainDTO();
		dto.setStrID(forensic.getId());
		dto.setIReportStatus(forensic.getStatus());
		dto.setITotal(forensic.getTotalRecords());
		new ForensicActionDAO().updateReportStatus(dto);
	}

	/** -1 while the job runs (its progress tells then), else the status of frc_main */
	public int getReportStatus(String id) {
		FrcMainDTO dto = null;
		// A job the monitor still holds counts as running whatever frc_main says, and an id found
		// in neither place also gives -1.
		if (ForensicMonitor.getInstance().getForensic(id) != null) {
			return -1;
		}
		dto = new ForensicActionDAO().findReportStatus(id);
		return dto == null ? -1 : dto.getIReportStatus();
	}

	/** Archives read so far; of a job not running, its status (out of 100) */
	public String getForensicProgress(String id) {
		Forensic forensic = ForensicMonitor.getInstance().getForensic(id);
		FrcMainDTO dto = forensic == null ? new ForensicActionDAO().findReportStatus(id) : null;
		// Progress comes from the live job while it runs, otherwise from the stored status, and is
		// 0 for an unknown id.
		return String.valueOf(forensic != null ? forensic.getProgress() : dto == null ? 0 : dto.getIReportStatus());
	}

	/** Archives in all; of a job not running, 100 */
	public String getForensicStage(String id) {
		Forensic forensic = ForensicMonitor.getInstance().getForensic(id);
		// A job the monitor no longer holds reports STATUS_COMPLETED as its stage.
		return String.valueOf(forensic == null ? ForensicConstants.STATUS_COMPLETED : forensic.getStage());
	}

	/** Restarts the jobs left unfinished by the last run of the console */
	public void resumePendingForensics() {
		ForensicActionDAO dao = new ForensicActionDAO();
		// A status from 0 up to but not including 100 marks a job that started but did not finish.
		// Each such job is reloaded in full and resubmitted as type 2, and a failure on one is
		// logged without stopping the rest.
		for (Object o : dao.listForensics(" reportstatus >= 0 AND reportstatus < 100")) {
			FrcMainDTO dto = dao.findForensic(((FrcMainDTO) o).getStrID());
			try {
				submitForensic(2, dto.getStrID(), dto);
			} catch (Exception e) {
				Logger.getLogger(ForensicManager.class).error("Error occured when resuming forensic [ID: " + dto.getStrID() + "].", e);
			}
		}
	}
}
