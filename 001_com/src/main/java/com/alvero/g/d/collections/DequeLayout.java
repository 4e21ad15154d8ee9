/*
 * Reads an array-backed deque from its elements array and its head and tail indexes, reporting its
 * size and a cursor starting at head. create4 picks one of two private subclasses by whether the
 * class has MAX_ARRAY_SIZE: without it, size masks the wrapped distance with capacity - 1 and the
 * cursor stops on reaching tail; with it, size adds capacity to a negative distance and the cursor
 * counts that many steps. Both return NO_INDEX or an empty cursor when a field is missing or the
 * array reference is 0.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

abstract class DequeLayout extends ArrayElements {
    final int elementsOffset;
    final int headOffset;
    final int tailOffset;

    /**
     * Head and tail each accept either of two field names; -1 marks a name not found, and every
     * reader below checks that first.
     */
    private DequeLayout(@NotNull ClassInfo type) {
        this.elementsOffset = type.indexOfField("elements");
        this.headOffset = type.indexOfEitherField("head", "front");
        this.tailOffset = type.indexOfEitherField("tail", "rear");
    }

    @NotNull
    static DequeLayout create4(@NotNull ClassInfo type) {
        return type.indexOfConstructor("MAX_ARRAY_SIZE") == -1 ? new LinearDequeLayout(type)
                : new CircularDequeLayout(type);
    }

    /**
     * Reference reads add 1 to the field index, while head and tail go through readField with the
     * index as is.
     */
    protected final int getElements(@NotNull HeapSnapshot h, int index) {
        return h.getRef(index, 1 + this.elementsOffset);
    }

    protected final int getTail(@NotNull HeapSnapshot h, int index) {
        return (int) h.readField(index, this.tailOffset);
    }

    protected final int getHead(@NotNull HeapSnapshot h, int index) {
        return (int) h.readField(index, this.headOffset);
    }

    private static class LinearDequeLayout extends DequeLayout {
        private LinearDequeLayout(@NotNull ClassInfo type) {
            super(type);
        }

        @Override
        public int size(@NotNull HeapSnapshot h, int index) {
            if (this.elementsOffset < 0 || this.headOffset < 0 || this.tailOffset < 0) return NO_INDEX;
            int elements = getElements(h, index);
            if (elements == 0) return NO_INDEX;
            int capacity = h.getArrayLength(elements, 0);
            // Since - binds tighter than &, the result is (tail - head) & (capacity - 1); e.g.
            // capacity 8, head 6, tail 2 gives -4 & 7 = 4.
            int head = getHead(h, index);
            int tail = getTail(h, index);
            // capacity is a power of two, so masking wraps the distance
            return tail - head & capacity - 1;
        }

        @Override
        @NotNull
        public final ArrayCursor iterator(@NotNull HeapSnapshot h, int index) {
            if (this.elementsOffset < 0 || this.headOffset < 0 || this.tailOffset < 0)
                return EMPTY_ITERATOR;
            int elements = getElements(h, index);
            if (elements == 0) return EMPTY_ITERATOR;
            int capacity = h.getArrayLength(elements, 0);
            int head = getHead(h, index);
            int tail = getTail(h, index);
            // Walks from head to tail, wrapping with modulo; equal head and tail yield nothing.
            return new ArrayCursor() {
                int i = head, element;

                @Override
                public boolean moveNext() {
                    if (this.i == tail) return false;
                    this.element = h.getRef(elements, 1 + this.i);
                    this.i = (this.i + 1) % capacity;
                    return true;
                }

                @Override
                public int current() {
                    return this.element;
                }
            };
        }
    }

    private static class CircularDequeLayout extends DequeLayout {
        private CircularDequeLayout(@NotNull ClassInfo type) {
            super(type);
        }

        @Override
        public int size(@NotNull HeapSnapshot h, int index) {
            if (this.elementsOffset < 0 || this.headOffset < 0 || this.tailOffset < 0) return NO_INDEX;
            int elements = getElements(h, index);
            if (elements == 0) return NO_INDEX;
            int capacity = h.getArrayLength(elements, 0);
            int head = getHead(h, index);
            int tail = getTail(h, index);
            // e.g. capacity 10, head 7, tail 3: 3 - 7 = -4, plus 10 gives 6; equal head and tail
            // give 0.
            return distance(tail, head, capacity);
        }

        /**
         * Steps one slot and wraps to 0 at capacity, the same wrap the modulo gives in the linear
         * cursor.
         */
        private static int advance(int i, int capacity) {
            if (++i >= capacity) i = 0;
            return i;
        }

        private static int distance(int front, int back, int capacity) {
            int distance = front - back;
            if (distance < 0) distance += capacity;
            return distance;
        }

        @Override
        @NotNull
        public final ArrayCursor iterator(@NotNull HeapSnapshot h, int index) {
            if (this.elementsOffset < 0 || this.headOffset < 0 || this.tailOffset < 0)
                return EMPTY_ITERATOR;
            int elements = getElements(h, index);
            if (elements == 0) return EMPTY_ITERATOR;
            int capacity = h.getArrayLength(elements, 0);
            // The cursor is bounded by this count rather than by reaching tail; size makes the
            // same checks just passed above.
            int elementCount = size(h, index);
            int head = getHead(h, index);
            return new ArrayCursor() {
                int left = elementCount;

                int i = head;

                int last = -1;

                int element;

                @Override
                public boolean moveNext() {
                    // Stops after elementCount elements; e.g. head 7, capacity 10, count 6 reads
                    // slots 7, 8, 9, 0, 1, 2.
                    if (this.left <= 0) return false;
                    this.element = h.getRef(elements, 1 + this.i);
                    this.last = this.i;
                    this.i = DequeLayout.CircularDequeLayout.advance(this.i, capacity);
                    this.left--;
                    return true;
                }

                @Override
                public int current() {
                    return this.element;
                }
            };
        }
    }
}
