/*
 * Keeps per-frame totals of each selected contention record's blockTime and exposes them as a
 * summable metric column indexed by frame. Each setItems call clears the store and refills it, so
 * getSampleValue only reflects the latest record list. Per-thread lookup is not supported, and the
 * total reads the symbol table's overall block time on every call.
 */
package com.alvero.monitor.backtrace;

import com.alvero.graph.Database;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ValueAsIsMetric;
import com.alvero.util2.SparseCounter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

final class ContentionCountSeries extends ValueAsIsMetric {

    @NotNull
    private final Database context;

    @NotNull
    private final SparseCounter data;

    public ContentionCountSeries(@NotNull Database context) {
        this.context = context;
        data = new SparseCounter(1024);
    }

    public void setItems(ArrayList<MonitorContention> records) {
        data.clear();

        for (MonitorContention r : records) {
            // Records are stored under their frame's index, so records that share a frame go into
            // the same slot.
            data.add(r.frame.getIndex(), r.blockTime);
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
    @NotNull
    public String getName() {
        return "Count";
    }

    @Override
    @NotNull
    public String getTooltipText() {
        return "Monitor contention count";
    }

    @Override
    public boolean isSummable() {
        return true;
    }

    /**
     * Delegates to getUnavailableValue, so the total is read from the database's symbol table on
     * each call and is not cached.
     */
    public long getTotal() { return getUnavailableValue(); }

    @Override
    public long getUnavailableValue() {
        return context.getState().getSymbolTable().getTotalBlockTime();
    }
}
