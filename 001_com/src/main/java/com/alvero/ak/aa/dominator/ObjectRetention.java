/*
 * Groups marked objects by the class reference from their class info. Each object's size is also
 * added to every group that the snapshot's type index returns for that reference, which must be a
 * ClassName or Checks fails.
 */
package com.alvero.ak.aa.dominator;

import com.alvero.alloc.CachedHashBase;
import com.alvero.alloc.ClassName;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class ObjectRetention extends RetainedSizeCache<CachedHashBase> {

    public ObjectRetention(@NotNull HeapMarker snapshot) {
        super(snapshot);
    }

    @Override
    public @NotNull CachedHashBase objectAt(int vertex) {
        return memoryPart.getClassInfoOf(vertex).getClassRef();
    }

    @Override
    protected @NotNull CachedHashBase[] getDominated(@NotNull CachedHashBase v, @NotNull HeapMarker snapshot) {
        if (!(v instanceof ClassName)) {
            Checks.fail();
        }
        return snapshot.getTypeIndex().groupsOf((ClassName) v);
    }
}
