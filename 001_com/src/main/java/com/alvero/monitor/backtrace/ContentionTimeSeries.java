/*
 * Keeps per-frame totals of each selected contention record's waitTime as a summable metric named
 * "Time (ms)", formatted as-is with a ratio of 1000. setItems clears the sparse store and refills
 * it from each record's frame index, and getSampleValue reads it back by that index. Per-thread
 * values are unsupported, and the unavailable value and total both come from the symbol table's
 * overall time.
 */
package com.alvero.monitor.backtrace;

import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.graph.ThreadRecord;
import com.alvero.ui.ValueFormat;
import com.alvero.util2.SparseCounter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

final class ContentionTimeSeries extends Metric {

    @NotNull
    private final Database context;

    @NotNull
    private final SparseCounter data;

    public ContentionTimeSeries(@NotNull Database context) {
        this.context = context;
        data = new SparseCounter(1024);
    }

    public void setItems(ArrayList<MonitorContention> records) {
        data.clear();

        for (MonitorContention r : records) {
            // Keyed by frame index, matching the indices that getSampleValue is later asked for.
            data.add(r.frame.getIndex(), r.waitTime);
        }
    }

    @Override
    public long getSampleValue(int index) {
        return data.get(index);
    }

    @Override
    public long getValueFor(@NotNull ThreadRecord sample, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getRatio() {
        return 1000L;
    }

    @Override
    @NotNull
    public String getName() {
        return "Time (ms)";
    }

    @NotNull
    @Override
    public ValueFormat getValueFormat() {
        return ValueFormat.VALUE_AS_IS;
    }

    @Override
    @NotNull
    public String getTooltipText() {
        return "Monitor contention time";
    }

    @Override
    public boolean isSummable() {
        return true;
    }

    /**
     * Same value as getUnavailableValue: the symbol table is re-read on each call.
     */
    public long getTotal() { return getUnavailableValue(); }

    @Override
    public long getUnavailableValue() {
        return context.getState().getSymbolTable().getTotalTime();
    }
}
