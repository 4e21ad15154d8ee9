/*
 * Counts matching Gradle task events: each one contributes 1 to TaskMetricKey.sumMetric, so three
 * matching tasks sum to 3.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.gradle.GradleTask;

public final class GradleTaskCount extends TaskMetricKey {

    public GradleTaskCount(@NotNull String projectName, @NotNull String task) {
        super(projectName, task);
    }

    @Override
    protected long measure(@NotNull GradleTask param) {
        return 1L;
    }
}
