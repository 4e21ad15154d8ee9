/*
 * Treats one map entry object as a collection holding just itself, so its key and value can be
 * read through the same entry cursor as real maps. Offsets are found by name in the constructor:
 * the key from key, the value from the first of value or val by default.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

final class MapEntryAccess extends EntryAccess {
    int keyOffset = -1;
    int valueOffset = -1;

    MapEntryAccess(@NotNull final ClassInfo info) {
        this(info, "key", "value", "val");
    }

    MapEntryAccess(@NotNull final ClassInfo info,
                   @NotNull final String key,
                   @NotNull final String... value) {
        super();
        keyOffset = info.indexOfField(key);
        valueOffset = info.indexOfAnyField(value);
    }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        return 0;
    }

    @Override
    @NotNull
    public final EntryCursor entryAt(@NotNull final HeapSnapshot snapshot, final int id) {
        // Without either field the entry has nothing to show, so the cursor is empty.
        if (keyOffset < 0 || valueOffset < 0) return EMPTY_ENTRIES;
        // the entry object itself is the only element
        return new VisitTrackingCursor() {
            int current = -1;
            @Override
            public boolean advance() {
                // The first advance yields the entry itself unless id is 0; every later call
                // returns false.
                if (current == -1) {
                    current = id;
                    return current != 0;
                } else {
                    return false;
                }
            }

            @Override
            public int getCurrent() {
                return current;
            }

            @Override
            public int getKey() {
                return snapshot.getRef(current, keyOffset + 1);
            }

            @Override
            public int getValue() {
                return snapshot.getRef(current, valueOffset + 1);
            }
        };
    }

    @Override
    @NotNull
    public ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int id) {
        return entryAt(snapshot, id);
    }
}
