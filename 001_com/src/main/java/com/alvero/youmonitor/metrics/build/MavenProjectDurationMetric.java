/*
 * Labels each MavenProjectRecord with its name field for a named duration metric whose ID is the
 * project string given to the constructor.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventlogui.MavenProjectRecord;
import com.alvero.youmonitor.trends2.NamedMetric;

public final class MavenProjectDurationMetric extends NamedMetric {
    
    public MavenProjectDurationMetric(@NotNull final String metricID) {
        super(MavenProjectRecord.class, metricID);
    }
    
    @NotNull
    protected String extractProject(@NotNull MavenProjectRecord rec) {
        return rec.name;
    }
    
    @NotNull
    @Override
    protected String getValue(@NotNull Event event) {
        // The cast throws ClassCastException for any event that is not a MavenProjectRecord.
        return extractProject((MavenProjectRecord)event);
    }

}
