/*
 * Closes the test-method event for a JUnit Platform test that has a method source, attaching the
 * result status and any throwable from the execution result.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ProbeReflectionHelper;

public final class JUnitTests$ExecutionListenerAdapter_executionFinished_Probe {
	public static void onEnter(final Object testDescriptor, final Object testExecutionResult) {
		if (JUnitTests.getJUnit5TestMethodSource(testDescriptor) == null) return;
		final String status;
		{
			final Object statusEnum = ProbeReflectionHelper.testExecutionResultGetStatus(testExecutionResult);
			// A SUCCESSFUL status maps to null, so no status is attached; any other status, such
			// as FAILED, is passed on by its enum name.
			status = statusEnum == null ? null : "SUCCESSFUL".equals(((Enum)statusEnum).name()) ? null : ((Enum)statusEnum).name();
		}
		final Throwable throwable = (Throwable) ProbeReflectionHelper.optionalOrElse(ProbeReflectionHelper.testExecutionResultGetThrowable(testExecutionResult), null);
		EventWriter.getInstance().endEvent(JUnitTests.TEST_METHOD).setError(status, throwable).flush();
	}
}
