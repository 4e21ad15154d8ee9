/*
 * Enumerates the items held by a pool object in one of two layouts, chosen in the constructor by
 * whether a work-stealing queue field exists. queueRefs follows a chain of queues linked by a
 * next-queue field and visits, in each queue, the live slots of its ring array as derived from its
 * add/take and steal counters, head index and mask. listRefs follows a chain of lists linked by a
 * next-list field and walks each list's node chain from its head. Queue and list offsets are
 * cached on the instance from the first object of each kind, while node offsets are resolved
 * inside each list cursor from its first head. count is delegated to the snapshot's dispatcher.
 */
package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

class ForkJoinRefs extends CollectionAdapter {
    private final int headListOffset;
    private final int workStealingOffset;
    private final boolean usesStealing;

    /* List fields, resolved lazily from the first list. */
    private int nextListOffset = -1;
    private int listHeadOffset = -1;
    private boolean listLayoutResolved;

    /* Queue fields, resolved lazily from the first queue. */
    private boolean queueLayoutResolved;
    private int addTakeCountOffset = -1;
    private int queueArrayOffset = -1;
    private int headIndexOffset = -1;
    private int maskOffset = -1;
    private int nextQueueOffset = -1;
    private int stealCountOffset = -1;

    ForkJoinRefs(@NotNull ClassMetadata type) {
        headListOffset = type.indexOfInstanceField("m_headList");
        workStealingOffset = type.indexOfInstanceField("_workStealingQueues");
        usesStealing = workStealingOffset >= 0;
    }

    @Override
    public int count(@NotNull Heap snapshot, int collection) {
        return snapshot.dispatcher().dispatch(snapshot, this, collection);
    }

    @Override
    @NotNull
    public final IntCursor iterate(@NotNull Heap snapshot, int collection) {
        // A null collection yields an empty cursor before either layout is tried.
        if (ObjectLayout.isNull(snapshot, collection)) return EMPTY_CURSOR;
        return usesStealing ? queueRefs(snapshot, collection) : listRefs(snapshot, collection);
    }

    @NotNull
    private IntCursor queueRefs(@NotNull final Heap snapshot, int collection) {
        if (workStealingOffset < 0) return EMPTY_CURSOR;
        
        final int queue = snapshot.readReference(collection, workStealingOffset + 1);
        if (queue == 0) return EMPTY_CURSOR;

        // The queue layout comes from the first queue seen and is reused for every later call on
        // this instance.
        if (!queueLayoutResolved) {
            ClassMetadata type = snapshot.classOf(queue);
            addTakeCountOffset = type.indexOfPrimitiveField("_addTakeCount");
            queueArrayOffset = type.indexOfInstanceField("_array");
            headIndexOffset = type.indexOfPrimitiveField("_headIndex");
            maskOffset = type.indexOfPrimitiveField("_mask");
            nextQueueOffset = type.indexOfInstanceField("_nextQueue");
            stealCountOffset = type.indexOfPrimitiveField("_stealCount");
            queueLayoutResolved = true;
        }

        boolean layoutFound = addTakeCountOffset >= 0 && queueArrayOffset >= 0
                && headIndexOffset >= 0 && maskOffset >= 0
                && nextQueueOffset >= 0 && stealCountOffset >= 0;

        // All six queue fields must be present, otherwise nothing is enumerated.
        if (!layoutFound) return EMPTY_CURSOR;

        return new IntCursor() {
            private boolean valid;
            // nextQueue -1 means the chain has not been entered yet, and 0 means it is exhausted.
            // index and limit both start at -1, so the first advance fails its range test and
            // calls findNextQueue.
            private int nextQueue = -1;
            private int array = 0;
            private int index = -1;
            private int limit = -1;
            private int arrayMask = 0;

            boolean findNextQueue() {
                // Once the chain has ended it stays ended, so repeated advance calls keep
                // returning false.
                if (nextQueue == 0) return false;
                while (true) {
                    nextQueue = nextQueue == -1 ? queue : snapshot.readReference(nextQueue, nextQueueOffset + 1);
                    if (nextQueue == 0) return false;

                    // Read the fields.
                    array = snapshot.readReference(nextQueue, queueArrayOffset + 1);
                    // A queue without an array contributes nothing, and the walk moves on to the
                    // next queue.
                    if (array == 0) {
                        continue;
                    }

                    valid = snapshot.isValid(array);
                    int addTakeCount = (int) snapshot.readLong(nextQueue, addTakeCountOffset);
                    int headIndex = (int) snapshot.readLong(nextQueue, headIndexOffset);
                    int mask = (int) snapshot.readLong(nextQueue, maskOffset);
                    int stealCount = (int) snapshot.readLong(nextQueue, stealCountOffset);

                    int arrayLength = snapshot.arrayLength(array, 0);
                    // s is the live item count, floored at 0 and then capped at the array length.
                    // For example, add/take 10 and steal 3 give 7, and with an array of length 4
                    // that becomes 4.
                    int s = Math.max(0, addTakeCount - stealCount);
                    int takeIndex = Math.min(s, arrayLength);

                    // The s live slots run from head on and are read through the mask. For
                    // example, head 5, s 4 and mask 7 give slots 5, 6, 7 and 0.
                    arrayMask = mask;
                    index = headIndex & mask;
                    limit = index + takeIndex;
                    // A queue with no live slots leaves index equal to limit, so the loop
                    // continues to the next queue.
                    if (index < limit) return true;
                }
            }

            @Override
            public boolean advance() {
                // index climbs from the masked head to limit - 1 without wrapping; for head 5 and
                // 4 items it runs from 5 to 8.
                if (index < limit - 1) {
                    index++;
                    return true;
                }
                return findNextQueue();
            }

            @Override
            public int index() {
                // The unwrapped index is masked here, so 8 under mask 7 reads slot 0, stored at
                // reference slot 1.
                return valid ? 0 : snapshot.readReference(array, (index & arrayMask) + 1);
            }
        };
    }

    @NotNull
    private IntCursor listRefs(@NotNull final Heap snapshot, int collection) {
        if (headListOffset < 0) return EMPTY_CURSOR;

        // The head list starts the chain that findHead follows.
        final int list = snapshot.readReference(collection, 1 + headListOffset);
        if (list == 0) return EMPTY_CURSOR;

        if (!listLayoutResolved) {
            ClassMetadata type = snapshot.classOf(list);
            listHeadOffset = type.indexOfInstanceField("m_head");
            nextListOffset = type.indexOfInstanceField("m_nextList");
            listLayoutResolved = true;
        }

        // Without both list fields the cursor would have no chain to follow, so an empty cursor is
        // returned.
        boolean layoutFound = listHeadOffset >= 0 && nextListOffset >= 0;
        
        return !layoutFound ? EMPTY_CURSOR : new IntCursor() {
            private int nextOffset = -1;
            private int valueOffset = -1;
            private boolean nodeLayoutResolved;

            // node is the list being read, -1 before the first and 0 after the last. current is
            // the node being reported, -1 before the first advance and 0 once the walk is done.
            private int node = -1;
            private int current = -1;

            int findHead() {
                // Lists whose head is 0 are skipped until one with a head is found or the chain
                // ends.
                if (node == 0) return 0;
                while (true) {
                    node = node == -1 ? list : snapshot.readReference(node, nextListOffset + 1);
                    if (node == 0) return 0;
                    int head = snapshot.readReference(node, listHeadOffset + 1);
                    if (head != 0) {
                        return head;
                    }
                }
            }

            // The node layout is resolved from the first head found and cached for this cursor
            // only.
            private boolean resolveNodeLayout(@NotNull Heap snapshot, int root) {
                if (!nodeLayoutResolved) {
                    ClassMetadata type = snapshot.classOf(root);
                    valueOffset = type.indexOfInstanceField("m_value");
                    nextOffset = type.indexOfInstanceField("m_next");
                    nodeLayoutResolved = true;
                }
                return valueOffset >= 0 && nextOffset >= 0;
            }

            @Override
            public boolean advance() {
                final int cur = this.current;
                // After the walk has ended, every further call returns false.
                if (cur == 0) return false;
                int next;
                if (cur == -1) {
                    next = findHead();
                    if (next == 0) return false;
                    // If the node lacks its value or next field, the walk stops before reporting
                    // anything.
                    if (!resolveNodeLayout(snapshot, next)) return false;
                } else {
                    next = snapshot.readReference(cur, nextOffset + 1);
                    // When one list's node chain ends, the walk continues at the head of the next
                    // non-empty list.
                    if (next == 0) {
                        next = findHead();
                    }
                }
                this.current = next;
                return next != 0;
            }

            @Override
            public int index() {
                // The reported item is the value field of the current node, not the node itself.
                return snapshot.readReference(current, valueOffset + 1);
            }
        };
    }
}
