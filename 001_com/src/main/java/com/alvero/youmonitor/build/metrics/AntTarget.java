/*
 * Holds one Ant target name as an immutable record, written to and read from JSON under the key
 * "target".
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class AntTarget extends JsonRecord
{
    @SerializedName("target")
    @NotNull
    public final String target;

    public AntTarget(@NotNull String target) {
        this.target = target;
    }
}
