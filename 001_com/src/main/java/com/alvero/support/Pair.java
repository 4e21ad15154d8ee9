/*
 * Holds two values of independent types, either of which may be null, and compares and hashes by
 * both values. The nullable getters return a field as it is, while getFirst and getSecond pass it
 * through Preconditions2.requireNonNull for callers that need a value present.
 */
package com.alvero.support;

import com.alvero.annotations.Nonnull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

import java.util.Objects;

public class Pair<Value1Type, Value2Type> {
    @Nullable private final Value1Type first;
    @Nullable private final Value2Type second;

    public Pair(@Nullable Value1Type first, @Nullable Value2Type second) {
        this.first = first;
        this.second = second;
    }

    @Nullable
    public Value1Type getFirstNullable() {
        return first;
    }

    @Nonnull
    public Value1Type getFirst() {
        return Preconditions2.requireNonNull(first);
    }

    @Nullable
    public Value2Type getSecondNullable() {
        return second;
    }

    @Nonnull
    public Value2Type getSecond() {
        return Preconditions2.requireNonNull(second);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals a plain Pair that holds
        // the same values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Pair that = (Pair) o;
        return Objects.equals(first, that.first)
                && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
