/*
 * Struts2 action for the dashboard's drilldown list, its log download and its chart refresh, each
 * chosen by the task parameter through invokeTaskMethod. Each task builds a DashboardManager
 * around this action, then copies the manager's results into action properties and request
 * attributes for the result view. The properties below serve both as request parameters bound by
 * their setters and as values the view reads back through getters. Errors are logged and turned
 * into a fixed result name rather than thrown.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.manager.DashboardManager;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;

import java.util.LinkedHashMap;

public class DashboardAction extends CustomSupport {

	private String type;
    private String ip;
    private String severity;
    private String page;
    private String mode;
	/**
	 * Mode ids mapped to display labels for the view, built in drilldown from the LOG_MODES_ID and
	 * LOG_MODES arrays.
	 */
	private LinkedHashMap<String, String> lhmMode;
	private String displayTime;
	private String defaultTime;
	private String fileTime;
	private String curFileName;
	private LinkedHashMap<String, String> lhmDateTime;
	/**
	 * Set to false only when an export fails; otherwise it stays unset.
	 */
	private String exportStatus;
	private String statName;
	private String statIndex;
	/**
	 * Starts as an empty string rather than null.
	 */
	private String latestMin  = "";
	
	/**
	 * A missing or empty task, a task rejected by invokeTaskMethod, and any exception from the
	 * called method all give do_invalid.
	 */
	@Override
	public String execute() {
		String task = getTask();
		try {
			if(task==null) {
				return "do_invalid";
			}
			else {
				return invokeTaskMethod(task);
			}
		}
		catch (Exception e) {
			Logger.getLogger(DashboardAction.class).error("Error occured in execute method.", e);
			return "do_invalid";
		}
	}
	
	public String drilldown() {
				
		DashboardManager objDashboardManager = null;
		
		try {
			// Defaults the mode to the first log mode id and the page to 1 before DashboardManager
			// is given this action; refresh then loads one page of RECORDS_PER_PAGE records.
			setMode(getMode()==null?Constants.GENERAL.LOG_MODES_ID[0]:getMode());
			setPage(getPage()==null?"1":getPage());
			
			objDashboardManager = new DashboardManager(this);
			objDashboardManager.refresh(Constants.REPORTING.RECORDS_PER_PAGE);
			
			// Events drilldowns take the severity from the manager with its first letter
			// upper-cased. Statistics drilldowns use statIndex as an index into STATISTIC_LABELS,
			// so a non-numeric or out-of-range index throws, is logged below, and leaves the
			// request attributes unset.
			if ("Events".equals(getType())) {
				setIp(getIp());
				setType(getType());
				setSeverity(capitalize(objDashboardManager.getSeverity(),false));
				writeToAuditTrail(getText("at.dashboard.event.drilldown",new String[]{getIp(),getSeverity()}));			
			} else if ("Statistics".equals(getType())) {
				setStatIndex(getStatIndex());
				setStatName(Constants.DASHBOARD.STATISTIC_LABELS[Integer.parseInt(getStatIndex())]);			
				writeToAuditTrail(getText("at.dashboard.statistics.drilldown",new String[]{getStatName()}));
			}
			
			setFileTime(objDashboardManager.getFileTime());
			setDisplayTime(objDashboardManager.getSelectedTime());
			setDefaultTime(objDashboardManager.getSelectedTime());
			setLhmMode(DataTypeConversionUtil.convertArrayToLinkedHashMap(Constants.GENERAL.LOG_MODES_ID,Constants.GENERAL.LOG_MODES));
			setLhmDateTime(objDashboardManager.getLhmDateTime());
			
			setRequestAttribute("logs", objDashboardManager.getArrLogs());
			setRequestAttribute("iMode", Integer.toString(objDashboardManager.getiMode()));				
			setRequestAttribute("recPerPage", Constants.REPORTING.RECORDS_PER_PAGE);
			setRequestAttribute("totalRecords", objDashboardManager.getTotalRecords());
			// page was defaulted above, so the fallback to 1 is not reached here.
			setRequestAttribute("goToPage", getPage()==null?1:getPage());
			setRequestAttribute("linksPerPage", 10);	
		}
		catch(Exception e) {
			Logger.getLogger(DashboardAction.class).error("Error occured in drilldown method [IP: " + getIp() + ", Severity: " + getSeverity() + ", Statistics Index: " + getStatIndex() + ", Statistics Name: " + getStatName() + "].", e);
		}
		
		// Returned even after a logged exception, so the view may render with partial data.
		return "do_view_drilldown";
	}
	
	public String download_logs() {
		DashboardManager objDashboardManager = null;
		
		try {
			objDashboardManager = new DashboardManager(this);
			// exportDrilldown writes to the response. When it returns false, the export status is
			// flagged and drilldown rebuilds the page data so the normal view can show it.
			if(!objDashboardManager.exportDrilldown(servletResponse)) {
				setExportStatus("false");
				drilldown();
				return "do_view_drilldown";
			}
			
			// Audit entries are written only after a successful export.
			if ("Events".equals(getType())) {
				writeToAuditTrail(getText("at.dashboard.event.drilldown.download",new String[]{getIp(),getSeverity()}));			
			} else if ("Statistics".equals(getType())) {			
				writeToAuditTrail(getText("at.dashboard.statistics.drilldown.download",new String[]{Constants.DASHBOARD.STATISTIC_LABELS[Integer.parseInt(getStatIndex())]}));
			}
		}
		catch(Exception e) {
			Logger.getLogger(DashboardAction.class).error("Error occured in download_logs method [IP: " + getIp() + ", Severity: " + getSeverity() + ", Statistics Index: " + getStatIndex() + "].", e);
			return "do_view_drilldown";
		}
		
		// A null result tells Struts to render no view, since the export has already produced the
		// response.
		return null;
	}
	
	/**
	 * Maps type to a chart image path; an unrecognised type leaves the path null, and null is
	 * still passed to drawChart. If drawChart throws, the chart attribute is not set, but the
	 * refresh result is returned either way.
	 */
	public String ajax_chart() {
		try {
			String strImgPath = null;
			if ("severity".equals(getType())) {
				strImgPath = "pie/Severity_Pie_Chart.png";
			}
			else if ("port".equals(getType())) {
				strImgPath = "pie/Port_Activity.png";
			}
			else if ("protocol".equals(getType())) {
				strImgPath = "pie/Protocol_Activity.png";
			}
			else if ("epm".equals(getType())) {
				strImgPath = "linechart/TotalLogs_Line_Chart.png";
			}
			
			new DashboardManager(this).drawChart(strImgPath);
			setRequestAttribute("chart", strImgPath);
		}
		catch(Exception e) {
			Logger.getLogger(DashboardAction.class).error("Error occured when refreshing chart.", e);
		}
		return "do_refresh_chart";
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}	
	
	public String getSeverity() {
		return severity;
	}	
	
	public void setSeverity(String severity) {
		this.severity = severity;
	}
	
	public String getMode() {
		return mode;
	}
	
	public void setMode(String mode) {
		this.mode = mode;
	}
		
	public String getCurFileName() {
		return curFileName;
	}

	public void setCurFileName(String curFileName) {
		this.curFileName = curFileName;
	}
	
	public String getDisplayTime() {
		return displayTime;
	}
	
	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}
	
	public String getDefaultTime() {
		return defaultTime;
	}
	
	public void setDefaultTime(String defaultTime) {
		this.defaultTime = defaultTime;
	}
	
	public String getFileTime() {
		return fileTime;
	}
	
	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}
	
	public LinkedHashMap<String, String> getLhmMode() {
		return lhmMode;
	}

	public void setLhmMode(LinkedHashMap<String, String> lhmMode) {
		this.lhmMode = lhmMode;
	}

	public String getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(String exportStatus) {
		this.exportStatus = exportStatus;
	}

	public String getStatName() {
		return statName;
	}

	public void setStatName(String statName) {
		this.statName = statName;
	}

	public String getStatIndex() {
		return statIndex;
	}

	public void setStatIndex(String statIndex) {
		this.statIndex = statIndex;
	}

	public LinkedHashMap<String, String> getLhmDateTime() {
		return lhmDateTime;
	}

	public void setLhmDateTime(LinkedHashMap<String, String> lhmDateTime) {
		this.lhmDateTime = lhmDateTime;
	}
	public void setPage(String page) {
        this.page=page;
    }
    public String getPage() {
        return page;
    }

	public String getLatestMin() {
		return latestMin;
	}

	public void setLatestMin(String latestMin) {
		this.latestMin = latestMin;
	}
}
