package com.lanverix.logradarweb.struts2.thread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.config.ConfigurationManager;
import com.opensymphony.xwork2.util.ValueStackFactory;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.action.ReportingAction;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.EmailActionDAO;
import com.lanverix.logradarweb.struts2.dao.ReportingActionDAO;
import com.lanverix.logradarweb.struts2.dto.RptScheduledReporterDTO;
import com.lanverix.logradarweb.struts2.dto.RptScheduledSchedulerDTO;
import com.lanverix.logradarweb.struts2.manager.ReportingManager;
import com.lanverix.logradarweb.struts2.util.EmailerUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

/**
 * The scheduled report engine: every minute it turns the due Pending tickets of rpt_scheduled_status
 * In Progress and runs each, at most MAX_AUTOMATED_REPORT_THREAD_COUNT at once: the reporter's
 * reports are exported in its formats and mailed to its recipients, then its ticket is Completed
 * and the next one made after the scheduler's interval (scheduler types 1 hourly, 2 daily, 3
 * weekly, 4 monthly, each every type_parameters hours/days; 5 once). An interrupt stops it.
 */
public class SchRptEngine extends Thread {
	private static final int SLEEP_INTERVAL = 60 * 1000;
	private static final int[] INTERVAL_FIELDS = { Calendar.HOUR_OF_DAY, Calendar.DATE, Calendar.DATE, Calendar.MONTH };
	private ReportingActionDAO dao = new ReportingActionDAO();
	private Set<String> running = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void run() {
		ExecutorService workers = Executors.newFixedThreadPool(Constants.MAX_AUTOMATED_REPORT_THREAD_COUNT);
		// the texts of reports and mails are looked up through an action context, which a worker has outside a request only so
		final ValueStackFactory stacks = new ConfigurationManager().getConfiguration().getContainer().getInstance(ValueStackFactory.class);
		try {
			while (!isInterrupted()) {
				dao.lookupDataSource();
				for (final RptScheduledReporterDTO reporter : dao.getAutomatedReportList(" AND c.process_status = 'In Progress'")) {
					if (running.add(reporter.getId())) {
						workers.execute(new Runnable() {
							public void run() {
								try {
									ActionContext.setContext(new ActionContext(stacks.createValueStack().getContext()));
									runReporter(reporter);
								} finally {
									running.remove(reporter.getId());
								}
							}
						});
					}
				}
				Thread.sleep(SLEEP_INTERVAL);
			}
		} catch (InterruptedException e) {
			Logger.getLogger(SchRptEngine.class).info("Scheduled report engine stopped");
		} finally {
			workers.shutdownNow();
		}
	}

	/** A failed export or mail is logged; the ticket is completed and the next one made all the same */
	private void runReporter(RptScheduledReporterDTO reporter) {
		String start = reporter.getScheduler().getDateTime();
		String next = null;
		try {
			mail(reporter, new ReportingManager().exportReports(reporter));
		} catch (Exception e) {
			Logger.getLogger(SchRptEngine.class).error("Scheduled report [" + reporter.getName() + "] of [" + start + "] failed", e);
		}
		try {
			next = nextRunTime(reporter.getScheduler(), start);
		} catch (Exception e) {
			Logger.getLogger(SchRptEngine.class).error("No next run of scheduler [" + reporter.getScheduler().getId() + "]", e);
		}
		if (next == null) {
			dao.completeTicket(reporter.getId(), start);
		} else {
			dao.createNextTicket(next, reporter.getId(), start, reporter.getScheduler().getId());
		}
	}

	/** The reports to the reporter's recipients, or word that the range held no data */
	private void mail(RptScheduledReporterDTO reporter, List<File> files) throws Exception {
		Hashtable config = new EmailActionDAO().getEmailConfig();
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		String[] args = { reporter.getName(), format.format(reporter.getRptParam().getDateFrom()), format.format(reporter.getRptParam().getDateTo()) };
		new EmailerUtil((String) config.get("mail.smtp.host"), (String) config.get("mail.smtp.sender"), reporter.getEmailTo(),
				files.toArray(new File[files.size()]), ShareUtil.getText(ReportingAction.class, "label.scheduled.report.subject", args),
				ShareUtil.getText(ReportingAction.class, files.isEmpty() ? "label.scheduled.report.no.data" : "label.scheduled.report.body", args),
				Boolean.parseBoolean((String) config.get("mail.smtp.auth")), (String) config.get("mail.smtp.auth.user"),
				(String) config.get("mail.smtp.auth.pass")).sendAttachmentMail();
	}

	/** The first time after now that is whole intervals after the last start; null for a one-time scheduler */
	private String nextRunTime(RptScheduledSchedulerDTO scheduler, String lastStart) throws Exception {
		int type = Integer.parseInt(scheduler.getSchedulerType());
		if (type < 1 || type > INTERVAL_FIELDS.length) return null;
		String every = scheduler.getTypeParameters();
		int amount = type == 3 ? 7 : type == 4 || every == null || every.isEmpty() ? 1 : Integer.parseInt(every);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar next = Calendar.getInstance();
		next.setTime(format.parse(lastStart));
		do {
			next.add(INTERVAL_FIELDS[type - 1], amount);
		} while (!next.getTime().after(new java.util.Date()));
		return format.format(next.getTime());
	}
}
