/*
 * Abstract base for a metric. Subclasses supply values per sample, per session and per thread,
 * plus a name, a description and a display mode; the base keeps an enabled flag and gives defaults
 * for the rest. The header and display name both lead through getFullName to getDescription, so
 * overriding one link changes every name that rests on it.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ValueDisplayMode;

public abstract class Metric {
    public enum Aggregation {
        CPU_INVOCATION_COUNT,
        OWN_WEIGHT,
        AVERAGE,
        OTHER
    }

    @NotNull
    public static final Metric[] NONE = new Metric[0];
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    @NotNull
    public Metric setEnabled2(boolean v) {
        enabled = v;
        return this;
    }

    public abstract long getSampleValue(int sampleIdx);

    public abstract long getValueFor(
            @NotNull ProfilingSession session,
            int api
    );

    public abstract long getThreadValue(
            @NotNull ThreadInfo thread,
            int api);

    public abstract long getValueForThread(
            @NotNull ProfilingSession session,
            @NotNull ThreadInfo threadInfo,
            int api
    );

    /**
     * Both the default value and the total value are -1 until a subclass overrides them.
     */
    public long getDefaultValue() {
        return -1L;
    }

    public long getTotalValue(@NotNull ProfilingSession session) {
        return -1L;
    }

    public long getScale() {
        return 1;
    }

    @NotNull
    public abstract String getName();

    @NotNull
    public abstract String getDescription();

    // ae/exceptions/ExceptionCountColumn gives this answer as isAdditive(); the last link fails
    // loudly for a metric that overrides neither.
    public boolean isAvailable() {
        return isAdditive();
    }

    public boolean isAdditive() {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither isAvailable nor isAdditive");
    }

    public boolean isInverted() {
        return false;
    }

    public Metric.Aggregation getAggregation() {
        return Aggregation.OTHER;
    }

    @NotNull
    public abstract ValueDisplayMode getValueMode();

    /** The description, under the names the columns take their header from. */
    public String getFullName() {
        return getDescription();
    }

    public String getDisplayName() {
        return getFullName();
    }

    public String getHeader() {
        return getFullName();
    }
}
