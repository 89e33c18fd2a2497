package com.lanverix.reader.index.indexreader;

import com.lanverix.reader.index.constant.PropertiesIndexConstant;
import com.lanverix.reader.index.handler.PropertiesIndexHandler;

/**
 * This class is to read index from ".properties" index files.
 * 
 */
public final class PropertiesIndexReader implements IndexReader {

	/** properties index file index handler **/
	private PropertiesIndexHandler handler = null;

	/** avoid to use default constructor **/
	private PropertiesIndexReader() {

	}

	/**
	 * to get the index reader handler for .properties file.
	 * 
	 * @param fileName
	 *            the .properties file to be read/search the index.
	 */
	public PropertiesIndexReader(String fileName) {
		handler = new PropertiesIndexHandler(fileName);
	}

	/**
	 * to get the index value stored for the parameter name and value, or null
	 * if there is none.
	 */
	public final String getValue(String name, String strValue) {
		// The key is name and value joined by the separator, e.g. "3" and "TT_VM1" give
		// "3_TT_VM1"; names holding "_" can collide with other pairs.
		return handler.getValue(name
				+ PropertiesIndexConstant.NAME_VALUE_SEPARATOR + strValue);
	}

	/**
	 * to get the result value(s) from the properties index, split by the line
	 * number separator, or null if there is none.
	 */
	public final String[] getValues(String name, String strValue) {
		String[] arrReturn = null;
		String idx = handler.getValue(name
				+ PropertiesIndexConstant.NAME_VALUE_SEPARATOR + strValue);

		if (idx != null) {
			// A stored value of "12,40,57" gives {"12","40","57"}; trailing empty entries are
			// dropped by String.split.
			arrReturn = idx.split(PropertiesIndexConstant.LINE_NUMBER_SEPARATOR);
		}

		return arrReturn;
	}

}
