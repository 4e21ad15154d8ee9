/*
 * Gathers the distinct names of every Ant task event in one build, and evaluate hands that set to
 * the metric framework.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.ant.AntTask;
import com.alvero.youmonitor.metrics.MetricCollector;
import java.util.HashSet;
import java.util.Set;

public final class AntTaskSet extends MetricCollector {
    public AntTaskSet() {
    }

    @NotNull
    public Set<String> collectTasks(@NotNull BuildInfo buildInfo) {
        // A HashSet drops repeats and keeps no order: tasks javac, copy, javac give {javac, copy},
        // and a build with none gives an empty set.
        Set<String> tasks = new HashSet<>();
        buildInfo.forEachEvent(AntTask.class, event -> tasks.add(event.taskName));
        return tasks;
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull BuildInfo buildInfo) {
        return this.collectTasks(buildInfo);
    }
}
