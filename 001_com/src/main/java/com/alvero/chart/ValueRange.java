/*
 * Immutable closed interval of doubles with one shared EMPTY instance that stands for no range. of
 * orders its two bounds, so min never exceeds max for ranges built there, and ofPoint builds a
 * zero-length range. Emptiness is decided by identity with EMPTY, not by bounds: a later of(0, 0)
 * is a point, not empty, though EMPTY has the same bounds. shift, contains, union, isPoint, isSpan
 * and equals handle EMPTY as a case of its own.
 */
package com.alvero.chart;

import com.alvero.util2.MathUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ValueRange {
    /**
     * Built through of, so its bounds are 0.0 and 0.0; empty and unbounded both return this same
     * object.
     */
    @NotNull
    private static final ValueRange EMPTY = of(0.0D, 0.0D);
    private final double min;
    private final double max;

    public static ValueRange empty() {
        return EMPTY;
    }

    public static ValueRange unbounded() { return empty(); }

    /**
     * @return range with min/max swapped if necessary
     */
    @NotNull
    public static ValueRange of(double a, double b) {
        // For example of(5, 2) gives min 2 and max 5.
        return new ValueRange(Math.min(a, b), Math.max(a, b));
    }

    @NotNull
    public static ValueRange between(long a, long b) {
        return of(a, b);
    }

    @NotNull
    public static ValueRange ofPoint(long value) {
        // Skips of because both bounds are equal; the result is a new point range, never EMPTY,
        // even for value 0.
        return new ValueRange(value, value);
    }

    private ValueRange(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @NotNull
    public ValueRange shift(double offset) {
        // EMPTY stays empty under any offset; otherwise shifting it would yield a new non-empty
        // range around the offset.
        if (this.isEmpty()) {
            return this;
        }
        return of(this.min + offset, this.max + offset);
    }

    public final double getMin() {
        return this.min;
    }

    public final long getMinAsLong() {
        return MathUtils.roundToLong(this.min);
    }

    public final double getMax() {
        return this.max;
    }

    public final long getMaxLong() { return getMaxAsLong(); }

    /** The time of a point range, i.e. its start. */
    public final long getTime() { return getMinAsLong(); }

    public final long getMaxAsLong() {
        return MathUtils.roundToLong(this.max);
    }

    public final double getLength() {
        return this.max - this.min;
    }

    public final long getLengthAsLong() {
        return MathUtils.roundToLong(this.getLength());
    }

    public final boolean isPointSelected() { return isPoint(); }

    public final boolean isRangeSelected() { return isSpan(); }

    public final boolean isPoint() {
        // The identity check keeps EMPTY out even though its min equals its max.
        return this != EMPTY && this.min == this.max;
    }

    public final boolean isSpan() {
        return this != EMPTY && this.min != this.max;
    }

    public final boolean contains(double value) {
        // Both ends count: of(2, 5) contains 2 and 5, and EMPTY contains nothing, not even 0.
        return !this.isEmpty() && this.min <= value && value <= this.max;
    }

    public final boolean isEmpty() {
        return this == EMPTY;
    }

    @NotNull
    public final ValueRange union(@NotNull ValueRange another) {
        // EMPTY acts as the neutral element: of(1, 3) joined with of(4, 6) gives of(1, 6), and
        // either joined with EMPTY comes back unchanged.
        if (this.isEmpty()) {
            return another;
        } else if (another.isEmpty()) {
            return this;
        } else {
            return of(Math.min(this.min, another.getMin()), Math.max(this.max, another.getMax()));
        }
    }

    @Override
    public String toString() {
        return "Range{min=" + this.min + "; max=" + this.max + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ValueRange that = (ValueRange) o;
            // Two distinct objects are equal only when both are non-empty with the same bounds, so
            // EMPTY equals only itself through the identity check above.
            return !this.isEmpty() && !that.isEmpty() &&
                    Double.compare(that.min, this.min) == 0 &&
                    Double.compare(that.max, this.max) == 0;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the two bounds alone, so ranges that compare equal get equal hashes.
        return Objects.hash(this.min, this.max);
    }
}
