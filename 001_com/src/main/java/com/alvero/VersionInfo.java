/*
 * Parses VERSION_SHORT into an AppVersion once, when the class is initialized, and hands every
 * caller that same object.
 */
package com.alvero;

import com.alvero.annotations.NotNull;
import com.alvero.support.AppVersion;

/**
 * Accessor for version information.
 */
public final class VersionInfo {
    @NotNull
    private static final AppVersion VERSION = AppVersion.parse(ProductConstants.VERSION_SHORT);

    @NotNull
    public static AppVersion getVersion() {
        AppVersion version = VERSION;
        if (version == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return version;
    }
}
