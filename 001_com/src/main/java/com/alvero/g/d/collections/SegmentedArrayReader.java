/*
 * Enumerates a queue's elements in a heap snapshot by walking a chain of chunk objects from the
 * queue's head reference. The constructor picks the layout once. If an "m_head" field exists,
 * `arrayElements` reads each chunk's array between its low and high bounds. Otherwise
 * `segmentedElements` reads each segment's slot array between masked head and tail positions
 * through `IndexRangeCursor`, returning each slot's "Item" field. Chunk field offsets are resolved
 * on first use from the head chunk's class and then cached. Hidden objects yield an empty cursor.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.util.ArrayDeque;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the elements of a queue stored either as a chain of array chunks ("m_" field names)
 * or as a chain of ring-buffer segments ("_" field names).
 */
class SegmentedArrayReader extends ArrayElements {
  /**
   * True when no "m_head" field exists; headOffset then comes from "_head" and may still be
   * negative.
   */
  private final boolean useAltNames;
  private final int headOffset;

  private boolean layoutResolved;
  /**
   * These offsets are filled on the first iterator call and shared by all later cursors; -1 means
   * not found.
   */
  private int headAndTailOffset = -1;
  private int slotsOffset = -1;
  private int slotsMaskOffset = -1;
  private int arrayOffset = -1;
  private int highOffset = -1;
  private int lowOffset = -1;
  private int nextOffset = -1;
  private  int headFieldOffset = -1;
  private  int tailFieldOffset = -1;

  SegmentedArrayReader(@NotNull ClassInfo classInfo) {
    super();
    int headOffset = classInfo.indexOfField("m_head");
    if (headOffset >= 0) {
      useAltNames = false;
      this.headOffset = headOffset;
    } else {
      useAltNames = true;
      this.headOffset = classInfo.indexOfField("_head");
    }
  }

  @Override
  public int size(@NotNull HeapSnapshot snapshot, int objectId) {
    return snapshot.getMemStatistics().computeSize(snapshot, this, objectId);
  }

  @Override
  @NotNull
  public final ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int objectId) {
    if (HiddenObjects.isHidden(snapshot, objectId)) return EMPTY_ITERATOR;
    return useAltNames ? segmentedElements(snapshot, objectId) : arrayElements(snapshot, objectId);
  }

  @NotNull
  private ArrayCursor arrayElements(@NotNull final HeapSnapshot snapshot, final int objectId) {
    if (headOffset < 0) return EMPTY_ITERATOR;

    final int headRef = snapshot.getRef(objectId, 1 + headOffset);
    if (headRef == 0)
      return EMPTY_ITERATOR;

    if (!layoutResolved) {
      final ClassInfo classInfo = snapshot.getClassInfoOf(headRef);
      arrayOffset = classInfo.indexOfField("m_array");
      highOffset = classInfo.indexOfMethod("m_high");
      lowOffset = classInfo.indexOfMethod("m_low");
      nextOffset = classInfo.indexOfField("m_next");
      layoutResolved = true;
    }

    if (arrayOffset < 0 || highOffset < 0 || lowOffset < 0 || nextOffset < 0) return EMPTY_ITERATOR;


    return new ArrayCursor() {
      private int current = -1;
      private int array = 0;
      private boolean primitive;
      private int limit = -1;
      private int index = -1;

      // current is -1 before the first chunk and 0 once the chain is exhausted. Chunks with a null
      // array or an empty bound range are skipped.
      boolean nextChunk() {
        if (current == 0) return false;
        for (;;) {
          current = current == -1 ? headRef : snapshot.getRef(current, 1 + nextOffset);
          if (current == 0) return false;
          array = snapshot.getRef(current, 1 + arrayOffset);
          if (array == 0) continue;

          primitive = snapshot.isPrimitiveArray(array);
          int low = (int) snapshot.readField(current, lowOffset);
          int high = (int) snapshot.readField(current, highOffset);
          int length = snapshot.getArrayLength(array, 0);

          // High is inclusive and both bounds are clamped to the array. For example, low -2, high
          // 9 and length 8 give index 0 and limit 8, so slots 0 to 7 are visited.
          index = Math.max(0, low);
          limit = Math.min(high + 1, length);

          if (index < limit) return true;
        }
      }

      @Override
      public boolean moveNext() {
        // Steps within the chunk while a next index exists; otherwise `nextChunk` already places
        // index on the next chunk's first element.
        if (index < limit - 1) {
          index++;
          return true;
        }
        return nextChunk();
      }

      @Override
      public int current() {
        // A primitive array holds no references, so 0 is returned for its elements.
        return primitive ? 0 : snapshot.getRef(array, 1 + index);
      }
    };
  }

  @NotNull
  private ArrayCursor segmentedElements(@NotNull final HeapSnapshot snapshot, final int objectId) {
    if (headOffset < 0) return EMPTY_ITERATOR;

    final int headRef = snapshot.getRef(objectId, 1 + headOffset);

    if (headRef == 0) return EMPTY_ITERATOR;

    if (!layoutResolved) {
      final ClassInfo classInfo = snapshot.getClassInfoOf(headRef);
      headAndTailOffset = classInfo.indexOfField("_headAndTail");
      nextOffset = classInfo.indexOfField("_nextSegment");
      slotsOffset = classInfo.indexOfField("_slots");
      slotsMaskOffset = classInfo.indexOfMethod("_slotsMask");

      // Head and Tail offsets come from the class of the head segment's headAndTail object; if
      // that field is missing they stay -1 and the check below returns an empty cursor.
      if (headAndTailOffset >= 0) {
        ClassInfo info1 = snapshot.getClassInfoOf(snapshot.getRef(headRef, 1 +headAndTailOffset));
        headFieldOffset = info1.indexOfMethod("Head");
        tailFieldOffset = info1.indexOfMethod("Tail");
      }
      layoutResolved = true;
    }

    if (headFieldOffset < 0 || tailFieldOffset < 0 || headAndTailOffset < 0 || nextOffset < 0 || slotsOffset < 0 || slotsMaskOffset < 0) {
      return EMPTY_ITERATOR;
    }
    return new ArrayCursor() {
      private int current = -1;
      private int slots;
      private int itemFieldOffset = -1;
      @NotNull
      private IndexRangeCursor range = new IndexRangeCursor(0, 0, 0);

      boolean nextChunk() {
        if (current == 0) return false;
        for (;;) {
          current = current == -1 ? headRef : snapshot.getRef(current, 1 + nextOffset);

          if (current == 0) return false;

          slots = snapshot.getRef(current, 1 + slotsOffset);
          if (slots == 0) continue;

          int headAndTail = snapshot.getRef(current, 1 + headAndTailOffset);

          if (headAndTail == 0) continue;

          final int slotsMask = (int) snapshot.readField(current, slotsMaskOffset);
          // The mask folds raw positions into the slot array. For example, mask 7 turns head 10
          // into 2 and tail 13 into 5, giving slots 2, 3 and 4.
          final int head = (int)snapshot.readField(headAndTail, headFieldOffset) & slotsMask;
          final int tail = (int)snapshot.readField(headAndTail, tailFieldOffset) & slotsMask;
          final int slotsLength = snapshot.getArrayLength(slots, 0);

          range = new IndexRangeCursor(head, tail, slotsLength);
          // The first step of the new range is returned as is, so a segment whose range is empty
          // makes this call return false.
          return range.moveNext();
        }
      }

      @Override
      public boolean moveNext() {
        // When the current segment's range runs out, moves to the next segment.
        return range.moveNext() || nextChunk();
      }

      @Override
      public int current() {
        final int index = range.current();
        final int ref = snapshot.getRef(slots, 1 + index);
        if (ref == 0) return 0;

        // Resolved from the first non-null slot object and cached for this cursor. A -1 result
        // leaves it unresolved, so the lookup repeats on later calls and 0 is returned.
        if (itemFieldOffset == -1) {
          itemFieldOffset = snapshot.getClassInfoOf(ref).indexOfField("Item");
        }

        if (itemFieldOffset == -1) return 0;
        else return snapshot.getRef(ref, 1 + itemFieldOffset);
      }
    };
  }

  /**
   * Walks the slot indexes from head to tail, wrapping around the end of the slot array.
   */
  private static class IndexRangeCursor implements ArrayCursor {
    /**
     * Holds one range, or two when the positions wrap.
     */
    @NotNull
    final ArrayDeque<IndexRange> pendingRanges = new ArrayDeque<IndexRange>(2);
    private final int limit;
    private int myIndex;
    private int end;

    public IndexRangeCursor(int head, int tail, int limit) {
      this.limit = limit;
      if (limit == 0) return;

      // Ranges are half-open. head < tail gives one range; otherwise the walk runs to the end,
      // then from 0. For example, limit 8, head 6 and tail 2 visit 6, 7, 0 and 1. Equal positions
      // cover the whole array.
      if (head < tail) {
        pendingRanges.add(new IndexRange(head, tail));
      } else {
        pendingRanges.add(new IndexRange(head, limit));
        pendingRanges.add(new IndexRange(0, tail));
      }
    }

    @Override
    public boolean moveNext() {
      if (myIndex < end - 1) {
        myIndex++;
        return true;
      }

      // Only reached once the current range is used up; each popped range is checked against the
      // array bounds.
      if (pendingRanges.isEmpty()) return false;

      IndexRange pop = pendingRanges.pop();

      myIndex = pop.start;
      end = pop.end;
      // A popped range that is empty or out of bounds ends the walk, even if another range is
      // still pending. For example, head = tail = 0 with limit 8 visits 0 to 7, then the empty
      // range [0, 0) returns false.
      return myIndex >= 0 && end <= limit && myIndex < end;
    }

    @Override
    public int current() {
      return myIndex;
    }
  }

  /**
   * A half-open span of slot indexes, from start up to but not including end.
   */
  private static class IndexRange {
    public final int start;
    public final int end;

    private IndexRange(int start, int end) {
      this.start = start;
      this.end = end;
    }
  }
}
