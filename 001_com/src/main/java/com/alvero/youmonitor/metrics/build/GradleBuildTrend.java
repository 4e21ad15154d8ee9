/*
 * Builds a duration section for one Gradle project, with a GradleBuildDurationName function and a
 * label such as "Gradle Build Duration: app".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class GradleBuildTrend extends DurationSection {

    public GradleBuildTrend(@NotNull GradleBuildTrendTarget target) {
        super(target);

        setFunction(new GradleBuildDurationName(target.projectName));
        setAlternateName("Gradle Build Duration: " + target.projectName);
    }
}
