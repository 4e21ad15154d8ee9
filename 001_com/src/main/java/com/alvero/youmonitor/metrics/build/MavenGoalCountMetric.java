/*
 * Labels each MavenExecutionRecord with its goal, for item counts keyed on the goal string that is
 * passed in as the metric ID.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventlogui.MavenExecutionRecord;
import com.alvero.youmonitor.trends2.ItemMetric;

public final class MavenGoalCountMetric extends ItemMetric {
    
    public MavenGoalCountMetric(@NotNull final String metricID) {
        super(MavenExecutionRecord.class, metricID);
    }
    
    @NotNull
    protected String extractGoal(@NotNull final MavenExecutionRecord rec) {
        return rec.goal;
    }
    
    @NotNull
    @Override
    protected String getValue(@NotNull Event event) {
        // The cast throws ClassCastException for any event that is not a MavenExecutionRecord.
        return extractGoal((MavenExecutionRecord)event);
    }

}
