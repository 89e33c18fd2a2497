package com.lanverix.aggregator.reportaggregation;

import com.lanverix.constant.aggregator.index.DetailIndexDefinition;
import com.lanverix.util.zip.ZipWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes detail records into one zip entry per detail file and returns the byte offset at which
 * each record starts. Its state is static and shared between instances.
 */
public class DetailProcess {

	private static int zipLevel = 10;
	private static long lastPosition = 0;
	private static java.lang.StringBuffer lineBuffer = null;
	private static java.lang.StringBuffer pathBuffer = null;
	private static java.lang.StringBuffer entryBuffer = null;
	private static ZipWriter currentWriter = null;
	private static Hashtable<String, ZipWriter> writers = null;

	public DetailProcess() {
		super();
		lineBuffer = new StringBuffer();
		pathBuffer = new StringBuffer();
		entryBuffer = new StringBuffer();
		writers = new Hashtable<String, ZipWriter>();
	}

	public DetailProcess(int ZIP_LEVEL) {
		super();
		zipLevel = ZIP_LEVEL;
		lineBuffer = new StringBuffer();
		pathBuffer = new StringBuffer();
		entryBuffer = new StringBuffer();
		writers = new Hashtable<String, ZipWriter>();
	}

	/**
	 *
	 * @param strFilePath
	 *            String contains the detail file path; the zip file is
	 *            created beside it with the extension replaced by zip
	 */
	public void openWriter(String strFilePath) {
		if (writers.get(strFilePath) != null && writers.size() != 0) {
			currentWriter =  writers.get(strFilePath);
		} else {
			try {
				pathBuffer.delete(0, pathBuffer.length());
				entryBuffer.delete(0, entryBuffer.length());
				pathBuffer.append(strFilePath);
				// For "dir/detail_x.log", the zip path becomes "dir/detail_x.zip".
				pathBuffer.delete(pathBuffer.lastIndexOf(".") + 1, pathBuffer.length());
				pathBuffer.append("zip");
				entryBuffer.append(strFilePath);
				// The entry name keeps the original file name. The cut point comes from the zip
				// path, and that path shares its directory prefix with the file path.
				entryBuffer =  entryBuffer.delete(0, pathBuffer.lastIndexOf(System.getProperty("file.separator")) + 1);

				ZipWriter writer = null;

				// After a FileNotFoundException, the missing directories are created and the open
				// is retried. If they exist already or cannot be made, the open has failed.
				while( true ) {
					try {
						writer = new ZipWriter(pathBuffer.toString(), zipLevel );
					}catch(FileNotFoundException e) {
						// create the directory if not exists and try to create zip again..
						File f = new File(pathBuffer.substring(0, pathBuffer.lastIndexOf(File.separator)));
						if( f.exists() || !f.mkdirs() )
							throw e;

						continue;
					}
					break;
				}

				writer.addEntry(entryBuffer.toString());
				writers.put(strFilePath, writer);
				currentWriter = writer;
			} catch (Exception e) {
				e.printStackTrace();
				// no writer for this file, so its record is not written to another one
				currentWriter = null;
			}
		}
	}

	/**
	 * Closes every writer but keeps them in the map.
	 */
	public void closeAll() {
		if (writers != null && writers.size() != 0) {
			for (Enumeration<String> enumeration = writers.keys(); enumeration.hasMoreElements();) {
				currentWriter = writers.get(enumeration.nextElement());
				if (currentWriter != null) {
					try {
						currentWriter.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public long writeRecord(int logIndex, String[] fields) {
		try {
			// Records the size before writing, which is the offset the indexer stores for this
			// record.
			lastPosition = currentWriter.getSize();
			if (!buildRecord(logIndex, fields)) {
				return -1;
			}
			// Encoded as UTF-8, so the offset counts bytes, not characters.
			currentWriter.writeBytes(lineBuffer.toString().getBytes("utf8"));
			return lastPosition;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private boolean buildRecord(int logIndex, String[] fields) {
		Integer[] fieldIndexes = DetailIndexDefinition.getDetailLogSet(logIndex);
		lineBuffer.delete(0, lineBuffer.length());
		if (fieldIndexes != null) {
			for (int fieldIndex : fieldIndexes) {
				// Each selected field is followed by "<@LRD@>", including the last one.
				lineBuffer.append(fields[fieldIndex]);
				lineBuffer.append("<@LRD@>");
			}
			return true;
		}
		return false;
	}
}
