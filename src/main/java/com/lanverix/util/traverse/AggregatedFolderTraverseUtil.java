/*
 * Lists the day folders that exist under a root, with one candidate for each calendar day from the
 * start date to the end date inclusive.
 */
package com.lanverix.util.traverse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AggregatedFolderTraverseUtil
{
    public static final String DATE_PATTERN = "yyyy/MM/dd";

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);

    public static ArrayList<File> getDateFolders(File path, final Date dateFrom, final Date dateTo) {
        final ArrayList<File> arrFiles = new ArrayList<File>();
        File file = null;
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        final Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(dateFrom);
        final Calendar calTo = Calendar.getInstance();
        calTo.setTime(dateTo);
        // compareTo also weighs the time of day, so a start at 10:00 and an end at 09:00 on the
        // same day gives no folders. A start after the end gives an empty list.
        while (calFrom.compareTo(calTo) <= 0) {
            // The slashes in the pattern make a three-level path under the root: year, then month,
            // then day.
            file = new File(path, dateFormat.format(calFrom.getTime()));
            if (file.exists()) {
                arrFiles.add(file);
            }
            // Field 5 is Calendar.DAY_OF_MONTH, and add carries over into the next month and year.
            calFrom.add(5, 1);
        }
        return arrFiles;
    }

    public static ArrayList<File> getDateFolders(final String path, final Date dateFrom, final Date dateTo) {
        return getDateFolders(new File(path), dateFrom, dateTo);
    }
}
