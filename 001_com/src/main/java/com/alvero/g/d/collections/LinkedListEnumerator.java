package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

class LinkedListEnumerator extends CollectionAdapter {
    private final int headIndex;
    private int nextIndex = -1;
    private int itemIndex = -1;
    private boolean initialized;

    /**
     * @param classRecord of {@link java.util.LinkedList} type, or of a .NET LinkedList
     */
    LinkedListEnumerator(@NotNull final ClassMetadata classRecord) {
        // The head field is named head or first, depending on the list class; a .NET list names it
        // m_head or _head.
        headIndex = classRecord.indexOfAnyInstanceField("head", "first", "m_head", "_head");
    }

    @Override
    public int count(@NotNull final Heap heap, final int reference) {
        if (headIndex < 0)
            return NONE; // unsupported Linked List version
        return heap.collectionCounter().count(heap, this, reference);
    }

    @NotNull
    @Override
    public final IntCursor enumerate(@NotNull final Heap heap, final int collection) {
        // Objects carrying local GC-root flags are reported as empty.
        if (ObjectLayout.hasLocalFlag(heap, collection))
            return EMPTY_CURSOR;

        if (headIndex < 0)
            return EMPTY_CURSOR; // unsupported Linked List version

        final int head = heap.readReference(collection, 1 + headIndex);
        if (head == 0)
            return EMPTY_CURSOR;

        // Node field indexes come from the class of the first head seen and are reused for every
        // later list.
        if (!initialized) {
            initialized = true;
            final ClassMetadata node = heap.classOf(head);
            nextIndex = node.indexOfAnyInstanceField("next", "m_next", "_next");
            itemIndex = node.indexOfAnyInstanceField("item", "m_value", "_value");
        }

        if (nextIndex < 0 || itemIndex < 0)
            return EMPTY_CURSOR; // unsupported structure

        //noinspection Convert2Diamond
        return new IntCursor() {
            int current = head;
            int item;

            @Override
            public boolean advance() {
                // Nodes with a null item are skipped but still followed, so only non-null elements
                // are yielded.
                while (current != 0) {
                    item = heap.readReference(current, 1 + itemIndex);
                    current = heap.readReference(current, 1 + nextIndex);
                    if (item != 0)
                        return true;
                }
                return false;
            }

            @Override
            public int index() {
                return item;
            }
        };
    }
}
