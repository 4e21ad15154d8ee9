/*
 * Closes the Maven project event with the event's exception whenever the adapter is an execution
 * event logger.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class Maven$ExecutionListener_projectEnded_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		Throwable ex = (Throwable)BuildToolReflection.call(event, "getException");
		EventWriter.getInstance().endEvent(Maven.EVENT_MAVEN_PROJECT, ex).flush();
	}
}
