/*
 * Holds the name of one Ant task as a Gson-serialized data key, which AntTaskDurationMetric reads
 * to build its selector and its shown name.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class AntTaskDurationInfo extends DataInfo {
    @Expose
    @SerializedName("task")
    @NotNull
    public final String task;

    public AntTaskDurationInfo(@NotNull String task) {
        super();
        this.task = task;
    }
}
