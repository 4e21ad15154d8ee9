package com.alvero.ui.format.units;

import com.alvero.annotations.NotNull;
import com.alvero.ui.chart.format.DurationFormat;

/**
 * The shared formatter of nanosecond durations, under the name the snapshot menus use: it is
 * {@link DurationFormat}'s instance.
 */
public final class DurationFormats {
  /**
   * The same shared instance as DurationFormat.instance, not a new formatter.
   */
  public static final @NotNull DurationFormat DEFAULT = DurationFormat.instance;

  private DurationFormats() {
  }
}
