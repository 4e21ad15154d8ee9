/*
 * Enumerates a sub-range view over a list: its own offset and size values select slots of the
 * element array that backs the list. findRangeHolder climbs through nested views by their parent
 * field until it reaches an object whose layout is an ElementDataReader. iterator then walks the
 * selected slots of what that reader returns.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class RangeAccess extends ArrayElements {
    private final int parentOffset;
    private final int rangeOffset;
    private final int rangeSizeOffset;

    RangeAccess(@NotNull final ClassInfo info) {
        parentOffset = info.indexOfAnyField("root", "parent", "l", "fullList");
        rangeOffset = info.indexOfMethod("offset");
        rangeSizeOffset = info.indexOfMethod("size");
    }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        return rangeSizeOffset < 0 ? -1 : (int) snapshot.readField(id, rangeSizeOffset);
    }

    // follows nested ranges up to the backing element array
    private int findRangeHolder(@NotNull final HeapSnapshot snapshot, final int id) {
        if (rangeOffset < 0 || id == 0) return 0;
        final ArrayElements layout = snapshot.getClassInfoOf(id).getLayout();
        if (layout instanceof ElementDataReader) return ((ElementDataReader) layout).elementAt(snapshot, id);
        if (layout instanceof RangeAccess) {
            final int parent = snapshot.getRef(id, parentOffset + 1);
            // The recursion uses the parent's own RangeAccess, so the field offsets match the
            // parent's class.
            return ((RangeAccess) layout).findRangeHolder(snapshot, parent);
        }

        // Any other layout ends the search with 0, which iterator turns into an empty cursor.
        return 0;
    }

    @NotNull
    @Override
    public final ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, final int id) {
        if (rangeOffset < 0 || parentOffset < 0 || rangeSizeOffset < 0) return EMPTY;
        final int holder = findRangeHolder(snapshot, id);
        if (holder == 0) return EMPTY;

        final int start = (int) snapshot.readField(id, rangeOffset);
        // The end is clipped to the array length: offset 2 and size 5 over a 6-slot array give end
        // 6 and slots 2 to 5.
        final int end = Math.min(start + (int) snapshot.readField(id, rangeSizeOffset),
                snapshot.getArrayLength(holder, 0));
        return new ArrayCursor() {
            int myIndex = -1;

            @Override
            public boolean hasNext() {
                if (myIndex == -1) {
                    myIndex = start;
                } else {
                    myIndex += 1;
                }
                return myIndex < end;
            }

            @Override
            public int getCurrent() {
                return snapshot.getRef(holder, 1 + myIndex);
            }
        };
    }
}
