package com.lanverix.util.fileio;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <p>Title : FileListFilter</p>
 * Accepts the file names that begin with a prefix (a yyyyMMddHHmm time stamp).
 */
public class FileListFilter implements FilenameFilter {

	private final String fileNamePrefix;

	public FileListFilter(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	public boolean accept(File dir, String name) {
		return name.startsWith(fileNamePrefix);
	}
}
