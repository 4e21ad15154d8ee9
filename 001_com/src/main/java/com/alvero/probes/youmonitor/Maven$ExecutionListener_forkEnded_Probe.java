/*
 * Closes the Maven fork event with the event's exception. This happens only for an execution event
 * logger and only when the event carries a mojo execution.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class Maven$ExecutionListener_forkEnded_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object mojoExecution = BuildToolReflection.call(event, "getMojoExecution");
		if (mojoExecution == null) return;
		Throwable ex = (Throwable)BuildToolReflection.call(event, "getException");
		EventWriter.getInstance().endEvent(Maven.EVENT_MAVEN_FORK, ex).flush();
	}
}
