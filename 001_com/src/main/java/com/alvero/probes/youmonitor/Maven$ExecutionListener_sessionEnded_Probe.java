package com.alvero.probes.youmonitor;

import com.alvero.util.cp;

public final class Maven$ExecutionListener_sessionEnded_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object session = cp.a(event, "getSession");
		// Sessions without a request were never started in sessionStarted, so none is ended here.
		if (cp.a(session, "getRequest") == null) return;
		final Object result = cp.a(session, "getResult");
		Boolean hasExceptions = (Boolean)cp.a(result, "hasExceptions");
		final EventWriterBase.Event e = EventWriter.getInstance().endEvent(Maven.EVENT_MAVEN_SESSION);
		// The session is marked failed only when the build result reports exceptions; no throwable
		// is attached.
		if (Boolean.TRUE.equals(hasExceptions)) e.setError("Build failed", null);
		e.flush();
	}
}
