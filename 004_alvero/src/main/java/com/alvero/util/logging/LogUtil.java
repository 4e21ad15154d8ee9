/*
 * Builds log text: single log lines, messages with appended stack traces, and a system-information
 * header. format and formatMessage delegate stack rendering to printStackTrace, which follows the
 * standard Throwable layout and collapses frames that a cause shares with its enclosing trace.
 * logHeader sends its lines through Logger.
 */
package com.alvero.util.logging;

import com.alvero.Constants;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util.Properties;
import com.alvero.util.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LogUtil {
/**
 * Parts are joined in the order timestamp, level, message, then the formatted stack trace after ":
 * "; a null timestamp contributes an empty string.
 */
public static String format(@Nullable Date timestamp, @NotNull LogLevel level, @NotNull String message, @Nullable Throwable exc) {
	StringBuilder b = new StringBuilder();
	Strings.appendSeparated(b, formatTimestamp(timestamp), " ");
	Strings.appendSeparated(b, formatLevel(level), " ");
	Strings.appendSeparated(b, message, " ");
	if (exc != null)
		Strings.appendSeparated(b, formatStackTrace(exc), ": ");
	return b.toString();
}

public static @NotNull String formatTimestamp(@Nullable Date timestamp) {
	if (timestamp != null) {
		// A new formatter per call avoids sharing a SimpleDateFormat instance, which is not
		// thread-safe; Locale.US keeps the digit output the same under any default locale.
		final SimpleDateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS]", Locale.US);
		return format.format(timestamp);
	} else {
		return "";
	}
}

public static @NotNull String formatLevel(@NotNull LogLevel level) {
	switch (level) {
		case MESSAGE:
			return "";
		case WARNING:
			return "WARNING:";
		case ERROR:
			return "ERROR:";
		default:
			// Reached for any level other than these three, so adding a LogLevel constant requires
			// a case here.
			throw new RuntimeException("Unknown level=" + level);
	}
}

public static @NotNull String formatMessage(@NotNull String msg, @Nullable Throwable e) {
	if (e == null) {
		return msg;
	} else {
		StringBuilder b = new StringBuilder(msg);
		Strings.appendSeparated(b, formatStackTrace(e), ": ");
		return b.toString();
	}
}

public static @NotNull List<? extends String> getSystemInfo() {
	// Arrays.asList returns a fixed-size list, so callers cannot add or remove lines.
	return Arrays.asList(
			"Product: " + Constants.APP_FULL_NAME + " - built on " + Constants.BUILD_TIME_STAMP,
			"Date:" + formatTimestamp(new Date()),
			"JDK: " + Properties.java_version,
			"OS arch: " + Properties.os_arch,
			"OS version: " + Properties.os_version,
			"OS: " + Properties.os_name,
			"VM version: " + Properties.java_vm_version,
			"VM: " + Properties.java_vm_name,
			"Vendor: " + Properties.java_vendor
	);
}

public static @NotNull String formatStackTrace(@NotNull Throwable e) {
	StringBuilder result = new StringBuilder();
	printStackTrace(result, e);
	return result.toString();
}

/**
 * Starts at elementsToSkip; a value at or beyond trace.length appends nothing, and each frame gets
 * its own tab-indented "at" line.
 */
public static void printStackTrace(@NotNull StringBuilder result, @NotNull StackTraceElement[] trace, int elementsToSkip) {
	for (int i = elementsToSkip; i < trace.length; i++) {
		result.append("\tat "); // NON-NLS
		result.append(trace[i].toString());
		result.append('\n');
	}
}

public static void printStackTrace(@NotNull StringBuilder result, @NotNull Throwable e) {
	result.append(e);
	result.append('\n');
	StackTraceElement[] trace = e.getStackTrace();
	printStackTrace(result, trace, 0);
	Throwable cause = e.getCause();
	if (cause != null)
		printStackTraceAsCause(result, cause, trace);
}

private static void printStackTraceAsCause(@NotNull StringBuilder result, @NotNull Throwable e, @NotNull StackTraceElement[] causedTrace) {
	StackTraceElement[] trace = e.getStackTrace();
	int m = trace.length - 1;
	int n = causedTrace.length - 1;
	// Walks both traces from their outermost frames inward while the frames match, leaving m at
	// the last frame unique to this cause.
	while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
		m--;
		n--;
	}
	// Example: a 5-frame cause inside a 7-frame trace whose last 3 frames match ends with m = 1,
	// so framesInCommon = 5 - 1 - 1 = 3; frames 0 and 1 print, then "... 3 more".
	int framesInCommon = trace.length - 1 - m;
	result.append("Caused by: "); // NON-NLS
	result.append(e);
	result.append('\n');
	for (int i = 0; i <= m; i++) {
		result.append("\tat "); // NON-NLS
		result.append(trace[i].toString());
		result.append('\n');
	}
	if (framesInCommon != 0) {
		result.append("\t... "); // NON-NLS
		result.append(framesInCommon);
		result.append(" more"); // NON-NLS
		result.append('\n');
	}
	Throwable ourCause = e.getCause();
	if (ourCause != null) {
		// The next cause is compared against this cause's full trace, not the top-level one.
		printStackTraceAsCause(result, ourCause, trace);
	}
}

public static void logHeader() {
	Logger logger = Logger.getLogger();
	logger.log(LogLevel.MESSAGE, "System info:", null);
	logger.log(LogLevel.MESSAGE, "--------------------------------------------------", null);
	for (String line : getSystemInfo())
		logger.log(LogLevel.MESSAGE, line, null);
	logger.log(LogLevel.MESSAGE, "System properties:", null);
	logger.log(LogLevel.MESSAGE, "--------------------------------------------------", null);
	for (String line : getSystemProperties())
		logger.log(LogLevel.MESSAGE, line, null);
	// Environment variables are logged only in verbose mode; system info and properties are always
	// logged.
	if (logger.isVerbose()) {
		logger.log(LogLevel.MESSAGE, "Environment:", null);
		logger.log(LogLevel.MESSAGE, "--------------------------------------------------", null);
		for (String line : getEnvironment())
			logger.log(LogLevel.MESSAGE, line, null);
	}
}

private static @NotNull List<? extends String> getEnvironment() {
	Map<String, String> env = System.getenv();
	ArrayList<String> keys = new ArrayList<String>(env.keySet());
	// Sorting the keys gives stable, alphabetical output across runs.
	Collections.sort(keys);
	ArrayList<String> lines = new ArrayList<String>(keys.size());
	for (String key : keys)
		lines.add(key + "=" + env.get(key));
	return lines;
}

private static @NotNull List<? extends String> getSystemProperties() {
	ArrayList<String> keys = new ArrayList<String>();
	java.util.Properties props = System.getProperties();
	for (Object entryKey : props.keySet()) {
		// Non-String keys are skipped so the list can be sorted; values come from get rather than
		// getProperty, so non-String values are printed through string concatenation.
		if (entryKey instanceof String) {
			keys.add((String) entryKey);
		}
	}
	Collections.sort(keys);
	ArrayList<String> lines = new ArrayList<String>(keys.size());
	for (String key : keys)
		lines.add(key + "=" + props.get(key));
	return lines;
}
}
