/*
 * Charset names held as strings, several of them spelling the same UTF-8 encoding in the different
 * forms Java accepts as aliases.
 */
package com.lanverix.constant.encoding;

public class EncodingConstant {
    
    /** STRING **/
    public static final String STRING_UTF8          = "UTF8";
    
    /** FILE INPUT/OUTPUT **/
    public static final String FILE_OUTPUT_UTF8     = "UTF8";
    public static final String FILE_INPUT_UTF8      = "UTF-8";
    
    /** BYTES **/
    public static final String BYTES_UTF8           = "utf8";
    
    /** INPUTSTREAM **/
    public static final String INPUTSTREAM_UTF8     = "UTF-8";
    /**
     * Latin-1 under its standard name, and its Windows variant under Java's Cp1252 name.
     */
    public static final String STRING_LATIN1     = "ISO-8859-1";
    public static final String STRING_WINDOWS_LATIN1     = "Cp1252";
}
