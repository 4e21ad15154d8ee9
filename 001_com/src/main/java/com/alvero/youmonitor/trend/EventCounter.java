/*
 * Base for trend functions that count events of one type whose grouping key equals a fixed key.
 * Subclasses supply keyOf and may override countOf to weight an event, and evaluate delegates to
 * count.
 */
package com.alvero.youmonitor.trend;

import com.alvero.util2.ByteCounter;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.model.EventLog;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class EventCounter<EventClass extends MeasurableRecord> implements TrendFunction {
  private final @NotNull Class<? extends EventClass> eventClass;
  private final @NotNull String key;

  public EventCounter(@NotNull Class<? extends EventClass> eventClass, @NotNull String key) {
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
   * Weight each matching event adds to the count; override to count more than one unit per event.
   */
  protected int countOf(@NotNull EventClass event) {
    return 1;
  }

  /**
   * Visits only events of eventClass in the log; for each one whose keyOf equals key,
   * countOf(event) is added to the counter, and the counter's total is returned.
   */
  public @NotNull Long count(@NotNull EventLog e) {
    ByteCounter counter = new ByteCounter();
    String s = key;
    e.forEachEvent(eventClass, event -> {
      if (Objects.equals(keyOf(event), s)) {
        counter.add(countOf(event));
      }
    });
    return counter.getTotal();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    // Equality uses only the concrete class and key; eventClass is ignored, matching hashCode.
    if (o == null || getClass() != o.getClass()) return false;
    EventCounter<?> that = (EventCounter<?>) o;
    return Objects.equals(key, that.key);
  }

  @Override
  public final int hashCode() {
    return getClass().hashCode() + Objects.hash(key);
  }

  @Override
  public @NotNull Object evaluate(@NotNull EventLog e) {
    return count(e);
  }
}
