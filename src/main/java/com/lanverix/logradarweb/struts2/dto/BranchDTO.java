/*
 * Holds one branch's id, name, description, path and last transfer date, and builds the HTML for
 * its edit and delete icon links. Each link getter fetches a localized tooltip that embeds the
 * branch name and passes it through toHtmlAttr for the title and alt attributes. It also passes
 * the id, and for delete the name, through toJsString before placing them inside quoted JavaScript
 * arguments in onclick.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.BranchAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.io.Serializable;
import java.util.Date;

public class BranchDTO implements Serializable {

	private String branchId;
	private String branchName;
	private String description;
	private String path;
	private Date lastTransfer;

	/**
	 * return branch_id
	 * 
	 * @return
	 */
	public String getBranch_id() {
		return branchId;
	}

	/**
	 * set branch_id
	 * 
	 * @param branch_id
	 */
	public void setBranch_id(String branch_id) {
		this.branchId = branch_id;
	}

	/**
	 * get branch_name
	 * 
	 * @return
	 */
	public String getBranch_name() {
		return branchName;
	}

	/**
	 * set branch_name
	 * 
	 * @param branch_name
	 */
	public void setBranch_name(String branch_name) {
		this.branchName = branch_name;
	}

	/**
	 * get description
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * set description
	 * 
	 * @param desc
	 */
	public void setDescription(String desc) {
		this.description = desc;
	}

	/**
	 * get path
	 * 
	 * @return
	 */
	public String getPath() {
		return path;
	}

	/**
	 * set path
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * get last transfer
	 * 
	 * @return
	 */
	public Date getLast_transfer() {
		return lastTransfer;
	}

	/**
	 * set last transfer
	 * 
	 * @param last_transfer
	 */
	public void setLast_transfer(Date last_transfer) {
		this.lastTransfer = last_transfer;
	}

	/**
	 * edit branch
	 * 
	 * @return
	 */
	public String getBranch_edit() {

		// The localized label takes the branch name as its argument; escaping it once here lets
		// the same string fill both title and alt.
		String tooltips = toHtmlAttr(ShareUtil.getText(BranchAction.class, "label.edit.branch.name", new String[] { this.getBranch_name() }));

		String edithtml = "<a href=\"#\" title=\"" + tooltips + "\" onclick=\"javascript: openBranchWindow('"
				+ ShareUtil.getText(BranchAction.class, "label.edit.branch") + "','" + "branch_mgmt.action?task=view_update_branch"
				+ "&id=" + toJsString(this.branchId) + "\', 400, 330);\"><img src=\"images/ico_edit.gif\" alt=\"" + tooltips + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";

		return edithtml;
	}

	/**
	 * delete branch
	 * 
	 * @return
	 */
	public String getBranch_delete() {
		String tooltips = toHtmlAttr(ShareUtil.getText(BranchAction.class, "label.delete.branch.name", new String[] { this.getBranch_name() }));

		// The id and name are escaped as JavaScript string content for deleteBranch, while the
		// tooltip reuses the HTML-escaped form.
		String deletehtml = "<a href=\"#\" title=\"" + tooltips + "\" onclick=\"javascript: deleteBranch(\'" + toJsString(this.branchId) + "\', '"
				+ toJsString(this.branchName) + "');\"><img src=\"images/ico_delete.gif\" alt=\"" + tooltips + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";

		return deletehtml;
	}

	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray()) {
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append('\\').append('u').append(String.format("%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces &, <, >, double and single quotes with entities and copies all else, so "A&B"
	 * becomes "A&amp;B"; null likewise yields "null".
	 */
	private static String toHtmlAttr(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray()) {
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
