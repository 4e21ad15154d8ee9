/*
 * Identifies a Gradle task by project and task name, serialized by Gson as "project" and "task",
 * with value equality so it can key hash sets.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

import java.util.Objects;

public final class GradleTaskKey extends DataInfo {

    @SerializedName("project")
    @Expose
    @NotNull public final String projectName;

    @SerializedName("task")
    @Expose
    @NotNull public final String taskName;

    public GradleTaskKey(@NotNull String projectName, @NotNull String task)
    {
        this.projectName = projectName;
        this.taskName = task;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        // Null and objects of any other class are never equal to a key.
        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }
        GradleTaskKey that = (GradleTaskKey)other;
        return (Objects.equals(projectName, that.projectName)) && (Objects.equals(taskName, that.taskName));
    }

    @Override
    public final int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal keys hash alike and repeated
        // pairs collapse in GradleTaskVisitor's set.
        return Objects.hash(new Object[] { projectName, taskName });
    }
}
