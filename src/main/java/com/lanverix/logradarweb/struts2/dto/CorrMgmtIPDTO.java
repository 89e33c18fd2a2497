package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.CorrCritMgmtAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

/**
 * 
 * Correlation Predefined IPs Panel
 * 
 * 
 */
public class CorrMgmtIPDTO {
	/**
	 * ip id
	 */
	private String id;
	/**
	 * ip name
	 */
	private String name;
	/**
	 * ip description
	 */
	private String desc;
	/**
	 * hyper link for edit this ip
	 */
	private String editHtml;
	/**
	 * hyper link for delete this ip
	 */
	private String deleteHtml;
	/**
	 * the format for ip address
	 */
	private String predefinedIP;
	/**
	 * whether can edit this property
	 */
	private boolean editable;
	/**
	 * whether can delete this property
	 */
	private boolean deletable;

	public CorrMgmtIPDTO() {
		super();
	}

	/**
	 * get desc
	 * 
	 * @return String
	 */
	public String getStrDesc() {
		return desc;
	}

	/**
	 * set desc
	 * 
	 * @param strDesc
	 *            String
	 */
	public void setStrDesc(String strDesc) {
		this.desc = strDesc;
	}

	/**
	 * get ip's ID
	 * 
	 * @return ip's ID
	 */
	public String getStrID() {
		return id;
	}

	/**
	 * set ip's id
	 * 
	 * @param strID
	 *            ip's id to set
	 */
	public void setStrID(String strID) {
		this.id = strID;
	}

	/**
	 * get ip's name
	 * 
	 * @return ip's name
	 */
	public String getStrName() {
		return name;
	}

	/**
	 * set ip's name
	 * 
	 * @param strName
	 *            ip's name to set
	 */

	public void setStrName(String strName) {
		this.name = strName;
	}

	/**
	 * get delete string
	 * 
	 * @return String delete
	 */
	public String getStrDelete() {
		if (this.isDeletable()) {

			String tooltips = toHtmlAttr(ShareUtil.getText(CorrCritMgmtAction.class, "label.delete.predefined.ip.name", new String[] { this.getStrName() }));
			deleteHtml = "<a href=\"javascript:doDelete('" + toJsString(this.getStrID()) + "', '" + toJsString(this.getStrName()) + "');\" title='" + tooltips + "'>" + "<img src=\"images/ico_delete.gif\" alt=\"" + tooltips + "\" "
					+ "width=\"15\" height=\"16\" border=\"0\" /></a>";
		} else {
			deleteHtml = "";
		}
		return deleteHtml;
	}

	/**
	 * set delete string
	 * 
	 * @param deleteData
	 *            to set
	 */
	public void setStrDelete(String deleteData) {
		this.deleteHtml = deleteData;
	}

	/**
	 * available for edit ip
	 * 
	 * @return ip edit
	 */
	public String getStrEdit() {

		String tooltips = toHtmlAttr(ShareUtil.getText(CorrCritMgmtAction.class, "label.edit.predefined.ip.name", new String[] { this.getStrName() }));
		this.editHtml = "<a href=\"javascript:openIPDetail('" + ShareUtil.getText(CorrCritMgmtAction.class, "label.edit.predefined.ip") + "', '" + "corrcritmgmt.action?task=edit_ip_init"
				+ "&id=" + toJsString(this.getStrID()) + "\',500,400);\" " + "title='" + tooltips + "'> " + "<img src=\""
				+ "images/ico_edit.gif" + "\" alt='" + tooltips + "' " + "width=\"15\" height=\"16\" border=\"0\" /></a>";

		return editHtml;

	}

	/**
	 * set ip edit data
	 * 
	 * @param editData
	 *            to set
	 */
	public void setStrEdit(String editData) {
		this.editHtml = editData;
	}

	/*
	 * The format for ip address.
	 */
	public String getStrPredefinedIP() {
		return predefinedIP;
	}

	/*
	 * The format for ip address.
	 */
	public void setStrPredefinedIP(String predefinedIP) {
		this.predefinedIP = predefinedIP;
	}

	/*
	 * @return Returns the editable.
	 */
	public boolean isEditable() {
		return editable;
	}

	/*
	 * @param editable
	 * The editable to set.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/*
	 * @return Returns the deletable.
	 */
	public boolean isDeletable() {
		return deletable;
	}

	/*
	 * @param deletable
	 * The deletable to set.
	 */

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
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
