/*
 * Serves the list, add, edit and delete pages for three kinds of correlation criteria: predefined
 * IP address groups, predefined port groups, and keywords with their related keywords. execute
 * picks the handler from the task name, or shows the IP list when there is none. Each save copies
 * the bound form fields into a DTO for the DAO. On failure, a load method copies the DTO back so
 * the form shows the user's input again, with RESPONSE set to "N" and the task reset. Success
 * messages go to the session and errors to the request, and the list pages copy session messages
 * back through bindSession. Every handler uses dao, which only execute creates, so handlers must
 * run through execute.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.CorrCritMgmtActionDAO;
import com.lanverix.logradarweb.struts2.dto.CorrMgmtIPDTO;
import com.lanverix.logradarweb.struts2.dto.CorrMgmtKeywordDTO;
import com.lanverix.logradarweb.struts2.dto.CorrMgmtPortsDTO;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpSession;

/**
 * Its fields hold both the values bound from the submitted form and the values prepared for the
 * result page, so a handler reads and overwrites the same fields.
 */
public class CorrCritMgmtAction extends CustomSupport {

	/**
	 * Created fresh on every execute call; handlers reached any other way would find it null.
	 */
	private CorrCritMgmtActionDAO dao;
	private String title;
	private String id, name;
	/**
	 * Set by the load methods from the DTO name; the edit handlers use it to name the record in
	 * their error logs.
	 */
	private String old_name;
	
	private String desc;
	/**
	 * arrPredefined is the entry list the IP and port detail pages show, and ip is the submitted
	 * list of IP entries.
	 */
	private ArrayList<String> arrPredefined, ip;
	private ArrayList<String> port;
	/**
	 * Filled for the keyword detail page: lhmKeywordCat from the DAO, lhmRelatedKeyword from
	 * loadKeyword, and lhmAvailableRelatedKeywords always reset to empty.
	 */
	private LinkedHashMap<String, String> lhmAvailableRelatedKeywords, lhmKeywordCat,lhmRelatedKeyword;
	private ArrayList<String> relatedKeyword = new ArrayList<String>();
	private String newRelatedKeyword, relatedKeywordList, keywordCategory, isEditable;
	/**
	 * Assigned only by setItemSeparators and read back through their getters.
	 */
	private String itemSep, parentItemSep, itemDataSep;
	
	/**
	 * If dispatch or the handler throws, the error is only logged and the empty return_ is
	 * returned as the result name.
	 */
	public String execute() {
		
		String task	= this.getTask();
		String return_ = "";
		try {
			dao = new CorrCritMgmtActionDAO();
			if (task != null) {
				// Runs the handler named by the task value, for example "edit_port" for edit_port.
				return_ = invokeTaskMethod(task);
			}
			else {
				// With no task, the IP list is the default page.
				return_ = view_ip();
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured in execute method.", e);
		}
		
		return return_;
	}
	
	/**
	 * Loads all IP groups into the "predefined_ip" request attribute. The audit entry and the
	 * "do_view_ip" result are reached even when loading fails.
	 */
	public String view_ip() {

		try {
			//transfer from session to request scope
			bindSession();
			setTitle(getText("label.pre.ip.plural").toUpperCase());
			
			ArrayList ips = dao.getIPs();
			setRequestAttribute("predefined_ip", ips);

		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when displaying predefined ip addresses list page in view_ip method.", e);
		}
		writeToAuditTrail(getText("at.view.predefined.ip.list.page"));
		return "do_view_ip";
	}
	
	public String add_ip_init() {

		// An empty list makes the detail page open with no entries, and the task makes the form
		// post to add_ip.
		setArrPredefined(new ArrayList<String>());
		setTask("add_ip");
		writeToAuditTrail(getText("at.view.add.predefined.ip.page"));
		return "do_view_ip_detail";
	}

	/**
	 * Rejects a set of entries that is already stored before calling the DAO. The insert's return
	 * code picks the message: 0 is success, -1 means the name is in use, -3 means the IP list is
	 * in use, and any other value is a general failure. For example, a return of -3 sets the
	 * "msg.in.use" error with the plural IP label and reloads the form.
	 */
	public String add_ip() throws Exception {

		String ip = null;
		int counter =0;
		int return_ = 0;
		boolean reloadPage = false;
		
		try {
			CorrMgmtIPDTO mipDTO = this.buildIpDto();
			//check if IP exist in the database
			if(!isIpDuplicate(mipDTO))
			{
				return_ = dao.insertPredefinedIP(mipDTO);
				if(return_ == 0){
					setSessionResourceBundleMsg(getText("msg.create.successfully", new String[]{getText("label.predefined.ip.address"), getName()}));
					writeToAuditTrail(getText("at.add.predefined.ip", new String[]{getName()}));
					setRequestAttribute("RESPONSE", "Y");
				}
				else {
					if (return_ == -1) {
						setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.predefined.ip.name")}));
					}
					else if (return_ == -3){
						setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.pre.ip.plural")}));
					}
					else {
						setRequestErrorMsg(getText("msg.create.unsuccessful", new String[]{getText("label.predefined.ip.address"), getName()}));
					}
					// Every non-zero code, like the duplicate branch, shows the form again with
					// the submitted values.
					reloadPage = true;
				}
			}
			else
			{
				setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.pre.ip.plural")}));
				reloadPage = true;
			}
			
			if (reloadPage) {
				// Puts the submitted values back in the form fields so the user does not lose
				// their input.
				loadIp(mipDTO);
				setRequestAttribute("RESPONSE", "N");
				setTask("add_ip");
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when creating predefined ip address [Name: " + this.getName()+", IP(s): "+ DataTypeConversionUtil.convertArrayListToCSV(getIp())+"].", e);
			setRequestErrorMsg(getText("msg.create.unsuccessful", new String[]{getText("label.predefined.ip.address"), getName()}));
		}

		return "do_view_ip_detail";
	}
	
	public String edit_ip_init() {

		// This lookup sits outside the try, so any exception it throws goes to execute's handler
		// instead of this method's.
		CorrMgmtIPDTO corrDTO	= dao.getPredefinedIP(this.getId());

		try {
			//load pre-defined ip
			loadIp(corrDTO);
			setTask("edit_ip");
			if (!corrDTO.isEditable()) {
				setRequestMsg(getText("msg.pre.obj.in.use", new String[]{getText("label.predefined.ip.address"), getName()}));
				// isEditable is only ever set to "false", when the record is in use. Otherwise it
				// stays null.
				setIsEditable(String.valueOf(corrDTO.isEditable()));
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when displaying predefined ip addresses edit page [Name:  "+ getName()+"].", e);
		}
		
		// write audit for viewing edit page
		writeToAuditTrail(getText("at.view.edit.predefined.ip.page"));
		return "do_view_ip_detail";
	}
	
	/**
	 * Works like add_ip but calls update. Here only -1 has its own message, and every other
	 * non-zero code gives the general update failure.
	 */
	public String edit_ip() throws Exception {
		
		CorrMgmtIPDTO corrDTO = null;
		
		int counter =0;
		int return_ = 0;
		boolean reloadPage = false;
		
		try {
			corrDTO	= this.buildIpDto();
			//check if IP exist in the database
			if(!isIpDuplicate(corrDTO))
			{
				return_ = dao.updatePredefinedIP(corrDTO);
				if(return_ == 0){
					setSessionResourceBundleMsg(getText("msg.update.successfully", new String[]{getText("label.predefined.ip.address"), getName()}));
					writeToAuditTrail(getText("at.edit.predefined.ip", new String[]{getName()}));
					setRequestAttribute("RESPONSE", "Y");
				}
				else {
					if(return_ == -1) {
						setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.predefined.ip.name")}));
					}else{
						setRequestErrorMsg(getText("msg.update.unsuccessful", new String[]{getText("label.predefined.ip.address"), getName()}));
					}
					reloadPage = true;
				}
			}
			else
			{
				setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.pre.ip.plural")}));
				reloadPage = true;
			}
			
			if (reloadPage) {
				loadIp(corrDTO);
				setRequestAttribute("RESPONSE", "N");
				setTask("edit_ip");
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when updating predefined ip address [Name: " +this.getOld_name() +", IP(s): "+ DataTypeConversionUtil.convertArrayListToCSV(getIp()) + "].", e);
			setRequestErrorMsg(getText("msg.update.unsuccessful", new String[]{getText("label.predefined.ip.address"), getName()}));
		}
		
		return "do_view_ip_detail";
	}
	
	public String delete_ip() throws Exception {
		
		// The name comes straight from the request parameter and is used only in the message and
		// audit text.
		String ipName = servletRequest.getParameter("name");

		try{
			boolean status = dao.deletePredefinedIP(this.getId());
			if(status){
				writeToAuditTrail(getText("at.delete.predefined.ip", new String[]{ipName}));
				setSessionResourceBundleMsg(getText("msg.delete.successfully", new String[]{getText("label.predefined.ip.address"), ipName}));
			}
			else {
				setRequestMsg(getText("msg.delete.unsuccessful", new String[]{getText("label.predefined.ip.address"), ipName}));
			}
			
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when deleting predefined IP address [Name: " +this.getName()+ "].", e);
			setRequestErrorMsg(getText("msg.delete.unsuccessful", new String[]{getText("label.predefined.ip.address"), ipName}));
		}
		
		// Shows the list again, which also copies the session message just set and writes the
		// list-view audit entry.
		return view_ip();
	}
	
	/**
	 * The submitted IP list is joined into a single string. isIpDuplicate splits that string on
	 * comma-space, so both sides must use that separator to compare.
	 */
	private CorrMgmtIPDTO buildIpDto() {
		CorrMgmtIPDTO ipDTO = new CorrMgmtIPDTO();
		ipDTO.setStrID(this.getId());
		ipDTO.setStrName(this.getName());
		ipDTO.setStrPredefinedIP(DataTypeConversionUtil.convertArrayListToCSV(this.getIp()));
		ipDTO.setStrDesc(this.getDesc());
		
		return ipDTO;
	}
	
	private void loadIp(CorrMgmtIPDTO ipDTO) {
		
		this.setId(ipDTO.getStrID());
		this.setName(ipDTO.getStrName());
		// old_name takes the DTO's name. After a failed edit, that is the submitted name, not the
		// stored one.
		this.setOld_name(ipDTO.getStrName());
		this.setDesc(ipDTO.getStrDesc());
		// The detail page shows the stored string split back into one entry per item.
		this.setArrPredefined(DataTypeConversionUtil.convertCSVToArrayList(ipDTO.getStrPredefinedIP()));
	}

	//checks for duplication
	
	private boolean isIpDuplicate(CorrMgmtIPDTO ipDTO){
		int i=0,j=0,matches=0; 
		String[] existingIP = null, currIP;
		ArrayList existingIPList = null;
		currIP = ipDTO.getStrPredefinedIP().split(", ");
		
		// When editing, the query leaves out the record's own index so that saving it unchanged
		// does not count as a duplicate. toIndex makes sure the id is numeric before it is added
		// to the condition.
		if(this.getTask().equals("edit_ip"))
			existingIPList = dao.getPredefinedIPs(" WHERE ip_index <> " + toIndex(ipDTO.getStrID()));
		else
			existingIPList = dao.getPredefinedIPs("");
		
		if(existingIPList != null){
			// The submitted tokens are sorted once, outside the loop. Each stored entry is sorted
			// separately, so order never affects the result.
			Arrays.sort(currIP);
			for(i=0; i < existingIPList.size(); i++){
				if(((String)existingIPList.get(i)).equalsIgnoreCase(ipDTO.getStrPredefinedIP()))
					return true;
				existingIP = ((String)existingIPList.get(i)).split(", ");
				Arrays.sort(existingIP);
				if(existingIP.length == currIP.length){
					matches = 0;
					for(j=0; j < currIP.length; j++){
						if(existingIP[j].equals(currIP[j]))
							matches++;
					}
					// All tokens must match. For example, [a, a] against [a, b] gives 1 match out
					// of 2, so it is not a duplicate.
					if(matches == existingIP.length)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the task itself so the list page knows it is in the port section, then loads every port
	 * group into "ports".
	 */
	public String view_port() {

		try {
			//transfer from session to request scope
			bindSession();
			setTask("view_port");
			setTitle(getText("label.pre.port.plural").toUpperCase());
			ArrayList aPorts = dao.getPortList("");
			setRequestAttribute("ports", aPorts);
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when displaying predefined port list.", e);
		}
		// write audit for viewing
		writeToAuditTrail(getText("at.view.predefined.port.page"));
		return "do_view_port";
	}
	
	public String add_port_init() {

		setTask("add_port");
		// Starts the detail page with no entries, the same way add_ip_init does.
		setArrPredefined(new ArrayList<String>());
		
		// write audit for viewing add page
		writeToAuditTrail(getText("at.add.predefined.port.page"));
		return "do_view_port_detail";
	}
	
	/**
	 * Same flow as add_ip for port groups: a duplicate check, then insert. 0 is success, -1 means
	 * the name is in use, and any other code is a general failure. Exceptions are only logged
	 * here.
	 */
	public String add_port() throws Exception {

		String port = null;
		int counter =0;
		int return_ = 0;
		boolean reloadPage = false;
		
		try {
			CorrMgmtPortsDTO portDTO = this.buildPortDto();
			//check if the ports already exist
			if(!isPortDuplicate(portDTO))
			{
				return_ = dao.insertPort(portDTO);
				if(return_ == 0){
					setSessionResourceBundleMsg(getText("msg.create.successfully", new String[]{getText("label.predefined.port"), getName()}));
					writeToAuditTrail(getText("at.add.predefined.port", new String[]{getName()}));
					setRequestAttribute("RESPONSE", "Y");
				}
				else {
					if(return_ == -1) {
						setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.pre.port.name")}));
					}else{
						setRequestErrorMsg(getText("msg.create.unsuccessful", new String[]{getText("label.predefined.port"), getName()}));
					}
					reloadPage = true;
				}
			}
			else
			{
				setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.pre.port.plural")}));
				reloadPage = true;
			}
			
			if (reloadPage) {
				loadPort(portDTO);
				setRequestAttribute("RESPONSE", "N");
				setTask("add_port");
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when creating port [Name: " +this.getName() +", Port(s): "+DataTypeConversionUtil.convertArrayListToCSV(this.getPort())  +"].", e);
			setRequestErrorMsg(getText("msg.create.unsuccessful", new String[]{getText("label.predefined.port"), getName()}));
			setArrPredefined(this.getPort());
		}
		
		return "do_view_port_detail";
	}
	
	public String edit_port_init() {

		// As in edit_ip_init, the lookup is outside the try, so its exceptions reach execute.
		CorrMgmtPortsDTO cPortDTO	= dao.getPort(this.getId());

		try {
			// load it to the form object
			loadPort(cPortDTO);
			setTask("edit_port");
			if (!cPortDTO.isEditable()){
				setRequestMsg(getText("msg.pre.obj.in.use", new String[]{getText("label.predefined.port"), getName()}));
				setIsEditable(String.valueOf(cPortDTO.isEditable()));
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when displaying edit port page [Name: " +this.getName()+ "].", e);
		}
		
		// write audit for viewing edit page
		writeToAuditTrail(getText("at.edit.predefined.port.page"));
		return "do_view_port_detail";
	}
	
	/**
	 * Port counterpart of edit_ip. The "edit_port" task makes isPortDuplicate leave out this
	 * record's own row.
	 */
	public String edit_port() throws Exception {
		
		CorrMgmtPortsDTO corrDTO = null;
		
		int counter =0;
		int return_ = 0;
		boolean reloadPage = false;
		
		try {
			corrDTO	= this.buildPortDto();
			if(!isPortDuplicate(corrDTO))
			{
				return_ = dao.updatePort(corrDTO);
				if(return_ == 0){
					setSessionResourceBundleMsg(getText("msg.update.successfully", new String[]{getText("label.predefined.port"), getName()}));
					writeToAuditTrail(getText("at.update.predefined.port", new String[]{getName()}));
					setRequestAttribute("RESPONSE", "Y");
				}
				else {
					if(return_ == -1) {
						setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.pre.port.name")}));
					}else{
						setRequestErrorMsg(getText("msg.update.unsuccessful", new String[]{getText("label.predefined.port"), getName()}));
					}
					reloadPage = true;
				}
			}
			else
			{
				setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.pre.port.plural")}));
				reloadPage = true;
			}
			
			if (reloadPage) {
				loadPort(corrDTO);
				setRequestAttribute("RESPONSE", "N");
				setTask("edit_port");
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when updating port [Name: " +this.getOld_name() +", Port(s): "+ DataTypeConversionUtil.convertArrayListToCSV(this.getPort())+  "].", e);
			setRequestErrorMsg(getText("msg.update.unsuccessful", new String[]{getText("label.predefined.port"), getName()}));
			setArrPredefined(this.getPort());
		}
		
		return "do_view_port_detail";
	}
	
	public String delete_port() throws Exception {
		
		// The request's name parameter fills the messages, while the audit entry uses the bound
		// name field.
		String portName = servletRequest.getParameter("name");

		try{
			boolean status = dao.deletePort(this.getId());
			if(status){
				setSessionResourceBundleMsg(getText("msg.delete.successfully", new String[]{getText("label.predefined.port"), portName}));
				writeToAuditTrail(getText("at.delete.predefined.port", new String[]{this.getName()}));
			}
			else {
				setRequestErrorMsg(getText("msg.delete.unsuccessful", new String[]{getText("label.predefined.port"), portName}));
			}
				
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when deleting port [Name: " +this.getName() + "].", e);
			setRequestErrorMsg(getText("msg.delete.unsuccessful", new String[]{getText("label.predefined.port"), portName}));
		}
		return view_port();
	}
	
	private CorrMgmtPortsDTO buildPortDto() {

		CorrMgmtPortsDTO portDTO = new CorrMgmtPortsDTO();
		portDTO.setStrID(this.getId());
		portDTO.setStrName(this.getName());
		portDTO.setStrDesc(this.getDesc());
		// The ports are joined the same way as IPs, so isPortDuplicate can split them on
		// comma-space.
		portDTO.setStrPorts(DataTypeConversionUtil.convertArrayListToCSV(this.getPort()));
		
		return portDTO;
	}
	
	private void loadPort(CorrMgmtPortsDTO portDTO) {

		this.setId(portDTO.getStrID());
		this.setName(portDTO.getStrName());
		this.setOld_name(portDTO.getStrName());
		this.setDesc(portDTO.getStrDesc());
		// The submitted port list wins when present, so a failed save keeps the user's entries. On
		// edit_port_init no ports are submitted, so the stored string is split instead.
		this.setArrPredefined(this.getPort() == null ? DataTypeConversionUtil.convertCSVToArrayList(portDTO.getStrPorts()) : this.getPort());
	}
	
	/**
	 * Same order-insensitive set comparison as isIpDuplicate, for the stored port lists.
	 */
	private boolean isPortDuplicate(CorrMgmtPortsDTO portDTO)
	{
		int i=0, j=0, matches=0;
		String[] existingPort = null, currPort;
		ArrayList existingPortList;
		currPort = portDTO.getStrPorts().split(", ");
		if(this.getTask().equals("edit_port"))
			existingPortList = dao.getPredefinedPortList(" WHERE port_index <> " + toIndex(portDTO.getStrID()));
		else
			existingPortList = dao.getPredefinedPortList("");
		if(existingPortList != null){
			Arrays.sort(currPort);
			for(i=0; i < existingPortList.size(); i++){
				if(((String)existingPortList.get(i)).equalsIgnoreCase(portDTO.getStrPorts()))
					return true;
				existingPort = ((String)existingPortList.get(i)).split(", ");
				Arrays.sort(existingPort);
				if(existingPort.length == currPort.length){
					matches = 0;
					for(j=0; j < currPort.length; j++){
						if(existingPort[j].equals(currPort[j]))
							matches++;
					}
					if(matches == existingPort.length)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * For each keyword, makes one extra DAO call to fetch its related keyword names and store them
	 * on the DTO for the list page.
	 */
	public String view_keyword() {

		String element = null;
		String related = null;
		
		try {
			ArrayList arKeywordList = null;

			//transfer from session to request scope
			bindSession();
			arKeywordList = dao.getKeywordList("");
			for (int i = 0; i < arKeywordList.size(); i++) {
				CorrMgmtKeywordDTO corrDTO	= (CorrMgmtKeywordDTO)arKeywordList.get(i);
				related = dao.getRelatedKeywordNames(corrDTO.getStrID());
				
				corrDTO.setStrRelatedKeyword(related);
				// Only keywords in the "user-defined" category, matched ignoring case, stay
				// deletable.
				if (!corrDTO.getStrCategory().equalsIgnoreCase("user-defined")) {
						corrDTO.setDeletable(false);
				}
			}

			setTitle(getText("label.keywords").toUpperCase());
			setRequestAttribute("keyword", arKeywordList);
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when displaying keyword list page.", e);
		}
		
		// write audit for viewing keyword
		writeToAuditTrail(getText("at.view.keyword.list.page"));
		return "do_view_keyword";
	}
	
	public String add_keyword_init() {

		//save page defaults and form objects
		loadKeywordFormDefaults();
		// Preselects this category key on the add form and starts with no related keywords.
		setKeywordCategory("1012");
		setLhmRelatedKeyword(new LinkedHashMap<String, String>());
		setTask("add_keyword");	
		//write audit for adding keyword
		writeToAuditTrail(getText("at.view.add.keyword.page"));
		return "do_view_keyword_detail";
	}

	/**
	 * Unlike the IP and port handlers, there is no duplicate check here. The DAO's -1 return
	 * reports a name combination that is already in use.
	 */
	public String add_keyword() throws Exception {

		int counter =0;
		int return_ = 0;
		boolean reloadPage = false;
		// Built outside the try, so an exception here goes to execute. Building also removes
		// submitted related keywords that repeat a new keyword.
		CorrMgmtKeywordDTO corrDTO = this.buildKeywordDto();
		
		try{						

				return_ = dao.insertKeyword(corrDTO);

				if(return_ == 0){
					setSessionResourceBundleMsg(getText("msg.create.successfully", new String[]{getText("label.keyword"), getName()}));
					writeToAuditTrail(getText("at.add.keyword", new String[]{this.getName()}));
					setRequestAttribute("RESPONSE", "Y");
				}
				else {
					if(return_ == -1)	{
						setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.keyword.name.combination")}));
					}else{
						setRequestErrorMsg(getText("msg.create.unsuccessful", new String[]{getText("label.keyword"), getName()}));
					}
					reloadPage = true;
				}

			if (reloadPage) {
				//save page defaults and form objects
				loadKeywordFormDefaults();
				loadKeyword(corrDTO);
				this.setRelatedKeywordList(this.getRelatedKeywordList());
				setRequestAttribute("RESPONSE", "N");
				setTask("add_keyword");
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when creating keyword [Name: " +this.getName()+  ", Category: "+ this.getKeywordCategory()+", New Related Keyword: "+this.getNewRelatedKeyword() +"].", e);
		}

		return "do_view_keyword_detail";
	}
	
	public String edit_keyword_init() {

		CorrMgmtKeywordDTO corrDTO	= null;
		
		try {
			// Here the record is loaded before the form defaults. loadKeywordFormDefaults also
			// writes a list-view audit entry, so this page logs two entries.
			corrDTO	= dao.getKeyword(this.getId());
			//save page defaults and form objects
			loadKeyword(corrDTO);
			loadKeywordFormDefaults();
			setTask("edit_keyword");
			if (!corrDTO.isEditable()) {
				setRequestMsg(getText("msg.pre.obj.in.use", new String[]{getText("label.keyword"), getName()}));
				setIsEditable(String.valueOf(corrDTO.isEditable()));
			}
			//write audit for editing keyword
			writeToAuditTrail(getText("at.view.edit.keyword.page"));
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when displaying edit keyword page [Name: " +this.getName()+ "].", e);
		}
		
		return "do_view_keyword_detail";
	}
	
	/**
	 * Same flow as add_keyword, but it updates. -1 uses the keyword-name label and any other
	 * non-zero code is a general failure.
	 */
	public String edit_keyword() throws Exception {
		
		CorrMgmtKeywordDTO corrDTO = this.buildKeywordDto();
		boolean reloadPage = false;
		int counter =0;
		int return_ = 0;

		try{
			return_ = dao.updateKeyword(corrDTO);
			if(return_ == 0) {
				setSessionResourceBundleMsg(getText("msg.update.successfully", new String[]{getText("label.keyword"), getName()}));
				writeToAuditTrail(getText("at.edit.keyword", new String[]{this.getName()}));
				setRequestAttribute("RESPONSE", "Y");
			}
			else {
				if (return_ == -1) {
					setRequestErrorMsg(getText("msg.in.use", new String[]{getText("label.pre.keyword.name")}));
				}
				else {
					setRequestErrorMsg(getText("msg.update.unsuccessful", new String[]{getText("label.keyword"), getName()}));
				}
				reloadPage = true;
			}

			if (reloadPage) {
				//save page defaults and form objects
				loadKeywordFormDefaults();
				this.loadKeyword(corrDTO);
				this.setRelatedKeywordList(this.getRelatedKeywordList());
				setRequestAttribute("RESPONSE", "N");
				setTask("edit_keyword");
			}
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when updating keyword [Name: "+this.getOld_name() + ", Category: "+this.getKeywordCategory()+", New Related Keyword: "+this.getNewRelatedKeyword() +"].", e);
		}
		
		return "do_view_keyword_detail";
	}
	
	/**
	 * The failure message has no parameters, unlike the IP and port deletes.
	 */
	public String delete_keyword() throws Exception {
		
		try
		{
			
			boolean status = dao.deleteKeyword(this.getId());
			if(status){
				setSessionResourceBundleMsg(getText("msg.delete.successfully", new String[]{getText("label.keyword"), this.name}));
				writeToAuditTrail(getText("at.delete.keyword", new String[]{this.getName()}));
			}
			else {
				setRequestErrorMsg(getText("msg.delete.keyword.unsuccessful"));
			}
				
		}
		catch (Exception e) {
			Logger.getLogger(CorrCritMgmtAction.class).error("Error occured when deleting keyword [Name: " +this.getName() + "].", e);
			setRequestErrorMsg(getText("msg.delete.keyword.unsuccessful"));
		}
	
		return view_keyword();
	}
	
	/**
	 * Prepares the keyword detail page. It fills relatedKeywordList with a formatted string built
	 * from the DAO's related-keyword list, and loads the category map. It also writes a list-view
	 * audit entry on every call.
	 */
	private void loadKeywordFormDefaults() {
			setItemSeparators();
			this.setLhmAvailableRelatedKeywords(new LinkedHashMap<String, String>());
			this.setRelatedKeywordList(DataTypeConversionUtil.formatHiddenParentItemList(dao.getKeywordRelatedKeywordList()));
			this.setLhmKeywordCat(dao.getKeywordCategory());		
			writeToAuditTrail(getText("at.view.keyword.list.page"));
	}
	
	/**
	 * Builds the map of related keywords the form shows. Submitted selections take priority over
	 * the DTO's stored selections, and new keywords typed by the user are then appended.
	 */
	private void loadKeyword(CorrMgmtKeywordDTO corrDTO) {
		
	// This local variable hides the field of the same name and only reaches it through the setter
	// at the end.
	LinkedHashMap<String, String> lhmRelatedKeyword = null;
		this.setId(corrDTO.getStrID());
		this.setName(corrDTO.getStrName());
		this.setOld_name(corrDTO.getStrName());
		this.setKeywordCategory(corrDTO.getStrCategory());
		this.setNewRelatedKeyword(this.getNewRelatedKeyword());
		
		if (this.getRelatedKeyword()!=null && this.getRelatedKeyword().size() > 0) {
			// Throws before the condition is built if any selected index is not a plain integer.
			checkIndexes(this.getRelatedKeyword());
			lhmRelatedKeyword = dao.getRelatedKeywordMap(" WHERE related_keyword_index IN (" + DataTypeConversionUtil.convertArrayListToCSV(this.getRelatedKeyword()) + ")");
		}
		else if (corrDTO.getArrRelatedKeyword() != null && corrDTO.getArrRelatedKeyword().size() > 0) {
			checkIndexes(corrDTO.getArrRelatedKeyword());
			lhmRelatedKeyword = dao.getRelatedKeywordMap(" WHERE related_keyword_index IN (" + DataTypeConversionUtil.convertArrayListToCSV(corrDTO.getArrRelatedKeyword()) + ")");
		}
		else {
			lhmRelatedKeyword = new LinkedHashMap<String, String>();
		}
		
		if ((this.getNewRelatedKeyword()!=null) && (this.getNewRelatedKeyword().length() > 0)) {
			String[] token = this.getNewRelatedKeyword().split(", ");
			for (int i = 0; i < token.length; i++) {
				// A new keyword uses its own text as both key and value. Because the map keeps
				// insertion order, it appears after the existing keywords from the DAO.
				lhmRelatedKeyword.put(token[i], token[i]);
			}
		}
		this.setLhmRelatedKeyword(lhmRelatedKeyword);
	}

	/**
	 * Copies the form into a DTO. It first removes from the submitted related keyword list any
	 * entry that equals a new keyword, ignoring case.
	 */
	private CorrMgmtKeywordDTO buildKeywordDto() {

		CorrMgmtKeywordDTO corrDTO = new CorrMgmtKeywordDTO();
		corrDTO.setStrID(this.getId());
		corrDTO.setStrName(this.getName());
		corrDTO.setStrCategory(this.getKeywordCategory());
		corrDTO.setStrNewRelKeyword(this.getNewRelatedKeyword());
		
		/*remove related keywords that also appear in newRelatedKeyword*/
		if((this.getRelatedKeyword() != null) && (this.getNewRelatedKeyword()!= null)) {
			for(int i = 0; i < this.getRelatedKeyword().size(); i++) {
				String[] token = this.getNewRelatedKeyword().split(", ");
				for(int j = 0; j < token.length; j++){
					if(token[j].equalsIgnoreCase(this.getRelatedKeyword().get(i))) {
						// This changes the bound list itself, so loadKeyword later sees the
						// reduced list too. Decrementing i makes the loop check the element that
						// has just shifted into slot i. For example, [x, y] with new keywords "y,
						// z" becomes [x].
						this.getRelatedKeyword().remove(i);
						i--;
						break;
					}
				}
			}
		}
		
		corrDTO.setArrRelatedKeyword(this.getRelatedKeyword());

		return corrDTO;
	}
	
	/**
	 * Throws NumberFormatException if the value is not an integer. Otherwise it returns the number
	 * in canonical form, so " 07 " becomes "7".
	 */
	private static String toIndex(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	/**
	 * The parsed value is thrown away; the call is made only for its exception on a non-integer
	 * entry. A null list passes.
	 */
	private static void checkIndexes(ArrayList<?> values) {
		if (values != null) {
			for (Object value : values) {
				Long.parseLong(String.valueOf(value).trim());
			}
		}
	}
	
	private void bindSession() throws Exception {
		// Passing false means no session is created. Without an existing session there are no
		// messages to copy.
		HttpSession eSession = servletRequest.getSession(false);
		if(eSession != null){
			copySessionMessages(eSession);
		}
	}
	
	/**
	 * The detail page reads these values back through their getters.
	 */
	private void setItemSeparators() {
		/* define separators here */
		this.setItemSep("~_~");
		this.setParentItemSep("*_*");
		this.setItemDataSep("@_@");
	}
	
	/*getters and setters*/
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public LinkedHashMap<String, String> getLhmAvailableRelatedKeywords() {
		return lhmAvailableRelatedKeywords;
	}

	public void setLhmAvailableRelatedKeywords(LinkedHashMap<String, String> lhmAvailableRelatedKeywords) {
		this.lhmAvailableRelatedKeywords = lhmAvailableRelatedKeywords;
	}

	public String getNewRelatedKeyword() {
		return newRelatedKeyword;
	}

	public void setNewRelatedKeyword(String newRelatedKeyword) {
		this.newRelatedKeyword = newRelatedKeyword;
	}

	public LinkedHashMap<String, String> getLhmKeywordCat() {
		return lhmKeywordCat;
	}

	public void setLhmKeywordCat(LinkedHashMap<String, String> lhmKeywordCat) {
		this.lhmKeywordCat = lhmKeywordCat;
	}

	public String getRelatedKeywordList() {
		return relatedKeywordList;
	}

	public void setRelatedKeywordList(String relatedKeywordList) {
		this.relatedKeywordList = relatedKeywordList;
	}

	public String getKeywordCategory() {
		return keywordCategory;
	}

	public void setKeywordCategory(String keywordCategory) {
		this.keywordCategory = keywordCategory;
	}

	public String getItemDataSep() {
		return itemDataSep;
	}

	public void setItemDataSep(String itemDataSep) {
		this.itemDataSep = itemDataSep;
	}

	public String getItemSep() {
		return itemSep;
	}

	public void setItemSep(String itemSep) {
		this.itemSep = itemSep;
	}

	public String getParentItemSep() {
		return parentItemSep;
	}

	public void setParentItemSep(String parentItemSep) {
		this.parentItemSep = parentItemSep;
	}

	/**
	 * Both the IP and port detail pages read this list.
	 */
	public ArrayList<String> getArrPredefined() {
		return arrPredefined;
	}

	public void setArrPredefined(ArrayList<String> arrPredefined) {
		this.arrPredefined = arrPredefined;
	}
	/**
	 * Holds the submitted ports. loadPort also reads it to decide whether to keep the user's
	 * entries.
	 */
	public ArrayList<String> getPort() {
		return port;
	}

	public void setPort(ArrayList<String> port) {
		this.port = port;
	}
	
	public LinkedHashMap<String, String> getLhmRelatedKeyword() {
		return lhmRelatedKeyword;
	}

	public void setLhmRelatedKeyword(
			LinkedHashMap<String, String> lhmRelatedKeyword) {
		this.lhmRelatedKeyword = lhmRelatedKeyword;
	}

	public ArrayList<String> getRelatedKeyword() {
		return relatedKeyword;
	}

	public void setRelatedKeyword(ArrayList<String> relatedKeyword) {
		this.relatedKeyword = relatedKeyword;
	}

	/**
	 * @return the isEditable
	 */
	public String getIsEditable() {
		// Returns "false" for a record that is in use, and null otherwise.
		return isEditable;
	}

	/**
	 * @param isEditable the isEditable to set
	 */
	public void setIsEditable(String isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * Holds the submitted IP entries, which buildIpDto and the add/edit error logs join into one
	 * string.
	 */
	public ArrayList<String> getIp() {
		return ip;
	}

	public void setIp(ArrayList<String> ip) {
		this.ip = ip;
	}

	/**
	 * Holds the name loaded by the last load method. It is used in the edit error logs.
	 */
	public String getOld_name() {
		return old_name;
	}

	public void setOld_name(String old_name) {
		this.old_name = old_name;
	}

}
