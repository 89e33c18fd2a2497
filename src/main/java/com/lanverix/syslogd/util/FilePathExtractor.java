package com.lanverix.syslogd.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title : FilePathExtractor</p>
 * Lists the files below a root folder (for the raw log zip handlers), or its sub folders.
 */
public class FilePathExtractor {

	/** Paths of all the files below the root folder, at any depth */
	public String[] extractPaths(String rootFolder) {
		List<String> paths = new ArrayList<String>();
		collect(new File(rootFolder), paths);
		return paths.toArray(new String[paths.size()]);
	}

	/** Paths of the folders directly under the root folder */
	public String[] extractFolderPaths(String rootFolder) {
		List<String> paths = new ArrayList<String>();
		File[] children = new File(rootFolder).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					paths.add(child.getPath());
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	private void collect(File folder, List<String> paths) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					collect(child, paths);
				} else {
					paths.add(child.getPath());
				}
			}
		}
	}
}
