package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.CorrCritMgmtAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.util.ArrayList;

/**
 * 
 * Correlation Keywords Panel
 * 
 * 
 */
public class CorrMgmtKeywordDTO {
	/**
	 * keywords id
	 */
	private String id;
	/**
	 * keywords name
	 */
	private String name;
	/**
	 * keyword category
	 */
	private String category;
	/**
	 * related keywords
	 */
	private String relatedKeyword;
	/**
	 * new keywords
	 */
	private String newRelKeyword;
	/**
	 * related keywords array list
	 */
	private ArrayList<String> relatedKeywords;
	/**
	 * whether can edit this property
	 */
	private boolean editable;
	/**
	 * whether can delete this property
	 */
	private boolean deletable;
	/**
	 * edit html script to allow user to edit
	 */
	private String editHtml;
	/**
	 * delete html script to allow user to delete
	 */
	private String deleteHtml;

	public CorrMgmtKeywordDTO() {
		super();
	}

	/**
	 * get category
	 * 
	 * @return
	 */
	public String getStrCategory() {
		return category;
	}

	/**
	 * set category
	 * 
	 * @param strCategory
	 */
	public void setStrCategory(String strCategory) {
		this.category = strCategory;
	}

	/**
	 * get keyword ID
	 * 
	 * @return
	 */
	public String getStrID() {
		return id;
	}

	/**
	 * set keyword id
	 * 
	 * @param strID
	 */
	public void setStrID(String strID) {
		this.id = strID;
	}

	/**
	 * get name
	 * 
	 * @return
	 */
	public String getStrName() {
		return name;
	}

	/**
	 * set keyword name
	 * 
	 * @param strName
	 */
	public void setStrName(String strName) {
		this.name = strName;
	}

	/**
	 * get related keyword
	 * 
	 * @return
	 */
	public String getStrRelatedKeyword() {
		return relatedKeyword;
	}

	/**
	 * set related keyword
	 * 
	 * @param relatedKeyword
	 */
	public void setStrRelatedKeyword(String relatedKeyword) {
		this.relatedKeyword = relatedKeyword;
	}

	/**
	 * delete keyword html script
	 * 
	 * @return
	 */
	public String getStrDelete() {
		if (this.deletable) {
			String tooltips = toHtmlAttr(ShareUtil.getText(CorrCritMgmtAction.class, "label.delete.keyword.name", new String[] { this.getStrName() }));
			deleteHtml = "<a href=\"javascript:doDelete('" + toJsString(this.getStrID()) + "', '" + toJsString(this.getStrName()) + "');\" title='" + tooltips + "'>" + "	<img src=\"images/ico_delete.gif\" alt=\"" + tooltips + "\" " + "width=\"15\" height=\"16\" border=\"0\" />"
					+ "</a>";

		} else {
			deleteHtml = "";
		}

		return deleteHtml;
	}

	/**
	 * set delete keywords html script
	 * 
	 * @param deleteData
	 */
	public void setStrDelete(String deleteData) {
		this.deleteHtml = deleteData;
	}

	/**
	 * edit keyword html script to allow user to edit keywords information.
	 */
	public String getStrEdit() {
		if (getStrCategory().equalsIgnoreCase("user-defined")) {

			String tooltips = toHtmlAttr(ShareUtil.getText(CorrCritMgmtAction.class, "label.edit.keyword.name", new String[] { this.getStrName() }));

			this.editHtml = "<a href=\"javascript:openKeywordDetail('" + ShareUtil.getText(CorrCritMgmtAction.class, "label.edit.keyword") + "', '" + "corrcritmgmt.action?task=edit_keyword_init"
					+ "&id=" + toJsString(this.getStrID()) + "\',450,480);\" title='" + tooltips + "'>"
					+ "	<img src=\"" + "images/ico_edit.gif" + "\" alt=\"" + tooltips + "\" " + "width=\"15\" height=\"16\" border=\"0\" />" + "</a>";
		} else {
			editHtml = "";
		}

		return editHtml;

	}

	/**
	 * set edit keywords html script
	 * 
	 * @param editData
	 */
	public void setStrEdit(String editData) {
		this.editHtml = editData;
	}

	/**
	 * 
	 * @return Returns the editable.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable
	 *            The editable to set.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return Returns the deletable.
	 */
	public boolean isDeletable() {
		return deletable;
	}

	/**
	 * @param deletable
	 *            The deletable to set.
	 */
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	/**
	 * get related keywords list
	 * 
	 * @return
	 */
	public ArrayList<String> getArrRelatedKeyword() {
		return relatedKeywords;
	}

	/**
	 * set related keywords list
	 * 
	 * @param arrRelatedKeywords
	 */
	public void setArrRelatedKeyword(ArrayList<String> arrRelatedKeywords) {
		this.relatedKeywords = arrRelatedKeywords;
	}

	/**
	 * @return
	 */
	public String getStrNewRelKeyword() {
		return newRelKeyword;
	}

	/**
	 * @param newRelKeyword
	 */
	public void setStrNewRelKeyword(String newRelKeyword) {
		this.newRelKeyword = newRelKeyword;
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
