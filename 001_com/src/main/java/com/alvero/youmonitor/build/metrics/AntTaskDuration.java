/*
 * Holds one Ant task name for the duration metric as an immutable record, stored in JSON under the
 * key "task".
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class AntTaskDuration extends JsonRecord
{
    @SerializedName("task")
    @NotNull
    public final String task;

    public AntTaskDuration(@NotNull String task) {
       this.task = task;
    }
}
