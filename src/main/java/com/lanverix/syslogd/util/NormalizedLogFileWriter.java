/*
 * Appends a batch of log lines to one file. The lines are joined with the platform line separator
 * and written in a single write, and the writer is closed in finally.
 */
package com.lanverix.syslogd.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.syslogd.constant.SyslogdConstant;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Normalized Log File Writer
 */
public final class NormalizedLogFileWriter {

    private NormalizedLogFileWriter() {}
    
	public static void writeSyslogs(String path, Object[] syslogs) {
		PrintWriter pw = null;
		File f = null;
		StringBuffer sb = new StringBuffer();
		
		try {
			
			f = new File(path);
			// Each element is cast to String, so a non-String entry throws ClassCastException
			// before the file is opened. An empty batch still opens the file, creating it if
			// absent, and writes nothing.
			for (int i=0; i<syslogs.length; i++) {
				sb.append((String)syslogs[i]).append(System.getProperty("line.separator"));
			}
				
			pw = new PrintWriter(new FileOutputStream(f, true));
			pw.write(sb.toString());
		} catch (FileNotFoundException fnfe) {
			Logger.getLogger(NormalizedLogFileWriter.class).error("Error writing syslogs to file at path: " + path, fnfe);
			// A missing folder is created and the current batch is written once more; if that also
			// fails, the caller is told.
			FileUtil.ensureFolderExist(SyslogdConstant.NORMALIZED_SYSLOG_OUTPUT_PATH);
			try {
				pw = new PrintWriter(new FileOutputStream(f, true));
				pw.write(sb.toString());
			} catch (FileNotFoundException retryFnfe) {
				throw new IllegalStateException("Error writing syslogs to file at path: " + path, retryFnfe);
			}
		} finally {
			if (pw != null) {
				pw.close();
			}
			pw = null;
		}
	}

}
