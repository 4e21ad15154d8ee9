/*
 * Walks the elements of a deque-like object kept in a reference array field "_array" with
 * primitive "_head" and "_size" fields. indexOfNext reports the stored size, or -1 without a
 * "_size" field. iterate returns a cursor over the occupied slots, or the shared empty cursor when
 * a field is missing, the array is null or primitive, or the size is 0 or larger than the array.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

class ArrayDequeLayout extends CollectionAdapter {

    private final int arrayIndex;
    private final int sizeIndex;
    private final int headIndex;

    ArrayDequeLayout(@NotNull ClassMetadata m) {
        this.arrayIndex = m.indexOfInstanceField("_array");
        this.headIndex = m.indexOfPrimitiveField("_head");
        this.sizeIndex = m.indexOfPrimitiveField("_size");
    }

    @Override
    public int indexOfNext(@NotNull Heap g, int obj) {
        return sizeIndex < 0 ? -1 : (int) g.readValue(obj, sizeIndex);
    }

    @NotNull
    @Override
    public final IntCursor iterate(@NotNull Heap g, final int obj) {
        if (arrayIndex < 0 || headIndex < 0 || sizeIndex < 0) {
            return EMPTY_CURSOR;
        }

        int arrayRef = g.readReference(obj, 1 + arrayIndex);
        if (arrayRef == 0) {
            return EMPTY_CURSOR;
        }

        if (g.isPrimitiveArray(arrayRef)) {
            return EMPTY_CURSOR;
        }

        final int elements = arrayRef;
        final int length = g.getLength(elements, 0);
        final int head = (int) g.readValue(obj, headIndex);
        final int size = (int) g.readValue(obj, sizeIndex);
        if (size == 0 || size > length) {
            return EMPTY_CURSOR;
        }

        return new IntCursor() {
            int remaining = size;
            int value;

            @Override
            public boolean advance() {
                remaining--;
                if (remaining < 0) {
                    return false;
                }
                // Slots are read from the back: head 3, size 2 and length 4 yield slot 0 and then
                // slot 3. Array element i sits at reference index 1 + i.
                int cur = (head + remaining) % length;
                value = g.readReference(elements, 1 + cur);
                return true;
            }

            @Override
            public int index() {
                return value;
            }
        };
    }
}
