/*
 * Carries one Maven phase name for a count section; Gson maps it to the JSON key "phase", and
 * @Expose keeps it when unannotated fields are skipped.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class MavenPhaseCountInfo extends DataInfo {
    
    @SerializedName("phase")
    @Expose
    @NotNull
    public final String phase;

    public MavenPhaseCountInfo(@NotNull final String phase) {
        this.phase = phase;
    }

}
