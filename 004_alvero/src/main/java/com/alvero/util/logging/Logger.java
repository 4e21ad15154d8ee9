package com.alvero.util.logging;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Date;

/**
 * The process-wide logger: writes each record, formatted by {@link LogUtil#format}, to standard error
 * as one line per call. Verbose mode is on when the system property yk.verbose is "true".
 */
public final class Logger {
	private static final Logger ourInstance = new Logger();

	/**
	 * The property is read once, when the singleton is created; later changes have no effect.
	 * "TRUE" counts as true, since the comparison ignores case.
	 */
	private final boolean myVerbose = Boolean.getBoolean("yk.verbose");

	private Logger() {
	}

	@NotNull
	public static Logger getLogger() {
		return ourInstance;
	}

	public void log(@NotNull LogLevel level, @NotNull String message, @Nullable Throwable exc) {
		// A stack trace in the record spans several lines within this one println.
		System.err.println(LogUtil.format(new Date(), level, message, exc));
	}

	public boolean isVerbose() {
		return myVerbose;
	}
}
