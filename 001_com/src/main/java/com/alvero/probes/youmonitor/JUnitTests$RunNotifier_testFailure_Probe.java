/*
 * Fetches the failure's exception through getException and passes it to modifyEvent for the
 * test-method event.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class JUnitTests$RunNotifier_testFailure_Probe {
	public static void onEnter(final Object failure) {
		EventWriter.getInstance().modifyEvent(JUnitTests.TEST_METHOD, (Throwable) BuildToolReflection.call(failure, "getException")).flush();
	}
}
