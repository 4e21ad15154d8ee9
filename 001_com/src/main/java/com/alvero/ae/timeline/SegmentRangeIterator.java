/*
 * Walks a list of sample tracks and yields, one call at a time, each maximal run of adjacent
 * tracks that are visible and in the filter state, as inclusive start and end indices.
 * setFilterState (or reset) rewinds the walk, each findNextRange (or advance) resumes from the
 * shared cursor, and the range getters read the last run found.
 */
package com.alvero.ae.timeline;

import com.alvero.ae.statistics.ThreadState;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;

final class SegmentRangeIterator {

  @NotNull private final ArrayList<SampleTrack> threadNodes;
  @Nullable2 private ThreadState filterState;
  /**
   * Index of the last track examined, -1 after a rewind; rangeStart and rangeEnd stay -1 until a
   * run is found, which is what the getters pass through requireNonNegative.
   */
  private int cursor;
  private int rangeStart;
  private int rangeEnd;

  public SegmentRangeIterator(@NotNull ArrayList<SampleTrack> threadNodes) {
    this.threadNodes = threadNodes;
    setFilterState(null);
  }

  public void setFilterState(@Nullable2 ThreadState filterState) {
    this.filterState = filterState;
    cursor = -1;
    rangeStart = -1;
    rangeEnd = -1;
  }

  public boolean findNextRange() {
    final int size = threadNodes.size();
    int start = -1;

    for (++cursor; cursor < size; ++cursor) {
      if (matchesFilter(cursor)) {
        start = cursor;

        break;
      }
    }

    if (start < 0) {
      return false;
    }

    int end = start;

    // Extends the run while tracks keep matching; with matches at 0, 1 and 3, the first call gives
    // 0..1 and the second 3..3, because the break leaves cursor on the non-matching 2, which the
    // next pre-increment skips.
    for (++cursor; cursor < size; ++cursor) {
      if (matchesFilter(cursor)) {
        end = cursor;

        continue;
      }

      break;
    }

    rangeStart = start;
    rangeEnd = end;

    return true;
  }

  private boolean matchesFilter(int index) {
    final SampleTrack ti = threadNodes.get(index);

    return ti.isVisible() && (filterState == ti.getState());
  }

  public int getRangeStart() {
    return Preconditions2.requireNonNegative(rangeStart);
  }

  public int getRangeEnd() {
    return Preconditions2.requireNonNegative(rangeEnd);
  }

  // The names CpuTimelineView iterates under.
  public void reset(@Nullable2 ThreadState filterState) { setFilterState(filterState); }

  public boolean advance() { return findNextRange(); }

  public int getStart() { return getRangeStart(); }

  public int getEnd() { return getRangeEnd(); }
}
