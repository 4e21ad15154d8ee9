/*
 * Holds an ordered list of builds and exposes it as a SampleStore on a synthetic time axis, where
 * the build at index i sits at (i + 1) * 1000 ms. setPoints replaces the list and notifies
 * registered listeners. The time-based lookups convert through timeToIndex and getRecordOffset,
 * which invert each other. Header and footer are fixed values, and their setters reject any
 * change.
 */
package com.alvero.youmonitor.build;

import com.alvero.graph.SampleStore;
import com.alvero.ak.al.timeline.TimeScalePreset;
import com.alvero.ak.al.timeline.TimeSource;
import com.alvero.util2.Checks;
import com.alvero.youmonitor.index.Build;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildList implements SampleStore {

  private final @NotNull ArrayList<Build> points = new ArrayList<Build>();
  private final @NotNull ArrayList<SampleStore.Listener<Build>> listeners = new ArrayList<Listener<Build>>();

  /**
   * Copies the given elements, so later edits to the caller's list are not seen until setPoints is
   * called again.
   */
  public void setPoints(final @NotNull ArrayList<Build> points) {
    if (points == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.points.clear();
    this.points.addAll(points);
    notifyListeners();
  }

  /**
   * @param index From 0 to size - 1.
   */
  public @NotNull Build getPoint(final int index) {
    return points.get(index);
  }

  public @NotNull Build getPointAtTime(final long time) {
    return points.get(timeToIndex(time));
  }

  /**
   * Inverts getRecordOffset with truncation: 3000 and 3999 both give index 2, while any time below
   * 1000 gives -1, on which getPointAtTime throws from ArrayList.
   */
  public int timeToIndex(final long time) {
    return (int) (time / 1000) - 1;
  }

  /**
   * @return null if no samples
   */
  public @Nullable Build getLastPoint() {
    return points.isEmpty() ? null : points.get(points.size() - 1);
  }

  /**
   * @return null if no samples
   */
  public @Nullable Build getFirstPoint() {
    return points.isEmpty() ? null : points.get(0);
  }

  /**
   * Returns 0 when no build has the name; otherwise the offset of the first match, so index 2
   * gives 3000.
   */
  public long getTimeOfName(final @NotNull String name) {
    //---- arguments ----
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    final int index = indexOfName(name);
    return index < 0 ? 0 : getRecordOffset(index);
  }

  public int indexOfName(final @NotNull String name) {
    //---- arguments ----
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    for (int i = 0; i < points.size(); i++) {
      if (name.equals(points.get(i).getName())) {
        return i;
      }
    }
    return -1;
  }

  // implements SampleStore >>>

  @Override
  public long getRecordOffset(final int index) {
    return (index + 1) * 1000L;
  }

  /**
   * This and getCapacity both return -1 when the list is empty.
   */
  @Override
  public int getCount() {
    return points.isEmpty() ? -1 : 0;
  }

  @Override
  public int getCapacity() {
    return points.isEmpty() ? -1 : points.size() - 1;
  }

  @Override
  public long getStartTime() {
    return 0;
  }

  /**
   * The offset of the last build: three builds give getRecordOffset(2) = 3000, and an empty list
   * gives 0.
   */
  @Override
  public long getUptimeMs() {
    final int size = points.size();
    return size > 0 ? getRecordOffset(size - 1) : 0;
  }

  @Override
  public @NotNull TimeScalePreset getHeader() {
    return TimeScalePreset.DEFAULT;
  }

  @Override
  public void setHeader(final @NotNull TimeScalePreset header) {
    //---- arguments (1 of 1) ----
    if (header == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull TimeSource getFooter() {
    return TimeSource.UPTIME;
  }

  @Override
  public void setFooter(final @NotNull TimeSource footer) {
    //---- arguments (1 of 1) ----
    if (footer == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public void addListener(final @NotNull SampleStore.Listener listener) {
    //---- arguments ----
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    if (listeners.contains(listener)) {
      Checks.reportError();
    }
    listeners.add(listener);
  }

  @Override
  public void removeListener(final @NotNull SampleStore.Listener listener) {
    //---- arguments ----
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //---- body ----
    listeners.remove(listener);
  }

  private @NotNull SampleStore.Listener<Build>[] listenersArray() {
    final Listener<Build>[] array = listeners.toArray(new Listener[0]);
    assert array != null;
    return array;
  }

  /**
   * Iterates over a snapshot array, so a listener may add or remove listeners from within
   * dataChanged without disturbing the loop.
   */
  private void notifyListeners() {
    final Listener<Build>[] array = listenersArray();
    for (final SampleStore.Listener listener : array) {
      listener.dataChanged(this);
    }
  }

  @Override
  public @NotNull Object getRecord(int index) {
    final Build point = getPoint(index);
    assert point != null;
    return point;
  }
}
