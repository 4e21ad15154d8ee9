/*
 * Closes the forked-project event with the event's exception, but only when the adapter's class
 * name ends in ExecutionEventLogger.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class Maven$ExecutionListener_forkedProjectEnded_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		Throwable ex = (Throwable)BuildToolReflection.call(event, "getException");
		EventWriter.getInstance().endEvent(Maven.EVENT_MAVEN_FORKED_PROJECT, ex).flush();
	}
}
