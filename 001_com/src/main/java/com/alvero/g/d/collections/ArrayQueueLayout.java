/*
 * Reads a queue kept as a ring array plus head and size slots, giving its element count and a
 * cursor over its elements.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class ArrayQueueLayout extends ArrayElements {
    private final int arrayOffset;
    private final int headOffset;
    private final int sizeOffset;

    ArrayQueueLayout(@NotNull ClassInfo type) {
        this.arrayOffset = type.indexOfField("_array");
        this.headOffset = type.indexOfMethod("_head");
        this.sizeOffset = type.indexOfMethod("_size");
    }

    /**
     * Returns -1 when the size slot was not found; otherwise the stored value, unchecked against
     * the array.
     */
    @Override
    public int size(@NotNull HeapSnapshot h, int index) {
        return (this.sizeOffset < 0) ? -1 : (int) h.readField(index, this.sizeOffset);
    }

    @Override
    @NotNull
    public final ArrayCursor iterator(@NotNull HeapSnapshot h, int index) {
        if (this.arrayOffset < 0 || this.headOffset < 0 || this.sizeOffset < 0)
            return EMPTY_ITERATOR;
        // Reference slots sit one past the field index, and array element i sits at 1 + i.
        int array = h.getRef(index, 1 + this.arrayOffset);
        if (array == 0 || h.isPrimitiveArray(array)) return EMPTY_ITERATOR;
        int capacity = h.getArrayLength(array, 0);
        int head = (int) h.readField(index, this.headOffset);
        int size = (int) h.readField(index, this.sizeOffset);
        // A size of 0, or one larger than the array, yields no elements instead of reading past
        // the array.
        if (size == 0 || size > capacity) return EMPTY_ITERATOR;
        return new ArrayCursor() {
            int myIndex = size;

            int element;

            @Override
            public boolean moveNext() {
                // Counts down from size - 1 to 0, so elements come back last to first; e.g.
                // capacity 4, head 3, size 2 reads slot (3 + 1) % 4 = 0, then slot 3.
                this.myIndex--;
                if (this.myIndex < 0) return false;
                int i = (head + this.myIndex) % capacity;
                this.element = h.getRef(array, 1 + i);
                return true;
            }

            @Override
            public int current() {
                return this.element;
            }
        };
    }
}
