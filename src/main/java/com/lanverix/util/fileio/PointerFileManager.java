/*
 * Finds pointer files under pointersDirectoryRootPath in a folder named after the category, and
 * hands them to PointerFileReader, which returns a map. grabAllDataFromSyslog treats each key of
 * that map as a file name under syslogDirectoryRootPath and each value as a list of numeric
 * positions that SyslogPointerReader reads from that file. So the usual order is read first, then
 * grabAllDataFromSyslog with its result. Minute files are recognised by a name ending in
 * "_MM.txt", and "latest" means the greatest name by String order. The remaining methods turn
 * dashboard timestamps into such minute numbers or file names.
 */
package com.lanverix.util.fileio;

import com.lanverix.logging.core.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PointerFileManager {

    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm");
    /**
     * Static, and replaced with a new pattern on every convertStringToDate call, so all instances
     * share whichever pattern was set last.
     */
    private static SimpleDateFormat dashboardDrillDownFormat = null;
    /**
     * Pads a minute to two digits, for example 7 becomes "07", so it matches a "_07.txt" suffix.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("00");
    private String pointersDirectoryRootPath = "";
    private String syslogDirectoryRootPath = "";
    private String category = "";
    /**
     * -1 selects every file in the category folder. Any other value picks the single file for that
     * minute.
     */
    private int previousMinuteFile = 0;
    private int page = 0;
    private PointerFileReader pointerReader = null;
    /**
     * Compiled by getLatestCurrentMinuteFileInDashboard2 and read by isLogExisted. If it was never
     * set, the matcher call throws a NullPointerException, which is logged and reported as false.
     */
    private Pattern regex = null;

    public PointerFileManager() {
    }

    public PointerFileManager(String pointersDirectoryRootPath, String syslogDirectoryRootPath, String category) {
        this.pointersDirectoryRootPath = pointersDirectoryRootPath;
        this.syslogDirectoryRootPath = syslogDirectoryRootPath;
        this.category = category;
    }

    /**
     * The overloads fill in defaults. Without a minute they pass -1 and mode 0; with a minute,
     * mode 1; with a page, mode 3 and a fetch size of 50 unless one is given. Unset page and fetch
     * size are passed as -1.
     */
    public LinkedHashMap<String, LinkedList> read() {
        return read(-1, PointerFileReader.NULL_VALUE_SET, -1, -1, 0);
    }

    public LinkedHashMap<String, LinkedList> read(String additionalKey) {
        return read(-1, additionalKey, -1, -1, 0);
    }

    public LinkedHashMap<String, LinkedList> read(int previousMinuteFile) {
        return read(previousMinuteFile, PointerFileReader.NULL_VALUE_SET, -1, -1, 1);
    }

    public LinkedHashMap<String, LinkedList> read(int previousMinuteFile, String additionalKey) {
        return read(previousMinuteFile, additionalKey, -1, -1, 1);
    }

    public LinkedHashMap<String, LinkedList> read(int previousMinuteFile, int page) {
        return read(previousMinuteFile, PointerFileReader.NULL_VALUE_SET, page, 50, 3);
    }

    public LinkedHashMap<String, LinkedList> read(int previousMinuteFile, String additionalKey, int page) {
        return read(previousMinuteFile, additionalKey, page, 50, 3);
    }

    /**
     * This overload passes null as the key rather than PointerFileReader.NULL_VALUE_SET.
     */
    public LinkedHashMap<String, LinkedList> read(int previousMinuteFile, int page, int fetchMaxSize) {
        return read(previousMinuteFile, null, page, fetchMaxSize, 3);
    }

    public LinkedHashMap<String, LinkedList> read(int previousMinuteFile, String additionalKey, int page, int fetchMaxSize) {
        return read(previousMinuteFile, additionalKey, page, fetchMaxSize, 3);
    }

    private LinkedHashMap<String, LinkedList> read(int previousMinuteFile, String regex, int page, int fetchSize, int mode) {
        this.category = category;
        // Stored in a field because retrieveAllMatchedFiles and getSpecificFileFromFolder read it
        // from there rather than from a parameter.
        this.previousMinuteFile = previousMinuteFile;
        File[] file = retrieveAllMatchedFiles();
        // With no matching folder or files, read returns null rather than an empty map.
        // grabAllDataFromSyslog accepts that null.
        if (file != null && file.length > 0) {
            return retrievePointersFromFile(file, page, regex, fetchSize, mode);
        } else {
            return null;
        }
    }

    private LinkedHashMap<String, LinkedList> retrievePointersFromFile(File[] file, int start_page, String regex, int fetchSize, int mode) {
        // Each read replaces the stored reader with one built for the new file set.
        pointerReader = new PointerFileReader(file, regex, start_page, fetchSize, mode);
        return pointerReader.initReading();
    }

    public LinkedList<String> grabAllDataFromSyslog(LinkedHashMap<String, LinkedList> pointersInfo) {

        LinkedList<String> syslogContainer = new LinkedList<String>();
        String fileName = null;
        SyslogPointerReader reader = null;
        if (pointersInfo != null) {
            for (Iterator<String> iterator = pointersInfo.keySet().iterator(); iterator.hasNext();) {
                fileName = iterator.next();
                try {
                    LinkedList pointers = pointersInfo.get(fileName);
                    // The syslog path is a plain string concatenation, so the root needs a
                    // trailing separator unless the keys start with one.
                    reader = new SyslogPointerReader(syslogDirectoryRootPath + fileName, "r");
                    Long[] pointerLocation = new Long[pointers.size()];
                    for (int i = 0; i < pointerLocation.length; i++) {
                        // String.valueOf then parseLong accepts Long or numeric-string elements. A
                        // non-numeric element throws NumberFormatException, which is not caught
                        // here.
                        pointerLocation[i] = Long.parseLong(String.valueOf(pointers.get(i)));
                    }
                    // Lines from every file are appended to one shared list, in the map's key
                    // order.
                    reader.read(pointerLocation, syslogContainer);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            }
        }
        return syslogContainer;
    }

    private File[] retrieveAllMatchedFiles() {
        try {
            File rootPath = new File(pointersDirectoryRootPath);
            if (checkFolderExist(rootPath)) {
                File[] files = rootPath.listFiles();

                for (int i = 0; i < files.length; i++) {
                    // The category folder is matched case-insensitively, and the first match in
                    // listing order is used.
                    if (checkFolderExist(files[i]) && files[i].getName().equalsIgnoreCase(category)) {
                        if (previousMinuteFile != -1) {
                            // In minute mode the result is a one-element array whose element is
                            // null when no file has the matching suffix.
                            return getSpecificFileFromFolder(files[i].listFiles());
                        } else {
                            return files[i].listFiles();
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private File[] getSpecificFileFromFolder(File[] minuteFiles) {
        File[] minute = new File[1];
        for (int i = 0; i < minuteFiles.length; i++) {
            // If several files end with the suffix, the last one in listing order is kept.
            if (checkFileExist(minuteFiles[i]) && minuteFiles[i].getName().endsWith("_" + convertMinute(previousMinuteFile) + ".txt")) {
                minute[0] = minuteFiles[i];
            }
        }
        return minute;
    }

    private String convertMinute(int minute) {
        return decimalFormat.format(minute);
    }

    private boolean checkFolderExist(final File file) {
        boolean exist = false;
        try {
            // Exceptions from the checks, such as a SecurityException, are printed and reported as
            // false.
            if (file.exists() && file.isDirectory()) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    private boolean checkFileExist(final File file) {
        boolean exist = false;
        try {
            if (file.exists() && file.isFile()) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    private boolean checkFolderExist(final String filePath) {
        boolean exist = false;
        try {
            File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    private boolean checkFileExist(final String filePath) {
        boolean exist = false;
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    public Date convertStringToDate(String _strDateTime, String type) {
        Date date = null;
        try {
            dashboardDrillDownFormat = new SimpleDateFormat(type);
            // A parse failure is printed and null is returned.
            date = dashboardDrillDownFormat.parse(_strDateTime);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return date;
    }

    private long diffDateInSeconds(Date dt1, Date dt2) {
        GregorianCalendar gc1 = new GregorianCalendar();
        gc1.setTime(dt1);
        GregorianCalendar gc2 = new GregorianCalendar();
        gc2.setTime(dt2);
        // Positive when dt2 is later. Integer division by 1000 drops the milliseconds.
        long diff = gc2.getTimeInMillis() - gc1.getTimeInMillis();
        return diff / 1000;
    }

    private double diffDateInMinutes(Date dt1, Date dt2) {
        // The long division by 60 happens before widening to double, so the result is whole
        // minutes: 119 seconds gives 1.0.
        return diffDateInSeconds(dt1, dt2) / 60;
    }

    public int convertIntoDashboardCurrentMinute(String selectedTimeStamp, String latestTimeStamp, String type) {
        int minute = -1;
        int minuteDifference = -1;
        String dashboardMinuteFile = "";
        // Selected comes first and latest second, so the difference is positive when the selected
        // time is earlier.
        minuteDifference = (int) diffDateInMinutes(convertStringToDate(selectedTimeStamp, type), convertStringToDate(latestTimeStamp, type));
        //Grabbing out the latest Minute File in Dashboard Pointers Directory.
        dashboardMinuteFile = getLatestCurrentMinuteFileInDashboard();
        if (dashboardMinuteFile.equals("")) {
            // no minute file in the category's pointer folder, so no minute to convert to
            return minute;
        }
        if (minuteDifference == 0) {
            minute = Integer.parseInt(grabOutTheMinute(dashboardMinuteFile));
        } else {
            // For example, with latest file "..._30.txt" and a difference of 3, the result is 27.
            // With "..._10.txt" and 45, the count wraps past 0 and ends at 25.
            minute = mapMinuteDifferenceIntoDashBoardMinute(minuteDifference, Integer.parseInt(grabOutTheMinute(dashboardMinuteFile)));
        }

        return minute;
    }

    private String getStringDateTime(String dt) {
        //"dd-MM-yyyy HH:mm..."
        /* Converting into format: "yyyyMMddHHmm" */
        String day = dt.substring(0, 2);
        // Fixed positions expect "dd-MM-yyyy HH:mm" and produce a 12-digit yyyyMMddHHmm string.
        // Input shorter than 16 characters throws StringIndexOutOfBoundsException.
        String month = dt.substring(3, 5);
        String year = dt.substring(6, 10);
        String hour = dt.substring(11, 13);
        String minute = dt.substring(14, 16);
        return year + month + day + hour + minute;
    }

    private String getFileName(String fileName0, String folder) {

        String fileName = "";
        File myDir = new File(folder);

        FilenameFilter filter = new FileListFilter(fileName0);

        File[] contents = myDir.listFiles(filter);
        // listFiles gives null when the folder is missing. Then, as with no match, "" is returned;
        // with several matches the last name listed wins.
        if (contents != null && contents.length > 0) {
            for (File file : contents) {
                fileName = file.getName();
            }
        }
        return fileName;
    }

    public String convertIntoDashboardCurrentMinuteFileName(String selectedTimeStamp, String latestTimeStamp, String type) {
        String fileName = "";
        String fileName0 = getStringDateTime(selectedTimeStamp);
        // Only the selected timestamp shapes the FileListFilter prefix; the lookup is in the
        // category folder.
        fileName = getFileName(fileName0, pointersDirectoryRootPath + File.separator + category);
        return fileName;
    }

    public String getLatestCurrentMinuteFileInDashboard() {
        String latestCurrentMinuteFile = "";
        File pointersRootPath = new File(pointersDirectoryRootPath + File.separator + category);
        if (pointersRootPath.exists() && pointersRootPath.isDirectory()) {
            File[] pointerFiles = pointersRootPath.listFiles();
            if (pointerFiles.length > 0) {
                // Sorted by name in descending order, so with the same prefix "..._59.txt" comes
                // before "..._05.txt".
                Arrays.sort(pointerFiles, new Comparator<File>() {

                    @Override
                    public int compare(File f1, File f2) {
                        return f2.getName().compareTo(f1.getName()); // descending 
                    }
                });
                for (int i = 0; i < pointerFiles.length; i++) {
                    latestCurrentMinuteFile = pointerFiles[i].getName();
                    break; //break after getting the first one for the latest minute.
                }
            }
        }
        return latestCurrentMinuteFile;
    }

    public String getLatestCurrentMinuteFileInDashboard2(String deviceIp) {
        String latestCurrentMinuteFile = "";
        File pointersRootPath = new File(pointersDirectoryRootPath + File.separator + category);
        if (pointersRootPath.exists() && pointersRootPath.isDirectory()) {
            File[] pointerFiles = pointersRootPath.listFiles();
            if (pointerFiles.length > 0) {
                Arrays.sort(pointerFiles, new Comparator<File>() {

                    @Override
                    public int compare(File f1, File f2) {
                        return f2.getName().compareTo(f1.getName()); // descending 
                    }
                });
                // When deviceIp is null, the pattern from an earlier call stays in use.
                if (deviceIp != null) {
                    regex = Pattern.compile(KEY_MARKER + deviceIp + KEY_MARKER_ENDING);
                }
                // Returns the greatest-named file with a matching line. If none matches, the loop
                // leaves the smallest name examined, not "".
                for (int i = 0; i < pointerFiles.length; i++) {
                    latestCurrentMinuteFile = pointerFiles[i].getName();
                    if (isLogExisted(pointerFiles[i])) {
                        return latestCurrentMinuteFile;
                    }
                }
            }
        }
        return latestCurrentMinuteFile;
    }

    private boolean isLogExisted(File pointerFile) {
        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        String strLine;
        Matcher patternMatcher = null;

        try {
            fstream = new FileInputStream(pointerFile);
            in = new DataInputStream(fstream);
            br = new BufferedReader(new InputStreamReader(in));
            while ((strLine = br.readLine()) != null) {
                patternMatcher = null;
                patternMatcher = regex.matcher(strLine);
                // lookingAt only needs the pattern at the start of the line, so text after the
                // closing marker is allowed.
                if (patternMatcher.lookingAt()) {
                    in.close();
                    return true;
                }
            }
            in.close();
        } catch (Exception e) {
            Logger.getLogger(PointerFileManager.class).error("Error occured checking logs in ponter file",e);
        }

        return false;
    }

    public String getMinuteFileName(String minuteFile) {
        String minuteFileName = "";
        File pointersRootPath = new File(pointersDirectoryRootPath + File.separator + category);
        if (pointersRootPath.exists() && pointersRootPath.isDirectory()) {
            File[] pointerFiles = pointersRootPath.listFiles();
            if (pointerFiles.length > 0) {
                for (int i = 0; i < pointerFiles.length; i++) {
                    // minuteFile is used as given, so "5" doesn't match "_05.txt", and the caller
                    // must pad it. The first match in listing order wins.
                    if (pointerFiles[i].getName().endsWith("_" + minuteFile + ".txt")) {
                        minuteFileName = pointerFiles[i].getName();
                        break;
                    }
                }
            }
        }
        return minuteFileName;
    }

    public String grabOutTheMinute(String fileName) {
        fileName = fileName.replace(".txt", "");
        // For "x_07.txt" this gives "07", and the callers' parseInt turns it into 7. A name
        // shorter than two characters after removing ".txt" throws.
        fileName = fileName.substring(fileName.length() - 2, fileName.length());
        return fileName;
    }

    /**
     * Steps back one minute per difference, from 0 to 59. A negative difference, a selected time
     * after the latest, leaves the minute as it is.
     */
    private int mapMinuteDifferenceIntoDashBoardMinute(int minuteDifference, int currentMinuteFile) {
        int maxCounter = minuteDifference;
        int currentCounter = 0;
        while (currentCounter < maxCounter) {
            // 0 is reset to 60 before the decrement, so a step back from 0 gives 59. Starting at 2
            // with a difference of 5 gives 1, 0, 59, 58 and ends at 57.
            if (currentMinuteFile == 0) {
                currentMinuteFile = 60;
            }
            currentMinuteFile = currentMinuteFile - 1;
            currentCounter++;
        }
        return currentMinuteFile;
    }
    /**
     * The two markers enclose the device IP at the start of a pointer-file line, as in "@@" + ip +
     * "@@".
     */
    public static final String KEY_MARKER = "@@";
    public static final String KEY_MARKER_ENDING = "@@";
}
