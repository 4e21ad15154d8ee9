/*
 * Sets up a duration section for one goal, with a metric keyed by that goal and a name such as
 * "Maven Goal Duration: install".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class MavenGoalDurationSection extends DurationSection {
    
    public MavenGoalDurationSection(@NotNull final MavenGoalDurationInfo info) {
        super(info);
        
        setFunction(new MavenGoalDurationMetric(info.goal));
        
        setName("Maven Goal Duration: " + info.goal);
    }

}
