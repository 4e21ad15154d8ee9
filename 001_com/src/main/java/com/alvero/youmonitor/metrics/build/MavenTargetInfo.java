/*
 * Carries one target string as JSON data under the key "target"; @Expose keeps it when Gson skips
 * unannotated fields.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class MavenTargetInfo extends DataInfo {
    
    @SerializedName("target")
    @Expose
    @NotNull
    public final String target;

    public MavenTargetInfo(@NotNull final String target) {
        this.target = target;
    }

}
