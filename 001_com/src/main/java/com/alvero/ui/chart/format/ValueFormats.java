package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

/** The shared value formats of the charts and their tooltips. */
public final class ValueFormats {
  /** A thread's CPU time on a sample, in nanoseconds (as the sample timeline's tooltip shows it). */
  @NotNull
  public static final ValueFormatter CPU_USAGE = new DurationFormat();

  /**
   * Holds constants only and is never instantiated.
   */
  private ValueFormats() {
  }
}
