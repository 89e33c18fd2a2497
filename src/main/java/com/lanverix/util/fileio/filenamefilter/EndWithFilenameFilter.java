package com.lanverix.util.fileio.filenamefilter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class is an implementation of filename filter.
 * The keyword parameter is "End With" condition.
 * If that file's name ends with the EndWith condition,
 * this filter is accepted.
 * 
 */
public final class EndWithFilenameFilter implements FilenameFilter {
    /**
     * Holds the suffix condition. An empty suffix matches every name, and a null one makes accept
     * throw NullPointerException.
     */
    private String strEndWith = "";

    /**
     * Constructor
     * 
     * @param _strEndWith
     *            Specify the condition of "End With"
     */
    public EndWithFilenameFilter(String _strEndWith) {
        strEndWith = _strEndWith;
    }

    /**
     * accept method is used for filter.
     * 
     * @param _file
     *            [File] this parameter is ignored.
     * @param _strFilename
     *            [String] check file's name
     * 
     * @return true if the file name ends with the condition.
     */
    public final boolean accept(File _file, String _strFilename) {
        // The test is case-sensitive and the directory argument is not consulted.
        return _strFilename.endsWith(strEndWith);
    }
}
