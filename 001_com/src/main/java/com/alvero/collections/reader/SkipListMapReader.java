/*
 * Lists the entries of a concurrent skip-list map. Starting from the head index, it takes the base
 * node and follows next links, reporting each live node with its key and value. Offsets of the
 * Index and Node helper classes are resolved once, on the first entry cursor, and cached on the
 * reader. The cycle-guarded base stops the walk if a node comes round again.
 */
package com.alvero.collections.reader;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;

final class SkipListMapReader extends ReferenceFinder {
    private final int headOffset;
    private boolean initialized;
    private int indexNodeOffset = -1;
    private int nextOffset = -1;
    private int valueOffset = -1;
    private int keyOffset = -1;

    SkipListMapReader(@NotNull ClassModel model) {
        headOffset = model.indexOfInstanceField("head");
    }

    private void init(@NotNull HeapMemory heap) {
        if (initialized)
            return;
        initialized = true;


        int indexType = heap.findClass("java.util.concurrent.ConcurrentSkipListMap$Index");
        if (indexType > 0) {
            ClassModel indexModel = heap.getClassModel(indexType);
            indexNodeOffset = indexModel.indexOfInstanceField("node");
        }

        int nodeType = heap.findClass("java.util.concurrent.ConcurrentSkipListMap$Node");
        if (nodeType > 0) {
            ClassModel nodeModel = heap.getClassModel(nodeType);
            keyOffset = nodeModel.indexOfInstanceField("key");
            valueOffset = nodeModel.indexOfInstanceFieldAny("value", "val");
            nextOffset = nodeModel.indexOfInstanceField("next");
        }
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
    public final EntryCursor entryCursor(@NotNull HeapMemory heap, final int address) {
        init(heap);
        // If any of the five offsets is missing, the result is an empty cursor.
        if (headOffset < 0 || indexNodeOffset < 0 || nextOffset < 0 || valueOffset < 0 || keyOffset < 0)
            return emptyEntryCursor;
        int head = heap.readReference(address, 1 + headOffset);
        if (head == 0)
            return emptyEntryCursor;
        final int node = heap.readReference(head, 1 + indexNodeOffset);
        if (node == 0)
            return emptyEntryCursor;

        // The node reached through the head index is only a starting point: the first advance
        // reads its next link, so that node itself is never reported.
        return new CycleGuardedEntryCursor() {
            int current = node;
            int myValue;

            @Override
            public boolean advanceEntry() {
                // Example: start at H, where H.next = A with value v, A.next = M whose value is M
                // itself, and M.next = 0. The first call yields A with value v. The second call
                // skips M, reaches 0, sets current to 0 and returns false.
                int candidate = current;
                do {
                    candidate = heap.readReference(candidate, 1 + nextOffset);
                    if (candidate == 0)
                        current = 0;
                    else {
                        int value = heap.readReference(candidate, 1 + valueOffset);
                        // skip deleted nodes and markers
                        if (value == 0 || value == candidate)
                            continue;

                        myValue = value;
                        current = candidate;
                    }
                    return current > 0;
                } while (true);
            }

            @Override
            public int current() {
                return current;
            }

            @Override
            public int key() {
                // The key is read from the heap on each call, while the value was cached when the
                // node was accepted.
                return heap.readReference(current, 1 + keyOffset);
            }

            @Override
            public int value() {
                return myValue;
            }
        };
    }

    @NotNull
    @Override
    public ElementCursor cursor(@NotNull HeapMemory heap, int address) {
        // An entry cursor is also an element cursor, so plain element iteration reports node
        // addresses.
        return entryCursor(heap, address);
    }
}
