/*
 * Gathers the distinct goals of every MavenMojoEvent in a build into a fresh HashSet, so repeated
 * goals collapse and order is unspecified. A build with no such events yields an empty set.
 * evaluate returns the set as a plain Object.
 */
package com.alvero.youmonitor.build.metrics;

import java.util.HashSet;
import java.util.Set;

import com.alvero.youmonitor.trend.SetCollector;
import com.alvero.youmonitor.maven.MavenMojoEvent;
import com.alvero.youmonitor.model.Build;

import org.jetbrains.annotations.NotNull;

public final class MavenGoalSetCollector extends SetCollector {
	@NotNull
	public Set<String> collectGoals(@NotNull Build build) {
		var goals = new HashSet<String>();
		build.forEach(MavenMojoEvent.class, mojoEvent -> goals.add(mojoEvent.goal));
		return goals;
	}

	@NotNull
	@Override
	public Object evaluate(@NotNull Build build) {
		var result = collectGoals(build);
		return result;
	}
}
