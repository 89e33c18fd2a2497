package com.lanverix.reader.index.constant;

/**
 * this class is to store some values of properties index for index writer and
 * reader.
 * 
 */
public final class PropertiesIndexConstant {

	/** name-value separator, to separate parameter name and parameter value **/
	public static String NAME_VALUE_SEPARATOR = "_";

	/**
	 * line number separator, to separate index location in the index properties
	 * file
	 */
	public static String LINE_NUMBER_SEPARATOR = ",";

	/** to avoid default constructor be called **/
	private PropertiesIndexConstant() {
	}

}
