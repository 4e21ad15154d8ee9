/*
 * Enumerates the items of a list kept as a reference array "_nodes" of node objects, each holding
 * its item in an instance field "Item1", with the count in primitive "_size". indexOfNext returns
 * that count. iterate checks the array and size, resolves the item field index from the first
 * non-null node, caches it in this layout object, and returns a cursor over the array.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

class LinkedListLayout extends CollectionAdapter {

    private final int nodesIndex;
    private final int sizeIndex;
    private boolean itemIndexResolved;
    private int itemIndex;

    LinkedListLayout(@NotNull ClassMetadata m) {
        this.nodesIndex = m.indexOfInstanceField("_nodes");
        this.sizeIndex = m.indexOfPrimitiveField("_size");
    }

    @Override
    public int indexOfNext(@NotNull Heap g, int obj) {
        return sizeIndex < 0 ? -1 : (int) g.readValue(obj, sizeIndex);
    }

    @NotNull
    @Override
    public final IntCursor iterate(@NotNull Heap g, int obj) {
        if (nodesIndex < 0 || sizeIndex < 0) {
            return EMPTY_CURSOR;
        }

        int actualArray = g.readReference(obj, 1 + nodesIndex);
        if (actualArray == 0) {
            return EMPTY_CURSOR;
        }

        if (g.isPrimitiveArray(actualArray)) {
            return EMPTY_CURSOR;
        }

        final int nodesRef = actualArray;
        final int length = g.getLength(nodesRef, 0);
        int size = (int) g.readValue(obj, sizeIndex);
        if (size == 0 || size > length) {
            return EMPTY_CURSOR;
        }
        // The item field index is looked up once, from the first node, and cached for all later
        // objects. Empty slots are skipped to find that node.
        if (!itemIndexResolved) {
            int node = 0;
            for (int i = 0; i < length && node == 0; i++) {
                node = g.readReference(nodesRef, 1 + i);
            }
            // When every slot is empty the index stays unresolved, so a later call tries again.
            if (node == 0) {
                return EMPTY_CURSOR;
            }
            itemIndex = g.getClassMetadata(node).indexOfInstanceField("Item1");
            itemIndexResolved = true;
        }
        // A node class without "Item1" caches -1, so every later call returns the empty cursor.
        if (itemIndex < 0) {
            return EMPTY_CURSOR;
        }
        return new IntCursor() {
            int cur = 0;
            int value;

            @Override
            public boolean advance() {
                // The cursor scans every array slot rather than counting down size, skipping null
                // nodes and null items, so it can yield fewer items than size.
                while (cur < length) {
                    int node = g.readReference(nodesRef, 1 + cur++);
                    if (node == 0) {
                        continue;
                    }
                    value = g.readReference(node, 1 + itemIndex);
                    if (value == 0) {
                        continue;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public int index() {
                return value;
            }
        };
    }

}
