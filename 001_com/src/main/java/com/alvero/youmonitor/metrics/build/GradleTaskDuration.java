/*
 * Sums the durations of matching Gradle task events: each adds its getDuration value in
 * TaskMetricKey.sumMetric, so tasks of 120 and 80 give 200.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.gradle.GradleTask;

public final class GradleTaskDuration extends TaskMetricKey {

    public GradleTaskDuration(@NotNull String projectName, @NotNull String task) {
        super(projectName, task);
    }

    @Override
    protected long measure(@NotNull GradleTask param) {
        return param.getDuration();
    }
}
