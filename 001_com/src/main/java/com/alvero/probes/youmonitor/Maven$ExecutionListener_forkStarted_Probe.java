/*
 * Opens a Maven fork event for an execution event logger. It records the mojo execution's
 * artifact, execution id, goal and version, and the descriptor's execute phase, lifecycle and
 * goal.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class Maven$ExecutionListener_forkStarted_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object mojoExecution = BuildToolReflection.call(event, "getMojoExecution");
		// An event without a mojo execution is ignored, and the fork-ended probe ignores the same
		// case, so starts and ends stay paired.
		if (mojoExecution == null) return;
		final Object mojoDescriptor = BuildToolReflection.call(mojoExecution, "getMojoDescriptor");
		EventWriter.getInstance().startEvent(Maven.EVENT_MAVEN_FORK)
			.append("artifact", BuildToolReflection.callForText(mojoExecution, "getArtifactId"))
			.append("id", BuildToolReflection.callForText(mojoExecution, "getExecutionId"))
			.append("goal", BuildToolReflection.callForText(mojoExecution, "getGoal"))
			.append("version", BuildToolReflection.callForText(mojoExecution, "getVersion"))
			.append("phase", BuildToolReflection.callForText(mojoDescriptor, "getExecutePhase"))
			.append("lifecycle", BuildToolReflection.callForText(mojoDescriptor, "getExecuteLifecycle"))
			.append("exeGoal", BuildToolReflection.callForText(mojoDescriptor, "getExecuteGoal"))
			.flush();
	}
}
