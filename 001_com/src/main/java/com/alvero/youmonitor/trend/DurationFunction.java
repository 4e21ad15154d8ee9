/*
 * Base for trend functions that total the durations of one event type, keeping only events whose
 * grouping key equals a fixed key. Subclasses supply keyOf to map an event to its key, and
 * evaluate delegates to sum.
 */
package com.alvero.youmonitor.trend;

import com.alvero.util2.ByteCounter;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.model.EventLog;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class DurationFunction<EventClass extends MeasurableRecord> implements TrendFunction {
  private final @NotNull Class<? extends EventClass> eventClass;
  private final @NotNull String key;

  public DurationFunction(@NotNull Class<? extends EventClass> eventClass, @NotNull String key) {
    this.eventClass = eventClass;
    this.key = key;
  }

  public final @NotNull String getKey() {
    return key;
  }

  /**
   * @return a key to group events into classes
   */
  protected abstract @NotNull String keyOf(@NotNull EventClass event);

  /**
   * Visits only events of eventClass in the log; each one whose keyOf equals key adds its
   * getDuration() to the counter, and the counter's total is returned.
   */
  public @NotNull Long sum(@NotNull EventLog e) {
    ByteCounter counter = new ByteCounter();
    String s = key;
    e.forEachEvent(eventClass, event -> {
      if (Objects.equals(keyOf(event), s)) {
        counter.add(event.getDuration());
      }
    });
    return counter.getTotal();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    // Equal only for the same concrete class and key; eventClass is not compared, and hashCode
    // mixes these same two parts.
    if (o == null || getClass() != o.getClass()) return false;
    DurationFunction<?> that = (DurationFunction<?>) o;
    return Objects.equals(key, that.key);
  }

  @Override
  public final int hashCode() {
    return getClass().hashCode() + Objects.hash(key);
  }

  @Override
  public @NotNull Object evaluate(@NotNull EventLog e) {
    return sum(e);
  }
}
