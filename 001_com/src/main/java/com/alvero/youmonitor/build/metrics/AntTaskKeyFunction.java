/*
 * Duration function over AntTaskRecord entries keyed by task name; AntTaskDurationMetric uses it,
 * while AntTaskNameFunction applies the same key to counting.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.records.AntTaskRecord;
import com.alvero.youmonitor.trend.DurationFunction;

import org.jetbrains.annotations.NotNull;

public class AntTaskKeyFunction extends DurationFunction
{
    public AntTaskKeyFunction(@NotNull String name) {
       super(AntTaskRecord.class, name);
    }

    @NotNull
    protected String getTaskName(@NotNull AntTaskRecord rec) {
        return rec.taskName;
    }

    @Override
    @NotNull
    protected String keyOf(@NotNull MeasurableRecord rec) {
        // A record of any other class fails this cast with ClassCastException.
        return this.getTaskName((AntTaskRecord) rec);
    }
}
