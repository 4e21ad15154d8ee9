/*
 * Reads a map kept as a backing set of entry objects, each with key and value fields. The size
 * comes from the set's own layout, and entries walks the set's elements, reading key and value
 * from each entry at field indexes found once from the first entry's class.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class MapLayout extends FlaggedEntryAccess {
    private final int setOffset;

    /**
     * Key and value field indexes on the entry class, -1 until resolveOffsets runs.
     */
    int keyOffset = -1;

    int valueOffset = -1;

    private boolean offsetsResolved;

    MapLayout(@NotNull ClassInfo type) {
        this.setOffset = type.indexOfField("_set");
    }

    @Override
    public int size(@NotNull HeapSnapshot h, int index) {
        if (this.setOffset < 0) return NO_INDEX;
        int set = h.getRef(index, 1 + this.setOffset);
        if (set == 0) return NO_INDEX;
        ClassInfo setType = h.getClassInfoOf(set);
        ArrayElements l = setType.getLayout();
        // NO_INDEX means no set field or a 0 reference; -1 means the set's class has no layout.
        return (l != null) ? l.size(h, set) : -1;
    }

    /**
     * Resolves once per layout instance and keeps the result even when a field is missing, so
     * after such a miss every later call returns false.
     */
    boolean resolveOffsets(@NotNull HeapSnapshot h, int entryIndex) {
        if (!this.offsetsResolved) {
            ClassInfo entryType = h.getClassInfoOf(entryIndex);
            this.keyOffset = entryType.indexOfField("key");
            this.valueOffset = entryType.indexOfField("value");
            this.offsetsResolved = true;
        }
        return (this.keyOffset >= 0 && this.valueOffset >= 0);
    }

    // Entries are the elements of the backing set.
    @Override
    @NotNull
    public final EntryCursor entries(@NotNull HeapSnapshot h, int index) {
        if (this.setOffset < 0) return EMPTY_ENTRY_ITERATOR;
        int set = h.getRef(index, 1 + this.setOffset);
        if (set == 0) return EMPTY_ENTRY_ITERATOR;
        ClassInfo setType = h.getClassInfoOf(set);
        final ArrayElements l = setType.getLayout();
        if (l == null) return EMPTY_ENTRY_ITERATOR;
        final ArrayCursor elementIterator = l.iterator(h, set);
        // The first element is fetched here so that an empty set or a 0 first entry gives an empty
        // cursor, and so resolveOffsets has an entry to inspect.
        if (!elementIterator.moveNext()) return EMPTY_ENTRY_ITERATOR;
        int entry = elementIterator.current();
        if (entry == 0) return EMPTY_ENTRY_ITERATOR;
        if (!resolveOffsets(h, entry))
            return EMPTY_ENTRY_ITERATOR;
        return new VisitTrackingCursor() {


            int current;

            boolean more = true;

            @Override
            public boolean advance() {
                if (!this.more) return false;
                this.current = elementIterator.current();
                this.more = elementIterator.moveNext();
                return true;
            }

            @Override
            public int current() {
                return this.current;
            }

            @Override
            public int getKey() {
                return h.getRef(this.current, 1 + MapLayout.this.keyOffset);
            }

            @Override
            public int getValue() {
                return h.getRef(this.current, 1 + MapLayout.this.valueOffset);
            }
        };
    }

    @Override
    @NotNull
    public ArrayCursor iterator(@NotNull HeapSnapshot h, int objectId) {
        EntryCursor iterator = entries(h, objectId);
        return iterator;
    }
}
