/*
 * Static helpers: detect a JetBrains runtime from the version text, and convert DPI to scale with
 * 96 DPI as 1.0 and 144 as 1.5.
 */
package com.alvero.ui.style.scale;

import com.alvero.support.SystemProperties;

public final class DisplayUtils {
  public static boolean isJetBrainsRuntime() {
    return SystemProperties.JAVA_VERSION.getValue("").toLowerCase().contains("jetbrains");
  }

  public static double dpiToScale(int dpi) {
    return dpi / 96.;
  }
}
