package com.alvero.ui.format;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;

/**
 * Byte sizes for messages, under the name the snapshot files use: the short form in the largest
 * fitting unit, and the exact form in bytes. The formatting itself is {@link TimeLabels}'.
 */
public final class SizeFormatter {
  private SizeFormatter() {
  }

  public static @NotNull String formatSize(long bytes) {
    // Both methods pass the value to TimeLabels' method of the same name.
    return TimeLabels.formatSize(bytes);
  }

  public static @NotNull String formatBytes(long bytes) {
    return TimeLabels.formatBytes(bytes);
  }
}
