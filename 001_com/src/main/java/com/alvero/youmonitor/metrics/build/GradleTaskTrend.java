/*
 * Builds a duration section for one GradleTaskKey, with a GradleTaskDuration function and a label
 * such as "Gradle Task Duration: app:build".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class GradleTaskTrend extends DurationSection {

    public GradleTaskTrend(@NotNull GradleTaskKey key) {
        super(key);

        setFunction(new GradleTaskDuration(key.projectName, key.taskName));
        setAlternateName("Gradle Task Duration: " + key.projectName + ":" + key.taskName);
    }
}
