package com.alvero.ui.statistics.range;

import com.alvero.annotations.NotNull;
import com.alvero.ae.aq.timeline.TimeInterval;

/**
 * A time range that a chart's time axis keeps as given, whatever records arrive later: the trend
 * charts of one build all cover that build's span (youmonitor TrendsPanel).
 */
public final class FixedRange {
  @NotNull
  private final TimeInterval range;

  /**
   * The field is final, so records that arrive later never widen or move the range.
   */
  public FixedRange(@NotNull TimeInterval range) {
    this.range = range;
  }

  @NotNull
  public TimeInterval getRange() {
    return range;
  }
}
