/*
 * Holds per-device-IP details of unhandled logs (first and last receipt, count, file size, action,
 * status, license flag and log type) and turns them into HTML links for a table row. Setters with
 * underscore names such as setDevice_ip expose bean properties named device_ip, first_log_received
 * and so on. The getStr methods read status, action, count, license flag and log type to choose
 * which links to return. Tooltips come from ShareUtil.getText with UnhandledLogsAction as the
 * bundle class. The link getters read the current fields, so set these first.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.UnhandledLogsAction;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.io.Serializable;

public class SysUnhandledLogsDTO implements Serializable {
	private String deviceIp = "";
	private String firstLogReceived= "";
	private String lastLogReceived = "";
	private int count = 0;
	private String fileSize = "";
	private int action = 0;
	private int status = 0;
	private boolean deviceLicense = false;
	private String logType;
	
	public void setDevice_ip(String deviceIp) {
		this.deviceIp = deviceIp;
	}
	
	public String getDevice_ip() {
		return deviceIp;
	}
	
	public void setFirst_log_received(String firstLogReceived) {
		// Cuts the value at its first dot, so "10:15:30.250" is stored as "10:15:30". A value
		// without a dot is kept whole, and null is stored as null.
		if (firstLogReceived != null) {
			if (firstLogReceived.indexOf(".") != -1)
				this.firstLogReceived = firstLogReceived.substring(0, firstLogReceived.indexOf("."));
			else
				this.firstLogReceived = firstLogReceived;
		} else {
			this.firstLogReceived = firstLogReceived;
		}
	}

	public String getFirst_log_received() {
		return firstLogReceived;
	}
	
	public void setLast_log_received(String lastLogReceived) {
		// Applies the same cut as the first-receipt setter: "10:20:00.5" becomes "10:20:00".
		if (lastLogReceived != null) {
			if (lastLogReceived.indexOf(".") != -1)
				this.lastLogReceived = lastLogReceived.substring(0, lastLogReceived.indexOf("."));
			else
				this.lastLogReceived = lastLogReceived;
		} else {
			this.lastLogReceived = lastLogReceived;
		}
	}

	public String getLast_log_received() {
		return lastLogReceived;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public boolean isDevice_license() {
		return deviceLicense;
	}

	public void setDevice_license(boolean device_license) {
		this.deviceLicense = device_license;
	}
	

	/**
	 * @param logType the logType to set
	 */
	public void setLogType(String logType) {
		this.logType = logType;
	}
	
	public String getLogType() {
		// The stored type passes through ShareUtil.capitalizedFirstChar on every read, and all
		// link getters use this returned form, not the raw field.
		return ShareUtil.capitalizedFirstChar(logType);
	}
	
	public String getStrAddDevice() {
		int status = getStatus();
		boolean device_license = isDevice_license();

		// The link appears only when three things hold: status is 0, deviceLicense is true, and
		// the log type differs, ignoring case, from the second entry of
		// Constants.UNHANDLED_LOG.LOG_TYPES. Any other combination returns "".
		if (status == 0 && device_license && !Constants.UNHANDLED_LOG.LOG_TYPES[1].equalsIgnoreCase(getLogType())) {
			String tooltip=ShareUtil.getText(UnhandledLogsAction.class, "label.add.device.name",new String[]{getDevice_ip()});
			return "<a href=\"javascript:;\"  title=\""+tooltip+"\" onclick=\"javascript:addDevice('" + getDevice_ip()+ "')"
					+ ";\"><img src=\"images/ico_edit.gif\" alt=\""+tooltip+"\" width=\"15\" height=\"16\" border=\"0\" /></a>";
		} else {
			return "";
		}		
	}

	public String getStrDownload() {
		// Check whether have log to be download
		if(getCount()>0) {
			String tooltip=ShareUtil.getText(UnhandledLogsAction.class, "label.download.logs.name",new String[]{getDevice_ip()});
			// The URL carries the device IP, both receipt times, the count and the log type as
			// query parameters; a count of 5 yields "&total=5".
			return "<a href=\"#\"  title=\""+tooltip+"\" onclick=\"window.location.href='"
					+ "unhandled_logs.action?task=download"
					+ "&id=" + getDevice_ip()+"&firstLog="
					+getFirst_log_received() + "&lastLog="
					+getLast_log_received() + "&total="
					+getCount() +"&logType="+getLogType()
					+ "'\"><img src=\"images/ico_download.gif\" alt=\""+tooltip+"\" width=\"15\" height=\"16\" border=\"0\" /></a>";
		}
	 	// A count of 0 or below gives "", so no download icon appears.
	 	return "";
	}

	public String getStrDeleteLogs() {
		String tooltip=ShareUtil.getText(UnhandledLogsAction.class, "label.delete.logs.name",new String[]{getDevice_ip()});
		// Built for every row regardless of status or count. It passes log type, IP, first time,
		// last time and count to deleteLogs in that order.
		return "<a href=\"#\"  title=\""+tooltip+"\" onclick=\"javascript:deleteLogs('"+getLogType()+"','"+getDevice_ip() + "','"
				+getFirst_log_received() + "','"
				+getLast_log_received() + "','" 
				+getCount() + "');\"><img src=\"images/ico_delete.gif\" alt=\""
				+ tooltip + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";
	}

	public String getStrBlockUnblock() {
		
		// Blocking is not offered for logs of the second log type
		if (getStatus() == 0
				&& !Constants.UNHANDLED_LOG.LOG_TYPES[1].equalsIgnoreCase(getLogType())			
				) 	{
			String strAction = "";
			// Action 1 selects the unblock link; any other value, including the default 0, selects
			// the block link.
			if (getAction() == 1) {
				String tooltip=ShareUtil.getText(UnhandledLogsAction.class, "label.unblock.device.name",new String[]{getDevice_ip()});
				strAction = "<a href=\"#\" title=\""+tooltip+"\"  onclick=\"unblock('"
					+ getDevice_ip() + "','"
					+ getFirst_log_received() + "','"
					+ getLast_log_received() + "','" 
					+ getCount() + "');\"><img src=\"images/ico_unblock.gif\" alt=\""
					+ tooltip + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";
			} else {
				String tooltip=ShareUtil.getText(UnhandledLogsAction.class, "label.block.device.name",new String[]{getDevice_ip()});
				strAction = "<a href=\"#\" title=\""+tooltip+"\" onclick=\"javascript:block('"
					+ getDevice_ip() + "','"
					+ getFirst_log_received() + "','"
					+ getLast_log_received() + "','" 
					+ getCount() + "');\"><img src=\"images/ico_block.gif\" alt=\""
					+ tooltip + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";
			}
			return strAction;
		} else {
			return "";
		}
		
	}
	
	public String getStrSendEmail() {
		if(getCount()>0) {
			// The subject passes the log type through capitalizedFirstChar a second time, on top
			// of the call inside getLogType.
			String email_subject= ShareUtil.getText(UnhandledLogsAction.class,"label.logs.found.on.device.ip", 
												new String[] {
															ShareUtil.capitalizedFirstChar(getLogType()),
															getDevice_ip() });
			String tooltip=ShareUtil.getText(UnhandledLogsAction.class, "label.send.email.name",new String[]{getDevice_ip()});
			
			// The click first calls send with the log type. It then writes the device IP and the
			// subject into the id and email_subject fields of the element with id send_email_form.
			return "<a href=\"#\" title=\""+tooltip+"\" onclick=\"javascript:send('"+getLogType()+"');document.getElementById('send_email_form').id.value='"
		    		+ getDevice_ip() + "';document.getElementById('send_email_form').email_subject.value='"+email_subject+"';\"><img src=\"images/ico_send.gif\" alt=\""
            		+tooltip+"\" width=\"15\" height=\"16\" border=\"0\" /></a>";
		} else {
			// As with getStrDownload, a count of 0 or below gives no link.
			return "";
		}
		
	}

}
