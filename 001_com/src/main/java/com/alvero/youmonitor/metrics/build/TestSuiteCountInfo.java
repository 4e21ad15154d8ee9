/*
 * Carries one suite class name for a count section; Gson stores the suiteName field under the JSON
 * key "class", not under its field name.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class TestSuiteCountInfo extends DataInfo {
    
    @SerializedName("class")
    @Expose
    @NotNull
    public final String suiteName;

    public TestSuiteCountInfo(@NotNull final String suiteName) {
        this.suiteName = suiteName;
    }

}
