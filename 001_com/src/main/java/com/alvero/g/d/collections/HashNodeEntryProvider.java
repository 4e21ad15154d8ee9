/*
 * Enumerates a singly linked chain of hash nodes starting from a given node. Each node is reported
 * as the entry, and its key and value fields are read on demand. Field indexes come either from
 * the node class, which accepts value or val, or straight from a caller. When any of the three is
 * missing, count reports NONE and entriesOf returns an empty cursor. enumerate exposes the same
 * cursor as a plain cursor of nodes.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

class HashNodeEntryProvider extends NodeEntryProvider {
    final int keyIndex;
    final int nextIndex;
    final int valueIndex;

    HashNodeEntryProvider(@NotNull final ClassMetadata classRecord) {
        keyIndex = classRecord.fieldIndex("key");
        nextIndex = classRecord.fieldIndex("next");
        valueIndex = classRecord.fieldIndexOfEither("value", "val");
    }

    HashNodeEntryProvider(final int keyIndex, final int nextIndex, final int valueIndex) {
        this.keyIndex = keyIndex;
        this.nextIndex = nextIndex;
        this.valueIndex = valueIndex;
    }

    @Override public int count(@NotNull final Heap heap, final int reference) {
        if (nextIndex < 0 || keyIndex < 0 || valueIndex < 0)
            return NONE;

        return heap.collectionCounter().count(heap, this, reference);
    }

    @NotNull
    @Override public final EntryCursor entriesOf(@NotNull final Heap heap, final int firstNode) {
        if (nextIndex < 0 || keyIndex < 0 || valueIndex < 0)
            return EMPTY_ENTRY; // unsupported structure

        //noinspection Convert2Diamond
        return new EntryIterator() {
            // -1 marks a walk that has not started. The first step moves to firstNode, each later
            // step follows the next field, and a zero reference ends the walk. Example: nodes A
            // then B then 0 yield A, then B, then false; a node met twice also stops the walk
            // through the visited set in EntryIterator.
            int node = -1;

            @Override public boolean step() {
                if (node == -1) {
                    node = firstNode;
                } else {
                    node = heap.readReference(node, 1 + nextIndex);
                }
                return node != 0;
            }

            @Override
            public int index() {
                return node;
            }

            @Override public int key() {
                return heap.readReference(node, 1 + keyIndex);
            }

            @Override public int value() {
                return heap.readReference(node, 1 + valueIndex);
            }
        };
    }

    @NotNull
    @Override public IntCursor enumerate(@NotNull final Heap heap, final int collection) {
        return entriesOf(heap, collection);
    }
}
