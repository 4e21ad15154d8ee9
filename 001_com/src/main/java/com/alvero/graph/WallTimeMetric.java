/*
 * Column showing each event row's own wall time, read from the event table. Its title unit follows
 * the millisTimeMode option, and the column is always visible.
 */
package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

public final class WallTimeMetric extends LongColumn {

    WallTimeMetric(EventTable eventTable) {
        super(eventTable, -1, "__wall_time_ns");
    }

    @Override
    @NotNull
    public String getTitle() {
        // Only the title's unit changes with the option.
        return com.alvero.ui.Options.millisTimeMode
               ? "Time (mks)"
               : "Time (ms)";
    }

    @Override
    public String getTooltipText() {
        return "Own wall time:\n" +
               "the time span between two points:\n" +
               "• event start time\n" +
               "• event end time";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public long getValue(int rowIndex) {
        // Returns the stored nanoseconds unchanged; no conversion to the unit in the title happens
        // here.
        return event.getWallTimeNs(rowIndex);
    }
}
