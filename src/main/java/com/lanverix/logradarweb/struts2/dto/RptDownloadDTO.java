/*
 * Holds one generated report file (id, start and end time, path, format and status) and renders
 * the download and delete controls for a list page. getStrDownload emits one control per format
 * named in the format string, and getStrDelete emits one delete control. Both switch to non-link
 * output when status equals "Reports Deleted". The start time, cut at its first dot by its setter,
 * is the value the download form and the delete call receive.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.ReportingAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.io.Serializable;

public class RptDownloadDTO implements Serializable{
	/**
	 * Every field starts as an empty string, so getters return empty text rather than null unless
	 * a setter stores null.
	 */
	String id="";
	String startTime="";
	String endTime="";
	String path="";
	String format="";
	String status="";
	public RptDownloadDTO() {
	}
	/**
     * @param id the id to set
     */
    public void setId(String id) {
    	this.id = id;
    }
	/**
     * @return String
     */
    public String getId(){
    	return this.id;
    }
	/**
     * @param startTime the start time to set; anything from the first dot on is dropped
     */
    public void setStartTime(String startTime) {
    	// Drops everything from the first dot onward, so 10:15:00.123 becomes 10:15:00. A value
    	// without a dot is stored unchanged, and a null is stored as null, replacing the empty
    	// default.
    	if(startTime!=null){
    		if(startTime.indexOf(".")!=-1){
    			this.startTime=startTime.substring(0,startTime.indexOf("."));
    		}else{
    			this.startTime = startTime;
    		}
    	}else{
    		this.startTime = startTime;
    	}
    }
	/**
     * @return String
     */
    public String getStartTime(){
    	return this.startTime;
    }
    /**
     * @param endTime the end time to set; anything from the first dot on is dropped
     */
    public void setEndTime(String endTime) {
    	// Same truncation as setStartTime, applied to the end time.
    	if(endTime!=null){
    		if(endTime.indexOf(".")!=-1){
    			this.endTime=endTime.substring(0,endTime.indexOf("."));
    		}else{
    			this.endTime = endTime;
    		}
    	}else{
    		this.endTime = endTime;
    	}
    }
	/**
     * @return String
     */
    public String getEndTime(){
    	return this.endTime;
    }
    /**
     * @param path the path to set
     */
    public void setPath(String path) {
    	this.path = path;
    }
	/**
     * @return String
     */
    public String getPath(){
    	return this.path;
    }
    /**
     * @param format the format to set
     */
    public void setFormat(String format) {
    	this.format = format;
    }
	/**
     * @return String
     */
    public String getFormat(){
    	return this.format;
    }
    /**
     * @return the status
     */
    public String getStatus() {
    	return status;
    }
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStrDownload(){
    	String _format=getFormat();
    	String _str="";
    	// format is searched as a substring, so a value holding both csv and pdf yields both
    	// controls, csv first, and one holding neither yields an empty string. format must not be
    	// null when this runs.
    	if(_format.indexOf("csv")!=-1){
    		// A deleted report gets only a static icon marked grey with no link around it, so no
    		// download can be started from it.
    		if("Reports Deleted".equals(getStatus())){
    			_str = _str + "<img src=\"images/ico_csv.gif\" alt=\"" + ShareUtil.getText(ReportingAction.class, "label.download.csv") + "\"  width=\"15\" height=\"16\" border=\"0\" color=\"grey\" />";	
    		}else{
    			// The link writes id, the format and the truncated start time into the fields
    			// report_id, format_type and start_run_time of the page's download_report_form,
    			// then submits that form.
    			_str = _str +  " <a href=\"#\" title=\"" + ShareUtil.getText(ReportingAction.class, "label.download.csv") +"\" " +
    					"  onclick=\"document.getElementById('download_report_form').report_id.value='" + getId() +
    					"';document.getElementById('download_report_form').format_type.value='csv';document.getElementById('download_report_form').start_run_time.value='" + 
    					getStartTime() + 
    					"';document.getElementById('download_report_form').submit();\">" +
    			"<img src=\"images/ico_csv.gif\" alt=\"" + ShareUtil.getText(ReportingAction.class, "label.download.csv") +"\"  width=\"15\" height=\"16\" border=\"0\" /></a>";	
    		}
    	}
    	if(_format.indexOf("pdf")!=-1){
    		if("Reports Deleted".equals(getStatus())){
    			_str = _str +  "<img src=\"images/ico_pdf.gif\" alt=\"" + ShareUtil.getText(ReportingAction.class, "label.download.pdf") +"\" width=\"15\" height=\"16\" border=\"0\" color=\"grey\" />";
    		}else{
    			_str = _str +  " <a href=\"#\" title=\"" + ShareUtil.getText(ReportingAction.class, "label.download.pdf") +"\" " +
    					"onclick=\"document.getElementById('download_report_form').report_id.value='" + getId() +
    					"';document.getElementById('download_report_form').format_type.value='pdf';document.getElementById('download_report_form').start_run_time.value='" + 
    					getStartTime() + 
    					"';document.getElementById('download_report_form').submit();\">" +
    			"<img src=\"images/ico_pdf.gif\" alt=\"" + ShareUtil.getText(ReportingAction.class, "label.download.pdf") +"\" width=\"15\" height=\"16\" border=\"0\" /></a>";
    		}
    	}
    	return _str;
    }
    
    public String getStrDelete(){
    	String _title = ShareUtil.getText(ReportingAction.class, "label.delete.automated.download");
    	String _str = "";
    	// For a deleted report the cell shows the localized deleted label. Otherwise a link calls
    	// delete_automated with id, start time, format and path, in that order.
    	if("Reports Deleted".equals(getStatus())){
    		_str = ShareUtil.getText(ReportingAction.class, "label.deleted");
    	}else{
	    	_str = "<a href=\"#\" title=\"" + _title + "\" onclick=\"javascript:delete_automated('" + getId() + "','" + getStartTime() + 
	    		"','" + getFormat() + "','"+ getPath() +"');\">"
	    		+ "<img src=\"images/ico_delete.gif\" alt=\"" + _title + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";
    	}
    	return _str;
    }
}
