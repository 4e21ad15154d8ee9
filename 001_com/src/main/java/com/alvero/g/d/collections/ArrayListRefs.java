/*
 * Walks the elements of a list object in a heap snapshot, using field offsets looked up once from
 * its class metadata, where a negative offset means the field is absent. The constructor finds the
 * backing array under either of two names, plus either a size field or a first/last index pair.
 * iterate reads those bounds, clamps the upper one to the array's length and returns a cursor over
 * that slot range. count reports the same bound without reading the array.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Array-backed list bounded either by a size field or by a first/last index pair.
 */
class ArrayListRefs extends CollectionAdapter {
    int elementDataOffset;
    int sizeOffset;
    int firstIndexOffset;
    int lastIndexOffset;

    ArrayListRefs(@NotNull ClassMetadata type) {
        elementDataOffset = type.indexOfAnyInstanceField("elementData", "array");
        sizeOffset = type.indexOfPrimitiveField("size");
        firstIndexOffset = type.indexOfPrimitiveField("firstIndex");
        lastIndexOffset = type.indexOfPrimitiveField("lastIndex");
    }

    /**
     * Returns 0 when the array field is absent or the object index is 0, so callers can treat 0 as
     * "no array".
     */
    int elementData(@NotNull Heap snapshot, int index) {
        return elementDataOffset < 0 || index == 0 ? 0 : snapshot.readReference(index, elementDataOffset + 1);
    }

    @Override
    @NotNull
    public final IntCursor iterate(@NotNull final Heap snapshot, final int object) {
        if (elementDataOffset < 0)  return EMPTY_CURSOR;
        
        int first;
        final int limit;
        // When a size field exists it wins over any first/last pair, and iteration starts at slot
        // 0.
        if (sizeOffset >= 0) {
            first = 0;
            limit = (int) snapshot.readLong(object, sizeOffset);
        } else {
            if (firstIndexOffset < 0) return EMPTY_CURSOR;
            first = (int) snapshot.readLong(object, firstIndexOffset);
            limit = (int) snapshot.readLong(object, lastIndexOffset);
        }

        final int data = elementData(snapshot, object);
        if (data == 0) return EMPTY_CURSOR;
        
        final int first1 = first;
        // Clamping keeps the cursor inside the array: size 12 with an array of length 10 walks
        // slots 0 to 9 only.
        final int limit1 = Math.min(limit, snapshot.arrayLength(data, 0));
        return new IntCursor() {
            int position = -1;

            @Override
            public boolean advance() {
                // The first call jumps to first1 and later calls step by one, so first 3 and limit
                // 6 yield positions 3, 4 and 5.
                if (position == -1) position = first1;
                else position++;
                return position < limit1;
            }

            @Override
            public int index() {
                // Element p of the array is read at reference slot p + 1.
                return snapshot.readReference(data, position + 1);
            }
        };
    }

    @Override
    public int count(@NotNull Heap snapshot, int index) {
        if (sizeOffset >= 0) {
            return (int) snapshot.readLong(index, sizeOffset);
        }

        if (firstIndexOffset >= 0) {
            int first = (int) snapshot.readLong(index, firstIndexOffset);
            int last = (int) snapshot.readLong(index, lastIndexOffset);
            // last is exclusive, so first 2 and last 7 give 5, the same range iterate walks;
            // unlike iterate, this is not clamped to the array length.
            return last - first;
        }

        // NONE is returned when the class has neither a size field nor a first-index field.
        return NONE;
    }
}
