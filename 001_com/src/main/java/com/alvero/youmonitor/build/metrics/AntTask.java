/*
 * Holds one Ant task name as an immutable record, written to and read from JSON under the key
 * "task".
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class AntTask extends JsonRecord
{
    @SerializedName("task")
    @NotNull
    public final String task;

    public AntTask(@NotNull String task) {
        this.task = task;
    }
}
