/*
 * Wraps a test suite run in suite start and end events, labelling the start with the suite's
 * runtime class and getName. There is no filter, so each call writes its event.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class JUnitTests$TestSuite_run_Probe {
	public static void onEnter(final Object testSuite) {
		EventWriter.getInstance().startEvent(JUnitTests.TEST_SUITE).append("class", testSuite.getClass().getName()).append("name", BuildToolReflection.callForText(testSuite, "getName")).flush();
	}

	public static void onExit() {
		EventWriter.getInstance().endEvent(JUnitTests.TEST_SUITE).flush();
	}
}
