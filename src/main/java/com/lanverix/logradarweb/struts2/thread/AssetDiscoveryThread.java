/*
 * Coordinates network asset discovery through a lazily created singleton. init loads scheduler
 * settings from the DAO into static fields, schedules the next automated scan on a Timer when
 * booStopStart is set, and starts the on-the-spot detector thread. Every scan goes through
 * performDetection: it picks the IP list (the configured ip for "entire", the ipList field for
 * "part"), calls AssetDiscovery.scanIpList and saves the results. The static status and settings
 * fields are shared by the timer task, the detector threads and outside callers.
 * ScheduledDetectionTask calls initSchedule("continue") after each run, so the chain of runs
 * continues while booStopStart stays true.
 */
package com.lanverix.logradarweb.struts2.thread;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.AssetDiscoveryActionDAO;
import com.lanverix.logradarweb.struts2.util.AssetDiscovery;
import com.lanverix.logradarweb.struts2.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class AssetDiscoveryThread
{
	private AssetDiscoveryActionDAO assetDiscoveryDAO = new AssetDiscoveryActionDAO();
	private AssetDiscovery assetDiscovery = new AssetDiscovery();
	private static DateUtil dateUtil = new DateUtil();
	
	private static AssetDiscoveryThread instance = null;

	public static final String datetimeFormat = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Starts out as an unstarted Thread, so stopMonitor can interrupt it before anything else is
	 * assigned.
	 */
	public static Thread monitorThread = new Thread();
	public static Thread onTheSpotThread = null;
	
	//runs until interrupted, then performs a partial detection
	public Thread cmdPromptMonitor = null;
	
	/**
	 * Replaced on each scheduling, because a cancelled Timer cannot accept new tasks.
	 */
	public static Timer schedulerTimer = new Timer();	
	/**
	 * 24*60*60*1000 = 86,400,000 ms; the detector threads sleep this long between checks.
	 */
	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;//24 hour(days) in milliseconds
	/**
	 * 8*60*1000 = 480,000 ms, the time ProcessKiller waits before giving up on a process.
	 */
	private static final long PROCESS_TIMEOUT_MILLIS = 8 * 60 * 1000;//8 minutes in milliseconds between process monitor
	
	//this is for the DB settings  
	public static String schedulerType;
	public static String time;
	/**
	 * day and date are 0 when the settings hold blank strings; see loadSchedulerSettings.
	 */
	public static int day=0, date=0;
	public static String ip="", email="", status ="";
	public static String dhcpType="";
	public static int iMachineScan = 0;
	public static String lastRunDate = "";
	/**
	 * True when the settings' "running" value is "start"; it gates both scheduling and the
	 * scheduled task's work.
	 */
	public static boolean booStopStart =  false;
	public static  boolean onTheSpotThreadStop = false;
	/**
	 * Set by ProcessKiller: true while its wait is in progress, false once the 480,000 ms have
	 * passed.
	 */
	public boolean processRunning = true;
	/**
	 * Read by performDetection as the targets of a "part" scan.
	 */
	public ArrayList ipList;
	public ArrayList resultList;
	
	public static AssetDiscoveryThread getInstance()
	{
		// The first call creates the instance; later calls return that same object.
		if(instance == null)  
		{  
			instance = new AssetDiscoveryThread();  
			return instance;  
		}  
		return instance; 
	}
	
	
	public void init()
	{
		Logger.getLogger(AssetDiscoveryThread.class).debug("Asset Discovery Thread loaded.");
		
		try 
		{
			// "first" loads settings from the database; any other state reuses the static values
			// already loaded.
			initSchedule("first");
			startOnTheSpotThread();
		} 
		catch (Exception e) 
		{
			Logger.getLogger(AssetDiscoveryThread.class).error("Error occured in init method.", e);
		}
	}
	
	/**
	 * Loads the scheduler settings on the first call and schedules the next automated detection if it is running
	 * @param state
	 */
	private synchronized void initSchedule(String state)
	{
		// retrieve from settings table
		if("first".equals(state))
		{
			Hashtable schedulerInfo = assetDiscoveryDAO.getSchedulerInfo();
			loadSchedulerSettings(schedulerInfo);
		}
		
		if(booStopStart)
		{
			scheduleAutomatedDetection(schedulerType, time, day, date);
		}
	}
	
	/**
	 * Schedules next automated detection
	 * @param pScheduler
	 * @param pTime
	 * @param pDay
	 * @param pDate
	 */
	public synchronized void scheduleAutomatedDetection(String pScheduler, String pTime, int pDay, int pDate)
	{
		try 
		{
			// A null result still cancels the existing timer below without scheduling a new one,
			// so null ends automated scans until this method is called again.
			Date nextRunTime = assetDiscovery.getNextRunTime(pScheduler, pTime, pDay, pDate);
			
			if(schedulerTimer != null)
			{
				// Cancelling first ensures an older pending task cannot fire alongside the new
				// one.
				schedulerTimer.cancel();
			}
			
			if(nextRunTime != null)//no next run when null
			{
				schedulerTimer = new Timer();
				schedulerTimer.schedule(new ScheduledDetectionTask(nextRunTime), nextRunTime);
			}
		} 
		catch (Exception e) 
		{
			Logger.getLogger(AssetDiscoveryThread.class).error("Error occured when scheduling next automated discovery.", e);
		}
	}
	
	
	/**
	 * This method stops the timer.
	 */
	public void stopSchedule()
	{
		if(schedulerTimer != null)
		{
			schedulerTimer.cancel();
		}
	}
	
	
	private void loadSchedulerSettings(Hashtable schedulerInfo)
	{
		try 
		{
			schedulerType = (String) schedulerInfo.get("scheduler");
			time = (String) schedulerInfo.get("time");
			// Blank strings become 0, so "" gives 0 and "3" gives 3. A missing key makes toString
			// throw; the catch below then leaves that field and all later fields at their previous
			// values.
			day = Integer.parseInt(schedulerInfo.get("day").toString().equals("") ? "0" : schedulerInfo.get("day").toString());
			date = Integer.parseInt(schedulerInfo.get("date").toString().equals("") ? "0" : schedulerInfo.get("date").toString());
			ip = (String) schedulerInfo.get("configured_ip");
			status = (String) schedulerInfo.get("status");
			booStopStart = "start".equals(schedulerInfo.get("running").toString());
			lastRunDate = (String) schedulerInfo.get("last_run_date");
			dhcpType = (String) schedulerInfo.get("dhcp");
			email = (String) schedulerInfo.get("email");
		} 
		catch (Exception e) 
		{
			Logger.getLogger(AssetDiscoveryThread.class).error("Error occured when retrieving scheduler details.", e);
		}
	}
	
	private void startOnTheSpotThread()
	{
		// A new thread is created each time. Because OnTheSpotDetector loops only while it is the
		// current onTheSpotThread, reassigning the field makes the older thread leave its loop.
		onTheSpotThread = new Thread(new OnTheSpotDetector());
		onTheSpotThread.start();
	}
	
	
	private void detectOnTheSpot(String stype)
	{
		// The run time is recorded as dd-MM-yyyy HH:mm:ss, while the saved detection timestamp
		// uses yyyy-MM-dd HH:mm:ss.
		performDetection(stype, "onTheSpot", dateUtil.formatDate(new Date(), "dd-MM-yyyy HH:mm:ss")); 
		
		// Once a full scan finishes, a fresh detector thread is started so one keeps waiting for
		// the next request. Reassigning onTheSpotThread also ends the calling detector's loop.
		if (stype.equals("entire"))
		{
			startOnTheSpotThread();
		}
	}
	
	
	/**
	 * 
	 * @param stype
	 * Type of detection - entire or part
	 * 
	 * @param smethod
	 * On-the-spot or automated
	 * 
	 * @param siTime
	 * Time of the run, formatted dd-MM-yyyy HH:mm:ss
	 */
	private void performDetection(String stype, String smethod, String siTime) 
	{
		try 
		{
			ArrayList ipList = null;			
			String OSNMAP  = assetDiscovery.getOSNMAPCmd();
			
			//get the IP to be scanned
			if ("entire".equals(stype))
			{
				// Entire scans expand the configured ip setting into individual targets with
				// splitToList.
				ipList = assetDiscovery.splitToList(ip);
			}
			else
			{
				ipList = this.ipList;
			}
			
			Hashtable detectResult = assetDiscovery.scanIpList(ipList, OSNMAP, stype);
			
			ArrayList arrAllData = (ArrayList) detectResult.get("arrAllData");
			ArrayList arrNotFoundIP = (ArrayList) detectResult.get("arrNotFoundIP");
			
			// The entire-scan save runs only when scan data came back. Every other case, including
			// an entire scan with null data, goes to savePartScanResults.
			if (arrAllData != null && stype.equals("entire"))
			{
				ArrayList arrAllRangeIP= (ArrayList) detectResult.get("arrAllRangeIP");
				
				assetDiscovery.saveEntireScanResults(arrAllData, arrAllRangeIP, arrNotFoundIP, dateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"), smethod, siTime);
			}
			else
			{
				assetDiscovery.savePartScanResults(arrAllData, ipList, resultList);
			}
		}
		catch (Exception e)
		{
			
			Logger.getLogger(AssetDiscoveryThread.class).error("Error occured when detecting network.", e);
			
			// On failure the run is persisted as "Failed" with the current timestamp, and the scan
			// counters and flags are reset.
			status = "Failed";
			assetDiscoveryDAO.updateRunStatus(status, dateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			onTheSpotThreadStop = false;
			iMachineScan = 0;			 
		}
	}

	/**
	 * Starts the command prompt monitor thread 
	 */
	public void startCmdPromptMonitor()
	{
		cmdPromptMonitor = new Thread(new MonitorThread());
		cmdPromptMonitor.start();
	}
	
	/**
	 * Starts a process killer that destroys the process if it runs longer than 8 minutes
	 * 
	 * @param process
	 * @param cmdPromptMonitor
	 * @return the started process killer thread
	 */
	public Thread startProcessKiller(Process process, Thread cmdPromptMonitor)
	{
		// The returned thread can be interrupted to destroy the process at once; otherwise it
		// destroys the process after 480,000 ms.
		Thread pkThread = new Thread(new ProcessKiller(process));
		pkThread.start();
		
		return pkThread;
	}
	
	
	/**
	 * Waits for 8 minutes before processRunning becomes false
	 * 
	 * @param cmdPromptMonitor 
	 * @return the started timeout thread
	 */
	public Thread startProcessTimeout(Thread cmdPromptMonitor)
	{
		// With no process attached, the thread only sets processRunning to true, then to false
		// after 480,000 ms.
		Thread pkThread = new Thread(new ProcessKiller());
		pkThread.start();
		
		return pkThread;
	}
	
	
	/**
	 * Interrupts the thread parameter
	 * @param thread
	 */
	public void interruptMonitor(Thread thread)
	{
		thread.interrupt();
		
		Logger.getLogger(AssetDiscoveryThread.class).debug("Thread MonitorCmdPrompt interrupted");
	}
	
	
	/**
	 * Interrupts the monitor thread 
	 */
	public static void stopMonitor()
	{
		monitorThread.interrupt();
		
		Logger.getLogger(AssetDiscoveryThread.class).debug("Servlet MonitorCmdPrompt interrupted");
	}
	
	
	/**
	 * 
	 * Kills the process if it takes more than 8 minutes
	 *
	 */
	class ProcessKiller extends Thread
	{
		private Process process;
		
		public ProcessKiller() {}
		
		public ProcessKiller(Process process)
		{
			this.process = process; 
		}
		
		/**
		 * Sleeps for 8 minutes, then marks the process as no longer running and destroys it
		 */
		@Override
		public void run()
		{
			try
			{
				// When interrupted, control jumps to the catch, so processRunning stays true in
				// that case.
				processRunning = true;
				sleep(PROCESS_TIMEOUT_MILLIS);
				processRunning = false;
				
				if(process != null)
				{
					process.destroy();
				}
			}
			catch (InterruptedException e)
			{
				if(process != null)
				{
					process.destroy();
				}
				
				Logger.getLogger(AssetDiscoveryThread.class).debug("Process killed");
			}
		}
	}
	
	
	
	/**
	 * Sleeps while it is the current monitor; performs a partial detection when interrupted
	 *
	 */
	class MonitorThread extends Thread
	{
		
		@Override
		public void run()
		{
			try
			{
				Thread thisThread = Thread.currentThread();
				
				// Loops only while this thread is still the current cmdPromptMonitor. An interrupt
				// breaks out of the sleep into the catch, which runs a partial detection.
				while(cmdPromptMonitor == thisThread)
				{
					Logger.getLogger(AssetDiscoveryThread.class).debug(thisThread.getName() + " is running");
					
					// sleep is static, so this sleeps the running thread whatever object it is
					// called through.
					cmdPromptMonitor.sleep(ONE_DAY_MILLIS);
				}
			}
			catch(Exception e)
			{
				Logger.getLogger(AssetDiscoveryThread.class).debug("InterruptedException");
				detectOnTheSpot("part");
			}
		}
	}
	
	class OnTheSpotDetector extends Thread
	{
		public OnTheSpotDetector()
		{
			
		}
		@Override
		public void run()
		{
			try
			{
				Thread thisThread = Thread.currentThread();
				
				while (onTheSpotThread == thisThread)
				{
					// An "In Progress" status starts a full scan immediately; otherwise the thread
					// waits a day, or until it is interrupted.
					if (status.equals("In Progress"))
					{
						detectOnTheSpot("entire");
					}
					else
					{
						// Static sleep again; an interrupt here is what triggers the full scan in
						// the catch below.
						onTheSpotThread.sleep(ONE_DAY_MILLIS);
					}
				}
			}
			catch (InterruptedException e)
			{
				Logger.getLogger(AssetDiscoveryThread.class).debug("OnTheSpotDetectNetwork >>>>> InterruptedException");
				
				detectOnTheSpot("entire");
				
			}
		}
	}
	
	
	/**
	 * Schedules next detection
	 *
	 */
	class ScheduledDetectionTask extends TimerTask
	{
		private String dateString = "";
		
		public ScheduledDetectionTask(Date runDate)
		{
			// The scheduled time is formatted once, when the task is created, and passed on as the
			// run time of the scan.
			dateString = dateUtil.formatDate(runDate, "dd-MM-yyyy HH:mm:ss");
		}
		
		/**
		 * Performs automated detection (i.e. those set by the scheduler) 
		 */
		@Override
		public void run()
		{
			// Runs only when a status is known and scheduling is on. A scan already "In Progress"
			// is not started twice, but the next run is still scheduled.
			if (status != null)
			{
				if(booStopStart)
				{
					if(!status.equals("In Progress"))
					{
						status = "In Progress";
						performDetection("entire", "schedule", dateString);
					}
					
					// Schedules the next run from the current static settings, which keeps the
					// chain going. When booStopStart is false the chain stops here.
					initSchedule("continue");
				}
			}
		}
	}
	
}//end of class
