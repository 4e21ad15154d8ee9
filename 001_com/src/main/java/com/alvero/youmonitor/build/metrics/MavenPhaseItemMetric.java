/*
 * Counts MavenMojoEvent records, grouping them by phase. The base constructor is given
 * MavenMojoEvent.class, and keyOf casts each record to that type and returns its phase. Other
 * record types throw ClassCastException.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.EventCounter;
import com.alvero.youmonitor.maven.MavenMojoEvent;

import org.jetbrains.annotations.NotNull;

public final class MavenPhaseItemMetric extends EventCounter {
	public MavenPhaseItemMetric(@NotNull String label) {
		super(MavenMojoEvent.class, label);
	}

	@NotNull
	protected String readPhase(@NotNull MavenMojoEvent mavenMojoEvent) {
		var phase = mavenMojoEvent.phase;
		return phase;
	}

	@NotNull
	@Override
	protected String keyOf(@NotNull MeasurableRecord record) {
		var result = readPhase((MavenMojoEvent) record);
		return result;
	}
}
