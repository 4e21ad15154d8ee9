/*
 * Presents allocation counts as a per-second average. Sample values and per-thread values pass
 * through unchanged from the wrapped AllocationCountMetric, while getRatio supplies the divisor
 * taken from the database's time range. The mode only chooses the name and tooltip text. The ratio
 * starts at 0, so setRatio has to run before getRatio returns a usable value.
 */
package com.alvero.alloc;

import com.alvero.graph.Database;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ValueAsIsMetric;

import org.jetbrains.annotations.NotNull;

public final class ObjectsPerSecondMetric extends ValueAsIsMetric {
    @NotNull private final AllocationCountMetric source;
    @NotNull private final AllocationMode mode;
    private long ratio;

    public ObjectsPerSecondMetric(@NotNull AllocationCountMetric source, @NotNull AllocationMode mode) {
        this.source = source;
        this.mode = mode;
    }

    public void setRatio(@NotNull Database database) {
        // Clamped to at least 1, so an empty range never gives a ratio of zero.
        ratio = Math.max(1, database.getInfo().getRange().getLength());
    }

    @Override
    public long getRatio() {
        return ratio;
    }

    @Override
    public long getSampleValue(int sampleIndex) {
        return source.getSampleValue(sampleIndex);
    }

    @Override
    public long getValueFor(@NotNull ThreadRecord thread, int sampleIndex) {
        return source.getValueFor(thread, sampleIndex);
    }

    @Override
    @NotNull
    public String getName() {
        switch (mode) {
            case REGULAR: return "Avg. Objects / sec";
            case WITH_GARBAGE_COLLECTED: return "Avg. GCed Objects / sec";
            case JFR: return "Avg. Samples / sec";
            // Reached only if mode holds a constant that this switch does not list.
            default: throw new IncompatibleClassChangeError();
        }
    }

    @Override
    @NotNull
    public String getTooltipText() {
        switch (mode) {
            case REGULAR: return "Average number of objects created per second during this allocation profiling session\n(i.e. the number of objects divided by the session duration)";
            case WITH_GARBAGE_COLLECTED: return "Average number of objects created per second during this allocation profiling session which were collected\n(i.e. the number of objects divided by the session duration)";
            case JFR: return "Average number of object allocation samples per second";
            default: throw new IncompatibleClassChangeError();
        }
    }

    @Override
    public boolean isSummable() {
        // Reports this average metric as not summable.
        return false;
    }
}
