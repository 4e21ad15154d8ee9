/*
 * Derived column, not backed by a stored model index (-1), giving each row's life time as its end
 * in the timeline map minus its start time. A result below zero is clamped to 0, so an end of
 * 1,500 with a start of 2,000 yields 0. The display name switches with Options.millisTimeMode, and
 * the column is always visible.
 */
package com.alvero.graph;

import app.hash.IntLongMap;
import com.alvero.ui.Options;

import org.jetbrains.annotations.NotNull;

public final class LifeTimeColumn extends LongColumn {
    @NotNull
    private final IntLongMap timeline;

    LifeTimeColumn(@NotNull EventTable table, @NotNull IntLongMap timeline) {
        super(table, -1, "__life_time_ns");
        this.timeline = timeline;
    }

    @Override
    @NotNull
    public String getName() {
        return Options.millisTimeMode ? "Life Time (mks)" : "Life Time (ms)";
    }

    @Override
    public String getTooltipText() {
        return "Event life time is the time span between\n\u2022 event start time\n...and one of the following points, whichever comes last:\n\u2022 event end time\n\u2022 latest end time of dependent events, recursively";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public long getValue(int row) {
        long end = this.timeline.get(row);
        long start = this.event.startTimeOf(row);
        return Math.max(end - start, 0L);
    }
}
