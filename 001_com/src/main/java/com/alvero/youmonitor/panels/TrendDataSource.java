/*
 * Exposes an ordered list of builds as a RecordTable whose time axis is synthetic, with
 * consecutive builds one second apart. setSamples copies the given list into its own and notifies
 * every registered listener; lookups by log id, index or time all resolve against that list.
 * Filter and clock mode are fixed, and their setters throw UnsupportedOperationException.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.RecordTable;
import com.alvero.ae.aq.timeline.ClockMode;
import com.alvero.ae.aq.timeline.TimeScale;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.youmonitor.eventdata.BuildInfo;

import java.util.ArrayList;
import java.util.List;

public final class TrendDataSource implements RecordTable {
  @NotNull
  private final ArrayList<BuildInfo> samples = new ArrayList<>();
  @NotNull
  private final ArrayList<RecordTableListener<BuildInfo>> listeners = new ArrayList<>();


  public void setSamples(@NotNull final List<BuildInfo> samples) {
    this.samples.clear();
    this.samples.addAll(samples);
    this.notifyListeners();
  }


  @NotNull
  public BuildInfo getSample(final int i) {
    return this.samples.get(i);
  }

  @NotNull
  public BuildInfo getBuild(final int i) { return getSample(i); }

  @NotNull
  public BuildInfo getSampleAt(final long k) {
    return this.samples.get(this.timeToIndex(k));
  }

  public int timeToIndex(final long offset) {
    // Inverse of getValue by integer division: 3000 and 3999 both give index 2, while anything
    // under 1000 gives -1 or less.
    final int time = (int)(offset / 1000);
    return time - 1;
  }

  @Nullable2
  public BuildInfo getLastSample() {
    return this.samples.isEmpty() ? null : this.samples.get(this.samples.size() - 1);
  }


  @Nullable2
  public BuildInfo getFirstSample() {
    return this.samples.isEmpty() ? null : this.samples.get(0);
  }


  // Sample i is placed at (i + 1) seconds.
  @Override
  public long getValue(final int i) {
    return 1000L * (i + 1);
  }


  public long getTimeOfName(@NotNull final String logId) {
    final int index = this.indexOfName(logId);
    // An unknown log id yields time 0, the same as getMinTime.
    return index < 0 ? 0 : this.getValue(index);
  }


  public int rowOf(@NotNull final String logId) {
    return indexOfName(logId);
  }


  /**
   * The span a build stands for on the trend axis, in rows as the trend selection takes it (the
   * trends TrendsPanel selects a build as new TimeInterval(rowOf(id))); an unknown id gives row 0.
   */
  @NotNull
  public TimeInterval getRange(@NotNull final String logId) {
    return new TimeInterval(this.rowOf(logId));
  }


  public int indexOfName(@NotNull final String logId) {
    // Linear scan returning the first build whose log id matches, or -1; calling equals on logId
    // means a build with a null log id never matches.
    for (int i = 0; i < this.samples.size(); i++) {
      final BuildInfo buildInfo = this.samples.get(i);
      if (logId.equals(buildInfo.getLogId())) {
        return i;
      }
    }

    return -1;
  }


  @Override
  public long getMinTime() {
    return 0;
  }


  @Override
  public long getMaxTime() {
    final int size = this.samples.size();
    // With three builds this is 3000, the time of the last one; an empty table reports 0, same as
    // the minimum.
    return (size > 0) ? this.getValue(size - 1) : 0;
  }


  @Override
  @NotNull
  public TimeScale getFilter() {
    return TimeScale.DEFAULT;
  }


  @Override
  public void setFilter(@NotNull final TimeScale scale) {
    throw new UnsupportedOperationException();
  }


  @Override
  @NotNull
  public ClockMode getSorter() {
    return ClockMode.UPTIME;
  }


  @Override
  public void setSorter(@NotNull final ClockMode clockMode) {
    throw new UnsupportedOperationException();
  }


  @Override
  public void addListener(@NotNull final RecordTableListener listener) {
    // A listener may be registered only once, checked with Preconditions2.requireFalse.
    Preconditions2.requireFalse(this.listeners.contains(listener));
    this.listeners.add(listener);
  }


  @Override
  public void removeListener(@NotNull final RecordTableListener listener) {
    this.listeners.remove(listener);
  }

  @NotNull
  private RecordTableListener<BuildInfo>[] getListenerArray() {
    return this.listeners.toArray(new RecordTableListener[0]);
  }


  private void notifyListeners() {
    // Iterating over an array copy lets a listener add or remove listeners during onRecordChanged
    // without disturbing this loop.
    final RecordTableListener[] listeners = this.getListenerArray();
    for (RecordTableListener listener : listeners) {
      listener.onRecordChanged(this);
    }
  }

  @Override
  public int size() {
    // Reports -1 when there are no builds and 0 otherwise, whatever the count.
    return this.samples.isEmpty() ? -1 : 0;
  }


  @Override
  public int capacity() {
    // Index of the last build, for example 2 for three builds, or -1 when empty; getLastIndex
    // returns the same value.
    return this.samples.isEmpty() ? -1 : this.samples.size() - 1;
  }

  public int getLastIndex() {
    return capacity();
  }


  @NotNull
  @Override
  public Object getRecord(final int i) {
    return this.getSample(i);
  }
}
