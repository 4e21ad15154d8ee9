/*
 * Labels each MavenProjectRecord with its name field, for item counts keyed on the project string
 * that is passed in as the metric ID.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventlogui.MavenProjectRecord;
import com.alvero.youmonitor.trends2.ItemMetric;

public final class MavenProjectCountMetric extends ItemMetric {
    
    public MavenProjectCountMetric(@NotNull final String metricID) {
        super(MavenProjectRecord.class, metricID);
    }
    
    @NotNull
    protected String extractProject(@NotNull final MavenProjectRecord rec) {
        return rec.name;
    }
    
    @NotNull
    @Override
    protected String getValue(@NotNull final Event event) {
        // The cast throws ClassCastException for any event that is not a MavenProjectRecord.
        return extractProject((MavenProjectRecord)event);
    }

}
