/*
 * Holds the test class name that keys a JUnit test case count; because of @SerializedName and
 * @Expose, Gson maps it to the JSON name "class".
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DataInfo;

public final class JUnitTestCaseData extends DataInfo {

    @SerializedName("class")
    @Expose
    @NotNull public final String className;

    public JUnitTestCaseData(@NotNull String className) {
        this.className = className;
    }
}
