package com.lanverix.forensic.core;

import com.lanverix.logging.core.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the result file of a log analytics job line by line. Read mode 0 (the default) stops after the
 * number of lines given to open, read mode 1 reads to the end of the file.
 */
public class ForensicReader {

	private BufferedReader reader;
	private int limit;
	private int count;
	private int readMode;

	public void open(Forensic forensic, int lines) throws IOException {
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(forensic.getReportFile()), "UTF-8"));
		limit = lines;
		count = 0;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	/** The next line, or null at the end */
	public String readLine() throws IOException {
		if (reader == null || (readMode == 0 && count >= limit)) {
			return null;
		}
		count++;
		return reader.readLine();
	}

	public void close() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			Logger.getLogger(ForensicReader.class).warn("Error occured when closing forensic result: " + e);
		}
	}
}
