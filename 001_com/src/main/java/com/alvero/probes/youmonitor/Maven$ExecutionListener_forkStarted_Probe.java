package com.alvero.probes.youmonitor;

import com.alvero.util.cp;

public final class Maven$ExecutionListener_forkStarted_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object mojoExecution = cp.a(event, "getMojoExecution");
		// Returns early with no mojo execution; forkEnded makes the same check so the start and
		// end events stay paired.
		if (mojoExecution == null) return;
		final Object mojoDescriptor = cp.a(mojoExecution, "getMojoDescriptor");
		EventWriter.getInstance().startEvent(Maven.EVENT_MAVEN_FORK)
			.append("artifact", cp.c(mojoExecution, "getArtifactId"))
			.append("id", cp.c(mojoExecution, "getExecutionId"))
			.append("goal", cp.c(mojoExecution, "getGoal"))
			.append("version", cp.c(mojoExecution, "getVersion"))
			.append("phase", cp.c(mojoDescriptor, "getExecutePhase"))
			.append("lifecycle", cp.c(mojoDescriptor, "getExecuteLifecycle"))
			.append("exeGoal", cp.c(mojoDescriptor, "getExecuteGoal"))
			.flush();
	}
}
