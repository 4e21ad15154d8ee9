/*
 * Holds the project name that keys a Gradle build count; because of @SerializedName and @Expose,
 * Gson writes and reads it under the JSON name "project".
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class GradleBuildCountData extends DataInfo {

    @SerializedName("project")
    @Expose
    @NotNull public final String projectName;

    public GradleBuildCountData(@NotNull String projectName) {
        this.projectName = projectName;
    }
}
