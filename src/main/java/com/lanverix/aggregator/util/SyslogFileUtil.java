/*
 * Deletes each existing path in the given array, removing directories through
 * FileUtil.removeDirectory and plain files through File.delete, and logs each name at debug level.
 */
package com.lanverix.aggregator.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;

public class SyslogFileUtil 
{
	//############################Constants############################
	
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
	
	
	//############################Methods############################
	
	
	public static void removeFolders(File[] unsuccessfulDirectories)
	{	
		for(int i = 0; i < unsuccessfulDirectories.length; i++)
		{
			// Paths that no longer exist are skipped without logging, so entries already removed
			// cause no deletion attempt.
			if(unsuccessfulDirectories[i].exists())
			{
				Logger.getLogger(SyslogFileUtil.class).debug("Removing : " + unsuccessfulDirectories[i].getName());
				
				if(unsuccessfulDirectories[i].isDirectory()) {
					FileUtil.removeDirectory(unsuccessfulDirectories[i]);
				} else {
					unsuccessfulDirectories[i].delete();
				}
			}
		}
	}
}
