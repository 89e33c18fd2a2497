package com.lanverix.util.fileio.filenamefilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is an filter of regular expression
 * 
 */
public class RegexFilenameFilter implements FilenameFilter {
    private Pattern pattern = null;

    /**
     * The pattern must not be null, since accept calls it without a check.
     */
    public RegexFilenameFilter(Pattern _pattern) {
        pattern = _pattern;
    }

    /**
     * accept method is used for filter.
     * 
     * @param _file
     *            [File] this parameter is ignored.
     * @param _strFilename
     *            [String] check file's name
     * 
     * @return true if the whole file name matches the pattern.
     */
    public final boolean accept(File _file, String _strFilename) {
        Matcher matcher = pattern.matcher(_strFilename);
        // matches() requires the whole name to match, so a pattern that only matches part of the
        // name rejects it.
        if (!matcher.matches()) {
            return false;
        }
        else {
            return true;
        }
    }
}
