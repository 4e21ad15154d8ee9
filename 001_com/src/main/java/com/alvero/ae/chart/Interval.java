/*
 * Immutable closed interval of doubles whose main factory orders the two ends, so min is at most
 * max. One shared EMPTY instance marks the absent interval, and emptiness means identity with it.
 * The queries and operations below treat EMPTY specially: it contains nothing, is neither point
 * nor span, comes back unchanged from shift and scale, and acts as the identity for union.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.util.Objects;

public final class Interval {
    /**
     * Interval.of(0, 0) creates a point equal in value to EMPTY yet not empty, since isEmpty
     * compares references.
     */
    @NotNull
    private static final Interval EMPTY = Interval.of(0, 0);

    private final double min;
    private final double max;

    public static Interval empty() {
        return EMPTY;
    }

    public static Interval defaultRange() { return empty(); }

    /**
     * Accepts the ends in either order: of(5, 2) and of(2, 5) both give min 2 and max 5.
     */
    @NotNull
    public static Interval of(double a, double b) {
        return new Interval(
            Math.min(a, b),
            Math.max(a, b)
        );
    }

    @NotNull
    public static Interval ofInstant(long pointInTime) {
        return new Interval(pointInTime, pointInTime);
    }

    @NotNull
    public static Interval single(long pointInTime) { return ofInstant(pointInTime); }

    private Interval(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @NotNull
    public Interval shift(double duration) {
        if (isEmpty()) return this;
        return Interval.of(min + duration, max + duration);
    }

    @NotNull
    public Interval scale(double factor) {
        return scaleAround(factor, 0);
    }

    /**
     * Moves each end away from center by factor: [10, 20] with factor 2 around 10 gives [10, 30].
     * A negative factor flips the ends and of reorders them, so [1, 3] with factor -1 around 0
     * gives [-3, -1].
     */
    @NotNull
    public Interval scaleAround(double factor, double center) {
        if (isEmpty() || factor == 1) return this;
        return Interval.of(
            center + (min - center) * factor,
            center + (max - center) * factor
        );
    }

    public double getMin() {
        return min;
    }

    public long getMinLong() {
        return Utils.roundToLong(min);
    }

    public double getMax() {
        return max;
    }

    public long getMaxLong() {
        return Utils.roundToLong(max);
    }

    public double getLength() {
        return max - min;
    }

    public long getLengthLong() {
        return Utils.roundToLong(getLength());
    }

    /**
     * EMPTY also has min == max (both 0) but is excluded, so only a point interval that is not
     * EMPTY counts.
     */
    public boolean isPoint() {
        return !isEmpty() && min == max;
    }

    public boolean isSpan() {
        return !isEmpty() && min != max;
    }

    public boolean contains(double pointInTime) {
        return !isEmpty() && min <= pointInTime && pointInTime <= max;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /** A selection that can be shown: not the empty range. */
    public boolean isValid() {
        return !isEmpty();
    }

    /** A single point in time (the thread views show the stacks at one time). */
    public boolean add() {
        return isPoint();
    }

    /** The point in time of a point range: its start. */
    public long getTime() {
        return getMinLong();
    }

    @NotNull
    public Interval union(@NotNull Interval other) {
        // The result covers both inputs and any gap between them: [0, 2] with [5, 6] gives [0, 6].
        if (isEmpty()) return other;
        if (other.isEmpty()) return this;
        return Interval.of(
            Math.min(min, other.getMin()),
            Math.max(max, other.getMax())
        );
    }

    @Override
    public String toString() {
        return "Range{min=" + min + "; max=" + max + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Interval range2 = (Interval) o;
        // EMPTY equals only itself, through the reference check above, and no other interval
        // equals EMPTY, not even of(0, 0) with the same ends.
        if (this.isEmpty() || range2.isEmpty()) return false;
        return Double.compare(range2.min, min) == 0
               && Double.compare(range2.max, max) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }
}
