/*
 * Closes the test-method event when exitTest reports the outermost nesting level and the display
 * name has an opening parenthesis before a closing one, as in name(Class).
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class JUnitTests$RunNotifier_testFinished_Probe {
	public static void onEnter(final Object description) {
		if (!JUnitTests.exitTest()) return;
		final String displayName = BuildToolReflection.callForText(description, "getDisplayName");
		final int open = displayName.indexOf('(');
		final int closed = displayName.indexOf(')');
		if (open == -1 || closed == -1 || open > closed) return;
		JUnitTests.handleExit(JUnitTests.TEST_METHOD, null);
	}
}
