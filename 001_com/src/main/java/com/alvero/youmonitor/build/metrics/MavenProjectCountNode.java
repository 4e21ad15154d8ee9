/*
 * Builds a count trend for one Maven project: a MavenProjectItemMetric labelled with the project
 * counts it, and the custom title is "Maven Project Count: " plus the project.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public final class MavenProjectCountNode extends CountTrend {
	public MavenProjectCountNode(@NotNull MavenProjectCountInfo info) {
		super(info);

		setFunction(new MavenProjectItemMetric(info.project));
		setCustomTitle("Maven Project Count: " + info.project);
	}
}
