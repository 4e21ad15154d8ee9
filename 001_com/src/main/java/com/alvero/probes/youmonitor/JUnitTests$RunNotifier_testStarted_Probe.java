/*
 * Opens a test-method event when a test starts, but only at the outermost nesting level and only
 * for display names of the form method(Class).
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class JUnitTests$RunNotifier_testStarted_Probe {
	public static void onReturn(final Object description) {
		// The depth is raised before the name check, so a malformed name still counts as one level
		// for the finish probe's exitTest to lower.
		if (!JUnitTests.enterTest()) return;
		final String displayName = BuildToolReflection.callForText(description, "getDisplayName");
		final int open = displayName.indexOf('(');
		final int closed = displayName.indexOf(')');
		if (open == -1 || closed == -1 || open > closed) return;
		final String methodName = displayName.substring(0, open);
		final String className = displayName.substring(open + 1, closed);
		JUnitTests.handleEnter(className, JUnitTests.TEST_METHOD, methodName);
	}
}
