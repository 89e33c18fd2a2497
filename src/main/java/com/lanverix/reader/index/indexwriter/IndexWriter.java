package com.lanverix.reader.index.indexwriter;

/**
 * this interface defines the operation how to write index file.
 * 
 */
public interface IndexWriter {

	/**
	 * create an index in a file.
	 */
	void addValue(String name, String strValue, String location);

	/**
	 * to remove a exist index in a file.
	 */
	void removeValue(String name, String strValue, String location);
}
