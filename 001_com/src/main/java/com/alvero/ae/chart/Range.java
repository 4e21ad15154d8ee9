/*
 * Immutable pair of intervals: the lower one bounds the whole extent and the upper one is the
 * visible part, kept inside the lower by the of factory. The other getters and static factories
 * are aliases over these two fields and one shared default.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

public final class Range {
  @NotNull
  private static final Range DEFAULT = of(Interval.defaultRange(), Interval.defaultRange());

  public static Range getDefault() {
    return DEFAULT;
  }

  @NotNull
  public static Range of(@NotNull Interval lower, @NotNull Interval upper) {
    // clamp the upper range into the lower one
    if (!upper.isEmpty() && (!lower.contains(upper.getMin())
        || !lower.contains(upper.getMax()))) {
      // Example: lower [0, 10] and upper [5, 15] give upper [5, 10]; an empty upper is kept as
      // given.
      double min = Utils.clampDouble(upper.getMin(), lower.getMin(), lower.getMax());
      double max = Utils.clampDouble(upper.getMax(), lower.getMin(), lower.getMax());
      upper = Interval.of(min, max);
    }
    return new Range(lower, upper);
  }
  @NotNull
  private final Interval lower;
  @NotNull
  private final Interval upper;

  private Range(@NotNull Interval lower, @NotNull Interval upper) {
    this.lower = lower;
    this.upper = upper;
  }

  @NotNull
  public Interval getLower() {
    return lower;
  }

  @NotNull
  public Interval getUpper() {
    return upper;
  }

  /** The whole extent: the lower range. */
  @NotNull public Interval getBounds() { return lower; }

  /** The visible part, clamped into the bounds: the upper range. */
  @NotNull public Interval getSpan() { return upper; }

  @NotNull public Interval getView() { return upper; }

  @NotNull public Interval getRange() { return upper; }

  @NotNull public Interval getLimits() { return lower; }

  @NotNull public Interval getFullRange() { return lower; }

  @NotNull public Interval getVisibleRange() { return upper; }

  public static Range defaultRange() { return getDefault(); }

  /**
   * Returns the shared default instance, not a separately built empty range.
   */
  public static Range empty() { return getDefault(); }
}
