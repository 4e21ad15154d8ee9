/*
 * Enumerates the live values of a collection that keeps a per-slot state array beside a values
 * array. referents checks that the object is allocated, reads both arrays and requires them to
 * have the same length. It then returns a cursor that scans the states and stops at each slot
 * whose state is 1, reading the value at that same slot. ValueBuffer pulls the state values
 * through the snapshot's readValues callback in chunks of up to 64. iterate returns that same
 * cursor, and count reads the size field.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueProcessor;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

/**
 * Entries of a collection kept in parallel {@code _states} and {@code _values} arrays.
 */
public class ArrayRefs extends EntryProvider {
    private final int _statesOffset;
    private final int _valuesOffset;
    private final int _sizeOffset;

    public ArrayRefs(@NotNull ClassMetadata type) {
        _statesOffset = type.indexOfInstanceField("_states");
        _valuesOffset = type.indexOfInstanceField("_values");
        _sizeOffset = type.indexOfPrimitiveField("_size");
    }

    @Override
    public boolean isIndexed() {
        return false;
    }

    @Override
    public boolean shouldFollow(@NotNull Heap snapshot, int index) {
        return false;
    }

    @Override
    public int count(@NotNull Heap snapshot, int index) {
        // -1 means the class has no _size field.
        return _sizeOffset < 0 ? -1 : (int) snapshot.readLong(index, _sizeOffset);
    }

    @Override
    @NotNull
    public final EntryCursor referents(@NotNull final Heap snapshot, final int index) {
        if (!isAllocated(snapshot, index)) return EMPTY_ENTRY;

        if (_valuesOffset < 0) {
            return EMPTY_ENTRY;
        }

        final int valuesRef = snapshot.readReference(index, _valuesOffset + 1);
        if (valuesRef == 0) {
            return EMPTY_ENTRY;
        }

        final int statesRef = snapshot.readReference(index, _statesOffset + 1);
        // The states array must also pass isValid, while the values array is only checked for 0.
        if (statesRef == 0 || !snapshot.isValid(statesRef)) {
            return EMPTY_ENTRY;
        }

        int arrayLength = snapshot.arrayLength(statesRef, 0);
        int valuesLength = snapshot.arrayLength(valuesRef, 0);
        // Equal lengths guarantee that slot i of values exists for every state slot i the cursor
        // visits.
        if (arrayLength != valuesLength) {
            return EMPTY_ENTRY;
        }

        return new EntryCursor() {
            final ValueBuffer valueBuffer = new ValueBuffer(snapshot, statesRef);

            @Override
            public boolean advance() {
                // States other than 1 are skipped. After a match, the buffer's position sits just
                // past the matching slot, which value() recovers through currentIndex.
                while (valueBuffer.hasNext()) {
                    long state = valueBuffer.nextValue();
                    // only slots in state 1 are reported
                    if (state == 1) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public int index() {
                // index and key are always 0 here; only value carries a reference.
                return 0;
            }

            @Override
            public int key() {
                return 0;
            }

            @Override
            public int value() {
                // currentIndex is the slot of the state that advance just accepted, and the +1
                // maps that slot to its reference slot in the values array.
                return snapshot.readReference(valuesRef, 1 + valueBuffer.currentIndex());
            }
        };
    }

    @Override
    @NotNull
    public IntCursor iterate(@NotNull Heap snapshot, int index) {
        return referents(snapshot, index);
    }

    /**
     * Reads the values of an array in chunks of up to 64.
     */
    static class ValueBuffer implements ValueProcessor {
        @NotNull
        private final Heap snapshot;
        private final int objectId;
        /**
         * The array's size is used as the number of values to read.
         */
        private final long length;
        /**
         * position counts values handed out so far; writeIndex and readIndex track the fill and
         * read points inside buffer for the current chunk.
         */
        int position = 0;
        int writeIndex = 0;
        int readIndex = 0;
        final long[] buffer = new long[64];

        public ValueBuffer(@NotNull Heap snapshot, int objectId) {
            this.snapshot = snapshot;
            this.objectId = objectId;
            this.length = snapshot.sizeOf(objectId);
        }

        long nextValue() {
            // The buffer is refilled only once it is drained, and requireTrue stops a read past
            // the end. For example, length 130 is read as chunks 0 to 64, 64 to 128 and 128 to
            // 130.
            if (readIndex == writeIndex) {
                Preconditions2.requireTrue(hasNext());
                writeIndex = 0;
                readIndex = 0;
                long endIndex = Math.min(length, position + buffer.length);
                // readValues calls processValue once per value, filling buffer from index 0.
                // endIndex keeps each chunk at no more than 64 values, so the buffer cannot
                // overflow.
                snapshot.readValues(objectId, this, position, endIndex);
            }
            ++position;
            return buffer[readIndex++];
        }

        int currentIndex() {
            // This is valid only after at least one nextValue call, because position must already
            // have moved past the slot being reported.
            Preconditions2.requirePositive(position);
            return position - 1;
        }

        boolean hasNext() {
            return position < length;
        }

        @Override
        public void processValue(long value, long index) {
            buffer[writeIndex++] = value;
        }
    }
}
