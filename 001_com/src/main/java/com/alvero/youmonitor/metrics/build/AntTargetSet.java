/*
 * Gathers the distinct names of every Ant target event in one build, and evaluate hands that set
 * to the metric framework.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.ant.AntTarget;
import com.alvero.youmonitor.metrics.MetricCollector;
import java.util.HashSet;
import java.util.Set;

public final class AntTargetSet extends MetricCollector {
    public AntTargetSet() {
    }

    @NotNull
    public Set<String> collectTargets(@NotNull BuildInfo buildInfo) {
        // A HashSet drops repeats and keeps no order: events compile, jar, compile give {compile,
        // jar}, and a build with none gives an empty set.
        Set<String> targets = new HashSet<>();
        buildInfo.forEachEvent(AntTarget.class, event -> targets.add(event.targetName));
        return targets;
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull BuildInfo buildInfo) {
        return this.collectTargets(buildInfo);
    }
}
