/*
 * Sets up a duration section for one phase, with a metric keyed by that phase and a name such as
 * "Maven Phase Duration: compile".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class MavenPhaseDurationSection extends DurationSection {
    
    public MavenPhaseDurationSection(@NotNull final MavenPhaseDurationInfo info) {
        super(info);
        
        setFunction(new MavenPhaseDurationMetric(info.phase));
        
        setName("Maven Phase Duration: " + info.phase);
    }

}
