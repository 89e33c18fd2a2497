/*
 * Appends unhandled and unparsable log events to per-device-type text files in a relative
 * "unprocessable" folder. It also moves that folder's contents into a pending folder by copying
 * them and then deleting them. Each store call opens its file in append mode, writes one line and
 * closes it. The store methods and renameFolder are synchronized on the class, so they do not
 * overlap with one another. renameFolder copies each file line by line onto the end of its target
 * and deletes the source entries only after the whole copy returns.
 */
package com.lanverix.syslogd.util;

import com.lanverix.util.fileio.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Handles storing of unhandled and unparsable log event.
 */
public final class UnsupportedLogUtil {
	
	// maximum no. of delete retries
    private static final int MAX_DELETE_RETRIES = 3;
	
	/**
	 * Reused across calls and emptied at the start of each one. Only the synchronized store
	 * methods touch them, so one call at a time uses each buffer.
	 */
	private static StringBuffer unhandledBuffer = new StringBuffer();
    private static StringBuffer unparsedBuffer = new StringBuffer();
    private static final String lineSeparator = System.getProperty("line.separator");
    
	private UnsupportedLogUtil() {		
    }
    
	/**
	 * Stores available log event information into local text file.
	 */
	public static synchronized void storeUnhandledLogToFile(String deviceTypeKey, String logEvent) {
		  
        BufferedWriter outw = null;		     
        unhandledBuffer.setLength(0);
        // Paths are relative to the working directory, and mkdir creates only the last folder
        // level. The target is unhandled_<key>.txt, opened in append mode.
        try {                if(!(new File("unprocessable//")).exists()){                    new File("unprocessable//").mkdir();                }                File logFilePath = new File("unprocessable//unhandled_"+deviceTypeKey+".txt");                outw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFilePath, true),"UTF8")); 
                unhandledBuffer.append(logEvent);                unhandledBuffer.append(lineSeparator);                outw.write(unhandledBuffer.toString());
        } catch(IOException e) {        	
        	 LoggingUtil.Log_Error("Error occured when attempting to write using filewriter.");        	 
             e.printStackTrace();
        } finally{        	
        	try {
                // Closing flushes the buffered line to the file. It runs even when the write
                // failed.
                if(outw!=null){                    outw.close();
                }
            } catch (IOException ce) {
            	LoggingUtil.Log_Error("Error occured when attempting to close filewriter.");
                ce.printStackTrace();
            }
        }
	}
	
	/**
	 * Stores available log event information into local text file.
	 */
	public static synchronized void storeUnparseableLogToFile(String deviceTypeKey, String logEvent) {
		  
        BufferedWriter outw = null;		     
        unparsedBuffer.setLength(0);
        // Same pattern with unparsed_<key>.txt. Each line reads key, then " --> ", then the event.
        try {                if(!(new File("unprocessable//")).exists()){                    new File("unprocessable//").mkdir();                }                File logFilePath = new File("unprocessable//unparsed_"+deviceTypeKey+".txt");                outw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFilePath, true),"UTF8")); 
                unparsedBuffer.append(deviceTypeKey);                unparsedBuffer.append(" --> ");                unparsedBuffer.append(logEvent);                unparsedBuffer.append(lineSeparator);                outw.write(unparsedBuffer.toString());
        } catch(IOException e) {        	
        	 LoggingUtil.Log_Error("Error occured when attempting to write using filewriter.");        	 
             e.printStackTrace();
        } finally{        	
        	try {
                if(outw!=null){                    outw.close();
                }
            } catch (IOException ce) {
            	LoggingUtil.Log_Error("Error occured when attempting to close filewriter.");                ce.printStackTrace();
            }
        }
	}
	
	/**
	 * Moves unsupported log files to pending folder.
	 */
	public static synchronized void renameFolder(){		
		try{			
			File srcFolder = new File("unprocessable//");	        
	        File destFolder = new File("..//lrw//unprocessable//pending//");
	            
	        if(srcFolder.exists()){		        		        	
		        // copyDirectory returns true whenever it does not throw, so the source is deleted
		        // after any copy that completes. An IOException skips the delete and is printed by
		        // the catch.
		        if(copyDirectory(srcFolder,destFolder)){
		        	delete(srcFolder);		         
		        }	                        
	        }
		}catch(Exception e){
			e.printStackTrace();
			return;
		}		
	}

    public static boolean copyDirectory(File sourceLocation , File targetLocation)
	throws IOException {
		int noOfFilesInTargetLocation = 0;
		if (!targetLocation.exists()) {
			FileUtil.ensureFolderExist(targetLocation.getAbsolutePath());
		}
		
		// Subdirectories are recreated under the target recursively; files are appended to their
		// targets.
		File[] sourceFiles = sourceLocation.listFiles();
		
		for (File sourceFile : sourceFiles) {
			String otherFile = sourceFile.getName();
			File targetFile = new File(targetLocation, otherFile);
			if (sourceFile.isDirectory()) {
				// Recursively call the method
				copyDirectory(sourceFile, targetFile);
			} else {
				// use copy file method to move the file
				copyFile(sourceFile, targetFile);
			}
		}
		// True on every normal return; failures come back as IOException.
		return true;
	}

	public static void copyFile(File sourceFile, File targetFile) throws IOException {
		if (!targetFile.exists()) {
			FileUtil.ensureFileExist(targetFile.getAbsolutePath());
		}
		BufferedWriter out = null;
		final String fileContent = "";
        final String lineSeparator = System.getProperty("line.separator");
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile),"UTF-8"));
            // Append mode: copying into an existing pending file adds to it. A pending file with 5
            // lines plus a source with 3 ends with 8.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile, true),"UTF8"));
            String strLine;
			// readLine strips line endings, and each line is rewritten with the platform
			// separator, so a last line without one gains one.
			while ((strLine = reader.readLine()) != null) {
				out.write(strLine + lineSeparator);
			}
        }catch(Exception e){
            e.printStackTrace();
            // Any failure, including unchecked exceptions, is rethrown as IOException.
            // renameFolder then skips the delete.
            throw new IOException(e);
        }finally{
            if (reader != null) {
                reader.close();
            }
            if (out != null) {
                out.close();
            }
        }
	}

	/**
	 * Deletes only the direct entries of a directory and keeps the directory itself; a plain file
	 * argument is left alone. File.delete removes a subdirectory only when it is empty.
	 */
	public static void delete(File file) throws IOException {
        if (file.isDirectory()) {
            // Get all of the files in the directory and remove them
            for (File f : file.listFiles()) {
                boolean deleted = false;
                // We make multiple tries to delete a file...
                for (int i = 0; i < MAX_DELETE_RETRIES && deleted == false; i++) {
                    deleted = f.delete();
                }
            }
        }
    }   
}
