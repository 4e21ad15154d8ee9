/*
 * Builds a duration trend for one Maven phase: a MavenPhaseValueMetric labelled by the phase
 * measures it, and the custom title is "Maven Phase Duration: " plus the phase.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class MavenPhaseDurationNode extends DurationTrend {
	public MavenPhaseDurationNode(@NotNull MavenPhaseDurationInfo info) {
		super(info);

		setFunction(new MavenPhaseValueMetric(info.phase));
		setCustomTitle("Maven Phase Duration: " + info.phase);
	}
}
