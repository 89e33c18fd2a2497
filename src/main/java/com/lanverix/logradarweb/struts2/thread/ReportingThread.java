/*
 * Loops forever, repeating a reporting cleanup cycle every 30 seconds. When ACTIVE_RPT_TABLE_COUNT
 * is positive, it first marks report tables for deletion using the configured life span. It then
 * drops expired tables and cleans the temp folders for whatever the drop call returns.
 */
package com.lanverix.logradarweb.struts2.thread;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.ReportingActionDAO;
import com.lanverix.logradarweb.struts2.manager.ReportingManager;

/**
 * This thread runs periodic reporting housekeeping tasks.
 *
 */
public class ReportingThread extends Thread
{
	/**
	 * 30 * 1000 = 30,000 ms between cycles.
	 */
	private static final int SLEEP_INTERVAL = 30 * 1000;//30 seconds
	
	@Override
	public void run()
	{
		ReportingActionDAO repDAO = new ReportingActionDAO();
		ReportingManager repMgr = new ReportingManager();
		
		while (true)
		{				
			// A count of zero or less turns marking off, but expired tables are still dropped
			// every cycle.
			if(Constants.ACTIVE_RPT_TABLE_COUNT > 0)
			{
				repDAO.markReportTablesToDelete(Constants.ACTIVE_RPT_TABLE_COUNT, Constants.RPT_TABLE_LIFE_SPAN);
			}
			
			//drops the expired report tables and cleans up the files they leave behind
			repMgr.cleanTempFolders(repDAO.dropExpiredReportTables());
			
			try 
			{
				Thread.sleep(SLEEP_INTERVAL);
			} 
			catch (InterruptedException e) 
			{
				// An interrupt is logged, the interrupt flag is restored and the thread ends.
				Logger.getLogger(ReportingThread.class).error("Error occured in run method.", e);
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
