/*
 * Builds a count section for one project and task, with a GradleTaskCount function and a label
 * that joins both with a colon, so app and build give "Gradle Task Count: app:build".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public final class GradleTaskCountMetric extends CountSection {

    public GradleTaskCountMetric(@NotNull GradleTaskCountData taskInfo) {
        super(taskInfo);

        setFunction(new GradleTaskCount(taskInfo.projectName, taskInfo.taskName));
        setAlternateName("Gradle Task Count: " + taskInfo.projectName + ":" + taskInfo.taskName);
    }
}
