/*
 * Converts between milliseconds and pixels for a scale where one major tick spans 100 pixels, and
 * picks a display time unit from the tick length. Equality and hashing use only majorTickMs,
 * because both conversion factors are derived from it.
 */
package com.alvero.ae.aq.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.ae.statistics.TimeUnitChoice;
import com.alvero.support.Utils;

import static com.alvero.annotations.Preconditions2.requirePositive;

/**
 * Represents possible scale of {@link TimeModel} instance.
 */
public final class ScaleFactor {
  private final long majorTickMs;
  private final double pixelsPerMs;
  private final double msPerPixel;

  public ScaleFactor(long majorTickMs) {
    this.majorTickMs = requirePositive(majorTickMs);
    // With majorTickMs 10000, pixelsPerMs is 0.01 and msPerPixel is 100.
    pixelsPerMs = (double)100 / majorTickMs;
    msPerPixel = (double)majorTickMs / 100;
  }

  public long getMajorTickMs() {
    return majorTickMs;
  }

  /**
   * @param delta the delta in milliseconds
   * @return corresponding amount of pixels
   */
  public double toPixels(long delta) {
    // With 10000 ms per tick, a delta of 2500 ms gives 25.0 pixels.
    return delta * pixelsPerMs;
  }

  /**
   * @param pixels an amount of pixels
   * @return corresponding time delta
   */
  public double pixelsToMs(int pixels) {
    return pixels * msPerPixel;
  }

  /**
   * @param pixels an amount of pixels
   * @return corresponding time delta rounded to the nearest {@code long}
   */
  public long pixelsToRoundedMs(int pixels) {
    // With 10000 ms per tick, 3 pixels give 300.0 ms, which rounds to 300.
    return Utils.roundToLong(pixelsToMs(pixels));
  }

  public double getMsPerPixel() {
    return msPerPixel;
  }

  public double getPixelsPerMs() {
    return pixelsPerMs;
  }

  @NotNull
  public TimeUnitChoice getUnit() { return getTimeGranularity(); }

  @NotNull
  public TimeUnitChoice getTimeFormat() { return getTimeGranularity(); }

  @NotNull
  public TimeUnitChoice getUnitChoice() { return getTimeGranularity(); }

  @NotNull
  public TimeUnitChoice getTimeGranularity() {
    // Thresholds run in ascending order: 500 gives MILLIS, 10000 gives SECONDS, 600000 gives
    // MINUTES, and 3600000 gives HOURS.
    if (majorTickMs == -1)   return TimeUnitChoice.SECONDS;
    else if (majorTickMs < 1000)  return TimeUnitChoice.MILLIS;
    else if (majorTickMs < 300000) return TimeUnitChoice.SECONDS;
    else if (majorTickMs < 3600000) return TimeUnitChoice.MINUTES;
    else return TimeUnitChoice.HOURS;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ScaleFactor that = (ScaleFactor)o;
    return majorTickMs == that.majorTickMs;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(majorTickMs);
  }

  @Override
  public String toString() {
    return "ScaleFactor@" + Integer.toHexString(hashCode()) + '{' +
           "majorTickMs=" + majorTickMs +
           '}';
  }
}
