/*
 * Checked exception that pairs a message with an error code string, which the constructor stores
 * and getErrorCode returns.
 */
package com.lanverix.syslogd.exception;

public final class ParserException extends Exception
{
	
	private String errorCode = "";
	
	public ParserException(String message, String errCode){
		super(message);
		errorCode = errCode;
	}
	
	public final String getErrorCode()
	{
		return this.errorCode;
	}
}
