/*
 * Keeps a static, insertion-ordered map from compliance code strings to display names. It also
 * offers a synchronized helper that prepares the scheduled-report working directories under a
 * relative reporting path, resolved against the process's working directory.
 */
package com.lanverix.logradarweb.struts2.util;

import com.lanverix.logging.core.Logger;

import java.io.File;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public class JasperReportUtil {

	///////////////////////////////////////////////////////////////////////////
	private static boolean intialized=false;
	
	///////////////////////////////////////////////////////////////////////////
	// compliance Listing
	private static Map compliances = new LinkedMap();
	/**
	 * The codes are kept as strings, so lookups in the map must use string keys.
	 */
	private static final String HIPAA_CODE = "9";
	private static final String SOX_CODE = "8";
	private static final String PCI_CODE = "7";
	private static final String ISO_CODE = "11";
	
	private static final String HIPAA_NAME = "HIPAA";
	private static final String SOX_NAME = "SOX";
	private static final String PCI_NAME = "PCI";
	private static final String ISO_NAME = "ISO";
	
	static{
		compliances.put(PCI_CODE, PCI_NAME);
		compliances.put(SOX_CODE, SOX_NAME);
		compliances.put(HIPAA_CODE, HIPAA_NAME);
		compliances.put(ISO_CODE, ISO_NAME);
	}
	
	///////////////////////////////////////////////////////////////////////////
	public static Map getCompliances() {
		// Returns the shared static map itself, so a change made by any caller is seen by all.
		return compliances;
	}

	///////////////////////////////////////////////////////////////////////////
	/**
	 * Creates the scheduled report swap directories if missing and clears
	 * the report image directory if it already exists.
	 * 
	 * @param length number of numbered swap directories to create
	 */
	public synchronized static void isAllSwapDirectoryExist(int length){
		// File.mkdir creates only the last path component, so reporting/scheduled_file must
		// already exist for these directories to appear; errors are logged, not thrown.
		try{
			// create numbered swap directories
			for (int i = 0; i<length; i++){
				// Example: length 3 creates swap_0, swap_1 and swap_2; zero or a negative length
				// creates none.
				File checkFile = new File("reporting/scheduled_file/swap_" + Integer.toString(i));
				if(!checkFile.exists()){
					checkFile.mkdir();
				}
			}
			
			// create swap directory
			File checkFile = new File("reporting/scheduled_file/swap");
			if(!checkFile.exists()){
				checkFile.mkdir();
			}
			
			// create image directory, or clear it if it exists
			checkFile = new File("reporting/scheduled_file/image/");
			if(!checkFile.exists()){
				checkFile.mkdir();
			}else {
				// Leftover images are cleared on every call once the directory exists, so a call
				// while a report is being generated also clears that report's images.
				new FileHandler().deleteDirectoryContents(new File("reporting/scheduled_file/image/")); 
			}
			
			// create swap drilldown for report
			checkFile = new File("reporting/scheduled_file/swap_drilldown");
			if(!checkFile.exists()){
				checkFile.mkdir();
			}
		} catch (Exception e){
			Logger.getLogger(JasperReportUtil.class).error("Error occured in isAllSwapDirectoryExist method " +
					"[Count: " + length + "].", e);
		}
	}	
}
