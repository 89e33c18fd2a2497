package com.lanverix.util.fileio.filenamefilter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class is an implementation of filename filter.
 * The keyword parameter is "Start With" condition.
 * If that file's name starts with the StartWith condition,
 * this filter is accepted.
 * 
 */
public class StartWithFilenameFilter implements FilenameFilter {

    private String strStartWith;

    /**
     * Constructor
     * 
     * @param _strStartWith
     *            [String] specify keywords
     */
    public StartWithFilenameFilter(String _strStartWith) {
        // A null prefix makes accept throw NullPointerException, and an empty prefix accepts every
        // name.
        strStartWith = _strStartWith;
    }

    /**
     * accept method is used for filter.
     * 
     * @param _file
     *            [File] this parameter is ignored.
     * @param _strFilename
     *            [String] check file's name
     * 
     * @return true if the file name starts with the keyword.
     */
    public final boolean accept(File _file, String _strFilename) {
        // The test is case-sensitive and only looks at the name, not the directory.
        return _strFilename.startsWith(strStartWith);
    }
}
