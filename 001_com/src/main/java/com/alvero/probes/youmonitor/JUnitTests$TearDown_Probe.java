/*
 * Wraps a test class's teardown method in after events for any class, passing the thrown exception
 * to the end event.
 */
package com.alvero.probes.youmonitor;

public final class JUnitTests$TearDown_Probe {
	public static void onEnter(final Class testClass, final String methodName) {
		JUnitTests.handleEnter(testClass.getName(), JUnitTests.TEST_AFTER, methodName);
	}

	public static void onExit(final Throwable exception) {
		JUnitTests.handleExit(JUnitTests.TEST_AFTER, exception);
	}
}
