/*
 * Holds one discovered network asset's scan results and renders the HTML fragments a results grid
 * shows for it. Setters fill plain fields; getters such as getStrActionLink, getStrCheckBox,
 * getStrStatusImg, getStrAliasInput, getStrAddDevice, getStrViewDetails and getStrDelete then
 * build markup from them, suffixing element ids with pkId so rows don't collide. The status string
 * decides which links and icons appear, while addDeviceStatus and deviceLicense gate the
 * add-device link. IP, MAC, host name and alias values pass through escapeHtml or escapeJsAttr
 * according to where they land in the markup.
 */
package com.lanverix.logradarweb.struts2.dto;

import com.lanverix.logradarweb.struts2.action.AssetDiscoveryAction;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;

import java.util.ArrayList;

public class AssetDiscoveryDTO {

	/**
	 * Row id, default 0; it becomes the suffix of generated element ids (img7, aliasDiv7, ipDiv7,
	 * delete_div_7 for id 7) and an argument to the page scripts.
	 */
	private int pkId = 0;
	private String ipAddress;
	private String hostName;
	private String macAddress;
	private String manufacturer;
	private String os;
	private String status;
	/**
	 * Only the value 0 lets getStrActionLink and getStrAddDevice emit an add-device link; any
	 * other value suppresses it.
	 */
	private int addDeviceStatus;
	private ArrayList ports;
	private ArrayList protocols;
	private ArrayList states;
	private ArrayList versions;

	private String classificationName;
	private String classificationIP;
	private ArrayList services;

	private String alias;
	/**
	 * Preset markup for the checkbox and status cells; when non-empty, getStrCheckBox and
	 * getStrStatusImg return it unchanged instead of generating their own.
	 */
	private String checkBox;
	private String statusImg;
	private String devicePort;
	private String deviceProtocol;
	private String deviceCategory;
	private String deviceGroup;
	private String lastMacAddress;
	private String lastIPAddress;
	/**
	 * Must be true, together with the status and addDeviceStatus checks, for getStrAddDevice to
	 * return a link; getStrActionLink does not read it.
	 */
	private boolean deviceLicense;

	/**
	 * @return the intPK_ID
	 */
	public int getIntPK_ID() {
		return pkId;
	}

	/**
	 * @param intPK_ID
	 *            the intPK_ID to set
	 */
	public void setIntPK_ID(int intPK_ID) {
		this.pkId = intPK_ID;
	}

	/**
	 * @return the strIPAddress
	 */
	public String getStrIPAddress() {
		return ipAddress;
	}

	/**
	 * @param strIPAddress
	 *            the strIPAddress to set
	 */
	public void setStrIPAddress(String strIPAddress) {
		this.ipAddress = strIPAddress;
	}

	/**
	 * @return the strHostName
	 */
	public String getStrHostName() {
		return hostName;
	}

	/**
	 * @param strHostName
	 *            the strHostName to set
	 */
	public void setStrHostName(String strHostName) {
		this.hostName = strHostName;
	}

	/**
	 * @return the strMacAddress
	 */
	public String getStrMacAddress() {
		return macAddress;
	}

	/**
	 * @param strMacAddress
	 *            the strMacAddress to set
	 */
	public void setStrMacAddress(String strMacAddress) {
		this.macAddress = strMacAddress;
	}

	/**
	 * @return the strManufacturer
	 */
	public String getStrManufacturer() {
		return manufacturer;
	}

	/**
	 * @param strManufacturer
	 *            the strManufacturer to set
	 */
	public void setStrManufacturer(String strManufacturer) {
		this.manufacturer = strManufacturer;
	}

	/**
	 * @return the strOS
	 */
	public String getStrOS() {
		return os;
	}

	/**
	 * @param strOS
	 *            the strOS to set
	 */
	public void setStrOS(String strOS) {
		this.os = strOS;
	}

	/**
	 * @return the strStatus
	 */
	public String getStrStatus() {
		return status;
	}

	/**
	 * @param strStatus
	 *            the strStatus to set
	 */
	public void setStrStatus(String strStatus) {
		this.status = strStatus;
	}

	/**
	 * @return the intAddDeviceStatus
	 */
	public int getIntAddDeviceStatus() {
		return addDeviceStatus;
	}

	/**
	 * @param intAddDeviceStatus
	 *            the intAddDeviceStatus to set
	 */
	public void setIntAddDeviceStatus(int intAddDeviceStatus) {
		this.addDeviceStatus = intAddDeviceStatus;
	}

	/**
	 * @return the arrPort
	 */
	public ArrayList getArrPort() {
		return ports;
	}

	/**
	 * @param arrPort
	 *            the arrPort to set
	 */
	public void setArrPort(ArrayList arrPort) {
		this.ports = arrPort;
	}

	/**
	 * @return the arrProtocol
	 */
	public ArrayList getArrProtocol() {
		return protocols;
	}

	/**
	 * @param arrProtocol
	 *            the arrProtocol to set
	 */
	public void setArrProtocol(ArrayList arrProtocol) {
		this.protocols = arrProtocol;
	}

	/**
	 * @return the arrState
	 */
	public ArrayList getArrState() {
		return states;
	}

	/**
	 * @param arrState
	 *            the arrState to set
	 */
	public void setArrState(ArrayList arrState) {
		this.states = arrState;
	}

	/**
	 * @return the arrVersion
	 */
	public ArrayList getArrVersion() {
		return versions;
	}

	/**
	 * @param arrVersion
	 *            the arrVersion to set
	 */
	public void setArrVersion(ArrayList arrVersion) {
		this.versions = arrVersion;
	}

	/**
	 * @return the strClassificationName
	 */
	public String getStrClassificationName() {
		// Null or empty is replaced by "-" and written back into the field, so the placeholder
		// stays until the setter is called again.
		if (classificationName == null || classificationName.equals("")) {
			classificationName = "-";
		}
		return classificationName;
	}

	/**
	 * @param strClassificationName
	 *            the strClassificationName to set
	 */
	public void setStrClassificationName(String strClassificationName) {
		this.classificationName = strClassificationName;
	}

	/**
	 * @return the strClassificationIP
	 */
	public String getStrClassificationIP() {
		return classificationIP;
	}

	/**
	 * @param strClassificationIP
	 *            the strClassificationIP to set
	 */
	public void setStrClassificationIP(String strClassificationIP) {
		this.classificationIP = strClassificationIP;
	}

	/**
	 * @return the arrService
	 */
	public ArrayList getArrService() {
		return services;
	}

	/**
	 * @param arrService
	 *            the arrService to set
	 */
	public void setArrService(ArrayList arrService) {
		this.services = arrService;
	}

	/**
	 * @return the strAlias
	 */
	public String getStrAlias() {
		return alias;
	}

	/**
	 * @param strAlias
	 *            the strAlias to set
	 */
	public void setStrAlias(String strAlias) {
		this.alias = strAlias;
	}

	/**
	 * Builds the text link bar for one row from three prepared anchors. For example, status online
	 * with addDeviceStatus 0 gives the add and view links, status Not Found gives view and delete,
	 * and status new with addDeviceStatus 1 gives view only. Manufacturer and status must be
	 * non-null, since equalsIgnoreCase is called on them.
	 */
	public String getStrActionLink() {
		StringBuffer link = new StringBuffer();

		// add device internal link
		String sysLogProtocol = "";
		String openPort = "";
		String vendor = "";
		String status = this.getStrStatus();

		// A few manufacturer strings, matched case-insensitively, map to a vendor key handed to
		// addDevice; any other manufacturer leaves vendor empty.
		if (this.getStrManufacturer().equalsIgnoreCase("Fortinet")) {
			vendor = "fortigate";
		} else if (this.getStrManufacturer().equalsIgnoreCase("Jetway Information Co.")) {
			vendor = "barracuda";
		} else if (this.getStrManufacturer().equalsIgnoreCase("netscreen")) {
			vendor = "netscreen";
		} else if (this.getStrManufacturer().equalsIgnoreCase("sourcefire")) {
			vendor = "sourcefire";
		} else if (this.getStrManufacturer().equalsIgnoreCase("aventail")) {
			vendor = "aventail";
		}

		// The same port and protocol values are passed for every asset, whatever its vendor.
		openPort = "514";
		sysLogProtocol = "UDP";

		// IP and MAC sit inside single-quoted script arguments within a double-quoted href, so
		// they get escapeJsAttr; the title text only needs escapeHtml.
		String addDevice = "<a href=\"JavaScript:addDevice('" + escapeJsAttr(this.getStrIPAddress()) + "','"
				+ escapeJsAttr(this.getStrMacAddress()) + "','" + vendor + "','" + sysLogProtocol + "','" + openPort
				+ "')\" title='Add Device [" + escapeHtml(this.getStrIPAddress()) + "]'>[Add Device]</a>";

		// pkId and addDeviceStatus are ints, so they are written without escaping.
		String viewDetails = "<a href=\"JavaScript:viewDetails('" + this.pkId + "','" + this.addDeviceStatus
				+ "')\" title='View Asset Discovery [" + escapeHtml(this.getStrIPAddress()) + "] Details in new window'>[View Details]</a>";

		String deleteDevice = "<a href=\"JavaScript:confirmDelete('" + this.pkId + "','" + escapeJsAttr(this.getStrIPAddress())
				+ "')\" title='Delete Asset Discovery [" + escapeHtml(this.getStrIPAddress()) + "]'>[Delete]</a>";

		String space = " ";

		// Every row gets the view link; the add link is prepended only when addDeviceStatus is 0
		// and the status is not "not found" in any case.
		if (addDeviceStatus == 0 && !status.equalsIgnoreCase("not found")) {
			link.append(addDevice + space + viewDetails);
		} else {
			link.append(viewDetails);
		}

		if (status.equalsIgnoreCase("not found")) {
			link.append(space + deleteDevice);
		}

		return link.toString();

	}

	/**
	 * @return the strCheckBox
	 */
	public String getStrCheckBox() {
		// Without preset markup this builds a checkbox whose id and value are both pkId, e.g.
		// id="7" value="7", calling changeCheck() on click.
		if (this.checkBox != null && this.checkBox.length() > 0) {
			return this.checkBox;
		} else {
			// A status of "in progress" in any case gives the same checkbox with disabled set;
			// status must be non-null here.
			if (!this.getStrStatus().equalsIgnoreCase("in progress")) {
				return "<center><input type=\"checkbox\" name=\"childBox\" id=\""
						+ this.pkId + "\" value=\"" + this.pkId
						+ "\"  onclick='changeCheck();'/></center>";
			} else {
				return "<center><input type=\"checkbox\" name=\"childBox\" id=\""
						+ this.pkId
						+ "\" value=\""
						+ this.pkId
						+ "\" disabled  onclick='changeCheck();' /></center>";
			}
		}
	}

	/**
	 * @param strCheckBox
	 *            the strCheckBox to set
	 */
	public void setStrCheckBox(String strCheckBox) {
		this.checkBox = strCheckBox;
	}

	/**
	 * @return the strStatusImg
	 */
	public String getStrStatusImg() {
		// Without preset markup the status picks one of six icons; any other status, null
		// included, yields "" because equalsIgnoreCase(null) returns false.
		if (statusImg != null && statusImg.length() > 0) {
			return statusImg;
		} else {
			String str_status = this.getStrStatus();
			String img_status_id = "img" + this.getIntPK_ID();
			String result = "";
			
			if ("online".equalsIgnoreCase(str_status)) {
				result = "<center><img id=\""
						+ img_status_id
						+ "\" src=\"images/ico_online.gif\" alt=\""
						+ this.getStrStatus() + "\" border=\"0\" /></center>";
			} else if ("new".equalsIgnoreCase(str_status)) {
				result = "<center><img id=\"" + img_status_id
						+ "\" src=\"images/ico_new.gif\" alt=\""
						+ this.getStrStatus() + "\" border=\"0\" /></center>";
			} else if ("not found".equalsIgnoreCase(str_status)) {
				result = "<center><img id=\""
						+ img_status_id
						+ "\" src=\"images/ico_not_found.gif\" alt=\""
						+ this.getStrStatus() + "\" border=\"0\" /></center>";
			} else if ("in progress".equalsIgnoreCase(str_status)) {
				result = "<center><img id=\""
						+ img_status_id
						+ "\" src=\"images/loader_short_scan.gif\" alt=\""
						+ this.getStrStatus()
						+ "\" border=\"0\" width=\"62\" height=\"17\"  /></center>";
			} else if ("ip changed".equalsIgnoreCase(str_status)) {
				result = "<center><img id=\""
						+ img_status_id
						+ "\" src=\"images/ico_ip_changed.gif\" alt=\""
						+ this.getStrStatus() + "\" border=\"0\" /></center>";
			} else if ("conflict".equalsIgnoreCase(str_status)) {
				result = "<center><img id=\""
						+ img_status_id
						+ "\" src=\"images/ico_conflict.gif\" alt=\""
						+ this.getStrStatus() + "\" border=\"0\" /></center>";
			}
			return result;
		}
	}

	/**
	 * @param strStatusImg
	 *            the strStatusImg to set
	 */
	public void setStrStatusImg(String strStatusImg) {
		this.statusImg = strStatusImg;
	}

	/**
	 * @return the strAliasInput
	 */
	public String getStrAliasInput() {
		// All four ids share the pkId suffix, e.g. aliasInput12, aliasDiv12, aliasOriValueDiv12
		// and ipValueDiv12 for pkId 12, so showAndHide can address each row's own elements.
		String alias_input = "aliasInput" + this.getIntPK_ID();
		String alias_div = "aliasDiv" + this.getIntPK_ID();
		String original_value_div = "aliasOriValueDiv" + this.getIntPK_ID();
		String ip_value_div = "ipValueDiv" + this.getIntPK_ID();

		StringBuffer result = new StringBuffer();
		// Clicking the visible alias div calls showAndHide with 'showInput', passing the input id,
		// the div id, the row id and the id of the div holding the original alias.
		result.append("<center><div id=\"");
		result.append(alias_div);
		result.append("\" style=\"display:block;cursor:pointer;\" onclick=\"showAndHide('");
		result.append(alias_input);
		result.append("','");
		result.append(alias_div);
		result.append("','showInput','");
		result.append(this.getIntPK_ID());
		result.append("','");
		result.append(original_value_div);
		result.append("')\" >");
		result.append(escapeHtml(alias));
		result.append("</div>");
		// The input starts hidden; double-clicking it or pressing Enter calls showAndHide with
		// 'hideInput' and the first two ids swapped. The key handler returns false, which cancels
		// the default action of the Enter key.
		result.append("<input type=\"input\" style=\"display:none;\" id=\"");
		result.append(alias_input);
		result.append("\" value=\"");
		result.append(escapeHtml(alias));
		result.append("\" ondblclick=\"showAndHide('");
		result.append(alias_div);
		result.append("','");
		result.append(alias_input);
		result.append("','hideInput','");
		result.append(this.getIntPK_ID());
		result.append("','");
		result.append(original_value_div);
		result.append("')\"  onkeypress=\"if (EnterPressed(event)) {try{showAndHide('");
		result.append(alias_div);
		result.append("','");
		result.append(alias_input);
		result.append("','hideInput','");
		result.append(this.getIntPK_ID());
		result.append("','");
		result.append(original_value_div);
		result.append("');}catch(e){} return false}\" />");

		// Hidden divs keep the original alias and the IP alongside the editable copy.
		result.append("<div id='");
		result.append(original_value_div);
		result.append("' style=\"display:none;\">");
		result.append(escapeHtml(alias));
		result.append("</div>");

		result.append("<div id='");
		result.append(ip_value_div);
		result.append("' style=\"display:none;\">");
		result.append(escapeHtml(ipAddress));
		result.append("</div></center>");

		return result.toString();
	}

	/**
	 * Wraps the escaped IP in a div with id ipDiv plus pkId, e.g. ipDiv7; a null IP is written as
	 * the text null, since escapeHtml returns null and StringBuffer appends it that way.
	 */
	public String getStrIPInput() {
		String ip_div = "ipDiv" + this.getIntPK_ID();

		StringBuffer result = new StringBuffer();
		result.append("<div id=\"");
		result.append(ip_div);
		result.append("\" >");
		result.append(escapeHtml(ipAddress));
		result.append("</div>");

		return result.toString();
	}

	/**
	 * Same layout as the IP cell, with id macDiv plus pkId.
	 */
	public String getStrMacInput() {
		String mac_div = "macDiv" + this.getIntPK_ID();

		StringBuffer result = new StringBuffer();
		result.append("<div id=\"");
		result.append(mac_div);
		result.append("\" >");
		result.append(escapeHtml(macAddress));
		result.append("</div>");

		return result.toString();
	}

	/**
	 * @return the devicePort
	 */
	public String getStrDevicePort() {
		return devicePort;
	}

	/**
	 * @param strDevicePort
	 *            the devicePort to set
	 */
	public void setStrDevicePort(String strDevicePort) {
		this.devicePort = strDevicePort;
	}

	/**
	 * @return the strDeviceProtocol
	 */
	public String getStrDeviceProtocol() {
		return deviceProtocol;
	}

	/**
	 * @param strDeviceProtocol
	 *            the strDeviceProtocol to set
	 */
	public void setStrDeviceProtocol(String strDeviceProtocol) {
		this.deviceProtocol = strDeviceProtocol;
	}

	/**
	 * @return the strDeviceCategory
	 */
	public String getStrDeviceCategory() {
		return deviceCategory;
	}

	/**
	 * @param strDeviceCategory
	 *            the strDeviceCategory to set
	 */
	public void setStrDeviceCategory(String strDeviceCategory) {
		this.deviceCategory = strDeviceCategory;
	}

	/**
	 * @return the strDeviceGroup
	 */
	public String getStrDeviceGroup() {
		return deviceGroup;
	}

	/**
	 * @param strDeviceGroup
	 *            the strDeviceGroup to set
	 */
	public void setStrDeviceGroup(String strDeviceGroup) {
		this.deviceGroup = strDeviceGroup;
	}

	/**
	 * @return the strLastMacAddress
	 */
	public String getStrLastMacAddress() {
		return lastMacAddress;
	}

	/**
	 * @param strLastMacAddress
	 *            the strLastMacAddress to set
	 */
	public void setStrLastMacAddress(String strLastMacAddress) {
		this.lastMacAddress = strLastMacAddress;
	}

	/**
	 * @return the strLastIPAddress
	 */
	public String getStrLastIPAddress() {
		return lastIPAddress;
	}

	/**
	 * @param strLastIPAddress
	 *            the strLastIPAddress to set
	 */
	public void setStrLastIPAddress(String strLastIPAddress) {
		this.lastIPAddress = strLastIPAddress;
	}

	/**
	 * @return the device_license
	 */
	public boolean isDevice_license() {
		return deviceLicense;
	}

	/**
	 * @param device_license
	 *            the device_license to set
	 */
	public void setDevice_license(boolean device_license) {
		this.deviceLicense = device_license;
	}

	/**
	 * Returns an icon that opens the add-asset window, or "" unless addDeviceStatus is 0, the
	 * status is not "not found" in any case, and deviceLicense is true; a null status passes the
	 * status check.
	 */
	public String getStrAddDevice() {
		boolean device_license = this.isDevice_license();

		String str_view_details = ShareUtil.getText(
				AssetDiscoveryAction.class, "label.add.device.name",
				new String[] { this.getStrIPAddress() });

		if (this.getIntAddDeviceStatus() == 0
				&& !"not found".equalsIgnoreCase(this.getStrStatus())
				&& device_license) {
			StringBuffer str_link = new StringBuffer();

			String name = this.getStrAlias();

			// show a blank alias instead of '-' in the Add Device dialog
			if ("-".equals(name)) {
				name = "";
			}

			str_link.append("<a href=\"#\"  title=\"");
			str_link.append(escapeHtml(str_view_details));
			str_link.append("\" onclick=\"openWindow('");

			String str_add_to_device = ShareUtil.getText(
					AssetDiscoveryAction.class, "label.add.new.device");
			str_link.append(str_add_to_device);
			str_link.append("','");
			str_link.append("dev_mgmt.action?task=add_asset");
			str_link.append("&id=");
			str_link.append(this.getIntPK_ID());
			str_link.append("&ip=");
			str_link.append(escapeJsAttr(this.getStrIPAddress()));
			str_link.append("&alias=");
			// The alias is URL-encoded first, then script- and HTML-escaped, the reverse of the
			// browser's order of decoding the attribute, then the script string, then the URL. A
			// null alias skips forURL and appears as the text null.
			str_link.append(escapeJsAttr(name == null ? null : EscapeCharacterUtil.forURL(name)));
			str_link.append("',400, 410);\">");

			str_link.append("<img src=\"images/ico_edit.gif\" alt=\"");
			str_link.append(escapeHtml(str_view_details));
			str_link.append("\" width=\"15\" height=\"16\" border=\"0\" />");
			str_link.append("</a>");

			return str_link.toString();
		} else {
			return "";
		}
	}

	/**
	 * Always returns a view icon; the row id, IP, host name and MAC go into the query string of
	 * the window URL, with the three strings passed through escapeJsAttr.
	 */
	public String getStrViewDetails() {
		String str_view_details = ShareUtil.getText(
				AssetDiscoveryAction.class, "label.view.details.name",
				new String[] { this.getStrIPAddress() });

		StringBuffer str_link = new StringBuffer();
		str_link.append("<a href=\"#\"  title=\"");
		str_link.append(escapeHtml(str_view_details));
		str_link.append("\" onclick=\"openWindow('");
		str_link.append(ShareUtil.getText(
				AssetDiscoveryAction.class, "label.view.details"));
		str_link.append("','");

		str_link.append("assetdisc.action?task=view_asset_details");
		str_link.append("&id=");
		str_link.append(this.getIntPK_ID());
		str_link.append("&name=");
		str_link.append(escapeJsAttr(this.getStrIPAddress()));

		str_link.append("&hostname=");
		str_link.append(escapeJsAttr(this.getStrHostName()));
		str_link.append("&macaddress=");
		str_link.append(escapeJsAttr(this.getStrMacAddress()));

		str_link.append("',450,350);\">");

		str_link.append("<img src=\"images/ico_view.gif\" alt=\"");
		str_link.append(escapeHtml(str_view_details));
		str_link.append("\" width=\"15\" height=\"16\" border=\"0\" /></a>");
		return str_link.toString();
	}

	/**
	 * Only an exact, case-sensitive "not found" yields the delete icon, unlike the
	 * case-insensitive checks elsewhere; any other status, null included, returns "".
	 */
	public String getStrDelete() {
		if ("not found".equals(this.getStrStatus())) {
			String str_delete = ShareUtil.getText(
					AssetDiscoveryAction.class, "label.delete.asset.name",
					new String[] { this.getStrIPAddress() });

			StringBuffer str_link = new StringBuffer();
			str_link.append("<div id=\"delete_div_");
			str_link.append(this.getIntPK_ID());
			str_link.append("\">");

			// pkId goes in as a bare number argument; IP, host name and MAC follow as
			// single-quoted strings escaped with escapeJsAttr.
			str_link.append("<a href=\"#\" onclick=\"deleteAssetDiscovery(");

			str_link.append(this.getIntPK_ID());
			str_link.append(",'");
			str_link.append(escapeJsAttr(this.getStrIPAddress()));
			str_link.append("','");
			str_link.append(escapeJsAttr(this.getStrHostName()));
			str_link.append("','");
			str_link.append(escapeJsAttr(this.getStrMacAddress()));
			str_link.append("');\" title=\"");
			str_link.append(escapeHtml(str_delete));
			str_link.append("\">");

			str_link.append("<img src=\"images/ico_delete.gif\" alt=\"");
			str_link.append(escapeHtml(str_delete));
			str_link.append("\" width=\"15\" height=\"16\" border=\"0\" /></a>");
			str_link.append("</div>");

			return str_link.toString();
		} else {
			return "";
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;; null returns null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Escapes characters that could end or break a single-quoted script string. Quotes, angle
	 * brackets and percent become \x hex escapes, which the script engine reads back as the same
	 * characters, so none appears raw in the markup: it's<b> becomes it\'s\x3Cb\x3E. Null returns
	 * null.
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '\'': out.append("\\'"); break;
			case '"': out.append("\\x22"); break;
			case '<': out.append("\\x3C"); break;
			case '>': out.append("\\x3E"); break;
			case '%': out.append("\\x25"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Script escaping runs first and HTML escaping last, because the browser decodes attribute
	 * entities before running the handler: O'Neil becomes O\'Neil, then O\&#39;Neil in the markup,
	 * which the browser turns back into O\'Neil and the script into O'Neil.
	 */
	private static String escapeJsAttr(String value) {
		return escapeHtml(escapeJs(value));
	}

}
