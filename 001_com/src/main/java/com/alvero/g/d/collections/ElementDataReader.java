package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Array-backed list bounded either by a size field or by a first/last index pair; the reader of
 * {@link ArrayElements} beside {@link ArrayListRefs}. The registry sets the four offsets for each
 * list class; {@link #NO_INDEX} marks an absent one.
 */
class ElementDataReader extends ArrayElements {
    /**
     * Not final, because the registry may set these offsets after construction.
     */
    int elementDataOffset;
    int sizeOffset;
    int firstIndexOffset;
    int lastIndexOffset;

    ElementDataReader(@NotNull ClassInfo type) {
        elementDataOffset = type.indexOfAnyField("elementData", "array");
        sizeOffset = type.indexOfMethod("size");
        firstIndexOffset = type.indexOfMethod("firstIndex");
        lastIndexOffset = type.indexOfMethod("lastIndex");
    }

    /** The backing element array of the list, or 0 when it has none. */
    int elementAt(@NotNull HeapSnapshot snapshot, int id) {
        // An id of 0 returns 0 without reading the snapshot.
        return elementDataOffset < 0 || id == 0 ? 0 : snapshot.getRef(id, elementDataOffset + 1);
    }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        // A size field takes precedence over the index pair, as in iterator.
        if (sizeOffset >= 0) {
            return (int) snapshot.readField(id, sizeOffset);
        }
        if (firstIndexOffset >= 0 && lastIndexOffset >= 0) {
            // For example, first 2 and last 7 give a size of 5.
            return (int) snapshot.readField(id, lastIndexOffset) - (int) snapshot.readField(id, firstIndexOffset);
        }
        return NO_INDEX;
    }

    @Override
    @NotNull
    public final ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, final int id) {
        if (elementDataOffset < 0) return EMPTY;

        final int first;
        final int limit;
        if (sizeOffset >= 0) {
            // With a size field, elements occupy slots [0, size).
            first = 0;
            limit = (int) snapshot.readField(id, sizeOffset);
        } else {
            // A list with neither a size field nor both indexes yields no elements.
            if (firstIndexOffset < 0 || lastIndexOffset < 0) return EMPTY;
            // Without one, they occupy slots [first, last).
            first = (int) snapshot.readField(id, firstIndexOffset);
            limit = (int) snapshot.readField(id, lastIndexOffset);
        }

        final int data = elementAt(snapshot, id);
        if (data == 0) return EMPTY;

        // Clamped to the array length, so a recorded size larger than the array reads no further.
        final int end = Math.min(limit, snapshot.getArrayLength(data, 0));
        return new ArrayCursor() {
            int position = -1;

            @Override
            public boolean hasNext() {
                // The first call jumps straight to first. With first 2 and last 5, the slots are
                // 2, 3 and 4. With size 12 and an array length of 10, the slots are 0 to 9.
                position = position == -1 ? first : position + 1;
                return position < end;
            }

            @Override
            public int getCurrent() {
                return snapshot.getRef(data, position + 1);
            }
        };
    }
}
