/*
 * Treats every slot of one backing array, found under either of two field names, as an element.
 * count returns the array's length, and iterate returns a cursor over slots 0 to length - 1 in
 * order.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.allocation.collections.ArrayCollection;

/**
 * Collection wrapping a single array whose every slot is an element.
 */
class ObjectArrayRefs extends CollectionAdapter implements ArrayCollection {
    private final int arrayOffset;

    ObjectArrayRefs(@NotNull ClassMetadata type) {
        arrayOffset = type.indexOfAnyInstanceField("a", "array");
    }

    @Override
    public int count(@NotNull Heap snapshot, int object) {
        // NONE means the class has no array field, while -1 below means the field holds no array.
        if (arrayOffset < 0) return NONE;

        int array = snapshot.readReference(object, arrayOffset + 1);
        return array == 0 ? -1 : snapshot.arrayLength(array, 0);
    }

    @Override
    @NotNull
    public final IntCursor iterate(@NotNull final Heap snapshot, final int object) {
        if (arrayOffset < 0) return EMPTY_CURSOR;

        final int arrayRef = snapshot.readReference(object, arrayOffset + 1);
        if (arrayRef == 0) return EMPTY_CURSOR;

        // The length is read once, when the cursor is created.
        final int length = snapshot.arrayLength(arrayRef, 0);

        return new IntCursor() {
            int position = -1;

            @Override
            public boolean advance() {
                // position starts at -1, so the first advance lands on slot 0; an empty array
                // yields nothing.
                return ++position < length;
            }

            @Override
            public int index() {
                // Slot i is read at reference slot i + 1.
                return snapshot.readReference(arrayRef, 1 + position);
            }
        };
    }
}
