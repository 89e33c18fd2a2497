/*
 * Holds one audit trail entry (user, role, description, timestamp, session id and a list of
 * filtered parameters) and renders an expandable HTML block for it. getShowAudit emits a visible
 * "show" div and a hidden "hide" div, both keyed by the session id, and the hide div embeds a
 * numbered table built by formatFilteredParameters. Parameter titles and values pass through
 * escapeHtml before they are inserted.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.AdminAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.util.ArrayList;

public class AdmAudittrailDTO {

	private String userId = "";
	private String description = "";
	private int roleId;

	private String timestamp;
	/**
	 * Each element is expected to be a String of the form title::::value; the list starts empty
	 * rather than null.
	 */
	private ArrayList filteredParameters = new ArrayList();
	private String formattedData = "";
	private String jsessionId = "";

	public String getUserID() {
		return userId;
	}

	public void setUserID(String userID) {
		this.userId = userID;
	}

	/**
	 * @return the roleID
	 */
	public int getRoleID() {
		return roleId;
	}

	/**
	 * @param roleID
	 *            the roleID to set
	 */
	public void setRoleID(int roleID) {
		this.roleId = roleID;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @param tmTime
	 *            the tmTime to set
	 */
	public void setTimestamp(String tmTime) {
		this.timestamp = tmTime;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param strDescription
	 *            the strDescription to set
	 */
	public void setDescription(String strDescription) {
		this.description = strDescription;
	}

	/**
	 * @return the filtered_parameters
	 */
	public ArrayList getFiltered_parameters() {
		return filteredParameters;
	}

	/**
	 * @param filteredParameters
	 *            the filteredParameters to set
	 */
	public void setFiltered_parameters(ArrayList filteredParameters) {
		this.filteredParameters = filteredParameters;
	}

	/**
	 * @return the formattedData
	 */
	public String getFormatted_data() {
		return this.formattedData;
	}

	/**
	 * @param formattedData
	 *            the formattedData to set
	 */
	public void setFormatted_data(String formattedData) {
		this.formattedData = formattedData;
	}

	/**
	 * @return the jsessionid
	 */
	public String getJsessionid() {
		return jsessionId;
	}

	/**
	 * @param jsessionid
	 *            the jsessionid to set
	 */
	public void setJsessionid(String jsessionid) {
		this.jsessionId = jsessionid;
	}

	
	public String getShowAudit(){
		String show = "";
		// The ids show_<jsessionid> and hide_<jsessionid> pair the two divs for
		// customExpandCollapse; the show div starts visible and the hide div hidden. With the
		// default empty session id the ids are just show_ and hide_.
		show += "<div id='show_" + this.getJsessionid()+ "' style=\"display: block;\" >";
		show += "<img src=\"images/ico_green_add.gif\" alt=\"+\" width=\"13\" height=\"11\" border=\"0\" align=\"absmiddle\" /> <a href=\"javascript:customExpandCollapse('show','"+this.getJsessionid()+"');\">" + ShareUtil.getText(AdminAction.class, "label.show.events") + "</a>";
       show +="</div>";
      
       String hide = "";
       hide +="<div id='hide_" + this.getJsessionid()+ "' style=\"display: none;\" >";
   	   hide += "<img src=\"images/ico_green_minus.gif\" alt=\"-\" width=\"13\" height=\"11\" border=\"0\" align=\"absmiddle\" /> <a href=\"javascript:customExpandCollapse('hide','"+this.getJsessionid()+"');\">" + ShareUtil.getText(AdminAction.class, "label.hide.events") + "</a>";
   	   // The parameter table sits inside the hide div, so it is only displayed once the entry is
   	   // expanded.
   	   hide += " " + this.formatFilteredParameters(this.getFiltered_parameters()) + " ";
       hide +="</div>";
       
		return show + hide;
	}
	
	/**
	 * Returns "" for a null list and a table with no rows for an empty one. Each element is cast
	 * to String, so an element of any other type throws ClassCastException.
	 */
	private String formatFilteredParameters(ArrayList filtered_parameters){
		int counter = 0;
		StringBuffer formatted = null;
		String str_table_open = "<table border='0' style=\"table-layout:fixed\" width =\"100%\" cellpadding=\"0\" cellspacing=\"0\">";
		String str_table_close = "</table>";
		String str_tr_open = "<tr>";
		String str_tr_close = "</tr>";
		String str_b_open = "<b>";
		String str_b_close = "</b>";
		String td_no = "<td style='width: 20px; border-width: 0px' valign=\"top\">";
		String td_desc = "<td style='border-width: 0px'>";
		String td_others = "<td style='width:110px; border-width: 0px' valign=\"top\">";
		String td_close = "</td>";
		
		if (filtered_parameters != null){
			formatted = new StringBuffer();
			formatted.append(str_table_open);
			for (int i = 0; i < filtered_parameters.size(); i++){
				// Splitting on "::::" gives title and value: "User::::admin" yields row "1." with
				// bold User and value admin, "Logout" yields title Logout with an empty value, and
				// in "a::::b::::c" the part c is dropped.
				String[] splitContent = ((String)filtered_parameters.get(i)).split("::::");
				String title = splitContent[0];
				String desc = (splitContent.length > 1) ? splitContent[1] : "";
				
				// counter is pre-incremented, so rows are numbered from 1 in list order.
				formatted.append(str_tr_open
						+ td_no
						+ (++counter) + ". " 
						+ td_close 
						+ td_desc
						+ str_b_open
						+ escapeHtml(title)
						+ str_b_close
						+ td_close 
						+ td_others
						+ escapeHtml(desc)
						+ td_close
						+ str_tr_close
						);
			}
			formatted.append(str_table_close);
		}

		return (formatted == null) ? "" : formatted.toString();
	}

	/**
	 * Replaces &, <, >, double and single quotes with entities; s must not be null, since
	 * s.length() is called on it directly.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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
