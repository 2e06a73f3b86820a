/*
 * Static facade over one java.util.logging logger named com.quavoto: debug logs at FINE, info at
 * INFO, warn at WARNING and error at SEVERE.
 */
package com.quavoto.com.logging;

import java.util.logging.Level;

public class Logger {
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("com.quavoto");

	private Logger() {}

	public static void debug(String message) {
		LOGGER.fine(message);
	}

	public static void info(Object message) {
		// String.valueOf lets any object be logged, so a null message logs as "null".
		LOGGER.info(String.valueOf(message));
	}

	public static void warn(String message) {
		LOGGER.warning(message);
	}

	public static void error(String message) {
		LOGGER.severe(message);
	}

	public static void error(Throwable t) {
		// The throwable's message is used as the log text and the throwable itself is attached.
		LOGGER.log(Level.SEVERE, t.getMessage(), t);
	}
}
