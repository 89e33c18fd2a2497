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
     * An open failure is thrown as an IllegalStateException instead of leaving reader null.
     */
    public final void setReader(String _strResultFilename, int _iBufferSize) {
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(_strResultFilename), "UTF-8"), _iBufferSize);
        } catch (Exception e) {
            throw new IllegalStateException(e);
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
     * Returns null at end of file; a read error is thrown as an IllegalStateException.
     */
    public final String readLines() {
        strLine = "";
        try {
            if((strLine = reader.readLine()) == null) {
                return null;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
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
