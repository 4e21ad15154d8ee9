/*
 * Gathers the distinct project path and task name pairs of all Gradle task events in one build,
 * and evaluate returns them as a set of GradleTaskKey values.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.metrics.MetricCollector;

import java.util.HashSet;
import java.util.Set;

public final class GradleTaskVisitor extends MetricCollector {

    @NotNull public Set<GradleTaskKey> collectTaskKeys(@NotNull BuildInfo buildInfo)
    {
        HashSet<GradleTaskKey> taskKeys = new HashSet<>();
        buildInfo.forEachEvent(GradleTask.class, (task) -> {
            // Keys take getProjectPath and taskName, the same pair that TaskMetricKey.sumMetric
            // matches on, and GradleTaskKey equality merges repeats, so two runs of app:build give
            // one key.
            taskKeys.add(new GradleTaskKey(task.getProjectPath(), task.taskName));
        });
        Set<GradleTaskKey> result = taskKeys;
        if (result == null)
        {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    @NotNull public Object evaluate(@NotNull BuildInfo buildInfo) {
        Set<GradleTaskKey> result = collectTaskKeys(buildInfo);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
