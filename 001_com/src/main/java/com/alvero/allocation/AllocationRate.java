/*
 * Reports an allocation rate by handing back the raw counts of a wrapped SessionObjectCountMetric,
 * for the whole session and per thread. It gives the session's allocation duration in seconds as
 * its scale. setDivisor must run before getScale; until then the scale is 0. The AllocationMode
 * chooses the unit name and the description.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RawValueMetric;
import com.alvero.snapshot.ThreadInfo;

public final class AllocationRate extends RawValueMetric {

    @NotNull
    private final SessionObjectCountMetric stats;

    @NotNull
    private final AllocationMode mode;

    private long divisor;

    public AllocationRate(@NotNull SessionObjectCountMetric stats, @NotNull AllocationMode mode) {
        this.stats = stats;
        this.mode = mode;
    }

    public void setDivisor(@NotNull ProfileData profileData) {
        // Clamped to at least 1, so a session reported as 0 seconds long gives a scale of 1, not
        // 0.
        divisor = Math.max(1, profileData.getAllocationDurationSec());
    }


    @Override
    public long getScale() {
        return divisor;
    }

    @Override
    public long getSampleValue(int index) {
        return stats.getSampleValue(index);
    }

    /**
     * The session argument plays no part; the value always comes from the wrapped stats at this
     * index.
     */
    @Override
    public long getValueFor(@NotNull ProfilingSession session, int index) {
        return getSampleValue(index);
    }

    @Override
    public long getThreadValue(@NotNull ThreadInfo thread, int index) {
        return stats.getThreadValue(thread, index);
    }

    /**
     * The session is ignored here too; only the thread and the index are passed on to the wrapped
     * stats.
     */
    @Override
    public long getValueForThread(@NotNull ProfilingSession session, @NotNull ThreadInfo thread, int index) {
        return getThreadValue(thread, index);
    }

    @NotNull
    public static String unitName(AllocationMode mode) {
        return switch (mode) {
            case ALVERO -> "Objects / sec";
            case JFR -> "Samples / sec";
        };
    }

    @NotNull
    @Override
    public String getName() {
        return unitName(mode);
    }

    @NotNull
    public static String describeMode(AllocationMode mode) {
        return switch (mode) {
            case ALVERO -> """
                    Average number of objects created per second during this allocation profiling session
                    (i.e. the number of objects divided by the session duration)""";
            case JFR -> {
                String returnVal = "Average number of object allocation samples per second";
                yield returnVal;
            }
        };
    }

    @NotNull
    @Override
    public String getDescription() {
        return describeMode(mode);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

}
