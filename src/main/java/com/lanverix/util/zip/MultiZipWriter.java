/*
 * Keeps named ZipWriter objects in a table, sends each write to the writer registered under the
 * given name, and closes them all together. Both constructors pair names, paths and entry names by
 * index. write and writeLine log a failure and rethrow it, writeBytes only logs it, and close
 * tries every writer before it rethrows the first failure.
 */
package com.lanverix.util.zip;

import com.lanverix.logging.core.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class MultiZipWriter
{
    /**
     * Hashtable refuses null keys and null values, and a repeated name keeps only the last writer
     * put under it.
     */
    Hashtable<String, ZipWriter> htZipWriter  = new Hashtable<String, ZipWriter>();
    
    /**
     * The constructor is private, so every instance comes from one of the mapping constructors.
     */
    private MultiZipWriter()
    {
    }

    public MultiZipWriter(final String[] _aStrName, final String[] _aStrWriterPath, final String[] _aStrZipEntryName) throws Exception
    {
        try
        {
            // The path array sets the count, so a shorter name array or entry-name array throws
            // inside the try.
            for(int i = 0; i < _aStrWriterPath.length; i++)
            {
                htZipWriter.put(_aStrName[i], new ZipWriter(_aStrWriterPath[i], _aStrZipEntryName[i]));
            }
        }
        catch (Exception e)
        {
            // The failure is only logged, so the object still holds the writers that were added
            // before it.
            Logger.getLogger(MultiZipWriter.class).error("MultiZipWriter: Failed to initiate.", e);
        }
    }

    public MultiZipWriter(List<String> _lstName, List<String> _lstWriterPath, List<String> __lstZipEntryName) throws Exception
    {
        try
        {
            for(int i = 0; i < _lstWriterPath.size(); i++)
            {
                htZipWriter.put(_lstName.get(i), new ZipWriter(_lstWriterPath.get(i), __lstZipEntryName.get(i)));
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(MultiZipWriter.class).error("MultiZipWriter: Failed to initiate. ", e);
        }
    }

    /**
     * An unknown name is thrown, logged here and passed on to the caller.
     */
    public void write(String _strName, String _strContent) throws Exception
    {
        try
        {
            ZipWriter zipWriter  = htZipWriter.get(_strName);

            // A null name makes Hashtable.get throw a NullPointerException, which is logged and
            // rethrown the same way as an unknown name.
            if(zipWriter == null)
            {
                throw new Exception("ZipWriter not found: " + _strName);
            }

            zipWriter.write(_strContent);
        }
        catch (Exception e)
        {
            // The log line includes the full content that was being written.
            Logger.getLogger(MultiZipWriter.class).error("MultiZipWriter: Failed to write: " + _strContent, e);
            throw e;
        }
    }

    public final void writeLine(String _strName, String _strContent) throws Exception
    {
        try
        {
            ZipWriter zipWriter  = htZipWriter.get(_strName);

            if(zipWriter == null)
            {
                throw new Exception("ZipWriter not found: " + _strName);
            }

            zipWriter.writeLine(_strContent);
        }
        catch (Exception e)
        {
            Logger.getLogger(MultiZipWriter.class).error("MultiZipWriter: Failed to write line: " + _strContent, e);
            throw e;
        }
    }

    public final void writeBytes(String _strName, byte[] _strContent) throws Exception
    {
        try
        {
            ZipWriter zipWriter  = htZipWriter.get(_strName);

            if(zipWriter == null)
            {
                throw new Exception("ZipWriter not found: " + _strName);
            }

            zipWriter.writeBytes(_strContent);
        }
        catch (Exception e)
        {
            // Not rethrown, so the caller sees no failure. A byte array in the message prints as
            // its type and hash, not its bytes.
            Logger.getLogger(MultiZipWriter.class).error("MultiZipWriter: Failed to write line (bytes): " + _strContent, e);
        }
    }

    public final void close() throws Exception
    {
        Exception firstFailure = null;
        try
        {
            Iterator<String> iterator = htZipWriter.keySet().iterator();

            String strKey  = null;

            while (iterator.hasNext())
            {
                strKey  = iterator.next();

                try
                {
                    // A failing writer is logged and the loop moves on, so one bad writer does not
                    // leave the others open.
                    htZipWriter.get(strKey).close();
                }
                catch(Exception e)
                {
                    Logger.getLogger(MultiZipWriter.class).error("ZipWriter: Already closed [" + strKey + "]");
                    if(firstFailure == null)
                    {
                        firstFailure = e;
                    }
                }
            }
        }
        catch(Exception e)
        {
            Logger.getLogger(MultiZipWriter.class).error("MultiZipWriter: Failed to close. ", e);
        }
        // A writer that failed to close leaves an incomplete archive, so the caller is told.
        if(firstFailure != null)
        {
            throw firstFailure;
        }
    }

    public ZipWriter getZipWriter(String _strName) throws Exception
    {
        ZipWriter zipWriter = null;

        try
        {
            // An unknown name gives null. A null name makes Hashtable throw, which is logged and
            // also ends in null.
            zipWriter = htZipWriter.get(_strName);
        }
        catch (Exception ex)
        {
            Logger.getLogger(MultiZipWriter.class).error("MultiFileWriter: Failed to get ZipWriter. Name:" + _strName, ex);
        }

        return zipWriter;
    }

    public final ZipWriter[] getZipWriters() throws Exception
    {
        ZipWriter[] aZipWriter = null;

        try
        {
            aZipWriter = new ZipWriter[htZipWriter.values().size()];

            // The order follows the table's hashing, not the order in which the writers were
            // added.
            aZipWriter = htZipWriter.values().toArray(aZipWriter);
        }
        catch (Exception ex)
        {
            Logger.getLogger(MultiZipWriter.class).error("MultiFileWriter: Failed to get all ZipWriter. ", ex);
        }

        return aZipWriter;
    }
}
