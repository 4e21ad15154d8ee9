/*
 * Builds a count section for one Ant target, installing an AntTargetName function for it and a
 * label such as "Ant Target Count: compile".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public final class AntTargetCountMetric extends CountSection {

    public AntTargetCountMetric(@NotNull MavenTargetInfo targetInfo)
    {
        super(targetInfo);

        setFunction(new AntTargetName(targetInfo.target));
        setAlternateName("Ant Target Count: " + targetInfo.target);
    }
}
