/*
 * A thin wrapper around log4j 1.2 that every class here uses for logging. getLogger wraps log4j's
 * logger for the class, and each level method passes the message, with the throwable when given,
 * straight to it.
 */
package com.lanverix.logging.core;

/**
 * <p>Title : Logger</p>
 * The logger of all the programs: a thin class over log4j 1.2, configured by log4j.properties.
 */
public final class Logger {

	private final org.apache.log4j.Logger logger;

	private Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	/**
	 * log4j hands back the same underlying logger for the same class name, so wrappers built by
	 * repeated calls write to one logger.
	 */
	public static Logger getLogger(Class<?> clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void debug(String message, Throwable t) {
		logger.debug(message, t);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void warn(String message) {
		logger.warn(message);
	}

	public void warn(String message, Throwable t) {
		logger.warn(message, t);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
