package com.alvero.ui.format;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;

/**
 * Integer counts with US grouping ("1,234,567"), under the name the snapshot readers and value
 * codecs use; the formatting itself is {@link TimeLabels}'.
 */
public final class Numbers {
  private Numbers() {
  }

  public static @NotNull String format(long value) {
    // Both methods pass the value to TimeLabels' method of the same name.
    return TimeLabels.format(value);
  }

  public static @NotNull String formatCount(long value) {
    return TimeLabels.formatCount(value);
  }
}
