/*
 * Sets up a count section for one phase, with a metric keyed by that phase and a name such as
 * "Maven Phase Count: compile".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public class MavenPhaseCountSection extends CountSection {
    
    public MavenPhaseCountSection(@NotNull final MavenPhaseCountInfo info) {
        super(info);
        
        setFunction(new MavenPhaseCountMetric(info.phase));
        
        setName("Maven Phase Count: " + info.phase);
    }

}
