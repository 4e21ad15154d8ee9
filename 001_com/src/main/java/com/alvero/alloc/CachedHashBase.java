/*
 * Gives retainable nodes a getIndex that finds their position in the snapshot's nodeIds once and
 * then caches it.
 */
package com.alvero.alloc;

import com.alvero.ak.aa.dominator.Retainable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CachedHashBase implements Retainable, Comparable<CachedHashBase> {
    @Nullable
    private Integer cachedKey;

    @Override
    public final int getIndex(@NotNull HeapSnapshot snapshot) {
        if(this.cachedKey != null) {
            return this.cachedKey.intValue();
        } else {
            // The first call fixes the cached value, and later calls return it without consulting
            // the snapshot they are given.
            this.cachedKey = snapshot.nodeIds.indexOf(this);
            return this.cachedKey.intValue();
        }
    }
}
