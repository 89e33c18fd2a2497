/*
 * Backs the pages for backing up and restoring archived log data and for exporting and importing
 * the configuration tables. Each public method handles one request and returns a result name. Form
 * fields are bound into the fields, and DAO and manager calls fill request attributes or refill
 * those fields for the shared "do_view_data" view. Restore and config import set global
 * in-progress flags on JspConstant.CONFIGURATION, and polling methods (update_restore_status,
 * update_status) report progress while those jobs run. Most methods catch and log every exception,
 * so each still returns its normal result name even on failure.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.crypto.core.Encrypter;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.constant.DBConstant;
import com.lanverix.logradarweb.struts2.constant.JspConstant;
import com.lanverix.logradarweb.struts2.dao.BackupRestoreActionDAO;
import com.lanverix.logradarweb.struts2.dto.BackupDataDTO;
import com.lanverix.logradarweb.struts2.dto.RestoreDataDTO;
import com.lanverix.logradarweb.struts2.manager.BackupRestoreManager;
import com.lanverix.logradarweb.struts2.util.DateFormatUtil;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.FileHandler;
import com.lanverix.logradarweb.struts2.util.ImportConfigUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * Action class for data backup/restore and configuration import/export.
 */

public class BackupRestoreAction extends CustomSupport
{
	private String startNow;
	private String module;
	private String backupPath;
	private String txtSyslog;
	private String txtReport;
	private String txtRawlog;
	private boolean backupSyslog;
	private boolean backupReport;
	private boolean backupRawlog;
	private boolean enableBackupRawlog;
	private String restoreSrcPath;
	private String restoreDestPath;
	/**
	 * Comma-and-space separated archive entries, each a three-letter type prefix ("raw", "rpt" or
	 * "sys") followed by the archive date; restore_data splits it by these prefixes.
	 */
	private String restoreList;
	private String restoreStatus;
	private String pathType; //'backup' tests backupPath, any other value tests restoreDestPath
	/**
	 * One DAO per action instance, shared by the load, test and export methods; some methods still
	 * build their own BackupRestoreActionDAO.
	 */
	BackupRestoreActionDAO actionDao = new BackupRestoreActionDAO();
	/**
	 * Table names exported, in this order; each name is also the key looked up in the map returned
	 * by actionDao.exportTables.
	 */
	private final String[] exportTables = DBConstant.DEFAULT_IMPORT_EXPORT_CONF;
	/**
	 * Starts true; import_export sets it from the licence check so the page can offer or block
	 * import.
	 */
	private boolean flagLicense = true;		
	/**
	 * Uploaded configuration file; import_conf passes its absolute path to the manager.
	 */
	private File upload;
	private String conFile;
	private String type;
	private String wizardStep;
	
	/**
	 * Runs the method named by the task through invokeTaskMethod when a task is given; with no
	 * task it shows the import/export page.
	 */
	public String execute() throws Exception 
	{
		if (this.getTask() != null) {
			return invokeTaskMethod(this.getTask());
		}
		return import_export();
	}
	
	public String view_backup_restore_data()
	{
		RestoreDataDTO restorDTO = null;
		
		try
		{
			// Backup settings are loaded first and restore details second, so that both halves of
			// the shared view are filled before it is rendered.
			loadBackupConfig();
			restorDTO = actionDao.getAllRestoreDetail();
			// With no stored restore record the restore fields keep whatever the request bound.
			if(restorDTO != null)
			{
				setRestoreSrcPath(restorDTO.getSrcPath());
				setRestoreDestPath(restorDTO.getDestPath());
				setRestoreStatus(restorDTO.getStatus());
			}
			
			// Tells the shared view which tab to show; the result name is returned even if loading
			// failed.
			setType("backupRestore");
			
			writeToAuditTrail(getText("at.view.backup.restore.data"));
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Error occured in view_backup_restore_data method.", ex);
		}
		
		return "do_view_data";
	}
	
	private void loadBackupConfig()
	{
		BackupDataDTO backupDTO = null;
		
		try 
		{
			backupDTO = actionDao.getAllBackupDetail();
			if(backupDTO != null)
			{
				setBackupPath(backupDTO.getStoragePath());
				
				// A day count is copied only when its type is enabled, so a disabled type leaves
				// its text field as bound from the request (usually empty).
				setBackupReport(backupDTO.isBackupReport());				
				if(this.isBackupReport())
					this.setTxtReport(String.valueOf(backupDTO.getReportDays()));
				
				setBackupSyslog(backupDTO.isBackupSyslog());
				if(this.isBackupSyslog())
					this.setTxtSyslog(String.valueOf(backupDTO.getSyslogDays()));
				
				setBackupRawlog(backupDTO.isBackupRawlog());
				if(this.isBackupRawlog())
					this.setTxtRawlog(String.valueOf(backupDTO.getRawlogDays()));
				
				// Only the string "true", in any case, enables the raw-log option; null or any
				// other value disables it.
				String enableRawlog = actionDao.getEnableBackupRawlog();
				if("true".equalsIgnoreCase(enableRawlog))
					this.setEnableBackupRawlog(true);
				else
					this.setEnableBackupRawlog(false);
			}
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Error occured when setting backup configuration data in view_backup_data_config method.", ex);
		}
	}
	
	/**
	 * @comment : Saves the restore source path and lists the archived data found in it.
	 * @return
	 */
	public String update_restore_search_status()
	{	
		BackupRestoreManager manager = null;
		
		try
		{
			manager = new BackupRestoreManager();
			// Nothing is saved or searched for a null or empty path; the page then renders without
			// the list attributes.
			if(this.getRestoreSrcPath() != null && this.getRestoreSrcPath().length() > 0)
			{
				BackupRestoreActionDAO backupRestoreActionDAO = new BackupRestoreActionDAO();
				// The source path is stored before the search, so it is kept even if listing the
				// archives then throws.
				backupRestoreActionDAO.updateRestoreConfigValue("src_path", this.getRestoreSrcPath());
				// The view gets the archives found under the path, the path itself and the last
				// saved selection, so it can pre-tick earlier choices.
				setRequestAttribute("ready_to_restore_data_list", manager.getReadyToRestoreDataList(this.getRestoreSrcPath()));
				setRequestAttribute("correct_path", this.getRestoreSrcPath());
				setRequestAttribute("last_selected_list", manager.getRestoreList());
				
				writeToAuditTrail(getText("at.search.archived.file", new String[]{this.getRestoreSrcPath()}));
			}
			
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Error occured when searching for archive file [Path: " + this.getRestoreSrcPath() + "].", ex);
		}
		
		return "do_update_restore_search_status";
	}
	
	/**
	 * @comment : This method is called when user wants to test the backup-path-config/restore-dest-path-config.
	 * @return
	 */
	public String test_path()
	{
		BackupRestoreManager manager = null;
		int iReturn = 0;
		String pathToValidate = null;
		// isSetupWizard ends up true when the session value "navigatingSetupWizard" is anything
		// other than "true", including when it is absent.
		boolean isSetupWizard = false;
		
		try
		{
			Logger.getLogger(BackupRestoreAction.class).warn("path type ["+this.getPathType()+"]");
			
			if("true".equals(this.getSessionObject("navigatingSetupWizard")))
				isSetupWizard = false;
			else
				isSetupWizard = true;
			
			manager = new BackupRestoreManager();
			// Only the exact value "backup" tests the backup path; any other value, null included,
			// tests the restore destination.
			if("backup".equals(getPathType()))
			{
				pathToValidate = this.getBackupPath();
				this.setModule("Backup");
			}
			else
			{
				pathToValidate = this.getRestoreDestPath();
				this.setModule("Restore");
				
				BackupRestoreActionDAO backupRestoreActionDAO = new BackupRestoreActionDAO();
				// The restore selection and destination are saved before validation, so they are
				// stored even when the path proves invalid.
				backupRestoreActionDAO.updateRestoreConfigValue("last_selected", this.getRestoreList());
				backupRestoreActionDAO.updateRestoreConfigValue("dest_path", this.getRestoreDestPath());
			}
			
			// The manager's code goes straight to showPathStatus: 0 valid, 1 inside the
			// installation folder, 2 not writable, anything else a generic invalid-path message.
			iReturn = manager.validatePath(pathToValidate);			
				
			showPathStatus(iReturn);
			
			writeToAuditTrail(getText("at.test.path", new String[]{this.module, pathToValidate}));
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Exception occurred while testing path [Path: " + pathToValidate + ", Module: " + this.module + "].", ex);
		}
		
		// Runs after the try block, so the form is refilled even when validation threw.
		if(isSetupWizard)
		{
			// Reloading from the database overwrites the bound fields, so the tested path is put
			// back afterwards to show the user what they typed.
			loadBackupConfig();
			loadRestoreDetail();
			
			if("backup".equals(getPathType()))
				setBackupPath(pathToValidate);
			else
			{
				setRestoreDestPath(pathToValidate);
				setRestoreSrcPath(this.getRestoreSrcPath());
			}
		}
		else
		{
			// In this branch the tested value always goes into backupPath, even when a restore
			// destination was tested.
			loadBackupConfig();
			setBackupPath(pathToValidate);
			setWizardStep("6"); //Move the setup wizard on to step 6
		}
		
		return "do_view_data";
	}

	private void loadRestoreDetail()
	{
		// Same refill as in view_backup_restore_data, without catching exceptions; callers get any
		// DAO failure.
		RestoreDataDTO restorDTO = actionDao.getAllRestoreDetail();
		if(restorDTO != null)
		{
			setRestoreSrcPath(restorDTO.getSrcPath());
			setRestoreDestPath(restorDTO.getDestPath());
			setRestoreStatus(restorDTO.getStatus());
		}
	}
	
	/**
	 * @comment : This method is called to display correct messages after testing path for either backup or restore depending on the module.
	 * @param iIndex
	 * @throws Exception
	 */
	private void showPathStatus(int iIndex) throws Exception
	{		
		// Codes above 2 and negative codes all fall to the default case. For example, code 3 from
		// restore_data or save_backup_config shows the generic invalid-path message filled with
		// the "label.path" text.
		switch (iIndex)
		{
			case 0:
				setRequestMsg(getText("msg.valid.path"));
				
				break;
				
			case 1:
				setRequestErrorMsg(getText("msg.invalid.path.inside.installation.folder"));
				
				break;
			
			case 2:
				setRequestErrorMsg(getText("msg.invalid.path.not.writable"));
				
				break;
				
			default:
				setRequestErrorMsg(getText("msg.invalid.path", new String[]{getText("label.path")}));
				
				break;
		}
	}

	/**
	 * @comment : Starts restoring the selected archived data.
	 * @return
	 */
	public String restore_data()
	{
		// Marks a restore as running, splits the selection by type and starts it through the
		// manager. It then picks messages and the progress-timer flag from the returned status.
		BackupRestoreManager backupRestoreManager = null;
		int status = -1;
		RestoreDataDTO restoreDTO = null;
		FileHandler fileHander = null;
		try
		{
			// Set before anything can fail; the finally block clears it for any non-zero status,
			// and update_restore_status clears it once the manager reports "Completed".
			JspConstant.CONFIGURATION.RESTORE_DATA_IN_PROGRESS = "Y";
			
			backupRestoreManager = new BackupRestoreManager();
			restoreDTO = new RestoreDataDTO();
			fileHander = new FileHandler();
			
			restoreDTO.setSrcPath(this.getRestoreSrcPath());
			restoreDTO.setDestPath(this.getRestoreDestPath());
			
			String rawlogRestoreList = "";
			String reportRestoreList = "";
			String syslogRestoreList = "";
			
			if(this.getRestoreList() != null && this.getRestoreList().length()>0) {
				 
				// Example: "rawA, sysB, rawC" gives raw-log list "A, C", syslog list "B" and an
				// empty report list. The three-letter prefix is removed by substring(3). Entries
				// with another prefix are dropped.
				String archivedList[] = this.getRestoreList().split(", ");
				
				for(int i=0; i<archivedList.length; i++) {
					
					if(archivedList[i].startsWith("raw")) {
						if(rawlogRestoreList.length() > 0)
							rawlogRestoreList += ", ";
						rawlogRestoreList += archivedList[i].substring(3); 
					}
					else if(archivedList[i].startsWith("rpt")) {
						if(reportRestoreList.length() > 0)
							reportRestoreList += ", ";
						reportRestoreList += archivedList[i].substring(3); 
					}
					else if(archivedList[i].startsWith("sys")) {
						if(syslogRestoreList.length() > 0)
							syslogRestoreList += ", ";
						syslogRestoreList += archivedList[i].substring(3); 
					}
				}
			}
			
			restoreDTO.setRawlogList(rawlogRestoreList);
			restoreDTO.setReportList(reportRestoreList);
			restoreDTO.setSyslogList(syslogRestoreList);
			// The unsplit selection is also passed on, alongside the three per-type lists.
			restoreDTO.setRestoreList(this.getRestoreList());
			
			status = backupRestoreManager.startRestore(restoreDTO);
			
			// Codes 1 to 3 are path problems and use the path messages, with no progress timer.
			if(status > 0 && status <= 3)
			{
				showPathStatus(status);
				setRequestAttribute("start_progress_timer", "false");
			}
			else
			{
				switch (status)
				{
					case 0:
						// Only a zero status starts the page's progress polling and leaves the
						// in-progress flag set.
						setRequestAttribute("start_progress_timer", "true");
						setRequestAttribute("correct_path", fileHander.getNormalizedPath(this.getRestoreDestPath()));
						
						StringBuffer formattedList = new StringBuffer();
						// Each piece ends in ", ", so the audit text below cuts the last two
						// characters. For example "Rawlog (d1, d2), Report (d3), " becomes "Rawlog
						// (d1, d2), Report (d3)".
						formattedList.append(formatArchivedList("Rawlog", restoreDTO.getRawlogList()));
						formattedList.append(formatArchivedList("Syslog", restoreDTO.getSyslogList()));
						formattedList.append(formatArchivedList("Report", restoreDTO.getReportList()));

						writeToAuditTrail(getText("at.restore.data", new String[]{restoreDTO.getSrcPath(), (formattedList.length() > 0 ? formattedList.substring(0, formattedList.length() - 2) : ""), restoreDTO.getDestPath()}));
						
						break;
					
					case 4:
						setRequestErrorMsg(getText("msg.failed.to.start.restore.process"));
						setRequestAttribute("start_progress_timer", "false");
						break;
	
					default:
						setRequestErrorMsg(getText("msg.failed.to.start.restore.process"));
						setRequestAttribute("start_progress_timer", "false");
	
						break;
				}
			}
			
			this.setModule("Restore");
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Exception occurred in restore_data.", ex);
		}
		finally
		{
			if(status != 0)
				JspConstant.CONFIGURATION.RESTORE_DATA_IN_PROGRESS = "N";
		}

		// Refills the backup half of the shared view on every path, including after an exception.
		loadBackupConfig();
		return "do_view_data";
	}
	
	/**
	 * @param type
	 * @param archivedDateList comma-separated list of archived dates
	 */
	private String formatArchivedList(String type, String archivedDateList)
	{
		// Builds one audit fragment, such as "Syslog (x, y), ", by converting each yyyyMMdd date
		// to dd-MM-yyyy. A null or empty list, or any conversion error, yields "" and drops that
		// type from the audit text.
		try 
		{
			//Format each archived date and make a comma-separated list
			if(archivedDateList != null && archivedDateList.length() > 0) {
				StringBuffer formattedArchivedList = new StringBuffer();
				String archivedList[] = archivedDateList.split(", ");
				
				for(int i=0; i<archivedList.length; i++) {
					if(formattedArchivedList.length() > 0)
						formattedArchivedList.append(", ");
					formattedArchivedList.append(DateFormatUtil.changeDateTimeFormat(archivedList[i], "yyyyMMdd", "dd-MM-yyyy")); 
				}
				
				// The trailing ", " is kept on purpose; the caller joins fragments and cuts only
				// the final separator.
				return type + " (" + formattedArchivedList.toString() + "), ";
			}
		}
		catch (Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Exception occurred in getArchivedTypeAndDate [Type: " + type +", Archived Date List: " + archivedDateList + "].", ex);
		}
		
		return "";
	}

	/**
	 * @comment : Reports the current restore progress.
	 * @return
	 */
	public String update_restore_status()
	{
		// Polled while a restore runs; it returns the manager's progress text as "restore_status".
		BackupRestoreManager backupRestoreManager = null;
		String strInProgress = null;
		
		try
		{
			backupRestoreManager = new BackupRestoreManager();
			strInProgress = backupRestoreManager.getRestoreProgress();
			
			// Only "Completed" or "Not Running" (a failed restore) clears the global restore flag;
			// other values leave it as it is.
			if("Completed".equals(strInProgress) || "Not Running".equals(strInProgress))
				JspConstant.CONFIGURATION.RESTORE_DATA_IN_PROGRESS = "N";
			
			setRequestAttribute("restore_status", strInProgress);
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Error occurred in update_restore_status method.", ex);
		}
		
		return "do_update_restore_status";
	}
	
	/**
	 * @comment : Lists the restored data.
	 * @return
	 */
	public String view_restored_list()
	{
		// Publishes the manager's list of restored data as "restored_list" and writes an audit
		// entry; errors are only logged.
		try
		{
			BackupRestoreManager manager = new BackupRestoreManager();
			setRequestAttribute("restored_list", manager.getRestoredList());
			
			writeToAuditTrail(getText("at.view.restored.list"));
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Error occurred when displaying restored list in view_restored_list method.", ex);
		}
		
		return "do_view_restored_list";
	}
	
	/**
	 * Builds a BackupDataDTO from the form: a type's day count is parsed only when that type is
	 * ticked, and an unticked type gets 0 days. A non-numeric day field throws
	 * NumberFormatException in parseInt, which is caught and logged, so no save happens. Each
	 * ticked type adds a phrase to archivedTypeList for the audit entry.
	 */
	public String save_backup_config()
	{
		BackupDataDTO backupDTO = null;
		BackupRestoreManager manager = null;
		int iReturn = 0;
		StringBuffer archivedTypeList = null;
		
		try
		{
			backupDTO = new BackupDataDTO();
			
			backupDTO.setStoragePath(this.getBackupPath());
			
			archivedTypeList = new StringBuffer();
			if(isBackupReport()) 
			{
				backupDTO.setBackupReport(this.isBackupReport());
				backupDTO.setReportDays(Integer.parseInt(this.getTxtReport()));
				archivedTypeList.append(getText("at.report.days", new String[]{this.getTxtReport()}));
			}
			else
				backupDTO.setReportDays(0);
			
			if(isBackupSyslog()) 
			{
				backupDTO.setBackupSyslog(this.isBackupSyslog());
				backupDTO.setSyslogDays(Integer.parseInt(this.getTxtSyslog()));
				
				if(archivedTypeList.length() > 0)
					archivedTypeList.append(", ");
				archivedTypeList.append(getText("at.syslog.days", new String[]{this.getTxtSyslog()}));
			}
			else
				backupDTO.setSyslogDays(0);
			
			if(isBackupRawlog()) 
			{
				backupDTO.setBackupRawlog(this.isBackupRawlog());
				backupDTO.setRawlogDays(Integer.parseInt(this.getTxtRawlog()));
				
				if(archivedTypeList.length() > 0)
					archivedTypeList.append(", ");
				archivedTypeList.append(getText("at.rawlog.days", new String[]{this.getTxtRawlog()}));
			}
			else
				backupDTO.setRawlogDays(0);
			
			manager = new BackupRestoreManager();
			iReturn = manager.saveBackupConfig(backupDTO);
			
			// Codes 1 to 3 reuse the path messages, 0 means saved and 5 means save failed; any
			// other code sets no message.
			if(iReturn >= 1 && iReturn <= 3)
				showPathStatus(iReturn);
			else
			{
				switch(iReturn)
				{
					case 0:
						setRequestMsg(getText("msg.backup.saved.successfully"));
					break;
					
					case 5:
						setRequestErrorMsg(getText("msg.backup.saved.failed"));
					break;
				}
			}
			
			this.setModule("Backup");
			
			FileHandler fileHandler = new FileHandler();
			// The audit entry records the normalized storage path, not the raw form value.
			writeToAuditTrail(getText("at.save.backup.configuration", new String[]{fileHandler.getNormalizedPath(backupDTO.getStoragePath()), archivedTypeList.toString()}));
			
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Error occurred when saving backup configuration [Path: " + this.getBackupPath() + ", Type: " + archivedTypeList.toString() + "].", ex);
		}
		
		// In the wizard the next step is set; outside it the restore half of the page is refilled,
		// since this method loaded only backup data.
		if("true".equals(this.getSessionObject("navigatingSetupWizard")))
			setWizardStep("6");
		else
			loadRestoreDetail();
		
		return "do_view_data";
	}

	/************************** Import/Export Module ***************** */
	@SuppressWarnings("deprecation")
	public String import_export() throws Exception{	
			
		// Shows the import/export page, reporting an upload rejected for size on an earlier
		// request and whether the licence allows import.
		try{
			this.resultName = "do_export_import";				
			
			HttpSession session=servletRequest.getSession(false);
			if(session.getAttribute("is_upload_file_valid") == null)
			 {
				//do nothing
			 }
			 else
			 {
					// "N" means the upload was marked invalid; any other stored value shows no
					// error.
					if(session.getAttribute("is_upload_file_valid").equals("N"))
					{
						setRequestErrorMsg(getText("msg.fail.import") + " " + getText("msg.invalid.file.size"));						
					}
			 }
			
			// Import is offered only when Constants.EVALUATION_DEVICES is positive; zero or less
			// hides it and sets the insufficient-licence text.
			if(Constants.EVALUATION_DEVICES > 0)
			{
				setFlagLicense(true);
				setRequestAttribute("license_validity", null);
			}
			else
			{
				setFlagLicense(false);
				setRequestAttribute("license_validity", getText("msg.insufficient.license.import"));
			}
			// Reset after reading so that an upload error is reported once, not on every later
			// page view.
			session.setAttribute("is_upload_file_valid", "");
						
				
		}
		catch(Exception e){
			Logger.getLogger(BackupRestoreAction.class).error("Error occurred import_export method.", e);
		}
		writeToAuditTrail(getText("at.view.backup.restore.configuration.page"));
		return this.resultName;
	
	}
	
	
	/**
	 * Streams the exported tables straight into the HTTP response as an XML download. Its root
	 * element carries JspConstant.LR_VERSION, which is also in the file name. It returns null, so
	 * Struts renders no view after the response is written.
	 */
	public String export_conf() throws Exception {
		
		ArrayList list = null; 
		Hashtable rowValues = null;
		Hashtable tableValues = null;
		OutputStream opStr = null;
		int flag = 0;
		Encrypter encrypter = null;
		String encryptedPasswd = null;
		String tblName = null;
		StringBuffer xml = null;
		String version = JspConstant.LR_VERSION;		
		
	    try {  
	    	encrypter = new Encrypter(1);
	    	tableValues = new Hashtable();
	    	opStr = servletResponse.getOutputStream();
	    		    
		    servletResponse.setContentType("application/xml");	
		   	servletResponse.setHeader("Content-Disposition", "attachment;filename=\"lrconfig_"+version+".xml\"");
		    
		   	
		   	opStr.write("<?xml version=\"1.0\" ".getBytes("UTF8"));
		   	opStr.write("encoding='UTF-8'?>\r\n".getBytes("UTF8"));
		   	opStr.write( ("<lr version=\""+version+"\" >").getBytes("UTF8") ); 
		   	opStr.write("\r\n".getBytes("UTF8"));
		   	// If the DAO returns an empty map, the file holds only the XML header and an empty
		   	// root element.
		   	tableValues = actionDao.exportTables(exportTables);
		   	
		   	
		   	if(tableValues.size() > 0)
		    {
		   		xml = new StringBuffer();
		   		for(int i=0;i<exportTables.length;i++){
		   			// One buffer is reused per table and written out after each table, so memory
		   			// holds one table at a time, not the whole export.
		   			xml.setLength(0);
		   			tblName = exportTables[i];		    			
		   			xml.append( "<tbl name=\"" + tblName + "\" >" + "\r\n" );
			   		list = (ArrayList) tableValues.get(tblName);		    		
			    	for(int j=0;j<list.size();j++){
			    		xml.append("<row>\r\n");
				    	rowValues = (Hashtable) list.get(j);
				    	// Each row is a Hashtable keyed by column index 1..size; k is autoboxed to
				    	// Integer, so rows must use Integer keys for get(k) to find values.
				    	for(int k=1;k<=rowValues.size();k++){		    		
				    		String colValue = (String) rowValues.get(k);
				    		// For the SMTP password row (columns 1 and 2 match), column 3 is
				    		// replaced by a fresh DAO read of the value encrypted with the
				    		// Encrypter. If the read returns null, the original column value is
				    		// kept.
				    		if("sys_email".equals(rowValues.get(1)) && "mail.smtp.auth.pass".equals(rowValues.get(2)))
				    		{
				    			if(k ==3)
				    			{
				    				String smtpPasswd = actionDao.getSmtpPassword("sys_email", "mail.smtp.auth.pass");
					    			if(smtpPasswd != null)
					    			{
					    				encryptedPasswd = encrypter.encrypt(smtpPasswd);									
					    				colValue = encryptedPasswd;
					    			}	
				    			}
				    				
				    		}
				    		else if("sys_data".equals(rowValues.get(1)) && "password".equals(rowValues.get(2)))
				    		{
				    			if(k ==3)
				    			{
				    				String dbPasswd = actionDao.getSmtpPassword("sys_data", "password");
					    			if(dbPasswd != null)
					    			{
					    				encryptedPasswd = encrypter.encrypt(dbPasswd);									
					    				colValue = encryptedPasswd;
					    			}	
				    			}
				    		}
				    		// Escaping runs after any password replacement, so encrypted text is
				    		// escaped like any other value before it goes between the column tags.
				    		colValue = EscapeCharacterUtil.forHTMLTag(colValue);
				    		xml.append("<column index=\""+k+"\">"+colValue+"</column>\r\n");
				    	}
				    	xml.append("</row>\r\n");
			    	}
			    	xml.append("</tbl>\r\n");
			    	opStr.write(xml.toString().getBytes("UTF8"));
		   		}		   		  
		    }	
		   	
		   	opStr.write("</lr>".getBytes("UTF8"));
		   	flag = 1;
		   	
		   	if(flag == 0){
		   		setRequestErrorMsg(getText("msg.fail.export"));
		   	}else{
		   		setRequestMsg(getText("msg.file.download"));
				writeToAuditTrail(getText("at.backup.logradar.configuration.file"));
		   	}
		   	
		} catch (Exception e) {
			Logger.getLogger(BackupRestoreAction.class).error("Error occurred when exporting Log Radar configuration file in export_conf method [Filename: lrconfig_"+version+".xml].", e);
		} finally {
			if(opStr != null){
				try {
					// The response stream is closed in every case; a failure on close is logged
					// and not thrown.
					opStr.close();
				} catch (IOException e) {
					Logger.getLogger(BackupRestoreAction.class).error("Error occurred when exporting Log Radar configuration file in export_conf method's finally block [Filename: lrconfig_"+version+".xml].", e);
				}
			}
		}
		
		return null;
	}
	
	public String import_conf() throws Exception {
		// Hands the uploaded file to the manager and shows success, or the failure reason from
		// getRestoreConfigStatus(). The getUpload() call is outside the try, so a missing upload
		// makes the method throw, not show an import error.
		this.resultName = "do_export_import";
		boolean flag = false;		
		String strFileName = null;		
		strFileName = getUpload().getAbsolutePath();
		
		BackupRestoreManager backupRestoreManager = new BackupRestoreManager();
		try {
			// Set just before import; the finally block always resets it, whatever the outcome.
			JspConstant.CONFIGURATION.IMPORT_CONFIG_IN_PROGRESS="Y";
			flag = backupRestoreManager.importConfig(strFileName);
			
			if(!flag){
				// "unsupported_version" and "invalid_file" get specific messages; null or any
				// other status gets the plain import-failure text.
				if (backupRestoreManager.getRestoreConfigStatus()!=null && 
						backupRestoreManager.getRestoreConfigStatus().equals("unsupported_version"))
				{					
						setRequestErrorMsg(getText("msg.fail.import") + " " + getText("msg.unsupported.config.version"));
				}
				else if (backupRestoreManager.getRestoreConfigStatus()!=null
						&& backupRestoreManager.getRestoreConfigStatus().equals("invalid_file"))
				{
				
					setRequestErrorMsg(getText("msg.fail.import") + " " + getText("msg.select.valid.file.format"));
				
				}
				else
				{
					setRequestErrorMsg(getText("msg.fail.import"));
				}					
					
				
			}else{
				setRequestMsg(getText("msg.file.imported"));
				// conFile is used only in audit and log text; the file actually read is the one
				// from getUpload().
				writeToAuditTrail(getText("at.restore.logradar.configuration", new String[]{this.getConFile()}));
			}
		}
		catch(Exception ex) {
			Logger.getLogger(BackupRestoreAction.class).error("Error occurred when restoring Log Radar configuration file in import_conf method [Filename: " + this.getConFile() + "].", ex);
			setRequestErrorMsg(getText("msg.fail.import"));
		}
		finally {
			JspConstant.CONFIGURATION.IMPORT_CONFIG_IN_PROGRESS="N";
		}
		
		return this.resultName;
	}
	
	public String update_status(){
			
		int iProgress = 0;
		// Reads the shared counters from ImportConfigUtil that the import updates; nothing here
		// changes them.
		int tblLength = ImportConfigUtil.tblLength;
		int iProgressCnt = ImportConfigUtil.iProgress;
		String strInProgress = null;		
		
		try
		{
			// Integer percentage of tables done. For example, 6 of 12 gives 50 and shows "50", and
			// 12 of 12 gives 100, "Completed". A table count of 0, or a counter of 101, leaves 0,
			// "Not Running".
			if(tblLength != 0 && iProgressCnt!=101)				
				iProgress = (iProgressCnt*100/tblLength);
		
			// Integer division rounds down, so early progress such as 1 of 200 tables also gives 0
			// and shows "Not Running".
			switch(iProgress)
			{
				case 0:
					strInProgress = "Not Running";
				break;
					
				case 100:
					strInProgress = "Completed";
				break;
				
				default:
					strInProgress = String.valueOf(iProgress);
				break;
			}
			
			setRequestAttribute("import_status", strInProgress);
		}
		catch(Exception ex)
		{
			Logger.getLogger(BackupRestoreAction.class).error("Error occurred in update_status method.", ex);
		}
		
		return "do_update_status";
	}
	
	public String getRestoreSrcPath()
	{
		return restoreSrcPath;
	}

	public void setRestoreSrcPath(String restoreSrcPath)
	{
		this.restoreSrcPath = restoreSrcPath;
	}

	public String getRestoreDestPath()
	{
		return restoreDestPath;
	}

	public void setRestoreDestPath(String restoreDestPath)
	{
		this.restoreDestPath = restoreDestPath;
	}

	public String getBackupPath()
	{
		return backupPath;
	}

	public void setBackupPath(String backupPath)
	{
		this.backupPath = backupPath;
	}

	public String getTxtReport()
	{
		return txtReport;
	}

	public void setTxtReport(String txtReport)
	{
		this.txtReport = txtReport;
	}

	public String getTxtSyslog()
	{
		return txtSyslog;
	}

	public void setTxtSyslog(String txtSyslog)
	{
		this.txtSyslog = txtSyslog;
	}

	public String getRestoreStatus()
	{
		return restoreStatus;
	}

	public void setRestoreStatus(String restoreStatus)
	{
		this.restoreStatus = restoreStatus;
	}

	public String getStartNow() {
		return startNow;
	}

	public void setStartNow(String startNow) {
		this.startNow = startNow;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
	
	public boolean isFlagLicense() {
		return flagLicense;
	}

	public void setFlagLicense(boolean flagLicense) {
		this.flagLicense = flagLicense;
	}
	
	public File getUpload() {
		return upload;
	}

	/**
	 * Must be set before import_conf runs; import_conf reads this file's absolute path directly.
	 */
	public void setUpload(File upload) {
		this.upload = upload;
	}

	public String getConFile() {
		return conFile;
	}

	/**
	 * Holds the name shown in the import audit and error log only.
	 */
	public void setConFile(String conFile) {
		this.conFile = conFile;
	}
	
	public String getTxtRawlog()
	{
		return txtRawlog;
	}

	public void setTxtRawlog(String txtRawlog)
	{
		this.txtRawlog = txtRawlog;
	}

	public boolean isEnableBackupRawlog() {
		return enableBackupRawlog;
	}

	/**
	 * Set only by loadBackupConfig from the DAO's string value.
	 */
	public void setEnableBackupRawlog(boolean enableBackupRawlog) {
		this.enableBackupRawlog = enableBackupRawlog;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getWizardStep() {
		return wizardStep;
	}

	/**
	 * test_path and save_backup_config set it to "6"; it is left unset everywhere else.
	 */
	public void setWizardStep(String wizardStep) {
		this.wizardStep = wizardStep;
	}

	public boolean isBackupSyslog()
	{
		return backupSyslog;
	}

	public void setBackupSyslog(boolean backupSyslog)
	{
		this.backupSyslog = backupSyslog;
	}

	public boolean isBackupReport()
	{
		return backupReport;
	}

	public void setBackupReport(boolean backupReport)
	{
		this.backupReport = backupReport;
	}

	public boolean isBackupRawlog()
	{
		return backupRawlog;
	}

	public void setBackupRawlog(boolean backupRawlog)
	{
		this.backupRawlog = backupRawlog;
	}

	public String getPathType() {
		return pathType;
	}

	/**
	 * Bound from the request; test_path and its post-test refill both compare it with "backup".
	 */
	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public String getRestoreList() {
		return restoreList;
	}

	/**
	 * Read by update_restore_search_status, test_path (saved as "last_selected") and restore_data
	 * (split by type prefix).
	 */
	public void setRestoreList(String restoreList) {
		this.restoreList = restoreList;
	}

	/*********************** End of Import/Export Module ******************/
	
}
