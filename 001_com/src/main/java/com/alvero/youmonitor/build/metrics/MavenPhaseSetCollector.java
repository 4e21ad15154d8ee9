/*
 * Gathers the distinct phases of every MavenMojoEvent in a build into a fresh HashSet, which
 * evaluate returns as an Object. Events whose phase is the empty string are skipped, so a build
 * holding only such events gives an empty set.
 */
package com.alvero.youmonitor.build.metrics;

import java.util.HashSet;
import java.util.Set;

import com.alvero.youmonitor.trend.SetCollector;
import com.alvero.youmonitor.maven.MavenMojoEvent;
import com.alvero.youmonitor.model.Build;

import org.jetbrains.annotations.NotNull;

public final class MavenPhaseSetCollector extends SetCollector {
	@NotNull
	public Set<String> collectPhases(@NotNull Build build) {
		var phases = new HashSet<String>();

		build.forEach(MavenMojoEvent.class, mojoEvent -> {
			if (!mojoEvent.phase.isEmpty()) {
				phases.add(mojoEvent.phase);
			}
		});

		return phases;
	}

	@NotNull
	@Override
	public Object evaluate(@NotNull Build build) {
		var result = collectPhases(build);
		return result;
	}
}
