/*
 * Wraps a SyslogPointerReader opened on one file, either read-only or read-write, and exposes
 * seek, position, line reads and byte writes. setReader or setReadWriter has to be called first,
 * since every method except close uses rafObject without a null check. I/O errors are printed and
 * turned into defaults: 0 for positions and null for lines.
 */
package com.lanverix.util.fileio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class RandomAccessReadWriter {
	private File file = null;
	private SyslogPointerReader rafObject = null;
	private String strLine = "";

	public final void setReader(String _strFilename) {// Read only mode
		try {
			file = new File(_strFilename);
			rafObject = new SyslogPointerReader(file, "r");
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public final void setReadWriter(String _strFilename) {// Read and Write
															// mode
		try {
			file = new File(_strFilename);
			rafObject = new SyslogPointerReader(file, "rw");
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The length comes from the File, not the open reader, so this returns 0 before a setter has
	 * run or when the path is not a regular file.
	 */
	public long getEOFPointer() {
		if (file != null && file.isFile()) {
			return file.length();
		} else {
			return 0L;
		}
	}

	public final long getCurrentPointer() {
		try {
			return rafObject.getFilePointer();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return 0L;
	}

	public final void seek(long _lOffSet) {
		try {
			rafObject.seek(_lOffSet);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final String readLine() {
		strLine = "";
		try {
			if ((strLine = rafObject.readLine2()) == null) {
				return null;
			}
			return strLine;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public final void write(String _strLine) {
		try {
			// The text is encoded as UTF-8 bytes, and no line separator is added.
			rafObject.write(_strLine.getBytes("utf8"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void close() {
		try {
			if (rafObject != null) {
				rafObject.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
