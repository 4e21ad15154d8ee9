/*
 * Records a skipped JUnit Platform test that has a method source as a test-method event that is
 * opened and closed at once. The start carries the source's class and method names, and the end
 * carries the skip reason under ignored.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ProbeReflectionHelper;

public final class JUnitTests$ExecutionListenerAdapter_executionSkipped_Probe {
	public static void onEnter(final Object testDescriptor, final String reason) {
		final Object source = JUnitTests.getJUnit5TestMethodSource(testDescriptor);
		if (source == null) return;

		final EventWriter w = EventWriter.getInstance();
		w.startEvent(JUnitTests.TEST_METHOD).append("class", ProbeReflectionHelper.methodSourceGetClassName(source)).append("method", ProbeReflectionHelper.methodSourceGetMethodName(source)).flush();
		w.endEvent(JUnitTests.TEST_METHOD).append("ignored", reason).flush();
	}
}
