/*
 * Walks a singly linked list from its head or first field, following each node's next link and
 * reporting non-null item references in list order. Node field offsets come from the class of the
 * first node seen and are cached on the reader for every later list.
 */
package com.alvero.collections.reader;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;

class LinkedListReader extends CollectionReader {
    private final int headOffset;
    private int nextOffset = -1;
    private int itemOffset = -1;
    private boolean initialized;

    LinkedListReader(@NotNull ClassModel model) {
        headOffset = model.indexOfInstanceFieldAny("head", "first");
    }

    @Override
    public int scan(@NotNull HeapMemory heap, int address) {
        if (headOffset < 0)
            return noIndex;
        // The size is left to the heap's size calculator, which is given this reader.
        return heap.getSizeCalculator().calculateSize(heap, this, address);
    }

    @Override
    @NotNull
    public final ElementCursor cursor(@NotNull HeapMemory heap, int address) {
        if (ClassNames.isExcluded(heap, address))
            return emptyCursor;
        if (headOffset < 0)
            return emptyCursor;

        final int node = heap.readReference(address, 1 + headOffset);
        if (node == 0)
            return emptyCursor;

        // The lookup waits until a non-null head is found, because the node class is read from
        // that node.
        if (!initialized) {
            ClassModel nodeModel = heap.getObjectClass(node);
            nextOffset = nodeModel.indexOfInstanceField("next");
            itemOffset = nodeModel.indexOfInstanceField("item");
            initialized = true;
        }

        if (nextOffset < 0 || itemOffset < 0)
            return emptyCursor;

        return new ElementCursor() {
            int next = node;
            int item;

            @Override public boolean advance() {
                do {
                    int current = next;
                    if (current == 0)
                        return false;
                    // Item and next are both read before the item test, so a node with a null item
                    // is passed over, and the walk ends only when next is 0.
                    item = heap.readReference(current, 1 + itemOffset);
                    next = heap.readReference(current, 1 + nextOffset);
                    if (item != 0)
                        return true;
                } while (true);
            }

            @Override
            public int current() {
                return item;
            }
        };
    }
}
