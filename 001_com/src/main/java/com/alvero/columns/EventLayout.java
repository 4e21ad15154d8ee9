/*
 * Assigns the filtered, visible events to numbered rows for display. Each event is keyed under the
 * row stored for the innermost still-open event on the same thread, or 0 when none is open.
 * minStart and maxEnd record the time span covered.
 */
package com.alvero.columns;

import app.hash.IntBitSet;
import app.hash.IntBuffer;
import app.hash.IntIntMap;
import app.hash.IntMap;
import com.alvero.graph.Database;
import com.alvero.graph.EventFilter;
import com.alvero.graph.EventTable;
import com.alvero.graph.EventTableModel;
import com.alvero.util2.PerKeyCounters;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventLayout {
  private final PerKeyCounters layout;
  private long minStart;
  private long maxEnd;

  public EventLayout(@NotNull Database db, @NotNull EventStyler styler, @Nullable EventFilter eventFilter) {
    // minStart takes the start of the first event that passes the filters, and maxEnd is the
    // largest end seen, starting from 0.
    minStart = -1;
    IntMap<ArrayList<Lane>> threadToProfilings = new IntMap<>();
    EventTableModel model = db.getState().getIndex();
    layout = new PerKeyCounters();
    IntBitSet visibleItems = styler.getVisibleIdSet();
    IntIntMap idToPositionMap = model.rowIndex;
    int[] events = EventFilter.selectRows(model, eventFilter);
    for (int itemId : events) {
      int position = idToPositionMap.get(itemId);
      EventTable table = model.getTable(position);
      int rootId = table.id;
      if (!visibleItems.contains(rootId)) {
        continue;
      }
      long startTs = table.getUptimeNs(position);
      long endTs = table.getEndOrUptimeNs(position);
      if (minStart == -1) {
        minStart = startTs;
      }
      maxEnd = Math.max(maxEnd, endTs);
      int threadId = table.getThreadId(position);
      ArrayList<Lane> lanes = threadToProfilings.get(threadId);
      if (lanes == null) {
        lanes = new ArrayList<>();
        threadToProfilings.put(threadId, lanes);
      }
      Lane top = null;
      // Lanes act as a stack of open intervals per thread, and entries that end at or before the
      // new start are popped. For example, A spans 0 to 10, B spans 2 to 5 and C starts at 6. B is
      // keyed under A's stored row, and for C the stack pops B and stops at A.
      while (!lanes.isEmpty()) {
        int i = lanes.size() - 1;
        top = lanes.get(i);
        if (startTs < top.end) {
          break;
        }
        top = null;
        lanes.remove(i);
      }
      int topRow = top != null ? top.row : 0;
      layout.add(topRow, position);
      // Only events with a recorded end time can enclose later ones, so the others are never
      // pushed.
      if (table.hasEndTime() && !table.isEndTimeMissing(position)) {
        lanes.add(new Lane(position, endTs));
      }
    }
  }

  @NotNull
  public IntBuffer getLane(int row) {
    return layout.get(row);
  }

  public long getMinStart() {
    return minStart;
  }

  public long getMaxEnd() {
    return maxEnd;
  }

  private static class Lane {
    final int row;
    final long end;

    Lane(int row, long end) {
      this.row = row;
      this.end = end;
    }
  }
}
