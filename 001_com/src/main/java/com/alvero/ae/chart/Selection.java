/*
 * Pairs a SelectionMode with an interval in an object that cannot change. The factories fix the
 * mode: ALL with an empty interval for the shared default, LAST with 0 to the given length, and
 * CUSTOM with the caller's interval. getSpan, getInterval and getRange all return the same
 * interval.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;

public final class Selection {
  private static final @NotNull Selection DEFAULT = new Selection(SelectionMode.ALL, Interval.empty());

  public static @NotNull Selection getDefault() {
    return DEFAULT;
  }

  public static @NotNull Selection lastOf(long length) {
    return new Selection(SelectionMode.LAST, Interval.of(0.0, length));
  }

  public static @NotNull Selection ofLength(long length) { return lastOf(length); }

  public static @NotNull Selection ofRange(@NotNull Interval r) { return custom(r); }

  public static @NotNull Selection custom(@NotNull Interval r) {
    return new Selection(SelectionMode.CUSTOM, r);
  }

  private final @NotNull SelectionMode mode;
  private final @NotNull Interval range;

  public Selection(@NotNull SelectionMode mode, @NotNull Interval range) {
    this.mode = mode;
    this.range = range;
  }

  public @NotNull SelectionMode getMode() {
    return mode;
  }

  public @NotNull Interval getSpan() { return getRange(); }

  public @NotNull Interval getInterval() { return getRange(); }

  public @NotNull Interval getRange() {
    return range;
  }
}
