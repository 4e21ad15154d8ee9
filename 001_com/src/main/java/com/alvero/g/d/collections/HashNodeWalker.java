/*
 * Walks a chain of hash-map nodes linked through a next field and exposes each node's key and
 * value references. The constructor either resolves the three field offsets from the node class or
 * takes them directly. If any offset is missing, counting returns -1 and the cursor is empty.
 * VisitTrackingCursor cuts off repeated nodes, so a cycle in the chain ends the walk.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class HashNodeWalker extends EntryAccess {
  final int keyOffset;
  final int nextOffset;
  final int valueOffset;

  HashNodeWalker(@NotNull final ClassInfo classInfo) {
    this.keyOffset = classInfo.indexOfField("key");
    this.nextOffset = classInfo.indexOfField("next");
    this.valueOffset = classInfo.indexOfAnyField("value", "val");
  }

  HashNodeWalker(int keyOffset, int nextOffset, int valueOffset) {
    this.keyOffset = keyOffset;
    this.nextOffset = nextOffset;
    this.valueOffset = valueOffset;
  }

  @Override
  public int countEntries(@NotNull final HeapSnapshot heap, final int objectId) {
    return this.nextOffset < 0 || this.keyOffset < 0 || this.valueOffset < 0
           ? -1
           : heap.getMemStatistics().countOf(objectId);
  }

  @Override
  @NotNull
  public final EntryCursor openEntryCursor(@NotNull final HeapSnapshot heap, final int head) {
    if (this.nextOffset < 0 || this.keyOffset < 0 || this.valueOffset < 0 )
      return EMPTY_ENTRY_CURSOR;
    return new VisitTrackingCursor() {
      // -1 until the head node is taken
      int node = -1;

      @Override
      public boolean advance() {
        // The first advance yields the head itself, and later ones follow next. A 0 reference ends
        // the chain, so a chain of three nodes yields them in link order and then stops.
        if (this.node == -1) {
          this.node = head;
        } else {
          this.node = heap.getRef(this.node, HashNodeWalker.this.nextOffset + 1);
        }
        return this.node != 0;
      }

      @Override
      public int current() {
        return this.node;
      }

      @Override
      public int getKey() {
        return heap.getRef(this.node, HashNodeWalker.this.keyOffset + 1);
      }

      @Override
      public int getValue() {
        return heap.getRef(this.node, HashNodeWalker.this.valueOffset + 1);
      }
    };
  }

  @Override
  @NotNull
  public ArrayCursor openCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    return openEntryCursor(heap, objectId);
  }
}
