/*
 * Aggregates events of type E into overall and per-key statistics, where the key is each event's
 * getKey value. Subclasses feed events through addEvent with an offset and a duration, and that
 * one call updates the maps and the running totals together, so the per-key getters and the
 * overall getters reflect the same set of calls. Events sharing a key pool their counts, durations
 * and earliest offset.
 */
package com.alvero.youmonitor.build;

import app.hash.IntIntMap;
import app.hash.IntLongMap;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCounterStats<E extends EventBase>
    extends EventBase {

  private long totalDuration;
  private long firstTime;
  private int count;
  private final @NotNull IntLongMap firstTimes = new IntLongMap();
  private final @NotNull IntLongMap durations = new IntLongMap();
  private final @NotNull IntIntMap counts = new IntIntMap();
  /**
   * A HashSet, so an event equal to one already added is kept once, while counts and durations
   * still grow on every call.
   */
  private final @NotNull HashSet<E> items = new HashSet<E>();

  protected void addEvent(final @NotNull E event, final long offset, final long duration) {
    //---- arguments ----
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    final int key = event.getKey();
    items.add(event);
    counts.add(key, 1);
    count++;
    // Keeps the earliest offset per key: offsets 500 then 200 for one key leave 200.
    if (firstTimes.containsKey(key)) {
      firstTimes.put(key, Math.min(firstTimes.get(key), offset));
    } else {
      firstTimes.put(key, offset);
    }
    // On the first call there is no earlier value to compare against, so the offset is taken as
    // is; later calls keep the minimum.
    firstTime = count == 1
        ? offset
        : Math.min(firstTime, offset);
    durations.add(event.getKey(), duration);
    totalDuration += duration;
  }

  /**
   * Returns the internal set itself, so changes made by a caller reach this object.
   */
  public @NotNull Collection<E> getItems() {
    final HashSet<E> items = this.items;
    assert items != null;
    return items;
  }

  public long getFirstTimeOf(final @NotNull E event) {
    //---- arguments ----
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    return firstTimes.get(event.getKey());
  }

  public long getDurationOf(final @NotNull E event) {
    //---- arguments ----
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    return durations.get(event.getKey());
  }

  public int getCountOf(final @NotNull EventBase event) {
    //---- arguments ----
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    return counts.get(event.getKey());
  }

  @Override
  public long getTotalDuration() {
    return totalDuration;
  }

  @Override
  public long getStartTime() {
    return firstTime;
  }

  public int getCount() {
    return count;
  }
}
