/*
 * Holds the project and task names that key a Gradle task count; Gson maps them to the JSON names
 * "project" and "task", and the constructor's task parameter is stored as taskName.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class GradleTaskCountData extends DataInfo {

    @SerializedName("project")
    @Expose
    @NotNull public final String projectName;

    @SerializedName("task")
    @Expose
    @NotNull public final String taskName;

    public GradleTaskCountData(@NotNull String projectName, @NotNull String task) {
        this.projectName = projectName;
        this.taskName = task;
    }
}
