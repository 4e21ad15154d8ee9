/*
 * Wraps tearDown of classes that descend from junit.framework.TestCase in after events. onEnter
 * returns whether it wrote a start event, and onExit closes the event only when it is given true.
 */
package com.alvero.probes.youmonitor;

public final class JUnitTests$Old_TearDown_Probe {
	public static boolean onEnter(final Class declaring, final String methodName) {
		if (!JUnitTests.isTestCaseClass(declaring)) return false;
		JUnitTests.handleEnter(declaring.getName(), JUnitTests.TEST_AFTER, methodName);
		return true;
	}

	public static void onExit(final boolean active, final Throwable exception) {
		if (active) JUnitTests.handleExit(JUnitTests.TEST_AFTER, exception);
	}
}
