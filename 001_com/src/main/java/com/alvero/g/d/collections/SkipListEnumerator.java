/*
 * Enumerates the entries of a concurrent skip-list map by following its bottom-level node list.
 * The constructor finds the map's head field. The Index and Node helper classes are looked up by
 * name on the first entriesOf call, and their field indexes are cached on this instance. entriesOf
 * goes from the head index to its node; the cursor then follows next links, skips nodes without a
 * usable value, and reports each remaining node with its key and value. enumerate returns the same
 * cursor, so as a plain cursor it yields nodes.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

/**
 * {@link ConcurrentSkipListMap}
 */
final class SkipListEnumerator extends EntryProvider {

    private final int headIndex;
    private int indexNodeIndex = -1;

    private int nextIndex = -1;
    private int valueIndex = -1;
    private int keyIndex = -1;

    private boolean initialized;

    /**
     * @param classRecord of {@link ConcurrentSkipListMap} type
     */
    SkipListEnumerator(@NotNull final ClassMetadata classRecord) {
        headIndex = classRecord.fieldIndex("head");
    }

    /**
     * The lookups run at most once. If either helper class is missing, its indexes stay -1, and
     * entriesOf returns an empty cursor from then on.
     */
    private void initialize(@NotNull final Heap heap) {
        if (initialized) {
            return;
        }
        initialized = true;

        final int indexTypeId = heap.classIdByName("java.util.concurrent.ConcurrentSkipListMap$Index");
        if (indexTypeId > 0) {
            indexNodeIndex = heap.classById(indexTypeId).fieldIndex("node");
        }

        final int nodeClass = heap.classIdByName("java.util.concurrent.ConcurrentSkipListMap$Node");
        if (nodeClass > 0) {
            final ClassMetadata node = heap.classById(nodeClass);
            keyIndex = node.fieldIndex("key");
            valueIndex = node.fieldIndexOfEither("value", "val");
            nextIndex = node.fieldIndex("next");
        }
    }

    @Override
    public int count(@NotNull final Heap heap, final int reference) {
        if (headIndex < 0)
            return NONE; // unsupported Skip List Map version
        return heap.collectionCounter().count(heap, this, reference);
    }

    @NotNull
    @Override
    public final EntryCursor entriesOf(@NotNull final Heap heap, final int map) {
        initialize(heap);

        // All five indexes are needed: head and the index node field to reach the list, and key,
        // value and next to read it.
        if (headIndex < 0 || indexNodeIndex < 0 || nextIndex < 0 || valueIndex < 0 || keyIndex < 0) {
            return EMPTY_ENTRY; // unsupported structure
        }

        final int head = heap.readReference(map, 1 + headIndex);
        if (head == 0) {
            return EMPTY_ENTRY;
        }

        // The node under the head index is never reported itself; step starts from its successor.
        final int firstNode = heap.readReference(head, 1 + indexNodeIndex);
        if (firstNode == 0) {
            return EMPTY_ENTRY;
        }

        return new EntryIterator() {
            int current = firstNode;
            int myValue;

            @Override
            public boolean step() {
                // Each step begins at the last reported node and follows next until it meets a
                // node with a usable value. Reaching zero sets current to 0, so false is returned
                // and index() reports 0.
                int next = current;
                while (true) {
                    next = heap.readReference(next, 1 + nextIndex);
                    if (next == 0) {
                        current = 0;
                        break;
                    }

                    final int value = heap.readReference(next, 1 + valueIndex);
                    // Both a zero value and a value that points back at the node itself are
                    // skipped, so such nodes never reach the caller.
                    if (value == 0 || value == next) // marker node
                        continue;

                    // The value is kept from this read, so value() needs no further heap access,
                    // while key() reads the key field on each call.
                    myValue = value;
                    current = next;
                    break;
                }
                return current > 0;
            }

            @Override
            public int index() {
                return current;
            }

            @Override
            public int key() {
                return heap.readReference(current, 1 + keyIndex);
            }

            @Override
            public int value() {
                return myValue;
            }
        };
    }

    @NotNull
    @Override
    public IntCursor enumerate(@NotNull final Heap heap, final int collection) {
        return entriesOf(heap, collection);
    }
}
