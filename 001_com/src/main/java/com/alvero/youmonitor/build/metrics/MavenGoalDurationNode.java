/*
 * Builds a duration trend for one Maven goal: a MavenGoalValueMetric labelled by the goal measures
 * it, and the custom title is "Maven Goal Duration: " plus the goal.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class MavenGoalDurationNode extends DurationTrend {
	public MavenGoalDurationNode(@NotNull MavenGoalDurationInfo info) {
		super(info);

		setFunction(new MavenGoalValueMetric(info.goal));
		setCustomTitle("Maven Goal Duration: " + info.goal);
	}
}
