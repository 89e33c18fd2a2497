package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.CorrCritMgmtAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

/**
 * 
 * Correlation Predefined Ports panel
 * 
 * 
 */
public class CorrMgmtPortsDTO {
	/**
	 * port id
	 */
	private String id;
	/**
	 * port name
	 */
	private String name;
	/**
	 * port description
	 */
	private String desc;
	/**
	 * port numbers
	 */
	private String ports;
	/**
	 * edit html script to allow user to edit port information
	 */
	private String editHtml;
	/**
	 * delete html script to allow user to delete this port
	 */
	private String deleteHtml;
	/**
	 * whether can edit this property
	 */
	private boolean editable;
	/**
	 * whether can delete this property
	 */
	private boolean deletable;

	public CorrMgmtPortsDTO() {
		super();
	}

	/**
	 * get description of predefined ports
	 * 
	 * @return strDesc
	 */
	public String getStrDesc() {
		return desc;
	}

	/**
	 * set description of predefined ports
	 * 
	 * @param strDesc
	 */
	public void setStrDesc(String strDesc) {
		this.desc = strDesc;
	}

	/**
	 * get port's ID
	 * 
	 * @return
	 */
	public String getStrID() {
		return id;
	}

	/**
	 * set port's id
	 * 
	 * @param strID
	 */
	public void setStrID(String strID) {
		this.id = strID;
	}

	/**
	 * get port's name
	 * 
	 * @return
	 */
	public String getStrName() {
		return name;
	}

	/**
	 * set port's name
	 * 
	 * @param name
	 */
	public void setStrName(String name) {
		this.name = name;
	}

	/**
	 * get port number
	 * 
	 * @return
	 */
	public String getStrPorts() {
		return ports;
	}

	/**
	 * set port number
	 * 
	 * @param strPorts
	 */
	public void setStrPorts(String strPorts) {
		this.ports = strPorts;
	}

	/**
	 * delete html script of this port
	 * 
	 * @return
	 */
	public String getStrDelete() {
		if (this.isDeletable()) {
			String tooltips = toHtmlAttr(ShareUtil.getText(CorrCritMgmtAction.class, "label.delete.predefined.port.name", new String[] { this.getStrName() }));

			deleteHtml = "<a href=\"javascript:doDelete('" + toJsString(this.getStrID()) + "', '" + toJsString(this.getStrName()) + "');\" title='" + tooltips + "'>" + "	<img src=\"images/ico_delete.gif\" alt=\"" + tooltips + "\" "
					+ "width=\"15\" height=\"16\" border=\"0\" />" + "</a>";
		} else {
			deleteHtml = null;
		}
		return deleteHtml;
	}

	/**
	 * set delete html script
	 * 
	 * @param deleteData
	 */
	public void setStrDelete(String deleteData) {
		this.deleteHtml = deleteData;
	}

	/**
	 * get edit html script this port
	 * 
	 * @return editHtml
	 */
	public String getStrEdit() {

		String tooltips = toHtmlAttr(ShareUtil.getText(CorrCritMgmtAction.class, "label.edit.predefined.port.name", new String[] { this.getStrName() }));

		this.editHtml = "<a href=\"javascript:openPortDetail('" + ShareUtil.getText(CorrCritMgmtAction.class, "label.edit.predefined.port") + "', '" + "corrcritmgmt.action?task=edit_port_init"
				+ "&id=" + toJsString(this.getStrID()) + "\',520,400);\" title='" + tooltips + "'>" + "	<img src=\""
				+ "images/ico_edit.gif" + "\" alt=\"" + tooltips + "\" " + "width=\"15\" height=\"16\" border=\"0\" />" + "</a>";

		return editHtml;

	}

	/**
	 * set edit html script
	 * 
	 * @param editData
	 */
	public void setStrEdit(String editData) {
		this.editHtml = editData;
	}

	/**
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
