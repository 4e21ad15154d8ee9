/*
 * Sums the durations of the events of one class whose extracted value equals a fixed key. It works
 * like ItemMetric, but adds each match's getDuration instead of a per-event count. evaluate
 * returns sumDurations, and equality uses the concrete class and the key.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.support.MutableLong;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventdata.BuildInfo;

import java.util.Objects;

public abstract class NamedMetric<EventClass extends Event> implements ValueFunction {
  @NotNull private final Class<? extends EventClass> eventClass;
  @NotNull private final String key;

  public NamedMetric(@NotNull Class<? extends EventClass> eventClass, @NotNull String key) {
    this.eventClass = eventClass;
    this.key = key;
  }

  public final @NotNull String getKey() {
    return key;
  }

  protected abstract @NotNull String getValue(@NotNull EventClass event);

  /**
   * For example, matching events lasting 120 and 80 give 200; events whose getValue differs from
   * the key add nothing.
   */
  public @NotNull Long sumDurations(@NotNull BuildInfo buildDelegate) {
    MutableLong count = new MutableLong();
    String trendKey = key;
    buildDelegate.forEachEvent(eventClass, event -> {
      if (Objects.equals(getValue(event), trendKey)) {
        count.addValue(event.getDuration());
      }
    });
    return count.getValue();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NamedMetric that = (NamedMetric)o;
    return Objects.equals(key, that.key);
  }

  @Override
  public final int hashCode() {
    return getClass().hashCode() + Objects.hash(key);
  }

  @Override
  public @NotNull Object evaluate(@NotNull BuildInfo buildDelegate) {
    return sumDurations(buildDelegate);
  }
}
