/*
 * Duration function over AntTargetRecord entries whose key for each record is its target name; the
 * constructor hands the record class and the wanted name to the parent.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.records.AntTargetRecord;
import com.alvero.youmonitor.trend.DurationFunction;

import org.jetbrains.annotations.NotNull;

public final class AntTargetNameFunction extends DurationFunction
{
    public AntTargetNameFunction(@NotNull String name) {
        super(AntTargetRecord.class, name);
    }

    @NotNull
    protected String getTargetName(@NotNull AntTargetRecord rec) {
        return rec.targetName;
    }

    @Override
    @NotNull
    protected String keyOf(@NotNull MeasurableRecord rec) {
        // The cast only succeeds for AntTargetRecord instances; any other MeasurableRecord passed
        // here throws ClassCastException.
        return this.getTargetName((AntTargetRecord) rec);
    }
}
