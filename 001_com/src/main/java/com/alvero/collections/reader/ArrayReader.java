/*
 * Reports a collection's size from a stored count and lists its elements by scanning a backing
 * reference array from the last slot to the first, reporting only non-null slots.
 */
package com.alvero.collections.reader;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;

class ArrayReader extends AbstractCursorReader {
    private final int tableOffset;
    private final int sizeOffset;

    ArrayReader(@NotNull ClassModel model) {
        tableOffset = model.indexOfInstanceFieldAny("table", "elementData");
        sizeOffset = model.indexOfMethodAny("size", "elementCount", "count");
    }
    @Override
    public int scan(@NotNull HeapMemory heap, int address) {
        // Without a resolved count the size is unknown and noIndex is returned; otherwise the
        // stored value is read as a long and narrowed to int.
        return sizeOffset < 0 ? noIndex : (int)heap.readLong(address, sizeOffset);
    }

    @Override
    @NotNull
    public final ElementCursor createCursor(@NotNull HeapMemory heap, int address) {
        if (tableOffset < 0)
            return emptyCursor;

        int table = heap.readReference(address, 1 + tableOffset);
        if (table == 0)
            return emptyCursor;

        // Slot 0 of an array holds its length, and element i sits at slot 1 + i.
        final int length = heap.readInt(table, 0);
        if (length == 0)
            return emptyCursor;

        return new ElementCursor() {
            int remaining = length;
            int element;

            @Override
            public boolean advance() {
                for (;;) {
                    // Counting down from length visits slots length down to 1, so a three-element
                    // table is read as slots 3, 2, 1 and elements come out in reverse order.
                    remaining--;
                    if (remaining < 0)
                        return false;
                    int entry = heap.readReference(table, 1 + remaining);
                    if (entry != 0) {
                        element = entry;
                        return true;
                    }
                }
            }

            @Override
            public int current() {
                return element;
            }
        };
    }
}
