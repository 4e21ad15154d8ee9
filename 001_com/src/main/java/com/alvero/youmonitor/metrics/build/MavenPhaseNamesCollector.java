/*
 * Gathers the distinct, non-empty phase names of the MavenExecutionRecord events in a build;
 * evaluate returns the set that collectPhases builds.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventlogui.MavenExecutionRecord;
import com.alvero.youmonitor.metrics.MetricCollector;
import java.util.HashSet;
import java.util.Set;

public final class MavenPhaseNamesCollector extends MetricCollector {

    @NotNull
    @Override
    public Object evaluate(@NotNull BuildInfo result) {
        return collectPhases(result);
    }
    
    @NotNull
    public Set<String> collectPhases(@NotNull final BuildInfo result) {
        // For example, records with phases "compile", "" and "compile" yield the one-element set
        // {compile}, because the empty phase is skipped and the HashSet drops the repeat.
        final Set<String> names = new HashSet<>();

        // executions without a phase are skipped
        result.forEachEvent(MavenExecutionRecord.class, rec -> { if (!rec.phase.isEmpty())
            names.add(rec.phase); });

        return names;
    }

}
