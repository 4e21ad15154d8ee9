package com.alvero.probes.youmonitor;

import com.alvero.util.cp;

public final class Maven$ExecutionListener_mojoStarted_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object mojoExecution = cp.a(event, "getMojoExecution");
		final Object mojoDescriptor = cp.a(mojoExecution, "getMojoDescriptor");
		final Object pluginDescriptor = cp.a(mojoDescriptor, "getPluginDescriptor");
		// Mojos without a plugin descriptor produce no event; mojoEnded makes the same check.
		if (pluginDescriptor == null) return;
		EventWriter.getInstance().startEvent(Maven.EVENT_MAVEN_MOJO)
			.append("id", cp.c(mojoExecution, "getExecutionId"))
			.append("goal", cp.c(mojoDescriptor, "getFullGoalName"))
			.append("plugin", cp.c(pluginDescriptor, "getId"))
			.append("phase", cp.c(mojoExecution, "getLifecyclePhase"))
			.flush();
	}
}
