/*
 * Computes the time covered by the events a filter accepts, counting overlapping stretches once,
 * and can cap that total at the build's duration.
 */
package com.alvero.youmonitor.index;

import com.alvero.util2.BooleanFlag;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.MeasurableRecord;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EventDurations {
    @Nullable
    public static Long clampedDuration(
            @NotNull Build build,
            @NotNull EventFilter eventFilter,
            @NotNull List<? extends MeasurableRecord> events) {
        Long duration = totalDuration(eventFilter, events);
        // Null when no event passes the filter; otherwise the total is capped, e.g. 120 covered in
        // a build lasting 100 gives 100.
        return duration == null ? null : Math.min(duration, build.getDuration());
    }

    @Nullable
    public static Long totalDuration(
            @NotNull EventFilter eventFilter,
            @NotNull List<? extends MeasurableRecord> events) {
        final BooleanFlag flag = new BooleanFlag();
        long total = 0;
        long end = 0;
        // Merging against only the latest end time gives the union length when events come ordered
        // by start time.
        for (MeasurableRecord record : events) {
            if (!eventFilter.acceptEvent(record)) {
                continue; // event is ignored
            }
            flag.set(true);
            // stitching of events
            long nextEnd = record.getEndTime();
            // Events [0,10], [5,15], [12,14]: the first adds 10 with end 10, the second adds
            // 15-10=5 with end 15, the third ends inside and adds nothing, total 15.
            if (record.getStartTime() < end) { // two events overlap
                if (nextEnd > end) {
                    total += nextEnd - end;
                    end = nextEnd;
                }
            } else {
                total += nextEnd - record.getStartTime();
                end = nextEnd;
            }
        }
        // The flag tells "no accepted events" (null) apart from accepted events that total zero.
        return flag.get() ? total : null;
    }
}
