package com.alvero.tree.model;

import org.jetbrains.annotations.NotNull;

/**
 * Half-open range of row indexes, from start (inclusive) to end (exclusive), that a column keeps
 * rendered.
 */
public record RowRange(int start, int end) {
    private static final @NotNull RowRange EMPTY = new RowRange(0, 0);

    public static @NotNull RowRange empty() {
        return EMPTY;
    }

    public static @NotNull RowRange of(int start, int end) {
        // Any start >= end gives the one (0, 0) instance, so empty ranges from of() are equal
        // whatever bounds were passed.
        return start >= end ? EMPTY : new RowRange(start, end);
    }
}
