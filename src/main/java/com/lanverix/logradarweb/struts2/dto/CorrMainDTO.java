package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.CorrelationAction;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.util.ArrayList;

/**
 * 
 * The main Panel of Correlation page
 * 
 * 
 */
public class CorrMainDTO {
	/**
	 * correlation id
	 */
	private String id;
	/**
	 * correlation name
	 */
	private String name;
	/**
	 * correlation description
	 */
	private String desc;
	/**
	 * correlation severity
	 */
	private String severity;
	/**
	 * correlation alertName
	 */
	private String alertName;
	/**
	 * correlation action
	 */
	private String action;
	/**
	 * rule grouping
	 */
	private String ruleGrouping;
	/**
	 * rule grouping for display
	 */
	private String ruleGroupingForDisplay;
	/**
	 * the status for this correlation
	 */
	private String status;
	/**
	 * display if the correlation is enabled or disabled
	 */
	private String displayStatusHtml;
	/**
	 * rules
	 */
	private ArrayList<CorrRuleDTO> rules;
	/**
	 * who to notify about the correlation
	 */
	private ArrayList<String> notifyList;
	/**
	 * the hyper link to allow user to edit the correlation
	 */
	private String editHtml;
	/**
	 * the hyper link to allow user to duplicate the correlation
	 */
	private String duplicateHtml;
	/**
	 * the hyper link to allow user to delete the correlation
	 */
	private String deleteHtml;
	/**
	 * correlation trigger
	 */
	private String triggerHtml;
	/**
	 * correlation last trigger
	 */
	private String lastTriggerHtml;
	/**
	 * trigger max freq (Interval)
	 */
	private String maxFreq;

	/**
	 * escaped rule name
	 */
	private String escapedName;

	public CorrMainDTO() {
		super();
	}

	/**
	 * get id
	 * 
	 * @return correlation rule id
	 */
	public String getStrID() {
		return id;
	}

	/**
	 * set id
	 * 
	 * @param strID
	 *            correlation rule id
	 */
	public void setStrID(String strID) {
		this.id = strID;
	}

	/**
	 * get name
	 * 
	 * @return correlation rule name
	 */
	public String getStrName() {
		return name;
	}

	/**
	 * set name
	 * 
	 * @param strName
	 *            correlation rule name
	 */
	public void setStrName(String strName) {
		this.name = strName;
		escapedName = EscapeCharacterUtil.forURL(strName);
	}

	/**
	 * get escaped name
	 * 
	 * @return escaped name
	 */
	public String getEscapedStrName() {
		return escapedName;
	}

	/**
	 * get description
	 * 
	 * @return correlation rule description
	 */
	public String getStrDesc() {
		return desc;
	}

	/**
	 * set description
	 * 
	 * @param strDesc
	 *            correlation rule description
	 */

	public void setStrDesc(String strDesc) {
		this.desc = strDesc;
	}

	/**
	 * get severity
	 * 
	 * @return correlation rule severity
	 */
	public String getStrSeverity() {
		return severity;
	}

	/**
	 * set severity
	 * 
	 * @param strSeverity
	 *            correlation rule severity
	 */
	public void setStrSeverity(String strSeverity) {
		this.severity = strSeverity;
	}

	/**
	 * get alert name
	 * 
	 * @return correlation rule alertName
	 */
	public String getStrAlertName() {
		return alertName;
	}

	/**
	 * set alert name
	 * 
	 * @param strAlertName
	 *            correlation rule alertName
	 */
	public void setStrAlertName(String strAlertName) {
		this.alertName = strAlertName;
	}

	/**
	 * get rule grouping
	 * 
	 * @return correlation rule ruleGrouping
	 */
	public String getStrRuleGrouping() {
		return ruleGrouping;
	}

	/**
	 * set rule grouping
	 * 
	 * @param strRuleGrouping
	 *            correlation rule grouping
	 */
	public void setStrRuleGrouping(String strRuleGrouping) {
		this.ruleGrouping = strRuleGrouping;
	}

	/**
	 * get status
	 * 
	 * @return correlation status
	 */
	public String getStrStatus() {
		return status;
	}

	/**
	 * set status
	 * 
	 * @param strStatus
	 *            correlation status
	 */

	public void setStrStatus(String strStatus) {
		this.status = strStatus;
	}

	/**
	 * delete icon
	 * 
	 * @return html deleteCorr_
	 */
	public String getStrDelete() {
		this.deleteHtml = "<div dojoType=\"struts:BindDiv\"  id=\"deleteCorr_" + this.getStrID() + "\" "
				+ " href=\"" + "correlation.action?task=show_hide_delete" + "&id="
				+ this.getStrID() + "&corrName=" + this.getEscapedStrName() + "\" " + " showError=\"false\" "
				+ " showLoading=\"false\" " + " listenTopics=\"/changeDeleteIcon_" + this.getStrID() + "\"" + " formId=\"corr_form\" "
				+ " executeScripts=\"true\">" + "</div>";

		return deleteHtml;
	}

	/**
	 * set deleteCorr_
	 * 
	 * @param deleteData
	 *            to set
	 */
	public void setStrDelete(String deleteData) {
		this.deleteHtml = deleteData;
	}

	/**
	 * get html duplicate string
	 * 
	 * @return duplicateHtml
	 */
	public String getStrDuplicate() {

		String tooltips = ShareUtil.getText(CorrelationAction.class, "label.duplicate.correlation.name", new String[] { this
				.getEscapedStrName() });

		this.duplicateHtml = "<a href=\"javascript:openCorrelationDetail('"

		+ ShareUtil.getText(CorrelationAction.class, "label.duplicate.correlation") + "', '" + "correlation.action?task=duplicate_corr_init"
				+ "&id=" + this.getStrID() + "&old_corrName="
				+ EscapeCharacterUtil.forURL(getEscapedStrName()) + "\',620,510);\"" + " title=\"" + tooltips + "\">" + "	<img src=\"images/ico_duplicate_02.gif\" alt=\""
				+ tooltips + "\" width=\"15\" " + "height=\"16\" border=\"0\" />" + "</a>";

		return duplicateHtml;
	}

	/**
	 * set duplicate string
	 * 
	 * @param duplicateData
	 */
	public void setStrDuplicate(String duplicateData) {
		this.duplicateHtml = duplicateData;
	}

	/**
	 * get Edit icon
	 * 
	 * @return edit html
	 */
	public String getStrEdit() {
		String tooltips = ShareUtil.getText(CorrelationAction.class, "label.edit.correlation.name", new String[] { this.getEscapedStrName() });

		this.editHtml = "<a href=\"javascript:openCorrelationDetail('"
				+ ShareUtil.getText(CorrelationAction.class, "label.edit.correlation") + "', '" + "correlation.action?task=edit_corr_init"
				+ "&id=" + this.getStrID() + "&old_corrName="
				+ EscapeCharacterUtil.forURL(getEscapedStrName()) + "\',620,510);\" " + "title=\"" + tooltips + "\">"

		+ " 	<img src=\"images/ico_edit_02.gif\" alt=\"" + tooltips + "\" width=\"15\" " + "height=\"16\" border=\"0\" />" + "</a>";

		return editHtml;
	}

	/**
	 * set edit html
	 * 
	 * @param editData
	 *            to set
	 */
	public void setStrEdit(String editData) {
		this.editHtml = editData;
	}

	/**
	 * get action
	 * 
	 * @return A String for the action
	 */
	public String getStrAction() {
		return action;
	}

	/**
	 * set action
	 * 
	 * @param strAction
	 *            A String for the action
	 */
	public void setStrAction(String strAction) {
		this.action = strAction;
	}

	/**
	 * rules
	 * 
	 * @return the rules
	 */
	public ArrayList<CorrRuleDTO> getArrRules() {
		return rules;
	}

	/**
	 * set the rules
	 * 
	 * @param arrRules
	 *            the rules.
	 */
	public void setArrRules(ArrayList<CorrRuleDTO> arrRules) {
		this.rules = arrRules;
	}

	/**
	 * get trigger string
	 * 
	 * @return trigger html
	 */
	public String getStrTrigger() {
		if (Constants.CORRELATION.CORR_STATUS[0].equalsIgnoreCase(status)) {
			this.triggerHtml = "<div dojoType=\"struts:BindDiv\" updateFreq=\"" + this.getStrMaxFreq() + "\"" + " id=\"strTrigger_" + this.getStrID() + "\" "
					+ " label=\"strTrigger\" " + " name=\"strTrigger\" " + " href=\"" + "correlation.action?task=update_trigger_count"
					+ "&id=" + this.getStrID() + "&corrName="
					+ this.getEscapedStrName() + "\" " + " showError=\"false\" " + " showLoading=\"false\" " + " autoStart=\"true\""
					+ " startTimerListenTopics=\"/startCorr,/startTriggerTimer_" + this.getStrID() + "\" " + " stopTimerListenTopics=\"/stopCorr,/stopTriggerTimer_" + this.getStrID() + "\" "
					+ " executeScripts=\"true\">" + "</div>";

		} else {
			this.triggerHtml = "<div dojoType=\"struts:BindDiv\" updateFreq=\"" + this.getStrMaxFreq() + "\"" + " id=\"strTrigger_" + this.getStrID() + "\" "
					+ " label=\"strTrigger\" " + " name=\"strTrigger\" " + " href=\"" + "correlation.action?task=update_trigger_count"
					+ "&id=" + this.getStrID() + "\" "
					+ " showError=\"false\" " + " showLoading=\"false\" " + " autoStart=\"false\"" + " startTimerListenTopics=\"/startCorr,/startTriggerTimer_" + this.getStrID() + "\" "
					+ " stopTimerListenTopics=\"/stopCorr,/stopTriggerTimer_" + this.getStrID() + "\"  " + " executeScripts=\"true\">" + "</div>";

		}

		return triggerHtml;
	}

	/**
	 * set trigger string.
	 * 
	 * @param strTrigger
	 */
	public void setStrTrigger(String strTrigger) {
		this.triggerHtml = strTrigger;
	}

	/**
	 * get last trigger
	 * 
	 * @return correlation last trigger html.
	 */
	public String getStrLastTrigger() {
		this.lastTriggerHtml = "<div dojoType=\"struts:BindDiv\" id=\"strLastTrigger_" + this.getStrID() + "\" " + "href=\"" + "correlation.action?task=update_last_trigger"
				+ "&id=" + this.getStrID() + "\" "
				+ "showError=\"false\" " + "showLoading=\"false\" " + "listenTopics=\"/refreshLastTrigger_" + this.getStrID() + "\" " + "executeScripts=\"true\" >"

				+ "</div>";

		return lastTriggerHtml;
	}

	/**
	 * set last trigger
	 * 
	 * @param strLastTrigger
	 *            to set
	 */
	public void setStrLastTrigger(String strLastTrigger) {
		this.lastTriggerHtml = strLastTrigger;
	}

	/**
	 * get display status
	 * 
	 * @return displayStatusHtml
	 */
	public String getStrDisplayStatus() {
		this.displayStatusHtml = "<div dojoType=\"struts:BindDiv\"  id=\"changeStatus_" + this.getStrID() + "\" " + " href=\"" + "correlation.action?task=change_corr_status"
				+ "&id=" + this.getStrID() + "&corrName="
				+ this.getEscapedStrName() + "&status=" + this.getStrStatus() + "\" " + " showError=\"false\" "
				+ " showLoading=\"false\" " + " listenTopics=\"/changeStatus_" + this.getStrID() + "\"" + " formId=\"corr_form\" " + " executeScripts=\"true\">"
				+ "</div>";

		return displayStatusHtml;
	}

	/**
	 * set display status
	 * 
	 * @param strStatusHtml
	 *            to set
	 */
	public void setStrDisplayStatus(String strStatusHtml) {
		this.displayStatusHtml = strStatusHtml;
	}

	/**
	 * get String rule grouping for display
	 * 
	 * @return A String for the rule grouping.
	 */
	public String getStrRuleGroupingForDisplay() {
		return ruleGroupingForDisplay;
	}

	/**
	 * set String rule grouping for display
	 * 
	 * @param strRuleGroupingForDisplay
	 *            A String for the rule grouping.
	 */
	public void setStrRuleGroupingForDisplay(String strRuleGroupingForDisplay) {
		this.ruleGroupingForDisplay = strRuleGroupingForDisplay;
	}

	/**
	 * get notify who
	 * 
	 * @return the destinations.
	 */
	public ArrayList<String> getArrNotify() {
		return notifyList;
	}

	/**
	 * set notify who
	 * 
	 * @param arrNotify
	 *            the destinations.
	 */
	public void setArrNotify(ArrayList<String> arrNotify) {
		this.notifyList = arrNotify;
	}

	/**
	 * get max freq
	 * 
	 * @return maxFreq unit:millisecond
	 */
	public int getStrMaxFreq() {
		return Integer.parseInt(maxFreq) * 1000;
	}

	/**
	 * set maxFreq
	 * 
	 * @param strMaxFreq
	 *            to set
	 */
	public void setStrMaxFreq(String strMaxFreq) {
		// an empty value defaults to 0
		if (strMaxFreq == null || strMaxFreq.equals("")) {
			strMaxFreq = "0";
		}

		this.maxFreq = strMaxFreq;
	}

}
