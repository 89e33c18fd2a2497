package com.lanverix.util.fileio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

import com.lanverix.logging.core.Logger;

/**
 * <p>Title : SyslogPointerReader</p>
 * A RandomAccessFile that reads UTF-8 lines, and the lines found at given pointers.
 */
public class SyslogPointerReader extends RandomAccessFile {

	public SyslogPointerReader(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	public SyslogPointerReader(String path, String mode) throws FileNotFoundException {
		super(path, mode);
	}

	/** Reads the next line as UTF-8; null at the end of the file */
	public String readLine2() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c = read();
		if (c == -1) {
			return null;
		}
		while (c != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
			c = read();
		}
		return line.toString("UTF-8");
	}

	/** Adds the line at each pointer to the container */
	public void read(Long[] pointers, LinkedList<String> container) {
		for (Long pointer : pointers) {
			try {
				seek(pointer.longValue());
				String line = readLine2();
				if (line != null) {
					container.add(line);
				}
			} catch (IOException e) {
				Logger.getLogger(SyslogPointerReader.class).error("Could not read the line at " + pointer, e);
			}
		}
	}

	@Override
	public void close() {
		try {
			super.close();
		} catch (IOException e) {
			Logger.getLogger(SyslogPointerReader.class).error("Could not close the file", e);
		}
	}
}
