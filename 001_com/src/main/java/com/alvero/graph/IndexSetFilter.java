/*
 * A filter whose matches are exactly the global event indices in a given bit set.
 */
package com.alvero.graph;

import app.hash.IntBitSet;

import org.jetbrains.annotations.NotNull;

/**
 * filters events by their indices
 */
public final class IndexSetFilter extends EventFilter {
    @NotNull
    private final IntBitSet indices;

    public IndexSetFilter(@NotNull Database context, @NotNull IntBitSet indices) {
        super(context);
        this.indices = indices;
    }

    @Override
    protected boolean matches(int i) {
        return indices.contains(i);
    }

    @Override
    @NotNull
    public SampleFilter createEventList() {
        TimeRangeFilter2 filter = new TimeRangeFilter2();
        EventTableModel index = context.getProfilingContext().getEventTableModel();
        // Each indexed event becomes one range in a TimeRangeFilter2, built from its start and end
        // times and its own thread id. These are read from its table at the local row.
        indices.forEach((int i) -> {
            int j = index.rowIndex.get(i);
            EventTable type = index.getTableForRow(j);
            long startTime = type.getStart(j);
            long endTime = type.getEnd(j);
            int threadId = type.getThreadId(j);
            filter.add(startTime, endTime, threadId);
            return true;
        });
        return filter;
    }
}
