/*
 * Holds one job's fields and criteria and builds the HTML links shown in its list row. Each link
 * getter calls link with a task name, the name of the parameter that carries the job name, and a
 * label key looked up in ForensicAction's texts. The job name is URL-encoded and then HTML-escaped
 * before it goes into the href.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.ForensicAction;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

/**
 * A log analytics job (frc_main row) with its criteria, and the links of its row in the list
 */
public class FrcMainDTO {

	private String strID;
	private String strName;
	private String strDesc;
	private String strDateFrom;
	private String strDateTo;
	/**
	 * The status can be set from an int or from numeric text; both setters write this field.
	 */
	private int iReportStatus;
	/**
	 * The total is kept both as text and as an int. Each setter changes only its own field, so the
	 * two can differ.
	 */
	private String strTotal;
	private int iTotal;
	private FrcCritDTO criteria;

	public String getStrID() {
		return strID;
	}

	public void setStrID(String strID) {
		this.strID = strID;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public String getStrDesc() {
		return strDesc;
	}

	public void setStrDesc(String strDesc) {
		this.strDesc = strDesc;
	}

	public String getStrDateFrom() {
		return strDateFrom;
	}

	public void setStrDateFrom(String strDateFrom) {
		this.strDateFrom = strDateFrom;
	}

	public String getStrDateTo() {
		return strDateTo;
	}

	public void setStrDateTo(String strDateTo) {
		this.strDateTo = strDateTo;
	}

	public int getIReportStatus() {
		return iReportStatus;
	}

	public void setIReportStatus(int iReportStatus) {
		this.iReportStatus = iReportStatus;
	}

	public void setStrReportStatus(String strReportStatus) {
		// Integer.parseInt throws NumberFormatException on null or non-numeric text.
		this.iReportStatus = Integer.parseInt(strReportStatus);
	}

	public String getStrTotal() {
		return strTotal;
	}

	public void setStrTotal(String strTotal) {
		this.strTotal = strTotal;
	}

	public int getITotal() {
		return iTotal;
	}

	public void setITotal(int iTotal) {
		this.iTotal = iTotal;
	}

	public FrcCritDTO getCriteria() {
		return criteria;
	}

	public void setCriteria(FrcCritDTO criteria) {
		this.criteria = criteria;
	}

	/**
	 * "&amp;" is used because the href sits inside HTML. A null name becomes an empty value. The
	 * trailing space keeps consecutive links apart.
	 */
	private String link(String task, String nameParam, String label) {
		return "<a href=\"forensic.action?task=" + task + "&amp;id=" + strID + "&amp;" + nameParam + "="
				+ EscapeCharacterUtil.forHTMLTag(EscapeCharacterUtil.forURL(strName == null ? "" : strName)) + "\">"
				+ ShareUtil.getText(ForensicAction.class, label) + "</a> ";
	}

	public String getStrEdit() {
		return link("edit_forensic_init", "frcName", "label.edit");
	}

	public String getStrDuplicate() {
		return link("duplicate_forensic_init", "frcName", "label.duplicate");
	}

	public String getStrDelete() {
		// Delete sends the name as deleteFrcName, while the other links use frcName.
		return link("delete_forensic", "deleteFrcName", "label.delete");
	}

	public String getStrView() {
		return link("view_forensic_report", "frcName", "label.view");
	}

	public String getStrExport() {
		return link("export_forensic", "frcName", "label.export");
	}
}
