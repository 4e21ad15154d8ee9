/*
 * Reads a hash map whose keys live in a slot array reached through a HashSetAccess and whose
 * values sit in a parallel array in the _values field. childOf walks the key slots with the set's
 * cursor and reads each value at the slot index that cursor has just stopped on. size comes from
 * the set reader as well.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public class HashMapAccess extends FlaggedEntryAccess {
    private final HashSetAccess setAccess;
    private final int valuesOffset;

    public HashMapAccess(@NotNull final ClassInfo info) {
        setAccess = new HashSetAccess(info);
        valuesOffset = info.indexOfField("_values");
    }

    @Override
    public boolean isSetLike() { return false; }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        return setAccess.size(snapshot, id);
    }

    @NotNull
    @Override
    public final EntryCursor childOf(@NotNull HeapSnapshot snapshot, int id) {
        if (valuesOffset < 0) return EMPTY_ENTRIES;
        final int values = snapshot.getRef(id, valuesOffset + 1);
        if (values == 0) return EMPTY_ENTRIES;
        final ArrayCursor ac = setAccess.iterator(snapshot, id);
        if (!(ac instanceof HashSetAccess.SetIterator)) return EMPTY_ENTRIES;
        final HashSetAccess.SetIterator setIterator = (HashSetAccess.SetIterator) ac;
        // keys and values are parallel arrays of the same length
        if (setIterator.myIndex != snapshot.getArrayLength(values, 0)) return EMPTY_ENTRIES;
        final boolean withValues = hasValue(snapshot, id);
        return new EntryCursor() {
            @Override
            public boolean hasNext() {
                return setIterator.hasNext();
            }

            @Override
            public int getCurrent() {
                return 0;
            }

            @Override
            public int getKey() {
                return setIterator.getCurrent();
            }

            @Override
            public int getValue() {
                // After hasNext, myIndex is the slot of the current key: a key found at slot 5
                // takes its value from values slot 5, read as getRef(values, 6).
                return withValues ? snapshot.getRef(values, 1 + setIterator.myIndex) : 0;
            }
        };
    }

    @Override
    @NotNull
    public ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, final int id) {
        return childOf(snapshot, id);
    }
}
