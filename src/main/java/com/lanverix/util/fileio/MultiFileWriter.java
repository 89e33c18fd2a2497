/*
 * Keeps a set of FileWriter objects under string names, so a caller can open them together, write
 * to any one by name and close them together. Each constructor pairs the i-th name with the i-th
 * path or File. The expected order is open, then write or writeLine by name, then close. Each
 * public method catches failures and throws a new plain Exception whose message starts with
 * "MultiFileWriter:" and carries only the inner message, not the cause.
 */
package com.lanverix.util.fileio;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MultiFileWriter {

    /**
     * Raw Hashtable from name to FileWriter. Hashtable rejects null keys and values with a
     * NullPointerException. A duplicate name replaces the earlier writer, so only the last writer
     * for that name is ever opened, written or closed.
     */
    Hashtable htFileWriter = new Hashtable();

    /**
     * Private, so a MultiFileWriter can't be built with no writers.
     */
    @SuppressWarnings("unused")
	private MultiFileWriter() {
    }

    public MultiFileWriter(String[] _aStrName, String[] _aStrWriterPath) {
        // The loop is bounded by the path array. A shorter name array throws
        // ArrayIndexOutOfBoundsException, and extra names are ignored.
        for (int i = 0; i < _aStrWriterPath.length; i++) {
            htFileWriter.put(_aStrName[i], new FileWriter(new File(_aStrWriterPath[i])));
        }
    }
    
    public MultiFileWriter(List<String> _lstName, List<String> _lstWriterPath) {
        // Same pairing by index as the array constructor, bounded by the path list's size.
        for (int i = 0; i < _lstWriterPath.size(); i++) {
            htFileWriter.put( _lstName.get(i) , new FileWriter(new File(_lstWriterPath.get(i))));
        }
    }

    public MultiFileWriter(String[] _aStrName, File[] _aFile) {
        // Wraps the given File objects directly rather than building them from path strings.
        for (int i = 0; i < _aFile.length; i++) {
            htFileWriter.put(_aStrName[i], new FileWriter(_aFile[i]));
        }
    }

    public void open() throws Exception {
        try {
            // Hashtable key order is unspecified, so writers open in no fixed order; a failure
            // stops the loop and closes the writers opened before it.
            Iterator Iterator = htFileWriter.keySet().iterator();
            String key = null;
            // Holds only writers whose open succeeded, so the rollback below never closes the
            // writer that just failed or any writer not yet reached.
            List<FileWriter> lstOpened = new ArrayList<FileWriter>();
            while (Iterator.hasNext()) {
                key = (String) Iterator.next();
                FileWriter fileWriter = (FileWriter) htFileWriter.get(key);
                try {
                    fileWriter.open();
                } catch (Exception e) {
                    for (FileWriter opened : lstOpened) {
                        try {
                            opened.close();
                        } catch (Exception ignored) {
                        }
                    }
                    // Goes to the outer catch, which rewraps it with the "Failed to open" prefix.
                    throw e;
                }
                lstOpened.add(fileWriter);
            }
        } catch (Exception e) {
            throw new Exception("MultiFileWriter: Failed to open. " + e.getMessage());
        }
    }

    /**
     * With content "abc" and an unknown name "x", the thrown message is "MultiFileWriter: Failed
     * to write line: abcFileWriter not found: x": the content and the inner message are joined
     * with no separator.
     */
    public void writeLine(String _strName, String _strContent) throws Exception {
        try {
            FileWriter fileWriter = (FileWriter) htFileWriter.get(_strName);
            if(null == fileWriter) {
                throw new Exception("FileWriter not found: " + _strName);
            }
            fileWriter.writeLine(_strContent);
        } catch (Exception e) {
            throw new Exception("MultiFileWriter: Failed to write line: " + _strContent + e.getMessage());
        }
    }

    /**
     * Same lookup as writeLine, but the wrapped message puts a space between the content and the
     * inner message.
     */
    public void write(String _strName, String _strContent) throws Exception {
        try {
            FileWriter fileWriter = (FileWriter) htFileWriter.get(_strName);
            if(null == fileWriter) {
                throw new Exception("FileWriter not found: " + _strName);
            }
            fileWriter.write(_strContent);
        } catch (Exception e) {
            throw new Exception("MultiFileWriter: Failed to write: " + _strContent + ' ' + e.getMessage());
        }
    }

    public void close() throws Exception {
        try {
            // Every writer is closed; the first close failure is reported after the loop.
            Iterator Iterator = htFileWriter.keySet().iterator();
            String key = null;
            // Later close failures are dropped; only the first one is rethrown, and only its
            // message survives the outer wrap.
            Exception firstFailure = null;
            while (Iterator.hasNext()) {
                key = (String) Iterator.next();
                try {
                    ((FileWriter) htFileWriter.get(key)).close();
                } catch (Exception e) {
                    if (firstFailure == null) {
                        firstFailure = e;
                    }
                }
            }
            if (firstFailure != null) {
                throw firstFailure;
            }
        } catch (Exception e) {
            throw new Exception("MultiFileWriter: Failed to close. " + e.getMessage());
        }
    }

    /**
     * The array follows Hashtable iteration order, not the order the names were passed to the
     * constructor.
     */
    public FileWriter[] getFileWriters() throws Exception {
        FileWriter aFileWriter[] = null;
        try {
            aFileWriter = new FileWriter[htFileWriter.values().size()];
            aFileWriter = (FileWriter[]) htFileWriter.values().toArray(aFileWriter);
        } catch (Exception e) {
            throw new Exception("MultiFileWriter: Failed to get all FileWriter. " + e.getMessage());
        }
        return aFileWriter;
    }
}
