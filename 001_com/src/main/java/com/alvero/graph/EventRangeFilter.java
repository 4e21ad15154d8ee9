/*
 * Filters event rows by time: a row matches when its start time lies in any range added so far,
 * and each range is the start-to-end span of a chosen row. With byThread set, a range only applies
 * to rows on the same thread as the row it came from. createEventList hands the same ranges to a
 * TimeRangeFilter2, using thread -1 when threads are ignored.
 */
package com.alvero.graph;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import com.alvero.util2.Checks;

public final class EventRangeFilter extends EventFilter {
  private final ArrayList<TimeRange> ranges;
  private final boolean byThread;

  public EventRangeFilter(Database database, boolean byThread) {
    super(database);
    this.byThread = byThread;
    ranges = new ArrayList<TimeRange>();
  }

  public void addRange(int globalRowIndex) {
    ranges.add(new TimeRange(context, globalRowIndex));
    // Adding a range invalidates the inherited match results, so the next query recomputes them.
    computed = false;
    matchedIndices = null;
    groupedIndices.clear();
  }

  @Override
  protected boolean matches(int rowIndex) {
    EventTableModel model = context.getState().getEventTableModel();
    int globalRowIndex = model.rowIndex.get(rowIndex);
    EventTable table = model.getTableForRow(globalRowIndex);
    long uptime = table.getUptimeNs(globalRowIndex);
    // When threads are ignored the id stays 0 and is never compared.
    int threadId = byThread ? table.getThreadId(globalRowIndex) : 0;

    for (int i = 0; i < ranges.size(); i++) {
      TimeRange range = ranges.get(i);
      if (byThread && threadId != range.threadId) {
        continue;
      }
      if (isInRange(range.start, range.end, uptime)) {
        return true;
      }
    }
    return false;
  }

  @Override
  @NotNull
  public SampleFilter createEventList() {
    TimeRangeFilter2 list = new TimeRangeFilter2();
    for (int i = 0; i < ranges.size(); i++) {
      TimeRange range = ranges.get(i);
      list.add(range.start, range.end, byThread ? range.threadId : -1);
    }
    if (list == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return list;
  }

  private static final class TimeRange {
    final long start;
    final long end;
    final int threadId;

    public TimeRange(@NotNull Database database, int rowIndex) {
      if (database == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      EventTable table = database.getState().getEventTableModel().getTableForRow(rowIndex);
      start = table.getUptimeNs(rowIndex);
      // getEndNs gives Long.MAX_VALUE for an event whose end value is 0, so a range taken from a
      // still-open row covers everything after its start.
      end = table.getEndNs(rowIndex);
      if (start > end) {
        Checks.fail();
      }
      threadId = table.getThreadId(rowIndex);
    }
  }
}
