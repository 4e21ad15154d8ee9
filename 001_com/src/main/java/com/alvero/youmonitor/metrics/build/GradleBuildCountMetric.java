/*
 * Builds a count section for one Gradle project, with a GradleBuildCountName function and a label
 * such as "Gradle Build Count: app".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public final class GradleBuildCountMetric extends CountSection {

    public GradleBuildCountMetric(@NotNull GradleBuildCountData projectName) {
        super(projectName);

        setFunction(new GradleBuildCountName(projectName.projectName));
        setAlternateName("Gradle Build Count: " + projectName.projectName);
    }
}
