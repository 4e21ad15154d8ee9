/*
 * Carries one Maven goal name for a duration section; Gson maps it to the JSON key "goal", and
 * @Expose keeps it when unannotated fields are skipped.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class MavenGoalDurationInfo extends DataInfo {
    
    @SerializedName("goal")
    @Expose
    @NotNull
    public final String goal;

    public MavenGoalDurationInfo(@NotNull final String goal) {
        this.goal = goal;
    }

}
