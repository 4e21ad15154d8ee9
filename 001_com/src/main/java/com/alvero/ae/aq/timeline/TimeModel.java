package com.alvero.ae.aq.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.util.ArrayList;

import static com.alvero.annotations.Preconditions2.requireFalse;
import static com.alvero.annotations.Preconditions2.requireNonNegative;
import static com.alvero.annotations.Preconditions2.requireTrue;
import static com.alvero.ae.aq.timeline.TimeScale.ALL;
import static com.alvero.ae.aq.timeline.TimeScale.DEFAULT;
import static com.alvero.ae.aq.timeline.TimeScale.SECONDS;
import static java.lang.Long.MAX_VALUE;

/**
 * Encapsulates information about time-line scale and provides methods to convert time coordinate to the screen coordinate.
 */
public final class TimeModel {
  /**
   * Number of ticks per major tick of a scale.
   */
  public static final int TICK_COUNT = 100;
  public static final int MIN_TICK_COUNT = 10;

  @NotNull
  private final ArrayList<TimeModelListener> listeners = new ArrayList<>(2);
  @NotNull
  private ScaleFactor userScale = DEFAULT.getFactor();
  /**
   * Scale used for every tick/time conversion. It is the user scale unless a tick count is fixed.
   */
  private ScaleFactor currentScale = DEFAULT.getFactor();
  /**
   * Current visible time interval
   */
  @NotNull
  private TimeInterval interval = new TimeInterval(0, 0);
  /**
   * Time at the left border of the display area
   */
  private long origin;
  /**
   * Tick offset taken into account when computing the scale and the size
   */
  private int tickOffset;
  /**
   * Number of ticks the interval is fitted into, or negative if the user scale is used.
   */
  private int fixedTickCount = -1;
  /**
   * Size in ticks, recomputed whenever the interval, the scale, the tick offset or the fixed tick count changes.
   */
  private int size;

  /**
   * @return computed scale based on the given or computed size range
   */
  @NotNull
  public ScaleFactor getCurrentScale() {
    return currentScale;
  }

  @NotNull
  public ScaleFactor getScale() { return getCurrentScale(); }

  @NotNull
  public ScaleFactor getOptions() { return getCurrentScale(); }

  @NotNull
  public ScaleFactor getRange() { return getCurrentScale(); }

  public int getSize() {
    return size;
  }

  /**
   * Adds given model listener to this time model.
   *
   * @param listener listener instance to be added.
   */
  public void addListener(@NotNull TimeModelListener listener) {
    requireFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  /**
   * Removes given model listener from this time model.
   *
   * @param listener listener instance to be removed.
   */
  public void removeListener(@NotNull TimeModelListener listener) {
    // Fails when the listener was not registered.
    requireTrue(listeners.remove(listener));
  }

  /**
   * @return time represented by the left border of display area.
   */
  public long getOrigin() {
    return origin;
  }

  /**
   * Sets given instant to the {@link #origin}, on the left border of the display area.
   *
   * @param origin instant as time value.
   */
  public void setOrigin(long origin) {
    // Fires no event and does not recompute the size.
    this.origin = origin;
  }

  /**
   * With the user scale the origin snaps down to a major-tick boundary: start 25300 at 10000 ms
   * ticks gives 20000. With a fixed tick count the start is used as is.
   */
  private void updateOrigin() {
    long start = interval.start;
    if (fixedTickCount < 0) {
      setOrigin(alignToScale(start));
    }
    else {
      setOrigin(start);
    }
  }


  /**
   * Computes the current scale: the user scale, or, if the tick count is fixed, a scale that fits the interval into it.
   *
   * @return the computed scale.
   */
  @NotNull
  private ScaleFactor computeScale() {
    ScaleFactor result;
    if (fixedTickCount < 0) {
      result = this.userScale;
    }
    else {
      // Ticks left after the offset; e.g. 1000 fixed ticks with offset 200 leave 800.
      int resultSize = fixedTickCount - tickOffset;
      if (resultSize > 0) {
        TimeInterval interval = this.interval;
        // A zero-length interval has no span to fit, so the default scale is used.
        if (interval.end - interval.start == 0 /* zero-length */) {
          result = DEFAULT.getFactor();
        }
        else {
          // Major tick length that fits the interval into resultSize ticks at 100 ticks per major
          // tick. E.g. 60000 ms over 800 ticks gives 7500 ms, below the 10000 ms Seconds tick, so
          // Seconds is used.
          long minResultSize = Utils.roundToLong(TICK_COUNT * (double)(interval.end - interval.start) / resultSize);
          ScaleFactor secondsFactor = SECONDS.getFactor();
          result = minResultSize < secondsFactor.getMajorTickMs() ? secondsFactor : new ScaleFactor(minResultSize);
        }
      }
      else {
        // When the offset leaves no ticks, the last and coarsest entry of ALL is used.
        result = ALL[ALL.length - 1].getFactor();
      }
    }

    return result;
  }

  /**
   * Calculates the size in ticks: the fixed tick count, or the tick of the end of {@link #interval} plus the tick offset.
   *
   * @return an amount of ticks
   */
  private int computeSize() {
    if (fixedTickCount >= 0) {
      return fixedTickCount;
    }

    // An interval ending at 0, including the initial one, has size 0.
    if (interval.end == 0) {
      return 0;
    }
    else {
      // E.g. origin 20000 and end 45300 at 10000 ms ticks give round(25300 * 0.01) = 253, plus the
      // offset.
      return timeToTick(interval.end) + tickOffset;
    }
  }

  /**
   * Sets the scale chosen by the user and updates the origin, the current scale and the size.
   *
   * @param factor newly scale factor
   */
  public void setUserScale(@NotNull ScaleFactor factor) {
    if (factor.equals(userScale)) return;

    userScale = factor;
    // The origin is updated first so that computeSize measures from the new origin.
    updateOrigin();
    updateScale();
  }

  /**
   * @param fixedTickCount number of ticks to fit the interval into, or negative to use the user scale
   */
  public void setFixedTickCount(int fixedTickCount) {
    // Negative uses the user scale; zero or more fits the interval into that many ticks.
    if (this.fixedTickCount == fixedTickCount) {
      return;
    }
    this.fixedTickCount = fixedTickCount;
    updateOrigin();
    updateScale();
  }

  /**
   * Both values are stored before any event, so a listener sees both already updated. The scale
   * event fires before the size event.
   */
  private void updateScale() {
    ScaleFactor oldScale = getCurrentScale();
    ScaleFactor newScale = computeScale();

    this.currentScale = newScale;

    int oldSize = getSize();
    int newSize = computeSize();

    this.size = newSize;

    if (!oldScale.equals(newScale)) {
      fireScaleChanged();
    }

    if (oldSize != newSize) {
      fireSizeChanged();
    }
  }

  /**
   * @return time range that is covered by currently displayed chart
   */
  @NotNull
  public TimeInterval getInterval() {
    return interval;
  }

  public void setInterval(@NotNull TimeInterval interval) {
    if (this.interval.equals(interval)) {
      // Equality includes attributes, so the same range with different attributes still triggers
      // an update.
      return;
    }

    this.interval = interval;
    updateOrigin();
    updateScale();
  }

  public boolean containsTime(long time) {
    return interval.contains(time);
  }

  private void fireScaleChanged() {
    int n = listeners.size();
    for (int i = 0; i < n; i++) {
      listeners.get(i).onScaleChanged(this);
    }
  }

  private void fireSizeChanged() {
    int n = listeners.size();
    for (int i = 0; i < n; i++) {
      listeners.get(i).onSizeChanged(this);
    }
  }

  private void fireTickOffsetChanged(int newTickOffset, int oldTickOffset) {
    int n = listeners.size();
    for (int i = 0; i < n; i++) {
      listeners.get(i).onTickOffsetChanged(newTickOffset, oldTickOffset);
    }
  }

  public int getTickOffset() {
    return tickOffset;
  }

  public void setTickOffset(int tickOffset) {
    int oldTickOffset = this.tickOffset;
    if (oldTickOffset == tickOffset) {
      return;
    }
    this.tickOffset = tickOffset;
    // The offset changes the fitted scale and the size; their events fire before the offset event.
    updateScale();
    fireTickOffsetChanged(tickOffset, oldTickOffset);
  }

  /**
   * Translates given time in milliseconds to the one according to {@link #userScale}
   *
   * @param time time in milliseconds.
   * @return the time in milliseconds specified by the old time (argument), but aligned according to {@link #userScale} (and its size)
   */
  long alignToScale(long time) {
    requireNonNegative(time);
    // Floors to a multiple of the major tick. Time must be non-negative so that integer division
    // rounds down.
    return time / userScale.getMajorTickMs() * userScale.getMajorTickMs();
  }

  /**
   * Rounds given time in milliseconds up to the next time aligned according to {@link #userScale}.
   *
   * @param time time in milliseconds.
   * @return the aligned time in milliseconds.
   */
  long ceilToScale(long time) {
    requireNonNegative(time);
    // MAX_VALUE is returned as is because rounding it up would overflow.
    if (time == MAX_VALUE) {
      return MAX_VALUE;
    }
    long roundedFloor = alignToScale(time);
    if (roundedFloor == time) {
      return roundedFloor;
    }
    else {
      // TICK_COUNT pixels equal exactly one major tick, so 25300 becomes 30000 at 10000 ms.
      return roundedFloor + userScale.pixelsToRoundedMs(TICK_COUNT);
    }
  }

  /**
   * Finds out the corresponding time value to the given tick.
   *
   * @param tick an x-position on the value axis to find the corresponding time value.
   * @return time value the given tick is corresponding
   */
  public long tickToTime(int tick) {
    ScaleFactor scale = getCurrentScale();
    // E.g. tick 253 at 10000 ms ticks from origin 20000 gives 20000 + 25300 = 45300.
    return origin + scale.pixelsToRoundedMs(tick);
  }

  public long xToTime(int x) { return tickToTime(x); }

  public long xToMillis(int x) { return tickToTime(x); }

  public long timeAt(int x) { return tickToTime(x); }

  public int timeToX(long time) { return timeToTick(time); }

  /**
   * Calculates time value into value axis tick that is corresponding to the given value,
   * depends on currently known scale of the values on the time axis.
   *
   * @param time time to calculate the corresponding value axis tick of
   * @return x-position on the value axis (ticks), that is corresponding to the given time value
   */
  public int timeToTick(long time) {
    ScaleFactor scale = getCurrentScale();
    // Rounded to whole ticks, so converting back may differ by up to half a tick, 50 ms at 10000
    // ms per major tick.
    return Utils.roundToInt(scale.toPixels(time - origin));
  }

  @Override
  public String toString() {
    return "TimeModel@" + Integer.toHexString(hashCode()) + '{' +
           "origin=" + origin +
           "; interval=" + interval +
           '}';
  }

  /**
   * Listens for changes in the {@link TimeModel time model}.
   */
  public interface TimeModelListener {
    /**
     * Modification of the {@link TimeModel time model} not always change size of the time-scale, that's why there is
     * a separate event for this type of activities
     *
     * @param model model reporting about size
     */
    default void onSizeChanged(@NotNull TimeModel model) {
    }

    /**
     * Called when the current scale of the time model has changed.
     *
     * @param model model whose scale has changed.
     */
    default void onScaleChanged(@NotNull TimeModel model) {
    }

    default void onTickOffsetChanged(int newTickOffset, int oldTickOffset) {
    }
  }
}
