/*
 * Struts2 action that lists, searches, creates, edits, duplicates, deletes, monitors and exports
 * forensic log analyses. Each request runs execute, which builds a fresh DAO and ForensicManager
 * and hands the task name to invokeTaskMethod; task values set here, such as add_forensic, match
 * handler names below. Form input flows through buildForensicDto into the DAO, and after a
 * successful insert or update generateReport submits the job to the manager; the three polling
 * handlers then read status, totals and permitted actions back from the manager and the DAO.
 * Stored analyses return to the form through populateForm and splitDateTime, which need
 * loadLookupData to have run first so branch data is in place. A completed analysis can be paged
 * through view_forensic_report or streamed as CSV by export_forensic.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.constant.forensic.ForensicConstants;
import com.lanverix.forensic.core.Forensic;
import com.lanverix.forensic.core.ForensicMonitor;
import com.lanverix.forensic.core.ForensicReader;
import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.constant.JspConstant;
import com.lanverix.logradarweb.struts2.dao.DeviceManagementActionDAO;
import com.lanverix.logradarweb.struts2.dao.ForensicActionDAO;
import com.lanverix.logradarweb.struts2.dto.BranchDTO;
import com.lanverix.logradarweb.struts2.dto.FrcCritDTO;
import com.lanverix.logradarweb.struts2.dto.FrcMainDTO;
import com.lanverix.logradarweb.struts2.manager.BranchManager;
import com.lanverix.logradarweb.struts2.manager.ForensicManager;
import com.lanverix.logradarweb.struts2.util.DataTypeConversionUtil;
import com.lanverix.logradarweb.struts2.util.DateFormatUtil;
import com.lanverix.logradarweb.struts2.util.DateUtil;
import com.lanverix.logradarweb.struts2.util.EscapeCharacterUtil;
import com.lanverix.logradarweb.struts2.util.ForensicReportUtil;
import com.lanverix.logradarweb.struts2.util.ShareUtil;
import com.lanverix.util.text.CsvFieldFormatterUtil;
import com.lanverix.util.text.DelimitedTextParserUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * The task handlers return a result name: "do_view", "do_view_detail", "do_update_status",
 * "do_update_total", "do_update_action" or "do_view_report", or null when the response body has
 * been written directly.
 */
public class ForensicAction extends CustomSupport{
	
	/**
	 * Created anew in execute on every request, so a handler reached without going through execute
	 * would find this null.
	 */
	private ForensicActionDAO 		dao;
	
	/**
	 * Filled by loadLookupData with two-digit strings "00" to "23"; arrMinSec likewise holds "00"
	 * to "59".
	 */
	private ArrayList<String>		arrHours;
	private ArrayList<String>		arrMinSec;
	private LinkedHashMap<String, String>	lhmDevGrps;
	private LinkedHashMap<String, String>	lhmAllIPClasses;
	private Hashtable<String,String>	hstAvailableDevs;
	private LinkedHashMap<String, String> 	lhmSelectedDevs;
	/**
	 * Starts as an empty map so populateForm can test its size without a null check;
	 * loadLookupData replaces it only in destination mode when branches exist.
	 */
	private LinkedHashMap<String, String>	lhmBranches = new LinkedHashMap<String, String>();
		
	/**
	 * Output lists for the form, filled from stored criteria by populateForm or set to one shared
	 * empty list by populateDefaultValues; the lowercase lists further down (srcip, destip and so
	 * on) are the submitted inputs that buildForensicDto reads.
	 */
	private ArrayList<String>		arrSrcIP;
	private ArrayList<String>		arrDestIP;
	private ArrayList<String>		arrSrcPort;
	private ArrayList<String>		arrDestPort;
	private ArrayList<String>		arrSrcHost;
	private ArrayList<String>		arrDestHost;	
	private ArrayList<String>		arrPacketsSent;
	private ArrayList<String>		arrPacketsReceived;
	private ArrayList<String>		arrBytesSent;
	private ArrayList<String>		arrBytesReceived;
	/**
	 * Classifications already chosen for the analysis, while lhmAllIPClasses holds the rest;
	 * populateForm fills them with IN and NOT IN queries on the same ids, so a class lands in only
	 * one of the two.
	 */
	private LinkedHashMap<String, String>	lhmIpClass;	
	
	private String 		id;
	private String		frcName;
	private String		frcDesc;
	/**
	 * Hour, minute and second of the start (df) and end (dt) times as text, joined with dateFrom
	 * and dateTo in buildForensicDto and split back out by splitDateTime.
	 */
	private String		dfHour;
	private String		dfMinute;
	private String		dfSecond;
	private String		dtHour;
	private String		dtMinute;
	private String		dtSecond;
	/**
	 * Dates travel in dd-MM-yyyy form between the request and this class; buildSearchCriteria and
	 * buildForensicDto convert them to yyyy-MM-dd before they reach SQL or the DTO.
	 */
	private String		dateFrom;
	private String		dateTo;
	
	private ArrayList<String>	selectedIP;
	private String		devGroupList;
	private String 		devBranchList;
	private String		severityList;
	
	/**
	 * The three separators are fixed by loadLookupData and exposed alongside devGroupList and
	 * devBranchList, whose text comes from formatHiddenParentItemList.
	 */
	private String		itemSep;
	private String		parentItemSep;
	private String 		itemDataSep;
	/**
	 * Used only to name the analysis in the delete messages and audit entry; the deletion itself
	 * goes by id.
	 */
	private String		deleteFrcName;
		
	private ArrayList<String> 	srcip;
	private ArrayList<String> 	destip;
	private ArrayList<String> 	srcport;
	private ArrayList<String>	destport;
	private ArrayList<String>	srchost;
	private ArrayList<String>	desthost;
	private ArrayList<String>	packetssent;
	private ArrayList<String>	packetsreceived;
	private ArrayList<String>	bytessent;
	private ArrayList<String>	bytesreceived;
	private String				txtpattern;
	private ArrayList<String>	selectedIPClass;
	private ArrayList<String>	username;
	
	/**
	 * Lookup tables and paging state for view_forensic_report, which fills in mode, recPerPage and
	 * goToPage when the request leaves them null.
	 */
	private Hashtable<String, String>	hstRecPerPage;
	private Hashtable<String, String> 	hstMode;
	private String						mode;
	private String 						recPerPage;
	private String 						goToPage;
	private String 						linksPerPage;
	private String						criteria;
	private String						logs;
	private String						totalRecords;
	private String						ajaxDivID;
	
	/**
	 * Static, so one value is shared by every instance of this action and every request:
	 * delete_forensic stores the last deleted id here and skips a later delete whose id matches
	 * it, ignoring case.
	 */
	private static String				frcID;
	
	/**
	 * Like dao, created per request in execute; it submits jobs and reports their progress, stage
	 * and final status.
	 */
	private ForensicManager manager;
	
	/**
	 * With no task, or when dispatch throws out to here, the list page is shown instead, so the
	 * caller always gets a result name back.
	 */
	public String execute()
	{
		String strResult = "";
		
		try
		{
			// Both must be assigned before dispatch, since the handlers below use dao or manager
			// without checking for null.
			dao = new ForensicActionDAO();
			manager = new ForensicManager();
			
			if (super.getTask()!=null)	{ strResult = invokeTaskMethod(super.getTask()); }
			else { strResult = view_forensic(); }	
			
		} catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured in execute method.",e);
			strResult = view_forensic();
		}						
		
		return strResult;						
	}
	
	/**
	 * Lists stored analyses, filtered only when the current task is search_forensic; for every
	 * other task an empty criteria string is passed to listForensics.
	 */
	public String view_forensic()
	{
		// false means no session is created here, so this can be null.
		HttpSession session = super.servletRequest.getSession(false);
		
		try
		{	
			if (super.getSession() != null) { super.copySessionMessages(session); }
			
			super.setRequestAttribute("forensics", dao.listForensics(("search_forensic".equals(super.getTask())?buildSearchCriteria() : "")));
			
			// A plain page visit clears the search fields and writes an audit entry; a search
			// keeps the fields so the submitted values stay set on the action.
			if("view_forensic".equals(super.getTask()))
			{
				super.setTask(super.getTask());
				this.setFrcName("");
				this.setDateFrom("");
				this.setDateTo("");
				writeToAuditTrail(getText("at.view.forensic.page"));
			}				
			
		} catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured when displaying forensic list page.",e);
		}								
		
		return "do_view";
	}
	
	/**
	 * Records the search in the audit trail, then reuses view_forensic, which builds the WHERE
	 * fragment through buildSearchCriteria because the task is search_forensic.
	 */
	public String search_forensic()
	{		
		setFrcName(getFrcName());
		setDateFrom(getDateFrom());
		setDateTo(getDateTo());
		setTask(super.getTask());
		
		// Empty fields show as "-" in the audit text; name and both dates must be non-null here,
		// since equals is called on each.
		this.writeToAuditTrail(getText("at.search.forensic",new String[]{(getFrcName().equals("")?"-":getFrcName()), 
				(getDateFrom().equals("")?"-":getDateFrom()), (getDateTo().equals("")?"-":getDateTo())}));		
		
		return view_forensic();		
	}
	
	/**
	 * Polling handler for one analysis. A report status above -1 is a final status, mapped by
	 * getStatusText; otherwise the percentage from getProgressStatus is set together with the raw
	 * processed and total counts from the manager.
	 */
	public String update_status()
	{	
		FrcMainDTO dto 	= 	null;
		String status = null;
		
		try
		{	
			super.setRequestAttribute("forensic_id", getId());
			
			// The manager is queried again for each use of the status rather than once, so the
			// logged value and the attribute come from separate calls.
			if(manager.getReportStatus(getId()) > -1)
			{				
				status = getStatusText(manager.getReportStatus(getId()));
				super.setRequestAttribute("forensic_status", getStatusText(manager.getReportStatus(getId())));				
				Logger.getLogger(ForensicAction.class).warn("ID: ["+getId() + "] status: ["+status + "]");							
			}else				
			{
				status = getProgressStatus(getId());
				super.setRequestAttribute("forensic_status", getProgressStatus(getId()));
				super.setRequestAttribute("total_processed_files", manager.getForensicProgress(getId()));
				super.setRequestAttribute("total_files", manager.getForensicStage(getId()));				
				Logger.getLogger(ForensicAction.class).warn("ID: ["+getId() + "] status: ["+status + "]");	
			}
						
		} catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured in update_status method [Forensic ID: "+getId() +", Status: "+status + "].",e);
		}
		
		return "do_update_status";
	}
	
	/**
	 * Turns processed count over stage count into a percentage. Example: progress "37" and stage
	 * "50" give 3700 / 50 = 74, returned as "74"; progress "50" of "50" gives 100, which the cap
	 * below lowers to 99. A stage of 0 gives 0.
	 */
	private String getProgressStatus(String forensicID)
	{
		int iProgressStatus = 0;
		int iForensicProgress = 0;
		int iForensicStage = 0;
		
		try
		{
			// Integer arithmetic: progress times 100 must fit in an int, and the division
			// truncates, so 2 of 3 gives 66, not 67.
			iForensicProgress = Integer.parseInt(manager.getForensicProgress(forensicID));
			iForensicStage = Integer.parseInt(manager.getForensicStage(forensicID));
			
			if( iForensicStage == 0)
			{
				iProgressStatus = 0;
			}else
			{
				// a running job is at most 99, as Forensic reports it: 100 is COMPLETED
				iProgressStatus = Math.min((iForensicProgress*100) / iForensicStage, 99);
			}
			
		}catch(Exception e)
		{
			// Any failure, including a null count that Integer.parseInt rejects, is swallowed and
			// reported as 0 percent.
			iProgressStatus = 0;
		}
		
		return getStatusText(iProgressStatus);
	}
	
	/**
	 * Maps the two terminal constants to "FAILED" and "COMPLETED"; every other value, such as a
	 * percentage, is returned as its decimal text, so 74 becomes "74".
	 */
	private String getStatusText(int progressBarStatus)
	{
		String status = null;
		
		switch(progressBarStatus)
		{
			case ForensicConstants.STATUS_FAIL:					
					status = "FAILED";
					break;
			case ForensicConstants.STATUS_COMPLETED:
					status = "COMPLETED";					
					break;				
			default:
					status = String.valueOf(progressBarStatus);
					break;					
		}
		return status;
	}
	
	/**
	 * Polling handler like update_status, choosing the status the same way, and additionally
	 * setting the log total that findReportStatus returns for the id whichever branch ran; a
	 * failure there is only logged.
	 */
	public String update_total()
	{
		FrcMainDTO dto 	= 	null;
		String totalLogs = null;
		String status = null;
		
		try
		{	
			super.setRequestAttribute("forensic_id", getId());
			
			if(manager.getReportStatus(getId()) > -1)
			{
				status = getStatusText(manager.getReportStatus(getId()));
				super.setRequestAttribute("forensic_status", getStatusText(manager.getReportStatus(getId())));
			}else
			{				
				status = getProgressStatus(getId());
				super.setRequestAttribute("forensic_status", getProgressStatus(getId()));
			}
			// read after the status: a job that has ended has its total stored already
			super.setRequestAttribute("forensic_total_logs", String.valueOf(dao.findReportStatus(getId()).getITotal()));
						
		} catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured in update_total method [Forensic ID: "+getId() + ", Total Logs: "+totalLogs + ", Status: "+status + "].",e);
		}
		
		return "do_update_total";
	}
	
	/**
	 * Builds the action fragment for one list row: findReportStatus supplies the status and the
	 * edit, duplicate, delete, view and export fragments, after the id and submitted name are set
	 * on the DTO.
	 */
	public String update_action()
	{
		String action = null;
		FrcMainDTO dto 	= 	null;
		
		try
		{	
			dto 	= dao.findReportStatus(getId());
			dto.setStrID(getId());
			dto.setStrName(getFrcName());
			
			// Only a completed analysis gets view and export appended after edit, duplicate and
			// delete; any other status gets just those three.
			if(ForensicConstants.STATUS_COMPLETED == dto.getIReportStatus())
			{
				action = dto.getStrEdit() + dto.getStrDuplicate() + dto.getStrDelete() + dto.getStrView() + dto.getStrExport();
			}
			else {
				action = dto.getStrEdit() + dto.getStrDuplicate() + dto.getStrDelete();
			}
						
			super.setRequestAttribute("forensic_actions", action);
						
		} catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured in update_action method [Forensic ID: "+getId() + ", Name: "+getFrcName() + ", Action: "+action + "].",e);
		}
		
		return "do_update_action";		
	}
	
	/**
	 * Opens an empty form: lookup lists, every classification as available since nothing is
	 * selected yet, default dates and times, and task add_forensic, the handler that saves it.
	 */
	public String add_forensic_init()
	{		
		this.loadLookupData();	
		this.setLhmAllIPClasses(dao.findClassifications(""));
		this.populateDefaultValues();
		setTask("add_forensic");
		writeToAuditTrail(getText("at.add.analytic.page"));
		return "do_view_detail";		
	}
	
	/**
	 * insertForensic's result picks the branch: a positive value is the new row's id, -1 means the
	 * name is taken, and anything else is a general failure. On success the id is written into the
	 * DTO before generateReport, which passes it to submitForensic.
	 */
	public String add_forensic()
	{
		FrcMainDTO	dto 	= 	null;
		int	iResult 		=	0;
		
		try
		{
			dto 	= buildForensicDto();
			iResult = dao.insertForensic(dto);
						
			if (iResult > 0)
			{
				dto.setStrID(String.valueOf(iResult));
				this.generateReport(dto,2);	
				
				this.setSessionResourceBundleMsg(getText("msg.create.successfully",new String[] {getText("label.analytic"),getFrcName()}));
				writeToAuditTrail(getText("at.add.analytic",new String[] {getFrcName()}));
				// RESPONSE is "Y" here and "N" in the failure branch, where the form is rebuilt
				// from the submitted DTO so the user's input stays filled in.
				super.setRequestAttribute("RESPONSE", "Y");
			} else
			{
				if(iResult == -1)
				{										
					this.setRequestErrorMsg(getText("msg.in.use",new String[] {getText("label.analytic.name")}));															
				}else				
				{					
					this.setRequestErrorMsg(getText("msg.create.unsuccessful",new String[] {getText("label.analytic"),getFrcName()}));									
				}
				
				// loadLookupData must come before populateForm, because populateForm reads
				// lhmBranches to build the flag it passes to getDeviceSelectionMap.
				this.loadLookupData();
				this.setTask("add_forensic");
				this.populateForm(dto);				
				super.setRequestAttribute("RESPONSE", "N");			
			}
			
		} catch(Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured when creating forensic [Name: " + getFrcName() + ", IP(s): " +getSelectedIP() + "].",e);
		}
		
		return "do_view_detail";				 
	}
	
	/**
	 * Loads the stored analysis by id into the form; loadLookupData runs first for the same branch
	 * reason as in add_forensic.
	 */
	public String edit_forensic_init()
	{				
		this.loadLookupData();	
		this.populateForm(dao.findForensic(getId()));		
		this.setTask("edit_forensic");
		writeToAuditTrail(getText("at.edit.analytic.page"));
		return "do_view_detail";
	}
	
	/**
	 * updateForensic signals success by returning the updated id, so the result is compared with
	 * the DTO's id; -1 means in use. A null id from the request became "0" in buildForensicDto, so
	 * the parse below does not see null.
	 */
	public String edit_forensic()
	{
		FrcMainDTO	dto 	= 	null;
		int	iResult 		=	0;
		
		try
		{
			dto 	= buildForensicDto();
			iResult = dao.updateForensic(dto);
			
			if (iResult == Integer.parseInt(dto.getStrID()))
			{
				this.generateReport(dto,2);
				this.setSessionResourceBundleMsg(getText("msg.update.successfully",new String[] {getText("label.analytic"),getFrcName()}));
				writeToAuditTrail(getText("at.edit.analytic", new String[] {getFrcName()}));
				super.setRequestAttribute("RESPONSE", "Y");
			}			
			else
			{
				if (iResult == -1) {this.setRequestErrorMsg(getText("msg.in.use", new String[] { getText("msg.forensic.in.use") }));}
				else {this.setRequestErrorMsg(getText("msg.update.unsuccessful",new String[] {getText("label.analytic"),getFrcName()}));}
				
				this.loadLookupData();
				this.setTask("edit_forensic");
				this.populateForm(dto);				
				super.setRequestAttribute("RESPONSE", "N");
			}			
			
		} catch(Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured when updating forensic [Name: " + getFrcName() + ", IP(s): " +getSelectedIP() + "].",e);
		}		
		return "do_view_detail";
	}
	
	/**
	 * Prepares a copy under a name not yet stored. getDuplicateName is applied repeatedly, each
	 * time to the previous candidate, until existsForensicName returns false; the loop always runs
	 * at least once.
	 */
	public String duplicate_forensic_init()
	{		
		FrcMainDTO	dto = null;
		String frcName = "";		
		
		dto 			= dao.findForensic(getId());
		frcName 		= dto.getStrName();		
		do{			
			frcName = ShareUtil.getDuplicateName(frcName);			
		}while (dao.existsForensicName(frcName));
		
		dto.setStrName(frcName);				
		this.loadLookupData();		
		this.populateForm(dto);
		setTask("duplicate_forensic");
		writeToAuditTrail(getText("at.duplicate.analytic.page"));
		return "do_view_detail";		
	}
	
	/**
	 * Same flow as add_forensic, except generateReport gets type 1 instead of 2 and the messages
	 * and audit text speak of duplication.
	 */
	public String duplicate_forensic()
	{
		FrcMainDTO frcdto 	= 	null;		
		int	iResult 		=	0;
		
		try
		{
			frcdto 	= buildForensicDto();
			// The copy is a new row, so insertForensic is used and its returned id replaces
			// whatever id the form carried.
			iResult = dao.insertForensic(frcdto);
			
			if (iResult > 0)
			{
				frcdto.setStrID(String.valueOf(iResult));				
				this.generateReport(frcdto,1);				

				this.setSessionResourceBundleMsg(getText("msg.duplicate.successfully",new String[] {getText("label.analytic"),getFrcName()}));
				writeToAuditTrail(getText("at.duplicate.forensic",new String[] {getFrcName()}));
				super.setRequestAttribute("RESPONSE", "Y");
			} else
			{
				if(iResult == -1) { this.setRequestErrorMsg(getText("msg.in.use",new String[] {getText("msg.forensic.in.use")})); }
				else {this.setRequestErrorMsg(getText("msg.duplicate.unsuccessful",new String[] {getText("label.analytic"),getFrcName()})); }
				this.loadLookupData();
				this.populateForm(frcdto);
				this.setTask("duplicate_forensic");
				super.setRequestAttribute("RESPONSE", "N");			
			}			
			
		} catch(Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured when duplicating forensic [Name: " + getFrcName() + ", IP(s): " +getSelectedIP() + "].",e);
		}				
		return "do_view_detail";
	}
	
	/**
	 * Deletes by id, removes the analysis from ForensicMonitor only after the database delete
	 * returns true, then records the id in the static frcID. A later request with the same id, in
	 * any letter case, is skipped with an empty message; while frcID is still null,
	 * equalsIgnoreCase returns false and the delete goes ahead. The list page is shown afterwards
	 * in every case.
	 */
	public String delete_forensic()
	{	
		try
		{
			if (!getId().equalsIgnoreCase(frcID))
			{
				if(dao.deleteForensic(getId()))
				{
					super.setRequestMsg(getText("msg.delete.successfully",new String[] {getText("label.analytic"), getDeleteFrcName()}));
					writeToAuditTrail(getText("at.delete.analytic", new String[] {getDeleteFrcName()}));
					ForensicMonitor.getInstance().removeForensic(getId());
					frcID = getId();
				}
				else { super.setRequestErrorMsg(getText("msg.delete.unsuccessful",new String[] {getText("label.analytic"), getDeleteFrcName()})); }
			} else { super.setRequestMsg(""); }
									
		} catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured when deleting forensic [Name: "+	getFrcName() + "].",e);
		}
		
		return view_forensic();		
	}
	
	public String export_forensic()
	{
		// Runs outside the try, so a failure here falls through to execute, which answers with the
		// list page.
		FrcMainDTO 	dto 	= dao.findForensic(getId());		
				
		OutputStream os = null;
		ForensicReader	reader 	= new ForensicReader();
		String[] 		log 		= null;
		String			strLog 		= null;
		String 			strSep 		= System.getProperty("line.separator");
		
		String[] columns = new String[1];		
		StringBuffer sbLine = new StringBuffer();
		
		String[] placeHolder = null;
		try
		{
			os = super.servletResponse.getOutputStream();			
			super.servletResponse.setContentType("application/csv; charset=UTF-8");
			// The file name joins the analysis name with both dates, each converted from the
			// stored yyyy-MM-dd HH:mm:ss.0 pattern to ddMMyyyy, separated by underscores and
			// ending in .csv.
			super.servletResponse.setHeader("Content-Disposition", 
				"attachment; filename=\""+dto.getStrName()+ "_"+DateFormatUtil.changeDateTimeFormat(dto.getStrDateFrom(),"yyyy-MM-dd HH:mm:ss.0","ddMMyyyy")+ 
				"_"+DateFormatUtil.changeDateTimeFormat(dto.getStrDateTo(),"yyyy-MM-dd HH:mm:ss.0","ddMMyyyy") + ".csv\"");
			
			// The reader is opened on a Forensic built from the id alone; the other constructor
			// arguments are null.
			reader.open(new Forensic(getId(),null,null,null,null), 1000);
			reader.setReadMode(1);
			
			// One formatter is reused for every field; the fixed header of 33 names is written
			// before the first record, so an analysis with no stored lines still yields a
			// header-only file.
			CsvFieldFormatterUtil csvFormatter = new CsvFieldFormatterUtil();
							
			//write csv header			
			os.write((	"Device Ip" + "," + "Severity" + "," + "Facility" + "," +
					"Protocol" + "," + "Status" + "," + "Source Ip" + "," + 
					"Source Host" + "," + "Destination Ip" + "," + "Destination Host" + "," + 
					"Source Interface" + "," +	"Destination Interface" + "," + "Source Port" + "," + 
					"Destination Port" + "," +	"Source Email" + "," + "Destination Email" + "," + 
					"Class Id" + "," +	"Bytes Sent" + "," + "Bytes Received" + "," +
					"Packets Sent" + "," + "Packets Received" + "," +	"Virus Name" + "," + 
					"Message" + "," + "URL Reference" + "," +	"Log Type" + "," + 
					"Log SubType" + "," + "Attack Id" + "," +	"Log Time" + "," +
					"Update Time" + "," + "URL Related" + "," +	"Direction" + "," +
					"Duration" + "," +	"Category" + "," + "Username" +	strSep).getBytes("UTF8"));
			
			// Each stored line is split by DelimitedTextParserUtil and rejoined as CSV; sbLine is
			// cleared first so no text carries over from the previous record.
			while((strLog = reader.readLine())!=null)
			{				
				log = DelimitedTextParserUtil.getInstance().parse(strLog);
				sbLine.setLength(0);
				
				for(int i=0; i<log.length; i++)
				{			
					// The field at index 30 is left out. Because a comma is added before every
					// field after the first, the skip leaves no empty column: a record with more
					// than 30 fields yields one value fewer than it had.
					if (i!=30)
					{
						if (i>0) { sbLine.append(","); }				
						sbLine.append(csvFormatter.format(log[i]));
					}									
				}			
				// Each row ends with the platform line separator, matching the header.
				os.write((sbLine.toString() + strSep).getBytes("UTF8"));				
			}
			// The audit entry is written only after the last record, so an export that throws part
			// way leaves none.
			this.writeToAuditTrail(this.getText("at.export.analytic",new String[]{getFrcName()}));						
			
		} catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured when exporting forensic [Name: "+ getFrcName() + "].",e);
			return null;
			
		} finally
		{
			// A failure while closing the stream is ignored; the reader is closed whatever
			// happened, and it is never null here since it is created at its declaration.
			if(os != null)
			{
				try
				{					
					os.close();
										
				} catch (IOException e)
				{
					os = null;
				}				
			}
			if(reader!=null)
			{
				reader.close();
			}			
		}		
		
		// Returning null, here and after an error, means no Struts result is rendered, since the
		// body has already been written to the response.
		return null;
	}
	
	/**
	 * Shows one page of an analysis's logs. Missing paging values default to the first mode id,
	 * the third records-per-page id and page 1, and links per page is fixed at "10".
	 */
	public String view_forensic_report()
	{		
		int 					iMode			= 0;
		ForensicReportUtil 		frcReport 		= null;
		String					strCriteria		= null;
		FrcCritDTO				dto				= null;
		
		try
		{			
			String mode 		= getMode()==null? Constants.GENERAL.LOG_MODES_ID[0]:getMode();
			String recPerPage 	= getRecPerPage()==null? Constants.GENERAL.RECORDS_PER_PAGE_ID[2]:getRecPerPage();
			String goToPage 	= getGoToPage()==null? "1":getGoToPage();			
			
			this.setHstMode(DataTypeConversionUtil.convertArrayToHashtable(Constants.GENERAL.LOG_MODES_ID, Constants.GENERAL.LOG_MODES));
			this.setHstRecPerPage(DataTypeConversionUtil.convertArrayToHashtable(Constants.GENERAL.RECORDS_PER_PAGE_ID, Constants.GENERAL.RECORDS_PER_PAGE));
			this.setMode(mode);
			this.setRecPerPage(recPerPage);
			this.setGoToPage(goToPage);
			this.setLinksPerPage("10");
			
			// iMode becomes the index of the mode id matching the requested mode, ignoring case;
			// with no match it stays 0, and with several the last one wins. This index, not the
			// mode text, is what ForensicReportUtil and loadLogs receive.
			for(int i=0; i<Constants.GENERAL.LOG_MODES_ID.length; i++)
			{
				if (mode.equalsIgnoreCase(Constants.GENERAL.LOG_MODES_ID[i]))
				{
					iMode = i;
				}
			}
			
			dto			= dao.findCriteria(getId());
			// recPerPage and goToPage are parsed here; non-numeric input throws, is logged below,
			// and the report result is still returned with no logs or criteria set.
			frcReport 	= new ForensicReportUtil(getId(),dto,Integer.parseInt(recPerPage),Integer.parseInt(goToPage),iMode);
			// buildCriteriaHtml receives the DAO and its HTML becomes criteria; getArrLogs and
			// getITotalLogs are read only after loadLogs has run.
			strCriteria = frcReport.buildCriteriaHtml(dao);			
			frcReport.loadLogs(iMode);
			
			super.setRequestAttribute("logs", frcReport.getArrLogs());
			super.setRequestAttribute("iMode", Integer.toString(iMode));
			this.setId(getId());
			this.setCriteria(strCriteria);
			this.setTotalRecords(String.valueOf(frcReport.getITotalLogs()));
			writeToAuditTrail(getText("at.view.analytic.report",new String[]{getFrcName()}));
					
		}catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured when displaying forensic report [Name: "+ getFrcName() + "].",e);
		}
		
		return "do_view_report";
	
	}
	
	/**
	 * Builds the WHERE fragment for listForensics. The name filter is a LIKE with the escaped name
	 * between % signs. With both dates the result is a day range: datefrom on or after the first,
	 * dateto on or before the second; with only one date, that column must equal it. With every
	 * field empty the fragment is empty.
	 */
	private String buildSearchCriteria()
	{
		StringBuffer sbCriteria = new StringBuffer();
		
		if (this.getFrcName() != null && this.getFrcName().length()>0)
		{
			sbCriteria.append(" name LIKE '%" + EscapeCharacterUtil.forSQL(getFrcName()) + "%' ");
		}
		
		if (this.getDateFrom() != null && this.getDateFrom().length()>0 && 
			this.getDateTo() != null && this.getDateTo().length()>0)
		{
			// AND is inserted only when a name condition came first, so a date-only search starts
			// with its own condition.
			if (sbCriteria.length() > 0)
			{
				sbCriteria.append(" AND ");
			}
			// DATE() drops the time part, so the comparison is by day; the form's dd-MM-yyyy
			// becomes yyyy-MM-dd for the query.
			sbCriteria.append(" DATE(datefrom) >= '" + DateFormatUtil.changeDateTimeFormat(this.getDateFrom(),"dd-MM-yyyy","yyyy-MM-dd") + "' ");
			sbCriteria.append("AND DATE(dateto) <= '" + DateFormatUtil.changeDateTimeFormat(this.getDateTo(),"dd-MM-yyyy","yyyy-MM-dd") + "' ");
			
		}
		else
		{
			if (this.getDateFrom() != null && this.getDateFrom().length()>0)
			{
				if (sbCriteria.length() > 0)
				{
					sbCriteria.append(" AND ");
				}
				sbCriteria.append(" DATE(datefrom) = '" + DateFormatUtil.changeDateTimeFormat(this.getDateFrom(),"dd-MM-yyyy","yyyy-MM-dd") + "' ");
			}
			
			if (this.getDateTo() != null && this.getDateTo().length()>0)
			{
				if (sbCriteria.length() > 0)
				{
					sbCriteria.append(" AND ");
				}			
				sbCriteria.append(" DATE(dateto) = '" + DateFormatUtil.changeDateTimeFormat(this.getDateTo(),"dd-MM-yyyy","yyyy-MM-dd") + "' ");
			}		
		}
				
		return sbCriteria.toString();
	}
	
	/**
	 * Hands the analysis to the manager under its id; type is passed through unchanged, 2 from add
	 * and edit and 1 from duplicate. Failures are only logged, so the caller still reports the
	 * save as successful.
	 */
	private void generateReport(FrcMainDTO dto,int type)
	{		
		try
		{	
			manager.submitForensic(type,dto.getStrID(), dto);
			
		}catch(Exception e)
		{			
			Logger.getLogger(ForensicAction.class).error("Error occured when generating forensic report [ID: "+ dto.getStrID() + ", Type: "+ type + "].",e);
		}
	}
	
	/**
	 * Copies the submitted form into a new main DTO with an attached criteria DTO. Name,
	 * description and both dates are trimmed, so they must be non-null. Each date is joined with
	 * its hour, minute and second, as the date plus " 14:05:09", and converted from dd-MM-yyyy
	 * HH:mm:ss to yyyy-MM-dd HH:mm:ss.
	 */
	private FrcMainDTO buildForensicDto()
	{
		FrcMainDTO	dto 		= new FrcMainDTO();
		FrcCritDTO	critDto		= new FrcCritDTO();
		String 		id 			= null;
		
		id = getId();
		
		//criteria for FrcMainDTO
		dto.setStrID((id==null?"0":id));
		dto.setStrName(this.getFrcName().trim());
		dto.setStrDesc(this.getFrcDesc().trim());		
		dto.setStrDateFrom(DateFormatUtil.changeDateTimeFormat(this.getDateFrom().trim()+ " "+ 
				this.getDfHour()+":"+this.getDfMinute() +":"+this.getDfSecond(),"dd-MM-yyyy HH:mm:ss","yyyy-MM-dd HH:mm:ss"));
		dto.setStrDateTo(DateFormatUtil.changeDateTimeFormat(this.getDateTo().trim()+ " "+ 
				this.getDtHour()+":"+this.getDtMinute() +":"+this.getDtSecond(),"dd-MM-yyyy HH:mm:ss","yyyy-MM-dd HH:mm:ss"));
		
		//criteria for FrcCritDTO
		critDto.setStrDeviceList( DataTypeConversionUtil.convertArrayListToCSV( this.getSelectedIP() ) );		
		critDto.setStrSourceIP( DataTypeConversionUtil.convertArrayListToCSV( this.getSrcip() ) );
		critDto.setStrDestinationIP( DataTypeConversionUtil.convertArrayListToCSV( this.getDestip() ) );
		critDto.setStrSourcePort( DataTypeConversionUtil.convertArrayListToCSV( this.getSrcport() ) );
		critDto.setStrDestinationPort( DataTypeConversionUtil.convertArrayListToCSV( this.getDestport() ) );
		critDto.setStrSourceHost( DataTypeConversionUtil.convertArrayListToCSV( this.getSrchost() ) );
		critDto.setStrDestinationHost( DataTypeConversionUtil.convertArrayListToCSV( this.getDesthost() ) );
		critDto.setStrPacketsSent( DataTypeConversionUtil.convertArrayListToCSV( this.getPacketssent() ) );
		critDto.setStrPacketsReceived( DataTypeConversionUtil.convertArrayListToCSV( this.getPacketsreceived() ) );
		critDto.setStrBytesReceived( DataTypeConversionUtil.convertArrayListToCSV( this.getBytesreceived() ) );
		critDto.setStrBytesSent( DataTypeConversionUtil.convertArrayListToCSV( this.getBytessent() ) );
		critDto.setStrSeverity( this.getSeverityList() );
		critDto.setStrPattern( this.getTxtpattern() );
		critDto.setStrIPClass( DataTypeConversionUtil.convertArrayListToCSV( this.getSelectedIPClass() ) );
		critDto.setStrUsername( DataTypeConversionUtil.convertArrayListToCSV( this.getUsername() ) );
		
		dto.setCriteria(critDto);
		
		return dto;
	}
	
	/**
	 * Loads a stored analysis back into the form fields. Criteria that are null or empty give
	 * empty values; the same empty list object is shared by every list field without a value, and
	 * the same empty map by devices and classes.
	 */
	private void populateForm(FrcMainDTO dto)
	{
		ArrayList<String>					arrEmpty				= null; 
		LinkedHashMap<String, String> 		lhmEmpty 			= new LinkedHashMap<String, String>();
		// Depends on lhmBranches as set by loadLookupData, so callers run that first; the flag is
		// passed on to getDeviceSelectionMap.
		boolean hasBranches = (this.lhmBranches!=null && this.lhmBranches.size()!=0);
		DeviceManagementActionDAO	dmDAO = new DeviceManagementActionDAO();
				
		arrEmpty 			= new ArrayList<String>();
				
		this.setId(dto.getStrID());
		this.setFrcName(dto.getStrName());
		this.setFrcDesc(dto.getStrDesc());
		
		// Each stored date must hold a space between date and time and a time with three
		// colon-separated parts, or splitDateTime throws.
		splitDateTime(dto.getStrDateFrom(),1);
		splitDateTime(dto.getStrDateTo(),2);
				
		FrcCritDTO critDto	=	dto.getCriteria();
						
		// Stored device ids are quoted one by one by buildSqlInList and placed in an IN list.
		this.setLhmSelectedDevs(critDto.getStrDeviceList()!=null && critDto.getStrDeviceList().length()!=0 ? 
						dmDAO.getDeviceSelectionMap(hasBranches, " id IN ("+buildSqlInList(critDto.getStrDeviceList())+")"):lhmEmpty);
				
		arrSrcIP = (critDto.getStrSourceIP() !=null && critDto.getStrSourceIP().length()!=0
					? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrSourceIP()) : arrEmpty);
		
		arrDestIP = (critDto.getStrDestinationIP() !=null && critDto.getStrDestinationIP().length()!=0
					? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrDestinationIP()) : arrEmpty);
		
		arrSrcPort = (critDto.getStrSourcePort() !=null && critDto.getStrSourcePort().length()!=0
					? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrSourcePort()) : arrEmpty);
		
		arrDestPort = (critDto.getStrDestinationPort() !=null && critDto.getStrDestinationPort().length()!=0
					? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrDestinationPort()) : arrEmpty);
		
		arrSrcHost = (critDto.getStrSourceHost() !=null && critDto.getStrSourceHost().length()!=0
					? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrSourceHost()) : arrEmpty);
		
		arrDestHost = (critDto.getStrDestinationHost() !=null && critDto.getStrDestinationHost().length()!=0
					? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrDestinationHost()) : arrEmpty);
		
		arrPacketsSent = (critDto.getStrPacketsSent() !=null && critDto.getStrPacketsSent().length()!=0
					? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrPacketsSent()) : arrEmpty);
		
		arrPacketsReceived = (critDto.getStrPacketsReceived() !=null && critDto.getStrPacketsReceived().length()!=0
						? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrPacketsReceived()) : arrEmpty);
		
		arrBytesSent = (critDto.getStrBytesSent() !=null && critDto.getStrBytesSent().length()!=0
					   ? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrBytesSent()) : arrEmpty);
		
		arrBytesReceived = (critDto.getStrBytesReceived() !=null && critDto.getStrBytesReceived().length()!=0
						   ? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrBytesReceived()) : arrEmpty);
		
		this.setSeverityList(critDto.getStrSeverity() !=null && critDto.getStrSeverity().length()!=0
						? critDto.getStrSeverity() : "");
		
		this.setTxtpattern(critDto.getStrPattern() !=null && critDto.getStrPattern().length()!=0
						? critDto.getStrPattern() : "");
		
		// With no stored class, the second query gets the same empty condition that
		// add_forensic_init uses, and lhmIpClass stays empty.
		this.setLhmIpClass( (critDto.getStrIPClass()!=null && critDto.getStrIPClass().length()>0
						? dao.findClassifications(" cid IN ("+buildSqlInList(critDto.getStrIPClass()) +")"): lhmEmpty) );
		
		this.setLhmAllIPClasses( dao.findClassifications(critDto.getStrIPClass()!=null && critDto.getStrIPClass().length()!=0
									   ?" cid NOT IN ("+buildSqlInList(critDto.getStrIPClass()) +")":""));
		
		// Usernames go back into username, the same field the form submits, rather than into a
		// separate output list as the other criteria do.
		this.setUsername(critDto.getStrUsername() !=null && critDto.getStrUsername().length()!=0
						 ? DataTypeConversionUtil.convertCSVToArrayList(critDto.getStrUsername()) : arrEmpty);
	}
	
	/**
	 * Turns "a, b" into 'a','b': each item is trimmed, escaped by EscapeCharacterUtil.forSQL and
	 * wrapped in single quotes, with commas only between items. Every caller checks for non-empty
	 * text first, so no empty IN list is built.
	 */
	private String buildSqlInList(String csv)
	{
		StringBuffer sbList = new StringBuffer();
		
		for (String item : DataTypeConversionUtil.convertCSVToArrayList(csv))
		{
			if (sbList.length() > 0) { sbList.append(","); }
			sbList.append("'" + EscapeCharacterUtil.forSQL(item.trim()) + "'");
		}
		return sbList.toString();
	}
	
	// iDateTimeType: 1 = date from, 2 = date to
	private void splitDateTime(String strDateTime, int iDateTimeType)
	{
		String[]	arrDateTime	= null;
		String[]	arrTime = null;
		
		// Index 0 is the date and index 1 the time; the input must contain a space.
		arrDateTime = strDateTime.split(" ");
		
		// Removes the ".0" suffix, so "14:05:09.0" becomes "14:05:09"; replace drops every ".0" in
		// the time, not only a trailing one. The split then gives hour, minute and second.
		arrDateTime[1] = arrDateTime[1].replace(".0", "");
		arrTime	= arrDateTime[1].split(":");
		
		switch(iDateTimeType)
		{
			case 1:
				// The stored yyyy-MM-dd date goes back to the form's dd-MM-yyyy.
				setDateFrom(DateFormatUtil.changeDateTimeFormat(arrDateTime[0],"yyyy-MM-dd","dd-MM-yyyy"));
				setDfHour(arrTime[0]);
				setDfMinute(arrTime[1]);
				setDfSecond(arrTime[2]);
				break;
			case 2:
				setDateTo(DateFormatUtil.changeDateTimeFormat(arrDateTime[0],"yyyy-MM-dd","dd-MM-yyyy"));
				setDtHour(arrTime[0]);
				setDtMinute(arrTime[1]);
				setDtSecond(arrTime[2]);
				break;
			// Any other type leaves the fields unchanged.
			default:
				break;
		}		
	}
	
	/**
	 * Sets defaults for a new analysis: today as both dates and 23:59:59 as the end time; the
	 * start time fields are not set here. The keys in hstParameters are the names of the fields
	 * they are meant for, all passed to applyParameters in one call.
	 */
	private void populateDefaultValues()
	{
		Hashtable<String, String> hstParameters 		= new Hashtable<String, String> ();		
		Hashtable<String, String> hstAvailableDevs		= new Hashtable<String, String> ();
		LinkedHashMap<String, String> 	lhmSelectedDevs	= new LinkedHashMap<String, String>();
		ArrayList<String> arrParameters	= new ArrayList<String>();
			
		try
		{ 
			hstParameters.put("dateFrom", DateUtil.getTodayDate("dd-MM-yyyy"));
			hstParameters.put("dateTo", DateUtil.getTodayDate("dd-MM-yyyy"));
			hstParameters.put("dtHour", "23");
			hstParameters.put("dtMinute", "59");
			hstParameters.put("dtSecond", "59");
			this.applyParameters(hstParameters);
			
			// The local hstAvailableDevs and lhmSelectedDevs shadow the fields of the same name.
			// One empty list is shared by all ten arr fields and by username, and the empty device
			// map is also used as lhmIpClass, so an item added through one of them appears in all.
			this.setHstAvailableDevs(hstAvailableDevs);
			this.setLhmSelectedDevs(lhmSelectedDevs);	
			this.setArrSrcIP(arrParameters);
			this.setArrDestIP(arrParameters);
			this.setArrSrcPort(arrParameters);
			this.setArrDestPort(arrParameters);
			this.setArrSrcHost(arrParameters);
			this.setArrDestHost(arrParameters);
			this.setArrPacketsSent(arrParameters);
			this.setArrPacketsReceived(arrParameters);
			this.setArrBytesSent(arrParameters);
			this.setArrBytesReceived(arrParameters);
			this.setLhmIpClass(lhmSelectedDevs);
			this.setUsername(arrParameters);
					
		} catch (Exception e)
		{
			Logger.getLogger(ForensicAction.class).error("Error occured in populateDefaultValues method.",e);
		}				
	}
	
	/**
	 * Loads the lists every detail form needs; each call replaces arrHours and arrMinSec and
	 * resets hstAvailableDevs to an empty table.
	 */
	private void loadLookupData()
	{
		DeviceManagementActionDAO 	dmDAO = new DeviceManagementActionDAO();
		BranchManager				branMgr = new BranchManager();
		List<BranchDTO> 			lstBranches = null;	
				
		arrHours		= new ArrayList<String>();
		arrMinSec		= new ArrayList<String>();		
			
		// Single digits get a leading zero: 0 to 9 become "00" to "09", so 7 becomes "07".
		for (int i=0;i<24;i++) { arrHours.add((i<10 ? String.valueOf("0"+i) : String.valueOf(i))); }
		
		for (int i=0;i<60;i++) { arrMinSec.add((i<10 ? String.valueOf("0"+i) : String.valueOf(i))); }
				
		this.setLhmDevGrps(dmDAO.getGroupOptions(1));
		
		// Branch data is loaded only when the local host role is "destination" and at least one
		// branch exists; otherwise lhmBranches keeps its earlier value and devBranchList is not
		// set.
		if ("destination".equals(JspConstant.SETTINGS.LOCALHOST_ROLE))
		{			
			//load the list of branches when running in destination mode
			 lstBranches = branMgr.listBranches((String) null); 
			 		     
			if(lstBranches!=null && lstBranches.size()>0)
			{	
				// A fresh map keeps insertion order: "0" for all, "local", then each branch by id;
				// a branch id equal to an earlier key replaces that entry's label while keeping
				// its position.
				lhmBranches = new LinkedHashMap<String, String>();				
				lhmBranches.put("0", getText("label.all"));
				lhmBranches.put("local", getText("label.local"));
				
				for(int i=0; i<lstBranches.size(); i++)
				{
					BranchDTO dto = lstBranches.get(i);
					lhmBranches.put(dto.getBranch_id(), dto.getBranch_name());
				}
				
				this.setDevBranchList(DataTypeConversionUtil.formatHiddenParentItemList(dmDAO.getDeviceBranchList()));
			}
		}		
		// The group list is set in every mode, unlike the branch list.
		this.setDevGroupList(DataTypeConversionUtil.formatHiddenParentItemList(dmDAO.getDeviceGroupList()));
		this.setItemSep("~_~");
		this.setParentItemSep("*_*");
		this.setItemDataSep("@_@");
		this.setHstAvailableDevs(new Hashtable<String, String>());		
	}

	/**
	 * @return the arrHours
	 */
	public ArrayList<String> getArrHours() {
		// Null until loadLookupData runs.
		return arrHours;
	}

	/**
	 * @param arrHours the arrHours to set
	 */
	public void setArrHours(ArrayList<String> arrHours) {
		this.arrHours = arrHours;
	}

	/**
	 * @return the arrMinSec
	 */
	public ArrayList<String> getArrMinSec() {
		return arrMinSec;
	}

	/**
	 * @param arrMinSec the arrMinSec to set
	 */
	public void setArrMinSec(ArrayList<String> arrMinSec) {
		this.arrMinSec = arrMinSec;
	}

	/**
	 * @return the hstAvailableDevs
	 */
	public Hashtable<String, String> getHstAvailableDevs() {
		// An empty table after loadLookupData or populateDefaultValues.
		return hstAvailableDevs;
	}

	/**
	 * @param hstAvailableDevs the hstAvailableDevs to set
	 */
	public void setHstAvailableDevs(Hashtable<String, String> hstAvailableDevs) {
		this.hstAvailableDevs = hstAvailableDevs;
	}

	/**
	 * @return the dfHour
	 */
	public String getDfHour() {
		return dfHour;
	}

	/**
	 * @param dfHour the dfHour to set
	 */
	public void setDfHour(String dfHour) {
		this.dfHour = dfHour;
	}

	/**
	 * @return the dfMinute
	 */
	public String getDfMinute() {
		return dfMinute;
	}

	/**
	 * @param dfMinute the dfMinute to set
	 */
	public void setDfMinute(String dfMinute) {
		this.dfMinute = dfMinute;
	}

	/**
	 * @return the dfSecond
	 */
	public String getDfSecond() {
		return dfSecond;
	}

	/**
	 * @param dfSecond the dfSecond to set
	 */
	public void setDfSecond(String dfSecond) {
		this.dfSecond = dfSecond;
	}

	/**
	 * @return the dtHour
	 */
	public String getDtHour() {
		return dtHour;
	}

	/**
	 * @param dtHour the dtHour to set
	 */
	public void setDtHour(String dtHour) {
		this.dtHour = dtHour;
	}

	/**
	 * @return the dtMinute
	 */
	public String getDtMinute() {
		return dtMinute;
	}

	/**
	 * @param dtMinute the dtMinute to set
	 */
	public void setDtMinute(String dtMinute) {
		this.dtMinute = dtMinute;
	}

	/**
	 * @return the dtSecond
	 */
	public String getDtSecond() {
		return dtSecond;
	}

	/**
	 * @param dtSecond the dtSecond to set
	 */
	public void setDtSecond(String dtSecond) {
		this.dtSecond = dtSecond;
	}

	/**
	 * dd-MM-yyyy text from the request, or set from stored data by splitDateTime.
	 */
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

	/**
	 * @return the frcName
	 */
	public String getFrcName() {
		return frcName;
	}

	/**
	 * @param frcName the frcName to set
	 */
	public void setFrcName(String frcName) {
		this.frcName = frcName;
	}

	/**
	 * @return the frcDesc
	 */
	public String getFrcDesc() {
		return frcDesc;
	}

	/**
	 * @param frcDesc the frcDesc to set
	 */
	public void setFrcDesc(String frcDesc) {
		this.frcDesc = frcDesc;
	}

	/**
	 * @return the selectedIP
	 */
	public ArrayList<String> getSelectedIP() {
		// Submitted device ids, turned into the criteria's device list in buildForensicDto and
		// included in the log text when a save fails.
		return selectedIP;
	}

	/**
	 * @param selectedIP the selectedIP to set
	 */
	public void setSelectedIP(ArrayList<String> selectedIP) {
		this.selectedIP = selectedIP;
	}

	/**
	 * @return the severityList
	 */
	public String getSeverityList() {
		// Stored in the criteria without conversion, and restored as "" when empty.
		return severityList;
	}

	/**
	 * @param severityList the severityList to set
	 */
	public void setSeverityList(String severityList) {
		this.severityList = severityList;
	}

	/**
	 * @return the bytesreceived
	 */
	public ArrayList<String> getBytesreceived() {
		return bytesreceived;
	}

	/**
	 * @param bytesreceived the bytesreceived to set
	 */
	public void setBytesreceived(ArrayList<String> bytesreceived) {
		this.bytesreceived = bytesreceived;
	}

	/**
	 * @return the bytessent
	 */
	public ArrayList<String> getBytessent() {
		return bytessent;
	}

	/**
	 * @param bytessent the bytessent to set
	 */
	public void setBytessent(ArrayList<String> bytessent) {
		this.bytessent = bytessent;
	}

	/**
	 * @return the desthost
	 */
	public ArrayList<String> getDesthost() {
		return desthost;
	}

	/**
	 * @param desthost the desthost to set
	 */
	public void setDesthost(ArrayList<String> desthost) {
		this.desthost = desthost;
	}

	/**
	 * @return the destip
	 */
	public ArrayList<String> getDestip() {
		return destip;
	}

	/**
	 * @param destip the destip to set
	 */
	public void setDestip(ArrayList<String> destip) {
		this.destip = destip;
	}

	/**
	 * @return the destport
	 */
	public ArrayList<String> getDestport() {
		return destport;
	}

	/**
	 * @param destport the destport to set
	 */
	public void setDestport(ArrayList<String> destport) {
		this.destport = destport;
	}

	/**
	 * @return the packetsreceived
	 */
	public ArrayList<String> getPacketsreceived() {
		return packetsreceived;
	}

	/**
	 * @param packetsreceived the packetsreceived to set
	 */
	public void setPacketsreceived(ArrayList<String> packetsreceived) {
		this.packetsreceived = packetsreceived;
	}

	/**
	 * @return the packetssent
	 */
	public ArrayList<String> getPacketssent() {
		return packetssent;
	}

	/**
	 * @param packetssent the packetssent to set
	 */
	public void setPacketssent(ArrayList<String> packetssent) {
		this.packetssent = packetssent;
	}

	/**
	 * @return the srchost
	 */
	public ArrayList<String> getSrchost() {
		return srchost;
	}

	/**
	 * @param srchost the srchost to set
	 */
	public void setSrchost(ArrayList<String> srchost) {
		this.srchost = srchost;
	}

	/**
	 * @return the srcip
	 */
	public ArrayList<String> getSrcip() {
		return srcip;
	}

	/**
	 * @param srcip the srcip to set
	 */
	public void setSrcip(ArrayList<String> srcip) {
		this.srcip = srcip;
	}

	/**
	 * @return the srcport
	 */
	public ArrayList<String> getSrcport() {
		return srcport;
	}

	/**
	 * @param srcport the srcport to set
	 */
	public void setSrcport(ArrayList<String> srcport) {
		this.srcport = srcport;
	}

	/**
	 * @return the txtpattern
	 */
	public String getTxtpattern() {
		return txtpattern;
	}

	/**
	 * @param txtpattern the txtpattern to set
	 */
	public void setTxtpattern(String txtpattern) {
		this.txtpattern = txtpattern;
	}

	/**
	 * @return the selectedIPClass
	 */
	public ArrayList<String> getSelectedIPClass() {
		return selectedIPClass;
	}

	/**
	 * @param selectedIPClass the selectedIPClass to set
	 */
	public void setSelectedIPClass(ArrayList<String> selectedIPClass) {
		this.selectedIPClass = selectedIPClass;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		// Null for a new analysis, in which case buildForensicDto uses "0".
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the hstRecPerPage
	 */
	public Hashtable<String, String> getHstRecPerPage() {
		return hstRecPerPage;
	}

	/**
	 * @param hstRecPerPage the hstRecPerPage to set
	 */
	public void setHstRecPerPage(Hashtable<String, String> hstRecPerPage) {
		this.hstRecPerPage = hstRecPerPage;
	}

	/**
	 * @return the hstMode
	 */
	public Hashtable<String, String> getHstMode() {
		return hstMode;
	}

	/**
	 * @param hstMode the hstMode to set
	 */
	public void setHstMode(Hashtable<String, String> hstMode) {
		this.hstMode = hstMode;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		// Null in the request means view_forensic_report falls back to the first mode id.
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @return the recPerPage
	 */
	public String getRecPerPage() {
		return recPerPage;
	}

	/**
	 * @param recPerPage the recPerPage to set
	 */
	public void setRecPerPage(String recPerPage) {
		this.recPerPage = recPerPage;
	}

	/**
	 * @return the goToPage
	 */
	public String getGoToPage() {
		return goToPage;
	}

	/**
	 * @param goToPage the goToPage to set
	 */
	public void setGoToPage(String goToPage) {
		this.goToPage = goToPage;
	}

	/**
	 * @return the logs
	 */
	public String getLogs() {
		return logs;
	}

	/**
	 * @param logs the logs to set
	 */
	public void setLogs(String logs) {
		this.logs = logs;
	}

	/**
	 * @return the criteria
	 */
	public String getCriteria() {
		// HTML produced by buildCriteriaHtml in view_forensic_report.
		return criteria;
	}

	/**
	 * @param criteria the criteria to set
	 */
	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	/**
	 * @return the ajaxDivID
	 */
	public String getAjaxDivID() {
		return ajaxDivID;
	}

	/**
	 * @param ajaxDivID the ajaxDivID to set
	 */
	public void setAjaxDivID(String ajaxDivID) {
		this.ajaxDivID = ajaxDivID;
	}

	/**
	 * @return the lhmDevGrps
	 */
	public LinkedHashMap<String, String> getLhmDevGrps() {
		return lhmDevGrps;
	}

	/**
	 * @param lhmDevGrps the lhmDevGrps to set
	 */
	public void setLhmDevGrps(LinkedHashMap<String, String> lhmDevGrps) {
		this.lhmDevGrps = lhmDevGrps;
	}

	/**
	 * @return the lhmAllIPClasses
	 */
	public LinkedHashMap<String, String> getLhmAllIPClasses() {
		return lhmAllIPClasses;
	}

	/**
	 * @param lhmAllIPClasses the lhmAllIPClasses to set
	 */
	public void setLhmAllIPClasses(LinkedHashMap<String, String> lhmAllIPClasses) {
		this.lhmAllIPClasses = lhmAllIPClasses;
	}

	/**
	 * @return the lhmIpClass
	 */
	public LinkedHashMap<String, String> getLhmIpClass() {
		return lhmIpClass;
	}

	/**
	 * @param lhmIpClass the lhmIpClass to set
	 */
	public void setLhmIpClass(LinkedHashMap<String, String> lhmIpClass) {
		this.lhmIpClass = lhmIpClass;
	}

	/**
	 * @return the arrSrcIP
	 */
	public ArrayList<String> getArrSrcIP() {
		// May be the single empty list shared with the other arr fields.
		return arrSrcIP;
	}

	/**
	 * @param arrSrcIP the arrSrcIP to set
	 */
	public void setArrSrcIP(ArrayList<String> arrSrcIP) {
		this.arrSrcIP = arrSrcIP;
	}

	/**
	 * @return the arrDestIP
	 */
	public ArrayList<String> getArrDestIP() {
		return arrDestIP;
	}

	/**
	 * @param arrDestIP the arrDestIP to set
	 */
	public void setArrDestIP(ArrayList<String> arrDestIP) {
		this.arrDestIP = arrDestIP;
	}

	/**
	 * @return the arrSrcPort
	 */
	public ArrayList<String> getArrSrcPort() {
		return arrSrcPort;
	}

	/**
	 * @param arrSrcPort the arrSrcPort to set
	 */
	public void setArrSrcPort(ArrayList<String> arrSrcPort) {
		this.arrSrcPort = arrSrcPort;
	}

	/**
	 * @return the arrDestPort
	 */
	public ArrayList<String> getArrDestPort() {
		return arrDestPort;
	}

	/**
	 * @param arrDestPort the arrDestPort to set
	 */
	public void setArrDestPort(ArrayList<String> arrDestPort) {
		this.arrDestPort = arrDestPort;
	}

	/**
	 * @return the arrSrcHost
	 */
	public ArrayList<String> getArrSrcHost() {
		return arrSrcHost;
	}

	/**
	 * @param arrSrcHost the arrSrcHost to set
	 */
	public void setArrSrcHost(ArrayList<String> arrSrcHost) {
		this.arrSrcHost = arrSrcHost;
	}

	/**
	 * @return the arrDestHost
	 */
	public ArrayList<String> getArrDestHost() {
		return arrDestHost;
	}

	/**
	 * @param arrDestHost the arrDestHost to set
	 */
	public void setArrDestHost(ArrayList<String> arrDestHost) {
		this.arrDestHost = arrDestHost;
	}

	/**
	 * @return the arrPacketsSent
	 */
	public ArrayList<String> getArrPacketsSent() {
		return arrPacketsSent;
	}

	/**
	 * @param arrPacketsSent the arrPacketsSent to set
	 */
	public void setArrPacketsSent(ArrayList<String> arrPacketsSent) {
		this.arrPacketsSent = arrPacketsSent;
	}

	/**
	 * @return the arrPacketsReceived
	 */
	public ArrayList<String> getArrPacketsReceived() {
		return arrPacketsReceived;
	}

	/**
	 * @param arrPacketsReceived the arrPacketsReceived to set
	 */
	public void setArrPacketsReceived(ArrayList<String> arrPacketsReceived) {
		this.arrPacketsReceived = arrPacketsReceived;
	}

	/**
	 * @return the arrBytesSent
	 */
	public ArrayList<String> getArrBytesSent() {
		return arrBytesSent;
	}

	/**
	 * @param arrBytesSent the arrBytesSent to set
	 */
	public void setArrBytesSent(ArrayList<String> arrBytesSent) {
		this.arrBytesSent = arrBytesSent;
	}

	/**
	 * @return the arrBytesReceived
	 */
	public ArrayList<String> getArrBytesReceived() {
		return arrBytesReceived;
	}

	/**
	 * @param arrBytesReceived the arrBytesReceived to set
	 */
	public void setArrBytesReceived(ArrayList<String> arrBytesReceived) {
		this.arrBytesReceived = arrBytesReceived;
	}

	/**
	 * @return the lhmSelectedDevs
	 */
	public LinkedHashMap<String, String> getLhmSelectedDevs() {
		return lhmSelectedDevs;
	}

	/**
	 * @param lhmSelectedDevs the lhmSelectedDevs to set
	 */
	public void setLhmSelectedDevs(LinkedHashMap<String, String> lhmSelectedDevs) {
		this.lhmSelectedDevs = lhmSelectedDevs;
	}

	/**
	 * @return the itemSep
	 */
	public String getItemSep() {
		// Set to "~_~" by loadLookupData.
		return itemSep;
	}

	/**
	 * @param itemSep the itemSep to set
	 */
	public void setItemSep(String itemSep) {
		this.itemSep = itemSep;
	}

	/**
	 * @return the parentItemSep
	 */
	public String getParentItemSep() {
		return parentItemSep;
	}

	/**
	 * @param parentItemSep the parentItemSep to set
	 */
	public void setParentItemSep(String parentItemSep) {
		this.parentItemSep = parentItemSep;
	}

	/**
	 * @return the itemDataSep
	 */
	public String getItemDataSep() {
		return itemDataSep;
	}

	/**
	 * @param itemDataSep the itemDataSep to set
	 */
	public void setItemDataSep(String itemDataSep) {
		this.itemDataSep = itemDataSep;
	}

	/**
	 * @return the totalRecords
	 */
	public String getTotalRecords() {
		// Total log count from ForensicReportUtil, as text.
		return totalRecords;
	}

	/**
	 * @param totalRecords the totalRecords to set
	 */
	public void setTotalRecords(String totalRecords) {
		this.totalRecords = totalRecords;
	}

	/**
	 * @return the username
	 */
	public ArrayList<String> getUsername() {
		// Serves both as submitted input and as the list restored by populateForm.
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(ArrayList<String> username) {
		this.username = username;
	}

	/**
	 * @return the lhmBranches
	 */
	public LinkedHashMap<String, String> getLhmBranches() {
		// An empty map unless loadLookupData found branches in destination mode.
		return lhmBranches;
	}

	/**
	 * @param lhmBranches the lhmBranches to set
	 */
	public void setLhmBranches(LinkedHashMap<String, String> lhmBranches) {
		this.lhmBranches = lhmBranches;
	}

	/**
	 * @return the devGroupList
	 */
	public String getDevGroupList() {
		return devGroupList;
	}

	/**
	 * @param devGroupList the devGroupList to set
	 */
	public void setDevGroupList(String devGroupList) {
		this.devGroupList = devGroupList;
	}

	/**
	 * @return the devBranchList
	 */
	public String getDevBranchList() {
		return devBranchList;
	}

	/**
	 * @param devBranchList the devBranchList to set
	 */
	public void setDevBranchList(String devBranchList) {
		this.devBranchList = devBranchList;
	}

	/**
	 * @return the linksPerPage
	 */
	public String getLinksPerPage() {
		// Always "10" once view_forensic_report has run.
		return linksPerPage;
	}

	/**
	 * @param linksPerPage the linksPerPage to set
	 */
	public void setLinksPerPage(String linksPerPage) {
		this.linksPerPage = linksPerPage;
	}

	/**
	 * @return the deleteFrcName
	 */
	public String getDeleteFrcName() {
		// Used only in delete_forensic's messages and audit text.
		return deleteFrcName;
	}

	/**
	 * @param deleteFrcName the deleteFrcName to set
	 */
	public void setDeleteFrcName(String deleteFrcName) {
		this.deleteFrcName = deleteFrcName;
	}	
}
