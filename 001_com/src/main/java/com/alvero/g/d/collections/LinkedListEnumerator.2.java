package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

/* package */ class LinkedListEnumerator extends CollectionAdapter {

    private final int headOffset;
    private int nextOffset = -1;
    private int valueOffset = -1;
    private boolean initialized;

    LinkedListEnumerator(@NotNull ClassMetadata metadata) {
        super();
        // Whichever of the two head field names exists is used; a negative value disables
        // enumeration.
        headOffset = metadata.indexOfAnyInstanceField("m_head", "_head");
    }

    @Override
    public int count(@NotNull Heap storage, int instance) {
        return storage.getCounter().count(storage, this, instance);
    }

    @Override
    public final @NotNull IntCursor enumerate(@NotNull final Heap heap, final int instance) {

        if (ObjectLayout.shouldSkip(heap, instance))
            return EMPTY_CURSOR;

        if (headOffset < 0)
            return EMPTY_CURSOR;

        final int head = heap.readReference(instance, 1 + headOffset);
        if (head == 0)
            return EMPTY_CURSOR;

        // Node field indexes come from the first node of the first instance seen and are cached
        // for all later instances.
        if (!initialized) {
            ClassMetadata metadata = heap.getClassMetadata(head);
            nextOffset = metadata.indexOfAnyInstanceField("m_next", "_next");
            valueOffset = metadata.indexOfAnyInstanceField("m_value", "_value");
            initialized = true;
        }
        if (nextOffset < 0 || valueOffset < 0)
            return EMPTY_CURSOR;

        IntCursor enumerator = new IntCursor() {
            int current = -1;

            @Override
            public boolean advance() {
                // -1 marks the state before the first step. The first advance lands on head, and
                // each later one follows the next field.
                if (current == -1) {
                    current = head;
                }
                else {
                    current = heap.readReference(current, 1 + nextOffset);
                }

                // A null next reference ends the list. After that, index() must not be called.
                return current != 0;
            }

            @Override
            public int index() {
                return heap.readReference(current, 1 + valueOffset);
            }
        };

        return enumerator;
    }
}
