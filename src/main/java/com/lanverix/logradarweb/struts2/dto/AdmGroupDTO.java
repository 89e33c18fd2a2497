/*
 * Holds one user group's id, description, update date and role list, and renders the edit and
 * delete icons a group grid shows for it. Both icon getters return "" when the group id is
 * Administrator in any letter case. Otherwise they embed the id, and for delete also the
 * description, after escapeJs and then escapeHtml, and the edit link URL-encodes the id before
 * both.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.UserGroupAction;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class AdmGroupDTO implements Serializable{
	private String groupId;
	private String groupDesc;
	private String updatedDate;
	private ArrayList roles = new ArrayList();

	private String userGroupEdit;
	private String userGroupDelete;

	/**
	 * @return the groupID
	 */
	public String getGroupID() {
		return groupId;
	}

	/**
	 * @param groupID
	 *            the groupID to set
	 */
	public void setGroupID(String groupID) {
		this.groupId = groupID;
	}

	/**
	 * @return the groupDesc
	 */
	public String getGroupDesc() {
		return groupDesc;
	}

	/**
	 * @param groupDesc
	 *            the groupDesc to set
	 */
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	/**
	 * @return the arrrole
	 */
	public ArrayList getArrrole() {
		return roles;
	}

	/**
	 * @param roles
	 *            the roles to set
	 */
	public void setArrrole(ArrayList roles) {
		this.roles = roles;
	}

	public String getUpdatedDate() {
		// 01-01-1800 is a no-date sentinel shown as "-"; setUpdatedDate must have been called with
		// a non-null value first, because equals is called on the field.
		return (this.updatedDate.equals("01-01-1800")) ? "-"
				: this.updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getUserGroup_Edit() {
		if ("Administrator".equalsIgnoreCase(this.getGroupID())) {
			return "";
		}

		String str_name = ShareUtil.getText(
				UserGroupAction.class,
				"label.edit.user.group.name",
				new String[] { this.getGroupID() });
		String str_head = ShareUtil
				.getText(UserGroupAction.class, "label.edit.user.group", null);

		StringBuffer icon = new StringBuffer();
		icon.append("<a href=\"#\" title=\"");
		icon.append(escapeHtml(str_name));
		icon.append("\" onclick=\"javascript:open_window('");
		icon.append(str_head.toUpperCase());
		icon.append("', '");
		icon.append("group.action?task=view_edit_usergroup");
		icon.append("&id=");
		// The id is URL-encoded for the query string, then escaped for the single-quoted script
		// argument, then for the double-quoted onclick attribute, the reverse of the order in
		// which the browser decodes it.
		icon.append(escapeHtml(escapeJs(EscapeCharacterUtil.forURL(this.getGroupID()))));
		icon.append("');\"><img src=\"images/ico_edit.gif\" alt=\"");
		icon.append(escapeHtml(str_name));
		icon.append("\"  width=\"15\" height=\"16\" border=\"0\" /></a>");

		return icon.toString();
	}

	public void setUserGroup_Edit(String userGroupEdit) {
		this.userGroupEdit = userGroupEdit;
	}

	public String getUserGroup_Delete() {
		if ("Administrator".equalsIgnoreCase(this.getGroupID())) {
			return "";
		}
		String str_name = ShareUtil.getText(
				UserGroupAction.class,
				"label.delete.user.group.name",
				new String[] { this.getGroupID() });

		StringBuffer icon = new StringBuffer();
		icon.append("<a href=\"#\" title=\" ");
		icon.append(escapeHtml(str_name));
		icon.append("\" onclick=\"javascript:doDelete('");
		// Id and description become single-quoted doDelete arguments; a description R&D's is
		// written as R&amp;D\&#39;s, which the browser turns back into R&D\'s and the script into
		// R&D's.
		icon.append(escapeHtml(escapeJs(this.getGroupID())));
		icon.append("', '");
		icon.append(escapeHtml(escapeJs(this.getGroupDesc())));
		icon.append("');\"><img src=\"images/ico_delete.gif\" alt=\"");
		icon.append(escapeHtml(str_name));
		icon.append("\"  width=\"15\" height=\"16\" border=\"0\" /></a>");

		return icon.toString();
	}

	public void setUserGroup_Delete(String userGroupDelete) {
		this.userGroupDelete = userGroupDelete;
	}

	private static String escapeHtml(String s) {
		// String.valueOf turns null into the text null, so this never throws on null and never
		// returns null; escapeJs behaves the same way.
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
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

	private static String escapeJs(String s) {
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
			// Backslash is doubled so an input backslash cannot combine with the next character
			// into an escape; U+2028 and U+2029 are escaped because older JavaScript treats them
			// as line terminators inside string literals.
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
