/*
 * Static helpers for string checks, parsing a date-time to epoch milliseconds, copying and writing
 * files, reading a counter from a text file, deleting directory trees and intersecting two string
 * arrays into integers. Most I/O and parse failures are logged through Logger instead of being
 * thrown, so callers get a default such as 0 or a partly written file. The only shared state is a
 * static column table set by loadSyslogColumns, and no method depends on another having been
 * called first.
 */
package com.lanverix.correlation.util;

import com.lanverix.logging.core.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;

public class CorrelationUtil {

	/**
	 * Static table shared by all callers; loadSyslogColumns replaces the reference.
	 */
	private static Hashtable<Integer, String> syslogColumns = null;

	public static String convertFirstCharToUpperCase(String str) {
		// The first character is upper-cased in place; an empty string throws.
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	public static void loadSyslogColumns(Hashtable syslogColumns1) {
		// The caller's table is stored as is, so later changes to it are seen here.
		syslogColumns = syslogColumns1;
	}

	/**
	 * An empty string passes, since the loop never runs; for "12a" the scan stops at 'a' and
	 * returns false.
	 */
	public static boolean isDigit(String str) {
		boolean flag = true;
		if (str != null) {
			char ch[] = str.toCharArray();
			for (int i = 0; i < ch.length; i++) {
				if (!(Character.isDigit(ch[i]))) {
					flag = false;
					break;
				}
			}
			return flag;
		} else
			return false;
	}

	/**
	 * Parses with the pattern yyyy-MM-dd HH:mm:ss in the JVM default time zone. Unparseable input
	 * is logged and yields 0, which callers cannot tell apart from the epoch itself.
	 */
	public static long convertIntoMilliSecond(String inputDate) {
		long millisecond = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			millisecond = ((dateFormat.parse(inputDate)).getTime());
		} catch (ParseException pe) {
			Logger.getLogger(CorrelationUtil.class).error("Date time error : " + inputDate, pe);
		}

		return millisecond;
	}

	public static void createFolders(File dirPath) {
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
	}

	/**
	 * Copies each source in the given order into the target, 1024 bytes at a time, truncating any
	 * earlier target content. A missing source stops the copy at that file, leaving the target
	 * holding only the files before it.
	 */
	public static void concatFiles(File targetFile, File... concatenateFiles) {

		DataInputStream dis = null;
		DataOutputStream dos = null;
		byte[] buffer = new byte[1024];

		try {
			int bytesRead;
			/*
			 * Open the output stream to the target file and leave it open
			 * while numerous files are read and written to that output file.
			 */
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));

			for (File singlefile : concatenateFiles) {
				dis = new DataInputStream(new BufferedInputStream(new FileInputStream(singlefile)));
				while ((bytesRead = dis.read(buffer, 0, buffer.length)) != -1)
					dos.write(buffer, 0, bytesRead);
				dis.close();
			}
		} catch (FileNotFoundException e) {
			Logger.getLogger(CorrelationUtil.class).error("FileNotFoundException occured! ", e);
		} catch (IOException e) {
			Logger.getLogger(CorrelationUtil.class).error("IOException occured! ", e);
		} finally
		/* Close everything in sight. */
		{

			try {
				if (dos != null) {
					dos.close();
				}
				if (dis != null) {
					dis.close();
				}
				;
			} catch (IOException e) {
				Logger.getLogger(CorrelationUtil.class).error("IOException occured! ", e);
			}
		}
	}

	/**
	 * Appends the string as UTF-8, creating the file if it does not exist.
	 */
	public static void appendStringToTargetFile(String str, File targetFile) {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(targetFile, true), "UTF8"));
			bufferedWriter.write(str);
		} catch (IOException e) {
			Logger.getLogger(CorrelationUtil.class).error("IOException occured! ", e);
		} finally
		/* Close connect. */
		{
			try {
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}

			} catch (IOException e) {
				Logger.getLogger(CorrelationUtil.class).error("IOException occured! ", e);
			}
		}
	}

	/**
	 * Same as appendStringToTargetFile, except that any earlier content is replaced.
	 */
	public static void writeStringToTargetFile(String str, File targetFile) {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(targetFile, false), "UTF8"));
			bufferedWriter.write(str);
		} catch (IOException e) {
			Logger.getLogger(CorrelationUtil.class).error("IOException occured! ", e);
		} finally
		/* Close connect. */
		{
			try {
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
			} catch (IOException e) {
				Logger.getLogger(CorrelationUtil.class).error("IOException occured! ", e);
			}
		}
	}

	/**
	 * Reads only the first line, expecting the form total=N; for "total=5" the split gives ["",
	 * "5"] and 5 is returned. A missing file, an empty file, non-numeric text or a second "total="
	 * all leave the result at 0, and any exception is logged.
	 */
	public static int getCurrentTriggeredNumberFromTextFile(String filePath) {
		int count = 0;
		File textFile = new File(filePath);
		BufferedReader reader = null;
		
		try {
			if (textFile.isFile()) {
				reader = new BufferedReader(new FileReader(textFile));
				String data = reader.readLine();
				if (data.length() > 0) {
					String str[] = data.split("total=");
					if (str.length == 2 && str[1].length() > 0) {
						count = Integer.parseInt(str[1]);
					}
				}
				reader.close();
			}

		} catch (Exception e) {
			Logger.getLogger(CorrelationUtil.class).error(
					"Exception occured in method getCurrentTriggeredNumberFromTextFile(String filePath)", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.getLogger(CorrelationUtil.class).error("IOException occured! ", e);
				}
			}
		}

		return count;
	}

	/**
	 * Returns null when the path is null or does not exist.
	 */
	public static String[] getDirectoryFiles(File path) {
		String[] fileNames = null;

		if (path != null && path.exists()) {
			fileNames = path.list();
		}
		return fileNames;
	}

	/**
	 * Deletes the tree depth-first and ignores every failed delete, unlike deleteDir.
	 */
	public static void DeleteFiles(File path) {
		String[] names = path.list();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				File file = new File(path, names[i]);
				if (file.isDirectory()) {
					DeleteFiles(file);
				}
				file.delete();
			}
		}
		path.delete();
	}

	/**
	 * Deletes children before the directory itself and stops at the first failure, returning false
	 * with the remaining entries left in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Keeps each value of set1 that appears in set2, in set1's order, so duplicates in set1
	 * repeat. For example, {"1","2","3"} and {"3","1"} give [1, 3]. A shared value that is not an
	 * integer makes toIntegerArray throw NumberFormatException.
	 */
	public static Integer[] ANDfilter(String[] set1, String[] set2) {
		StringBuffer result = new StringBuffer();
		for (String s1 : set1) {
			for (String s2 : set2) {
				if (s1.equals(s2)) {
					if (result.length() > 0) {
						result.append(",");
					}
					result.append(s1);
					break;
				}
			}
		}
		// With no common values the joined string is empty, so an empty array is returned.
		if (result.length() == 0) {
			return new Integer[0];
		}
		return toIntegerArray(result.toString().split(","));
	}

	/**
	 * An empty array returns null rather than an empty array, because result is only allocated
	 * when s has elements.
	 */
	public static Integer[] toIntegerArray(String[] s) {
		Integer[] result = null;
		if (s != null && s.length > 0) {
			result = new Integer[s.length];
		}
		for (int i = 0; i < s.length; i++) {
			result[i] = Integer.parseInt(s[i]);
		}
		return result;
	}

}
