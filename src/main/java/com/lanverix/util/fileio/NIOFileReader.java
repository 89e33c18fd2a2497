package com.lanverix.util.fileio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a UTF-8 text file line by line through a BufferedReader of caller-chosen size.
 */
public final class NIOFileReader {

    private BufferedReader reader = null;
    private String strLine = "";

    public NIOFileReader() {
    }

    /**
     * An open failure is only printed, which leaves reader null; a later readLines then hits a
     * NullPointerException, and the catch there returns null.
     */
    public final void setReader(String _strResultFilename, int _iBufferSize) {
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(_strResultFilename), "UTF-8"), _iBufferSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no body, so the read position is unchanged.
     */
    public void rewind() {
    }

    public void setPosition(int _iOffSet) {
    }

    /**
     * Always returns 0, whatever has been read.
     */
    public final int getPosition() {
        return 0;
    }

    /**
     * Returns null both at end of file and on a read error, so a caller cannot tell the two apart.
     */
    public final String readLines() {
        strLine = "";
        try {
            if((strLine = reader.readLine()) == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return strLine;
    }

    public final void close() {
        try {
            if(reader != null) {
                reader.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
