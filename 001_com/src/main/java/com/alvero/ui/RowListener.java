/*
 * Optional per-row hooks that receive a StyledTextBuilder, a Heap and the row index. The before
 * and after hooks default to no-ops, and rowHeight defaults to 0 regardless of defaultSize.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;

public interface RowListener {
    default void beforeRow(@NotNull StyledTextBuilder tb, @NotNull Heap heap, int rowIndex) {
    }

    default void afterRow(@NotNull StyledTextBuilder tb, @NotNull Heap heap, int rowIndex) {
    }

    default int rowHeight(@NotNull Heap heap, int rowIndex, int defaultSize) {
        return 0;
    }
}
