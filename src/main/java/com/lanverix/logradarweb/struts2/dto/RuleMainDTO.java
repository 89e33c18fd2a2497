/*
 * Describes one rule for display: ID, name, description, a RuleCritDTO with its criteria, and two
 * permission flags. Three getters build HTML action links for a rule list. Each looks up a
 * localized tooltip through ShareUtil.getText, with CorrelationRuleAction as the bundle class, and
 * passes it through escapeHtml. The rule ID and name go through escapeJs before entering
 * JavaScript string arguments. The links read the current ID, name and deletable flag, so those
 * must be set before a page asks for them.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.CorrelationRuleAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

public class RuleMainDTO {

	private String strID;
	private String strName;
	private String strDesc;
	private RuleCritDTO dtoCriteria;
	private String strExtCode;
	private String strEdit;
	private String strDuplicate;
	private String strDelete;
	private boolean deletable;
	private boolean editable;
	
	
	
	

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
	
	public RuleCritDTO getDtoCriteria() {
		return dtoCriteria;
	}
	
	public void setDtoCriteria(RuleCritDTO dtoCriteria) {
		this.dtoCriteria = dtoCriteria;
	}
	
	public String getStrExtCode() {
		return strExtCode;
	}
	
	public void setStrExtCode(String strExtCode) {
		this.strExtCode = strExtCode;
	}
	
	/**
	 * Each call rebuilds strDelete, so a value given to setStrDelete is replaced at the next read;
	 * getStrDuplicate and getStrEdit behave the same way.
	 */
	public String getStrDelete() {
		
		String tooltip=escapeHtml(ShareUtil.getText(CorrelationRuleAction.class,"label.delete.rule.name",new String[]{getStrName()}));
		// When deletable is false the result is the empty string, so the table cell shows no icon
		// at all.
		if (this.isDeletable()) {
			
			strDelete = "<a href=\"javascript:doDelete('" + escapeJs(getStrID()) + "', '" + escapeJs(getStrName()) + "');\" title=\""+tooltip+"\">"
			            +"	<img src=\"images/ico_delete.gif\" alt=\""+tooltip+"\" width=\"15\" height=\"16\" border=\"0\" />"
			            +"</a>";
		} else {
		    strDelete = "";
		}
		return strDelete;
	}
	
	public void setStrDelete(String strDelete) {
		this.strDelete = strDelete;
	}
	
	public String getStrDuplicate() {		
        String tooltip=escapeHtml(ShareUtil.getText(CorrelationRuleAction.class,"label.duplicate.rule.name",new String[]{getStrName()}));
		// The click acts only when the page's isAllowAdd() returns true. It then asks
		// openRuleDetail to open the duplicate_rule_init task with the rule's id and old name and
		// the sizes 730 and 500.
		strDuplicate = "<a href=\"javascript:if(isAllowAdd()){openRuleDetail('" + ShareUtil.getText(CorrelationRuleAction.class, "label.duplicate.rule") + "', '" + "correlationrule.action?task=duplicate_rule_init" + "&id=" + escapeJs(getStrID()) + "&old_ruleName=" + escapeJs(getStrName()) + "',730,500)};\" title=\""+tooltip+"\">"
		  + "<img src=\"images/ico_duplicate.gif\" alt=\""+tooltip+"\" width=\"15\" height=\"16\" border=\"0\" />"
		  + "</a>";
		return strDuplicate;
	}
	
	public void setStrDuplicate(String strDuplicate) {
		this.strDuplicate = strDuplicate;
	}
	
	public String getStrEdit() {
		
		String tooltip=escapeHtml(ShareUtil.getText(CorrelationRuleAction.class,"label.edit.rule.name",new String[]{getStrName()}));
		// Unlike the duplicate link, the edit link is always produced and has no isAllowAdd()
		// guard.
		strEdit = "<a href=\"javascript:openRuleDetail('" + ShareUtil.getText(CorrelationRuleAction.class, "label.edit.rule") + "', '" + "correlationrule.action?task=edit_rule_init" + "&id=" + escapeJs(getStrID()) + "&old_ruleName=" + escapeJs(getStrName()) + "',730,500);\" title=\""+tooltip+"\">" + 
		"	<img src=\"images/ico_edit.gif\" alt=\""+tooltip+"\" width=\"15\" height=\"16\" border=\"0\" />"+
		"</a>";
		return strEdit;
	}
	
	public void setStrEdit(String strEdit) {
		this.strEdit = strEdit;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray()) {
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == ' ' || c == '.' || c == '_' || c == '-' || c == '@') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces only & < > " and ', so "A&B" becomes "A&amp;B"; null becomes "null".
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray()) {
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
}
