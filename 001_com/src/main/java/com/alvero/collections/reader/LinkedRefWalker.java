/*
 * Lists the elements of a circular doubly linked list object. scan reads the size from the "count"
 * field, and cursor walks the node chain from "head" through "next", handing out each node's
 * "item" reference. The chain stops where "next" comes back to the head. Node field offsets are
 * read once from the first head node seen and then reused for every later list instance.
 */
package com.alvero.collections.reader;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;

/** Works with System.Collections.Generic.LinkedList. */
class LinkedRefWalker extends CollectionReader
{
  /** head linked cell. */
  private final int headOffset;
  private final int countOffset;
  private int nextOffset;
  private int itemOffset;
  private boolean resolved;

  LinkedRefWalker(@NotNull ClassModel layout) {
    headOffset = layout.indexOfInstanceField("head");
    countOffset = layout.indexOfMethod("count");
  }

  @Override
  public int scan(@NotNull HeapMemory heap, int collectionIndex) {
    if (countOffset < 0)
      return -1;
    return (int) heap.getLong(collectionIndex, countOffset);
  }

  @NotNull
  @Override
  public final ElementCursor cursor(@NotNull HeapMemory heap, int collectionIndex) {
    if (ClassNames.isExcluded(heap, collectionIndex))
      return emptyCursor;
    if (headOffset < 0)
      return emptyCursor;
    int headObjectIndex = heap.getRef(collectionIndex, 1 + headOffset);
    if (headObjectIndex == 0) {
      // head object missing
      return emptyCursor;
    }
    final int head = headObjectIndex;
    // Node offsets come from the class of the first head met and are cached, so every list read by
    // this walker is assumed to share that node layout.
    if (!resolved) {
      final ClassModel headLayout = heap.getClassOf(head);
      nextOffset = headLayout.indexOfInstanceField("next");
      itemOffset = headLayout.indexOfInstanceField("item");
      resolved = true;
    }
    if (nextOffset < 0 || itemOffset < 0)
      return emptyCursor;
    return new ElementCursor() {

      int node = head;
      int item;

      @Override
      public boolean advance() {
        do {
          int lastNode = node;
          if (lastNode == 0)
            return false;
          node = heap.getRef(lastNode, 1 + nextOffset);
          // The list is circular, so the tail's "next" is the head. Example: head A, A.next = B,
          // B.next = A. The first call yields A's item and sets node to B. The second yields B's
          // item; B.next is A, so node becomes 0. The third call returns false.
          if (node == head) {
            // lastNode was the last element (i.e. it was tail)
            node = 0; // wrapped around the head
          }
          // Nodes whose item reference is 0 are stepped over by the do-while rather than reported.
          item = heap.getRef(lastNode, 1 + itemOffset);
        } while (item == 0);
        return true;
      }

      @Override
      public int current() {
        return item;
      }
    };
  }
}
