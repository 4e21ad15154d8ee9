/*
 * Opens a mojo event for an execution event logger. It records the execution id, the descriptor's
 * full goal name, the plugin id and the lifecycle phase.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class Maven$ExecutionListener_mojoStarted_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object mojoExecution = BuildToolReflection.call(event, "getMojoExecution");
		final Object mojoDescriptor = BuildToolReflection.call(mojoExecution, "getMojoDescriptor");
		final Object pluginDescriptor = BuildToolReflection.call(mojoDescriptor, "getPluginDescriptor");
		// A mojo whose descriptor has no plugin descriptor is skipped, and the mojo-ended probe
		// skips the same case, which keeps start and end events paired.
		if (pluginDescriptor == null) return;
		EventWriter.getInstance().startEvent(Maven.EVENT_MAVEN_MOJO)
			.append("id", BuildToolReflection.callForText(mojoExecution, "getExecutionId"))
			.append("goal", BuildToolReflection.callForText(mojoDescriptor, "getFullGoalName"))
			.append("plugin", BuildToolReflection.callForText(pluginDescriptor, "getId"))
			.append("phase", BuildToolReflection.callForText(mojoExecution, "getLifecyclePhase"))
			.flush();
	}
}
