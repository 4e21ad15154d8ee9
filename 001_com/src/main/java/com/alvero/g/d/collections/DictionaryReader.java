/*
 * Reads a dictionary-like collection in a heap snapshot and yields the value references of its
 * live entries. Whether "_freeCount" exists chooses the layout. Without it, entries are scanned
 * from _lastIndex downward, and an entry is live when its hashCode is not negative. With it,
 * entries are scanned from 0 up to _count, and an entry is live when Next is at least -1. Entry
 * field offsets come from the first entry's class on the first enumeration and are cached under
 * one shared flag.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

/* package */ class DictionaryReader extends CollectionAdapter {

    private final int entriesOffset;
    private final int countOffset;
    private final int lastIndexOffset;
    private final int freeCountOffset;
    private int valueOffset2;
    private int valueOffset;
    private int hashCodeOffset;
    private int nextOffset;
    private boolean initialized;

    DictionaryReader(@NotNull ClassMetadata metadata) {
        super();
        // Collection-level offsets are looked up once from the collection class; each accepts any
        // of the listed names, and a missing field gives a negative index.
        entriesOffset = metadata.indexOfAnyInstanceField("_entries", "_slots", "m_slots");
        countOffset = metadata.indexOfAnyPrimitiveField("_count", "m_count");
        lastIndexOffset = metadata.indexOfAnyPrimitiveField("_lastIndex", "m_lastIndex");
        freeCountOffset = metadata.indexOfPrimitiveField("_freeCount");
    }

    @Override
    public int count(@NotNull Heap heap, int instance) {
        if (countOffset < 0) return NONE;

        // Live count is count minus freeCount; for example, _count 10 and _freeCount 3 give 7.
        // Without _freeCount the raw count is returned.
        int count = (int) heap.readPrimitive(instance, countOffset);
        if (freeCountOffset < 0) return count;
        int freeCount = (int) heap.readPrimitive(instance, freeCountOffset);
        return count - freeCount;
    }

    @Override
    public final @NotNull IntCursor enumerate(@NotNull Heap heap, int instance) {

        IntCursor result;

        if (freeCountOffset < 0) {
            result = enumerateUnfreed(heap, instance);
        }
        else {
            result = enumerateChained(heap, instance);
        }

        return result;
    }

    private @NotNull IntCursor enumerateUnfreed(@NotNull Heap heap, final int instance) {

        if (entriesOffset < 0 || lastIndexOffset < 0)
            return EMPTY_CURSOR;

        final int entries = heap.readReference(instance, 1 + entriesOffset);
        if (entries == 0)
            return EMPTY_CURSOR;

        int length = heap.arrayLength(entries, 0);
        final int lastIndex = (int) heap.readPrimitive(instance, lastIndexOffset);
        // A lastIndex of 0 means no slot was ever used; an array shorter than lastIndex is
        // rejected so that every read stays inside the array.
        if (lastIndex == 0 || length < lastIndex)
            return EMPTY_CURSOR;

        // The first element supplies the entry class; if it is null the result is empty, even when
        // later slots hold entries.
        int sample = heap.readReference(entries, 1);
        if (sample == 0)
            return EMPTY_CURSOR;

        if (!initialized) {
            ClassMetadata metadata = heap.getClassMetadata(sample);
            this.valueOffset2 = metadata.indexOfInstanceField("value");
            this.hashCodeOffset = metadata.indexOfPrimitiveField("hashCode");
            initialized = true;
        }

        if (valueOffset2 < 0 || hashCodeOffset < 0)
            return EMPTY_CURSOR;

        return new IntCursor() {
            // position is decremented before each read, so slots lastIndex-1 down to 0 are visited
            // in reverse order.
            int position = lastIndex;
            int currentEntry;

            @Override
            public boolean advance() {
                for (;;) {
                    position--;
                    if (position < 0)
                        return false;

                    int sample = heap.readReference(entries, 1 + position);
                    // Entries with a negative hashCode are treated as unused and skipped.
                    if (sample != 0 && (int) heap.readPrimitive(sample, hashCodeOffset) >= 0) {
                        this.currentEntry = sample;
                        return true;
                    }
                }
            }

            @Override
            public int index() {
                return heap.readReference(currentEntry, 1 + valueOffset2);
            }
        };
    }

    private @NotNull IntCursor enumerateChained(@NotNull final Heap heap, final int instance) {

        if (entriesOffset < 0)
            return EMPTY_CURSOR;

        final int entries = heap.readReference(instance, 1 + entriesOffset);
        if (entries == 0)
            return EMPTY_CURSOR;

        // count bounds the ascending scan, and an array shorter than count is rejected so that
        // every read stays in bounds.
        final int count = (int) heap.readPrimitive(instance, countOffset);
        int length = heap.arrayLength(entries, 0);
        if (length == 0 || length < count)
            return EMPTY_CURSOR;

        int sample = heap.readReference(entries, 1);
        if (sample == 0)
            return EMPTY_CURSOR;

        if (!initialized) {
            ClassMetadata metadata = heap.getClassMetadata(sample);
            this.valueOffset = metadata.indexOfInstanceField("Value");
            this.nextOffset = metadata.indexOfPrimitiveField("Next");
            initialized = true;
        }

        if (valueOffset < 0 || nextOffset < 0)
            return EMPTY_CURSOR;

        return new IntCursor() {
            long position = 0;
            int currentEntry;

            @Override
            public boolean advance() {
                while (position < count) {
                    int sample = heap.readReference(entries, 1 + (int) position);
                    position++;
                    // Entries whose Next is -1 or higher are kept; lower values mark an entry that
                    // is skipped.
                    if (sample != 0 && (int) heap.readPrimitive(sample, nextOffset) >= -1) {
                        this.currentEntry = sample;
                        return true;
                    }
                }
                return false;
            }

            @Override
            public int index() {
                return heap.readReference(currentEntry, 1 + valueOffset);
            }
        };
    }
}
