/*
 * Defines named time-scale presets, each with a ScaleType and an optional ScaleFactor.
 * FIT_TO_WIDTH is dynamic and has no factor, while every other preset is static and has a fixed
 * tick length. ALL lists them from FIT_TO_WIDTH through the coarsest; TimeModel takes ALL's last
 * entry (one hour) when a fixed tick count leaves no ticks for the interval.
 */
package com.alvero.ae.aq.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.Objects;

import static com.alvero.annotations.Preconditions2.requireEqual;
import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.ae.aq.timeline.ScaleType.DYNAMIC;
import static com.alvero.ae.aq.timeline.ScaleType.STATIC;

/**
 * The class represents a time scale of timeline diagram.
 */
public final class TimeScale {
  /**
   * Autoscaling time-line diagram. Stretches time diagram to occupy as much width as possible.
   */
  @NotNull
  public static final TimeScale FIT_TO_WIDTH = new TimeScale("Fit to Width", DYNAMIC, null);
  @NotNull
  public static final TimeScale SECONDS = new TimeScale("Seconds", STATIC, new ScaleFactor(10000));
  /**
   * The same instance as SECONDS. DecimatedSeries and TimeModel take their starting values from
   * it.
   */
  @NotNull
  public static final TimeScale DEFAULT = SECONDS;
  /**
   * Static entries run from finest to coarsest: 10 s, 1 min, 5 min, 10 min, 1 h.
   */
  @NotNull
  public static final TimeScale[] ALL =
    {
      FIT_TO_WIDTH,
      SECONDS,
      new TimeScale("1 Minute", STATIC, new ScaleFactor(60 * 1000)),
      new TimeScale("5 Minutes", STATIC, new ScaleFactor(5 * 60 * 1000)),
      new TimeScale("10 Minutes", STATIC, new ScaleFactor(10 * 60 * 1000)),
      new TimeScale("1 Hour", STATIC, new ScaleFactor(60 * 60 * 1000))
    };

  @NotNull
  private final String name;
  @NotNull
  private final ScaleType type;
  @Nullable2
  private final ScaleFactor factor;

  /**
   * Creates a scale with given name, type and factor.
   *
   * @param name name to identify used scale.
   * @param type type of scale used for presentation.
   * @param factor current scale factor.
   */
  public TimeScale(@NotNull String name, @NotNull ScaleType type, @Nullable2 ScaleFactor factor) {
    this.name = name;
    this.type = type;
    this.factor = factor;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public ScaleType getType() {
    return type;
  }

  @NotNull
  public ScaleFactor getFactor() {
    // requireNonNull rejects the call for a scale without a factor, such as FIT_TO_WIDTH.
    return requireNonNull(factor);
  }

  public long getMajorTickMs() {
    // Only static scales are accepted; SECONDS, for example, returns 10000.
    requireEqual(type, STATIC);
    return getFactor().getMajorTickMs();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TimeScale timeScale = (TimeScale)o;

    // Name, type and factor must all match; factors count as equal when their majorTickMs is the
    // same.
    if (!name.equals(timeScale.name)) return false;
    if (type != timeScale.type) return false;
    return Objects.equals(factor, timeScale.factor);
  }

  @Override
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + type.hashCode();
    // A null factor adds 0, so this hash stays consistent with equals for FIT_TO_WIDTH.
    result = 31 * result + (factor != null ? factor.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TimeScale@" + Integer.toHexString(hashCode()) + '{' +
           "name=" + name +
           "; type=" + type +
           "; factor=" + factor +
           '}';
  }
}
