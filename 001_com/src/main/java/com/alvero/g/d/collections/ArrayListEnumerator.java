/*
 * Lists the non-null elements of an array-backed list, reading them straight from the heap. The
 * constructor resolves the backing array field (table or elementData) and a size field once per
 * class. count reads the stored size. cursorOf walks the backing array from its last slot down to
 * slot zero and skips zero references, so elements come out in reverse order and unused capacity
 * is never reported.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

class ArrayListEnumerator extends ReferenceEntryProvider {
    private final int tableIndex;
    private final int countIndex;

    ArrayListEnumerator(@NotNull final ClassMetadata classRecord) {
        tableIndex = classRecord.fieldIndexOfEither("table", "elementData");
        // A negative index means none of the three names exists; count then reports -1.
        countIndex = classRecord.primitiveFieldIndexOfAny("size", "elementCount", "count");
    }

    @Override
    public int count(@NotNull final Heap heap, final int reference) {
        return countIndex < 0 ? -1 : (int) heap.readPrimitive(reference, countIndex);
    }

    @NotNull
    @Override
    public final IntCursor cursorOf(@NotNull final Heap heap, final int collection) {
        if (tableIndex < 0)
            return EMPTY_CURSOR;

        final int table = heap.readReference(collection, 1 + tableIndex);
        if (table == 0)
            return EMPTY_CURSOR;

        final int length = heap.arrayLength(table, 0);
        if (length == 0)
            return EMPTY_CURSOR;

        // Example: a backing array of length 4 holding [a, 0, c, 0] yields c, then a; index starts
        // at length so the first decrement lands on the last slot.
        return new IntCursor() {
            int index = length;
            int item;

            @Override
            public boolean advance() {
                while (true) {
                    --index;
                    if (index < 0) {
                        return false;
                    }

                    final int value = heap.readReference(table, 1 + index);
                    if (value == 0) continue;

                    item = value;
                    return true;
                }
            }

            @Override
            public int index() {
                return item;
            }
        };
    }
}
