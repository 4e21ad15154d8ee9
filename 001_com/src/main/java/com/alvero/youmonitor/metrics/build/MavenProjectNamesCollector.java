/*
 * Gathers the distinct names of all MavenProjectRecord events in a build; evaluate returns the set
 * that collectProjects builds.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventlogui.MavenProjectRecord;
import com.alvero.youmonitor.metrics.MetricCollector;
import java.util.HashSet;
import java.util.Set;

public final class MavenProjectNamesCollector extends MetricCollector {

    @NotNull
    @Override
    public Object evaluate(@NotNull BuildInfo result) {
        return collectProjects(result);
    }
    
    @NotNull
    public Set<String> collectProjects(@NotNull final BuildInfo result) {
        // The HashSet keeps each name once, and a build with no project records yields an empty
        // set.
        final Set<String> names = new HashSet<>();

        result.forEachEvent(MavenProjectRecord.class, rec -> names.add(rec.name));

        return names;
    }

}
