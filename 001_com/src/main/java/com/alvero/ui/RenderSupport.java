package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * DisplayUtil under the names ShadowPanel uses: whether the imaging library failed, so drawing
 * falls back to plain shapes, and the report of such a failure.
 */
public final class RenderSupport extends DisplayUtil {
  /**
   * Not instantiable; it adds only the two static aliases of DisplayUtil.
   */
  private RenderSupport() {
  }

  public static boolean shouldUseFallback() {
    return isBroken();
  }

  public static void logFailure(@NotNull Throwable e) {
    reportFailure(e);
  }
}
