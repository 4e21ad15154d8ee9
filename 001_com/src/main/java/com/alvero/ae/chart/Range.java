package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

public final class Range {
  @NotNull
  private static final Range DEFAULT = of(Range2.defaultRange(), Range2.defaultRange());

  public static Range getDefault() {
    return DEFAULT;
  }

  @NotNull
  public static Range of(@NotNull Range2 lower, @NotNull Range2 upper) {
    // clamp the upper range into the lower one
    if (!upper.isEmpty() && (!lower.contains(upper.getMin())
        || !lower.contains(upper.getMax()))) {
      double min = Utils.clampDouble(upper.getMin(), lower.getMin(), lower.getMax());
      double max = Utils.clampDouble(upper.getMax(), lower.getMin(), lower.getMax());
      upper = Range2.of(min, max);
    }
    return new Range(lower, upper);
  }
  @NotNull
  private final Range2 lower;
  @NotNull
  private final Range2 upper;

  private Range(@NotNull Range2 lower, @NotNull Range2 upper) {
    this.lower = lower;
    this.upper = upper;
  }

  @NotNull
  public Range2 getLower() {
    return lower;
  }

  @NotNull
  public Range2 getUpper() {
    return upper;
  }

  /** The whole extent: the lower range. */
  @NotNull public Range2 getBounds() { return lower; }

  /** The visible part, clamped into the bounds: the upper range. */
  @NotNull public Range2 getSpan() { return upper; }

  @NotNull public Range2 getView() { return upper; }

  @NotNull public Range2 getRange() { return upper; }

  @NotNull public Range2 getLimits() { return lower; }

  @NotNull public Range2 getFullRange() { return lower; }

  @NotNull public Range2 getVisibleRange() { return upper; }

  public static Range defaultRange() { return getDefault(); }

  public static Range empty() { return getDefault(); }
}
