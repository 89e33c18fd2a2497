/*
 * Packs a folder tree into a zip file and unpacks an archive into a folder. zip starts a
 * recursion: addFolderToZip lists a directory and passes each child to addToZip, which either
 * recurses into a subfolder or copies a file into a new entry named by the path built so far.
 * unzip reads entries through commons-compress, checks with resolveEntry that each one lands
 * inside the destination, creates folders and copies file contents. Failures in the public methods
 * are logged and not thrown, so callers get no error back.
 */
package com.lanverix.util.zip;

import com.lanverix.logging.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.utils.IOUtils;

public class FolderZipper 
{
    /**
     * This is the archive type name that the two-argument unzip passes to ArchiveStreamFactory.
     */
    private static final String TYPE_ZIP = "zip";
    
    
    public void zip(String _strSrcFolder, String _strDestZipFile)
    {
        ZipOutputStream zip = null;
        
        try 
        {
            zip = new ZipOutputStream(new FileOutputStream(_strDestZipFile));
            
            // With an empty starting path, every entry begins with the source folder's own name.
            // Zipping /data/logs that holds a.txt and sub/b.txt gives "logs/a.txt" and
            // "logs/sub/b.txt".
            addFolderToZip("", _strSrcFolder, zip);
        
            zip.flush();
        
        } 
        catch (Exception ex) 
        {
            Logger.getLogger(FolderZipper.class).error("Exception occurred when zipping [Source: "+_strSrcFolder+", Destination: "+_strDestZipFile+"].", ex);
        }
        finally
        {
            try
            {
                if(zip != null)
                {
                    zip.close();
                }
            }
            catch (IOException ex)
            {
            
            }
        }
    }

    private void addFolderToZip(String _strPath, String _strSrcFolder, ZipOutputStream zip) 
    {
        File folder = new File(_strSrcFolder);
        // list returns null for a missing or unreadable folder. The loop then throws a
        // NullPointerException, which the catch below logs.
        String[] strFileList = folder.list();
        
        try 
        {
            //for sub-folder in recursion
            if(_strPath.length() > 0)
            {
                // Only nested calls add the slash, so entries at the top level do not start with
                // '/'.
                _strPath += "/";
            }

            for (int i = 0; i < strFileList.length; i++) 
            {
                addToZip(_strPath +folder.getName(), _strSrcFolder + File.separator + strFileList[i], zip);
            }
        } 
        catch(Exception ex) 
        {
            Logger.getLogger(FolderZipper.class).error("Exception occurred when adding folder to zip [Path: "+_strPath+", Source Folder: "+_strSrcFolder+"].", ex);
        }
    }

    private void addToZip(String _strPath, String _strSrcFile, ZipOutputStream zip) 
    {
        File folder = new File(_strSrcFile);

        if (folder.isDirectory())
        {
            addFolderToZip(_strPath, _strSrcFile, zip);
        } 
        else 
        {
            // Copies in 1 KB chunks. putNextEntry closes the previous entry by itself, so no
            // closeEntry call is needed between files.
            byte[] buf = new byte[1024];
            int len = 0;
            FileInputStream in = null;
            try 
            {
                in = new FileInputStream(_strSrcFile);
                // Entry names use '/', as the zip format requires on every platform.
                zip.putNextEntry(new ZipEntry(_strPath +"/"+folder.getName()));
                // read returns -1 at end of file, so an empty file still gets an entry with no
                // data.
                while ((len = in.read(buf)) > 0) 
                {
                    zip.write(buf, 0, len);
                }
            } 
            catch(Exception ex) 
            {
                // The failure is logged here, so the remaining files are still added.
                Logger.getLogger(FolderZipper.class).error("Exception occurred in addToZip [Path: "+_strPath+", Source File: "+_strSrcFile+"].", ex);  
            } 
            finally
            {
                try
                {
                    if(in != null)
                    {
                        in.close();
                    }
                }
                catch (Exception ex)
                {
                    
                }
            }
        }
    }

    /**
     * Returns the target file for an entry, or throws IOException when its canonical path falls
     * outside the canonical destination. With destination /out, "../x" resolves to /x and is
     * rejected.
     */
    private File resolveEntry(String _strDestFolder, String _strEntryName) throws IOException
    {
        File file = new File(_strDestFolder, _strEntryName);
        String strBase = new File(_strDestFolder, "").getCanonicalPath();
        // The trailing separator stops a sibling such as /out2/x from passing the prefix test for
        // /out. A root base that already ends with a separator is left as it is.
        String strPrefix = strBase.endsWith(File.separator) ? strBase : strBase + File.separator;

        if(!file.getCanonicalPath().startsWith(strPrefix))
        {
            throw new IOException("Archive entry is outside of the destination folder: " + _strEntryName);
        }

        return file;
    }

    public void unzip(String _strSrcZipFile, String _strDestFolder)
    {
        unzip(_strSrcZipFile, _strDestFolder, TYPE_ZIP);
    }
    
    /**
     * type is an archiver name for ArchiveStreamFactory. Each entry is cast to ZipArchiveEntry, so
     * the type must produce zip entries.
     */
    public void unzip(String source, String dest, String type) 
    {
        InputStream is = null;
        ArchiveInputStream in  = null;
        OutputStream out = null;
        ZipArchiveEntry entry  = null;

        try 
        {
            is = new FileInputStream(source);
            in  = new ArchiveStreamFactory().createArchiveInputStream(type, is);
            entry  = null;

            while ((entry = (ZipArchiveEntry) in .getNextEntry()) != null)
            {
                // The check runs before the directory test, so folder entries and file entries are
                // both confined. An entry outside dest throws, and the catch below ends the whole
                // extraction.
                File fileEntry = resolveEntry(dest, entry.getName());

                if(entry.isDirectory() == false)
                {
                    String strPathName = entry.getName();
                    // Archive names use '/' on every platform.
                    int iSeparatorIndex = strPathName.lastIndexOf('/');

                    // entries at the archive root have no parent folder to create
                    if(iSeparatorIndex >= 0)
                    {
                        // The parent folder is resolved inside dest.
                        File fileDest = new File(dest, strPathName.substring(0, iSeparatorIndex));
                        // mkdirs returns false when the folder already exists, which is normal
                        // here, so the result is ignored.
                        fileDest.mkdirs();
                    }
                }
                else
                {
                    fileEntry.mkdirs();
                    // Directory entries carry no data, so the copy below is skipped.
                    continue;
                }

                // Only file entries reach this line.
                out = new FileOutputStream(fileEntry);
                // The archive stream reports end-of-data at the end of the current entry, so copy
                // takes only this entry's bytes.
                IOUtils.copy(in , out);
                out.close();
            }
        }
        catch (Exception e) 
        {
            Logger.getLogger(FolderZipper.class).error("Error occured while unpacking " + source + " to " + dest, e);
        }
        finally
        {
            try
            {
                // Each close has its own try, so one failure does not stop the others.
                if(is != null)
                {
                    is.close();
                }
            }
            catch (Exception ex)
            {
                
            }
            
            try
            {
                if(out != null)
                {
                    out.close();
                }
            }
            catch (Exception ex)
            {
                
            }
            
            try
            {
                if(in  != null)
                {
                    in .close();
                }
            }
            catch (Exception ex)
            {
                
            }
        }
    }
}
