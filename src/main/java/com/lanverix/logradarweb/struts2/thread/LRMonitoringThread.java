/*
 * Daily housekeeping task run by the Timer that LRInitServlet schedules. The steps run in a fixed
 * order: audit-trail housekeeping, disk usage check, sending yesterday's data, extracting branch
 * data, branch data housekeeping, and export file cleanup. They share one try, so a failure skips
 * the rest of that day's steps. Catching the exception keeps it from ending the Timer's thread, so
 * the next day's run still happens.
 */
package com.lanverix.logradarweb.struts2.thread;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.manager.BranchManager;
import com.lanverix.logradarweb.struts2.manager.DataTransferManager;
import com.lanverix.logradarweb.struts2.manager.ReportingManager;
import com.lanverix.logradarweb.struts2.manager.SettingsManager;
import com.lanverix.logradarweb.struts2.util.AuditTrailHouseKeeper;

import java.util.TimerTask;

/**
 * Daily housekeeping timer task
 *
 */
public class LRMonitoringThread extends TimerTask
{
	
	@Override
	public void run()
	{
		try 
		{
			Logger.getLogger(LRMonitoringThread.class).debug("LRMonitoring Thread wakes up");
			
			AuditTrailHouseKeeper auditTrailHK = new AuditTrailHouseKeeper();
			auditTrailHK.doHouseKeeping();
			
			SettingsManager setMgr = new SettingsManager();
			setMgr.checkDiskUsage();
			
			DataTransferManager dtMgr = new DataTransferManager();
			// Yesterday's data is sent before branch data is extracted and then housekept.
			dtMgr.sendYesterdayData();
			dtMgr.extractBranchData();
			
			BranchManager branchMgr = new BranchManager();
			branchMgr.houseKeepBranchData();
			
			ReportingManager repMgr = new ReportingManager();
			repMgr.cleanupExportFiles();
			
			Logger.getLogger(LRMonitoringThread.class).debug("LRMonitoring Going Back to Sleep");
		} 
		catch (Exception e) 
		{
			Logger.getLogger(LRMonitoringThread.class).error("Exception occurred when running LR Monitoring Thread timer task.", e);
		}
	}
	
	
}
