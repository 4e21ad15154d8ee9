/*
 * Accumulates statistics from a profiling session's tree table. Each entry adds its state to the
 * object count and its time, floored at zero, to the total size. Both go into the overall totals
 * and into the totals for the class name built from its thread field.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.allocation.ClassName;

public class HeapStatsCollector extends HeapSnapshotStats {
    public HeapStatsCollector(@NotNull ProfilingSession snapshot) {
        snapshot.getTreeTable().forEach((k, th) -> {
            final var numThreads = th.state;
            final var allocated = Math.max(th.time, 0L);
            objectCount += numThreads;
            totalSize += allocated;
            final var name = ClassName.of(th.thread);
            // The first entry for a class name creates a fresh Totals, and later entries with the
            // same name add into it.
            final var stats = byClass.computeIfAbsent(name, t -> new Totals());
            stats.count += numThreads;
            stats.mySize += allocated;
        });
    }
}
