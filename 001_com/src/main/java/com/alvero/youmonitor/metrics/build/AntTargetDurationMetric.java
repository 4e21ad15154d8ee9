/*
 * Builds a duration section for one Ant target, whose name feeds both the event selector and the
 * label, so target jar gives "Ant Target Duration: jar".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class AntTargetDurationMetric extends DurationSection {
    public AntTargetDurationMetric(@NotNull AntTarget antTarget) {
        super(antTarget);
        this.setFunction(new AntTargetSelector(antTarget.target));
        this.setName("Ant Target Duration: " + antTarget.target);
    }
}
