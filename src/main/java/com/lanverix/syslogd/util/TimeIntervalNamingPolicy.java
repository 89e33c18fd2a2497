/*
 * Derives file names and folder paths from time buckets. Minutes are rounded down to the start of
 * their interval within the hour. One overload returns "syslog_" names stepping backwards one
 * interval at a time. The other two fill a 13-slot array holding the date, the time, names with
 * four extensions, their full paths mainDir/yyyy/MM/dd/insId/name, the month folder and the day.
 * The current-time overload also creates the day folder when FilePathTracker does not report it.
 */
package com.lanverix.syslogd.util;

import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class is designed to get the time interval log names.
 */
public final class TimeIntervalNamingPolicy {    
    public static final String SUFFIX = SyslogdConstant.IN_PROGRESS_NORMALIZED_SYSLOG_FILE_EXTENSION;
    private static final String datePattern = "yyyyMMdd_HHmm";

    private TimeIntervalNamingPolicy() {      
    }

    /**
     * rounds the minute down to the start of its interval within the hour
     */
    public static int roundMinute(int min, int interval)       {
        // Scans the bucket starts 0, interval, 2*interval and so on. For minute 37 and interval 15
        // it checks 0, 15 and 30 and returns 30. Interval must be positive, or the loop never
        // ends. A minute of 60 or more matches no bucket and gives 0.
        int startMinute = 0;
        for(int i=0; i< 60 ; i+=interval) {
            if (min>=i && min<i+interval) {
                startMinute = i;
                break;
            }
        }
        return startMinute;
    }

    /**
     * gets the current name and the preceding ones, one per time interval
     */
    public static String[] getCurrentNames(int interval, int range, Calendar calendar) {
        // round the minute down to the start of the interval
        calendar.set(Calendar.MINUTE, roundMinute(calendar.get(Calendar.MINUTE), interval));
        // The caller's calendar is changed: its minute is rounded above and then stepped back on
        // each pass.
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        String[] fileNames = new String[range];
        String dataString = null;
        for(int i=0; i<range; i++) {
            dataString = dateFormat.format(calendar.getTime());
            // At 10:37 with interval 15 and range 3, the names end in _1030, _1015 and _1000, each
            // followed by SUFFIX.
            fileNames[i] = "syslog_"+dataString+SUFFIX;
            // The minute may go negative. A lenient calendar, the default, rolls this into the
            // previous hour, so 10:00 minus 15 is read as 09:45.
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - interval);           
        }   
        return fileNames;
    }
    
    /**
     * Slots: 0 is yyyyMMdd and 1 is HHmm. Slots 2, 4, 6 and 8 hold the .log, .zip, .ezip and .hs
     * names, and slots 3, 5, 7 and 9 their full paths. Slot 10 is insId, 11 is the month folder
     * and 12 is the day.
     */
    public static String[] getCurrentNames(String mainDir, String insId, int interval ) {    	
    	String[] fileNames = new String[13];
    	Calendar todayCalendar = Calendar.getInstance();
    	// The time is rounded to the interval start, so 10:37 with interval 15 gives the time part
    	// "1030".
    	todayCalendar.set(Calendar.MINUTE, roundMinute(todayCalendar.get(Calendar.MINUTE), interval));
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
        SimpleDateFormat dateFormat0 = new SimpleDateFormat("yyyyMMdd");
        String dataString = null;
        String dataString0 = null;
        dataString0 = dateFormat0.format(todayCalendar.getTime());
        dataString = dateFormat.format(todayCalendar.getTime());
        fileNames[0] = dataString0;		
		fileNames[1] = dataString;      
		fileNames[2] = dataString + ".log";
		fileNames[3] = buildFilePath(mainDir, constructDatePath(dateFormat0.format(todayCalendar.getTime())), insId,
				fileNames[2]);
		fileNames[4] = dataString + ".zip";
		fileNames[5] = buildFilePath(mainDir, constructDatePath(dateFormat0.format(todayCalendar.getTime())), insId,
				fileNames[4]);
		fileNames[6] = dataString + ".ezip";
		fileNames[7] = buildFilePath(mainDir, constructDatePath(dateFormat0.format(todayCalendar.getTime())), insId,
				fileNames[6]);
		fileNames[8] = dataString + ".hs";
		fileNames[9] = buildFilePath(mainDir, constructDatePath(dateFormat0.format(todayCalendar.getTime())), insId,
				fileNames[8]);
		fileNames[10] = insId;
		fileNames[11] = buildFolderPath(mainDir,
				constructMonthPath(dateFormat0.format(todayCalendar.getTime())));
		// Day of month, for example "25" from "20100225".
		fileNames[12] = dataString0.substring(6, 8);

		// Make sure the folder exists if the path has not been recorded yet
		try {
			// The lookup key is date plus time, such as "201002251030". The folder is the .log
			// path up to its last separator, mainDir/2010/02/25/insId. Errors are printed, and the
			// names are still returned.
			if (!FilePathTracker.isPathExist(dataString0 + dataString,
					fileNames[3].substring(0, fileNames[3].lastIndexOf(File.separator)))) {
				FileUtil.ensureFolderExist(fileNames[3].substring(0, fileNames[3].lastIndexOf(File.separator)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return fileNames;
    }
    
    /**
     * Construct date path according to current date
     */
    public static String constructDatePath(String date) {
    	// e.g. 20100225
		StringBuffer sb_date = new StringBuffer();
		// Expects at least eight characters in yyyyMMdd order. "20100225" becomes 2010, 02 and 25
		// joined by the platform separator.
		sb_date.append(date.substring(0, 4));
		sb_date.append(File.separator);

		sb_date.append(date.substring(4, 6));
		sb_date.append(File.separator);

		sb_date.append(date.substring(6, 8));

		return sb_date.toString();
    }
    
    public static String constructMonthPath(String date) {
    	StringBuffer sb_date = new StringBuffer();
		// "20100225" becomes 2010 and 02 joined by the platform separator; the day is dropped.
		sb_date.append(date.substring(0, 4));
		sb_date.append(File.separator);

		sb_date.append(date.substring(4, 6));

		return sb_date.toString();
    }
    
    /**
	 * build the path of file
	 */
	private static String buildFilePath(String mainDir, String date_path, String insId, String fileName) {
		// Joins mainDir, the date path, insId and the file name, one separator between each.
		StringBuffer sb = new StringBuffer();
		sb.append(mainDir);
		sb.append(File.separator);
		
		// construct the date path
		sb.append(date_path);
		sb.append(File.separator);
		
		// Construct Ins ID
		sb.append(insId);
		sb.append(File.separator);

		// append file name
		sb.append(fileName);

		return sb.toString();
	}
	
	/**
	 * build the path of folder
	 */
	private static String buildFolderPath(String mainDir, String month) {
		StringBuffer sb = new StringBuffer();
		sb.append(mainDir);
		sb.append(File.separator);
		
		// construct the month path
		sb.append(month);		

		return sb.toString();
	}

    /**
     * construct a time-stamped name
     */
    public static String[] getCurrentNames(String mainDir, String ins_id, String timeStamp_date, String timeStamp_time) {
        // Same slot layout as the current-time overload, but the date and time are used exactly as
        // passed. There is no rounding and no folder creation. timeStamp_date needs at least eight
        // characters.
        String fileNames[] = new String[13];
        String dataString;
        String dataString0;
        dataString0 = timeStamp_date;        
        dataString = timeStamp_time; 
        fileNames[0] = dataString0;		
		fileNames[1] = dataString;      
		fileNames[2] = dataString + ".log";
		fileNames[3] = buildFilePath(mainDir, constructDatePath(dataString0), ins_id,
				fileNames[2]);
		fileNames[4] = dataString + ".zip";
		fileNames[5] = buildFilePath(mainDir, constructDatePath(dataString0), ins_id,
				fileNames[4]);
		fileNames[6] = dataString + ".ezip";
		fileNames[7] = buildFilePath(mainDir, constructDatePath(dataString0), ins_id,
				fileNames[6]);
		fileNames[8] = dataString + ".hs";
		fileNames[9] = buildFilePath(mainDir, constructDatePath(dataString0), ins_id,
				fileNames[8]);
		fileNames[10] = ins_id;
		fileNames[11] = buildFolderPath(mainDir,
				constructMonthPath(dataString0));
		fileNames[12] = dataString0.substring(6, 8);		
        
        return fileNames;
    }
}
