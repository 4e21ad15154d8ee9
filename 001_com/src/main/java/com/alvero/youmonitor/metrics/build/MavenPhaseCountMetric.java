/*
 * Labels each MavenExecutionRecord with its phase, for item counts keyed on the phase string that
 * is passed in as the metric ID.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventlogui.MavenExecutionRecord;
import com.alvero.youmonitor.trends2.ItemMetric;

public final class MavenPhaseCountMetric extends ItemMetric {
    
    public MavenPhaseCountMetric(@NotNull final String metricID) {
        super(MavenExecutionRecord.class, metricID);
    }
    
    @NotNull
    protected String extractPhase(@NotNull final MavenExecutionRecord rec) {
        return rec.phase;
    }
    
    @NotNull
    @Override
    protected String getValue(@NotNull final Event event) {
        // The cast throws ClassCastException for any event that is not a MavenExecutionRecord.
        return extractPhase((MavenExecutionRecord)event);
    }

}
