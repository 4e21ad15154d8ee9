/*
 * Opens a forked-project event with no attributes when the adapter is an execution event logger.
 */
package com.alvero.probes.youmonitor;

public final class Maven$ExecutionListener_forkedProjectStarted_Probe {
	public static void onEnter(final Object eventLoggerAdapter) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		EventWriter.getInstance().startEvent(Maven.EVENT_MAVEN_FORKED_PROJECT).flush();
	}
}
