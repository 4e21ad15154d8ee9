/*
 * Walks a chain of linked segment objects in a heap snapshot and yields the references held in
 * each segment's storage, using one of two field layouts chosen by which head field the owning
 * class has. The constructor picks the layout. The first enumeration resolves the segment field
 * indexes from the first segment's class and caches them in fields shared by every later call.
 * Each cursor follows the next-segment reference, skipping segments with no storage or an empty
 * range, until it reads a zero reference. Counting is passed to the heap's counter.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

import java.util.ArrayDeque;

/* package */ class ArraySegmentEnumerator extends CollectionAdapter {

    /**
     * True when the class has no "m_head" field, so the head comes from "_head" and the masked
     * Head/Tail layout is used; false selects the low/high array layout.
     */
    private final boolean useMPrefix;
    private final int head;
    /**
     * These indexes start at -1 and are filled once from the first segment's class; an index still
     * negative afterwards makes every enumeration empty.
     */
    private int nextOffset = -1;
    private int arrayOffset = -1;
    private int highOffset = -1;
    private int lowOffset = -1;
    private int headAndTailOffset = -1;
    private int slotsOffset = -1;
    private int slotsMaskOffset = -1;
    private int headOffset = -1;
    private int tailOffset = -1;
    /**
     * Set after the first lookup and shared by both layouts, which is sound because one instance
     * only ever takes the path fixed by useMPrefix.
     */
    private boolean initialized;

    ArraySegmentEnumerator(@NotNull ClassMetadata metadata) {
        super();
        // A negative index means the field is absent, which switches to the "_head" field and the
        // other layout.
        int headIndex = metadata.indexOfInstanceField("m_head");

        if (headIndex >= 0) {
            useMPrefix = false;
            head = headIndex;
        }
        else {
            useMPrefix = true;
            head = metadata.indexOfInstanceField("_head");
        }
    }

    @Override
    public int count(@NotNull Heap storage, int instance) {
        // Counting is not done here; the heap's counter receives this adapter and the instance.
        return storage.getCounter().count(storage, this, instance);
    }

    @Override
    public final @NotNull IntCursor enumerate(@NotNull Heap heap, int instance) {

        // Instances rejected by ObjectLayout.shouldSkip yield an empty cursor before any field is
        // read.
        if (ObjectLayout.shouldSkip(heap, instance))
            return EMPTY_CURSOR;

        IntCursor result = useMPrefix
                ? enumerateLinkedSegments(heap, instance)
                : enumerateArray(heap, instance);

        return result;
    }

    /**
     * Enumerates the linked list of array segments, imagining that
     * their elements simply are lumped together.
     */
    private @NotNull IntCursor enumerateArray(@NotNull Heap heap, final int instance) {

        if (head < 0)
            return EMPTY_CURSOR;

        // Reference reads add 1 to the field index, in the same way as every reference read in
        // these readers.
        final int firstSegment = heap.readReference(instance, 1 + head);
        if (firstSegment == 0)
            return EMPTY_CURSOR;

        // Offsets come from the first segment's class only and are then reused for every instance
        // this enumerator reads.
        if (!initialized) {
            ClassMetadata metadata = heap.getClassMetadata(firstSegment);
            arrayOffset = metadata.indexOfInstanceField("m_array");
            highOffset = metadata.indexOfPrimitiveField("m_high");
            lowOffset = metadata.indexOfPrimitiveField("m_low");
            nextOffset = metadata.indexOfInstanceField("m_next");
            initialized = true;
        }

        if (arrayOffset < 0 || highOffset < 0 || lowOffset < 0 || nextOffset < 0)
            return EMPTY_CURSOR;

        return new IntCursor() {

            private int segment = -1;
            private int array = 0;
            private int limit = -1;
            private int index = -1;
            private boolean sparse;

            // A segment value of -1 means not started and 0 means the chain is finished. Otherwise
            // it moves to the next segment and skips any segment with a null array or an empty
            // clamped range.
            boolean loadNext() {
                if (segment == 0) return false;

                for (;;) {
                    segment = segment == -1 ? firstSegment : heap.readReference(segment, 1 + nextOffset);

                    if (segment == 0)
                        return false;

                    array = heap.readReference(segment, 1 + arrayOffset);
                    if (array == 0)
                        continue;

                    sparse = heap.isSparse(array);

                    int low = (int) heap.readPrimitive(segment, lowOffset);
                    int high = (int) heap.readPrimitive(segment, highOffset);
                    int arrayLength = heap.arrayLength(array, 0);

                    // Clamps the inclusive [low, high] range to the array. For example, low -1,
                    // high 9 and length 8 give index 0 and limit 8, so elements 0..7 are visited;
                    // low 5 with high 4 is empty, so the segment is skipped.
                    index = Math.max(0, low);
                    limit = Math.min(high + 1, arrayLength);

                    if (index < limit)
                        return true;
                }
            }

            @Override
            public boolean advance() {
                // loadNext already leaves index on a segment's first element, so advance only
                // steps inside the range and loads the next segment after the last one.
                if (index < limit - 1) {
                    index++;
                    return true;
                }
                else
                    return loadNext();
            }

            @Override
            public int index() {
                // Sparse arrays report 0 for every position instead of reading an element.
                return sparse ? 0 : heap.readReference(array, 1 + index);
            }
        };
    }

    /**
     * Enumerates the linked segments, taking the occupied slot range of each
     * from its Head and Tail values masked with _slotsMask.
     */
    private @NotNull IntCursor enumerateLinkedSegments(@NotNull Heap heap, final int instance) {

        if (head < 0)
            return EMPTY_CURSOR;

        final int firstSegment = heap.readReference(instance, 1 + head);
        if (firstSegment == 0)
            return EMPTY_CURSOR;

        if (!initialized) {
            final ClassMetadata metadata = heap.getClassMetadata(firstSegment);
            headAndTailOffset = metadata.indexOfInstanceField("_headAndTail");
            nextOffset = metadata.indexOfInstanceField("_nextSegment");
            slotsOffset = metadata.indexOfInstanceField("_slots");
            slotsMaskOffset = metadata.indexOfPrimitiveField("_slotsMask");

            if (headAndTailOffset >= 0) {
                // Head and Tail indexes are taken from the class of the first segment's
                // _headAndTail object and reused for all segments.
                ClassMetadata headTailRecord = heap.getClassMetadata(heap.readReference(firstSegment, 1 + headAndTailOffset));
                headOffset = headTailRecord.indexOfPrimitiveField("Head");
                tailOffset = headTailRecord.indexOfPrimitiveField("Tail");
            }
            initialized = true;
        }

        if (   headOffset < 0 || tailOffset < 0 || headAndTailOffset < 0
            || nextOffset < 0 || slotsOffset < 0 || slotsMaskOffset < 0
        )
            return EMPTY_CURSOR;

        return new IntCursor() {

            @NotNull
            private RangeEnumerator rangeCursor = new RangeEnumerator(0, 0, 0);
            private int segment = -1;
            private int slots;
            private int itemOffset = -1;

            boolean loadNext() {
                if (segment == 0) return false;

                for (;;) {
                    segment = segment == -1 ? firstSegment : heap.readReference(segment, 1 + nextOffset);
                    if (segment == 0)
                        return false;

                    slots = heap.readReference(segment, 1 + slotsOffset);
                    if (slots == 0)
                        continue;

                    int headAndTail = heap.readReference(segment, 1 + headAndTailOffset);
                    if (headAndTail == 0)
                        continue;

                    int slotsMask = (int) heap.readPrimitive(segment, slotsMaskOffset);
                    // Both counters are masked into slot positions. With mask 7, Head 10 and Tail
                    // 13 give 2 and 5, visiting slots 2..4; Head 14 and Tail 17 give 6 and 1,
                    // which wraps to visit 6, 7 and 0.
                    int head = (int) heap.readPrimitive(headAndTail, headOffset) & slotsMask;
                    int tail = (int) heap.readPrimitive(headAndTail, tailOffset) & slotsMask;
                    int slotCount = heap.arrayLength(slots, 0);

                    rangeCursor = new RangeEnumerator(head, tail, slotCount);
                    return rangeCursor.advance();
                }
            }

            @Override
            public boolean advance() {
                // Finishes the current segment's range first, then moves on to later segments.
                return rangeCursor.advance() || loadNext();
            }

            @Override
            public int index() {
                int offset = rangeCursor.index();
                int slot = heap.readReference(slots, 1 + offset);

                if (slot == 0)
                    return 0;

                // The Item index is taken from the first non-null slot's class and cached per
                // cursor; if Item is absent, every element yields 0.
                if (itemOffset == -1)
                    itemOffset = heap.getClassMetadata(slot).indexOfInstanceField("Item");
                if (itemOffset == -1)
                    return 0;

                return heap.readReference(slot, 1 + itemOffset);
            }
        };
    }

    /**
     * Queues one range, or two for a wrapped range. Because current and end start at 0, the first
     * advance pops the first range.
     */
    private static class RangeEnumerator implements IntCursor {

        @NotNull
        final ArrayDeque<Range> ranges = new ArrayDeque<Range>(2);
        private final int limit;
        private int current, end;

        /** Enumerates items in the range [start, end) with a possible wrap around the end */
        public RangeEnumerator(int start, int end, int limit) {
            this.limit = limit;

            if (limit == 0)
                return;

            // start equal to end counts as a wrap that covers the whole array. For example, start
            // 3, end 3 and limit 8 visit 3..7 and then 0..2.
            if (start < end) {
                ranges.add(new Range(start, end));
            }
            else {
                ranges.add(new Range(start, limit));
                ranges.add(new Range(0, end));
            }
        }

        @Override
        public boolean advance() {
            // Steps within the popped range; after its last index, the next queued range is popped
            // and its start is returned as the current position.
            if (current < end - 1) {
                current++;
                return true;
            }

            if (ranges.isEmpty())
                return false;

            Range range = ranges.pop();
            current = range.start;
            end = range.end;

            // A popped range that lies outside [0, limit) ends the enumeration.
            if (current < 0 || end > limit)
                return false;// sanity check

            return current < end;
        }

        @Override
        public int index() {
            return current;
        }
    }

    private static class Range {
        public final int start, end;

        private Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
