/*
 * Closes the mojo event with the event's exception, only for an execution event logger whose mojo
 * has a plugin descriptor.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class Maven$ExecutionListener_mojoEnded_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object mojoExecution = BuildToolReflection.call(event, "getMojoExecution");
		final Object mojoDescriptor = BuildToolReflection.call(mojoExecution, "getMojoDescriptor");
		final Object pluginDescriptor = BuildToolReflection.call(mojoDescriptor, "getPluginDescriptor");
		// This is the same null plugin descriptor check as in the mojo-started probe, so a mojo
		// that got no start event gets no end event.
		if (pluginDescriptor == null) return;
		Throwable ex = (Throwable)BuildToolReflection.call(event, "getException");
		EventWriter.getInstance().endEvent(Maven.EVENT_MAVEN_MOJO, ex).flush();
	}
}
