/*
 * Builds a count trend for one Maven goal, counting events with a MavenGoalItemMetric labelled by
 * the goal and titled "Maven Goal Count: " plus that goal.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public final class MavenGoalCountNode extends CountTrend {
	public MavenGoalCountNode(@NotNull MavenGoalInfo info) {
		super(info);

		setFunction(new MavenGoalItemMetric(info.goal));
		setCustomTitle("Maven Goal Count: " + info.goal);
	}
}
