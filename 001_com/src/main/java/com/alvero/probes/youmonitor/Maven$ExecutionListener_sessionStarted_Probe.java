/*
 * Opens the session event for an execution event logger. It records the requested goals, the base
 * directory and the POM path, and it skips a session without a request.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

import java.util.List;

public final class Maven$ExecutionListener_sessionStarted_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object session = BuildToolReflection.call(event, "getSession");
		final Object request = BuildToolReflection.call(session, "getRequest");
		if (request == null) return;
		String goals = "";
		final Object goalsList = BuildToolReflection.call(request, "getGoals");
		// Goals are joined with a comma and a space, so [clean, install] becomes clean, install. A
		// null, non-List or empty value leaves an empty string.
		if (goalsList instanceof List && !((List)goalsList).isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (final Object goal : ((List)goalsList)) {
				if (sb.length() > 0) sb.append(", ");
				sb.append((String)goal);
			}
			goals = sb.toString();
		}
		EventWriter.getInstance().startEvent(Maven.EVENT_MAVEN_SESSION)
			.append("goals", goals)
			.append("dir", BuildToolReflection.callForText(request, "getBaseDirectory"))
			.append("path", BuildToolReflection.pathOf(BuildToolReflection.call(request, "getPom")))
			.flush();
	}
}
