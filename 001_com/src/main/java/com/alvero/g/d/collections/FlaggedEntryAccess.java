package com.alvero.g.d.collections;

import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Layout over entry children; by default it reports set-like, and every entry counts as live and
 * carries a value.
 */
public abstract class FlaggedEntryAccess extends ArrayElements {
    @NotNull
    public abstract EntryCursor childOf(@NotNull HeapSnapshot snapshot, int parent);

    public boolean isSetLike() { return true; }

    public boolean isLive(@NotNull HeapSnapshot snapshot, int id) { return true; }

    public boolean hasValue(@NotNull HeapSnapshot snapshot, int id) { return true; }

    @Override
    @NotNull
    public ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int id) {
        return childOf(snapshot, id);
    }
}
