/*
 * Enumerates help products, each carrying the path segment that HelpTopic puts into a help URL;
 * getDefault supplies the product used when a topic is created without one.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;

public enum HelpProduct {
    YCB("connection-broker"),
    YJP("java-profiler"),
    YM("youmonitor"),
    YNP("dotnet-profiler");

    @NotNull
    private final String path;

    @NotNull
    public static HelpProduct getDefault() {
        // The default is fixed to YJP, so topics built without a product resolve under its
        // "java-profiler" segment.
        HelpProduct defaultProduct = YJP;
        if (defaultProduct == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return defaultProduct;
    }

    HelpProduct(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.path = path;
    }

    @NotNull
    public String getPath() {
        String str = this.path;
        if (str == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return str;
    }
}
