/*
 * Carries one class name as JSON data; Gson reads and writes the className field under the key
 * "class", and @Expose keeps it when Gson skips unannotated fields.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class JUnitTestCaseInfo extends DataInfo {
    
    @SerializedName("class")
    @Expose
    @NotNull
    public final String className;

    public JUnitTestCaseInfo(@NotNull final String className) {
        this.className = className;
    }

}
