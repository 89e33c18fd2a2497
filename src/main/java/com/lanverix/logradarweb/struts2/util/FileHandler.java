package com.lanverix.logradarweb.struts2.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;
import com.lanverix.util.zip.Zipper;

/**
 * <p>Title : FileHandler</p>
 * File and folder work of the web console on one file (the handler's) or on given ones.
 */
public class FileHandler {

	private File file;

	public FileHandler() {
	}

	public FileHandler(File file) {
		this.file = file;
	}

	/** Names of the files in a folder; an empty list for a missing folder */
	public static String[] getDirectoryFiles(File dir) {
		String[] names = dir.list();
		return names == null ? new String[0] : names;
	}

	public void deleteDirectoryContents(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			FileUtil.removeDirectory(files[i]);
		}
	}

	/** Appends the handler's file to the target; returns the number of lines appended */
	public int appendContentsTo(File target) {
		int lines = 0;
		BufferedReader reader = null;
		PrintWriter writer = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			writer = new PrintWriter(new FileWriter(target, true));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				writer.println(line);
				lines++;
			}
		} catch (IOException e) {
			Logger.getLogger(FileHandler.class).error("Could not append " + file + " to " + target, e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Logger.getLogger(FileHandler.class).error("Could not close " + file, e);
			}
			if (writer != null) {
				writer.close();
			}
		}
		return lines;
	}

	public boolean deleteFile() {
		return file.delete();
	}

	public boolean exists2() {
		return file.exists();
	}

	/** Zips the handler's file into the given zip path; null when that fails */
	public File zipFile(String zipName) {
		return new Zipper().compressFile(file.getPath(), zipName) ? new File(zipName) : null;
	}

	public void createFolder(String path) {
		FileUtil.createFolders(path);
	}

	public void copyFile(File source, File target) {
		try {
			FileUtil.cloneFile(source, target);
		} catch (IOException e) {
			Logger.getLogger(FileHandler.class).error("Could not copy " + source + " to " + target, e);
		}
	}

	/** The canonical form of a path, with forward slashes */
	public String getNormalizedPath(String path) {
		try {
			return new File(path).getCanonicalPath().replace('\\', '/');
		} catch (IOException e) {
			return path;
		}
	}
}
