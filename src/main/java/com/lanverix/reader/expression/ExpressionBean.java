package com.lanverix.reader.expression;

/**
 * This class represent parameter, value and operator of query expression. <br>
 * e.g. paramName = Host <br>
 * operator = between<br>
 * value = A,B<br>
 * 
 */
public final class ExpressionBean {

	/** search parameter name (column name) **/
	private String paramName = "";

	/** the corresponded operator for parameter value **/
	private int operatorIndex = 0;

	/**
	 * The operator sign as written in the query card, e.g. "between"; matching uses operatorIndex,
	 * not this text.
	 */
	private String operator = "";

	/** search parameter value **/
	private String value = "";

	/** setter for paramName **/
	public final void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/** Getter for paramName. **/
	public final String getParamName() {
		return paramName;
	}

	/**
	 * set the operator index (Operator.XXX) of the condition operator
	 */
	public final void setOperatorIndex(int operatorIndex) {
		this.operatorIndex = operatorIndex;
	}

	/**
	 * Returns one of the Operator index constants; the matcher compares against these to pick the
	 * algorithm.
	 */
	public final int getOperatorIndex() {
		return operatorIndex;
	}

	/**
	 * Sets the sign text only; it does not update operatorIndex, so both must be set to stay
	 * consistent.
	 */
	public final void setOperator(String operator) {
		this.operator = operator;
	}

	/** getter for operator sign **/
	public final String getOperator() {
		return operator;
	}

	/** setter for parameter value **/
	public final void setValue(String value) {
		this.value = value;
	}

	/** getter for parameter value **/
	public final String getValue() {
		return value;
	}
}
