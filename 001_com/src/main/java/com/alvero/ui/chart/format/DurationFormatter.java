package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

/**
 * The shared formatter of nanosecond durations in days, hours, minutes and smaller units, under
 * the name the summary view uses: it is {@link DurationFormat}'s instance.
 */
public final class DurationFormatter {
  public static final @NotNull DurationFormat INSTANCE = DurationFormat.instance;

  private DurationFormatter() {
  }
}
