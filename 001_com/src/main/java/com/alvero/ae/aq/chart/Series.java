/*
 * Model for a value axis. It holds the unit, an AxisScale that supplies the fallback range, the
 * largest observed value rounded by that scale, the axis length and the tick count, and it
 * converts between values, ticks and pixel positions. Changes to range start, max and size notify
 * listeners; setTickCount does not, so views must be refreshed after it is called.
 */
package com.alvero.ae.aq.chart;

import com.alvero.ae.aq.timeline.Unit;
import com.alvero.ae.statistics.AxisScale;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.util.ArrayList;

public final class Series {
  @NotNull private final ArrayList<Series.SeriesListener> listeners;

  @NotNull private final Unit unit;

  @NotNull private final AxisScale range;

  private long max = -1;

  private int size, tickCount = 5;

  public Series(@NotNull Unit unit) {
    if (unit == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    listeners = new ArrayList(2);
    this.unit = unit;
    range = new AxisScale(unit);
  }

  public void addListener(@NotNull SeriesListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Preconditions2.requireFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  public void removeListener(@NotNull Series.SeriesListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Preconditions2.requireTrue(listeners.remove(listener));
  }

  public void notifyListeners() {
    // The count is read once, so a listener added during notification is not called in this round.
    int count = listeners.size(), next = 0;
    int index = next++;
    while (index < count) {
      listeners.get(index).onSeriesChanged(this);
      index = next++;
    }
  }

  public void setStartTime(long startTime) { setRangeStart(startTime); }

  public void setRangeStart(long l) {
    Preconditions2.requirePositive(l);
    if (range.getValue() == l) return;
    range.setValue(l);
    notifyListeners();
  }

  public void updateMax(long l) {
    if (l < 0L) return;
    // Negative values are dropped before rounding, and a rounded value that does not exceed the
    // current max is ignored; only resetMax lowers the max.
    long rounded = range.roundedScale(l);
    if (rounded <= max) return;
    max = rounded;
    notifyListeners();
  }

  public void resetMax() {
    max = -1L;
    notifyListeners();
  }

  public long getMax() {
    long max = this.max;
    // Until updateMax records a positive value, the range value serves as the max.
    return max > 0 ? max : range.getValue();
  }

  public int getSize() {return size;}

  public void setSize(int size) {
    if (size < 0) throw new UnexpectedValueException(size);
    if (this.size == size) return;
    this.size = size;
    notifyListeners();
  }

  public @NotNull Unit getUnit() {
    Unit result = unit;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public double valueAtTick(int tick) {
    Preconditions2.requireNonNegative(tick);
    int size = this.size - 1;
    double max = (double) getMax();
    // Tick 0 is the top. Example: size 101 and max 1000 give tick 0 → 1000, tick 50 → 500 and tick
    // 100 → 0.
    return size > 0 ? max - tick * max / size : 0;
  }

  public double tickAt(long value) {
    int size = this.size - 1;
    long max = getMax();
    // Inverse of valueAtTick: size 101, max 1000 and value 500 give 100 - 50 = 50.
    return size > 0 ? Utils.roundToInt(size - (double) value * size / max) : 0;
  }

  public boolean isMajor(int index) {
    // With exactly two ticks both are major; otherwise even indices are major, so tick 0 always
    // gets a label.
    return tickCount == 2 || (index % 2 == 0);
  }

  public boolean isMinor(int index) {
    return !isMajor(index);
  }

  public int getTickCount() {return tickCount;}

  public void setLevelOfDetail(int tickCount) { setTickCount(tickCount); }

  public void setTickCount(int count) {
    Preconditions2.requireTrue(count >= 2);
    tickCount = count;
  }

  public int tickPosition(int index) {
    var last = size - 1;
    double lastTick = getTickCount() - 1;
    // index * last is integer arithmetic before the division by a double. Example: size 101 and
    // tickCount 5 give positions 100, 75, 50, 25 and 0, so tick 0 sits at the bottom.
    return last > 0 ? Utils.roundToInt(last - index * last / lastTick) : 0;
  }

  public double tickValue(int index) {
    // Pairs with tickPosition: max 1000 and tickCount 5 give values 0, 250, 500, 750 and 1000 from
    // bottom to top, with the product index * getMax() computed in long arithmetic.
    return (double) (index * getMax()) / (getTickCount() - 1);
  }

  public interface SeriesListener {
    public default void onSeriesChanged(@NotNull Series eventSource) {
      if (eventSource == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

}
