/*
 * Abstract base for a metric. Subclasses supply a value per sample table index and per thread,
 * plus a name, a tooltip, summability and a value format. The ratio, unavailable value, inversion
 * and aggregation kind have defaults that subclasses may override.
 */
package com.alvero.graph;

import com.alvero.ui.ValueFormat;

import org.jetbrains.annotations.NotNull;

public abstract class Metric {
    public enum AggregationType {
        CPU_INVOCATION_COUNT,
        OWN_WEIGHT,
        AVERAGE,
        OTHER
        
    }

    /**
     * Shared zero-length array, so callers need not allocate an empty one.
     */
    public static final Metric[] EMPTY = new Metric[0];


    public abstract long getSampleValue(int sampleTableIdx);

    public abstract long getValueFor(@NotNull ThreadRecord thread, int sampleTableIdx);

    public long getRatio() {
        return 1;
    }

    @NotNull
    public abstract String getName();

    @NotNull
    public abstract String getTooltipText();

    public abstract boolean isSummable();

    /**
     * By default -1 marks a value as unavailable.
     */
    public long getUnavailableValue() {
        return -1;
    }

    public boolean isInverted() {
        return false;
    }

    public AggregationType getKind() {
        return AggregationType.OTHER;
    }

    @NotNull
    public abstract ValueFormat getValueFormat();


}
