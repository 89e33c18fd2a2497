package com.lanverix.reader.matcher.logic;

import com.lanverix.constant.aggregator.column.ColumnDefinition;
import com.lanverix.logging.core.Logger;
import com.lanverix.reader.constant.ReaderConstant;
import com.lanverix.reader.expression.ExpressionBean;
import com.lanverix.reader.expression.Operator;
import com.lanverix.reader.persistence.ColumnType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is responsible to build logic matcher for query condition. <br>
 * e.g. (Hostname = TT_VM1 or Hostname = TT_VM3) and Severity = 3)
 * 
 * 
 */
public final class LogicMatcher {

	/**
	 * This hashtable contains all parameter expressions, keyed by column index.
	 * Each object stored in this field is a vector that contains expression
	 * beans of parameter value and operator.
	 */
	private Hashtable<String, Vector> expressionsByColumn = null;

	/**
	 * This hash set is to store column indexes that need to filter regarding
	 * query expressions.
	 */
	private HashSet<Integer> columnIndexes = null;

	public LogicMatcher() {

	}

	/**
	 * consturcture for logic matcher class to initialize expressionsByColumn.
	 * 
	 * @param expressionsByColumn
	 *            hashtable for parameter value filter
	 */
	public LogicMatcher(Hashtable<String, Vector> expressionsByColumn) {
		// Keys must be decimal column indexes; a non-numeric key throws NumberFormatException
		// here.
		this.expressionsByColumn = expressionsByColumn;

		initColumnIndexes();
	}

	/**
	 * This method is to filter data by data itself, based on the expressions
	 * with logic.
	 * 
	 * @param data
	 *            read normalized data
	 * @return true means this data is accepted to write to extracted file,
	 *         false means it should be ignore for this reporting
	 */
	public final boolean matches(String[] data) {
		// Columns are ANDed: every column's expression group must match, and any failing group
		// rejects the line.
		Hashtable<Integer, String> extractedData = extractValues(data);
		boolean isMatch = false;

		Vector expressionVec = null;

		/** loop each parameter in expression list **/
		for (String paramIndexStr : expressionsByColumn.keySet()) {
			expressionVec = expressionsByColumn.get(paramIndexStr);

			isMatch = matchExpressions(expressionVec, extractedData);

			if (!isMatch) {
				return false;
			}
		}

		// An empty expression table leaves isMatch false, so no line is accepted.
		return isMatch;
	}

	/**
	 * This method is to initialize columnIndexes
	 */
	private void initColumnIndexes() {
		/** build the set of filtered columns **/
		columnIndexes = new HashSet<Integer>();
		for (String columnIndexStr : expressionsByColumn.keySet()) {
			columnIndexes.add(Integer.parseInt(columnIndexStr));
		}
	}

	/**
	 * extract the filtered data and it's value from data.
	 * 
	 * @param data
	 *            read from normalized file
	 * @return a hashtable, which key is the column index, value is the filtered
	 *         column value
	 */
	private Hashtable<Integer, String> extractValues(String[] data) {
		int columnIndex = 0;

		Hashtable<Integer, String> extractedData = new Hashtable<Integer, String>();
		if (columnIndexes != null) {
			for (Iterator<Integer> it = columnIndexes.iterator(); it.hasNext();) {
				columnIndex = it.next().intValue();

				// Each filtered column index must be within the data array, or this throws
				// ArrayIndexOutOfBoundsException.
				extractedData.put(columnIndex, data[columnIndex]);
			}
		}

		return extractedData;
	}

	/**
	 * This method is to verify a filtered data is it accepted/matched by the
	 * whole expressions.
	 * 
	 * @param expressionVec
	 *            a vector contains all expression beans for a parameter
	 * @param extractedData
	 *            contains all filtered data from each reading line
	 * @return true means this data line is accepted, false means it is ignored
	 *         by this query
	 */
	private boolean matchExpressions(Vector<ExpressionBean> expressionVec,
			Hashtable<Integer, String> extractedData) {
		boolean isMatch = false;

		ExpressionBean expressionBean = null;
		int paramIndex = 0;
		String searchValue = null;
		String paramValue = null;
		try {
			for (int i = 0; i < expressionVec.size(); i++) {
				expressionBean = expressionVec.get(i);
				// paramName holds the column index as a number, not a column name.
				paramIndex = Integer.parseInt(expressionBean.getParamName());
				searchValue = expressionBean.getValue();
				paramValue = extractedData.get(paramIndex);

				if (expressionBean.getOperatorIndex() == Operator.EQUAL) {
					isMatch = matchEqual(searchValue, paramValue,
							ColumnDefinition.getColumnType(paramIndex));
				}

				else if (expressionBean.getOperatorIndex() == Operator.LESS_THAN) {
					isMatch = matchLessThan(searchValue, paramValue,
							ColumnDefinition.getColumnType(paramIndex));
				}

				else if (expressionBean.getOperatorIndex() == Operator.MORE_THAN) {
					isMatch = matchMoreThan(searchValue, paramValue,
							ColumnDefinition.getColumnType(paramIndex));
				}

				else if (expressionBean.getOperatorIndex() == Operator.BETWEEN) {
					isMatch = matchBetween(searchValue, paramValue,
							ColumnDefinition.getColumnType(paramIndex));
				}
				/**
				 * like does not depend on the column type, it matches a
				 * case-insensitive substring
				 **/
				else if (expressionBean.getOperatorIndex() == Operator.LIKE) {
					isMatch = matchLike(searchValue, paramValue);
				}

				/**
				 * the expressions of one parameter are combined with "or", so
				 * the first matching expression accepts the data, else the rest
				 * of the expressions are checked.
				 **/
				if (isMatch == true) {
					return true;
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(LogicMatcher.class).error(
					"Exception occur while performing matching.", ex);
			return false;
		}

		return isMatch;
	}

	/**
	 * This method is to mark the equal matching algorithm of query expression
	 * (parameter value). <br>
	 * e.g. where Severity = 3
	 */
	private boolean matchEqual(String searchValue, String paramValue,
			int columnType) {
		boolean isMatch = false;
		// column type 2: integer
		if (columnType == ColumnType.INTEGER) {
			// integer type column can hold "-" as the default value when
			// nothing was found, so it is compared as a string
			if ("-".equals(paramValue)) {
				isMatch = equalsString(searchValue, paramValue);
			} else {
				// Non-numeric values throw here and the caller treats the line as not matching.
				isMatch = equalsInt(Integer.parseInt(searchValue),
						Integer.parseInt(paramValue));
			}
		// column type 1: string
		} else if (columnType == ColumnType.TEXT) {
			isMatch = equalsString(searchValue, paramValue);
		// column type 0: ip address
		} else if (columnType == ColumnType.IP_ADDRESS) {
			isMatch = equalsString(searchValue, paramValue);
		// column type 3: date time
		} else if (columnType == ColumnType.DATE_TIME) {
			// An unparseable paramValue gives null and equalsDate throws, so the line does not
			// match.
			isMatch = equalsDate(parseDate(searchValue), parseDate(paramValue));
		} else {
			Logger.getLogger(LogicMatcher.class).warn(
					"Unknown Column Type. " + columnType);
		}
		return isMatch;
	}

	/**
	 * This method is to mark the less than matching algorithm of query
	 * expression (search parameter value). <br>
	 * e.g. where Severity < 3
	 */
	private boolean matchLessThan(String searchValue, String paramValue,
			int columnType) {
		boolean isMatch = false;
		// column type 2: integer
		if (columnType == ColumnType.INTEGER) {

			// if value = "-" then no need to process it into the final report
			if ("-".equals(paramValue)) {
				isMatch = false;
			} else {
				// Operands are passed as search then column, so the test is column value < search
				// value; e.g. search 3 accepts 2.
				isMatch = lessThanInt(Integer.parseInt(searchValue),
						Integer.parseInt(paramValue));
			}
		// column type 1: string
		} else if (columnType == ColumnType.TEXT) {
			isMatch = lessThanString(searchValue, paramValue);
		// column type 0: ip address
		} else if (columnType == ColumnType.IP_ADDRESS) {
			Logger.getLogger(LogicMatcher.class).warn(
					"IP ADDRESS column type do not support in Less Than operator. ");
			isMatch = false;
		// column type 3: date time
		} else if (columnType == ColumnType.DATE_TIME) {
			Logger.getLogger(LogicMatcher.class).warn(
					"DATE TIME column type do not support in Less Than operator. ");
			isMatch = false;
		} else {
			Logger.getLogger(LogicMatcher.class).warn(
					"Unknown Column Type. " + columnType);
		}
		return isMatch;
	}

	/**
	 * This method is to mark the more than matching algorithm of query
	 * expression (search parameter value). <br>
	 * e.g. where Severity > 2
	 */
	private boolean matchMoreThan(String searchValue, String paramValue,
			int columnType) {
		boolean isMatch = false;
		// column type 2: integer
		if (columnType == ColumnType.INTEGER) {
			// column == "-" means NULL value
			if ("-".equals(paramValue)) {
				isMatch = false;
			} else {
				isMatch = moreThanInt(Integer.parseInt(searchValue),
						Integer.parseInt(paramValue));
			}
		// column type 1: string
		} else if (columnType == ColumnType.TEXT) {
			isMatch = moreThanString(searchValue, paramValue);
		// column type 0: ip address
		} else if (columnType == ColumnType.IP_ADDRESS) {
			Logger.getLogger(LogicMatcher.class).warn(
					"IP ADDRESS column type do not support in More Than operator. ");
			isMatch = false;
		// column type 3: date time
		} else if (columnType == ColumnType.DATE_TIME) {
			Logger.getLogger(LogicMatcher.class).warn(
					"DATE TIME column type do not support in More Than operator. ");
			isMatch = false;
		} else {
			Logger.getLogger(LogicMatcher.class).warn(
					"Unknown Column Type. " + columnType);
		}
		return isMatch;
	}

	/**
	 * This method is to mark the between matching algorithm of query expression
	 * (search parameter value). <br>
	 * e.g. where Severity between 3 and 6
	 */
	private boolean matchBetween(String searchValue, String paramValue,
			int columnType) {
		boolean isMatch = false;

		// Only the first two parts are used; a value without a delimiter throws and rejects the
		// line.
		String[] arrSearchValue = searchValue.split(ReaderConstant.VALUE_DELIMETER);
		// column type 2: integer
		if (columnType == ColumnType.INTEGER) {
			// "-" is never in range
			if ("-".equals(paramValue)) {
				isMatch = false;
			} else {
				isMatch = betweenInt(Integer.parseInt(arrSearchValue[0]),
						Integer.parseInt(arrSearchValue[1]),
						Integer.parseInt(paramValue));
			}
		// column type 1: string
		} else if (columnType == ColumnType.TEXT) {
			isMatch = betweenString(arrSearchValue[0], arrSearchValue[1],
					paramValue);
		// column type 0: ip address
		} else if (columnType == ColumnType.IP_ADDRESS) {
			if (paramValue == null || "-".equals(paramValue)) {
				isMatch = false;
			} else {
				// Octets are zero-padded to three digits so string order equals numeric order,
				// e.g. "9" sorts before "10" as "009" < "010".
				isMatch = betweenString(formatIpAddress(arrSearchValue[0]),
						formatIpAddress(arrSearchValue[1]),
						formatIpAddress(paramValue));
			}

		// column type 3: date time
		} else if (columnType == ColumnType.DATE_TIME) {
			isMatch = betweenDate(parseDate(arrSearchValue[0]),
					parseDate(arrSearchValue[1]), parseDate(paramValue));
		} else {
			Logger.getLogger(LogicMatcher.class).warn(
					"Unknown Column Type. " + columnType);
		}
		return isMatch;
	}

	/**
	 * This method is to mark the like matching algorithm of query parameter
	 * expression. <br>
	 * e.g. where Host like X.X.X<br>
	 */
	private boolean matchLike(String searchValue, String paramValue) {
		return containsIgnoreCase(searchValue, paramValue) ? true : false;
	}

	/**
	 * This method is to verify integer equal algorithm.
	 */
	private boolean equalsInt(int searchValue, int paramValue) {
		return (searchValue == paramValue);
	}

	/**
	 * This method is to verify date time equal algorithm.
	 */
	private boolean equalsDate(Date searchValue, Date paramValue) {
		return (paramValue.equals(searchValue));
	}

	/**
	 * This method is to verify string equal algorithm
	 */
	private boolean equalsString(String searchValue, String paramValue) {
		return (paramValue.equals(searchValue));
	}

	/**
	 * This method is to verify less than integer algorithm.
	 */
	private boolean lessThanInt(int searchValue, int paramValue) {
		return (paramValue < searchValue);
	}

	/**
	 * This method is to verify less than string algorithm.
	 */
	private boolean lessThanString(String searchValue, String paramValue) {
		return (paramValue.compareTo(searchValue) < 0);
	}

	/**
	 * This method is to verify more than integer algorithm.
	 */
	private boolean moreThanInt(int searchValue, int paramValue) {
		return (paramValue > searchValue);
	}

	/**
	 * This method is to verify more than string algorithm.
	 */
	private boolean moreThanString(String searchValue, String paramValue) {
		return (paramValue.compareTo(searchValue) > 0);
	}

	/**
	 * This method is to verify between algorithm for integer column type.
	 */
	private boolean betweenInt(int lowValue, int highValue, int column) {
		return (lowValue <= column && highValue >= column);
	}

	/**
	 * This method is to verify between algorithm for string column type.
	 */
	private boolean betweenString(String lowValue, String highValue,
			String column) {
		return (column.compareTo(lowValue) >= 0 && column.compareTo(highValue) <= 0);
	}

	/**
	 * This method is to verify between algorithm for date time column type.
	 */
	private boolean betweenDate(Date lowValue, Date highValue, Date column) {
		// Both bounds are inclusive.
		return ((column.after(lowValue) || column.equals(lowValue)) && (column
				.before(highValue) || column.equals(highValue)));
	}

	/**
	 * This method is to verify like algorithm
	 */
	private boolean containsIgnoreCase(String searchValue, String paramValue) {
		// An empty search value matches every non-null column.
		return paramValue.toLowerCase().indexOf(searchValue.toLowerCase()) != -1 ? true
				: false;
	}

	/**
	 * This method is parse DateTime from String value exactly as "yyyy-MM-dd
	 * HH:mm:ss".
	 */
	private Date parseDate(String date) {
		Date result = null;
		try {
			// A new formatter is built per call because SimpleDateFormat is not thread-safe;
			// parsing is lenient by default.
			result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (Exception ex) {
			Logger.getLogger(LogicMatcher.class).error(
					"Failed to parse date. " + date + ' ' + ex);
		}
		return result;
	}

	/**
	 * This method is to format IPv4 address for the use of BETWEEN matching
	 * algorithm.<br>
	 * 192.168.10.1 -> 192.168.010.001
	 */
	private String formatIpAddress(String ipAddress) {
		String dot = "\\.";
		String[] arrValue = new String[4];
		String zero = "0";
		arrValue = ipAddress.split(dot);

		for (int loop = 0; loop < arrValue.length; loop++) {
			// Octets longer than three digits are kept as is; fewer than four octets throws
			// ArrayIndexOutOfBoundsException below.
			while (arrValue[loop].length() < 3) {
				arrValue[loop] = zero.concat(arrValue[loop]);
			}
		}

		return arrValue[0] + '.' + arrValue[1] + '.' + arrValue[2] + '.'
				+ arrValue[3];
	}
}
