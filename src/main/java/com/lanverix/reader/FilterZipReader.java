package com.lanverix.reader;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.zip.ZipReader;

/**
 * This class responsible to read normalized file data and match each line with
 * the regarding filter.
 * 
 */
public final class FilterZipReader {

	/** instance of normalized log filer used to filter data from file **/
	private NormalizedLogFilter filter = null;

	/** instance of zip reader in order to read compressed normalized file **/
	private ZipReader zipReader = null;

	/**
	 * initialize instance of log filter and zip reader used to read normalized
	 * file and filter the data with regarding filter.
	 */
	public final void init(NormalizedLogFilter filter, String filename) {
		this.filter = filter;

		zipReader = new ZipReader();
		zipReader.initRead(filename);
	}

	/**
	 * read only data accepted by the filter from zipped file
	 * 
	 * This method will read line from zipped normalized log file and match with
	 * the filter, then return the line if it is accepted by the filter, empty
	 * String for the line need to be skipped, or null at the end of the file.
	 */
	public final String readFilteredLine() {
		// An empty string marks a line to skip, so callers must tell it apart from null, which
		// alone marks the end of the file.
		String readLine = "";
		try {
			if ((readLine = zipReader.read()) == null) {
				return null;
			}

			if (!filter.accepts(readLine)) {
				return "";
			}
		} catch (Exception ex) {
			Logger.getLogger(FilterZipReader.class).error(
					"Failed to read line or match error. ", ex);
			return "";
		}

		return readLine;
	}
}
