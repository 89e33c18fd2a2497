/*
 * Struts2 action behind the data transfer settings page. It shows and saves the host, port,
 * username, password and FTP or SFTP method, tests a connection with the stored settings, and
 * sends data for a date range. Tasks are dispatched by invokeTaskMethod, and with no task view
 * shows the form. Every task ends in initTransferForm, which rebuilds the method list and reloads
 * the stored configuration into the form fields before do_default renders. Outcomes reach the page
 * as request messages, and all tasks but the connection test add an audit trail entry.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dto.DataTransferDTO;
import com.lanverix.logradarweb.struts2.manager.DataTransferManager;
import com.lanverix.logradarweb.struts2.util.DateUtil;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.util.fileio.FileTransfer;

import java.util.ArrayList;
import java.util.Date;

public class DataTransferAction extends CustomSupport{

	private ArrayList transferMethodList;
	private String host;
	private String port;
	private String username;
	/**
	 * Submitted password, decoded by save_data_setup before saving; loadTransferConfiguration does
	 * not refill it.
	 */
	private String hidPassword;
	private String transferMethodSelect;
	/**
	 * Dates are strings, in dd-MM-yyyy form when defaulted by loadTransferConfiguration.
	 */
	private String dateFrom;
	private String dateTo;
	
	/**
	 * Unlike DashboardAction, exceptions from a rejected or failing task propagate to Struts
	 * instead of mapping to a result.
	 */
	@Override
	public String execute() throws Exception {
		if(getTask()!=null) {
			return invokeTaskMethod(getTask());
		}
		else {
			return view();
		}
	}
	
	public String view() throws Exception {
		resultName = "do_default";
		try {			 
			
			initTransferForm();
		} catch (Exception e) {			
			Logger.getLogger(DataTransferAction.class).error("Error occured in view method", e);
		}
		
		// Each view of the page adds an audit entry.
		writeToAuditTrail(getText("at.save.data.transfer.setting"));	
		
		return resultName;
	}
	
	/**
	 * The submitted password is decoded with EscapeCharacterUtil before it is stored. reload is
	 * never cleared, so the finally block reloads the form on every path, including after the
	 * catch returns; that reload replaces the host, port, username and method fields with the
	 * stored configuration.
	 */
	public String save_data_setup() throws Exception {
		boolean reload = true;
		
		try {
			DataTransferManager objDataTransferManager = new DataTransferManager();
			DataTransferDTO configuration = new DataTransferDTO();
			configuration.setHost(getHost());
			configuration.setPort(getPort());
			configuration.setUsername(getUsername());
			configuration.setHidPassword(EscapeCharacterUtil.decodeString(getHidPassword()));
			configuration.setTransferMethodSelect(getTransferMethodSelect());
					
			if(objDataTransferManager.saveConfiguration(configuration)){
				setRequestMsg(getText("msg.data.transfer.setting.saved.successfully"));
			}else{
				setRequestErrorMsg(getText("msg.data.transfer.setting.saved.unsuccessfull")); 
			}
			
			// The audit entry is written whether or not the save succeeded.
			writeToAuditTrail(getText("at.update.data.transfer.setting",new String[]{getHost(),getPort(),getUsername(),getTransferMethodSelect()}));
			
		} catch(Exception e) {	
			Logger.getLogger(DataTransferAction.class).error("Error occured when updating data management settings.", e);
			setRequestErrorMsg(getText("msg.data.transfer.setting.saved.unsuccessfull"));
			writeToAuditTrail(getText("at.update.data.transfer.setting",new String[]{getHost(),getPort(),getUsername(),getTransferMethodSelect()}));
			
			return "do_default";
		}finally{
			if(reload){
				initTransferForm();	
			}
		}
		
		return "do_default";
		
	}
	
	/**
	 * Tests the stored configuration with its cleartext password, not the submitted form fields. A
	 * port that is not a number, a missing configuration or any other failure shows the
	 * unsuccessful message.
	 */
	public String test_data_setup() throws Exception {
		try {
			DataTransferManager objDataTransferManager = new DataTransferManager();
			DataTransferDTO configuration = objDataTransferManager.getConfiguration();			
			configuration.setHidPassword(objDataTransferManager.getCleartextPassword());			
			
			if(FileTransfer.getInstance().testConnection(configuration.getHost(), Integer.valueOf(configuration.getPort()).intValue(), configuration.getUsername(), configuration.getHidPassword(), configuration.getTransferMethodSelect())) {
				setRequestMsg(getText("msg.data.transfer.test.successful"));				 
			}else{
				setRequestErrorMsg(getText("msg.data.transfer.test.unsuccessful"));				 
			}			
		} catch(Exception e) {
			setRequestErrorMsg(getText("msg.data.transfer.test.unsuccessful"));
		}
		
		initTransferForm();
		return "do_default";
	}
	
	public String send_data_setup() throws Exception {
		
		try {			 			
			// The transfer runs for dateFrom and dateTo as submitted; the audit entry below is
			// written whatever the outcome.
			if(DataTransferManager.executeDataTranfer(getDateFrom(), getDateTo())) {
				setRequestMsg(getText("msg.data.transfer.send.successful"));				 
			}else{
				setRequestErrorMsg(getText("msg.data.transfer.send.unsuccessful"));				 
			}			
		} catch(Exception e) {
			setRequestErrorMsg(getText("msg.data.transfer.send.unsuccessful"));
		}
		writeToAuditTrail(getText("at.send.data",new String[]{getDateFrom(), getDateTo()}));		
		initTransferForm();
		return "do_default";
	}
	
	/**
	 * Builds a new list on each call, so FTP and SFTP appear once however often the form is
	 * reloaded; failures are logged, not thrown.
	 */
	private void initTransferForm() {
		try {
			
			setTransferMethodList(new ArrayList());
			getTransferMethodList().add("FTP");
			getTransferMethodList().add("SFTP");
			setTransferMethodList(getTransferMethodList());
			
			loadTransferConfiguration();
		} catch(Exception e) {
			Logger.getLogger(DataTransferAction.class).error("Error occured when initializing data management settings.", e);
		}
	}
	
	private void loadTransferConfiguration() {
		DataTransferManager objDataTransferManager = null;
		DataTransferDTO configuration = null;
		
		try {
			objDataTransferManager = new DataTransferManager();
			configuration = objDataTransferManager.getConfiguration();
			
			// With no stored configuration, the form fields keep their submitted values.
			if(configuration != null) {
				setHost(configuration.getHost());
                setPort(configuration.getPort());
                setUsername(configuration.getUsername());
                setTransferMethodSelect(configuration.getTransferMethodSelect());
			}
			// When no start date was submitted, both dates default to the day before today in
			// dd-MM-yyyy form, replacing any submitted end date.
			if(getDateFrom()==null){
				DateUtil d = new DateUtil();				
				String yesterdayDate = d.formatDateWithOffset(new Date(),"dd-MM-yyyy",-1);
				setDateFrom(yesterdayDate);
				setDateTo(yesterdayDate);
			}
			
		} catch(Exception e) {
			Logger.getLogger(DataTransferAction.class).error("Error occured when populating data transfer details.", e);
		}
	}
	
	public ArrayList getTransferMethodList() {
		return transferMethodList;
	}



	public void setTransferMethodList(ArrayList transferMethodList) {
		this.transferMethodList = transferMethodList;
	}



	public String getPort() {
		return port;
	}



	public void setPort(String port) {
		this.port = port;
	}



	public String getUsername() {
		return username;
	}



	public void setUsername(String username) {
		this.username = username;
	}



	public String getTransferMethodSelect() {
		return transferMethodSelect;
	}



	public void setTransferMethodSelect(String transferMethodSelect) {
		this.transferMethodSelect = transferMethodSelect;
	}
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHidPassword() {
		return hidPassword;
	}

	public void setHidPassword(String hidPassword) {
		this.hidPassword = hidPassword;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}



	
}
