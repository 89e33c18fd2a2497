package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.DeviceManagementAction;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class represents device information used by management module.
 */
public class MgmtDeviceInfoDTO implements Serializable{
	

	private int id;

	private String msgFlag;

	private String snmpVersion;
	
	private String logType;
	
	private String ip;
	
	private String macAddress;
	
	private String device;
	
	private String updatedBy;
	
	private String updatedDate;
	
	private String deviceName;
	
	private String pid;
	
	private String groupName;
	
	private String groupId;
	
	private String branchId;
	
	private BranchDTO branchDto;
	
	private String isSnmp;
	
	private String username; //snmpv3
	
	private String securityName; //snmpv3
	
	private String authenticationProtocol; //snmpv3
	
	private String authenticationPassword; //snmpv3
	
	private String privacyProtocol; //snmpv3
	
	private String privacyPassword; //snmpv3
	
	private String engineId;  //snmpv3
	
	private String community;  //snmpv2
	
	private String snmpPort;

	private String snmpProtocol;    
	private String url;
	private String sshUsername;
	private String sshHost;
	private String sshPort;
	private String status;
	public int getId() {
		return id;
	}
	public String getMsgflag() {
		return msgFlag;
	}

	public void setMsgflag(String msgFlag) {
		this.msgFlag = msgFlag;
	}

	public String getSnmpversion() {
		return snmpVersion;
	}

	public void setSnmpversion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public String getLog_type() {
		return logType;
	}

	public void setLog_type(String log_type) {
		this.logType = log_type;
	}

	public void setId(int id) {
		this.id = id;
	}


	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMacaddress() {
		return macAddress;
	}

	public void setMacaddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getUpdatedby() {
		return updatedBy;
	}

	public void setUpdatedby(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public String getUpdateddate() {
		return updatedDate;
	}

	public void setUpdateddate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getDevicename() {
		return deviceName;
	}

	public void setDevicename(String deviceName) {
		this.deviceName = deviceName;
	}
	

	/**
	 * @return the pid
	 */
	public String getPid() {
		return pid;
	}
	/**
	 * @param pid the pid to set
	 */
	public void setPid(String pid) {
		this.pid = pid;
	}
	
	/**
	 * @return the groupname
	 */
	public String getGroupname() {
		return groupName;
	}

	/**
	 * @param groupname the groupname to set
	 */
	public void setGroupname(String groupname) {
		this.groupName = groupname;
	}
	
	/**
	 * @return the groupid
	 */
	public String getGroup_id() {
		return groupId;
	}

	/**
	 * @param groupid the groupid to set
	 */
	public void setGroup_id(String groupid) {
		this.groupId = groupid;
	}
	
	
	/**
	 * @return the branchId
	 */
	public String getBranchID() {
		return branchId;
	}
	/**
	 * @param branchId the branch ID to set
	 */
	public void setBranchID(String branchId) {
		this.branchId = branchId;
	}
	
	/**
	 * @return the branch
	 */
	public BranchDTO getBranchDto() {
		return branchDto;
	}

	/**
	 * @param branchDto the branch to set
	 */
	public void setBranchDto(BranchDTO branchDto) {
		this.branchDto = branchDto;
	}
	
	/**
	 * @return the authenticationPassword
	 */
	public String getAuthenticationPassword() {
		return authenticationPassword;
	}
	/**
	 * @param authenticationPassword the authenticationPassword to set
	 */
	public void setAuthenticationPassword(String authenticationPassword) {
		this.authenticationPassword = authenticationPassword;
	}
	/**
	 * @return the authenticationProtocol
	 */
	public String getAuthenticationProtocol() {
		return authenticationProtocol;
	}
	/**
	 * @param authenticationProtocol the authenticationProtocol to set
	 */
	public void setAuthenticationProtocol(String authenticationProtocol) {
		this.authenticationProtocol = authenticationProtocol;
	}
	/**
	 * @return the community
	 */
	public String getCommunity() {
		return community;
	}
	/**
	 * @param community the community to set
	 */
	public void setCommunity(String community) {
		this.community = community;
	}
	/**
	 * @return the engineId
	 */
	public String getEngine_id() {
		return engineId;
	}
	/**
	 * @param engineId the engineId to set
	 */
	public void setEngine_id(String engineId) {
		this.engineId = engineId;
	}
	/**
	 * @return the isSnmp
	 */
	public String getIsSnmp() {
		return isSnmp;
	}
	/**
	 * @param isSnmp the isSnmp to set
	 */
	public void setIsSnmp(String isSnmp) {
		this.isSnmp = isSnmp;
	}
	/**
	 * @return the privacyPassword
	 */
	public String getPrivacyPassword() {
		return privacyPassword;
	}
	/**
	 * @param privacyPassword the privacyPassword to set
	 */
	public void setPrivacyPassword(String privacyPassword) {
		this.privacyPassword = privacyPassword;
	}
	/**
	 * @return the privacyProtocol
	 */
	public String getPrivacyProtocol() {
		return privacyProtocol;
	}
	/**
	 * @param privacyProtocol the privacyProtocol to set
	 */
	public void setPrivacyProtocol(String privacyProtocol) {
		this.privacyProtocol = privacyProtocol;
	}
	/**
	 * @return the securityname
	 */
	public String getSecurityname() {
		return securityName;
	}
	/**
	 * @param securityname the securityname to set
	 */
	public void setSecurityname(String securityname) {
		this.securityName = securityname;
	}
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getSsh_username() {
		return sshUsername;
	}
	
	public void setSsh_username(String sshUsername) {
		this.sshUsername = sshUsername;
	}
	
	public String getSsh_host() {
		return sshHost;
	}
	
	public void setSsh_host(String sshHost) {
		this.sshHost = sshHost;
	}
	
	public String getSsh_port() {
		return sshPort;
	}
	
	public void setSsh_port(String sshPort) {
		this.sshPort = sshPort;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * this function is put into the field of device names for editing the device
	 * @return the HTML link for editing the device
	 */
	public String getStrEdit(){
		String _title = escapeHtml(ShareUtil.getText(DeviceManagementAction.class, "label.edit.device.name", new String[] {getDevicename()}));
		StringBuffer _buf = new StringBuffer();
		_buf.append("<a href=\"#\" title=\"").append(_title).append("\" onclick=\"javascript:openDeviceWindow('")
				.append(escapeJs(ShareUtil.getText(DeviceManagementAction.class, "label.edit.device"))).append("', '")
				.append("dev_mgmt.action?task=view_update_device")
				.append("&id=").append(getId())
				.append("&name=").append(escapeJs(encodeUrl(getDevicename())))
				.append("&old_ip=").append(escapeJs(encodeUrl(getIp())))
				.append("', 400, 410);\">" +
						"<img src=\"images/ico_edit.gif\" alt=\" ").append(_title)
						.append("\" width=\"15\" height=\"16\" border=\"0\" /></a>");
		return _buf.toString();
	}
	/**
	 * this function is put into the field of device names for deleting the device
	 * @return the HTML link for deleting the device
	 */
	public String getStrDelete(){
		String _title = escapeHtml(ShareUtil.getText(DeviceManagementAction.class, "label.delete.device.name", new String[]{getDevicename()}));
		
		String _str =
				"<a href=\"#\" title=\"" + _title + "\" onclick=\"javascript: deleteDevice('" + getId()+"','" + escapeJs(getIp())+"','" +  escapeJs(getDevicename())+"" +
						"');\">"
						+ "<img src=\"images/ico_delete.gif\" alt=\"" + _title + "\" width=\"15\" height=\"16\" border=\"0\" /></a>";
		return _str;
	}
	/**
	 * @return the snmpport
	 */
	public String getSnmpport() {
		return snmpPort;
	}
	/**
	 * @param snmpport the snmpport to set
	 */
	public void setSnmpport(String snmpport) {
		this.snmpPort = snmpport;
	}
	/**
	 * @return the snmpprotocol
	 */
	public String getSnmpprotocol() {
		return snmpProtocol;
	}
	/**
	 * @param snmpprotocol the snmpprotocol to set
	 */
	public void setSnmpprotocol(String snmpprotocol) {
		this.snmpProtocol = snmpprotocol;
	}

	private static String encodeUrl(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escapeHtml(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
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
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
}
