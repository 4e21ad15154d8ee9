/*
 * Walks the base-level node list of a concurrent skip list map in a heap snapshot. Offsets of the
 * nested index and node classes are resolved once per walker, on the first openEntryCursor call,
 * from class names looked up in the snapshot. The walk starts at the node referenced by the head
 * index and follows next links. Entries are the nodes themselves; the value is cached while
 * advancing and the key is read on demand.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

final class SkipListWalker extends FlaggedEntryAccess {
  private final int headOffset;

  /**
   * Marks that initOffsets has run, so missing classes are not searched for again.
   */
  private boolean initialized;
  private int indexNodeOffset = -1;
  private int nextOffset = -1;
  private int valueOffset = -1;
  private int keyOffset = -1;

  SkipListWalker(@NotNull final ClassInfo layout) {
    this.headOffset = layout.indexOfField("head");
  }

  private void initOffsets(@NotNull final HeapSnapshot heap) {
    if (this.initialized)
      return;

    this.initialized = true;

    final int indexClassId = heap.findClassId("java.util.concurrent.ConcurrentSkipListMap$Index");
    if (indexClassId > 0) {
      this.indexNodeOffset = heap.getClassInfo(indexClassId).indexOfField("node");
    }

    final int nodeClassId = heap.findClassId("java.util.concurrent.ConcurrentSkipListMap$Node");
    if (nodeClassId > 0) {
      final ClassInfo nodeClass = heap.getClassInfo(nodeClassId);
      this.keyOffset = nodeClass.indexOfField("key");
      this.valueOffset = nodeClass.indexOfAnyField("value", "val");
      this.nextOffset = nodeClass.indexOfField("next");
    }
  }

  @Override
  public int countEntries(@NotNull final HeapSnapshot heap, final int objectId) {
    // Returns -1 only when the head field is missing; otherwise counting goes through the memory
    // statistics with this walker.
    return this.headOffset < 0 ? -1 : heap.getMemStatistics().countWith(heap, this, objectId);
  }

  @Override
  @NotNull
  public final EntryCursor openEntryCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    initOffsets(heap);
    if (this.headOffset < 0 || this.indexNodeOffset < 0 || this.nextOffset <0 || this.valueOffset < 0 || this.keyOffset < 0)
      return EMPTY_ENTRY_CURSOR;
    final int head = heap.getRef(objectId, this.headOffset + 1);
    if (head == 0)
      return EMPTY_ENTRY_CURSOR;

    // The head index points to the first base node. That node is never yielded itself, because
    // advance reads next before looking at any node.
    final int firstNode = heap.getRef(head, this.indexNodeOffset + 1);
    if (firstNode == 0)
      return EMPTY_ENTRY_CURSOR;

    return new VisitTrackingCursor() {
      int node = firstNode;
      int myValue;

      @Override
      public boolean advance() {
        int nodeRef = this.node;
        while (true) {
          nodeRef = heap.getRef(nodeRef, SkipListWalker.this.nextOffset + 1);
          if (nodeRef != 0) {
            final int value = heap.getRef(nodeRef, SkipListWalker.this.valueOffset + 1);
            // skip nodes without a value and nodes whose value points to themselves
            if (value != 0 && value != nodeRef) {
              this.myValue = value;
              this.node = nodeRef;
              return this.node > 0;
            }
          } else
            break;
        }
        // Reaching the end of the list sets node to 0, so advance returns false.
        this.node = 0;
        return this.node > 0;
      }

      @Override
      public int current() {
        return this.node;
      }

      @Override
      public int getKey() {
        return heap.getRef(this.node, SkipListWalker.this.keyOffset + 1);
      }

      @Override
      public int getValue() {
        return this.myValue;
      }
    };
  }

  @Override
  @NotNull
  public ArrayCursor openCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    return openEntryCursor(heap, objectId);
  }
}
