package com.fenvetro.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's shared logging class, which no registry serves. It keeps only the
 * members this library calls and hands every message on to {@link java.util.logging}.
 */
public class Logging {

	private final Logger logger;

	private Logging(Logger logger) {
		this.logger = logger;
	}

	public static Logging getLogging(Class<?> type) {
		return new Logging(Logger.getLogger(type.getName()));
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(String message, Throwable error) {
		logger.log(Level.SEVERE, message, error);
	}
}
