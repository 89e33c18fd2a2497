/*
 * Holds one audit archive file's id, file name and archive date, and renders the download and
 * delete icons a listing shows for it. All three fields start as empty strings, so getters return
 * "" rather than null until set to something else. Both icons take their tooltip and alt text from
 * a localised label that embeds the file name.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.AdminAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

public class AdmAuditArchiveDTO {

	private String auditId = "";
	private String filename = "";
	private String archiveDate = "";
	
	

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * @param filename
	 *            the filename to set
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @return the archiveDate
	 */
	public String getArchiveDate() {
		return archiveDate;
	}

	/**
	 * @param archiveDate
	 *            the archiveDate to set
	 */
	public void setArchiveDate(String archiveDate) {
		this.archiveDate = archiveDate;
	}

	public String getId() {
		return auditId;
	}

	public void setId(String id) {
		this.auditId = id;
	}
	
	/**
	 * Clicking sets the window location to adm.action with task download_audit_archive, the id and
	 * the file name as raw query values; id 5 and file a.zip give ...&id=5&filename=a.zip.
	 */
	public String getStrDownload(){
		String str_name = ShareUtil.getText(AdminAction.class, "label.download.audit.archive.file.name", new String[]{this.getFilename()});
		StringBuffer icon = new StringBuffer();
		icon.append("<a href=\"#\"  title=\"");
		icon.append(str_name);
		icon.append("\" onclick=\"window.location.href='");
		icon.append("adm.action?task=download_audit_archive");
		icon.append("&id=");
		icon.append(this.getId());
		icon.append("&filename=");
		icon.append(this.getFilename());
		icon.append("'\"><img src=\"images/ico_download.gif\" alt=\"");
		icon.append(str_name);
		icon.append("\" width=\"15\" height=\"16\" border=\"0\" /></a>");
		
		return icon.toString();
	}
	
	public String getStrDelete(){
		String str_name = ShareUtil.getText(AdminAction.class, "label.delete.audit.archive.file.name", new String[]{this.getFilename()});
		
		StringBuffer icon = new StringBuffer();
		icon.append("<a href=\"#\"  title=\"");
		icon.append(str_name);
		// The id is written without quotes as the first doDelete argument, so it must be a valid
		// script literal such as a number; the file name follows as a single-quoted string.
		icon.append("\" onclick=\"javascript:doDelete(");
		icon.append(this.getId());
		icon.append(",'");
		icon.append(this.getFilename());
		icon.append("');\"><img src=\"images/ico_delete.gif\" alt=\"");
		icon.append(str_name);
		icon.append("\" width=\"15\" height=\"16\" border=\"0\" /></a>");
		
		return icon.toString();		
	}

}
