/*
 * Static front for one log4j logger named after this class, so all callers log to one category;
 * each method passes its message, and any cause, to the level of the same name.
 */
package com.nokia.em.bts.coreasset.application.util;

import org.apache.log4j.Logger;

/**
 * The log of the tools.
 */
public final class ToolLogger {

	private static final Logger LOGGER = Logger.getLogger(ToolLogger.class);

	private ToolLogger() {
	}

	public static void debug(String message) {
		LOGGER.debug(message);
	}

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void info(String message, Throwable cause) {
		LOGGER.info(message, cause);
	}

	public static void warn(String message) {
		LOGGER.warn(message);
	}

	public static void error(String message) {
		LOGGER.error(message);
	}

	public static void error(String message, Throwable cause) {
		LOGGER.error(message, cause);
	}
}
