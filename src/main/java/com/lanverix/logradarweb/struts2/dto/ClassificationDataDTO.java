package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.ClassificationAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

/**
 * Classification page
 * 
 * 
 */
public class ClassificationDataDTO {
	/**
	 * class id
	 */
	private int iid = 0;
	/**
	 * class name
	 */
	private String classificationName = "";
	/**
	 * class IP
	 */
	private String classificationIP = "";
	/**
	 * class IPs
	 */
	private String[] classificationIPs = null;
	/**
	 * class description
	 */
	private String classificationDescription = "";
	/**
	 * deleted class ip status
	 */
	private String classIpDeletedStatus = "";

	/**
	 * methods constructor
	 */
	public ClassificationDataDTO() {
		super();
	}

	/**
	 * @param strClassificationName
	 *            The strClassificationName to set.
	 */
	public void setStrClassificationName(String strClassificationName) {
		classificationName = strClassificationName;
	}

	/**
	 * @return Returns the strClassificationName.
	 */
	public String getStrClassificationName() {
		return classificationName;
	}

	/**
	 * @param arrStrClassificationIP
	 *            The arrStrClassificationIP to set.
	 */
	public void setAstrClassificationIP(String[] arrStrClassificationIP) {
		classificationIPs = arrStrClassificationIP;
	}

	/**
	 * @return Returns the arrStrClassificationIP.
	 */
	public String[] getAstrClassificationIP() {
		return classificationIPs;
	}

	/**
	 * @param strClassificationIP
	 *            The strClassificationIP to set.
	 */
	public void setStrClassificationIP(String strClassificationIP) {
		classificationIP = strClassificationIP;
	}

	/**
	 * @return Returns the strClassificationIP.
	 */
	public String getStrClassificationIP() {
		return classificationIP;
	}

	/**
	 * @return Returns the strClassificationDescription.
	 */
	public String getStrClassificationDescription() {
		return classificationDescription;
	}

	/**
	 * @param strClassificationDescription
	 *            The strClassificationDescription to set.
	 */
	public void setStrClassificationDescription(String strClassificationDescription) {
		this.classificationDescription = strClassificationDescription;
	}

	/**
	 * @return the classIpDeletedStatus
	 */
	public String getClassIpDeletedStatus() {
		return classIpDeletedStatus;
	}

	/**
	 * @param classIpDeletedStatus
	 *            the classIpDeletedStatus to set
	 */
	public void setClassIpDeletedStatus(String classIpDeletedStatus) {
		this.classIpDeletedStatus = classIpDeletedStatus;
	}

	/**
	 * @return Returns the iID.
	 */
	public int getIID() {
		return iid;
	}

	/**
	 * @param id
	 *            The iID to set.
	 */
	public void setIID(int id) {
		this.iid = id;
	}

	/**
	 * get class edit
	 * 
	 * @return strEdit
	 */
	public String getStrEdit() {
		String tooltips = toHtmlAttr(ShareUtil.getText(ClassificationAction.class, "label.edit.class.name", new String[] { this
				.getStrClassificationName() }));
		String strEdit = "<a href=\"#\"  title=\"" + tooltips + "\" onclick=\"javascript:openIpClassWindow('"
				+ ShareUtil.getText(ClassificationAction.class, "label.edit.class") + "', '"
				+ "classification.action?task=view_class"
				+ "&id=" + getIID() + "&old_class_name="
				+ toJsString(this.getStrClassificationName()) + "', 380, 420);\"><img src=\"images/ico_edit.gif\" alt=\" " + tooltips
				+ "\" width=\"15\" height=\"16\" border=\"0\" /></a>";

		return strEdit;

	}

	/**
	 * get class delete
	 * 
	 * @return strDelete
	 */

	public String getStrDelete() {
		String tooltips = toHtmlAttr(ShareUtil.getText(ClassificationAction.class, "label.delete.class.name", new String[] { this
				.getStrClassificationName() }));
		String strDelete = "<a href=\"#\" title=\"" + tooltips + "\" onclick=\"doDelete(" + getIID() + ",'"
				+ toJsString(this.getStrClassificationName()) + "','" + toJsString(this.getStrClassificationIP()) + "');\"><img src=\"images/ico_delete.gif\" alt=\"" + tooltips
				+ "\" width=\"15\" height=\"16\" border=\"0\" /></a>";

		return strDelete;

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
