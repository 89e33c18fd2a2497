package com.lanverix.reader.index.indexreader;

/**
 * this interface is to let the index reader to read the indexes by parameter
 * name and value.
 * 
 */
public interface IndexReader {

	/**
	 * return an index value by parameter name and the value of this parameter.
	 */
	String getValue(String name, String strValue);

	/**
	 * return an index value in String array form by parameter name and the
	 * value.
	 */
	String[] getValues(String name, String strValue);
}
