package com.alvero.probes.youmonitor;

import com.alvero.util.cp;

public final class Maven$ExecutionListener_projectStarted_Probe {
	public static void onEnter(final Object eventLoggerAdapter, final Object event) {
		if (!Maven.isExecutionEventLogger(eventLoggerAdapter)) return;
		final Object project = cp.a(event, "getProject");
		EventWriter.getInstance().startEvent(Maven.EVENT_MAVEN_PROJECT)
			.append("name", cp.c(project, "getName"))
			.append("path", cp.a((Object)cp.a(project, "getFile")))
			.append("group", cp.c(project, "getGroupId"))
			.append("artifact", cp.c(project, "getArtifactId"))
			.append("ver", cp.c(project, "getVersion"))
			.flush();
	}
}
