package com.lanverix.syslogd.util;

import com.lanverix.syslogd.constant.SyslogdConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides a way to filter non-targeted files from a list of files.
 * For example, filter all hourly files that are not supposed to be normalized.
 * (Already processed, or less than one hour old)
 */
public class FileFilter {
    public static final int INDEX_DATEKEY = 0;

    public static final int INDEX_TIMEKEY = 2;

    public static final int INDEX_DEVICE_IP = 1;

    public static final int INDEX_FILE_EXTENSION = 3;

    /** Date key - [yyyyMMdd] */
    private String dateKey = null;

    /** Time key - [HHmm] */
    private String timeKey = null;

    /**
     * Initializes the File Filter
     *
     * @param strRootFolder The root folder that contains all the hourly logs
     */
    public boolean processPaths(String strRootFolder, String[] straPathContainer) {
        Hashtable<String, String[]> oExistingFiles = new Hashtable<String, String[]>();
        String[] saPathInfo = null;
        String[] saValidFileInfo = null;

        // Recomputed on every call so the current slot follows the clock.
        refreshTimestamps();

        // For every path that has been extracted so far
        for (int i = 0; i < straPathContainer.length; i++) {
            // Get information about the element of the path
            saPathInfo = parsePath(straPathContainer[i]);

            // parsePath returns an empty array for non-matching paths; those are skipped.
            if ((saPathInfo != null) && (saPathInfo.length > 0)) {
                // Only if path match Device IP format
                // Get the valid file name for the folder
                saValidFileInfo =
                        TimeIntervalNamingPolicy.getCurrentNames(strRootFolder, saPathInfo[1],
                                saPathInfo[0], saPathInfo[2]);

                // Track the information related to the signature of this folder
                FilePathTracker.initPathTracker(saValidFileInfo[0], // Date Key
                        saValidFileInfo[1], // Time Key
                        saValidFileInfo[10], // Device Ip
                        saValidFileInfo); // All names (supports log or existing zip file)

                recordFileStatus(saValidFileInfo, saPathInfo[3] // File extension
                );
            }
        }
        saPathInfo = null;
        saValidFileInfo = null;
        oExistingFiles = null;

        return true;
    }

    /** Generates the current date and time keys to filter older files */
    private void refreshTimestamps() {
        Calendar calendar = null;
        SimpleDateFormat timeFormat = null;

        // Current date and time
        calendar = Calendar.getInstance();
        // Rounds the minute down to the rename interval so the keys name the slot still being
        // written.
        calendar
                .set(Calendar.MINUTE, TimeIntervalNamingPolicy.roundMinute(calendar
                        .get(Calendar.MINUTE),
                        SyslogdConstant.NORMALIZED_SYSLOG_STORAGE_RENAME_INTERVAL));
        timeFormat = new SimpleDateFormat("HHmm");

        this.dateKey = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
        this.timeKey = timeFormat.format(calendar.getTime());

        calendar = null;
        timeFormat = null;
    }

    /**
     * Builds the search pattern used by the regex.
     */
    private String buildPathRegex() {
        StringBuffer oBuffer = new StringBuffer();

        // Each separator is added twice; on a backslash separator this makes an escaped literal
        // backslash for the regex.
        oBuffer.append(".*(\\d{4}");
        oBuffer.append(File.separator);
        oBuffer.append(File.separator);
        oBuffer.append("\\d{2}");
        oBuffer.append(File.separator);
        oBuffer.append(File.separator);
        oBuffer.append("\\d{2})");
        oBuffer.append(File.separator);
        oBuffer.append(File.separator);
        // Device IP: four dot-separated number groups; the unescaped dot matches any character.
        oBuffer.append("(\\d+(?:.\\d+){3})");
        oBuffer.append(File.separator);
        oBuffer.append(File.separator);
        oBuffer.append("(\\d{4})");
        oBuffer.append("(.*)");

        return oBuffer.toString().replace(File.separator + File.separator, Pattern.quote(File.separator));
    }

    /**
     * Breaks the path into fields.
     * If not matches the pattern returns an empty collection.
     */
    private String[] parsePath(String strTargetFilePath) {
        Pattern oPattern = null;
        Matcher mMatcher = null;
        ArrayList aAnswers = new ArrayList();

        // Build the regex and match it
        try {
            oPattern = Pattern.compile(buildPathRegex());
            mMatcher = oPattern.matcher(strTargetFilePath);

            // lookingAt anchors only at the start; the leading .* lets the date folder appear
            // anywhere.
            if (mMatcher.lookingAt() == true) {
                LoggingUtil.Log_Debug("FileFilter - Regex pattern match on path - ["
                        + strTargetFilePath + "]");
                // Strips separators from the yyyy/MM/dd group so it becomes an 8-digit yyyyMMdd
                // date key.
                aAnswers.add(mMatcher.group(1).replace(File.separator, ""));
                aAnswers.add(mMatcher.group(2));
                aAnswers.add(mMatcher.group(3));
                aAnswers.add(mMatcher.group(4));
            }
        } catch (Exception gen) {
            gen.printStackTrace();
        }

        // Releases the resources
        oPattern = null;
        mMatcher = null;

        // Returns the first match or empty if no answers
        return (String[]) aAnswers.toArray(new String[aAnswers.size()]);
    }

    /**
     * Records a zip status entry for files that do not belong to the current
     * date and time slot.
     */
    private void recordFileStatus(String[] straValidFileInfo, String strFileExtension) {
        int fileId = 0;

        // Extensions other than .log and .zip keep file id 0.
        if (strFileExtension.equals(".log")) {
            fileId = 0;
        } else if (strFileExtension.equals(".zip")) {
            fileId = 1;
        }

        // Every file outside the current slot gets a fresh status entry with retry 0, e.g. 1_0 for
        // a .zip; files in the current slot are still being written and are skipped.
        if (!straValidFileInfo[0].equals(dateKey)
                || (straValidFileInfo[0].equals(dateKey) && !straValidFileInfo[1].equals(timeKey))) {
            ZipStatusTracker.addNew(straValidFileInfo[0] + "_"
                    + straValidFileInfo[1] + "_" + straValidFileInfo[10],
                    fileId + "_" + 0);
        }
    }
}
