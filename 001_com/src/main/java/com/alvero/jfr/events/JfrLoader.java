package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.jfr.convert.JfrConverter;

/**
 * Entry of the JFR reading that the snapshot model (SnapshotInfo) calls.
 */
public final class JfrLoader {
  private JfrLoader() {
  }

  /**
   * A JFR recording starts with the magic "FLR".
   */
  public static boolean isJfrFile(@NotNull String signature) {
    return JfrConverter.isFlrFile(signature);
  }
}
