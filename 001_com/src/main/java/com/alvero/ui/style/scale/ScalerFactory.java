/*
 * Chooses the UI scaler: a no-op scaler outside UI run mode, otherwise Retina for Mac, GNOME for
 * Linux and Windows for Windows; any other platform throws a RuntimeException.
 */
package com.alvero.ui.style.scale;

import com.alvero.di.RunMode;
import com.alvero.support.Platform;

import org.jetbrains.annotations.NotNull;

public final class ScalerFactory {
  @NotNull
  public static UiScaler create(@NotNull RunMode runMode) {
    if (runMode == RunMode.UI) {
      return createForOs(Platform.current());
    } else {
      return new NoOpScaler();
    }
  }

  @NotNull
  private static UiScaler createForOs(@NotNull Platform platform) {
    switch (platform) {
      case MAC:
        return new RetinaScaler();
      case LINUX:
        return new GnomeScaler();
      case WINDOWS:
        return new WindowsScaler();
      default:
        throw new RuntimeException("Unknown OS=" + platform);
    }
  }
}
