package com.alvero.g.d.collections;

import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Layout over entry children; by default it reports set-like, and every entry counts as live and
 * carries a value.
 */
public abstract class FlaggedEntryAccess extends ArrayElements {
    @NotNull
    public EntryCursor childOf(@NotNull HeapSnapshot snapshot, int parent) { return openEntryCursor(snapshot, parent); }

    /** {@link #childOf} under the names that the walkers implement; each overrides one of the four. */
    @NotNull
    public EntryCursor openEntryCursor(@NotNull HeapSnapshot snapshot, int parent) { return entries(snapshot, parent); }

    @NotNull
    public EntryCursor entries(@NotNull HeapSnapshot snapshot, int parent) { return entryIterator(snapshot, parent); }

    @NotNull
    public EntryCursor entryIterator(@NotNull HeapSnapshot snapshot, int parent) { return childOf(snapshot, parent); }

    public boolean isSetLike() { return isSorted(); }

    /** {@link #isSetLike} under the name that ArrayMapReader overrides. */
    public boolean isSorted() { return true; }

    public boolean isLive(@NotNull HeapSnapshot snapshot, int id) { return isKeyPresent(snapshot, id); }

    /** {@link #isLive} under the name that ArrayMapReader overrides (its key array is there to read). */
    public boolean isKeyPresent(@NotNull HeapSnapshot snapshot, int id) { return true; }

    public boolean hasValue(@NotNull HeapSnapshot snapshot, int id) { return isValuePresent(snapshot, id); }

    /** {@link #hasValue} under the name that the readers override. */
    public boolean isValuePresent(@NotNull HeapSnapshot snapshot, int id) { return true; }

    @Override
    @NotNull
    public ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int id) {
        return childOf(snapshot, id);
    }
}
