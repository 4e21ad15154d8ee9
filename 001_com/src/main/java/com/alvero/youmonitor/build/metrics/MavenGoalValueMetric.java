/*
 * Measures durations of MavenMojoEvent records keyed by goal. The base constructor is given
 * MavenMojoEvent.class, and keyOf casts each record to that type and returns its goal. Any other
 * record type throws ClassCastException.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.DurationFunction;
import com.alvero.youmonitor.maven.MavenMojoEvent;

import org.jetbrains.annotations.NotNull;

public final class MavenGoalValueMetric extends DurationFunction {
	public MavenGoalValueMetric(@NotNull String label) {
		super(MavenMojoEvent.class, label);
	}

	@NotNull
	protected String readGoal(@NotNull MavenMojoEvent mavenMojoEvent) {
		var goal = mavenMojoEvent.goal;
		return goal;
	}

	@NotNull
	@Override
	protected String keyOf(@NotNull MeasurableRecord record) {
		var result = readGoal((MavenMojoEvent) record);
		return result;
	}
}
