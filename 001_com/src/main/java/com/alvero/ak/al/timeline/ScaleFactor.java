/*
 * Converts between milliseconds and percent of one major tick, where 100 percent equals
 * majorTickMs. Both ratios are precomputed once, so conversions are single multiplications. It
 * also picks a display unit from the tick length. Instances are immutable and compare by tick
 * length alone.
 */
package com.alvero.ak.al.timeline;

import com.alvero.ak.allocation.DurationUnit;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class ScaleFactor {
    private final long majorTickMs;
    private final double percentPerMs;
    private final double msPerPercent;

    /**
     * A 10000 ms tick gives percentPerMs 0.01 and msPerPercent 100; zero or negative ticks are
     * rejected.
     */
    public ScaleFactor(long majorTickMs) {
        if (majorTickMs <= 0) Checks.fail();
        this.majorTickMs = majorTickMs;
        percentPerMs = 100.0 / majorTickMs;
        msPerPercent = majorTickMs / 100.0;
    }

    public long getMajorTickMs() {
        return majorTickMs;
    }

    public double msToPercent(long ms) {
        return ms * percentPerMs;
    }

    public double percentToMs(int percent) {
        return percent * msPerPercent;
    }

    /**
     * percentToRoundedMs(100) yields one whole major tick, which TimeScale uses to step up to the
     * next aligned time.
     */
    public long percentToRoundedMs(int percent) {
        return MathUtils.roundToLong(percentToMs(percent));
    }

    public double getMsPerPercent() {
        return msPerPercent;
    }

    public double getPercentPerMs() {
        return percentPerMs;
    }

    public @NotNull DurationUnit getDurationUnit() {
        return getUnit();
    }

    /**
     * Thresholds: under 1 s uses millis, under 5 min seconds, under 1 h minutes, else hours; for
     * example the 5-minute preset falls into MINUTES.
     */
    public @NotNull DurationUnit getUnit() {
        if (majorTickMs == -1) {
            return DurationUnit.SECONDS;
        } else if (majorTickMs < 1000) {
            return DurationUnit.MILLIS;
        } else if (majorTickMs < 5 * 60 * 1000) {
            return DurationUnit.SECONDS;
        } else if (majorTickMs < 60 * 60 * 1000) {
            return DurationUnit.MINUTES;
        } else {
            return DurationUnit.HOURS;
        }
    }

    /**
     * The ratios are derived from majorTickMs, so comparing it alone is enough.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScaleFactor that = (ScaleFactor) o;

        return majorTickMs == that.majorTickMs;

    }

    @Override public int hashCode() {
        return Long.hashCode(majorTickMs);
    }

    @Override public String toString() {
        return "ScaleFactor@" +
                Integer.toHexString(hashCode()) +
                "{" +
                "majorTickMs=" + majorTickMs +
                "}";
    }
}
