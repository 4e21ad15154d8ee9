/*
 * Sets up a count section for one project, with a metric keyed by that project and a name such as
 * "Maven Project Count: core".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public final class MavenProjectCountSection extends CountSection {
    
    public MavenProjectCountSection(@NotNull final MavenProjectCountInfo info) {
        super(info);
        
        setFunction(new MavenProjectCountMetric(info.project));
        
        setName("Maven Project Count: " + info.project);
    }

}
