/*
 * Holds the name of one Ant target as a Gson-serialized data key, which AntTargetDurationMetric
 * reads to build its selector and its shown name.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class AntTarget extends DataInfo {
    @Expose
    @SerializedName("target")
    @NotNull
    public final String target;

    public AntTarget(@NotNull String target) {
        super();
        this.target = target;
    }
}
