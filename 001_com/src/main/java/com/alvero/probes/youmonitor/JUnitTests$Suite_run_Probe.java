/*
 * Opens a suite event from the notifier's description and closes it on exit. A description whose
 * class name and display name both read as the text null is skipped.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class JUnitTests$Suite_run_Probe {
	public static boolean onEnter(final Object notifier) {
		final Object description = BuildToolReflection.call(notifier, "getDescription");
		final EventWriter w = EventWriter.getInstance();
		final String className = BuildToolReflection.callForText(description, "getClassName");
		final String displayName = BuildToolReflection.callForText(description, "getDisplayName");
		// When this returns false, onExit receives false and writes no end event, so a skipped
		// suite is never closed.
		if (className.equals("null") && displayName.equals("null")) return false;
		w.startEvent(JUnitTests.TEST_SUITE).append("class", className).append("name", displayName).flush();
		return true;
	}

	public static void onExit(final boolean entered) {
		if (!entered) return;
		EventWriter.getInstance().endEvent(JUnitTests.TEST_SUITE).flush();
	}
}
