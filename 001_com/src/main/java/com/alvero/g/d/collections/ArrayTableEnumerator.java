/*
 * Enumerates key-value pairs stored flat in one array, each key at an even slot with its value in
 * the next slot. entriesOf refuses tables shorter than two slots or of odd length, then steps
 * backwards two slots at a time from the end and skips pairs whose key slot is zero. enumerate
 * hands back the same entry cursor as a plain cursor of keys. Because the cursor is an
 * EntryIterator, a key that is seen a second time ends the walk.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

class ArrayTableEnumerator extends EntryProvider {
    private final int tableIndex;
    private final int sizeIndex;

    ArrayTableEnumerator(@NotNull final ClassMetadata classRecord) {
        tableIndex = classRecord.fieldIndexOfEither("table", "elementData");
        sizeIndex = classRecord.primitiveFieldIndex("size");
    }

    @Override public int count(@NotNull final Heap heap, final int reference) {
        return sizeIndex < 0 ? -1 : (int) heap.readPrimitive(reference, sizeIndex);
    }

    @NotNull
    @Override public final EntryCursor entriesOf(@NotNull final Heap heap, final int collection) {
        if (tableIndex < 0 || sizeIndex < 0)
            return EMPTY_ENTRY;

        final int table = heap.readReference(collection, 1 + tableIndex);
        if (table == 0)
            return EMPTY_ENTRY;

        final int length = heap.arrayLength(table, 0);
        // Example: length 6 gives the pairs at slots 4-5, 2-3 and 0-1; a length of 5 would leave
        // one slot unpaired and is refused.
        if (length < 2 || length % 2 != 0) {
            return EMPTY_ENTRY;
        }

        //noinspection Convert2Diamond
        return new EntryIterator() {
            int position = length;
            int entry;

            @Override public boolean step() {
                while (true) {
                    // position starts at an even length and drops by two, so it stays even and
                    // position + 1 in value() is the slot right after the key.
                    position -= 2;
                    if (position < 0) {
                        return false;
                    }

                    final int e = heap.readReference(table, 1 + position);
                    if (e == 0) continue;

                    entry = e;
                    return true;
                }
            }

            @Override
            public int index() {
                return entry;
            }

            @Override public int key() {
                return entry;
            }

            @Override public int value() {
                return heap.readReference(table, 1 + position + 1);
            }
        };
    }

    @NotNull
    @Override
    public IntCursor enumerate(@NotNull final Heap heap, final int collection) {
        return entriesOf(heap, collection);
    }
}
