package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Collection wrapping a single array whose every slot is an element; the reader of
 * {@link ArrayElements} beside {@link ObjectArrayRefs}.
 */
class ArrayReader extends ArrayElements {
    private final int arrayOffset;

    ArrayReader(@NotNull ClassInfo type) {
        // Uses the first of "a" and "array" that exists.
        arrayOffset = type.indexOfAnyField("a", "array");
    }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        // A missing field gives NO_INDEX, and a null array gives -1.
        if (arrayOffset < 0) return NO_INDEX;
        final int array = snapshot.getRef(id, arrayOffset + 1);
        // Unknown without an array; otherwise every slot counts, empty ones too.
        return array == 0 ? -1 : snapshot.getArrayLength(array, 0);
    }

    @Override
    @NotNull
    public final ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, final int id) {
        if (arrayOffset < 0) return EMPTY;
        final int array = snapshot.getRef(id, arrayOffset + 1);
        if (array == 0) return EMPTY;
        final int length = snapshot.getArrayLength(array, 0);
        return new ArrayCursor() {
            int position = -1;

            @Override
            public boolean hasNext() {
                // Position starts at -1, so the first call moves to slot 0. A length of 3 yields
                // slots 0, 1 and 2.
                return ++position < length;
            }

            @Override
            public int getCurrent() {
                // Array slots are read at index + 1.
                return snapshot.getRef(array, position + 1);
            }
        };
    }
}
