/*
 * Gathers the distinct projectName values of every MavenProjectEvent in a build into a fresh
 * HashSet, so duplicates collapse and order is unspecified. A build without such events gives an
 * empty set. evaluate returns the set as an Object.
 */
package com.alvero.youmonitor.build.metrics;

import java.util.HashSet;
import java.util.Set;

import com.alvero.youmonitor.trend.SetCollector;
import com.alvero.youmonitor.maven.MavenProjectEvent;
import com.alvero.youmonitor.model.Build;

import org.jetbrains.annotations.NotNull;

public final class MavenProjectSetCollector extends SetCollector {
	@NotNull
	public Set<String> collectProjects(@NotNull Build build) {
		var projects = new HashSet<String>();
		build.forEach(MavenProjectEvent.class, projectEvent -> projects.add(projectEvent.projectName));

		return projects;
	}

	@NotNull
	@Override
	public Object evaluate(@NotNull Build build) {
		var result = collectProjects(build);
		return result;
	}
}
