/*
 * Reads the entries named by a list of zip paths one after another, through one shared ZipReader,
 * and opens the next path when the current one runs out. bEOFile tells getNextContentFile to open
 * a path, and iNextFileCount indexes the next path to open. initRead must be called first. The
 * public initRead sets a batch limit of 0, and under that limit only read returns data while both
 * batch methods return null.
 */
package com.lanverix.util.zip;

import java.util.Vector;

public class MuitiZipReader
{
    private String[]  aStrFilename  = null;
    private int       iBatchLimit   = 0;
    private ZipReader zipReader     = new ZipReader();
    /**
     * Starts true so that the first read opens the first path.
     */
    private boolean   bEOFile       = true;
    private int       iNextFileCount = 0;
    
    public MuitiZipReader()
    {
    }
    
    public void initRead(String[] _aStrFilename)
    {
        initRead(_aStrFilename, 0);
    }
    
    private final void initRead(String[] _aStrFilename, int _iBatchLimit)
    {
        aStrFilename = _aStrFilename;
        iBatchLimit  = _iBatchLimit;
    }

    public String read()
    {
        String strLine = null;

        if(iBatchLimit == 0)
        {
            getNextContentFile();

            strLine = zipReader.read();

            // When the current file runs out, it is closed and the next one is tried, skipping
            // empty files, so null means every file is done and closed.
            while(iNextFileCount != aStrFilename.length && strLine == null)
            {
                zipReader.closeRead();

                bEOFile = true;

                getNextContentFile();

                strLine = zipReader.read();
            }

            if(strLine == null)
            {
                zipReader.closeRead();
            }
        }

        return strLine;
    }

    public Vector<String> readBatch()
    {
        Vector<String> vBatchContainer = null;

        if(iBatchLimit > 0)
        {
            getNextContentFile();

            vBatchContainer = zipReader.readBatch();

            // Unlike read, this tries only one more path, so an empty next file makes it return
            // null even though later paths remain.
            if(iNextFileCount != aStrFilename.length && vBatchContainer == null)
            {
                // No closeRead is needed here, because ZipReader.readBatch closes itself when it
                // returns null.
                bEOFile = true;

                getNextContentFile();

                vBatchContainer = zipReader.readBatch();
            }
        }

        return vBatchContainer;
    }

    public StringBuffer readBatchToString()
    {
        StringBuffer strBatchContainer = null;

        if(iBatchLimit > 0)
        {
            getNextContentFile();

            strBatchContainer = zipReader.readBatchToString();

            if(iNextFileCount != aStrFilename.length && strBatchContainer == null)
            {
                bEOFile = true;

                getNextContentFile();

                strBatchContainer = zipReader.readBatchToString();
            }
        }

        return strBatchContainer;
    }

    private void getNextContentFile()
    {
        if(bEOFile == true)
        {
            bEOFile = false;

            // Once every path has been opened, the flag is only cleared and the reader is left as
            // it is.
            if(iNextFileCount != aStrFilename.length)
            {
                zipReader.initRead(aStrFilename[iNextFileCount], iBatchLimit);

                iNextFileCount++;
            }
        }
    }
}
