/*
 * Sets up a duration section for one project from a MavenProjectInfo, with a metric keyed by that
 * project and a name such as "Maven Project Duration: core".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class MavenProjectDurationSection extends DurationSection {
    
    public MavenProjectDurationSection(@NotNull final MavenProjectInfo info) {
        super(info);
        
        setFunction(new MavenProjectDurationMetric(info.project));
        
        setName("Maven Project Duration: " + info.project);
    }

}
