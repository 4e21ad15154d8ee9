/*
 * Presents a thinned view of a record table, keeping a source record only when its value (used as
 * a timestamp) is at least minInterval past the previously kept one. The kept source positions
 * live in indices, so getRecord and getTimestamp map a filtered index through findIndex into the
 * table. refresh scans the table up to its capacity, appends qualifying positions, then tells
 * listeners through onCleared and onRecordInserted and bumps modCount. setCapacity changes
 * minInterval, drops all kept positions and rebuilds them through refresh.
 */
package com.alvero.ae.aq.timeline;

import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.ae.aq.chart.RecordSource;
import com.alvero.snapshot.RecordTable;

import java.util.ArrayList;

import static com.alvero.annotations.Preconditions2.requireNonNegative;
import static com.alvero.annotations.Preconditions2.requireTrue;
import static com.alvero.support.Utils.noOp;

/**
 * Provides a decimated view of the records from {@link #source}:
 * a record is kept only if it is at least {@link #minInterval} later than the previously kept one.
 *
 * @param <RecordType> type of record this series is providing
 */
public final class DecimatedSeries<RecordType> implements RecordSource<RecordType> {
  @NotNull
  private final RecordTable<RecordType> source;
  /**
   * Listeners are called in registration order; addListener does not check for duplicates.
   */
  @NotNull
  private final ArrayList<RecordListener<RecordType>> listeners = new ArrayList<>();


  private int lastSourceIndex = -1;
  private int lastIndexed = -1;
  private int modCount;

  @NotNull
  private final IntList indices = new IntList();

  /**
   * Starts at one tenth of the default major tick: SECONDS has 10000 ms per major tick, so this is
   * 1000 ms.
   */
  private long minInterval = TimeScale.DEFAULT.getMajorTickMs() / 10;

  public DecimatedSeries(@NotNull RecordTable<RecordType> source) {
    this.source = source;
  }

  public int getModCount() {
    return modCount;
  }

  /**
   * @param index an index of record
   * @return record
   * @see RecordSource#getRecord(int)
   */
  @Override
  @NotNull
  public RecordType getRecord(int index) {
    return source.getRecord(findIndex(index));
  }

  public void refresh() {
    int oldLast = lastSourceIndex;
    int lastSourceIndex = source.size();
    this.lastSourceIndex = lastSourceIndex;
    // True whenever the table's size differs from the size recorded by the previous refresh.
    boolean stopped = oldLast != lastSourceIndex;

    if (lastSourceIndex == -1) {
      if (stopped) {
        indices.clear();
        lastIndexed = -1;

        notifyInvalidated();
        notifyChanged(-1);
      }
      else {
        noOp();
      }

      return;
    }

    boolean invalidated = false;
    if (stopped) {
      // Counts the leading kept entries whose source position is below the new size and removes
      // them. For example, kept positions [0, 5, 9] with size 6 give stopIndex 2, leaving [9].
      int stopIndex = 0;
      int count = getCount();
      while (stopIndex < count) {
        if (findIndex(stopIndex) >= lastSourceIndex) {
          break;
        }
        stopIndex++;
      }

      if (stopIndex > 0) {
        indices.removeRange(0, stopIndex);
        invalidated = true;
      }
    }

    long minInterval = this.minInterval;

    long ts;
    int firstNewIdx = -1;

    // With nothing scanned yet the scan starts at the recorded size; otherwise it starts after the
    // last scanned position, but never below that size.
    int startIndex = (lastIndexed < 0) ? this.lastSourceIndex : Math.max(this.lastSourceIndex, lastIndexed + 1);
    int stopIndex = requireNonNegative(source.capacity());
    // Seeded with the last kept timestamp, or 0 when nothing is kept; in that case the first
    // scanned position is always kept through the isEmpty check.
    ts = getCount() > 0 ? getTimestamp(getCount() - 1) : 0;
    for (int i = startIndex; i <= stopIndex; i++) {
      long value = source.getValue(i);
      // With minInterval 1000 and ts 2000, values 2500, 3000 and 3200 give: 2500 skipped (500
      // apart), 3000 kept (1000 apart), 3200 skipped (200 apart from 3000).
      if (value - ts >= minInterval || indices.isEmpty()) {
        requireNonNegative(i);
        indices.add(i);
        ts = value;
        if (firstNewIdx == -1) {
          firstNewIdx = indices.size() - 1;
        }
      }
    }

    if (invalidated) {
      notifyInvalidated();
    }

    // The next refresh starts after this position.
    lastIndexed = stopIndex;

    // After a size change listeners are told from filtered index 0, or -1 when nothing is kept;
    // otherwise only from the first entry added by this scan.
    if (stopped) {
      modCount++;
      notifyChanged(getCount() > 0 ? 0 : -1);
    }
    else if (firstNewIdx >= 0) {
      modCount++;
      notifyChanged(firstNewIdx);
    }
    else {
      noOp();
    }
  }


  @Override
  public int getCount() {
    return indices.size();
  }

  @Override
  public int findIndex(int filterIndex) {
    return indices.get(filterIndex);
  }

  /**
   * @param index an index to obtain record from
   * @return a point in time associated with this record
   */
  @Override
  public long getTimestamp(int index) {
    return source.getValue(findIndex(index));
  }

  @Override
  public void addListener(@NotNull RecordListener<RecordType> listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(@NotNull RecordListener<RecordType> listener) {
    // The result of the removal is passed to requireTrue, so removing a listener that was never
    // added counts as a precondition failure.
    requireTrue(listeners.remove(listener));
  }

  @Override
  public long getCapacity() {
    return minInterval;
  }

  @Override
  public void setCapacity(long newMinInterval) {
    // On a new interval, listeners get onCleared before refresh rebuilds the kept positions;
    // refresh runs even when the value is unchanged.
    boolean changed = minInterval != newMinInterval;
    minInterval = newMinInterval;
    if (changed) {
      indices.clear();
      lastSourceIndex = -1;
      lastIndexed = -1;

      notifyInvalidated();
    }
    refresh();
  }

  private void notifyInvalidated() {
    int n = listeners.size();
    for (int i = 0; i < n; i++) {
      listeners.get(i).onCleared(this);
    }
  }

  private void notifyChanged(int index) {
    int n = listeners.size();
    for (int i = 0; i < n; i++) {
      listeners.get(i).onRecordInserted(this, index);
    }
  }
}
