/*
 * Immutable value holding two three-state flags, positive and negative, plus an int count. Each
 * flag is true, false or unset (null). Every with, without, add and subtract call returns a new
 * instance and leaves the receiver unchanged. isPositive is true only for an explicit true flag,
 * and isNotPositive only for an explicit false one, so an unset flag makes both false; the
 * negative pair works the same way.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class FilterMode {

    /**
     * DEFAULT has positive set to true, negative unset and count 0; ONE_LESS and TWO_LESS leave
     * both flags unset, with counts -1 and -2.
     */
    public static final FilterMode DEFAULT = new FilterMode().withPositive();
    public static final FilterMode ONE_LESS =  new FilterMode().subtract(1);
    public static final FilterMode TWO_LESS =  new FilterMode().subtract(2);

    @Nullable2
    private final Boolean positive;
    @Nullable2
    private final Boolean negative;

    private final int count;

    public FilterMode() {
        this(null, null, 0);
    }

    private FilterMode(@Nullable2 Boolean positive, @Nullable2 Boolean negative, int count) {
        this.positive = positive;
        this.negative = negative;
        this.count = count;
    }

    boolean isPositive() {
        return Boolean.TRUE.equals(positive);
    }

    boolean isNegative() {
        return Boolean.TRUE.equals(negative);
    }

    boolean isNotPositive() {
        return Boolean.FALSE.equals(positive);
    }

    boolean isNotNegative() {
        return Boolean.FALSE.equals(negative);
    }

    int getCount() {
        return count;
    }

    @NotNull
    public FilterMode withPositive() {
        return new FilterMode(true, negative, count);
    }

    @NotNull
    public FilterMode withoutPositive() {
        return new FilterMode(false, negative, count);
    }

    @NotNull
    public FilterMode withNegative() {
        return new FilterMode(positive, true, count);
    }

    @NotNull
    public FilterMode withoutNegative() {
        return new FilterMode(positive, false, count);
    }

    @NotNull
    public FilterMode add(int value) {
        // The sum is not checked for overflow, so add(1) on a count of Integer.MAX_VALUE wraps to
        // Integer.MIN_VALUE.
        return new FilterMode(positive, negative, count + value);
    }

    /**
     * A size step: positive values make the font larger, negative ones smaller.
     */
    @NotNull
    public FilterMode withSizeStep(int value) {
        return add(value);
    }

    @NotNull
    public FilterMode subtract(int value) {
        // Implemented as add(-value), so subtract(2) on a count of 0 gives -2.
        return add(-value);
    }
}
