/*
 * Builds a count trend for one Maven phase, counted by a MavenPhaseItemMetric labelled with the
 * phase and titled "Maven Phase Count: " plus the phase.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public class MavenPhaseCountNode extends CountTrend {
	public MavenPhaseCountNode(@NotNull MavenPhaseInfo info) {
		super(info);

		setFunction(new MavenPhaseItemMetric(info.phase));
		setCustomTitle("Maven Phase Count: " + info.phase);
	}

}
