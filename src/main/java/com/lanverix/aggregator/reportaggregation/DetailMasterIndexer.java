/*
 * Keeps each master index file as a cached key-to-value table and rewrites the whole file whenever
 * flushed pointer-set summaries are merged in. loadIndex fills the cache from disk once per path,
 * and mergeAndWrite combines each summary with the cached value for its key before writing the
 * table back. Detail index paths become master paths by replacing detail_index_ with
 * master_index_, which lets both methods use the same cache keys.
 */
package com.lanverix.aggregator.reportaggregation;

import com.lanverix.aggregator.bean.PointersSetsInfoBean;
import com.lanverix.logging.core.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DetailMasterIndexer {

	/**
	 * Master file path mapped to its key-to-value table, filled by loadIndex or mergeAndWrite and
	 * kept for the instance's lifetime.
	 */
	private Hashtable<String, Hashtable<String, String>> masterIndexes = null;

	public DetailMasterIndexer() {
		super();
		masterIndexes = new Hashtable<String, Hashtable<String, String>>();
	}

	public void loadIndex(String masterIndexFilePath) {
		String masterFilePath = masterIndexFilePath.replaceAll("detail_index_", "master_index_");
		try {
			// Reads the file only when no table for this path is cached yet. A path already
			// cached is not read again here.
			if (masterIndexes.get(masterFilePath) == null) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(masterFilePath), "UTF-8"));
					String line = null;
					Hashtable<String, String> masterIndex = new Hashtable<String, String>();
					int equalPlace = 0;
					while ((line = reader.readLine()) != null) {
						// Splits at the last '=', so keys may contain '=' but values may not; a
						// line without '=' makes substring throw StringIndexOutOfBoundsException,
						// which neither catch below handles.
						equalPlace = line.lastIndexOf("=");
						masterIndex.put(line.substring(0, equalPlace), line.substring(equalPlace + 1));
					}
					masterIndexes.put(masterFilePath, masterIndex);
				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			}
		} catch (FileNotFoundException e) {
			// Nothing is cached for a missing file, so a later call tries again, and a merge
			// before that starts from an empty table.
			Logger.getLogger(DetailMasterIndexer.class).error("File not found [" + masterFilePath + "]", e);
		} catch (IOException e) {
			Logger.getLogger(DetailMasterIndexer.class).error("IOException occurred [" + masterFilePath + "]", e);
		}
	}

	public boolean mergeAndWrite(Hashtable<String, Vector> indexInfos) {
		Vector indexInfoSets = null;
		String file = null;
		StringBuffer stringBuffer = new StringBuffer();
		Hashtable<String, String> masterIndex = null;
		File masterIndexFile = null;
		BufferedWriter bufferedWriter = null;
		String indexFilePath = null;
		String lineEnd = System.getProperty("line.separator");
		for (Iterator<String> iterFileNames = indexInfos.keySet().iterator(); iterFileNames.hasNext();) {
			file = iterFileNames.next();
			indexInfoSets = indexInfos.get(file);

			indexFilePath = file.replace("detail_index_", "master_index_");
			masterIndex = masterIndexes.get(indexFilePath);
			// Without a cached table the file is rewritten from this flush's keys only, and lines
			// that were on disk are dropped.
			if (masterIndex == null) {
				masterIndex = new Hashtable<String, String>();
			}

			for (PointersSetsInfoBean pointersSetsInfo : (Vector<PointersSetsInfoBean>) indexInfoSets) {
				stringBuffer.append(pointersSetsInfo.getReferencename() + "=");
				String value = masterIndex.get(pointersSetsInfo.getReferencename());
				if (value == null) {
					value = pointersSetsInfo.getValue();
				} else {
					String firstPointer = value.substring(0, value.indexOf(","));
					String lastPointer = pointersSetsInfo.getValue().substring(pointersSetsInfo.getValue().indexOf(","));
					value = firstPointer + lastPointer;
				}
				masterIndex.put(pointersSetsInfo.getReferencename(), value);
			}
			masterIndexes.put(indexFilePath, masterIndex);
			try {
				// The file is deleted and recreated, then every key of the table is written as
				// key=value in Hashtable order.
				masterIndexFile = new File(indexFilePath);
				if (masterIndexFile.exists()) {
					masterIndexFile.delete();
				}
				masterIndexFile.createNewFile();
				bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(masterIndexFile), "UTF8"));
				for (String string : masterIndex.keySet()) {
					bufferedWriter.write(string + "=" + masterIndex.get(string) + lineEnd);
				}
				bufferedWriter.flush();
			} catch (FileNotFoundException e) {
				Logger.getLogger(DetailMasterIndexer.class).error("File not found [" + indexFilePath + "]", e);
			} catch (IOException e) {
				Logger.getLogger(DetailMasterIndexer.class).error("IOException occurred while writing to file [" + indexFilePath + "]", e);
			} finally {
				try {
					if (bufferedWriter != null) {
						bufferedWriter.close();
					}
				} catch (IOException e) {
					// ignore this exception
				}
			}
		}
		return false;

	}

	private void clearState() {

	}

	public void reset() {
		clearState();
	}

}
