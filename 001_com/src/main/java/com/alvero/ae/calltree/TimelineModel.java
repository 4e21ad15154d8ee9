package com.alvero.ae.calltree;

import app.hash.IntList;
import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventIndexFilter;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.EventTableManager;
import com.alvero.support.BitSetMap;

import java.util.ArrayList;

/**
 * Maps each visible event row to the row of the innermost earlier event that has the same primary
 * value and whose interval contains its start. Rows with no such event are stored under key 0.
 */
public class TimelineModel {
    /**
     * Maps a parent row (0 for the top level) to the set of event rows directly under it.
     */
    private final BitSetMap tree;
    private long firstTs;
    private long lastTs;

    public TimelineModel(@NotNull Database database, @NotNull TableSource visibleTables, @Nullable EventIndexFilter filter) {
        // -1 marks firstTs unset; it takes the start of the first accepted event in iteration
        // order. lastTs is the maximum end, starting from 0.
        firstTs = -1;
        // Keyed by primary value, so an event can only nest inside an event with the same primary
        // value.
        IntObjectMap<ArrayList<Entry>> openIntervals = new IntObjectMap<>();

        EventTableManager settings = database.getState().getEvents();
        tree = new BitSetMap();
        var tableIds = visibleTables.getVisibleSet();
        var table2Event = settings.rowToTableId;
        var events = EventIndexFilter.resolveIndices(settings, filter);
        for (var event : events) {
            int table2EventKey = table2Event.get(event);
            EventTable table = settings.requireTable(table2EventKey);
            // Events of hidden tables are skipped entirely: they affect neither the time range nor
            // any nesting.
            if (!tableIds.contains(table.typeId))
                continue;
            long start = table.getStartTime(table2EventKey);
            long end = table.getEndTimeOrStart(table2EventKey);
            // firstTs is the start of the first visible event in the order resolveIndices returns.
            if (firstTs == -1)
                firstTs = start;
            lastTs = Math.max(lastTs, end);
            int parentId = table.getPrimaryValue(table2EventKey);
            var parents = openIntervals.get(parentId);
            if (parents == null) {
                parents = new ArrayList<>();
                openIntervals.put(parentId, parents);
            }
            // 0 means no enclosing event. It is also what remains when every stacked interval has
            // been popped.
            int indexInTable = 0;
            // Per primary value, a stack of still-open intervals. Entries ending at or before this
            // start are popped, so the top one left encloses it. With a stack [ends 50, ends 30]
            // and start 35, the second entry is popped and the first becomes the parent.
            while (!parents.isEmpty()) {
                int last = parents.size() - 1;
                Entry p = parents.get(last);
                // Strict comparison: an interval ending exactly at this start does not enclose it.
                if (start < p.endTs) {
                    indexInTable = p.index;
                    break;
                }
                parents.remove(last);
            }
            // Each visible row is recorded under exactly one key.
            tree.setBit(indexInTable, table2EventKey);
            // Only events with a closed end time can enclose later events.
            if (table.hasEndTime() && !table.isOpenEnded(table2EventKey)) {
                parents.add(new Entry(table2EventKey, end));
            }
        }

    }

    private static class Entry {
        final int index;
        final long endTs;

        Entry(int index, long endTs) {
            this.index = index;
            this.endTs = endTs;
        }
    }

    // The events under a row (0 for the top level) and the time span of all events.
    @NotNull
    public IntList indicesOf(int aggregateKey) {return tree.bitSetFor(aggregateKey);}

    public long getRangeStart() {return firstTs;}

    public long getRangeEnd() {return lastTs;}
}
