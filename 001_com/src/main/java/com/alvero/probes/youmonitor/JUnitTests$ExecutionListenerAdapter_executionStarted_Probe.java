/*
 * Opens a test-method event for a JUnit Platform test whose descriptor yields a method source,
 * tagged with that source's class and method names. Other descriptors produce no event.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ProbeReflectionHelper;

public final class JUnitTests$ExecutionListenerAdapter_executionStarted_Probe {
	public static void onEnter(final Object testDescriptor) {
		final Object source = JUnitTests.getJUnit5TestMethodSource(testDescriptor);
		if (source == null) return;
		EventWriter.getInstance().startEvent(JUnitTests.TEST_METHOD).append("class", ProbeReflectionHelper.methodSourceGetClassName(source)).append("method", ProbeReflectionHelper.methodSourceGetMethodName(source)).flush();
	}
}
