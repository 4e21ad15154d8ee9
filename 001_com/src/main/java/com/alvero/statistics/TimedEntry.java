/*
 * Gson record pairing an id with a duration in milliseconds, serialized under the keys id and ms.
 */
package com.alvero.statistics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

class TimedEntry {
    @Expose
    @SerializedName("id")
    @NotNull
    public final String entryId;
    @Expose
    @SerializedName("ms")
    public long durationMs;  // 820 ms == 0.82 sec

    public TimedEntry(@NotNull String id) {
        this.entryId = id;
    }
}
