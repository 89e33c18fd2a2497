package com.lanverix.aggregator.reportaggregation;

import com.lanverix.constant.aggregator.LogTypeDefinition;
import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Deletes a run's rolled-back output files under each log type folder. State is held per
 * instance, so separate instances keep their own paths and result.
 */
public class DetailRollback
{
    private int logTypeCount = 0;
    private String basePath = null;
    private String logSuffix = null;
    private String currentFolder = null;
    private Vector<String> subFolders = null;
    private Vector<String> fileNames = null;
    private boolean succeeded = true;
    private int maxRetries = 2;


    public DetailRollback()
    {
        // Counts the configured log types. rollback() never reads this count.
        logTypeCount = LogTypeDefinition.htLogTypeFolderNameByTypeIndex.size();
    }

	/**
	 * This method
	 * 1. stores the given base path (with a trailing file separator) into basePath,
	 * 2. stores the given suffix into logSuffix,
	 * 3. stores the given maximum retry count,
	 * 4. loops through the log type folders (one for each log type),
	 *   5. lists the entries under each log type folder,
	 *   6. deletes the files in them whose names end with "_" + logSuffix + ".log" or ".zip",
	 *   7. retries up to maxRetries times if a removal failed.
	 *  return success or failure
	 */
    public boolean rollback(String basePath, String logSuffix, int maxRetries)
    {
        // These writes go to this instance's state.
        this.succeeded = true;
        this.maxRetries = maxRetries;
        this.basePath = basePath + System.getProperty("file.separator");
        this.logSuffix = logSuffix;

        // Walks every log type index. A type whose folder name cannot be resolved is skipped, not
        // treated as a failure.
        Enumeration enumeration = LogTypeDefinition.htLogTypeFolderNameByTypeIndex.keys();
        while (enumeration.hasMoreElements())
        {
            int type = ((Integer) enumeration.nextElement()).intValue();
            currentFolder = getLogTypeFolder(type);
            if (currentFolder != null)
            {
            	// sub folders are not listed here, so the entries directly under the log type folder are used
            	subFolders = new Vector<String>();
            	if(subFolders!=null && subFolders.size()>0)
            	{
            		for (Iterator iii = subFolders.iterator(); iii.hasNext();)
            		{
            			String subFolder = (String)iii.next();
            			loadFileNames(subFolder);
            			if(fileNames != null && fileNames.size() > 0)
                        {
                            for (Iterator ii = fileNames.iterator(); ii.hasNext();)
                            {
                                String fileName = (String) ii.next();
                                removeMatchingFiles(this.basePath + currentFolder + subFolder + fileName);
            
                                if (!succeeded)
                                {
                                    break;
                                }
                            }
                        }
            			if (!succeeded)
            			{
            				break;
            			}
                    }
            	}
            	else
            	{
            		// loadFileNames lists directories, so "fileNames" holds the subdirectory names
            		// (each ending in a separator) directly under the log type folder.
            		loadFileNames("");
                    if(fileNames != null && fileNames.size() > 0)
                    {
                        for (Iterator ii = fileNames.iterator(); ii.hasNext();)
                        {
                            String fileName = (String) ii.next();
                            // Searches each of those subdirectories for matching files. Loose
                            // files in the log type folder itself are never examined.
                            removeMatchingFiles(this.basePath + currentFolder + fileName);
        
                            if (!succeeded)
                            {
                                break;
                            }
                        }
                    }
            	}

            }
            // The first failed deletion stops the walk over the remaining log types.
            if (!succeeded)
            {
                break;
            }
        }
        return succeeded;
    }

    private Vector<String> listSubFolders(String fileName)
    {
        return listEntries(fileName, true);
    }

    private Vector<String> listFiles(String fileName)
    {
        return listEntries(fileName, false);
    }

    /**
     * Returns entry names under fileName, which must already end with a separator because names
     * are appended without one. Directory names get a trailing separator. An unreadable or missing
     * path yields an empty vector, not null.
     */
    private Vector<String> listEntries(String fileName, boolean listDirectories)
    {
        String[] fullArray = (new File(fileName)).list();
        Vector result = new Vector();

        if (fullArray != null)
        {
            for (String aFullArray : fullArray)
            {
                if ((new File(fileName + aFullArray)).isDirectory() &&
                    listDirectories)
                {
                    result.add(aFullArray + System.getProperty("file.separator"));
                }

                if ((new File(fileName + aFullArray)).isFile() &&
                    !listDirectories)
                {
                    result.add(aFullArray);
                }
            }
        }

        return result;
    }

    /**
     * Returns null if the lookup throws for any reason, and the caller treats that as "skip this
     * type".
     */
    private String getLogTypeFolder(int logType)
    {
        try
        {
            return LogTypeDefinition.getLogTypeFolderName(logType) +
                   System.getProperty("file.separator");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private void loadFileNames(String subFolder)
    {
        fileNames = new Vector<String>();
        // Replaces the vector from the line above. The result holds subdirectory names, not file
        // names.
        fileNames = listSubFolders(basePath + currentFolder + subFolder);
    }

    /**
     * Deletes files in path whose names end in "_<suffix>.log" or "_<suffix>.zip". For example,
     * with suffix "0105", "x_0105.log" is removed. A failed pass is repeated up to maxRetries
     * times over the same listing. With maxRetries of 0, a single pass is made; with a negative
     * value, nothing is deleted.
     */
    private void removeMatchingFiles(String path)
    {
        int retryCount = 0;
        String suffix = "_" + logSuffix+".log";
        String suffixZip = "_" + logSuffix+".zip";
        Vector fullArray = listFiles(path);

        while (retryCount <= maxRetries)
        {
            for (Iterator i = fullArray.iterator(); i.hasNext();)
            {
                String fileName = (String) i.next();
                // logSuffix is inserted into a regex unescaped, so characters such as '.' act as
                // wildcards.
                if (fileName.matches(".*"+suffix) || fileName.matches(".*"+suffixZip))
                {
                    // Each deletion overwrites succeeded, so only the latest result counts. A pass
                    // halts at the first failure.
                    succeeded = FileUtil.removeFile(new File(path + fileName));
                }
                if (!succeeded)
                    break;
            }
            if (succeeded)
            {
                break;
            }
            else
            {
                // A retry reruns from the start of the listing, so files already removed are tried
                // again. After the last retry, succeeded stays false.
                retryCount++;
                Logger.getLogger(DetailRollback.class).
                    debug("Failed to remove file: " + path +
                    ". Retry count currently at: " + retryCount);
                continue;
            }
        }
    }
}
