/*
 * Gathers the distinct Ant target names recorded in a build, and evaluate returns that set as the
 * function's value.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.records.AntTargetRecord;
import com.alvero.youmonitor.trend.SetCollector;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AntTargetSetFunction extends SetCollector
{
    @NotNull
    public Set<String> collectTargets(@NotNull Build build) {
        // A new set for each call, so a name seen twice is stored once and a build with no target
        // records yields an empty set.
        HashSet<String> targets = new HashSet<>();
        build.forEachRecord(AntTargetRecord.class, record -> targets.add(record.targetName));
        return targets;
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.collectTargets(build);
    }
}
