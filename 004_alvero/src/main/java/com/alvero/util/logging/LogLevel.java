package com.alvero.util.logging;

/**
 * The level of a log record; {@link LogUtil#formatLevel} gives its prefix.
 */
public enum LogLevel {
	/**
	 * The level's name starts the formatted record, as in "ERROR: failed".
	 */
	MESSAGE,
	WARNING,
	ERROR
}
