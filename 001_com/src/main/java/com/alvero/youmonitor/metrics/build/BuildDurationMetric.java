/*
 * Duration section for whole builds, keyed by BuildDurationKey and filled by BuildDurationMeasure.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.DurationSection;

public final class BuildDurationMetric extends DurationSection {
    public BuildDurationMetric() {
        super(new BuildDurationKey());
        this.setFunction(new BuildDurationMeasure());
        this.setName("Build Duration");
    }
}
