/*
 * Reads the root project name off a Gradle build event, passing GradleBuild.class and the given
 * name to NamedMetric; getValue casts the event and hands it to readProjectName.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.trends2.NamedMetric;

public final class GradleBuildDurationName extends NamedMetric {

    public GradleBuildDurationName(@NotNull String name) {
        super(GradleBuild.class, name);
    }

    @NotNull protected String readProjectName(@NotNull GradleBuild build)
    {
        String str = build.getRootProject();
        // A null root project is rejected with IllegalStateException rather than returned.
        if (str == null)
        {
            throw new IllegalStateException("Method must not return null");
        }
        return str;
    }

    @Override
    @NotNull protected String getValue(@NotNull Event event) {
        // Throws ClassCastException if the event is not a GradleBuild.
        String str = readProjectName((GradleBuild)event);
        if (str == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return str;
    }
}
