/*
 * Holds the application version, parsed once at class load from a fixed string; if parseSafe
 * returns null, the code parses "2025.3.1" instead and marks the process as running from sources.
 */
package com.alvero.util;

import com.alvero.annotations.NotNull;

public class CurrentAppVersion {

private static @NotNull AppVersion ourCurrentAppVersion;
private static boolean ourRunningFromSources;

static {
	AppVersion appVersion = AppVersion.parseSafe("2025.3.134");
	if (appVersion != null) {
		ourCurrentAppVersion = appVersion;
		ourRunningFromSources = false;
	} else {
		ourCurrentAppVersion = AppVersion.parse("2025.3.1");
		ourRunningFromSources = true;
	}
}

public static @NotNull AppVersion get() {
	return ourCurrentAppVersion;
}

public static boolean isRunningFromSources() {
	return ourRunningFromSources;
}
}
