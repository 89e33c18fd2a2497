/*
 * Groups record positions by key into pointer sets per index file and writes those sets as lines
 * to the files. selectFile registers a path, or reuses one already registered; each path has its
 * own writer and key table. addPointer then appends a position to the newest set of that key, and
 * opens a new set once the newest holds iCFGMaxPointersSet positions. After every
 * iCFGMaxCountFlushCompletedSet additions, counted over all files, each set but the newest of each
 * key is written out; finish writes all sets and closes the writers. Each flush returns, per file
 * path, one summary per key. All state is static, so every instance shares it.
 */
package com.lanverix.aggregator.reportaggregation;

import com.lanverix.aggregator.bean.PointersSetBean;
import com.lanverix.aggregator.bean.PointersSetsInfoBean;
import com.lanverix.util.fileio.RandomAccessReadWriter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DetailIndexer {

	/**
	 * Capacity of one pointer set and also the step between set numbers: with 50, a key's sets are
	 * numbered 50, 100, 150 and each holds up to 50 positions.
	 */
	public static int iCFGMaxPointersSet = 50;
	/**
	 * Number of addPointer calls, over all files, between partial flushes; a value of zero is
	 * never matched because addCount is at least 1 when compared.
	 */
	public static int iCFGMaxCountFlushCompletedSet = 10000;

	private static final int	MODE_KEEP_LAST = 0;
	private static final int MODE_FLUSH_ALL = 1;

	private static final int NO_FLUSH = 0;
	private static final int FLUSH = 1;

	/**
	 * True right after selectFile registers a new path, false after it reuses one; flush does not
	 * change it.
	 */
	private static boolean creatingNewFile = true;
	private static int addCount = 0;
	private static int pointersCount = 0;
	private static int pointersSetNumber = 0;
	private static String currentFile = null;
	private static StringBuffer keyBuffer = null;
	private static StringBuffer setBuffer = null;
	private static StringBuffer tempBuffer = null;
	private static RandomAccessReadWriter currentWriter = null;
	private static com.lanverix.aggregator.bean.PointersSetBean currentSet = null;
	private static Vector<com.lanverix.aggregator.bean.PointersSetBean> currentSets = null;
	/**
	 * Key table of the selected file: each key maps to its sets, oldest first, and only the last
	 * set still receives positions.
	 */
	private static Hashtable<String, Vector> currentIndex = null;
	// entry of an index file: [0] = its writer, [1] = key -> pointer sets
	private static Vector currentEntry = null;
	/**
	 * Maps a path to the two-element entry described above; entries stay registered after flushes,
	 * so a later selectFile on the same path reuses its writer and table.
	 */
	private static Hashtable<String, Vector> indexFiles = null;

	public DetailIndexer() {
		super();
		keyBuffer = new StringBuffer();
		setBuffer = new StringBuffer();
		tempBuffer = new StringBuffer();
		indexFiles = new Hashtable<String, Vector>();
	}

	/**
	 * Also overwrites the two static limits, which changes them for every instance.
	 */
	public DetailIndexer(int CFG_MAX_POINTERS_SET, int CFG_MAX_COUNT_FLUSH_COMPLETED_SET) {
		super();
		iCFGMaxPointersSet = CFG_MAX_POINTERS_SET;
		iCFGMaxCountFlushCompletedSet = CFG_MAX_COUNT_FLUSH_COMPLETED_SET;
		keyBuffer = new StringBuffer();
		setBuffer = new StringBuffer();
		tempBuffer = new StringBuffer();
		indexFiles = new Hashtable<String, Vector>();
	}

	public void selectFile(String filePath) {
		currentFile = filePath;
		openWriter();
	}

	private void openWriter() {
		try {
			// A known path reuses its writer and key table; an unknown one gets a new writer
			// opened through setReadWriter and an empty table, both registered before any pointer
			// is added.
			if (indexFiles.get(currentFile) != null && indexFiles.size() != 0) {
				currentEntry = indexFiles.get(currentFile);
				currentIndex = (Hashtable) currentEntry.get(1);
				creatingNewFile = false;
			} else {
				RandomAccessReadWriter readWriter = new RandomAccessReadWriter();
				readWriter.setReadWriter(currentFile);			
				Hashtable<String, Vector> index = new Hashtable<String, Vector>();
				Vector<Object> entry = new Vector<Object>();
				entry.add(0, readWriter);
				entry.add(1, index);
				indexFiles.put(currentFile, entry);
				currentIndex = index;
				creatingNewFile = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This table is not put into indexFiles, so positions added until the next selectFile
			// are not written by flush.
			currentIndex = new Hashtable<String, Vector>();
		}
	}

	public Hashtable<String, Vector> addPointer(String key, long pointer) {
		addCount++;
		// After a new file is selected, a key starts a new set unless that key already has
		// sets in this file.
		if (creatingNewFile && currentIndex.get(key) == null) {
			createSet(key, String.valueOf(pointer));
		} else {
			appendToSet(key, String.valueOf(pointer));
		}

		// The flush covers every registered file, not only the selected one, and leaves
		// currentFile and currentIndex on the last file it enumerated, so selectFile has to run
		// again before the next addPointer.
		if (addCount == iCFGMaxCountFlushCompletedSet) {
			addCount = 0;
			return flush(MODE_KEEP_LAST);
		} else {
			return null;
		}
	}

	/**
	 * Starts a key's first set with number iCFGMaxPointersSet and count 1; its line text is the
	 * key, the <~@~@~> separator, the set number, '=' and the positions, e.g. k<~@~@~>50=120.
	 */
	private void createSet(String key, String pointer) {
		setBuffer.delete(0, setBuffer.length());
		setBuffer.append(key);
		setBuffer.append("<~@~@~>");
		setBuffer.append(String.valueOf(iCFGMaxPointersSet));
		setBuffer.append("=");
		setBuffer.append(pointer);
		Vector<com.lanverix.aggregator.bean.PointersSetBean> sets = new Vector<com.lanverix.aggregator.bean.PointersSetBean>();
		com.lanverix.aggregator.bean.PointersSetBean setBean = new com.lanverix.aggregator.bean.PointersSetBean();
		setBean.setPointersCount(1);
		setBean.setPointersSet(setBuffer.toString());
		setBean.setPointersSetNumber(iCFGMaxPointersSet);
		sets.add(setBean);
		currentIndex.put(key, sets);
	}

	private void appendToSet(String key, String pointer) {
		setBuffer.delete(0, setBuffer.length());
		currentSets = (Vector<PointersSetBean>) currentIndex.get(key);
		if (currentSets == null) {
			createSet(key, pointer);
		} else {
			// Only the newest set is extended. With a limit of 50, a set holding 49 positions gets
			// ",p" appended and count 50; the next pointer finds 50 and starts set 100 holding
			// only that position.
			currentSet = currentSets.get(currentSets.size() - 1);
			pointersCount = currentSet.getPointersCount();
			pointersSetNumber = currentSet.getPointersSetNumber();
			if (pointersCount < iCFGMaxPointersSet) {
				pointersCount += 1;
				setBuffer.append(currentSet.getPointersSet());
				setBuffer.append(",");
				setBuffer.append(pointer);
				currentSet.setPointersCount(pointersCount);
				currentSet.setPointersSet(setBuffer.toString());
			} else {
				pointersSetNumber += iCFGMaxPointersSet;
				setBuffer.append(key);
				setBuffer.append("<~@~@~>");
				setBuffer.append(String.valueOf(pointersSetNumber));
				setBuffer.append("=");
				setBuffer.append(pointer);
				com.lanverix.aggregator.bean.PointersSetBean setBean = new com.lanverix.aggregator.bean.PointersSetBean();
				setBean.setPointersCount(1);
				setBean.setPointersSet(setBuffer.toString());
				setBean.setPointersSetNumber(pointersSetNumber);
				currentSets.add(setBean);
			}
		}
	}

	/**
	 * For each file and key, writes the chosen sets in order through that file's writer and
	 * removes them from memory, collecting one summary per key; keys that wrote nothing and files
	 * with no summaries are left out of the result. MODE_FLUSH_ALL also closes every writer, while
	 * the entries remain in indexFiles.
	 */
	private Hashtable<String, Vector> flush(int nFlushMode) {
		PointersSetsInfoBean pointersSetsInfo = null;
		Hashtable<String, Vector> indexInfos = new Hashtable<String, Vector>();
		if (indexFiles != null && indexFiles.size() > 0) {
			for (Enumeration<String> enuIndexFiles = indexFiles.keys(); enuIndexFiles.hasMoreElements();) {
				currentFile = enuIndexFiles.nextElement();
				currentEntry = indexFiles.get(currentFile);
				currentWriter = (RandomAccessReadWriter) currentEntry.get(0);
				currentIndex = (Hashtable) currentEntry.get(1);
				if (currentIndex != null && currentIndex.size() > 0) {
					Vector<PointersSetsInfoBean> vecPointersSetsInfo = new Vector<PointersSetsInfoBean>();
					for (Enumeration<String> enuIndexKey = currentIndex.keys(); enuIndexKey.hasMoreElements();) {
						keyBuffer.delete(0, keyBuffer.length());
						keyBuffer.append(enuIndexKey.nextElement());
						currentSets = (Vector<PointersSetBean>) currentIndex.get(keyBuffer.toString());
						int nSize = currentSets.size();
						if (nFlushMode == MODE_FLUSH_ALL) {
							pointersSetsInfo = writeSets(nSize);
						} else if (nFlushMode == MODE_KEEP_LAST) {
							pointersSetsInfo = writeSetsExceptLast(nSize);
						}
						// A null result or a first position of -1 means no set was written for
						// this key.
						if (pointersSetsInfo != null && pointersSetsInfo.getValueFirstSetPointer() != -1) {
							pointersSetsInfo.setReferencename(keyBuffer.toString());
							vecPointersSetsInfo.add(pointersSetsInfo);
						}
					}
					if (vecPointersSetsInfo.size() > 0) {
						indexInfos.put(currentFile, vecPointersSetsInfo);
					}
				}
				if (nFlushMode == MODE_FLUSH_ALL) {
					if (currentWriter != null) {
						currentWriter.close();
					}
				}
			}
		}
		return indexInfos;
	}

	private PointersSetsInfoBean writeSets(int nSize) {
		PointersSetsInfoBean pointerSetInfo = new PointersSetsInfoBean();
		for (int nCurSet = 0; nCurSet < nSize; nCurSet++) {
			// Reading and removing element 0 each time sends the sets out oldest first; the loop
			// count nSize is fixed before any removal.
			currentSet = currentSets.get(0);
			pointerSetInfo = updatePointerRange(nSize, nCurSet, pointerSetInfo);
			currentWriter.write(currentSet.getPointersSet() + System.getProperty("line.separator"));
			currentSets.remove(0);
		}
		return fillSetInfo(pointerSetInfo);
	}

	/**
	 * Holds back the newest set because it may still take positions; a key with a single set
	 * writes nothing and yields null.
	 */
	private PointersSetsInfoBean writeSetsExceptLast(int nSize) {
		PointersSetsInfoBean pointersSetsInfo = new PointersSetsInfoBean();
		if (nSize > 1) {
			for (int nCurSet = 0; nCurSet < nSize - 1; nCurSet++) {
				currentSet = currentSets.get(0);
				pointersSetsInfo = updatePointerRange(nSize, nCurSet, pointersSetsInfo);
				currentWriter.write(currentSet.getPointersSet() + System.getProperty("line.separator"));
				currentSets.remove(0);
			}
			return fillSetInfo(pointersSetsInfo);
		}
		return null;
	}

	/**
	 * Called before each write, so it records the writer position where that set's line starts:
	 * the first value is set once from the first set, the last value moves on to each later set.
	 */
	private PointersSetsInfoBean updatePointerRange(int nSize, int nCurSet, PointersSetsInfoBean pointerSetInfo) {
		if (pointerSetInfo.getValueFirstSetPointer() == -1 && pointerSetInfo.getValueLastSetPointer() == -1) {
			pointerSetInfo.setValueFirstSetPointer(currentWriter.getCurrentPointer());
			pointerSetInfo.setValueLastSetPointer(currentWriter.getCurrentPointer());
		} else {
			pointerSetInfo.setValueLastSetPointer(currentWriter.getCurrentPointer());
		}
		return pointerSetInfo;
	}

	/**
	 * currentSet is the last set written, so the number and count come from that set.
	 */
	private PointersSetsInfoBean fillSetInfo(PointersSetsInfoBean pointerSetInfo) {
		pointerSetInfo.setValueSetNumber(currentSet.getPointersSetNumber());
		pointerSetInfo.setValueSetCount(currentSet.getPointersCount());
		return pointerSetInfo;
	}

	/**
	 * Exceptions from the final flush are printed and become a null result, which DetailProcessor
	 * treats as nothing to merge.
	 */
	private Hashtable<String, Vector> finishSafely() {
		try {
			return flush(DetailIndexer.MODE_FLUSH_ALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes every remaining set of every file, closes the writers and returns the summaries for
	 * merging into master indexes.
	 */
	public Hashtable<String, Vector> finish() {
		return finishSafely();
	}
}
