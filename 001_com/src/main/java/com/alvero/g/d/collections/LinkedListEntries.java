/*
 * Iterates the items of a linked-list object in a heap snapshot. The constructor finds the list's
 * head and count fields, and cursor() follows next references from the head entry, returning each
 * non-null item. The entry class's next and item offsets are taken from the first head entry seen
 * and are cached for every later list.
 */
package com.alvero.g.d.collections;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

class LinkedListEntries extends CollectionAdapter {
  private final int headOffset;
  private final int countOffset;
  private boolean initialized;

  private int nextOffset;
  private int itemOffset;

  LinkedListEntries(@NotNull ClassMetadata layout) {
    headOffset = layout.indexOfInstanceField("head");
    countOffset = layout.indexOfPrimitiveField("count");
  }

  @Override
  public int count(@NotNull Heap heap, int csl) {
    // Returns -1 when the class has no count field; otherwise the stored long is truncated to int.
    return countOffset < 0 ? -1 : (int)heap.getLong(csl, countOffset);
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public final @NotNull IntCursor cursor(@NotNull Heap heap, final int cll) {
    IntCursor e;
    if (ObjectLayout.isEmpty(heap, cll)) {
      return EMPTY_CURSOR;
    }
    if (headOffset < 0) {
      return EMPTY_CURSOR;
    }
    final int headEntry = heap.getRef(cll, 1 + headOffset);
    if (headEntry == 0) {
      return EMPTY_CURSOR;
    }
    if (!initialized) {
      final ClassMetadata layout = heap.getObjectOrClass(headEntry);
      nextOffset = layout.indexOfInstanceField("next");
      itemOffset = layout.indexOfInstanceField("item");
      initialized = true;
    }
    if (nextOffset < 0 || itemOffset < 0) {
      return EMPTY_CURSOR;
    }
    e = new IntCursor() {
      int item, cursor = headEntry;
      @Override
      public boolean advance() {
        do {
          int current = cursor;
          if (current == 0) {
            return false;
          }
          cursor = heap.getRef(current, 1 + nextOffset);
          // Reaching the head again ends the walk, so a circular list is read for one lap: for A
          // -> B -> A the cursor yields A's item, then B's item, then stops.
          if (cursor == headEntry) {
            cursor = 0;
          }
          item = heap.getRef(current, 1 + itemOffset);
        } while (item == 0);
        return true;
      }

      @Override
      public int index() {
        return item;
      }
    };
    if (e != null) {
      return e;
    }
    throw new IllegalStateException("Method must not return null");
  }

}
