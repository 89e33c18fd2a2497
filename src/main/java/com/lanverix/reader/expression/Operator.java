package com.lanverix.reader.expression;

import java.util.Hashtable;

/**
 * This class is to store constants of operators method as Filter Card.
 * 
 */
public final class Operator {

	/**
	 * operator hashtable which is contains operator index as key and operator
	 * as value in String data type
	 */
	public static Hashtable<Integer, String> htOperatorSign = null;

	/**
	 * operator hashtable which is contains operator as key in String data type
	 * and operator index as value
	 */
	public static Hashtable<String, Integer> htOperatorIndex = null;

	/** operator index which is use for validation operator index **/
	public static final int EQUAL = 0;

	/** index of ">" which is use to validate Filter Card value **/
	public static final int MORE_THAN = 1;

	/** index of "<" which is use to validate Filter Card value **/
	public static final int LESS_THAN = 2;

	/**
	 * For BETWEEN the expression value holds the low and high bounds joined by the value
	 * delimiter, e.g. "3,6".
	 */
	public static final int BETWEEN = 3;

	/**
	 * LIKE is a case-insensitive substring match and ignores the column type.
	 */
	public static final int LIKE = 4;

	/**
	 * Logic operators are only mapped here; the matcher never dispatches on them.
	 */
	public static final int LOGIC_OR = 5;

	/** similar with && operator in java programming language **/
	public static final int LOGIC_AND = 6;

	/** sign to represent an algorithm of equal as Filter Card Check **/
	public static final String EQUAL_SIGN = "=";

	/** value same with ">" which is use to validate Filter Card value **/
	public static final String MORE_THAN_SIGN = ">";

	/**
	 * sign to represent an algorithm of less than ("<") as Filter Card Check
	 **/
	public static final String LESS_THAN_SIGN = "<";

	public static final String BETWEEN_SIGN = "between";

	public static final String LIKE_SIGN = "like";

	public static final String LOGIC_OR_SIGN = "or";

	/** similar with && operator in java programming language **/
	public static final String LOGIC_AND_SIGN = "and";

	/** to avoid the default constructor be called from other classes **/
	private Operator() {

	}

	/**
	 * Builds the two lookup tables as exact inverses of each other; adding an operator needs an
	 * entry in both.
	 */
	private static void initTables() {
		// initialize htOperatorIndex's value
		htOperatorIndex = new Hashtable<String, Integer>();

		htOperatorIndex.put(EQUAL_SIGN, EQUAL);

		htOperatorIndex.put(MORE_THAN_SIGN, MORE_THAN);

		htOperatorIndex.put(LESS_THAN_SIGN, LESS_THAN);

		htOperatorIndex.put(BETWEEN_SIGN, BETWEEN);

		htOperatorIndex.put(LIKE_SIGN, LIKE);

		htOperatorIndex.put(LOGIC_OR_SIGN, LOGIC_OR);

		htOperatorIndex.put(LOGIC_AND_SIGN, LOGIC_AND);

		// initialize htOperatorSign's value

		htOperatorSign = new Hashtable<Integer, String>();

		htOperatorSign.put(EQUAL, EQUAL_SIGN);

		htOperatorSign.put(MORE_THAN, MORE_THAN_SIGN);

		htOperatorSign.put(LESS_THAN, LESS_THAN_SIGN);

		htOperatorSign.put(BETWEEN, BETWEEN_SIGN);

		htOperatorSign.put(LIKE, LIKE_SIGN);

		htOperatorSign.put(LOGIC_OR, LOGIC_OR_SIGN);

		htOperatorSign.put(LOGIC_AND, LOGIC_AND_SIGN);
	}

	/**
	 * This method is to return operator index of operator sign (e.g. "=") in
	 * String data type from query filter card. <br>
	 */
	public static final synchronized int getOperatorIndex(String operator) {
		// Tables are built lazily on first use; the class lock makes sure only one call builds
		// them.
		if (htOperatorIndex == null || htOperatorSign == null) {
			initTables();
		}

		// An unknown sign gives a null lookup, so intValue throws NullPointerException; signs are
		// case-sensitive, so "BETWEEN" is unknown.
		return htOperatorIndex.get(operator).intValue();
	}

	/**
	 * This method is responsible to retrieve operator sign of operator index
	 */
	public static synchronized String getOperatorSign(int operatorIndex) {
		if (htOperatorIndex == null || htOperatorSign == null) {
			initTables();
		}

		// Returns null for an index outside 0 to 6.
		return htOperatorSign.get(operatorIndex);
	}
}
