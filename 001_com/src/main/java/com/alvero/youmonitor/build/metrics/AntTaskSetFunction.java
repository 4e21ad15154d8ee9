/*
 * Gathers the distinct Ant task names recorded in a build, and evaluate returns that set as the
 * function's value.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.records.AntTaskRecord;
import com.alvero.youmonitor.trend.SetCollector;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AntTaskSetFunction extends SetCollector
{
    @NotNull
    public Set<String> collectTasks(@NotNull Build build) {
        // A new set for each call, so repeated task names collapse to one entry and a build
        // without task records gives an empty set.
        HashSet<String> tasks = new HashSet<>();
        build.forEachRecord(AntTaskRecord.class, record -> tasks.add(record.taskName));
        return tasks;
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.collectTasks(build);
    }
}
