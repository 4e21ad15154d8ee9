/*
 * Reads a list held as an array of node objects plus a size slot, yielding the Item1 reference of
 * each node.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class NodeListLayout extends ArrayElements {
    private final int nodesOffset;
    private final int sizeOffset;

    private boolean itemOffsetResolved;

    private int itemOffset;

    NodeListLayout(@NotNull ClassInfo type) {
        this.nodesOffset = type.indexOfField("_nodes");
        this.sizeOffset = type.indexOfMethod("_size");
    }

    /**
     * Returns -1 when the size slot was not found; otherwise the stored value.
     */
    @Override
    public int size(@NotNull HeapSnapshot h, int index) {
        return (this.sizeOffset < 0) ? -1 : (int) h.readField(index, this.sizeOffset);
    }

    @Override
    @NotNull
    public final ArrayCursor iterator(@NotNull HeapSnapshot h, int index) {
        if (this.nodesOffset < 0 || this.sizeOffset < 0) return EMPTY_ITERATOR;
        int nodes = h.getRef(index, 1 + this.nodesOffset);
        if (nodes == 0 || h.isPrimitiveArray(nodes)) return EMPTY_ITERATOR;
        int capacity = h.getArrayLength(nodes, 0);
        int size = (int) h.readField(index, this.sizeOffset);
        // A size of 0, or one above the array length, gives no elements; past this check size
        // plays no further part.
        if (size == 0 || size > capacity) return EMPTY_ITERATOR;
        // the item field is looked up once, from the type of the first non-null node
        if (!this.itemOffsetResolved) {
            int first = 0;
            for (int i = 0; i < capacity && first == 0; i++) first = h.getRef(nodes, 1 + i);
            // Returns before marking the offset resolved, so an array with no nodes yet is looked
            // at again on the next call.
            if (first == 0) return EMPTY_ITERATOR;
            ClassInfo nodeType = h.getClassInfoOf(first);
            this.itemOffset = nodeType.indexOfField("Item1");
            this.itemOffsetResolved = true;
        }
        if (this.itemOffset < 0) return EMPTY_ITERATOR;
        return new ArrayCursor() {
            int myIndex;


            int element;

            @Override
            public boolean moveNext() {
                // Scans every slot up to capacity, skipping 0 nodes and nodes whose item is 0;
                // e.g. nodes [0, a with item x, b with item 0] yield only x.
                while (this.myIndex < capacity) {
                    int node = h.getRef(nodes, 1 + this.myIndex++);
                    if (node == 0)
                        continue;
                    this.element = h.getRef(node, 1 + NodeListLayout.this.itemOffset);
                    if (this.element != 0)
                        return true;
                }
                return false;
            }

            @Override
            public int current() {
                return this.element;
            }
        };
    }
}
