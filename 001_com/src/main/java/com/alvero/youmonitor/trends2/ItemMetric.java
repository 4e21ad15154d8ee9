/*
 * Counts the events of one class whose extracted value equals a fixed key, as a value function
 * over a build. Subclasses supply getValue and may override getCount to weigh each match.
 * countMatches walks the build's events of that class through forEachEvent and totals the weights,
 * and evaluate returns that total. Equality and hash rest on the concrete class and the key.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.support.MutableLong;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventdata.BuildInfo;

import java.util.Objects;

public abstract class ItemMetric<EventClass extends Event> implements ValueFunction {
  @NotNull private final Class<? extends EventClass> eventClass;
  @NotNull private final String key;

  public ItemMetric(@NotNull Class<? extends EventClass> eventClass, @NotNull String key) {
    this.eventClass = eventClass;
    this.key = key;
  }

  public final @NotNull String getKey() {
    return key;
  }

  protected abstract @NotNull String getValue(@NotNull EventClass event);

  /**
   * Weight added for each matching event; with this default every match counts once, so three
   * matching events give 3.
   */
  protected int getCount(@NotNull EventClass event) {
    return 1;
  }

  public @NotNull Long countMatches(@NotNull BuildInfo buildDelegate) {
    MutableLong count = new MutableLong();
    String trendKey = key;
    buildDelegate.forEachEvent(eventClass, event -> {
      if (Objects.equals(getValue(event), trendKey)) {
        count.addValue(getCount(event));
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
    ItemMetric that = (ItemMetric)o;
    return Objects.equals(key, that.key);
  }

  @Override
  public final int hashCode() {
    // Adding the class hash keeps two subclasses with the same key apart in hash tables, in line
    // with the class check in equals.
    return getClass().hashCode() + Objects.hash(key);
  }


  @Override
  public @NotNull Object evaluate(@NotNull BuildInfo buildDelegate) {
    return countMatches(buildDelegate);
  }
}
