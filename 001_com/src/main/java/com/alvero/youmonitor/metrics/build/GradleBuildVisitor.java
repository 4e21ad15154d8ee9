/*
 * Gathers the distinct root project names of all Gradle build events in one build, and evaluate
 * returns that set as its result.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.metrics.MetricCollector;

import java.util.HashSet;
import java.util.Set;

public final class GradleBuildVisitor extends MetricCollector {

    @NotNull public Set<String> collectProjectNames(@NotNull BuildInfo buildInfo)
    {
        // A HashSet drops repeats, so three builds of project app yield one entry, and a build
        // with no Gradle build events yields an empty set.
        HashSet<String> projectNames = new HashSet<>();
        buildInfo.forEachEvent(GradleBuild.class, (build) -> {
            // A null root project name is stored as a null element of the set.
            projectNames.add(build.getRootProject());
        });
        Set<String> result = projectNames;
        if (result == null)
        {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    @NotNull public Object evaluate(@NotNull BuildInfo buildInfo) {
        Set<String> result = collectProjectNames(buildInfo);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
