/*
 * Reports a collection's size from the first of its size, _size or _pos values, or from the given
 * names, without enumerating any elements.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public class SizeFieldAccess extends ArrayElements {
    private final int sizeOffset;

    public SizeFieldAccess(@NotNull final ClassInfo info) {
        this(info, "size", "_size", "_pos");
    }

    public SizeFieldAccess(@NotNull final ClassInfo info, @NotNull final String... fields) {
        sizeOffset = info.indexOfAnyMethod(fields);
    }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        return sizeOffset < 0 ? -1 : (int) snapshot.readField(id, sizeOffset);
    }

    @Override
    @NotNull
    public ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int id) {
        // Elements are never walked, so every object looks empty to element iteration.
        return EMPTY;
    }
}
