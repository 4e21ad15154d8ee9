/*
 * Writes test-method start and end events around a TestCase run, using the case's runtime class
 * and getName. Events are written only at the outermost nesting level that enterTest and exitTest
 * track.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class JUnitTests$TestCase_run_Probe {
	public static void onEnter(final Object testCase) {
		if (!JUnitTests.enterTest()) return;
		JUnitTests.handleEnter(testCase.getClass().getName(), JUnitTests.TEST_METHOD, BuildToolReflection.callForText(testCase, "getName"));
	}

	public static void onExit(final Throwable exception) {
		if (!JUnitTests.exitTest()) return;
		JUnitTests.handleExit(JUnitTests.TEST_METHOD, exception);
	}
}
