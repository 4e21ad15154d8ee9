/*
 * Builds a duration trend for one Maven project from a MavenProjectInfo: a MavenProjectValueMetric
 * labelled with the project measures it, and the title is "Maven Project Duration: " plus the
 * project.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class MavenProjectDurationNode extends DurationTrend {
	public MavenProjectDurationNode(@NotNull MavenProjectInfo info) {
		super(info);

		setFunction(new MavenProjectValueMetric(info.project));
		setCustomTitle("Maven Project Duration: " + info.project);
	}
}
