/*
 * Carries one Maven goal name for a count section; Gson maps it to the JSON key "goal", and
 * @Expose keeps it when unannotated fields are skipped.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class MavenGoalCountInfo extends DataInfo {
    
    @SerializedName("goal")
    @Expose
    @NotNull
    public final String goal;

    public MavenGoalCountInfo(@NotNull final String goal) {
        this.goal = goal;
    }

}
