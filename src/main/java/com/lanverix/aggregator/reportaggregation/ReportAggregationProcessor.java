/*
 * Drives report aggregation for one date and time key: it routes parsed log records to named
 * aggregation groups, flushes them periodically, and manages the .rpt files the groups leave under
 * a per-date folder. Callers run initialize first, since it resets the log count and sets the
 * output path that later file steps read. initializeGroups then finds the newest time key whose
 * report files are complete and starts each group with it. processLog feeds records; end flushes
 * and cancels every group and then deletes the files of that previous complete key, while rollback
 * deletes the current time key's files instead. Groups and group keys come from the shared
 * ReportAggregationConstant container.
 */
package com.lanverix.aggregator.reportaggregation;

import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.constant.aggregator.LogTypeDefinition;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.comparator.DescMapEntryComparator;
import com.lanverix.util.fileio.filenamefilter.EndWithFilenameFilter;
import com.lanverix.util.fileio.filenamefilter.KeywordFilenameFilter;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ReportAggregationProcessor {
	private ReportAggregationConstant constant = null;
    private ReportAggregationContainer container = null;    
    /**
     * Number of processed records between periodic flushes; processLog takes the remainder by it,
     * so a zero value throws ArithmeticException on every call.
     */
    private int flushInterval = 0;
    /**
     * Passed unchanged to each group's flushIfFull.
     */
    private int flushType = 0;
    /**
     * Records seen since the last initialize, including ones whose aggregation failed.
     */
    private int logCount = 0;
    private String dateKey = null;
    private String timeKey = null;
    private String aggregatedPath = null;
    /**
     * Newest time key whose report files were complete for every group when initializeGroups ran,
     * or null; cleanup deletes the files carrying it.
     */
    private String previousTimeKey;
    
    private ReportAggregationProcessor() {}
    
    /**
     * Loads the shared constant holder and its container once; groups are looked up from that
     * container on every later call.
     */
    public ReportAggregationProcessor(int flushInterval, int flushType) {
    	this.flushInterval = flushInterval;
    	this.flushType = flushType;
    	initConstants();
    }

    /**
     * Must run before initializeGroups, rollback and end, which build file paths from
     * aggregatedPath; dateKey needs at least eight characters for buildDatePath.
     */
    public void initialize(String dateKey, String timeKey) {    	
    	Logger.getLogger( ReportAggregationProcessor.class ).debug("Initializing with datekey:" + dateKey + " timekey:" + timeKey);    	
    	logCount = 0;
    	this.dateKey = dateKey;
    	this.timeKey = timeKey;
    	aggregatedPath = buildOutputPath(dateKey);
    }
    
    /**
     * The dateKey and timeKey given here are only passed to the groups; the previous key is
     * searched in the folder set by the last initialize, not by this dateKey.
     */
    public void initializeGroups(String dateKey, String timeKey) {
    	previousTimeKey = findPreviousTimeKey(); 
    	Logger.getLogger( ReportAggregationProcessor.class ).debug("Initializing aggregating group for datekey:" + dateKey + " timekey:" + timeKey + " with the previous completed timekey: " + previousTimeKey);
    	ReportAggregationGroup[] groups = container.getAllGroup();
		for(int i = 0; i < groups.length; i++)
			groups[i].begin(dateKey, timeKey, previousTimeKey);
    }
   
    /**
     * Calls finish on each group in container order, with no flush or file work here.
     */
    public void begin() throws Exception{
    	Logger.getLogger( ReportAggregationProcessor.class ).debug("Begining execution");
    	ReportAggregationGroup[] groups = container.getAllGroup();
		for(int i = 0; i < groups.length; i++)
       		groups[i].finish();                    
    }
    
    /**
     * Counts the record before aggregating, so a failed record still advances the flush schedule;
     * an unknown group name or aggregation error is logged and swallowed, while flush failures
     * propagate. With flushInterval 100, the 100th, 200th and later calls run flushIfFull on every
     * group.
     */
    public void processLog(String groupName, String[] log) throws Exception{    	
        logCount++;
        
        try{            
        	ReportAggregationGroup group = container.getGroup(groupName);
        	group.aggregate(log);                             
        }catch(Exception ex){
        	Logger.getLogger( ReportAggregationProcessor.class ).error("[Exception] ReportAggregationProcessor: Failed to process log.", ex);
        }     
        
    	if(logCount != 0 && logCount % flushInterval == 0){
    		flushGroups(flushType);
        } 
    }
    
    /**
     * Order matters: groups flush before they are cancelled, and old files are removed only after
     * that. Any failure is logged and rethrown, so cleanup is skipped when flushing or cancelling
     * fails.
     */
    public void end() throws Exception{
    	Logger.getLogger( ReportAggregationProcessor.class ).debug("Ending execution");
    	try{
    		finishGroups();
    		
    		ReportAggregationGroup[] groups = container.getAllGroup();
    		for(int i = 0; i < groups.length; i++)
           		groups[i].cancel();
    		
    		cleanup();       		    		    		    		
    	}catch(Exception ex){      
    		Logger.getLogger( ReportAggregationProcessor.class ).error("[Exception] ReportAggregationProcessor: Failed to end process. ", ex);
    		throw ex;
    	}
    }
    
    /**
     * Deletes every file whose name contains "_<timeKey>." in each registered group folder of the
     * current date path, stopping at the first group where a file cannot be removed; timeKey
     * "1300" matches "sales_summary_1300.rpt". Returns true only when at least one group folder
     * exists and every folder's matching files were deleted; with no group folders it returns
     * false, and exceptions are logged and turned into false.
     */
    public boolean rollback(){    	
    	Logger.getLogger( ReportAggregationProcessor.class ).debug("Rolling back");
        boolean success = false;                
        try{
            // use all groups from registry
            String[] allGroupKey = constant.getReportAggregationContainer().getAllGroupKey();
            
            String groupPath = null;
            String[] fileList = null;
            File group = null;
            String FILE_SUFFIX = "_" + timeKey +".";
                                            
            for(int i=0; i<allGroupKey.length; i++){            	
        		groupPath = aggregatedPath + allGroupKey[i] + File.separator;            	
            	group = new File(groupPath);                	
        		if(group.isDirectory()){        			
        			fileList = group.list(new KeywordFilenameFilter(FILE_SUFFIX));
        			success = removeFiles(groupPath, fileList);
        			if(success != true)
        				return success;                    		            		
        		}        		
            }                                        
        }catch(Exception e){
        	Logger.getLogger( ReportAggregationProcessor.class ).error("Rollback failed", e);
        	success = false;
        }               
        
		return success; 
    }
    
    private void initConstants() {
    	constant = ReportAggregationConstant.getInstance();
    	container = ReportAggregationConstant.getInstance().getReportAggregationContainer();
    }
    
    /**
     * Lists .rpt files in the event log type's folder, turns their names into time keys, and walks
     * them in the order DescMapEntryComparator gives. It returns the first key for which every
     * group has its full set of files, and null if the folder is missing or empty or no key is
     * complete.
     */
    private String findPreviousTimeKey()
    {
    	String EVENT_LOG_TYPE_KEY = "event";
    	String FILE_FILTER = ".rpt";
    	String[] files = new File(aggregatedPath + LogTypeDefinition.getLogTypeFolderName(EVENT_LOG_TYPE_KEY)).list(new EndWithFilenameFilter(FILE_FILTER));    	    	
    	if(files != null && files.length > 0){
    		Map.Entry[] entries = sortEntries(files);          
    		boolean completed = false;
    		String completedTimeKey = null;
    		for(int i = 0; i < entries.length; i++){    			    				
    			completed = isTimeKeyCompleted(aggregatedPath, (String)entries[i].getKey());
    			Logger.getLogger( ReportAggregationProcessor.class ).debug("Sorted : " + entries[i].getKey() + " | " + entries[i].getValue() + " Completed:"+completed);    			
    			if(completed){    				
    				completedTimeKey = (String)entries[i].getKey();
    				break;
    			}    			
    		}        		
    		// null when no completed one is found, as when there is no report file at all
    		return completedTimeKey;
    	}    	
    	
    	return null;
    }
    
    /**
     * Uses the unconditional flush, unlike the flushIfFull used during processing.
     */
    private void finishGroups() throws Exception{
    	ReportAggregationGroup[] groups = container.getAllGroup();
		for(int i = 0; i < groups.length; i++)
       		groups[i].flush();                    
    }
    
    private void flushGroups(int flushType) throws Exception{
    	ReportAggregationGroup[] groups = container.getAllGroup();
		for(int i = 0; i < groups.length; i++)
       		groups[i].flushIfFull(flushType);                    
    }
    
    /**
     * Each file gets up to FILE_REMOVAL_RETRY_LIMIT delete attempts; the first file still present
     * after that ends the loop with false, leaving later files untouched. An empty list returns
     * true.
     */
    private boolean removeFiles(String path, String[] fileList){
    	int retry = AggregationConstant.FILE_REMOVAL_RETRY_LIMIT;
    	File file = null;
    	boolean success = true;
    	for(int k=0; k < fileList.length; k++){
    		/* Try to remove files. */
    		for(int j=0; j<retry; j++){
    			file = new File(path + fileList[k]);
    			success = file.delete();
    			
    			if(success == true){
    				break;
    			}
    		}
    		/* If failed, return false */
    		if(success == false){    			
    			Logger.getLogger( ReportAggregationProcessor.class ).error("Failed to remove file: " + path + fileList[k]);
    			return success;
    		}
    	}
    	return success;
    }
    
    /**
     * Failures here are only logged, so end still completes once the groups have been flushed and
     * cancelled.
     */
    private void cleanup(){
    	Logger.getLogger( ReportAggregationProcessor.class ).debug("Cleaning up");
    	try{
    		removeCompletedFiles(aggregatedPath);
    	}catch(Exception ex){
    		Logger.getLogger( ReportAggregationProcessor.class ).error("Failed to cleanup previous files", ex);
    	}
    }
    
    /**
     * Deletes, in each registered group folder, the files ending in "_<previousTimeKey>.rpt";
     * delete results are ignored, so a file that stays is not reported.
     */
    private void removeCompletedFiles(String path){
    	Logger.getLogger( ReportAggregationProcessor.class ).debug("Removing completed file at: "+ path + " with previous time key " +previousTimeKey);
    	File group = null;
    	String[] groupFiles = null;
    	String PENDING_FILE_FILTER = "_" + previousTimeKey +".rpt";
    	String[] groupKeys = constant.getReportAggregationContainer().getAllGroupKey();                
    	for(int i=0; i<groupKeys.length; i++){
    		group = new File(path + groupKeys[i]);            		
    		if(group.isDirectory()){
    			groupFiles = group.list(new EndWithFilenameFilter(PENDING_FILE_FILTER));
    			for(int j=0; j<groupFiles.length; j++){            				    				
    				new File(path + groupKeys[i] + File.separator + groupFiles[j]).delete();
    			}
    		}
    	}     	
    }
    
    /**
     * A time key counts as complete when each group folder holds exactly as many "_<timeKey>.rpt"
     * files as the group's size; for example, a group of size 3 with only 2 such files makes it
     * incomplete. With no groups registered, every key is complete.
     */
    private boolean isTimeKeyCompleted(String path, String timeKey){
    	boolean completed = true;
    	int completedFileCount = 0;
    	
    	String groupKey = null;
    	ReportAggregationGroup group = null;    	    	
    	
    	String[] allGroupKey = container.getAllGroupKey();
    	for(int j=0; j<allGroupKey.length; j++){
    		groupKey = allGroupKey[j];
    		group = container.getGroup(groupKey);
    		completedFileCount = countCompletedFiles(path + groupKey, timeKey);
    		if(completedFileCount != group.size()){
    			completed = false;
    			break;
    		}
    	}
    	
    	return completed;
    }
    
    /**
     * Missing folders and failed listings count as zero files.
     */
    private int countCompletedFiles(String path, String timeKey){
    	int fileCount = 0;
    	String FILE_FILTER = "_"+timeKey+".rpt";
    	File folder = new File(path);
    	if(folder.isDirectory()){
    		String[] files = folder.list(new EndWithFilenameFilter(FILE_FILTER));
    		if(files != null)
    			fileCount = files.length;	    				    		
    	}
    	return fileCount;
    }
    
    /**
     * Maps each file's time key to the name part before it; files sharing a time key collapse to
     * one entry, with the last one listed winning. Returns null only if no files were given.
     */
    private Map.Entry[] sortEntries(String[] files){
    	Map.Entry[] sortedEntries = null;
    	Hashtable hashtable = new Hashtable();
    	Set entrySet = null;
    	String[] fileInfo = null;
    	for(int i = 0; i < files.length; i++){        		
    		fileInfo = parseFileName(files[i]);
    		hashtable.put(fileInfo[1], fileInfo[0]);
    	}
    	
    	if(hashtable.size() > 0){
    		entrySet = hashtable.entrySet();        	        	
        	sortedEntries = (Map.Entry[])entrySet.toArray(new Map.Entry[entrySet.size()]);            	
        	Arrays.sort(sortedEntries, new DescMapEntryComparator());
    	}
    	
    	return sortedEntries;
    }
    
    /**
     * Takes the last two underscore-separated parts: "sales_summary_1300.rpt" gives {"summary",
     * "1300"}, with the time key cut at its first dot. A name with no underscore, or with no dot
     * in its last part, throws.
     */
    private String[] parseFileName(String fileName){
    	String[] parsedFileName = new String[2]; 
    	String[] parts = fileName.split("_");
    	parsedFileName[0] = parts[parts.length-2];
    	parsedFileName[1] = parts[parts.length-1];
    	parsedFileName[1] = parsedFileName[1].substring(0, parsedFileName[1].indexOf("."));
    	return parsedFileName;
    }
    
    /**
     * Splits the first eight characters into three nested folders, so "ABCDEFGH" becomes
     * "ABCD/EF/GH/" with the platform separator; shorter keys throw.
     */
    private String buildDatePath (String datekey){
    	
    	String year,month,day;
    	StringBuffer buffer = new StringBuffer();
    	year = datekey.substring(0, 4);
    	month = datekey.substring(4, 6);
    	day = datekey.substring(6, 8);
    	
    	buffer.append(year).append(File.separator);
    	buffer.append(month).append(File.separator);
    	buffer.append(day).append(File.separator);
    	
    	return buffer.toString();
    }
    
        
    /**
     * The result ends with a separator, so group keys and folder names are appended to it
     * directly.
     */
    private String buildOutputPath (String datekey){	    	
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(AggregationConstant.AGGREGATED_REPORT_FILE_PATH);
    	buffer.append(File.separator);
    	buffer.append(buildDatePath(datekey));    	
    	return buffer.toString();
    }
    
}
