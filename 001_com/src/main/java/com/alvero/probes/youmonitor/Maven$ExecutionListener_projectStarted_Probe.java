/*
 * Opens a Maven project event for an execution event logger. It records the project's name, file
 * path, group id, artifact id and version. Only the logger check applies, which matches the
 * project-ended probe.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class Maven$ExecutionListener_projectStarted_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object project = BuildToolReflection.call(event, "getProject");
		EventWriter.getInstance().startEvent(Maven.EVENT_MAVEN_PROJECT)
			.append("name", BuildToolReflection.callForText(project, "getName"))
			.append("path", BuildToolReflection.pathOf(BuildToolReflection.call(project, "getFile")))
			.append("group", BuildToolReflection.callForText(project, "getGroupId"))
			.append("artifact", BuildToolReflection.callForText(project, "getArtifactId"))
			.append("ver", BuildToolReflection.callForText(project, "getVersion"))
			.flush();
	}
}
