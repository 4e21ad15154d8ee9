/*
 * Describes queues stored as a reference array "elements" plus primitive head and tail positions,
 * each found under either of two names. create picks one of two nested layouts by whether the
 * class has a constant field MAX_ARRAY_SIZE. Both compute the size from head, tail and the array
 * length and return a cursor that reads slots starting at head. Every method returns -1 or the
 * empty cursor when a field index is missing or the array reference is 0.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

abstract class QueueLayout extends CollectionAdapter {

    final int tailIndex;
    final int elementsIndex;
    final int headIndex;

    private QueueLayout(@NotNull ClassMetadata m) {
        this.elementsIndex = m.indexOfInstanceField("elements");
        // "head" is preferred over "front", and "tail" over "rear", when both exist.
        this.headIndex = m.indexOfAnyPrimitiveField("head", "front");
        this.tailIndex = m.indexOfAnyPrimitiveField("tail", "rear");
    }

    @NotNull
    static QueueLayout create(@NotNull ClassMetadata m) {
        QueueLayout layout;
        // Classes without a MAX_ARRAY_SIZE constant get the masked ArrayQueueLayout; those with it
        // get the wrap-around CircularQueueLayout.
        if (m.indexOfConstantField("MAX_ARRAY_SIZE") == -1) {
            layout = new ArrayQueueLayout(m);
        } else {
            layout = new CircularQueueLayout(m);
        }
        return layout;
    }

    protected final int readElementsRef(@NotNull Heap g, int obj) {
        // The array reference sits at reference slot 1 + field index, the same offset the other
        // layouts read.
        return g.readReference(obj, 1 + elementsIndex);
    }

    protected final int readTailIndex(@NotNull Heap g, int obj) {
        // The primitive value is read as a long and narrowed to int.
        int tail = (int) g.readLong(obj, tailIndex);
        return tail;
    }

    protected final int readHeadIndex(@NotNull Heap g, int obj) {
        int head = (int) g.readLong(obj, headIndex);
        return head;
    }

    private static class CircularQueueLayout extends QueueLayout {

        private CircularQueueLayout(@NotNull ClassMetadata m) {
            super(m);
        }

        @Override
        public int indexOfNext(@NotNull Heap g, int obj) {
            if (elementsIndex < 0 || headIndex < 0 || tailIndex < 0) {
                return -1;
            }

            int elements = readElementsRef(g, obj);
            if (elements == 0) {
                return -1;
            }

            int length = g.arrayLength(elements, 0);
            int head = readHeadIndex(g, obj);
            int tail = readTailIndex(g, obj);
            // Size is the forward distance from head to tail: head 6, tail 1 and length 8 give -5
            // + 8 = 3, while equal head and tail give 0.
            int size = distance(tail, head, length);

            return size;
        }

        private static int advance(int index, int length) {
            // Steps one slot and wraps to 0 at the end: 7 with length 8 becomes 0.
            index++;
            if (index >= length) {
                index = 0;
            }
            return index;
        }

        private static int distance(int tail, int head, int length) {
            int distance = tail - head;
            if (distance < 0) {
                distance += length;
            }
            return distance;
        }

        @NotNull
        @Override
        public final IntCursor iterate(@NotNull Heap g, final int obj) {
            if (elementsIndex < 0 || headIndex < 0 || tailIndex < 0) {
                return EMPTY_CURSOR;
            }

            final int elements = readElementsRef(g, obj);
            if (elements == 0) {
                return EMPTY_CURSOR;
            }

            final int length = g.arrayLength(elements, 0);
            final int head = readHeadIndex(g, obj);
            return new IntCursor() {
                // The count comes from indexOfNext, which reads head, tail and the array a second
                // time; with head 6, length 8 and a count of 3 the cursor reads slots 6, 7 and 0.
                int remaining = indexOfNext(g, obj);
                int cur = head;
                int prev = -1;
                int value;

                @Override
                public boolean advance() {
                    if (remaining > 0) {
                        value = g.readReference(elements, 1 + cur);
                        this.prev = cur;
                        // prev keeps the slot just read, and cur moves past it for the next call.
                        cur = CircularQueueLayout.advance(prev, length);
                        remaining--;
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

    private static class ArrayQueueLayout extends QueueLayout {

        private ArrayQueueLayout(@NotNull ClassMetadata m) {
            super(m);
        }

        @Override
        public int indexOfNext(@NotNull Heap g, int obj) {
            if (elementsIndex < 0 || headIndex < 0 || tailIndex < 0) {
                return -1;
            }

            int elements = readElementsRef(g, obj);
            if (elements == 0) {
                return -1;
            }

            int length = g.arrayLength(elements, 0);
            int head = readHeadIndex(g, obj);
            int tail = readTailIndex(g, obj);
            // Masking with length - 1 equals the wrap-around distance only for a power-of-two
            // length: head 6, tail 2 and length 8 give -4 & 7 = 4.
            return (tail - head) & (length - 1);
        }

        @NotNull
        @Override
        public final IntCursor iterate(@NotNull Heap g, final int obj) {
            if (elementsIndex < 0 || headIndex < 0 || tailIndex < 0) {
                return EMPTY_CURSOR;
            }

            final int elements = readElementsRef(g, obj);
            if (elements == 0) {
                return EMPTY_CURSOR;
            }

            final int length = g.arrayLength(elements, 0);
            final int head = readHeadIndex(g, obj);
            final int tail = readTailIndex(g, obj);

            return new IntCursor() {
                int cur = head;
                int value;

                @Override
                public boolean advance() {
                    // Reading runs from head up to, but not including, tail; equal head and tail
                    // yield nothing.
                    if (cur == tail) {
                        return false;
                    }
                    this.value = g.readReference(elements, 1 + cur);
                    // With length 8, slot 7 is followed by slot 0.
                    cur = (cur + 1) % length;
                    return true;
                }

                @Override
                public int index() {
                    return value;
                }
            };
        }
    }
}
