/*
 * Hidden derived metric whose value for an event is the event's duration from the event table; its
 * title depends on the time unit option.
 */
package com.alvero.snapshot;


import com.alvero.annotations.NotNull;
import com.alvero.ui.Options;

/**
 * Hidden metric for the own wall time of events.
 */
public final class WallTimeMetric extends DerivedMetric {
    @NotNull
    private final EventTable context;

    WallTimeMetric(EventTable context) {
        super(context, -1, "__wall_time_ns");
        this.context = context;
    }

    @Override
    @NotNull
    public String getTitle() {
        // With millisTimeMode set the title reads Time (mks), otherwise Time (ms). The value from
        // getValueAt is the same either way.
        if (Options.millisTimeMode) {
            return "Time (mks)";
        } else {
            return "Time (ms)";
        }
    }

    @Override
    public String getDescription() {
        return
                "Own wall time:\n" +
                "the time span between two points:\n" +
                "• event start time\n" +
                "• event end time";
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public long getValueAt(int idx) {
        return context.getDuration(idx);
    }
}
