/*
 * Closes the session event for an execution event logger when the session has a request. The event
 * is marked with the error Build failed if the result reports exceptions.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class Maven$ExecutionListener_sessionEnded_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object session = BuildToolReflection.call(event, "getSession");
		// A session without a request is skipped, as in the session-started probe, so an end is
		// written only where a start could be.
		if (BuildToolReflection.call(session, "getRequest") == null) return;
		final Object result = BuildToolReflection.call(session, "getResult");
		Boolean hasExceptions = (Boolean)BuildToolReflection.call(result, "hasExceptions");
		final EventWriterBase.Event e = EventWriter.getInstance().endEvent(Maven.EVENT_MAVEN_SESSION);
		// A null value from hasExceptions leaves the event without an error.
		if (Boolean.TRUE.equals(hasExceptions)) e.setError("Build failed", null);
		e.flush();
	}
}
