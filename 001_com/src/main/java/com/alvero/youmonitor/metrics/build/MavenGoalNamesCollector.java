/*
 * Gathers the distinct goal names of all MavenExecutionRecord events in a build; evaluate returns
 * the set that collectGoals builds.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventlogui.MavenExecutionRecord;
import com.alvero.youmonitor.metrics.MetricCollector;
import java.util.HashSet;
import java.util.Set;

public final class MavenGoalNamesCollector extends MetricCollector {

    @NotNull
    @Override
    public Object evaluate(@NotNull BuildInfo result) {
        return collectGoals(result);
    }
    
    @NotNull
    public Set<String> collectGoals(@NotNull final BuildInfo result) {
        // The HashSet drops repeats, so a goal run twice appears once, and a build with no such
        // records yields an empty set.
        final Set<String> names = new HashSet<>();

        result.forEachEvent(MavenExecutionRecord.class, rec -> names.add(rec.goal));

        return names;
    }

}
