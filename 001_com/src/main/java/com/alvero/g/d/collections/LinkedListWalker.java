/*
 * Walks a singly linked list of nodes from a head or first field and yields each node's item. Node
 * field offsets are looked up once, from the class of the first node met, and are kept for every
 * later list this walker opens. Objects hidden per HeapFilters yield nothing.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class LinkedListWalker extends ArrayElements {
  private final int headOffset;
  private int nextOffset = -1;
  private int itemOffset = -1;
  private boolean initialized;

  LinkedListWalker(@NotNull ClassInfo layout) {
    this.headOffset = layout.indexOfAnyField("head", "first");
  }

  @Override
  public int countEntries(@NotNull final HeapSnapshot heap, int objectId) {
    if (this.headOffset < 0) {
      return -1;
    }
    // Returns -1 only when there is no head field; otherwise the count is left to the memory
    // statistics.
    return heap.getMemStatistics().countWith(heap, this, objectId);
  }

  @Override
  @NotNull
  public final ArrayCursor openCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    if (HeapFilters.isHidden(heap, objectId))
      return EMPTY_CURSOR;
    if (this.headOffset < 0)
      return EMPTY_CURSOR;
    final int first = heap.getRef(objectId, this.headOffset + 1);
    if (first == 0)
      return EMPTY_CURSOR;

    // node field offsets are taken from the class of the first node
    if (!this.initialized) {
      ClassInfo classInfo = heap.getClassInfoOf(first);
      this.nextOffset = classInfo.indexOfField("next");
      this.itemOffset = classInfo.indexOfField("item");
      this.initialized = true;
    }

    if (this.nextOffset < 0 || this.itemOffset < 0)
      return EMPTY_CURSOR;
    return new ArrayCursor() {
      int node = first;
      int item;

      @Override
      public boolean moveNext() {
        while (true) {
          final int nodeRef = this.node;
          if (nodeRef == 0)
            return false;

          this.item = heap.getRef(nodeRef, LinkedListWalker.this.itemOffset + 1);
          // next is read before the item is checked, so a node with a null item is skipped and the
          // walk goes on; a 0 next ends the list.
          this.node = heap.getRef(nodeRef, LinkedListWalker.this.nextOffset + 1);
          if (this.item != 0) {
            return true;
          }
        }
      }

      @Override
      public int current() {
        return this.item;
      }
    };
  }
}
