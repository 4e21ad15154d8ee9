/*
 * Event counter over AntTaskRecord entries whose key for each record is its task name; the class
 * and wanted name go to the parent, and AntTaskCountMetric uses it.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.records.AntTaskRecord;
import com.alvero.youmonitor.trend.EventCounter;

import org.jetbrains.annotations.NotNull;

public class AntTaskNameFunction extends EventCounter
{
    public AntTaskNameFunction(@NotNull String name) {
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
