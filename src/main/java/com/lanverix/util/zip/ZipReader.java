/*
 * Reads text from one entry of a zip file. The entry is addressed by a single path in which the
 * entry path follows ".zip" and the platform separator. initRead splits that path, finds the entry
 * name in the archive's list, then walks a ZipInputStream to that entry and wraps it in a UTF-8
 * reader. read returns one line at a time when the batch limit is 0, and the batch methods return
 * up to the limit of lines when it is above 0. Every line read adds to a character count that skip
 * and getSize use, and closeRead releases the file, the stream and the reader.
 */
package com.lanverix.util.zip;

import com.lanverix.logging.core.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipReader
{
    /**
     * Index 0 holds the archive path and index 1 the entry name inside it.
     */
    private String[]              strFilePath      = null;
    private String                strFilename      = "";
    private int                   iBatchLimit      = 0;
    /**
     * Counts the lines gathered in the current batch. It carries over between batch calls and goes
     * back to 0 when a batch fills or the entry runs out.
     */
    private int                   iCount           = 0;
    private String                strLine          = null;
    /**
     * Serves as the position for skip, and is reset by initRead and closeRead.
     */
    private long                  lSize            = 0;
    private ZipFile               zf               = null;
    private ZipEntry              ze               = null;
    private BufferedReader        bufferReader     = null;
    private ZipInputStream        zipInputStream   = null;
    
    public ZipReader()
    {
    }

    public final void initRead(String _strFilename)
    {
        initRead(_strFilename, 0);
    }
    
    /**
     * This overload is package-private, so only code in the same package, such as MuitiZipReader,
     * can choose a batch limit.
     */
    final void initRead(String _strFilename, int _iBatchLimit)
    {
        this.lSize      = 0;
        this.strFilename = _strFilename;
        this.iBatchLimit = _iBatchLimit;
        strFilePath      = null;

        try
        {
            // "\\" plus the separator escapes it for the regex. On Unix, "/d/a.zip/x/y.txt" splits
            // into "/d/a" and "x/y.txt". The match is case-sensitive.
            strFilePath = strFilename.split("\\.zip\\" + File.separator);
            
            // split never returns null. A second ".zip/", or nothing after the first, gives a
            // length other than 2; then no reader is opened and reads return null.
            if(strFilePath == null || strFilePath.length != 2)
            {
                Logger.getLogger(ZipReader.class).warn("ERROR on defined zip file path "+ strFilename + "]");
            }
            else
            {
                // split removed ".zip", so it is added back.
                strFilePath[0] = strFilePath[0] + ".zip";
                strFilePath[0] = removeExtraSeperator(strFilePath[0]);
                strFilePath[1] = removeExtraSeperator(strFilePath[1]);
                // The ZipFile only lists the entries; the data is read through the ZipInputStream
                // opened below.
                zf = new ZipFile(strFilePath[0]);
                strFilePath[1] = getMatchEntry(strFilePath[1]);
                zipInputStream = new ZipInputStream(new FileInputStream(strFilePath[0]));

                // The loop runs at most once per listed entry and moves the stream forward one
                // entry per turn until a name matches.
                for(Enumeration enums = zf.entries(); enums.hasMoreElements(); enums.nextElement())
                {
                    ze = zipInputStream.getNextEntry();

                    if(ze.getName().equalsIgnoreCase(strFilePath[1]))
                    {
                        // The reader wraps the stream while it sits at this entry. The stream
                        // reports end-of-data at the entry's end, so only this entry's text is
                        // read.
                        bufferReader = new BufferedReader(new InputStreamReader(zipInputStream,"UTF-8"));
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(ZipReader.class).error("Exception occurred when initRead.", e);
        }
    }
    
    /**
     * Keeps only the non-empty parts between separators, which drops repeated and trailing
     * separators. "x//y/" splits into "x", "", "y" and becomes "x/y".
     */
    private String removeExtraSeperator(String _strPath)
    {
        String strPath = "";
        String[] aStrPathInZip = _strPath.split("\\" + File.separator);
        
        for(int i = 0; i < aStrPathInZip.length; i++)
        {
            if(aStrPathInZip[i] != null && !aStrPathInZip[i].equals(""))
            {
                if(i == aStrPathInZip.length-1)
                {
                    strPath += aStrPathInZip[i];
                }
                else
                {
                    strPath += aStrPathInZip[i] + File.separator;
                }
            }
        }
        
        return strPath;
    }
    
    /**
     * Compares names while ignoring case, '/' and the platform separator, then returns the entry's
     * real name, so "X/Y.TXT" finds "x/y.txt". It returns an empty string when nothing matches.
     */
    private String getMatchEntry(String _strPath)
    {
        String strEntry      = "";
        String strPathMatch  = "";
        String strEntryMatch = "";
        
        for(Enumeration enums = zf.entries(); enums.hasMoreElements();)
        {
            strEntry      = enums.nextElement().toString();
            
            strPathMatch  = _strPath.replaceAll("\\" + File.separator,"");
            strPathMatch  = strPathMatch.replaceAll("\\/","");
            
            strEntryMatch = strEntry.replaceAll("\\" + File.separator,"");
            strEntryMatch = strEntryMatch.replaceAll("\\/","");
                    
            if(strPathMatch.equalsIgnoreCase(strEntryMatch))
            {
                return strEntry;
            }
        }
        
        return "";
    }

    public final String read()
    {
        this.strLine = null;
        
        // Lines are read only in line mode with an open reader; otherwise null is returned.
        if(iBatchLimit == 0 && bufferReader != null)
        {
            try
            {
                strLine = bufferReader.readLine();

                if(strLine != null)
                {
                    // Encoding to UTF-8 and decoding again gives back the same text for any line
                    // without unpaired surrogates.
                    strLine = new String(strLine.getBytes("utf8"),"UTF8");
                }
                
                sizeGetCount();
            }
            catch (IOException ioe)
            {
                Logger.getLogger(ZipReader.class).error("IOException occurred in read.", ioe);
            }
            finally
            {
                if(strLine == null)
                {
                    this.iCount = 0;
                }
            }
        }
        
        return (strLine != null ? this.strLine : null);
    }

    /**
     * With a limit of 3 and seven lines, successive calls return 3, 3 and 1 lines and then null.
     * The call that returns null also closes the reader.
     */
    final Vector<String> readBatch()
    {
        Vector<String> vBatchContainer = null;
            
        this.strLine = null;

        if(iBatchLimit > 0 && bufferReader != null)
        {
            try
            {
                while ((this.strLine = bufferReader.readLine()) != null)
                {
                    sizeGetCount();
                    
                    if(vBatchContainer == null)
                    {
                        vBatchContainer = new Vector<String>(iBatchLimit);
                    }
        
                    try
                    {
                        vBatchContainer.add(new String(strLine.getBytes("utf8"),"UTF8"));
                    }
                    catch(Exception e)
                    {
                        // If the conversion throws, the raw line is kept instead.
                        vBatchContainer.add(strLine);
                    }
                    
                    this.iCount++;
                    
                    if(this.iCount == iBatchLimit)
                    {
                        this.iCount = 0;
                        break;
                    }
                }
            }
            catch (IOException ioe)
            {
                Logger.getLogger(ZipReader.class).error("IOException occurred when reading batch.", ioe);
            }
            finally
            {
                if(vBatchContainer == null)
                {
                    this.iCount = 0;
                    // An empty batch means the entry is finished, so the reader closes itself;
                    // MuitiZipReader depends on this.
                    closeRead();
                }
            }
        }

        return vBatchContainer;
    }

    final StringBuffer readBatchToString()
    {
        StringBuffer strBatchContainer = null;
        
        this.strLine = null;

        if(iBatchLimit > 0 && bufferReader != null)
        {
            try
            {
                while ((this.strLine = bufferReader.readLine()) != null)
                {
                    sizeGetCount();
                    
                    if(strBatchContainer == null)
                    {
                        strBatchContainer = new StringBuffer();
                    }
        
                    try
                    {
                        strBatchContainer.append(new String(strLine.getBytes("utf8"),"UTF8"));
                        // Every line, including the last, is followed by the platform line
                        // separator.
                        strBatchContainer.append(System.getProperty("line.separator"));
                    }
                    catch(Exception e)
                    {
                        strBatchContainer.append(strLine);
                        strBatchContainer.append(System.getProperty("line.separator"));
                    }
            
                    this.iCount++;
                    
                    if(this.iCount == iBatchLimit)
                    {
                        this.iCount = 0;
                        break;
                    }
                }
            }
            catch (IOException ioe)
            {
                Logger.getLogger(ZipReader.class).error("IOException when reading batch to string.", ioe);
            }
            finally
            {
                if(strBatchContainer == null)
                {
                    this.iCount = 0;
                    closeRead();
                }
            }
        }
        
        return strBatchContainer;
    }

    /**
     * Moves forward until _n characters in total have been consumed, with lSize as the position.
     * At 100 with _n of 150 it skips 50; at or past _n it does nothing. It needs an open reader,
     * since a NullPointerException is not caught here.
     */
    public final void skip(long _n)
    {
        try
        {
            if(lSize < _n)
            {
                bufferReader.skip(_n - lSize);
                lSize += _n - lSize;
            }
        }
        catch (IOException ioe)
        {
            Logger.getLogger(ZipReader.class).error("IOException in skip.", ioe);
        }
    }

    private void sizeGetCount()
    {
        if(this.strLine != null)
        {
            // Counts characters plus the platform separator length, not bytes, empty lines
            // included. It matches the file only when the file uses the platform's line ending.
            lSize += strLine.length() + System.getProperty("line.separator").length();
        }
    }

    /**
     * Returns the characters consumed since the last initRead or closeRead.
     */
    public long getSize()
    {
        return lSize;
    }

    public final void closeRead()
    {
        lSize = 0;

        try
        {
            if(zf != null)
            {
                zf.close();
            }

            if(zipInputStream != null)
            {
                // The entry is closed first, then the stream that the reader draws from.
                zipInputStream.closeEntry();
                zipInputStream.close();
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(ZipReader.class).error("IOException occurred when closing zipReader.", ex);
        }

        try
        {
            // This is a separate try, so the reader is still closed when closing the zip has
            // failed.
            if(bufferReader != null)
            {
                bufferReader.close();
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(ZipReader.class).error("IOException occurred when closing bufferReader.", ex);
        }
    }
}
