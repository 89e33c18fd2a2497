/*
 * Merges one day's hourly zip files into a single day zip file, writes an MD5 checksum file beside
 * it and then deletes the day's sub folders. The static init turns a list of per-file String[]
 * rows into one job and queues it, once per first date key. The thread's run loop takes one job
 * per minute under the same class lock. loadJob copies that job into the instance fields, which
 * generateZip and its helpers read, so jobs are handled one at a time. Per-entry retries are
 * counted in ZipStatusTracker, keyed by date, time and device IP, and a good result clears the day
 * from FilePathTracker and ZipStatusTracker.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.core.LogRadarDaemon;
import com.lanverix.util.crypto.Md5Generator;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Sequentially appends a collection of zip files (or device folders) into one large zip file. To be
 * more specific it is used to append the 24 hourly zip files (of normalized logs) into an
 * All-Day zip file.
 */
public class AllDayZipFileHandlerThread extends Thread {
    /**
     * Volatile so that stopThread's write is seen by run.
     */
    private volatile boolean running = true;

    /**
     * Positions of the eight elements of a queued job list, in the order init adds them and
     * loadJob reads them (index 3 holds the entry names, index 4 their source paths).
     */
    public static final int INDEX_ZIP_FILE_OUTPUT_PATH = 0;

    public static final int INDEX_MD5_FILE_OUTPUT_PATH = 1;

    public static final int INDEX_ROOT_FOLDER = 2;

    public static final int INDEX_ZIP_ENTRY_FILE_NAMES = 3;

    public static final int INDEX_ZIP_ENTRY_FULL_PATHS = 4;

    public static final int INDEX_DATE_KEYS = 5;

    public static final int INDEX_TIME_KEYS = 6;

    public static final int INDEX_DEVICE_IPS = 7;

    /**
     * Pause in milliseconds after every loop pass, whether or not a job was taken: 1000 * 60 =
     * 60000.
     */
    public static final int SLEEP_TIME = 1000 * 60; // 1 minute

    /**
     * Output paths of the current job; loadJob overwrites them before each generateZip call.
     */
    private String zipFilePath = "";

    private String md5FilePath = "";

    /**
     * Parallel arrays for the current job: index i of entryNames, sourceFilePaths, dateKeys,
     * timeKeys and deviceIps all describe the same input row.
     */
    private String[] entryNames = new String[0];

    private String[] sourceFilePaths = new String[0];

    /**
     * Folder whose sub folders removeSubFolders deletes once the day zip is good.
     */
    private String rootFolder = "";

    // To track the job
    private String[] dateKeys = new String[0];

    private String[] timeKeys = new String[0];

    private String[] deviceIps = new String[0];

    // failures to create or write the output zip for the current job
    private int outputFailures = 0;

    // maximum retry to zip
    public static final int MAX_RETRIES = 3;

    // list of date key that already processed
    private static Vector<String> processedKeys = new Vector<String>();

    /**
     * Jobs added by init and removed by run from different threads; both access it under the
     * class lock.
     */
    private static ArrayList pendingJobs = new ArrayList();

    public AllDayZipFileHandlerThread() {
        super("AllDayZipFileHandlerThread");
    }

    /**
     * Builds one job from rows that each hold at least 13 strings (indexes 0 to 12 are read) and
     * queues it unless its first date key was seen before. Only row 0 sets the output paths, and
     * every row adds one zip entry. An empty list gives zero-length arrays, so nothing is queued.
     * The method is static synchronized, so it shares the class lock that run uses to take jobs.
     */
    public static synchronized void init(ArrayList list) {
        ArrayList oInfo = new ArrayList();
        String zipFile = "";
        String md5Path = "";
        String[] zipEntryPaths = new String[0];
        String[] zipEntryFiles = new String[0];
        String rootFolder = "";
        String[] sourceFilePaths = new String[0];
        String[] dtKeys = new String[0];
        String[] timeKeyss = new String[0];

        // collect all hourly zipped files
        zipEntryFiles = new String[list.size()];
        sourceFilePaths = new String[list.size()];
        dtKeys = new String[list.size()];
        timeKeyss = new String[list.size()];
        String[] ips = new String[list.size()];
        String[] info;
        for (int i = 0; i < list.size(); i++) {
            info = (String[]) list.get(i);

            if (i == 0) {
                // Characters 6 and 7 of the date key name both the folder and the file. With
                // info[11] as base and those characters "15", the zip goes to base/15/15.zip and
                // the checksum to base/15/15.hs.
                zipFile =
                        info[11] + File.separator + info[0].substring(6, 8) + File.separator
                                + info[0].substring(6, 8) + ".zip";
                md5Path =
                        info[11] + File.separator + info[0].substring(6, 8) + File.separator
                                + info[0].substring(6, 8) + ".hs";
                rootFolder = info[11] + File.separator + info[12];
            }

            // Entry name is the device folder (info[10], which is also kept as the device IP) plus
            // the file name, so files from different devices stay apart inside the zip.
            zipEntryFiles[i] = info[10] + File.separator + info[4];
            sourceFilePaths[i] = info[5];
            dtKeys[i] = info[0];
            timeKeyss[i] = info[1];
            ips[i] = info[10];
        }

        oInfo.add(zipFile);
        oInfo.add(md5Path);
        oInfo.add(rootFolder);
        oInfo.add(zipEntryFiles);
        oInfo.add(sourceFilePaths);
        oInfo.add(dtKeys);
        oInfo.add(timeKeyss);
        oInfo.add(ips);

        // add the job into array list if not exist in processedKeys vector.
        if (((processedKeys.size() == 0) && (dtKeys.length > 0))
                || ((processedKeys.size() > 0) && (dtKeys.length > 0) && (!processedKeys
                        .contains(dtKeys[0])))) {

            // The first date key stands for the whole job, so a later call with the same key is
            // dropped even if its rows differ.
            pendingJobs.add(oInfo);
            processedKeys.addElement(dtKeys[0]);
            // Keeps at most 1000 remembered keys by dropping the oldest, so a key older than the
            // last 1000 jobs can be queued again.
            if (processedKeys.size() > 1000) {
                processedKeys.remove(0);
            }
        }
    }

    /** Appends files into all-day zip and MD5 zip files (24-hour log files). */
    public void run() {
        while (running) {
            try {
                ArrayList job = null;
                // Only the removal runs under the class lock; the slow zipping runs outside it, so
                // init is not blocked meanwhile.
                synchronized (AllDayZipFileHandlerThread.class) {
                    if (pendingJobs.size() > 0) {
                        job = (ArrayList) pendingJobs.remove(0);
                    }
                }
                if (job != null) {
                    // Append this info to array
                    loadJob(job);
                    generateZip();
                }

                // The sleep follows every pass, so at most one job is handled per minute and a
                // queue of n jobs takes at least n minutes.
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException ix) {
                // An interrupt only ends the current sleep; the loop goes on, and the thread
                // leaves only after running turns false.
                ix.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Logger.getLogger(AllDayZipFileHandlerThread.class).debug("Stopping thread");
    }

    /**
     * Takes effect at the next loop check, which can come up to a full SLEEP_TIME later, plus any
     * zip still in progress.
     */
    public void stopThread() {
        running = false;
    }

    private void loadJob(ArrayList info) {
        this.zipFilePath = (String) info.get(0);
        this.md5FilePath = (String) info.get(1);
        this.rootFolder = (String) info.get(2);
        this.entryNames = (String[]) info.get(3);
        this.sourceFilePaths = (String[]) info.get(4);
        // To track the job
        this.dateKeys = (String[]) info.get(5);
        this.timeKeys = (String[]) info.get(6);
        this.deviceIps = (String[]) info.get(7);
        // Reset per job so that MAX_RETRIES counts output failures of this day only.
        this.outputFailures = 0;

        Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                "Begin zip for day: " + dateKeys[0]);
    }

    /**
     * Writes every entry whose retry limit is not reached and whose source exists, then checks the
     * result. A failure reading one entry records that entry's next retry, stops the loop, and the
     * method calls itself again; on that pass the higher tracked count can make the entry be
     * skipped. Failures creating or writing the output raise outputFailures, and the method
     * retries while that count is at most MAX_RETRIES, which allows up to four attempts in all.
     */
    private void generateZip() {
        ZipOutputStream oZipOutputStream = null;
        FileInputStream oFileInputStream = null;
        ZipEntry oZipEntry = null;

        int sPosition = 0;
        byte[] aBuffer = null;
        int iSize = 0;
        boolean isSuccess = true;
        String status = "";
        long startTime = System.currentTimeMillis();

        try {
            // Opening the stream replaces any earlier file at this path, so each attempt rebuilds
            // the whole zip.
            oZipOutputStream = new ZipOutputStream(new FileOutputStream(zipFilePath));

            for (int i = 0; i < entryNames.length; i++) {
                // To check if retry already reaches the end limit
                String entryKey = buildEntryKey(dateKeys[i], timeKeys[i], this.deviceIps[i]);
                int retry = ZipStatusTracker.getRetryCount(entryKey);
                // Entries already at the tracker's limit are left out of this attempt and later
                // ones.
                if (isRetryLimitReached(retry)) {
                    Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                            "Retry count limit reached - Skipping entry : " + entryNames[i]);
                    continue;
                }

                // To check if file exists
                if (!FileUtil.isFileExist(this.sourceFilePaths[i])) {
                    Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                            "Unable to find zip file : " + this.sourceFilePaths[i] + " - skip!");
                    continue;
                }

                try {
                    Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                            "Adding zip entry: " + entryNames[i]);
                    oZipOutputStream.putNextEntry(new ZipEntry(entryNames[i]));

                    Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                            "Reading zip file: " + this.sourceFilePaths[i]);
                    oFileInputStream = new FileInputStream(this.sourceFilePaths[i]);
                    sPosition = -1;
                    // Copies in chunks of up to 8192 bytes until available() reports no more
                    // bytes; only positive read counts are written.
                    while (oFileInputStream.available() != 0) {
                        aBuffer = new byte[8192];

                        // read max 8K/per push
                        if ((sPosition = oFileInputStream.read(aBuffer)) > 0) {
                            oZipOutputStream.write(aBuffer, 0, sPosition);
                        }
                    }
                } catch (Exception exception) {
                    LogRadarDaemon.writeException(exception);
                    exception.printStackTrace();
                    // Not rethrown: the finally below handles it by recording the retry and ending
                    // the loop.
                    isSuccess = false; // allow to continue if one or some of the files
                    // failed to read-in
                } finally {
                    if (null != oFileInputStream) {
                        oFileInputStream.close();
                    }

                    if (!isSuccess) {
                        int nextRetry;
                        // At the limit the stored retry becomes -1; otherwise it is one more than
                        // the count read before, so 0 becomes 1.
                        if (isRetryLimitReached(retry)) {
                            nextRetry = -1;
                        } else {
                            nextRetry = ++retry;
                        }
                        // First field 1 is the same code FileFilter records for .zip inputs,
                        // giving for example "1_1".
                        status = buildStatusValue(1, nextRetry);
                        ZipStatusTracker.addNew(entryKey, status);
                        // The entry is closed here because break skips the closeEntry after the
                        // finally; the zip then holds only the entries written before this one.
                        oZipOutputStream.closeEntry();
                        break;
                    }

                    Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                            "Finished reading zip File: [" + this.sourceFilePaths[i] + ","
                                    + 1 + "," + iSize
                                    + "]");
                }

                oZipOutputStream.closeEntry();
            }
            oZipOutputStream.flush();
            oZipOutputStream.close();
        } catch (Exception exception) {
            Logger.getLogger(AllDayZipFileHandlerThread.class).error(
                    "Failed to zip raw logs", exception);
            isSuccess = false;
            // Only failures outside the per-entry handler land here, such as being unable to
            // create the output file.
            outputFailures++;
            if (null != oZipOutputStream) {
                try {
                    oZipOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (isSuccess) {
                // To regenerate or not based on zip valid method
                if (isZipValid()) {
                    // To remove processed hourly zips from tracker
                    FilePathTracker.removeDateKey(this.dateKeys[0]);
                    // Remove all zip file path that already processed.
                    ZipStatusTracker.removeDateKey(this.dateKeys[0]);

                    // Generate MD5
                    generateMd5();

                    // remove sub folders
                    removeSubFolders();

                    Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                            "Generated Zip File : " + zipFilePath);
                    Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                            "Time Taken to Zip All Day Raw Logs : "
                                    + (System.currentTimeMillis() - startTime) + "ms");
                } else {
                    // Rebuilds at once; this branch does not change outputFailures.
                    Logger.getLogger(AllDayZipFileHandlerThread.class).error(
                            "File size is 0 - regenerate Zip File : " + zipFilePath);
                    generateZip();
                }
            } else if (outputFailures <= MAX_RETRIES) {
                // Also reached after a per-entry read failure, since that clears isSuccess without
                // raising outputFailures.
                generateZip();
                Logger.getLogger(AllDayZipFileHandlerThread.class).error(
                        "Regenerate Zip File : " + zipFilePath);
            }
        }
    }

    /** Generate MD5 */
    private void generateMd5() {
        String strCheckSum = "";

        try {
            Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                    "Generating MD5 for : " + zipFilePath);
            // The checksum is computed from the finished zip file, so this step must run after the
            // stream is closed.
            strCheckSum = Md5Generator.getInstance().generateCheckSumInHex(this.zipFilePath);
            Md5Generator.getInstance().generateMd5File(this.md5FilePath, strCheckSum);
        } catch (Exception e) {
            Logger.getLogger(AllDayZipFileHandlerThread.class).error(
                    "Failed to generate MD5 for : " + zipFilePath, e);
        }
    }

    /** Removes all specified sub folders */
    private void removeSubFolders() {
        try {
            Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                    "Removing sub folder(s) : " + this.rootFolder);

            FilePathExtractor extractor = new FilePathExtractor();
            // Folder paths come from FilePathExtractor, and only those that still exist as
            // directories are removed. Because the try covers the whole loop, an error stops the
            // remaining removals and is logged.
            String[] folders = extractor.extractFolderPaths(this.rootFolder);

            for (int i = 0; i < folders.length; i++) {
                File file = new File(folders[i]);
                if (file.exists() == true && file.isDirectory() == true) {
                    Logger.getLogger(AllDayZipFileHandlerThread.class).debug(
                            "Removing folder : " + folders[i]);
                    removeFolder(folders[i]);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(AllDayZipFileHandlerThread.class).error(
                    "Failed to remove folder", e);
        }
    }

    /**
     * Removes a folder and all its contents
     *
     * @param folderPath Absolute directory path
     */
    private void removeFolder(String folderPath) {
        File file = null;
        file = new File(folderPath);

        // Deletes the directory together with its contents through FileUtil.
        FileUtil.removeDirectory(file);
    }

    /**
     * The limit itself lives in ZipStatusTracker; MAX_RETRIES here only bounds output failures.
     */
    private boolean isRetryLimitReached(int retry) {
        return ZipStatusTracker.isReachedRetryLimit(retry);
    }

    private String buildEntryKey(String dateKey, String timeKey, String deviceIp) {
        StringBuffer buff = new StringBuffer();
        buff.append(dateKey);
        buff.append("_");
        buff.append(timeKey);
        buff.append("_");
        buff.append(deviceIp);

        return buff.toString();
    }

    /**
     * For example, status 1 and retry 2 give "1_2".
     */
    private String buildStatusValue(int status, int retry) {
        StringBuffer buff = new StringBuffer();
        buff.append(status);
        buff.append("_");
        buff.append(retry);

        return buff.toString();
    }

    private boolean isZipValid() {
        boolean result = false;
        try {
            File output = new File(this.zipFilePath);
            // A missing or zero-length file counts as invalid, which sends generateZip into a
            // fresh rebuild.
            if (output != null && output.exists() && output.length() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
