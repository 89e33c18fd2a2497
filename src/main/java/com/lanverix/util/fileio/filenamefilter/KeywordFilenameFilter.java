package com.lanverix.util.fileio.filenamefilter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class is an implementation of filename filter.
 * The keyword parameter is "key word" condition.
 * If that file's name is contain keyword parameter,
 * this filter is accepted.
 * 
 */
public final class KeywordFilenameFilter implements FilenameFilter {
    /**
     * Holds keyword condition.
     */
    private String strKeyword = "";

    /**
     * Constructor
     * 
     * @param _strKeyword
     *            [String] specify keyword to filter.
     */
    public KeywordFilenameFilter(String _strKeyword) {
        // A null keyword makes accept throw NullPointerException, and an empty keyword accepts
        // every file name.
        strKeyword = _strKeyword;
    }

    /**
     * accept method is used for filter.
     * 
     * @param _file
     *            [File] this parameter is ignored.
     * @param _strFilename
     *            [String] check file's name
     * 
     * @return true if the file name contains the keyword.
     */
    public final boolean accept(File _file, String _strFilename) {
        // The test is a case-sensitive substring search over the whole name.
        return _strFilename.indexOf(strKeyword) != -1;
    }
}
