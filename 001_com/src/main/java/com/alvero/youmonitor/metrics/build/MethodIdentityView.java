/*
 * Carries the same class, method and optional annotation fields and JSON names as MethodIdentity,
 * as a final type; MethodSourceItem turns it into a count section.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.trends2.DataInfo;

public final class MethodIdentityView extends DataInfo {

    @SerializedName("class")
    @Expose
    @NotNull public final String className;

    @SerializedName("method")
    @Expose
    @NotNull public final String methodName;

    /**
     * A null annotation is passed on to JUnitTestCount and then matches only unannotated method
     * events.
     */
    @SerializedName("annotation")
    @Expose
    @Nullable public final String annotationName;

    public MethodIdentityView(@NotNull String className, @NotNull String methodName, @Nullable String annotationName) {
        this.className = className;
        this.methodName = methodName;
        this.annotationName = annotationName;
    }
}
