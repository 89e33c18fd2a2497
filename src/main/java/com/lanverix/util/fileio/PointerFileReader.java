package com.lanverix.util.fileio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Reads syslog file paths and their pointers from pointer files, optionally
 * filtered by keywords.
 * 
 */
public class PointerFileReader {
	public static final int DEFAULT_FETCH_SIZE = 50;
	/**
	 * Page size for FETCH_SINGLE_MINUTE_FILE mode; once this many pointers are grabbed,
	 * BUFFER_FULL stops all reading.
	 */
	private int FETCH_SIZE = 0;

	private File[] file = null;
	private Pattern regex = null;
	private int currentPointerCount = 0;
	/**
	 * Both counters run across every file and every path line in one reading, so one instance
	 * serves one page only.
	 */
	private int currentGrabbedPointerCount = 0;
	/**
	 * Number of pointers to skip before grabbing starts, e.g. page 3 with size 50 skips 100
	 * pointers.
	 */
	private int startPointerRetrievalLocation = 0;

	/* Symbols for file reading */
	public static final String KEY_MARKER = "@@";
	public static final String KEY_MARKER_ENDING = "@@";
	public static final String FILE_PATH_MARKER = "##";
	public static final String POINTERS_MARKER = "--";
	public static final String POINTERS_SEPARATOR = "-";
	public static final String POINTERS_FILE_EXTENSION = ".txt";

	public static final String FILE_NAME_SEPARATOR = "_";

	/* File Reading mode */
	public static final int FETCH_ALL = 0;
	public static final int FETCH_ALL_SINGLE_MINUTE_FILE = 1;
	public static final int FETCH_SINGLE_MINUTE_FILE = 3;

	public static final int VALUE_NOT_SET = -1;
	public static final String NULL_VALUE_SET = null;
	public int mode = FETCH_ALL;

	/**
	 * Set only by grabPointers; once true, every read loop breaks and later files are not opened.
	 */
	private boolean BUFFER_FULL = false;

	/**
	 * Constructor initializes with the pointer files and the keyword regex
	 * that needs to be matched before the paths are read. The regex is
	 * wrapped in KEY_MARKER and KEY_MARKER_ENDING.
	 * 
	 * @param file
	 * @param regex
	 * @param fetchPage
	 * @param fetchSize
	 * @param mode
	 */
	public PointerFileReader(File[] file, String regex, int fetchPage, int fetchSize, int mode) {
		this.file = file;
		this.mode = mode;
		this.FETCH_SIZE = fetchSize;
		if (null != regex) {
			// The keyword has to be enclosed by the markers, so "abc" compiles to "@@abc@@".
			this.regex = Pattern.compile(KEY_MARKER + regex + KEY_MARKER_ENDING);
		}

		// Either value at -1 leaves the start at 0, so the first page is fetched.
		if (fetchPage != -1 && fetchSize != -1)
			this.startPointerRetrievalLocation = (fetchPage - 1) * fetchSize;
	}

	/**
	 * A null regex reads every path; otherwise only paths under a matching keyword line are read.
	 */
	public LinkedHashMap<String, LinkedList> initReading() {
		if (null == this.regex)
			return this.initDefaultReading();
		else
			return this.initRegexReading();
	}

	/**
	 * Reads every syslog path and its pointers when no regex filter is set.
	 * 
	 * @return map of syslog path to its pointers
	 */
	private LinkedHashMap<String, LinkedList> initDefaultReading() {
		@SuppressWarnings("rawtypes")
		LinkedHashMap<String, LinkedList> pointers = new LinkedHashMap<String, LinkedList>();

		BufferedReader bufferReader = null;
		String line = "";

		for (int i = 0; i < file.length; i++) {
			if (file[i].exists()) {
				try {
					@SuppressWarnings("resource")
					FileReader fileReader = new FileReader(file[i]);
					bufferReader = new BufferedReader(fileReader);

					while ((line = bufferReader.readLine()) != null) {
						// The line right after a path line is taken as that path's pointer line.
						if (line.startsWith(FILE_PATH_MARKER)) {
							@SuppressWarnings("unchecked")
							LinkedList<Integer> pointersData = this.grabPointers(bufferReader.readLine());
							if (null != pointersData && pointersData.size() > 0) {
								// A path with no grabbed pointers is left out; a repeated path
								// replaces its earlier entry but keeps its first position.
								pointers.put(this.grabSyslogPath(line), pointersData);
							}

							// Stops this file; the outer check then stops the remaining files.
							if (BUFFER_FULL) {
								break;
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (bufferReader != null) {
							bufferReader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Without this check the next file would still be opened after the page is full.
			if (BUFFER_FULL) {
				break;
			}
		}

		return pointers;
	}

	/**
	 * Reads the syslog paths whose keyword line matches the regex, together
	 * with their pointers.
	 * 
	 * @return map of syslog path to its pointers
	 */
	private LinkedHashMap<String, LinkedList> initRegexReading() {
		@SuppressWarnings("rawtypes")
		LinkedHashMap<String, LinkedList> pointers = new LinkedHashMap<String, LinkedList>();

		BufferedReader bufferReader = null;
		String line = "";

		for (int i = 0; i < file.length; i++) {
			if (file[i].exists()) {
				try {
					@SuppressWarnings("resource")
					FileReader fileReader = new FileReader(file[i]);
					bufferReader = new BufferedReader(fileReader);

					while ((line = bufferReader.readLine()) != null) {
						// A record is read as three lines: keyword, path, then pointers.
						if (isRegexMatched(line)) {
							line = bufferReader.readLine();
							@SuppressWarnings("unchecked")
							LinkedList<Integer> pointersData = this.grabPointers(bufferReader.readLine());
							if (null != pointersData && pointersData.size() > 0) {
								pointers.put(this.grabSyslogPath(line), pointersData);
							}

							if (BUFFER_FULL) {
								break;
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (bufferReader != null) {
							bufferReader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			if (BUFFER_FULL) {
				break;
			}

		}

		return pointers;
	}

	/**
	 * Checks whether the line starts with a match of the keyword regex.
	 * 
	 * @param line
	 * @return true if the regex matches at the start of the line
	 */
	private boolean isRegexMatched(String line) {
		Matcher patternMatcher = null;

		patternMatcher = regex.matcher(line);

		// lookingAt anchors at the start of the line but allows trailing text after the closing
		// marker.
		if (patternMatcher.lookingAt()) {
			return true;
		}

		return false;
	}

	/**
	 * Grab syslog file path is used for all types of filtering techniques
	 * 
	 * @param line
	 * @return the path without the file path marker
	 */
	private String grabSyslogPath(String line) {
		String trimmed = line.trim();
		return trimmed.substring(FILE_PATH_MARKER.length(), trimmed.length());
	}

	/**
	 * Grabs the pointers from the pointers tag and adds them to a LinkedList,
	 * which is then added into a map as its value, where the key is the
	 * respective syslog file path.
	 * 
	 * The mode is set from the outside and decides whether all pointers are
	 * read {FETCH_ALL, FETCH_ALL_SINGLE_MINUTE_FILE} or only one page of
	 * pointers {FETCH_SINGLE_MINUTE_FILE}.
	 * 
	 * In FETCH_SINGLE_MINUTE_FILE mode the pointers before the start location
	 * are skipped, and BUFFER_FULL is set once fetchSize pointers have been
	 * grabbed so that reading stops.
	 * 
	 * @param pointers
	 * @return the grabbed pointers, or null if none were taken
	 */
	private LinkedList<Integer> grabPointers(String pointers) {
		if (null == pointers)
			return null;
		// Strips the leading "--" marker; a line shorter than the marker throws here.
		pointers = pointers.substring(POINTERS_MARKER.length(), pointers.length());
		String[] pointer = pointers.split(POINTERS_SEPARATOR);

		LinkedList<Integer> iPointers = new LinkedList<Integer>();
		if (pointer.length == 0 || pointers.isEmpty())
			return null;

		switch (this.mode) {
		case FETCH_ALL:
		case FETCH_ALL_SINGLE_MINUTE_FILE:
			for (int i = 0; i < pointer.length; i++) {
				// Each entry must be a decimal integer, or a NumberFormatException is thrown.
				iPointers.add(new Integer(pointer[i]));
			}
			break;
		case FETCH_SINGLE_MINUTE_FILE:
			// When the page starts beyond this whole line, the line is counted and skipped, e.g.
			// start 100 with 40 already counted and 30 on this line gives 70 and returns null.
			if (startPointerRetrievalLocation != 0) {
				if (currentPointerCount + pointer.length < startPointerRetrievalLocation) {
					currentPointerCount += pointer.length;
					return null;
				}
			}

			for (int i = 0; i < pointer.length; i++) {
				currentPointerCount++;

				// Pointers are grabbed only after start is passed; with start 100, the 101st
				// pointer is the first one taken.
				if (currentPointerCount > startPointerRetrievalLocation) {
					iPointers.add(new Integer(pointer[i]));
					currentGrabbedPointerCount++;

					// Equality is checked after each grab, so a FETCH_SIZE of 0 or less never sets
					// BUFFER_FULL.
					if (currentGrabbedPointerCount == FETCH_SIZE) {
						BUFFER_FULL = true;
						break;
					}
				}
			}
			break;
		}

		return iPointers;
	}
}
