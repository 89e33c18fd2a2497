/*
 * Runs the application's startup work once, when the servlet container initialises this servlet.
 * It first runs one-time tasks: resuming pending forensics, resetting report data limits,
 * compiling templates and copying web properties into Constants. It then starts the background
 * workers and the daily monitoring timer. The order matters because ReportingThread reads
 * Constants.ACTIVE_RPT_TABLE_COUNT and RPT_TABLE_LIFE_SPAN, so property overrides must be in place
 * before it starts. Each phase catches its own exceptions, so a failed one-time task still lets
 * the threads start.
 */
package com.lanverix.logradarweb.struts2.servlet;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.constant.Constants;
import com.lanverix.logradarweb.struts2.dao.SettingsActionDAO;
import com.lanverix.logradarweb.struts2.manager.ForensicManager;
import com.lanverix.logradarweb.struts2.manager.ReportingManager;
import com.lanverix.logradarweb.struts2.thread.AssetDiscoveryThread;
import com.lanverix.logradarweb.struts2.thread.LRMonitoringThread;
import com.lanverix.logradarweb.struts2.thread.ReportingThread;
import com.lanverix.logradarweb.struts2.thread.SchRptEngine;
import com.lanverix.logradarweb.struts2.thread.UnhandledLogsThread;
import com.lanverix.util.fileio.PropertiesHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class LRInitServlet extends HttpServlet{

    /**
     * Holds the Timer that runs LRMonitoringThread daily; it is public and static so other code
     * can reach and cancel it.
     */
    public static Timer schedulerTimer;
	public void init() throws ServletException 
	{
		// Must run before startAllThreads so the values loaded into Constants are already set when
		// the worker threads first read them.
		runOneTimeTasks();
		startAllThreads();
	}
	
	
	/**
	 * Contains methods to run on startup.
	 * This happens at each startup of web application
	 */
	private void runOneTimeTasks()
	{
		ReportingManager repMgr =  new ReportingManager();
		// The one-time steps share one try, so an exception in an earlier step skips the later
		// ones; loadWebProperties has its own try so it still runs.
		try 
		{
			ForensicManager frMgr = new ForensicManager();
			frMgr.resumePendingForensics();
			
			repMgr.resetDataLimits();
			repMgr.compileTemplates();
		} 
		catch (Exception e) 
		{
			Logger.getLogger(LRInitServlet.class).error("Exception occurred when running one time only task.", e);
		}
		try 
		{
			loadWebProperties();
		} 
		catch (Exception e) 
		{
			Logger.getLogger(LRInitServlet.class).error("Exception occurred when running one time only task.", e);
		}
	}
	
	/**
	 * Starts all threads upon initialization of the application 
	 */
	private void startAllThreads()
	{
		// Workers start in sequence inside one try; an exception while starting one means the
		// workers after it are never started.
		try 
		{
			SchRptEngine schRptEngine = new SchRptEngine();
			schRptEngine.start();
			Logger.getLogger(LRInitServlet.class).info("SchRptEngine started");
			
			UnhandledLogsThread ulThread = new UnhandledLogsThread();
			ulThread.start();
			Logger.getLogger(LRInitServlet.class).info("UnhandledLogsThread started");
			
			AssetDiscoveryThread adt = AssetDiscoveryThread.getInstance();
			adt.init();
			Logger.getLogger(LRInitServlet.class).info("AssetDiscoveryThread started");
			
			//starts at 2 a.m. then repeats after 24 hours
			schedulerTimer = new Timer();
			// The period is 24*60*60*1000 = 86,400,000 ms. Timer.schedule with a period is
			// fixed-delay, so a late or long run pushes the following runs later.
			schedulerTimer.schedule(new LRMonitoringThread(), nextMonitorRunDate(), 24*60*60*1000);
			Logger.getLogger(LRInitServlet.class).info("LRMonitoringThread scheduled daily at 2 a.m.");
			
			ReportingThread repThread = new ReportingThread();
			repThread.start();
			Logger.getLogger(LRInitServlet.class).info("ReportingThread started");
		}
		catch(Exception e)
		{
			Logger.getLogger(LRInitServlet.class).error("Exception occurred in method startAllThreads.", e); 
		}
	}
	
	
	/**
	 * This method gets the next date to run the Monitoring timer task. Always returns 2 a.m. of the next day
	 * 
	 * @return Date
	 */
	private Date nextMonitorRunDate()
	{
		try 
		{
			Calendar calendar = Calendar.getInstance();
			// Adds a day before setting the hour, so the result is always tomorrow: called at
			// 01:00 on the 5th it returns 02:00 on the 6th, not 02:00 on the 5th. Milliseconds are
			// not cleared, so the time is 02:00:00 plus the current millisecond.
			calendar.add(Calendar.DATE, 1);//move to next day
			calendar.set(Calendar.HOUR_OF_DAY, 2);//set hour to 2am of next day
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			
			return calendar.getTime();
		} 
		catch (Exception e) 
		{
			Logger.getLogger(LRMonitoringThread.class).error("Exception occurred when getting next run date for LR Monitoring Thread.", e);
		}
		
		return null;
	}
	
	
	/**
	 * Load web properties here 
	 */
	private void loadWebProperties()
	{
		PropertiesHandler props = new PropertiesHandler("web.properties");
		
		// Each key overrides its Constants field only when present and non-empty; otherwise the
		// default stays. A non-numeric value makes parseInt throw, which is caught in
		// runOneTimeTasks and skips every assignment after it.
		if(props.getValue("report_generation_wait_time") != null && !"".equals(props.getValue("report_generation_wait_time")))
		{
			Constants.REPORT_GENERATION_WAIT_TIME = Integer.parseInt(props.getValue("report_generation_wait_time"));
		}
		
		if(props.getValue("report_export_wait_time") != null && !"".equals(props.getValue("report_export_wait_time")))
		{
			Constants.REPORT_EXPORT_WAIT_TIME = Integer.parseInt(props.getValue("report_export_wait_time"));
		}
		
		if(props.getValue("max_automated_rpt_thread_count") != null && !"".equals(props.getValue("max_automated_rpt_thread_count")))
		{
			Constants.MAX_AUTOMATED_REPORT_THREAD_COUNT = Integer.parseInt(props.getValue("max_automated_rpt_thread_count"));
		}
		
		if(props.getValue("active_rpt_table_count") != null && !"".equals(props.getValue("active_rpt_table_count")))
		{
			Constants.ACTIVE_RPT_TABLE_COUNT = Integer.parseInt(props.getValue("active_rpt_table_count"));
		}
		
		if(props.getValue("rpt_table_life_span") != null && !"".equals(props.getValue("rpt_table_life_span")))
		{
			Constants.RPT_TABLE_LIFE_SPAN = Integer.parseInt(props.getValue("rpt_table_life_span"));
		}
		
		if(props.getValue("branch_data_house_keeping") != null && !"".equals(props.getValue("branch_data_house_keeping")))
		{
			Constants.BRANCH_DATA_HOUSE_KEEPING = Integer.parseInt(props.getValue("branch_data_house_keeping"));
		}
		
		if(props.getValue("branch_data_root") != null && !"".equals(props.getValue("branch_data_root")))
		{
			Constants.BRANCH_DATA_ROOT = props.getValue("branch_data_root");
		}		
		
		// Unlike the properties above, this value comes from the settings table through
		// SettingsActionDAO, is read every time, and is parsed as an int.
		Constants.TIMEOUT_LENGTH = Integer.parseInt(new SettingsActionDAO().getSettingValue(6));
	}

}
