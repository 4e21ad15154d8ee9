/*
 * Helpers that recognise a JetBrains runtime from its vendor string and convert DPI to a scale
 * factor.
 */
package com.alvero.ae.theme.scale;

import com.alvero.support.SystemProperties;

public final class ScaleUtils {

    public static boolean isJetBrains() {
        return SystemProperties.JAVA_VENDOR.getOrDefault("").toLowerCase().contains("jetbrains");
    }

    public static double dpiToScale(int dpi) {
        // 96dpi corresponds to scale 1
        return dpi / 96.0;
    }
}
