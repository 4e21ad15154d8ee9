/*
 * Builds a sorted copy of an AsyncTreeTable by snapshotting the source and sorting the snapshot
 * with the comparator. It then runs a Remapper from the source to the sorted table, matching
 * elements by equals, before returning it.
 */
package com.alvero.ae.calltree;

import com.alvero.annotations.NotNull;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.ae.tree.marking.Remapper;

import java.util.Comparator;

public final class SortedView<ElementType> {
    @NotNull
    private final AsyncTreeTable<ElementType> source;
    @NotNull
    private final Comparator<? super ElementType> comparator;

    public SortedView(@NotNull AsyncTreeTable<ElementType> source, @NotNull Comparator<? super ElementType> comparator) {
        this.source = source;
        this.comparator = comparator;
    }

    @NotNull
    public AsyncTreeTable<ElementType> sort() {
        AsyncTreeTable<ElementType> sorted = source.snapshot().sort(comparator).build();
        Remapper<ElementType> remapper = new Remapper<>(source, sorted, Remapper.MatchMode.EQUALS);
        remapper.remap();
        return sorted;
    }
}
