package com.lanverix.reader.constant;

/**
 * This class contains constants for reader package.
 * 
 */
public final class ReaderConstant {

	/**
	 * to avoid the default constructor be called from other classes
	 */
	private ReaderConstant() {

	}

	/** value delimeter which is differentiate each value in query filter card **/
	public static final String VALUE_DELIMETER = ",";

}
