/*
 * Identifies a JUnit test method by class, method and optional annotation, serialized by Gson as
 * "class", "method" and "annotation"; MethodLinkItem turns it into a duration section. Unlike
 * MethodIdentityView, it is not final.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.trends2.DataInfo;

public class MethodIdentity extends DataInfo {

    @SerializedName("class")
    @Expose
    @NotNull public final String className;

    @SerializedName("method")
    @Expose
    @NotNull public final String methodName;

    @SerializedName("annotation")
    @Expose
    @Nullable public final String annotationName;

    public MethodIdentity(@NotNull String className, @NotNull String methodName, @Nullable String annotation) {
        this.className = className;
        this.methodName = methodName;
        this.annotationName = annotation;
    }
}
