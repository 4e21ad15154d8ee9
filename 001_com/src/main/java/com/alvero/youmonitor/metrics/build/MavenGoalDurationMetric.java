/*
 * Labels each MavenExecutionRecord with its goal for a named duration metric whose ID is the goal
 * string given to the constructor.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventlogui.MavenExecutionRecord;
import com.alvero.youmonitor.trends2.NamedMetric;

public final class MavenGoalDurationMetric extends NamedMetric {
    
    public MavenGoalDurationMetric(@NotNull final String metricID) {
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
