/*
 * Runnable that performs one data-transfer pass, but only when status has been set to STATUS_RUN.
 * The finally block always returns status to STATUS_PAUSE, so calling run again without setStatus
 * does nothing. Callers set dateFrom and dateTo as day-month-year strings before running. When
 * integration is "yes", a "source" host sends that date range and any other role extracts branch
 * data; when it is not "yes", nothing happens.
 */
package com.lanverix.logradarweb.struts2.thread;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.SettingsActionDAO;
import com.lanverix.logradarweb.struts2.dto.SettingsDTO;
import com.lanverix.logradarweb.struts2.manager.DataTransferManager;
import com.lanverix.logradarweb.struts2.util.DateUtil;

import java.util.Calendar;

/**
 * Sends data for a date range or extracts branch data, depending on the backup configuration
 *
 */
public class DataTransferThread implements Runnable 
{
	public static final int STATUS_PAUSE = 0;
	public static final int STATUS_RUN = 1;
	
	/**
	 * New instances start paused, so run does nothing until setStatus(STATUS_RUN) is called.
	 */
	private int status = STATUS_PAUSE;
	
	private String dateFrom;
	private String dateTo;
        
    public void run()
    {
    	if(status == STATUS_RUN)
    	{
			DataTransferManager dtMgr = new DataTransferManager();
			
			SettingsActionDAO setDAO = new SettingsActionDAO();
			
			try 
			{
				SettingsDTO settings = setDAO.getBackupConfig();
				
				if("yes".equals(settings.getDataIntegration()))
				{	
					if("source".equals(settings.getLocalhostRole()))
					{
						Calendar startDate = Calendar.getInstance();
						// Both dates are parsed with dd-MM-yyyy; a null or differently formatted
						// string throws, which is logged below.
						startDate.setTime(DateUtil.convertString2Date(getDateFrom(), "dd-MM-yyyy"));
						Calendar endDate = Calendar.getInstance();
						endDate.setTime(DateUtil.convertString2Date(getDateTo(), "dd-MM-yyyy"));
						
						dtMgr.sendDataForDateRange(startDate, endDate);
					}
					else
					{
                        Logger.getLogger(DataTransferThread.class).warn("extracting");					    
						dtMgr.extractBranchData();
					}
				}
			} 
			catch (Exception e) 
			{
				Logger.getLogger(DataTransferThread.class).error("Error occured while executing run method" ,e);	
			}
			finally
			{
				// Runs even after an exception, so a failed pass also leaves the thread paused.
				setStatus(STATUS_PAUSE);
			}
			
    	}
	}

	public int getStatus() 
	{
		return status;
	}

	public void setStatus(int status) 
	{
		this.status = status;
	}

	public String getDateFrom() 
	{
		return dateFrom;
	}

	public void setDateFrom(String dateFrom) 
	{
		this.dateFrom = dateFrom;
	}

	public String getDateTo() 
	{
		return dateTo;
	}

	public void setDateTo(String dateTo) 
	{
		this.dateTo = dateTo;
	}
    
}
