/*
 * Carries one Maven project name as JSON data; Gson maps it to the key "project", and @Expose
 * keeps it when unannotated fields are skipped.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public class MavenProjectInfo extends DataInfo {
    
    @SerializedName("project")
    @Expose
    @NotNull
    public final String project;
    
    public MavenProjectInfo(@NotNull final String project) {
        this.project = project;
    }

}
