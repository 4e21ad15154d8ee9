/*
 * Enumerates the elements of an open-addressing hash set stored as one slot array in the _set
 * field, and reads its size from _size. The class's REMOVED and FREE static references are looked
 * up on the first iterator call, and SetIterator skips slots holding either of them.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public class HashSetAccess extends ArrayElements {
    private final int setOffset;
    private final int sizeOffset;

        private int removedMarker = -1;
        private int freeMarker = -1;
        private boolean loaded;

        public HashSetAccess(@NotNull final ClassInfo info) {
            setOffset = info.indexOfField("_set");
            sizeOffset = info.indexOfMethod("_size");
        }

        /**
         * The markers come from the class of the first object passed and are kept for every later
         * call on this instance.
         */
        private void load(@NotNull HeapSnapshot snapshot, final int id) {
            if (loaded) return;
            loaded = true;
            removedMarker = getStaticRef(snapshot, "REMOVED", snapshot.getClassId(id));
            freeMarker = getStaticRef(snapshot, "FREE", snapshot.getClassId(id));
        }

        @Override
        public int size(@NotNull HeapSnapshot snapshot, int id) {
            return sizeOffset < 0 ? -1 : (int) snapshot.readField(id, sizeOffset);
        }

        public int setOf(@NotNull final HeapSnapshot snapshot, final int id) {
            return snapshot.getRef(id, setOffset + 1);
        }

        @NotNull
        @Override
        public final ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, final int id) {
            // A null object or a class without _set yields an empty cursor before any markers are
            // loaded.
            if (id == 0 || setOffset < 0) return EMPTY;
            load(snapshot, id);

            final int set = setOf(snapshot, id);
            if (set == 0) return EMPTY;
            return new SetIterator(snapshot, set);
        }

    // walks the slot array backwards, skipping empty, FREE and REMOVED slots
    class SetIterator implements ArrayCursor {
        int current = 0;
        @NotNull private final HeapSnapshot heap;
        private final int node;
        int myIndex;

        public SetIterator(@NotNull final HeapSnapshot snapshot, final int node) {
            heap = snapshot;
            this.node = node;
            myIndex = snapshot.getArrayLength(node, 0);
        }

        @Override
        public boolean hasNext() {
            // Example: slots [a, FREE, 0, b] give b from slot 3, skip slots 2 and 1, give a from
            // slot 0, then leave myIndex at -1 and return false. After a true result myIndex is
            // the current element's slot, which HashMapAccess relies on.
            while (myIndex-- > 0) {
                final int ref = heap.getRef(node, 1 + myIndex);
                if (ref != 0 && ref != freeMarker && ref != removedMarker) {
                    current = ref;
                    return true;
                }
            }

            return false;
        }

        @Override
        public int getCurrent() {
            return current;
        }
    }
}
