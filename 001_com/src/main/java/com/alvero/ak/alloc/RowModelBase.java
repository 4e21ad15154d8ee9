package com.alvero.ak.alloc;

import com.alvero.ak.table.Filter;
import com.alvero.ak.table.ObservedTree;

import org.jetbrains.annotations.Nullable;

/**
 * Used to build a model for {@link AllocationEntry}-keyed data trees.
 */
public abstract class RowModelBase extends ObservedTree<AllocationEntry> {
    /**
     * Starts from the shared empty AllocationEntry array; the filter may be null.
     */
    protected RowModelBase(@Nullable Filter<? super AllocationEntry> filter) {
        super(AllocationEntry.EMPTY2, filter);
    }
}
