/*
 * Holds one scheduled report's settings (recipients, formats, categories, report ids, report
 * parameters and its scheduler) and renders the markup for its row in a scheduled-report list. The
 * status, next-run, last-run, edit and download getters each emit a struts:BindDiv element that
 * loads its content from rpt.action with a task name and this report's id, so id must be set
 * before they are read. The delete getter emits a direct link instead. Element ids and topic names
 * end with the id, which keeps each row's divs and timers apart. Names pass through escapeHtml or
 * escapeJs depending on whether they land in an attribute or in a JavaScript string.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.ReportingAction;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

public class RptScheduledReporterDTO {
	
	private String id;
	private String user;
	private String name;
	private String emailTo[];
	private String format[];
	private int dataRange;
	private String status;
	private String dateRange;
	private int type;
	private String[] category;
	private String[] reportId;
	/**
	 * rptParam and scheduler are held by reference, so changes made through the returned objects
	 * show up in this DTO.
	 */
	private ReportParam rptParam;
	private RptScheduledSchedulerDTO scheduler;
	private String device;
	
	/****************show information*************/
	private String schedulerName;
	/**
	 * These fields have setters, but the getters for displayStatus, nextRunTime, lastRunTime,
	 * editReport, deleteReport and downloadReport build fresh markup instead of returning them.
	 * Only schedulerName, displayData and runTime return what was stored.
	 */
	private String displayData;
	private String displayStatus;
	private String nextRunTime;
	private String lastRunTime;
	private String editReport;
	private String deleteReport;
	private String downloadReport;
	private String schedulerType;
	private String runTime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * @return the device
	 */
	public String getDevice() {
		return device;
	}
	
	/**
	 * @param device the device to set
	 */
	public void setDevice(String device) {
		this.device = device;
	}
	
	public String getSchedulerName() {
		return schedulerName;
	}
	public void setSchedulerName(String schedulerName) {
		this.schedulerName = schedulerName;
	}

	/**
	 * @return the displayStatus
	 */
	public String getDisplayStatus() {
		// The div reloads every 3000 ms, that is 3 seconds. Its timer starts on the /resumeAjax
		// topic and stops on /pauseAjax or on the row's own stop topic, so id 7 gives
		// /stopStatusTimer_7.
		StringBuffer sb = new StringBuffer();
		sb.append("<div dojoType=\"struts:BindDiv\" updateFreq=\"3000\" id=\"automatedReportStatus_")
		.append(getId()).append("\" ");
		// The name passes through EscapeCharacterUtil.forURL and then escapeHtml, because the
		// whole query sits inside a double-quoted href attribute. A null scheduler type is
		// appended by StringBuffer as the text null.
		sb.append("href=\"").append("rpt.action?task=update_status").append("&id=").append(getId()).append("&name=").append(escapeHtml(EscapeCharacterUtil.forURL(getName()))).append("&schedulerType=").append(getSchedulerType())
		.append("\" ");
		sb.append("showError=\"false\" ");
		sb.append("showLoading=\"false\" ");
		sb.append("startTimerListenTopics=\"/resumeAjax\" ");
		sb.append("stopTimerListenTopics=\"/pauseAjax,/stopStatusTimer_").append(getId()).append("\" ");
		sb.append("executeScripts=\"true\">");
		sb.append("</div>");
		
		return sb.toString();
	}
	
	/**
	 * @param displayStatus the displayStatus to set
	 */
	public void setDisplayStatus(String displayStatus) {
		this.displayStatus = displayStatus;
	}
	public String getNextRunTime() {
		StringBuffer sb = new StringBuffer();
		// Refreshes every 60000 ms, one minute, and also reloads when
		// /startAutomatedNextRunTimeTriggerTimer_ followed by the id is published.
		sb.append("<div dojoType=\"struts:BindDiv\" updateFreq=\"60000\" id=\"automatedReportNextRunTime_")
		.append(getId()).append("\" ");
		sb.append("label=\"automatedReportNextRunTime\" ");
		sb.append("name=\"automatedReportNextRunTime\" ");
		sb.append("href=\"").append("rpt.action?task=update_next_runtime").append("&id=").append(getId())
		.append("\" ");
		sb.append("showError=\"false\" ");
		sb.append("showLoading=\"false\" ");
		sb.append("listenTopics=\"/startAutomatedNextRunTimeTriggerTimer_").append(getId()).append("\" ");
		sb.append("executeScripts=\"true\">");
		sb.append("</div>");
		
		return sb.toString();
	}
	public void setNextRunTime(String nextRunTime) {
		this.nextRunTime = nextRunTime;
	}
	public String getLastRunTime() {
		StringBuffer sb = new StringBuffer();
		// Unlike the next-run div, this one has no updateFreq, so it reloads only when its own
		// trigger topic fires.
		sb.append("<div dojoType=\"struts:BindDiv\" id=\"automatedReportLastRunTime_")
		.append(getId()).append("\" ");
		sb.append("label=\"automatedReportLaxtRunTime\" ");
		sb.append("name=\"automatedReportLaxtRunTime\" ");
		sb.append("href=\"").append("rpt.action?task=update_last_runtime").append("&id=").append(getId())
		.append("\" ");
		sb.append("showError=\"false\" ");
		sb.append("showLoading=\"false\" ");
		sb.append("listenTopics=\"/startAutomatedLastRunTimeTriggerTimer_").append(getId()).append("\" ");
		sb.append("executeScripts=\"true\">");
		sb.append("</div>");
		
		return sb.toString();
	}
	public void setLastRunTime(String lastRunTime) {
		this.lastRunTime = lastRunTime;
	}
	public String getEditReport() {
		StringBuffer sb = new StringBuffer();
		// Like the status div, it carries the name and scheduler type in its query, but it has no
		// timer and reloads only on its trigger topic.
		sb.append("<div dojoType=\"struts:BindDiv\" id=\"automatedReportEdit_")
		.append(getId()).append("\" ");
		sb.append("href=\"").append("rpt.action?task=update_edit").append("&id=").append(getId()).append("&name=").append(escapeHtml(EscapeCharacterUtil.forURL(getName()))).append("&schedulerType=").append(schedulerType)
		.append("\" ");
		sb.append("showError=\"false\" ");
		sb.append("showLoading=\"false\" ");
		sb.append("listenTopics=\"/startAutomatedEditTriggerTimer_").append(getId()).append("\" ");
		sb.append("executeScripts=\"true\">");
		sb.append("</div>");
		
		return sb.toString();
	}
	public void setEditReport(String editReport) {
		this.editReport = editReport;
	}
	public String getDeleteReport() {
		// The title is HTML-escaped because it fills the title and alt attributes. The name inside
		// the delete_report call goes through escapeJs so that quotes in it cannot end the
		// JavaScript string.
		String _title = escapeHtml(ShareUtil.getText(ReportingAction.class, "label.delete.report.name", new String[] {name}));
		String _str =
			"<a href=\"#\" title=\"" + _title + "\" onclick=\"javascript:delete_report('"+ this.id + "','" + escapeJs(this.name) + "');\">" +
			"<img src=\"images/ico_delete.gif\" alt=\"" + _title + "\"  width=\"15\" height=\"16\" border=\"0\" /></a>";				
		return _str;
	}
	public void setDeleteReport(String deleteReport) {
		this.deleteReport = deleteReport;
	}
	public String getDownloadReport() {
		// Unlike the status and edit divs, the download div sends no scheduler type and has no
		// executeScripts attribute, so the tag closes right after its topic attribute.
		StringBuffer sb = new StringBuffer();
		sb.append("<div dojoType=\"struts:BindDiv\" id=\"automatedReportDownload_")
		.append(getId()).append("\" ");
		sb.append("href=\"").append("rpt.action?task=update_download").append("&id=").append(getId()).append("&name=").append(escapeHtml(EscapeCharacterUtil.forURL(getName())))
		.append("\" ");
		sb.append("showError=\"false\" ");
		sb.append("showLoading=\"false\" ");
		sb.append("listenTopics=\"/startAutomatedDownloadTriggerTimer_").append(getId()).append("\">");
		sb.append("</div>");
		
		return sb.toString();
	}
	public void setDownloadReport(String downloadReport) {
		this.downloadReport = downloadReport;
	}

	public String getSchedulerType() {
		return schedulerType;
	}
	public void setSchedulerType(String schedulerType) {
		this.schedulerType = schedulerType;
	}
	public String getRunTime() {
		return runTime;
	}
	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public RptScheduledSchedulerDTO getScheduler() {
		return scheduler;
	}
	public void setScheduler(RptScheduledSchedulerDTO scheduler) {
		this.scheduler = scheduler;
	}
	
	public ReportParam getRptParam() {
		return rptParam;
	}
	public void setRptParam(ReportParam rptParam) {
		this.rptParam = rptParam;
	}
	/**
	 * @return the emailTo
	 */
	public String[] getEmailTo() {
		return emailTo;
	}
	/**
	 * @param emailTo the emailTo to set
	 */
	public void setEmailTo(String[] emailTo) {
		this.emailTo = emailTo;
	}
	/**
	 * @return the format
	 */
	public String[] getFormat() {
		return format;
	}
	/**
	 * @param format the format to set
	 */
	public void setFormat(String[] format) {
		this.format = format;
	}
	/**
	 * @return the dataRange
	 */
	public int getDataRange() {
		return dataRange;
	}
	/**
	 * @param dataRange the dataRange to set
	 */
	public void setDataRange(int dataRange) {
		this.dataRange = dataRange;
	}
	/**
	 * @return the category
	 */
	public String[] getCategory() {
		return category;
	}
	/**
	 * @param category the category to set
	 */
	public void setCategory(String[] category) {
		this.category = category;
	}
	
	/**
	 * @return the reportId
	 */
	public String[] getReportId() {
		return reportId;
	}
	/**
	 * @param reportId the reportId to set
	 */
	public void setReportId(String[] reportId) {
		this.reportId = reportId;
	}
	
	/**
	 * @return the dateRange
	 */
	public String getDateRange() {
		return dateRange;
	}
	
	/**
	 * @param dateRange the dateRange to set
	 */
	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the displayData
	 */
	public String getDisplayData() {
		return displayData;
	}
	/**
	 * @param displayData the displayData to set
	 */
	public void setDisplayData(String displayData) {
		this.displayData = displayData;
	}

	/**
	 * Replaces the five characters that can open or end an HTML tag or attribute with entities, so
	 * Q&A "x" becomes Q&amp;A &quot;x&quot;. A null input becomes the text null through
	 * String.valueOf.
	 */
	private static String escapeHtml(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Each control character below 0x20, both quote kinds, backslash, angle brackets, ampersand
	 * and the two Unicode line and paragraph separators becomes a backslash-u escape with four
	 * lowercase hex digits. For example, an apostrophe becomes backslash followed by u0027. The
	 * result can then sit inside a single-quoted JavaScript string within a double-quoted HTML
	 * attribute.
	 */
	private static String escapeJs(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
		
}
