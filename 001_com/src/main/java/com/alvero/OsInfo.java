package com.alvero;

import com.alvero.support.Platform;

/**
 * The operating-system flags under the names {@code ui.WebLauncher} reads; the values are {@link Platform}'s.
 */
public final class OsInfo {
  /**
   * Same values as Platform's flags; only the names differ.
   */
  public static final boolean IS_WINDOWS = Platform.IS_WINDOWS;
  public static final boolean IS_MAC = Platform.IS_MAC;
  public static final boolean IS_LINUX = Platform.IS_LINUX;

  private OsInfo() {
  }
}
