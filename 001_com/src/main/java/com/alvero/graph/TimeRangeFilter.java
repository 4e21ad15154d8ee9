/*
 * A filter that matches events whose start time lies inside the inclusive range from start to end.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

/**
 * filters events by their start time
 */
public final class TimeRangeFilter extends EventFilter {
    private final long start;
    private final long end;

    public TimeRangeFilter(@NotNull Database context, long start, long end) {
        super(context);
        this.start = start;
        this.end = end;
    }

    @Override
    protected boolean matches(int i) {
        EventTableModel index = context.getProfilingContext().getEventTableModel();
        // rowIndex turns the global index into the table-local row that getTableForRow and
        // getStart expect.
        i = index.rowIndex.get(i);
        EventTable type = index.getTableForRow(i);
        long time = type.getStart(i);
        return inRange(start, end, time);
    }

    @Override
    @NotNull
    public SampleFilter createEventList() {
        TimeRangeFilter2 list = new TimeRangeFilter2();
        // One range on ANY_THREAD covers the whole window, whereas IndexSetFilter adds one range
        // per event bound to that event's thread.
        list.add(start, end, TimeRangeFilter2.ANY_THREAD);
        return list;
    }

}
