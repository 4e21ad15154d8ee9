/*
 * Enumerates the items of a linked list in one of two shapes: a first field leading to a
 * null-terminated chain, or a header/voidLink entry that starts and ends a circular chain. The
 * entry class's next and item offsets are resolved from the snapshot on the first iterator call,
 * and the cursor returns each node's item, not the node itself.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class LinkedListAccess extends ArrayElements {
    private final int firstOffset;
    private final int headerOffset;
    private final int sizeOffset;
    private int nextOffset = -1;
    private int itemOffset = -1;
    private boolean loaded;

    LinkedListAccess(@NotNull final ClassInfo info) {
        super();
        firstOffset = info.indexOfField("first");
        headerOffset = info.indexOfAnyField("header", "voidLink");
        sizeOffset = info.indexOfMethod("size");
    }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        return sizeOffset < 0 ? -1 : (int) snapshot.readField(id, sizeOffset);
    }

    private void load(@NotNull HeapSnapshot snapshot) {
        if (loaded) return;
        loaded = true;
        final int entryClass = snapshot.getLinkedListEntryClass();
        // Without a known entry class both offsets stay -1, so every later iterator call returns
        // an empty cursor.
        if (entryClass == 0) return;
        final ClassInfo entryInfo = snapshot.getClassInfo(entryClass);
        nextOffset = entryInfo.indexOfField("next");

        itemOffset = entryInfo.indexOfAnyField("item", "element", "data");
    }

    @Override
    @NotNull
    public final ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, final int id) {
        if (HeapFilters.isHidden(snapshot, id)) return EMPTY;
        load(snapshot);
        if (itemOffset < 0 || nextOffset < 0) return EMPTY;
        final int first;
        final int stop;
        // The first field wins when both shapes are present.
        if (firstOffset >= 0) {
            first = snapshot.getRef(id, firstOffset + 1);
            stop = 0;
        } else if (headerOffset >= 0) {
            // a list with a header entry is circular: iteration ends on coming back to the header
            stop = snapshot.getRef(id, headerOffset + 1);
            if (stop == 0) return EMPTY;
            first = snapshot.getRef(stop, nextOffset + 1);
        } else {
            return EMPTY;
        }
        if (first == 0) return EMPTY;
        return new ArrayCursor() {
            int current = -1;
            @Override
            public boolean hasNext() {
                // current starts at -1 so the first call moves to first; once it reaches stop it
                // is set to 0 and stays there, so later calls read nothing past the end. Example:
                // header H with H→A→B→H yields A, then B, then false on reaching H.
                if (current == -1) {
                    current = first;
                } else {
                    if (current != 0) current = snapshot.getRef(current, nextOffset + 1);
                }
                if (current == stop) current = 0;
                return current != 0;
            }

            @Override
            public int getCurrent() {
                return snapshot.getRef(current, itemOffset + 1);
            }
        };
    }
}
