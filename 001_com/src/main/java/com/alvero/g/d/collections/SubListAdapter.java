package com.alvero.g.d.collections;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

/**
 * Sublist view: a window of size elements starting at offset within a backing array; the adapter
 * beside {@link RangeAccess} of the other heap model.
 */
class SubListAdapter extends CollectionAdapter {
  private final int parentOffset;
  private final int rangeOffset;
  private final int rangeSizeOffset;

  SubListAdapter(@NotNull ClassMetadata metadata) {
    // Uses the first field that exists among root, parent, l and fullList.
    parentOffset = metadata.indexOfAnyInstanceField("root", "parent", "l", "fullList");
    rangeOffset = metadata.indexOfPrimitiveField("offset");
    rangeSizeOffset = metadata.indexOfPrimitiveField("size");
  }

  @Override
  public int count(@NotNull Heap heap, int p) {
    return rangeSizeOffset < 0 ? NONE : (int) heap.readLong(p, rangeSizeOffset);
  }

  // follows nested ranges up to the backing element array; 0 when none can be reached
  private int findRangeHolder(@NotNull Heap heap, int p) {
    // A 0 reached through the parent chain ends the walk with 0.
    if (rangeOffset < 0 || p == 0) return 0;
    final CollectionAdapter layout = heap.getClassOf(p).getLayout();
    // An array list ends the walk with its element array.
    if (layout instanceof ArrayListRefs) return ((ArrayListRefs) layout).elementData(heap, p);
    if (layout instanceof SubListAdapter) {
      // A nested sublist hands the walk on to its own parent.
      final int parent = heap.getReference(p, 1 + parentOffset);
      return ((SubListAdapter) layout).findRangeHolder(heap, parent);
    }
    return 0;
  }

  @Override
  @NotNull
  public final IntCursor iterate(@NotNull final Heap heap, final int p) {
    // The parent, offset and size fields must all exist, or no elements are yielded.
    if (rangeOffset < 0 || parentOffset < 0 || rangeSizeOffset < 0) return EMPTY_CURSOR;
    final int holder = findRangeHolder(heap, p);
    if (holder == 0) return EMPTY_CURSOR;

    // The end is clipped to the array length; offset 3, size 10 and length 8 give indexes 3 to 7.
    final int start = (int) heap.readLong(p, rangeOffset);
    final int end = Math.min(start + (int) heap.readLong(p, rangeSizeOffset), heap.arrayLength(holder, 0));
    return new IntCursor() {
      int position = -1;

      @Override
      public boolean advance() {
        // The first call jumps straight to start.
        position = position == -1 ? start : position + 1;
        return position < end;
      }

      @Override
      public int index() {
        // Array slots are read at index + 1.
        return heap.getReference(holder, 1 + position);
      }
    };
  }
}
