/*
 * Handles the device-management pages of a Struts2 web app: it lists and searches devices, shows
 * the add, edit, SSH and console pages, and creates, updates and deletes devices. execute
 * dispatches on the task value and falls back to the device list. For a submitted form, the check
 * methods validate the fields, fillDeviceBean copies them into deviceBean and currentPort, and
 * DeviceManagementActionDAO persists them; a collector server found over RMI is then told about
 * the change. Editing runs the other way: copyDeviceToForm loads a stored device into the form
 * fields and decrypts its SNMP passwords. populateDropdowns fills the select lists before each
 * detail page is returned after loading, or after a failed save.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.constant.JspConstant;
import com.lanverix.logradarweb.struts2.dao.AdminActionDAO;
import com.lanverix.logradarweb.struts2.dao.DeviceManagementActionDAO;
import com.lanverix.logradarweb.struts2.dao.PortActionDAO;
import com.lanverix.logradarweb.struts2.dto.MgmtDataGroupDTO;
import com.lanverix.logradarweb.struts2.dto.MgmtDataMaintenanceDTO;
import com.lanverix.logradarweb.struts2.dto.MgmtDeviceInfoDTO;
import com.lanverix.logradarweb.struts2.dto.MgmtPortDTO;
import com.lanverix.logradarweb.struts2.manager.DeviceManager;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.UnhandledLogsUtil;
import com.lanverix.rmi.RMIServiceLocator;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;
import com.lanverix.util.crypto.CipherManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DeviceManagementAction extends CustomSupport {
	/**
	 * Holds the rows found by the last populateDeviceList call, which also exposes them as the
	 * device_list request attribute.
	 */
	ArrayList deviceList = new ArrayList();
	/**
	 * Port record saved alongside the device. fillDeviceBean sets it to null for log type "2", so
	 * any later getCurrentPort call in the same request returns null.
	 */
	MgmtPortDTO currentPort = new MgmtPortDTO();
	/**
	 * DTO handed to createDevice and updateDevice. checkNewGroupName may write a new group id into
	 * it before fillDeviceBean runs, which is why fillDeviceBean skips the group when flagNewGroup
	 * is set.
	 */
	MgmtDeviceInfoDTO deviceBean = new MgmtDeviceInfoDTO();
	DeviceManagementActionDAO deviceDao = new DeviceManagementActionDAO();
	PortActionDAO portDao = new PortActionDAO();
	/**
	 * Maps each data-maintenance value to its description, in DAO order. The map is never cleared,
	 * so a repeated value keeps only its last description.
	 */
	LinkedHashMap<String, String> deviceCategory = new LinkedHashMap<String, String>();
	/**
	 * Group options for the form; the key "0" is removed for users without the group-add right
	 * (see populateDeviceGroup).
	 */
	LinkedHashMap<String, String> deviceGroup = new LinkedHashMap<String, String>();
	ArrayList selectProtocol = new ArrayList();
	ArrayList selectAuthenticationProtocol = new ArrayList();
	ArrayList selectPrivacyProtocol = new ArrayList();
	private String devId;
	private String deviceName = "";
	private String ip = "";
	private String protocol = "";
	private String groupName = "";
	private String portNumber = "";
	private String deviceCat = "";
	private String newNameGrp = "";
	/**
	 * Name and IP as loaded by copyDeviceToForm. originalIp is passed to updateDevice and
	 * editDevice alongside the possibly changed form IP.
	 */
	private String originalDeviceName = "";
	private String originalIp = "";
	private String updatedBy = "";
	/**
	 * Set by checkNewGroupName once it has created a group, so that fillDeviceBean keeps the new
	 * group id instead of overwriting it with the form value "0".
	 */
	private boolean flagNewGroup = false;
	private String strIPAdd = "";
	/**
	 * Result of hasRole, stored by populateDeviceGroup.
	 */
	private boolean flag = false;
	/**
	 * True only when populateDeviceList finds a device quota above zero; otherwise it stays false.
	 */
	private boolean flagLicense;
	private int deviceId;
	private String url;
	private String ssh_username;
	private String ssh_host;
	private String ssh_port;
	
	private String search_devicename="";
	private String search_ip="";
	private String search_group="";
	
	private String wizardStep;
	
	private boolean flagDeviceMgmt=true;
	// Device Category List
	private String deviceCatSyslog="";
	private String deviceCatSnmp="";
	
	private String log_type="";
	/**
	 * Log type as it was when the device was loaded for editing. fillDeviceBean compares it with
	 * the submitted log_type to decide whether to keep the form status or reset it.
	 */
	private String log_type0="";
	
	private String snmpversion="";
	private String msgflag="";
	ArrayList selectSnmpVersion = new ArrayList();
	ArrayList selectMsgFlag = new ArrayList();
	
	
	private String isSnmp="";
	private String username="";
	private String securityname="";
	private String authenticationprotocol="";
	private String authenticationpassword="";
	private String privacyprotocol="";
	private String privacypassword="";
	private String engine_id="";
	private String community="";
	
	/**
	 * Used two ways: refresh_device_list, search_device and ajax_refresh_device_status store their
	 * result name here, while copyDeviceToForm and fillDeviceBean treat it as the device's status
	 * value.
	 */
	private String status="";
	private String snmpPortNo="";
	private String snmpProtocol="";
	
	/**
	 * Set to "Y" only by view_device_console.
	 */
	private String page_autorefresh;
	/**
	 * Passed through unchanged to the dashboard as the devicegroup_show_list request attribute.
	 */
	private String showDeviceGroupList ="";
	
	
	/**
	 * With no task value the device list is shown; any other task name is handed to
	 * invokeTaskMethod.
	 */
	public String execute() throws Exception {
		
		if (getTask() == null)
			return view_device();
		else
			return invokeTaskMethod(getTask());
	}
	
	/**
	 * Using this method to bring up add device page.
	 * only called when hyperlink from Unhandled log
	 * 
	 */
	public String add_device_unhandled_logs() throws Exception {
		// Records add_device as the current task, so the detail view sees the same value
		// view_add_device sets.
		setTask("add_device");
		populateDropdowns();		
		// getIp returns the trimmed value, so this call stores the trimmed IP back into the field.
		if (getIp()!=null){
			setIp(getIp());		
		}
		writeToAuditTrail(getText("at.unhandled.log.add.device.page"));		
		return "do_view_device_detail";
	}
	
	/**
	 * Using this method to bring up add device page.
	 * From asset discovery page.
	 * 
	 */
	public String add_asset() throws Exception {
		setTask("add_device");
		String ip = "";
		String alias = "";
		
		populateDropdowns();
		
		if (servletRequest.getParameter("ip") != null){
			ip = servletRequest.getParameter("ip");
			setIp(ip);
		}
		if (servletRequest.getParameter("alias") != null){
			// The alias parameter only triggers the lookup; its own value is ignored. The name
			// comes from the DAO, keyed by the ip parameter, or by "" if ip was absent.
			alias = deviceDao.getDeviceAlias(ip);
			setDeviceName(alias);
		}
		if (servletRequest.getParameter("strIPAdd") != null){
			alias = servletRequest.getParameter("strIPAdd");
			setIp(alias);
		}
		if (servletRequest.getParameter("strMacHidden") != null){
			alias = servletRequest.getParameter("strMacHidden");
			setDeviceName(alias);
		}
		
		writeToAuditTrail(getText("at.assetdisc.add.device.page"));		
		return "do_view_device_detail";
	}
	
	/**
	 * Shows the add device page.
	 */
	public String view_add_device() {
		// Any failure is logged and the detail page is still returned, with whatever dropdowns
		// were filled before the error.
		try {
			populateDropdowns();		
			setTask("add_device");
			writeToAuditTrail(getText("at.add.device.page"));
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when displaying add device page.", e);						
		}
		return "do_view_device_detail";
	}
	
	/**
	 * Shows the device list page.
	 */
	public String view_device()  throws Exception {
		// Errors are logged and the list page is still returned, possibly without the device_list
		// attribute.
		try {	
			populateDeviceList();
			writeToAuditTrail(getText("at.view.device.list.page"));			
		} catch (Exception e) {		
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when displaying device list page.", e);						
		}		
		return "do_view_device";
	}
	
	/**
	 * Called to proceed to Device SSH page. 
	 */	
	public String view_device_ssh() {		
		MgmtDeviceInfoDTO dto = null;
		try {
			// If no SSH info is found and dto is null, the resulting exception is caught and
			// logged. The page then renders without the host, port and user attributes, and no
			// audit entry is written.
			dto = deviceDao.getDeviceSshInfo(servletRequest.getParameter("id"));			
			setRequestAttribute("host",dto.getSsh_host());
			setRequestAttribute("port",dto.getSsh_port());
			setRequestAttribute("user",dto.getSsh_username());				
			writeToAuditTrail(getText("at.device.ssh", new String[] {dto.getSsh_host(), dto.getSsh_port(), dto.getSsh_username()}));			
		} catch (Exception e) {		
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when connecting to device via ssh.", e);
		}
		return "do_view_device_ssh";
	}
	
	public String view_device_console() {			
		try {	
			// The url parameter is copied unchanged into the console_url attribute and into the
			// audit text.
			setUrl(servletRequest.getParameter("url"));
			this.setPage_autorefresh("Y");
			setRequestAttribute("console_url",getUrl());
			writeToAuditTrail(getText("at.device.console", new String[] {getUrl()}));
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when displaying device console page.", e);
		}
		return "do_view_device_console";
	}
		
	/**
	 * Called to proceed to the device edit page. 
	 */
	public String view_update_device() {		
		String pid = null;
		try {			
			// The id request parameter selects the device. If the device has no pid, currentPort
			// keeps its empty default DTO, so copyDeviceToForm copies its port and protocol.
			setDeviceBean(deviceDao.getDeviceDetail(servletRequest.getParameter("id")) );			
			pid = getDeviceBean().getPid();
			if (pid != null)
				setCurrentPort(portDao.findPortById(pid));
			// The form is filled before populateDropdowns and setTask run, so an exception while
			// copying skips both and leaves the task unset.
			copyDeviceToForm(getDeviceBean(), getCurrentPort() );			
			populateDropdowns();					
			setTask("update_device");			
		} catch (Exception e) {		
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when displaying device edit page.[Name: " + getDeviceName() + ", IP: " + getIp() + "].", e);
		}
		// The audit entry is written even when loading the device failed.
		writeToAuditTrail(getText("at.edit.device.page"));	
		return "do_view_device_detail";
	}
	
	public String refresh_device_list (){
		// The result name is kept in the shared status field and returned even if refreshing
		// fails.
		status = "do_update_device_list";		
		
		try {			
			populateDeviceList();
			// These two values record that the setup wizard is in progress and at step 2.
			setSessionAttribute("navigatingSetupWizard",(Object)"true");
			this.setWizardStep("2");			
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured in refresh_device_list method",e);
		}		
		return status;	
	}
	
	public void populateDeviceList(){		
		DeviceManager deviceMgr = new DeviceManager();
		int freeQuota=0;
		String whereClause="";
		
		try {
			this.copySessionMessages(getHttpSession());
			// The filter comes from deviceName, ip and groupName, so callers such as search_device
			// must set those fields first.
			whereClause = getWhereClause();
			deviceList = deviceDao.findDevicesByCriteria(whereClause);
			setRequestAttribute("device_list",deviceList);
			
			// A quota above zero puts an empty INSUFFICIENT_LICENSE attribute and sets
			// flagLicense. Zero or a negative quota puts the insufficient-license message instead.
			freeQuota=deviceMgr.getDeviceFreeQuota();
			if(freeQuota>0){
				setRequestAttribute(JspConstant.REQUEST.ATTRIBUTES.INSUFFICIENT_LICENSE, "");
				this.setFlagLicense(true);
			} else {
				setRequestAttribute(JspConstant.REQUEST.ATTRIBUTES.INSUFFICIENT_LICENSE, this.getText("msg.insufficient.license"));
			}
			
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured in populate_device_list method.[Criteria: " + whereClause + "].", e);
		}
	}
	
	public String search_device() throws Exception {
		status = "do_view_device";
		
		try {			
			// The search fields are copied into the main form fields because getWhereClause reads
			// only the main ones.
			setDeviceName(this.getSearch_devicename());
			setIp(this.getSearch_ip());
			setGroupName(this.getSearch_group());
			populateDeviceList();
			// An empty criterion appears as "-" in the audit text; for example, a search by IP
			// alone records "-", the IP, "-".
			writeToAuditTrail(this.getText("at.search.device", 
					new String[] {this.getDeviceName().equals("") ? "-": this.getDeviceName(), this.getIp().equals("") ? "-": this.getIp(), this.getGroupName().equals("") ? "-": this.getGroupName()}));	
			
		} catch (Exception e) {
			// Unlike the other actions, this one reports failures on standard error rather than
			// through Logger.
			System.err.println(" Exception in "
					+ this.getClass().getName() + ".search_device() : "
					+ e.toString());
			}
	
		return status;	
	}
	
	
	/**
	 * Creates a device from the submitted form.
	 */
	public String add_device() throws Exception {
		// Creates the device only when quota remains and all four checks pass. After saving, it
		// marks the IP's unhandled logs of the first type as processed, unblocks the IP and
		// notifies the collector. Any failure path returns the detail page with RESPONSE "N" and
		// refilled dropdowns.
		int newDevId = 0; 
		boolean flag = false;	
		DeviceManager deviceMgr = new DeviceManager();
		UnhandledLogsUtil uUtils = new UnhandledLogsUtil();
		
		try {	
			// With no free quota, none of the checks run and only the license error is set.
			if(deviceMgr.getDeviceFreeQuota()>0){
				// The && chain stops at the first failing check, which has already set its own
				// error message. checkNewGroupName runs last, so a new group is created only after
				// the IP, name and port checks pass.
				if (checkIpInUse(1)
						&& checkDeviceNameInUse(1)
						&& checkDeviceProtocolPort(1)
						&& checkNewGroupName(1)) {
					fillDeviceBean();
					// Receives the new device's id, which is later passed to the collector's
					// addDevice.
					newDevId = deviceDao.createDevice(getDeviceBean(), getCurrentPort() );
					if (newDevId != -1) {	
						setSessionResourceBundleMsg(getText("msg.create.successfully", new String[] {getText("label.device"), getDeviceName()}));
		            	writeToAuditTrail(getText("at.add.device", new String[] {getDeviceName(), getIp()}));
		            	setRequestAttribute("RESPONSE", "Y");
		            	
		            	// Mark the corresponding unhandled device logs as "Processed"
		            	uUtils.markLogProcessed(deviceBean.getIp(),Constants.UNHANDLED_LOG.LOG_TYPES[0]);
		            	uUtils.unblockDevice(deviceBean.getIp());
		            	flag = true;    				
						
						// INFORM COLLECTOR SERVER OF NEW DEVICE
		    			CollectorMgmtInterface collectorServer = 
		    					(CollectorMgmtInterface) RMIServiceLocator.getInstance().lookupService(CollectorMgmtInterface.class);
		    			if(collectorServer != null){		    				
		    				collectorServer.addDevice(newDevId);
		    			}
						
					} else { // METHOD RETURNS - 1 IF UNSUCCESSFUL
						setRequestErrorMsg(getText("msg.create.unsuccessful", new String[] {getText("label.device"), getDeviceName()}));							
					}					
				}
			} else { // NO DEVICE LICENSE QUOTA
				setRequestErrorMsg(getText("msg.device.insufficient.license"));
			}		
		
			// flag is false after a quota failure, a failed check or a failed create. Refilling
			// the dropdowns lets the form be shown again with the submitted values.
			if (!flag) {			
				setRequestAttribute("RESPONSE", "N");
	        	populateDropdowns();			
			}		
		} catch (Exception e) {
			// An exception after partial work leaves whatever RESPONSE value and messages were
			// already set, and the dropdowns may not be refilled.
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when creating device.[Name: " + getDeviceName() + ", IP: " + getIp() + "].", e);	
		}		 					
			
		return "do_view_device_detail";
	}
	
	/**
	 * Mirrors add_device without a quota check. The checks receive the form's deviceId, which is
	 * the stored id here and the int default 0 on create.
	 */
	public String update_device() {	
		boolean flag = false;
		
		try {			
			if(checkIpInUse(2)
				&& checkDeviceNameInUse(2)
				&& checkDeviceProtocolPort(2)
				&& checkNewGroupName(2)) {			
				fillDeviceBean();				
				// The original IP is passed together with the updated bean and port; on log type
				// "2" that port is null after fillDeviceBean.
				if(deviceDao.updateDevice(getDeviceBean(),getOriginalIp(), getCurrentPort())) {
					flag = true;					
					setSessionResourceBundleMsg(getText("msg.update.successfully", new String[] {getText("label.device"), getDeviceName()}));		            	
	            	writeToAuditTrail(getText("at.update.device", new String[] {getDeviceName(), getIp()}));
	            	setRequestAttribute("RESPONSE", "Y");
	            	
	            	// INFORM THE COLLECTOR SERVER ABOUT OUR CHANGES
	    			CollectorMgmtInterface collectorServer = 
	    					(CollectorMgmtInterface) RMIServiceLocator.getInstance().lookupService(CollectorMgmtInterface.class);
	    			if(collectorServer != null){	    				
	    				// The collector receives the device id and the IP as it was before this
	    				// edit, not the new one.
	    				collectorServer.editDevice(getDeviceId(), getOriginalIp());
	    			}
					
				}
				else {
					setRequestErrorMsg(getText("msg.update.unsuccessful", new String[] {getText("label.device"), getDeviceName()}));					
				}	
			}		
			if (!flag)
			{
				populateDropdowns(); 
				setRequestAttribute("RESPONSE", "N");
			}		
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when updating device.[Name: " + getDeviceName() + ", IP: " + getIp() + "].", e);
		}		
		
		return "do_view_device_detail";
	}
	
	/**
	 * The device is selected by devId, while the name and IP used in the messages, in log marking
	 * and in removeDevice come from the submitted form fields.
	 */
	public String delete_device() throws Exception{
		
		try {			
			if(deviceDao.deleteDevice(getDevId())) {	   
				UnhandledLogsUtil uUtils = new UnhandledLogsUtil();			
				
				// INFORM THE COLLECTOR SERVER ABOUT THE DELETION
				CollectorMgmtInterface collectorServer = 
						(CollectorMgmtInterface) RMIServiceLocator.getInstance().lookupService(CollectorMgmtInterface.class);
				
				setSessionResourceBundleMsg(getText("msg.delete.successfully", new String[] {getText("label.device"), getDeviceName()}));		            	
            	writeToAuditTrail(getText("at.delete.device", new String[] {getDeviceName(), getIp()}));
            	
            	// Mark the corresponding unhandled device logs & traps as "Processed"
            	uUtils.markLogProcessed(getIp(),Constants.UNHANDLED_LOG.LOG_TYPES[0]);
            	uUtils.markLogProcessed(getIp(),Constants.UNHANDLED_LOG.LOG_TYPES[1]);
			   
				if(collectorServer != null){
		            collectorServer.removeDevice(getIp());
				}			   				 			   				
			}
			else {
				// Failure is reported as a session error, which fits the do_delete_device result
				// that the success message also uses via the session.
				setSessionResourceBundleError(getText("msg.delete.unsuccessful", new String[] {getText("label.device"), getDeviceName()}));
			}			
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when deleting device.[Name: " + getDeviceName() + ", IP: " + getIp() + "].", e);
		}
		
		return "do_delete_device";
	
	}
	
	/**
	 * Builds an optional WHERE clause from the name, IP and group fields; it returns "" when no
	 * field is set or the task is delete_device. Tracing name "sw" and IP "10.1.*" gives " WHERE "
	 * + the name clause with '%SW%' + " AND " + the IP clause with LIKE '10.1.%'.
	 */
	private String getWhereClause() throws Exception {
		StringBuffer sb = new StringBuffer();
		String[] wholeClause = new String[3];
		
		// Escape user input to prevent SQL injection
		String devName = EscapeCharacterUtil.forSQL(getDeviceName()).toUpperCase();
		String grpName = EscapeCharacterUtil.forSQL(getGroupName()).toUpperCase(); 
		try {
			if (!"delete_device".equals(getTask())) {
				if (getDeviceName() != null && !"".equals(getDeviceName()))
					wholeClause[0] = " upper(devicename) like '%" + devName + "%' ";

				if (getIp() != null && !"".equals(getIp())){
					String like = "";
					String ipValue = EscapeCharacterUtil.forSQL(getIp());
					// A trailing "*" turns the IP into a prefix match, so "10.1.*" becomes LIKE
					// '10.1.%'. Without it the match is a substring, so "10.1" becomes LIKE
					// '%10.1%'.
					if (ipValue.endsWith("*")){
						like = " LIKE '"+ipValue.substring(0, ipValue.length()-1)+"%' ";
					} else {
						like = " LIKE '%"+ipValue+"%'";						
					}
					wholeClause[1] = " ip "+like;
				}
				if (getGroupName() != null && !"".equals(getGroupName()))
					wholeClause[2] = " upper(groupname) like '%" + grpName + "%'";

				// Criteria are joined with AND in a fixed order (name, IP, group), and null slots
				// are skipped.
				for (int a = 0; a < wholeClause.length; a++) {
					if (wholeClause[a] != null) {
						if (sb.length() > 0) {
							sb.append(" AND ");
						}
						sb.append(wholeClause[a]);
					}
				}
			}
		} catch (Exception e) {			
			Logger.getLogger(DeviceManagementAction.class).error("Error occured in getWhereClause method [Name: "
											+ getDeviceName()
											+ ", IP: "
											+ getIp()
											+ ", Group: " + getGroupName() + "].", e);
		}
		return sb.length() > 0 ? " WHERE " + sb.toString() : "";
	}
	

	public void populateProtocolList() {
		ArrayList lstResult = new ArrayList();
		lstResult.add("TCP");
		lstResult.add("UDP");
		setSelectProtocol(lstResult);
	}
	
	public void populateSnmpVersionList() {
		ArrayList lstResult = new ArrayList();
		lstResult.add("V1");
		lstResult.add("V2C");
		lstResult.add("V3");
		this.setSelectSnmpVersion(lstResult);
	}
	
	public void populateMsgFlagList() {
		ArrayList lstResult = new ArrayList();
		lstResult.add("noAuthNoPriv");
		lstResult.add("authNoPriv");
		lstResult.add("authPriv");
		this.setSelectMsgFlag(lstResult);
	}
	
	public void populateAuthenticationProtocolList() {
		ArrayList lstResult = new ArrayList();
		lstResult.add("MD5");
		lstResult.add("SHA");	
		setSelectAuthenticationProtocol(lstResult);
	}
		
	public void populatePrivacyProtocolList() {
		ArrayList lstResult = new ArrayList();
		lstResult.add("AES");
		lstResult.add("DES");	
		setSelectPrivacyProtocol(lstResult);
	}
	
	public void populateDeviceCategoryList() {
		// The "device" key selects which data-maintenance entries the DAO returns for the category
		// dropdown.
		ArrayList dataList = deviceDao.getDataMaintenanceList("device");
		MgmtDataMaintenanceDTO dto;

		for (int i = 0; i < dataList.size(); i++) {
			dto = (MgmtDataMaintenanceDTO) dataList.get(i);
			deviceCategory.put(dto.getValue(), dto.getDescription());
		}
	}
	
	public void populateDeviceGroup() {		
		try {			
			// The result replaces the whole group map, so the "0" removal below applies to the
			// fresh options.
			setDeviceGroup(deviceDao.getGroupOptions(2));
			setFlag(hasRole());
			// Key "0" is the option that checkNewGroupName treats as a request to create a group,
			// so only users for whom hasRole is true keep it.
			if (!isFlag())
				deviceGroup.remove("0");
			
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured in populateDeviceGroup method.", e);
		}
	}
	
	
	/**
	 * Fills both the current and the original name and IP, so the duplicate checks and
	 * updateDevice can tell what changed. On this form groupName holds the group id rather than a
	 * group name. A null pdto leaves the port and protocol fields as they were.
	 */
	private void copyDeviceToForm(MgmtDeviceInfoDTO dto, MgmtPortDTO pdto) {
		
		setDeviceName(dto.getDevicename());
		setOriginalDeviceName(dto.getDevicename());
		setIp(dto.getIp());
		setOriginalIp(dto.getIp());
		setGroupname(dto.getGroup_id());
		if (pdto != null) {
			setPortNumber(pdto.getPort());
			setProtocol(pdto.getProtocol());
		}
		setDeviceCat(dto.getDevice());
		setDeviceId(dto.getId());
		setUpdatedBy(dto.getUpdatedby());
		setLog_type(dto.getLog_type());
		setLog_type0(dto.getLog_type());
		// The SNMP fields and passwords are loaded only for log types "2" and "3", the same types
		// for which fillDeviceBean writes them back.
		if("2".equalsIgnoreCase(dto.getLog_type()) || "3".equalsIgnoreCase(dto.getLog_type()) ){
			setIsSnmp(dto.getIsSnmp());
			setUsername(dto.getUsername());
			setSecurityname(dto.getSecurityname());
			setAuthenticationprotocol(dto.getAuthenticationProtocol());
			setPrivacyprotocol(dto.getPrivacyProtocol());
			setEngine_id(dto.getEngine_id());
			setCommunity(dto.getCommunity());
			setMsgflag(dto.getMsgflag());
			setSnmpversion(dto.getSnmpversion());
			setSnmpPortNo(dto.getSnmpport());
			setSnmpProtocol(dto.getSnmpprotocol());
		
			if(dto.getAuthenticationPassword()!= null && dto.getAuthenticationPassword().length()>0){
				// The shared CipherManager is initialised again before each use. It uses the same
				// key argument as the encryption in fillDeviceBean, so the two must change
				// together or stored passwords will no longer decrypt.
				CipherManager cm = CipherManager.getInstance();
				cm.init("<cipher-key>");
				setAuthenticationpassword(cm.decryptData(dto.getAuthenticationPassword()));
			}
			
			// An empty or null stored password leaves the form field at its previous value instead
			// of decrypting.
			if(dto.getPrivacyPassword()!= null && dto.getPrivacyPassword().length()>0){
				CipherManager cm = CipherManager.getInstance();
				cm.init("<cipher-key>");
				setPrivacypassword(cm.decryptData(dto.getPrivacyPassword()));
			}		
		}
		setStatus(dto.getStatus());
		setUrl(dto.getUrl());
		setSsh_username(dto.getSsh_username());
		setSsh_host(dto.getSsh_host());
		setSsh_port(dto.getSsh_port());
		
	} 
	
	
	/**
	 * Returns true for the session id "master"; any other user needs the grant for the
	 * add-device-group action URL. Any exception is logged and yields false.
	 */
	public boolean hasRole() {
		boolean hasRole = false;
		try {
			if ("master".equals(getSessionObject("id"))) 
				hasRole = true;
			else
				hasRole = new AdminActionDAO().isActionGranted("grpdev_mgmt.action?task=add_devicegroup", (String)getSession().get("id"));
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured in hasRole method.",e);
		}
		return hasRole;
	}
	
	/**
	 * The category list reads the data-maintenance table and the group list checks the user's
	 * role; the other lists are fixed values built in code.
	 */
	public void populateDropdowns() {		
		populateDeviceCategoryList();
		populateProtocolList();
		populateSnmpVersionList();
		populateMsgFlagList();
		populateAuthenticationProtocolList();
		populatePrivacyProtocolList();
		populateDeviceGroup();		
	}
	
	/**
	 * Copies the form into deviceBean and currentPort. Tracing an edit of a device loaded as log
	 * type "1" and submitted as "3": the port is kept, the SNMP fields are copied, and status
	 * becomes "2" because log_type0 is not "2" or "3". Loaded as "3", the form status is kept;
	 * types other than "2" and "3" get status "0".
	 */
	private void fillDeviceBean() {
		getDeviceBean().setDevicename(getDeviceName());
		getDeviceBean().setDevice(getDeviceCat());
		// When checkNewGroupName has just created a group, the bean already holds the new id and
		// must not be overwritten with the form's "0".
		if (!flagNewGroup)
			getDeviceBean().setGroup_id(getGroupName());
		getDeviceBean().setLog_type(getLog_type());
		
		
		getDeviceBean().setIp(getIp());
		// The id is 0 on create, since the form never sets deviceId there.
		getDeviceBean().setId(getDeviceId());
		getDeviceBean().setUpdatedby(getUpdatedBy());
		
		
		if("2".equals(getLog_type()) ){			
			// Log type "2" carries no port, matching checkDeviceProtocolPort, which skips the port
			// check for that type.
			currentPort = null;
		}else{		
			getCurrentPort().setPort(getPortNumber());
			getCurrentPort().setProtocol(getProtocol());
		}
		
		if("2".equals(getLog_type()) || "3".equals(getLog_type())){
			getDeviceBean().setSnmpversion(getSnmpversion());
			getDeviceBean().setMsgflag(getMsgflag());
			getDeviceBean().setUsername(getUsername());
			getDeviceBean().setSecurityname(getSecurityname());					
			getDeviceBean().setAuthenticationProtocol(getAuthenticationprotocol());					
			getDeviceBean().setPrivacyProtocol(getPrivacyprotocol());
			getDeviceBean().setEngine_id(getEngine_id());
			getDeviceBean().setCommunity(getCommunity());
			getDeviceBean().setMsgflag(getMsgflag());
			getDeviceBean().setSnmpport(getSnmpPortNo());
			getDeviceBean().setSnmpprotocol(getSnmpProtocol());
			
			if("2".equals(getLog_type0()) || "3".equals(getLog_type0()) ){
				getDeviceBean().setStatus(getStatus());
			}else{			 
				getDeviceBean().setStatus("2");
			}			
			
			// An empty password is not encrypted, and the bean's password field is left as it was.
			if(getAuthenticationpassword()!= null && getAuthenticationpassword().length()>0){
				CipherManager cm = CipherManager.getInstance();
				cm.init("<cipher-key>");					
				getDeviceBean().setAuthenticationPassword(cm.encryptData(getAuthenticationpassword()));					
			}
			
			if(getPrivacypassword()!= null && getPrivacypassword().length()>0){				
				CipherManager cm = CipherManager.getInstance();
				cm.init("<cipher-key>");
				getDeviceBean().setPrivacyPassword(cm.encryptData(getPrivacypassword()));				
			}
		}else{
			getDeviceBean().setStatus("0"); // SysLog
		}
		
		getDeviceBean().setUrl(getUrl());
		getDeviceBean().setSsh_username(getSsh_username());
		getDeviceBean().setSsh_host(getSsh_host());
		getDeviceBean().setSsh_port(getSsh_port());
		
	}
	
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getIp() {
		// The IP is trimmed on every read, while setIp stores the raw value. The DAO calls,
		// messages and bean therefore see the trimmed IP.
		return ip.trim();
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public LinkedHashMap<String, String> getDeviceCategory() {
		return deviceCategory;
	}

	public void setDeviceCategory(LinkedHashMap<String, String> deviceCategory) {
		this.deviceCategory = deviceCategory;
	}

	public ArrayList getSelectProtocol() {
		return selectProtocol;
	}

	public void setSelectProtocol(ArrayList selectProtocol) {
		this.selectProtocol = selectProtocol;
	}
		
	public ArrayList getSelectAuthenticationProtocol() {
		return selectAuthenticationProtocol;
	}

	public void setSelectAuthenticationProtocol(ArrayList selectAuthenticationProtocol) {
		this.selectAuthenticationProtocol = selectAuthenticationProtocol;
	}
	
	public ArrayList getSelectPrivacyProtocol() {
		return selectPrivacyProtocol;
	}

	public void setSelectPrivacyProtocol(ArrayList selectPrivacyProtocol) {
		this.selectPrivacyProtocol = selectPrivacyProtocol;
	}
	

	public LinkedHashMap<String, String> getDeviceGroup() {
		return deviceGroup;
	}

	public void setDeviceGroup(LinkedHashMap<String, String> deviceGroup) {
		this.deviceGroup = deviceGroup;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}	

	public String getDeviceCatSnmp() {
		return deviceCatSnmp;
	}

	public void setDeviceCatSnmp(String deviceCatSnmp) {
		this.deviceCatSnmp = deviceCatSnmp;
	}
	
	public String getDeviceCatSyslog() {
		return deviceCatSyslog;
	}

	public void setDeviceCatSyslog(String deviceCatSyslog) {
		this.deviceCatSyslog = deviceCatSyslog;
	}	
	
	public String getIsSnmp() {
		return isSnmp;
	}

	public void setIsSnmp(String isSnmp) {
		this.isSnmp = isSnmp;
	}

	public String getAuthenticationprotocol() {
		return authenticationprotocol;
	}

	public void setAuthenticationprotocol(String authenticationprotocol) {
		this.authenticationprotocol = authenticationprotocol;
	}	
	
	public String getPrivacyprotocol() {
		return privacyprotocol;
	}

	public void setPrivacyprotocol(String privacyprotocol) {
		this.privacyprotocol = privacyprotocol;
	}

	public String getAuthenticationpassword() {
		return authenticationpassword;
	}

	public void setAuthenticationpassword(String authenticationpassword) {
		this.authenticationpassword = authenticationpassword;
	}

	public String getEngine_id() {
		return engine_id;
	}

	public void setEngine_id(String engine_id) {
		this.engine_id = engine_id;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getPrivacypassword() {
		return privacypassword;
	}

	public void setPrivacypassword(String privacypassword) {
		this.privacypassword = privacypassword;
	}

	public String getSecurityname() {
		return securityname;
	}

	public void setSecurityname(String securityname) {
		this.securityname = securityname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Writes the same field as setGroupName; copyDeviceToForm uses this spelling.
	 */
	public void setGroupname(String groupName) {
		this.groupName = groupName;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getPortNumber() {
		return portNumber;
	}
	
	public void setPortNumber(String portNumber) {
		this.portNumber = portNumber;
	}

	public String getDeviceCat() {
		return deviceCat;
	}

	public void setDeviceCat(String deviceCat) {
		this.deviceCat = deviceCat;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public MgmtDeviceInfoDTO getDeviceBean() {
		return deviceBean;
	}

	public void setDeviceBean(MgmtDeviceInfoDTO deviceBean) {
		this.deviceBean = deviceBean;
	}

	public MgmtPortDTO getCurrentPort() {
		return currentPort;
	}

	public void setCurrentPort(MgmtPortDTO currentPort) {
		this.currentPort = currentPort;
	}	

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getOriginalDeviceName() {
		return originalDeviceName;
	}

	public void setOriginalDeviceName(String originalDeviceName) {
		this.originalDeviceName = originalDeviceName;
	}

	public String getOriginalIp() {
		return originalIp;
	}

	public void setOriginalIp(String originalIp) {
		this.originalIp = originalIp;
	}
	
	public DeviceManagementActionDAO getDeviceDao() {
		return deviceDao;
	}

	public void setDeviceDao(DeviceManagementActionDAO deviceDao) {
		this.deviceDao = deviceDao;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public boolean isFlagNewGroup() {
		return flagNewGroup;
	}

	public void setFlagNewGroup(boolean flagNewGroup) {
		this.flagNewGroup = flagNewGroup;
	}

	public String getNewNameGrp() {
		return newNameGrp;
	}

	public void setNewNameGrp(String newNameGrp) {
		this.newNameGrp = newNameGrp;
	}

	public String getSearch_devicename() {
		return search_devicename;
	}

	public void setSearch_devicename(String searchDevicename) {
		search_devicename = searchDevicename;
	}

	public String getSearch_ip() {
		return search_ip;
	}

	public void setSearch_ip(String searchIp) {
		search_ip = searchIp;
	}
	
	public String getStrIPAdd() {
		return strIPAdd;
	}

	public void setStrIPAdd(String strIPAdd) {
		this.strIPAdd = strIPAdd;
	}
	
	public boolean isFlagLicense() {
		return flagLicense;
	}

	public void setFlagLicense(boolean flagLicense) {
		this.flagLicense = flagLicense;
	}
	
	public String getSearch_group() {
		return search_group;
	}

	public void setSearch_group(String searchGroup) {
		search_group = searchGroup;
	}
	
	public ArrayList getSelectMsgFlag() {
		return selectMsgFlag;
	}

	public void setSelectMsgFlag(ArrayList selectMsgFlag) {
		this.selectMsgFlag = selectMsgFlag;
	}
	
	public ArrayList getSelectSnmpVersion() {
		return selectSnmpVersion;
	}

	public void setSelectSnmpVersion(ArrayList selectSnmpVersion) {
		this.selectSnmpVersion = selectSnmpVersion;
	}
	
	public String getMsgflag() {
		return msgflag;
	}

	public void setMsgflag(String msgflag) {
		this.msgflag = msgflag;
	}

	public String getSnmpversion() {
		return snmpversion;
	}

	public void setSnmpversion(String snmpversion) {
		this.snmpversion = snmpversion;
	}
	
	public String getLog_type() {
		return log_type;
	}

	public void setLog_type(String log_type) {
		this.log_type = log_type;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns false and puts an "in use" message when the DAO reports the IP as taken for another
	 * device id. A DAO exception also returns false, but only logs the error and sets no message.
	 */
	private boolean checkIpInUse(int mode){
		boolean flag = true;
		
		try {
			if (deviceDao.isDuplicateIp(getIp(), getDeviceId()) ){
				setRequestErrorMsg(getText("msg.in.use", new String[] {getText("label.ip.address")}));
				setRequestAttribute("RESPONSE", "N");
				flag = false;						
			}		
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when checking for duplicate IP [Name: " + getOriginalDeviceName() + ", Original IP: " + getOriginalIp() + ", New IP: " + getIp() + "].", e);
			flag = false;
		}
			
		return flag;
	}
	
	/**
	 * Same pattern as checkIpInUse, applied to the device name with the form's deviceId.
	 */
	private boolean checkDeviceNameInUse(int mode){
		boolean flag = true;
		
		try {
			if (deviceDao.isDuplicateDeviceName(getDeviceName(),getDeviceId()) ){
				setRequestErrorMsg(getText("msg.in.use", new String[] {getText("label.device.name")}));
				setRequestAttribute("RESPONSE", "N");						
				flag = false;						
			}		
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when checking for duplicate device name [Original Name: " + getOriginalDeviceName() + ", New Name: " + getDeviceName() + ", IP: " + getIp() + "].", e);
			flag = false;
		}
		
		return flag;
	
	}
	
	/**
	 * Returns true early for log type "2", so no port is needed. Otherwise it fails when the DAO
	 * reports the port as used by another protocol for this device id, with the same exception
	 * handling as the other checks.
	 */
	private boolean checkDeviceProtocolPort(int mode){
		boolean flag = true;
		
		// Check for Port number is not required for SNMP device.
		if("2".equalsIgnoreCase(getLog_type()) ){
			return true;
		}
		
		try {
			if (deviceDao.isPortInUseByOtherProtocol(getDeviceId(),getProtocol(),getPortNumber()) ){
				setRequestErrorMsg(getText("msg.device.port.in.use"));
				setRequestAttribute("RESPONSE", "N");						
				flag = false;					
			}		
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured in checkDeviceProtocolPort method [Name: " + getOriginalDeviceName() + ", IP: " + getOriginalIp() + ", Port Number: " + getPortNumber() + "].", e);
			flag = false;
		}		
			
		return flag;
	}
	
	/**
	 * Only acts when groupName is "0": it creates a group named newNameGrp and stores the new id
	 * directly in deviceBean. A -1 result is reported as the group name being in use. The group is
	 * created during validation, before the device itself is saved.
	 */
	private boolean checkNewGroupName(int mode){
		boolean flag = true;
		int devGroup;
		MgmtDataGroupDTO gdto = null;
		
		try {
			if (getGroupName().equals("0")) {			
				gdto = new MgmtDataGroupDTO();
				gdto.setGroupname(getNewNameGrp());				
				devGroup = deviceDao.createDeviceGroup(gdto);			
				if (devGroup != -1) {
					deviceBean.setGroup_id(Integer.toString(devGroup));
					flagNewGroup = true;
				}
				else {					
					setRequestErrorMsg(getText("msg.in.use", new String[] {getText("label.group.name")}));
	            	setRequestAttribute("RESPONSE", "N");
	            	flag = false;
				}
			}
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when checking for duplicate device group [Name: " + getOriginalDeviceName() + ", IP: " + getOriginalIp() + ", Group: " + getNewNameGrp() + "].", e);			
			flag = false;
		}		
				
		return flag;
	}
	
	public String getPage_autorefresh() {
		return page_autorefresh;
	}

	public void setPage_autorefresh(String pageAutorefresh) {
		page_autorefresh = pageAutorefresh;
	}
	
	/**
	 * Loads the dashboard device list and echoes showDeviceGroupList. Errors are logged and the
	 * status result is still returned.
	 */
	public String ajax_refresh_device_status() {			
		status = "do_device_status";		
		try {			
			setRequestAttribute("device_list",deviceDao.getDashboardDeviceList());
			setRequestAttribute("devicegroup_show_list",this.getShowDeviceGroupList());
		} catch (Exception e) {
			Logger.getLogger(DeviceManagementAction.class).error("Error occured when displaying device status in dashboard ajax panel].", e);
		}
		return status;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getWizardStep() {
		return wizardStep;
	}

	public void setWizardStep(String wizardStep) {
		this.wizardStep = wizardStep;
	}
	
	public boolean isFlagDeviceMgmt() {
		return flagDeviceMgmt;
	}

	public void setFlagDeviceMgmt(boolean flagDeviceMgmt) {
		this.flagDeviceMgmt = flagDeviceMgmt;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getSsh_username() {
		return ssh_username;
	}

	public void setSsh_username(String sshUsername) {
		ssh_username = sshUsername;
	}
	
	public String getSsh_host() {
		return ssh_host;
	}

	public void setSsh_host(String sshHost) {
		ssh_host = sshHost;
	}
	
	public String getSsh_port() {
		return ssh_port;
	}

	public void setSsh_port(String sshPort) {
		ssh_port = sshPort;
	}

	public String getShowDeviceGroupList() {
		return showDeviceGroupList;
	}

	public void setShowDeviceGroupList(String showDeviceGroupList) {
		this.showDeviceGroupList = showDeviceGroupList;
	}
		
	public String getLog_type0() {
		return log_type0;
	}

	public void setLog_type0(String log_type0) {
		this.log_type0 = log_type0;
	}

	public String getSnmpPortNo() {
		return snmpPortNo;
	}

	public void setSnmpPortNo(String snmpPortNo) {
		this.snmpPortNo = snmpPortNo;
	}

	public String getSnmpProtocol() {
		return snmpProtocol;
	}

	public void setSnmpProtocol(String snmpProtocol) {
		this.snmpProtocol = snmpProtocol;
	}
}
