/*
 * Measures durations of MavenProjectEvent records keyed by project name. The base constructor is
 * given MavenProjectEvent.class, and keyOf casts each record to that type and returns its
 * projectName. Other record types throw ClassCastException.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.DurationFunction;
import com.alvero.youmonitor.maven.MavenProjectEvent;

import org.jetbrains.annotations.NotNull;

public final class MavenProjectValueMetric extends DurationFunction {
	public MavenProjectValueMetric(@NotNull String label) {
		super(MavenProjectEvent.class, label);
	}

	@NotNull
	protected String readProject(@NotNull MavenProjectEvent event) {
		var project = event.projectName;
		return project;
	}

	@NotNull
	@Override
	protected String keyOf(@NotNull MeasurableRecord record) {
		var result = readProject((MavenProjectEvent) record);
		return result;
	}
}
