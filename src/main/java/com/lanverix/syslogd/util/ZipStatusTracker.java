/*
 * Tracks the state of closed log and zip files per date, time slot and device in one static table,
 * and runs two background threads that start zip jobs once a slot's files are closed. Keys have
 * the form date_time_deviceip and values status_retrycount, both joined with an underscore, and
 * the status and retry fields are parsed back out on every query. Callers record progress through
 * addNew and removeKey, and the counting queries match keys by substring and skip entries whose
 * retry count is past the limit. CurrentZipHandler checks the latest finished slot on each pass,
 * while PreviousZipHandler sweeps older keys until nothing is pending and then stops itself.
 */
package com.lanverix.syslogd.util;

import com.lanverix.syslogd.constant.SyslogdConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class ZipStatusTracker
{
    public static final int LOG_FILE_CLOSED = 0;
    public static final int ZIP_FILE_CLOSED = 1;
    public static final int SINGLE_DAY_ZIP_FILE_CLOSED = 2;

    public static final int INDEX_DATE_KEY = 0; //     Used to parse key  - date_time_deviceip
    public static final int INDEX_TIME_KEY = 1; //     Used to parse key
    public static final int INDEX_DEVICE_IP = 2; //    Used to parse key
    public static final int INDEX_CURRENT_ZIP_STATUS = 0; // Status for ZIP Open / close : Fail Retries	Used to parse value in hash table
    public static final int INDEX_CURRENT_ZIP_STATUS_RETRY_COUNT = 1; //	Status for ZIP Open : Fail Retries	Used to parse value in hash table

    public static final String KEY_SEPARATOR = "_";
    public static final String VALUE_SEPARATOR = "_";

    public static final int STATUS_FAIL = -1;

    /**
     * Static, so every tracker instance and both handler threads share one table; the static
     * methods lock on the class while the instance methods lock on the tracker, so the two groups
     * do not exclude each other.
     */
    private static Hashtable statusTable = new Hashtable();

    /**
     * Read by CurrentZipHandler's loop; because it lives on the outer tracker, requestStop on any
     * CurrentZipHandler of the same tracker ends all of them.
     */
    public volatile boolean stayAlive = true;

    public ZipStatusTracker()
    {
    }

    /**
     * put replaces any earlier value for the same key, so this also updates a status or retry
     * count; the value must hold at least two underscore-separated integers or the later queries
     * fail to parse it.
     */
    public synchronized static void addNew(String strKey, String strValue)
    {
        statusTable.put(strKey, strValue);
        LoggingUtil.Log_Debug("ZipStatusTracker - Add/Update Closed Log/Zip File -- " + strKey + "," + strValue);
    }

    private synchronized static boolean hasKey(String strKey)
    {
        return statusTable.containsKey(strKey);
    }

    public synchronized static void removeKey(String strKey)
    {
        if (hasKey(strKey))
        {
            statusTable.remove(strKey);
            LoggingUtil.Log_Debug("ZipStatusTracker - Remove Key - " + strKey);
        }
    }

    /**
     * Matches by substring, so passing a date removes every time slot and device stored under that
     * date, as well as any key that merely contains the text elsewhere.
     */
    public synchronized static void removeDateKey(String dateKey)
    {
        Enumeration e = statusTable.keys();
        String strKey = null;
        while (e.hasMoreElements())
        {
            strKey = (String) e.nextElement();
            if (strKey.indexOf(dateKey) != -1)
                statusTable.remove(strKey);
        }
    }

    /**
     * Counts keys containing the date text whose retry count is 0 to 5; it takes no lock of its
     * own and is only called from isAllDateClosed, which is synchronized.
     */
    private static int countOpenDateKeys(String strDate)
    {
        int nTotalKeys = 0;
        Enumeration e = statusTable.keys();
        String strKey = null;
        while (e.hasMoreElements())
        {
            strKey = (String) e.nextElement();
            if (strKey.indexOf(strDate) != -1 && !isReachedRetryLimit(getRetryCount(strKey)))
                nTotalKeys++;
        }
        return nTotalKeys;
    }

    /**
     * Same count as countOpenDateKeys, called only from isAllTimeClosed with a date, so it counts
     * every slot of that date still under the retry limit.
     */
    private static int countOpenTimeKeys(String strTime)
    {
        int nTotalKeys = 0;
        Enumeration e = statusTable.keys();
        String strKey = null;
        while (e.hasMoreElements())
        {
            strKey = (String) e.nextElement();
            if (strKey.indexOf(strTime) != -1 && !isReachedRetryLimit(getRetryCount(strKey)))
                nTotalKeys++;
        }

        return nTotalKeys;
    }

    /**
     * Substring match on the key, then the first field of the value is compared with nStatus; for
     * example a value of "0_2" counts for LOG_FILE_CLOSED, while "0_6" does not because 6 is past
     * the retry limit.
     */
    private synchronized static int countKeysWithStatus(String keyPart, int nStatus)
    {
        int nTotalKeys = 0;
        Enumeration e = statusTable.keys();
        String strKey = "";
        String[] values = null;
        while (e.hasMoreElements())
        {
            strKey = (String) e.nextElement();
            if (strKey.indexOf(keyPart) != -1)
            {
                values = ((String) statusTable.get(strKey)).split(VALUE_SEPARATOR);
                if (Integer.parseInt(values[INDEX_CURRENT_ZIP_STATUS]) == nStatus)
                {
                    if (!isReachedRetryLimit(getRetryCount(strKey)))
                        nTotalKeys++;
                }
            }
        }
        return nTotalKeys;
    }

    /**
     * Exact-key version of countKeysWithStatus: returns 0 when the key is absent or its status
     * differs, otherwise 1 unless the retry limit is reached.
     */
    private synchronized static int countKeyWithStatus(String strKey, int nStatus)
    {
        String value = (String) statusTable.get(strKey);
        if (value == null || Integer.parseInt(value.split(VALUE_SEPARATOR)[INDEX_CURRENT_ZIP_STATUS]) != nStatus)
            return 0;
        return isReachedRetryLimit(getRetryCount(strKey)) ? 0 : 1;
    }

    /**
     * Returns STATUS_FAIL when the key is absent, which isReachedRetryLimit treats as exhausted,
     * so a missing key is never counted as open or closed.
     */
    public synchronized static int getRetryCount(String strKey)
    {
        String[] values = null;
        int nRetryCount = STATUS_FAIL; //	-1

        if (hasKey(strKey))
        {
            String value = (String) statusTable.get(strKey);
            values = value.split(VALUE_SEPARATOR);
            // The retry count is read from its own field of the value, after the status field.
            nRetryCount = Integer.parseInt(values[INDEX_CURRENT_ZIP_STATUS_RETRY_COUNT]);
        }
        return nRetryCount;
    }

    /**
     * A date or date_time prefix counts as closed only if at least one key matches and every
     * matching key under the retry limit has status LOG_FILE_CLOSED; three open keys with two
     * closed gives false, three with three gives true, and no keys gives false.
     */
    public synchronized boolean isAllDateClosed(String strDate)
    {
        boolean isDateClosed = false;
        int nTotalKeys = countOpenDateKeys(strDate);
        int nTotalClosed = countKeysWithStatus(strDate, LOG_FILE_CLOSED);
        if (nTotalKeys != 0 && nTotalClosed != 0)
        {
            if (nTotalKeys == nTotalClosed)
                isDateClosed = true;
        }
        return isDateClosed;
    }

    public synchronized boolean isZipFileClosed(String strKey)
    {
        boolean isZipClosed = false;

        // A stored key is checked on its own; otherwise the key is used as a substring. Closed is
        // true only when exactly one matching key has LOG_FILE_CLOSED; two or more matches return false.
        int nTotalClosed = hasKey(strKey) ? countKeyWithStatus(strKey, LOG_FILE_CLOSED) : countKeysWithStatus(strKey, LOG_FILE_CLOSED);
        if (nTotalClosed != 0)
        {
            if (nTotalClosed == 1)
                isZipClosed = true;
        }
        return isZipClosed;
    }

    /**
     * Same rule as isAllDateClosed but with ZIP_FILE_CLOSED, so it becomes true once every slot of
     * the date still under the retry limit has finished zipping.
     */
    public synchronized boolean isAllTimeClosed(String dateKey)
    {
        boolean result = false;
        int totalKey = countOpenTimeKeys(dateKey);
        int totalClosed = countKeysWithStatus(dateKey, ZIP_FILE_CLOSED);
        if (totalKey != 0 && totalClosed != 0)
        {
            if (totalKey == totalClosed)
                result = true;
        }
        return result;
    }

    /**
     * A count of -1 (no entry) or anything above 5 counts as exhausted; 0 through 5 are still
     * live, so 5 gives false and 6 gives true.
     */
    public static boolean isReachedRetryLimit(int nRetryCount)
    {
        //		if Reached Limit set isZipFailed to TRUE
        boolean isZipFailed = false;
        if (nRetryCount == STATUS_FAIL || nRetryCount > 5)
            isZipFailed = true;
        return isZipFailed;
    }

    /**
     * Passes the paths FilePathTracker returns for the date to AllDayZipFileHandlerThread.init;
     * both handler threads call it, each after isAllTimeClosed reports the date fully zipped.
     */
    private synchronized void startAllDayZip(String strDate)
    {
        AllDayZipFileHandlerThread.init(FilePathTracker.retrieveTimeKeyPaths(strDate));
    }

    /**
     * Both arguments are yyyyMMdd strings; each is set to midnight local time and the millisecond
     * difference is turned into whole days, positive when the old date is earlier. If either
     * string is not eight characters, splitDate returns null, the array access throws, the
     * exception is printed and 0 is returned.
     */
    public static long getDateDifference(String strTodayDate, String strOldDate)
    {
        long days = 0;
        try
        {
            // create Calendar instance
            Calendar now = Calendar.getInstance();
            Calendar old = Calendar.getInstance();

            // get the supplied Date
            // divide by No of millisec in a day
            // deduct the two dates

            int arrExpiry[] = splitDate(strOldDate);
            int arrNow[] = splitDate(strTodayDate);
            // Calendar months are zero-based
            now.set(arrNow[0], arrNow[1] - 1, arrNow[2],0,0,0);
            old.set(arrExpiry[0], arrExpiry[1] - 1, arrExpiry[2],0,0,0);
            long diff = now.getTimeInMillis() - old.getTimeInMillis();
            // Across a DST change the difference is one hour off whole days, so it is rounded to
            // the nearest day.
            days = Math.round(diff / (1000.0 * 60 * 60 * 24));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return days;
    }

    /**
     * The first four characters become the year, the next two the month as written (not
     * zero-based) and the last two the day; any other length returns null, and non-digit text
     * throws NumberFormatException.
     */
    public static int[] splitDate(String strDate)
    {
        int[] result = new int[3];
        if (strDate.length() == 8)
        {
            result[0] = Integer.parseInt(strDate.substring(0,4));
            result[1] = Integer.parseInt(strDate.substring(4,6));
            result[2] = Integer.parseInt(strDate.substring(6));
            return result;
        }
        else
            return null;
    }

    /**
     * Floors a minute value to the start of its interval within the hour by stepping n from 0 in
     * steps of nInterval; with an interval of 15, minute 37 falls in 30 to 44 and returns 30.
     * Values outside 0 to 59 match no step and return 0.
     */
    private int roundToInterval(int nValue, int nInterval)
    {
        int m = 0;
        for (int n=0; n<60; n+=nInterval)
        {
            if (nValue >= n && nValue < n+nInterval)
            {
                m= n;
                break;
            }
        }
        return m;
    }

    /**
     * Runs a catch-up sweep over every stored key once a minute and stops itself when a sweep
     * finds no pending work; as an inner class it reads the tracker's shared table and calls its
     * synchronized instance methods.
     */
    class PreviousZipHandler extends Thread
    {

        private volatile boolean running = true;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = null;
        public static final int sleepInterval = 1000*60; // 1 min

        /**
         * Dates whose all-day zip this thread has already started, so startAllDayZip runs at most
         * once per date for this thread instance.
         */
        private ArrayList handledDates = new ArrayList();

        public PreviousZipHandler()
        {
            super("PreviousZipHandler");
        }

        public void run()
        {
            String currentDate = null;
            int numOfPendingZip = 0;
            while (running)
            {
                try
                {
                    calendar = Calendar.getInstance();


                    currentDate = dateFormat.format(calendar.getTime());

                    // Only the minutes are floored to the rename interval, so the HHmm compared
                    // with key times is the start of the slot now being written and earlier slots
                    // sort below it.
                    calendar.set(Calendar.MINUTE,roundToInterval(calendar.get(Calendar.MINUTE),SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL));

                    // loop thru all keys with previous and current date
                    // check pending zips
                    // zip them, all day zip
                    numOfPendingZip = countPendingZips(currentDate, Integer.parseInt(timeFormat.format(calendar.getTime())));

                    if (numOfPendingZip == 0) // means, all the pending zips are completed. Ensure that no whole day pending zip is also there
                    {
                        // only stop when all ip files are zipped
                        LoggingUtil.Log_Debug("***** PreviousZipHandler - Completed all task(s) - Stopping thread");
                        // Stopping only clears the flag; the sleep below still runs once before
                        // the loop exits.
                        this.requestStop();
                    }

                    Thread.sleep(sleepInterval);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only printed; the loop keeps running until requestStop
                    // clears running.
                    e.printStackTrace();
                }
            }
        }

        public void requestStop()
        {
            running = false;
        }

        /**
         * Keys of today are zipped only for slots earlier than currentTime, and the continue skips
         * the all-day check for them; keys of other dates are zipped when closed, then dates more
         * than one day old are checked for an all-day zip. The return value counts work started or
         * still waiting, and zero makes run stop the thread.
         */
        private int countPendingZips(String currentDate, int currentTime)
        {
            int totalKeys = 0;
            Enumeration e = statusTable.keys();
            String strKey = "";
            String[] tokens = null;
            String keyDate = "";
            int time = 0;
            while (e.hasMoreElements())
            {
                strKey = (String) e.nextElement();
                tokens = strKey.split(KEY_SEPARATOR);
                keyDate = tokens[INDEX_DATE_KEY];
                // Time is compared as a number, so a key time of "0930" becomes 930 and sorts
                // below a current slot of "1000", which becomes 1000.
                time = Integer.parseInt(tokens[INDEX_TIME_KEY]);
                if (strKey.indexOf(currentDate) != -1)
                {
                    // isZipFileClosed is a synchronized outer-class method, so each check locks
                    // the tracker while this loop walks the table.
                    if ((time < currentTime) && isZipFileClosed(strKey))
                    {
                        zipClosedFiles(tokens[INDEX_DATE_KEY], tokens[INDEX_TIME_KEY], tokens[INDEX_DEVICE_IP]);
                        totalKeys++;
                    }
                    continue;
                }
                else if (isZipFileClosed(strKey))
                {
                    zipClosedFiles(tokens[INDEX_DATE_KEY], tokens[INDEX_TIME_KEY], tokens[INDEX_DEVICE_IP]);
                    totalKeys++;
                }

                // check all day pending file
                if (getDateDifference(currentDate,keyDate) > 1)
                {
                    // The first time a qualifying date is fully zipped, its all-day zip is started
                    // and the date remembered; after that the date counts as pending while
                    // isAllTimeClosed is false, which keeps the sweep going.
                    if (!handledDates.contains(keyDate))
                    {
                        // check keyDate all time zipped
                        if (isAllTimeClosed(keyDate))
                        {
                            // start all day zip
                            // this part will be done on background
                            // all day zip is only done for all time files closed
                            startAllDayZip(keyDate);
                            handledDates.add(keyDate);
                            totalKeys++;
                        }
                    }
                    else
                    {
                        // this is to check whether the all day zip is completed
                        if (!isAllTimeClosed(keyDate))
                            totalKeys++;
                    }
                }
            }
            return totalKeys;
        }

        /**
         * Starts one new thread per path entry FilePathTracker returns for the date, time and
         * device, each given that entry's String[] and named with its list index; it does not wait
         * for them.
         */
        private synchronized void zipClosedFiles(String strDate, String strTime, String strDeviceIP)
        {
            ArrayList list = FilePathTracker.retrieveTimeKeyPaths(strDate, strTime, strDeviceIP);
            String[] params = null;
            Runnable runnable = null;
            Thread thread = null;
            for (int n=0; n<list.size(); n++)
            {
                params = (String[])list.get(n);
                runnable = new SingleZipHandlerThread();
                ((SingleZipHandlerThread) runnable).setZipParameters(params);
                thread = new Thread(runnable);
                thread.setName("SingleZipHandlerThread" + n);
                thread.start();
            }
        }
    }
    /**
     * Each pass checks the half-hour-earlier slot under both today's and yesterday's date, starts
     * zip jobs when all its log files are closed, then starts the all-day zip for yesterday once
     * every slot of it has been zipped; it loops until stayAlive is cleared.
     */
    public class CurrentZipHandler extends Thread
    {
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        private Calendar currentCalendar = null;
        private Calendar halfHourCalendar = null;

        public static final int sleepTime = 1000*60;

        public CurrentZipHandler()
        {
            super("CurrentZipHandler");
        }
        public void run()
        {
            while (stayAlive)
            {
                try
                {
                    currentCalendar = Calendar.getInstance();
                    // get current date, time
                    halfHourCalendar = Calendar.getInstance();
                    currentCalendar.set(Calendar.MINUTE,roundToInterval(currentCalendar.get(Calendar.MINUTE),SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL));
                    // Date and time are taken from the calendar after its minutes were floored to
                    // the rename interval.
                    String currentDate = dateFormat.format(currentCalendar.getTime());
                    String currentTime = timeFormat.format(currentCalendar.getTime());

                    //get half hour previous time
                    halfHourCalendar.set(Calendar.MINUTE,currentCalendar.get(Calendar.MINUTE)-30);
                    // get the previous day date if needed
                    halfHourCalendar.set(Calendar.DATE,Integer.parseInt(formatDateOffset(currentCalendar.getTime(),"yyyyMMdd", 1)));

                    String previousTime =  timeFormat.format(halfHourCalendar.getTime());
                    // One day before the floored current time, from formatDateOffset with an
                    // offset of 1.
                    String previousDate = formatDateOffset(currentCalendar.getTime(),"yyyyMMdd", 1);

                    // check half-hour interval previous date, half hour previous time
                    if (isAllDateClosed(previousDate + "_" + previousTime))
                        startZipHandlers(previousDate, previousTime);
                    // The same previousTime is tested under both dates, and isAllDateClosed
                    // matches the date_time text as a substring of the keys, so a slot stored
                    // under either date starts its jobs.
                    if (isAllDateClosed(currentDate + "_" + previousTime))
                        startZipHandlers(currentDate, previousTime);

                    // check all file is closed for the previous date, start all day zip
                    if (isAllTimeClosed(previousDate))
                        startAllDayZip(previousDate);

                    Thread.sleep(sleepTime);
                }
                catch (Exception e)
                {
                    // After an exception the thread still sleeps a full interval before the next
                    // pass, so a repeating failure does not spin the loop.
                    e.printStackTrace();
                    try
                    {
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
            }
            LoggingUtil.Log_Debug("**** CurrentZipHandler - stopping thread");
        }

        /**
         * Starts one unnamed thread per path entry for all devices of the date and time, without
         * waiting for them.
         */
        private void startZipHandlers(String strDate, String strTime)
        {
            ArrayList list = FilePathTracker.retrieveTimeKeyPaths(strDate, strTime);
            String[] params = null;
            Runnable runnable = null;
            for (int n=0; n<list.size(); n++)
            {
                params = (String[])list.get(n);
                runnable = new SingleZipHandlerThread();
                ((SingleZipHandlerThread) runnable).setZipParameters(params);
                new Thread(runnable).start();
            }
        }

        /**
         * Moves refdate back by offset days on a GregorianCalendar, so month and year boundaries
         * roll over, then formats it with the given pattern; an offset of 1 on the first of a
         * month gives the last day of the previous month.
         */
        private String formatDateOffset(Date refdate, String format, int offset)
        {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(refdate);
            cal.add(GregorianCalendar.DATE, -offset);
            SimpleDateFormat sdf_date = new SimpleDateFormat(format);
            return (sdf_date.format(cal.getTime()));
        }

        /**
         * Clears the outer tracker's stayAlive; the loop ends after its current pass and sleep.
         */
        public void requestStop()
        {
            stayAlive = false;
        }

    }

}
