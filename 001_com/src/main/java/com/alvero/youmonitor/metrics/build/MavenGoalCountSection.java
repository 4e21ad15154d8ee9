/*
 * Sets up a count section for one goal, with a metric keyed by that goal and a name such as "Maven
 * Goal Count: install".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public final class MavenGoalCountSection extends CountSection {
    
    public MavenGoalCountSection(@NotNull final MavenGoalCountInfo info) {
        super(info);
        
        setFunction(new MavenGoalCountMetric(info.goal));
        
        setName("Maven Goal Count: " + info.goal);
    }

}
