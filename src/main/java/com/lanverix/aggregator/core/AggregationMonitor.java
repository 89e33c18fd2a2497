/*
 * Runs the aggregation cycle over normalized syslog files. A timer fires HalfHourTask every half
 * hour; the task removes finished ticket groups, waits for the current half-hour file, then calls
 * runAggregation. runAggregation lists the files outside the current half hour and turns new ones
 * into pending tickets, one per file and aggregator abbreviation, through TicketManager. It then
 * runs the AggregationProcessor, repeating while non-failed ticket groups remain. getInstance
 * builds the single instance only after settings are loaded into AggregationConstant and the
 * database pool is opened, and shutdown cancels the timer and deregisters the pool drivers.
 */
package com.lanverix.aggregator.core;

import com.lanverix.aggregator.dao.SyslogDAO;
import com.lanverix.aggregator.data.DeviceData;
import com.lanverix.aggregator.ticket.Ticket;
import com.lanverix.aggregator.ticket.TicketGroup;
import com.lanverix.aggregator.ticket.TicketManager;
import com.lanverix.aggregator.util.SyslogFileUtil;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.repository.pool.LR_Driver;
import com.lanverix.util.fileio.PropertiesHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AggregationMonitor {
	/**
	 * Created on the first call to getAddedDevices and reused after that.
	 */
	private transient SyslogDAO syslogDao = null; 
	private static AggregationMonitor instance = null;
	private AggregationProcessor processor = null;
	private TicketManager ticketManager = null;
	/**
	 * Becomes true only when loading the properties and creating the pool both succeed; otherwise
	 * getInstance discards the instance.
	 */
	private boolean initialized = false;
	
	public static final int MODE_NORMAL = 0;
	public static final int MODE_REAGGREGATE = 1;

	private int mode;
	
	private File normalizedSyslogFolder;
	/**
	 * A minute-precision stamp with the date and the time joined by an underscore, matching the
	 * stamp used in syslog file names.
	 */
	private static final String DATE_PATTERN = "yyyyMMdd_HHmm";
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
	/**
	 * Start of the half hour that contains the moment of the last updateHalfHourWindow call;
	 * seconds are carried over, but dateFormat shows only minutes, so file-name matching ignores
	 * them.
	 */
	private Date halfHourStart;
	private Timer timer;
	/**
	 * One hour before halfHourStart; a ticket group whose name sorts before this stamp may have
	 * its folder deleted.
	 */
	private Date windowStart;
	/**
	 * Set by updateHalfHourWindow and used as the delay when the first HalfHourTask reschedules
	 * the timer.
	 */
	private int minutesToNextHalfHour;

	/**
	 * Static, so once the first task has realigned the timer it stays false for any later instance
	 * in the same JVM.
	 */
	private static boolean firstRun = true;

	private AggregationMonitor(){
		init();
	}
	
	/**
	 * Returns null when init failed; the failed instance is not cached, so a later call tries
	 * init again.
	 */
	public static AggregationMonitor getInstance(){
		if(instance == null){
			instance = new AggregationMonitor();
			if(!instance.initialized){
				instance = null;
				return null;
			}
		}
		return instance;
	}
	
	private void init(){
		try{
			// Properties must load first, because initDatabasePool reads the pool size, host and
			// port that loadProperties stores in AggregationConstant; with &&, a properties
			// failure skips creating the pool.
			if(loadProperties()
					&& initDatabasePool()){
				initialized = true;
				processor = new AggregationProcessor();
				ticketManager = TicketManager.getInstance();
				// NORMALIZED_SYSLOG_FILE_PATH is not among the values loadProperties overrides, so
				// the folder comes from AggregationConstant unchanged.
				normalizedSyslogFolder = new File(AggregationConstant.NORMALIZED_SYSLOG_FILE_PATH);
			}else
				initialized = false;
		}catch(Exception ex){
			// Also catches a failure in the processor or ticket manager after initialized was set
			// to true above, resetting the flag.
			initialized = false;
			Logger.getLogger(AggregationMonitor.class).error("Exception occurred when initializing Aggregation Monitor.", ex);
		}
	}
	
	/**
	 * The loop ends only when getTicketGroups returns null. Names seen again on later passes go
	 * through filterNewKeys inside queueFiles, so they do not get a second set of tickets.
	 */
	public void runAggregation(){
		do{
			/*
			 * 1. check input path for unprocessed files
			 * 2. if any, queue those files with tickets for processing
			 * 3. start processor
			 * 
			 * 4. check if there are any tickets left for processing
			 */
			String[] newEntries = listPendingFiles();
			queueFiles(newEntries);
			// Called on every pass, even when newEntries is null and nothing new was queued.
			processor.run();

		}while(getTicketGroups() != null);
	}

	/*
	 * <pre>Lists the files of the normalized syslog folder, skipping those whose
	 * name contains the start of the current half hour (for example 20120712_1130
	 * when the current time is 20120712_1148).</pre>
	 */
	private String[] listPendingFiles(){

		// Recomputed on every call, so the excluded stamp follows the clock across repeated passes
		// of runAggregation.
		updateHalfHourWindow();
		
		// listFiles returns null when the folder is missing or cannot be read, so that case is
		// handled the same as an empty folder.
		File[] files = normalizedSyslogFolder.listFiles();
		if(files != null
				&& files.length > 0){

			List<String> listFile = new ArrayList<String>();

			// Matching is a substring test, so any name that contains the stamp anywhere is
			// skipped.
			String excludedFilenamePart = dateFormat.format(halfHourStart);
			
			for(int i=0;i< files.length;i++){
				String filename = files[i].getName();
				if(filename.indexOf(excludedFilenamePart) == -1){
					listFile.add(filename);
				}
			}

			// Returns null rather than an empty array; queueFiles treats null as nothing to queue.
			if (listFile.size() == 0){
				return null;
			}
			
			return listFile.toArray(new String[listFile.size()]);
		}
		return null;
	}
	
	/**
	 * Worked example: at minute 17 the delay is 31 - 17 = 14 and the calendar moves back 17
	 * minutes to the full hour; at minute 48 the delay is 61 - 48 = 13 and it moves back 18
	 * minutes to the half hour. The extra minute makes the next run fall at :01 or :31.
	 */
	private void updateHalfHourWindow(){
		Calendar calendar = Calendar.getInstance();
		int minutes = calendar.get(Calendar.MINUTE);
		if (minutes < 30)
		{
			minutesToNextHalfHour = 31 - minutes;
			calendar.add(Calendar.MINUTE, 0 - minutes);
		}
		else
		{
			minutesToNextHalfHour = 61 - minutes;
			calendar.add(Calendar.MINUTE, 30 - minutes);
		}
		
		halfHourStart = calendar.getTime();		
	}
	
	/**
	 * For a half hour starting at 11:30, the window start is 10:30.
	 */
	private void updateWindowStart() throws Exception{
		// Covers a call made before any half-hour window has been computed.
		if (halfHourStart == null)
		{
			updateHalfHourWindow();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(halfHourStart);
		calendar.add(Calendar.MINUTE, -60);
		windowStart = calendar.getTime();
	}

	/**
	 * The first run comes one minute after start, then every 30 minutes; that first HalfHourTask
	 * replaces this timer with one aligned to the half-hour marks.
	 */
	public void startTimer(){
		timer = new Timer();
		timer.schedule(new HalfHourTask(), 60000, 1800000);
	}
	
	/**
	 * All runs execute on the Timer's single thread, so they never overlap; schedule uses a fixed
	 * delay, so a long runAggregation pushes the next run later.
	 */
	private class HalfHourTask extends TimerTask{
		/**
		 * Because sleepRound is pre-incremented, the loop stops when it reaches 12, giving at most
		 * 11 sleeps of 5 s, about 55 s in total.
		 */
		private static final int MAX_WAIT_ROUNDS = 12;

		@Override
		public void run(){
			
			int sleepRound = 0;
			
			Logger.getLogger(HalfHourTask.class).warn("Aggregation timer wakes up.");

			updateHalfHourWindow();
			
			File checkExists = new File(normalizedSyslogFolder, "syslog_" + dateFormat.format(halfHourStart) + ".log");
			Logger.getLogger(HalfHourTask.class).warn("current half hour folder is [" + checkExists.getAbsolutePath() + "]");

			// Cleanup comes before the wait and the aggregation, so it acts on the ticket states
			// left by the previous run.
			removeFinishedGroups();
			
			// wait up to MAX_WAIT_ROUNDS rounds of 5s for the current half hour file
			while (!checkExists.exists() && (++sleepRound  < MAX_WAIT_ROUNDS)){
				Logger.getLogger(HalfHourTask.class).warn("current half hour file not found, Aggregation timer will sleep for 5s.");
				try{
					Thread.sleep(5 * 1000);
				}catch(Exception e){
				}
			}
				
			// Runs whether or not the file appeared; the file's presence only shortens the wait,
			// and listPendingFiles still excludes the current half hour.
			runAggregation();
				
				
			// minutesToNextHalfHour holds the value from the last updateHalfHourWindow call, made
			// inside runAggregation, so the delay counts from after aggregation. For example, a
			// call at 11:48 gives 13 minutes, putting the next run at 12:01 and then every 30
			// minutes. Cancelling the timer from its own task lets the current run finish.
			if (firstRun){
				timer.cancel();
				timer = new Timer();
				timer.schedule(new HalfHourTask(), minutesToNextHalfHour * 60000, 1800000);
				firstRun = false;
			}
		}
	}
	
	/**
	 * A group counts as finished when none of its tickets is PENDING and none is IN_PROGRESS with
	 * a retry count below TICKET_RETRY_LIMIT. For example, with a limit of 3, an IN_PROGRESS
	 * ticket retried 3 times no longer holds its group.
	 */
	private void removeFinishedGroups(){
		TicketGroup[] ticketGroups = ticketManager.getAllTicketGroups();
		List<Ticket> tickets;
		boolean finished = true;
		if(ticketGroups != null){
			for(int i=0;i < ticketGroups.length; i++){
				tickets = ticketGroups[i].getTickets();
				finished = true;

				// a group is kept while a ticket has status 2 with retries left, or status 1
				for(int t=0;t < tickets.size(); t++){
					if(tickets.get(t).getStatus() == TicketManager.IN_PROGRESS)
					{
						if(tickets.get(t).getNumberOfRetry() < AggregationConstant.TICKET_RETRY_LIMIT)
						{
							finished = false;
							break;
						}
					}
					else if(tickets.get(t).getStatus() == TicketManager.PENDING)
					{
						finished = false;
						break;
					}
				}
				
				if(finished)
				{
					Logger.getLogger(AggregationMonitor.class).warn("Attempting to remove " + ticketGroups[i].getName());
					// A finished group is still kept if it is too recent; removeNormalizedFolder
					// makes that check.
					removeNormalizedFolder(ticketGroups[i]);
				}
			}
		}
	}
	
	public void shutdown(){
		// The timer is null if startTimer was never called; cancel stops future runs but not a
		// task already running.
		if(timer != null)
			timer.cancel();
		deregisterDrivers();
	}
	
	/**
	 * Each key overrides a static default in AggregationConstant only when it is present and not
	 * empty. A non-numeric value for an integer key throws NumberFormatException, which is caught
	 * below and makes init fail. Aggregator_Class_Name is split on commas without trimming and is
	 * not logged.
	 */
	private boolean loadProperties(){
		try{
			// aggregator.properties holds the aggregation settings; ssvr.properties holds the
			// database settings, which AggregationDaemon also reads for its connection check.
			PropertiesHandler propertiesHandler = new PropertiesHandler("aggregator.properties");
			PropertiesHandler dbPropertiesHandler = new PropertiesHandler("ssvr.properties");
			
			// DATABASE POOL SIZE
			if(dbPropertiesHandler.getValue("db_pool_size") != null
					&& !dbPropertiesHandler.getValue("db_pool_size").equals(""))
				AggregationConstant.DB_POOL_SIZE = Integer.parseInt(dbPropertiesHandler.getValue("db_pool_size").trim());
			Logger.getLogger(AggregationMonitor.class).info("DB Pool Size: " + AggregationConstant.DB_POOL_SIZE);
			
			// DATABASE HOST
			if(dbPropertiesHandler.getValue("db_host") != null
					&& !dbPropertiesHandler.getValue("db_host").equals(""))
				AggregationConstant.DB_HOST = dbPropertiesHandler.getValue("db_host").trim();
			Logger.getLogger(AggregationMonitor.class).info("DB Host: " + AggregationConstant.DB_HOST);
			
			// DATABASE PORT
			if(dbPropertiesHandler.getValue("db_port") != null
					&& !dbPropertiesHandler.getValue("db_port").equals(""))
				AggregationConstant.DB_PORT = dbPropertiesHandler.getValue("db_port").trim();
			Logger.getLogger(AggregationMonitor.class).info("DB Port: " + AggregationConstant.DB_PORT);
			
			
			// TICKET FILE NAME
			if(propertiesHandler.getValue("Ticket_File_Name") != null
					&& !propertiesHandler.getValue("Ticket_File_Name").equals(""))
				AggregationConstant.TICKET_FILE_NAME = propertiesHandler.getValue("Ticket_File_Name").trim();
			Logger.getLogger(AggregationMonitor.class).info("Ticket File Name: " + AggregationConstant.TICKET_FILE_NAME);			

			// TICKET RETRY LIMIT
			if(propertiesHandler.getValue("Ticket_Retry_Limit") != null
					&& !propertiesHandler.getValue("Ticket_Retry_Limit").equals(""))
				AggregationConstant.TICKET_RETRY_LIMIT = Integer.parseInt(propertiesHandler.getValue("Ticket_Retry_Limit").trim());
			Logger.getLogger(AggregationMonitor.class).info("Ticket Retry Limit: " + AggregationConstant.TICKET_RETRY_LIMIT);			

			// AGGREGATED SYSLOG FILE PATH
			if(propertiesHandler.getValue("Aggregated_Syslog_File_Path") != null
					&& !propertiesHandler.getValue("Aggregated_Syslog_File_Path").equals(""))
				AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH = propertiesHandler.getValue("Aggregated_Syslog_File_Path").trim();
			Logger.getLogger(AggregationMonitor.class).info("Aggregated Syslog File Path: " + AggregationConstant.AGGREGATED_SYSLOG_FILE_PATH);
			
			// AGGREGATED REPORT FILE PATH
			if(propertiesHandler.getValue("Aggregated_Report_File_Path") != null
					&& !propertiesHandler.getValue("Aggregated_Report_File_Path").equals(""))
				AggregationConstant.AGGREGATED_REPORT_FILE_PATH = propertiesHandler.getValue("Aggregated_Report_File_Path").trim();
			Logger.getLogger(AggregationMonitor.class).info("Aggregated Report File Path: " + AggregationConstant.AGGREGATED_REPORT_FILE_PATH);

			// AGGREGATORS
			if(propertiesHandler.getValue("Aggregator_Class_Name") != null
					&& !propertiesHandler.getValue("Aggregator_Class_Name").equals(""))
				AggregationConstant.AGGREGATOR_CLASS_NAME = propertiesHandler.getValue("Aggregator_Class_Name").split(",");
			
			// BATCH SIZE
			if(propertiesHandler.getValue("Number_Of_Log_Per_Batch") != null
					&& !propertiesHandler.getValue("Number_Of_Log_Per_Batch").equals(""))
				AggregationConstant.NUMBER_OF_LOG_PER_BATCH = Integer.parseInt(propertiesHandler.getValue("Number_Of_Log_Per_Batch").trim());
			Logger.getLogger(AggregationMonitor.class).info("Number Of Log Per Batch: " + AggregationConstant.NUMBER_OF_LOG_PER_BATCH);

			// AGGREGATOR WAIT TIME
			if(propertiesHandler.getValue("Wait_Time") != null
					&& !propertiesHandler.getValue("Wait_Time").equals(""))
				AggregationConstant.WAIT_TIME = Integer.parseInt(propertiesHandler.getValue("Wait_Time").trim());
			Logger.getLogger(AggregationMonitor.class).info("Wait Time: " + AggregationConstant.WAIT_TIME);

			// AGGREGATOR AUTO FLUSH TIME
			if(propertiesHandler.getValue("Interval_Flush") != null
					&& !propertiesHandler.getValue("Interval_Flush").equals(""))
				AggregationConstant.INTERVAL_FLUSH = Integer.parseInt(propertiesHandler.getValue("Interval_Flush").trim());
			Logger.getLogger(AggregationMonitor.class).info("Interval Flush: " + AggregationConstant.INTERVAL_FLUSH);

			// BUFFER SIZE
			if(propertiesHandler.getValue("Buffer_Size") != null
					&& !propertiesHandler.getValue("Buffer_Size").equals(""))
				AggregationConstant.BUFFER_SIZE = Integer.parseInt(propertiesHandler.getValue("Buffer_Size").trim());
			Logger.getLogger(AggregationMonitor.class).info("Buffer Size: " + AggregationConstant.BUFFER_SIZE);
			
			// DETAIL WRITER BUFFER SIZE
			if(propertiesHandler.getValue("Detail_Writer_Buffer") != null
					&& !propertiesHandler.getValue("Detail_Writer_Buffer").equals(""))
				AggregationConstant.DETAIL_WRITER_BUFFER = Integer.parseInt(propertiesHandler.getValue("Detail_Writer_Buffer").trim());
			Logger.getLogger(AggregationMonitor.class).info("Detail Writer Buffer: " + AggregationConstant.DETAIL_WRITER_BUFFER);
			
			// MAX DETAIL INDEX POINTER SET
			if(propertiesHandler.getValue("Max_Detail_Index_Pointer_Set") != null
					&& !propertiesHandler.getValue("Max_Detail_Index_Pointer_Set").equals(""))
				AggregationConstant.MAX_DETAIL_INDEX_POINTERS_SET = Integer.parseInt(propertiesHandler.getValue("Max_Detail_Index_Pointer_Set").trim());
			Logger.getLogger(AggregationMonitor.class).info("Max Detail Index Pointer Set: " + AggregationConstant.MAX_DETAIL_INDEX_POINTERS_SET);
			
			// INTERVAL FLUSH FOR DETAIL INDEX POINTER SET
			if(propertiesHandler.getValue("Interval_Flush_Detail_Index_Pointer_Set") != null
					&& !propertiesHandler.getValue("Interval_Flush_Detail_Index_Pointer_Set").equals(""))
				AggregationConstant.INTERVAL_FLUSH_DETAIL_INDEX_POINTERS_SET = Integer.parseInt(propertiesHandler.getValue("Interval_Flush_Detail_Index_Pointer_Set").trim());
			Logger.getLogger(AggregationMonitor.class).info("Interval Flush Detail Index Pointer Set: " + AggregationConstant.INTERVAL_FLUSH_DETAIL_INDEX_POINTERS_SET);
			
			// Reached only when every value present has parsed.
			return true;
		}catch(Exception ex){
			Logger.getLogger(AggregationMonitor.class).error("Exception occurred when reading properties file.", ex);
			return false;
		}
		
	}

	public TicketGroup[] getTicketGroups(){
		// runAggregation treats a null result as nothing left to process.
		return ticketManager.getNonFailedTicketGroups();
	}
	
	/**
	 * Removes all the group's tickets in one TicketManager call. Returns true only if every
	 * removal reported success, and false if an exception is thrown.
	 */
	public boolean removeTicketGroup(TicketGroup ticketGroup){
		Logger.getLogger(AggregationMonitor.class).debug("Removing ticket group: " + ticketGroup.getName());
		boolean status;
		boolean userCallStatus = true;
		
		try{
			Ticket[] tickets = toTicketArray(ticketGroup.getTickets());
			boolean[] ticketUpdated = ticketManager.executeActions(tickets, TicketManager.ACT_REMOVE);
			for(int i=0;i < ticketUpdated.length; i++){
				// An AND over all the flags, so an empty result array yields true.
				userCallStatus = userCallStatus && ticketUpdated[i];
				if(!ticketUpdated[i]){
					status = false;
				}
			}
			return userCallStatus;
		}catch(Exception ex){
			status = false;
		}
		
		return status;
	}

	public boolean submitTicket(Ticket ticket){
        // Stores the ticket's current fields through TicketManager as an update.
        return ticketManager.executeAction(ticket, TicketManager.ACT_UPDATE);
	}
	
	/**
	 * Returns true only when every ticket update succeeds; an exception gives false.
	 */
	public boolean submitTickets(Ticket[] tickets){
		boolean status;
		boolean userCallStatus = true;
		
		try{
			boolean[] ticketUpdated = ticketManager.executeActions(tickets, TicketManager.ACT_UPDATE);
			for(int i=0;i < ticketUpdated.length; i++){
				userCallStatus = userCallStatus && ticketUpdated[i];
				if(!ticketUpdated[i]){
					status = false;
				}
			}
			return userCallStatus;
		}catch(Exception ex){
			status = false;
		}
		
		return status;
	}
	
	public boolean updateTicketStatus(Ticket ticket, int newStatus){
		// The status changes in memory before submission, so the object keeps the new status even
		// if the update fails.
		ticket.setStatus(newStatus);
        return submitTicket(ticket);
	}
	
	// DEREGISTER DRIVERS (dbManager pool)
	private void deregisterDrivers(){
		LR_Driver.deRegisterDrivers();
	}
	
	private void queueFiles(String[] fileNames){
		// Only names not already known to TicketManager get tickets.
		if (fileNames != null){
			ticketManager.addTickets(buildTickets(ticketManager.filterNewKeys(fileNames)));			
		}
	}
	
	/**
	 * Deletes the group's folder and its tickets only when the group name sorts before
	 * syslog_<windowStart>.log. Because the stamp has fixed width, string order matches time
	 * order. For example, at 11:48 the window starts at 10:30, so a group stamped 1000 is removed
	 * while one stamped 1030 is kept.
	 */
	private boolean removeNormalizedFolder(TicketGroup ticketGroup)
	{
		try
		{
			updateWindowStart();
			String windowStartFolder = "syslog_" + dateFormat.format(windowStart) + ".log";
			Logger.getLogger(AggregationMonitor.class).warn("one and half hour [" + windowStartFolder + "]");
			if (ticketGroup.getName().compareTo(windowStartFolder) < 0)
			{
				// The group name is used directly as the entry name inside the normalized folder.
				File f = new File(normalizedSyslogFolder, ticketGroup.getName());
				Logger.getLogger(AggregationMonitor.class).warn("Removing [" + f.getCanonicalPath() + "]");
				SyslogFileUtil.removeFolders(new File[]{f});
				removeTicketGroup(ticketGroup);
			}
			else
			{
				Logger.getLogger(AggregationMonitor.class).warn("will not delete [" + ticketGroup.getName() + "] for now");
			}
		}
		catch(Exception ex)
		{
			Logger.getLogger(AggregationMonitor.class).error("Failed to remove normalized syslog file from folder: ", ex);
			return false;
		}
		// Also true when the group was kept for being too recent; false only when an exception was
		// thrown.
		return true;
	}
	
	/**
	 * Builds one PENDING ticket with zero retries for each pair of key and aggregator
	 * abbreviation, all stamped with the same creation time. For example, 2 files and 3
	 * aggregators give 6 tickets. If no abbreviations are returned, the result is an empty array.
	 */
	private Ticket[] buildTickets(String[] newKeys){

		Calendar calendar = Calendar.getInstance();
		String timestamp = dateFormat.format(calendar.getTime());
		Vector<Ticket> tickets = new Vector<Ticket>();
					
		String[] abbreviationNames = processor.getAggregatorAbbreviationNames();
		if(abbreviationNames != null){
			for(int i=0;i < newKeys.length; i++){
				for(int j=0;j < abbreviationNames.length; j++){
					tickets.add(new Ticket(newKeys[i], abbreviationNames[j], TicketManager.PENDING, timestamp, 0));
				}
			}
		}
		Ticket[] ticketArray = new Ticket[tickets.size()];
		tickets.toArray(ticketArray);
		return ticketArray;
	}

	private Ticket[] toTicketArray(List list){
		// The list is raw, so an element that is not a Ticket causes an ArrayStoreException.
		return (Ticket[])list.toArray(new Ticket[list.size()]);
	}

	// INITIALIZE POOL DRIVER FOR DATABASE CONNECTION
	private boolean initDatabasePool(){
		try{
			// The new LR_Driver is not stored; shutdown later releases the pool through the static
			// LR_Driver.deRegisterDrivers.
			new LR_Driver(AggregationConstant.DB_POOL_SIZE, 
					AggregationConstant.DB_HOST, 
					AggregationConstant.DB_PORT);
		}catch(Exception ex){
			Logger.getLogger(AggregationMonitor.class).error("Exception occurred when initializing database pool.", ex);
			return false;
		}
		return true;
	}

	public ArrayList<DeviceData> getAddedDevices(){
		ArrayList<DeviceData> devices = null;
		if(syslogDao == null){
			syslogDao = new SyslogDAO();
		}
		
		devices = syslogDao.getAddedDevices();
		return devices;
	}

	public int getIMode() {
		return mode;
	}

	public void setIMode(int mode) {
		this.mode = mode;
	}
}
