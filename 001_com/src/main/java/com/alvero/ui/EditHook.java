/*
 * Hooks called around editing a snapshot row, defaulting to no-ops and a zero weight, so an
 * implementation overrides only the hooks it needs.
 */
package com.alvero.ui;

import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public interface EditHook {

    default void beforeEdit(@NotNull Row row, @NotNull HeapSnapshot snapshot, int localIdentityHash) {
    }

    default void afterEdit(@NotNull Row row, @NotNull HeapSnapshot snapshot, int identityHashCode) {
    }

    default int getWeight(@NotNull HeapSnapshot snapshot, int mode, int aggregation) {
        return 0;
    }

}
