/*
 * Enumerates a linked list's values by starting at the head node and following each node's next
 * link until a null reference. Node field offsets are resolved once, from the head node's class,
 * and cached for later calls. `size` is delegated to the snapshot's memory statistics, which
 * receive this reader. Hidden objects and missing fields yield an empty cursor.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the values of a linked list by following the nodes from its head.
 */
class LinkedListReader extends ArrayElements {
  private final int headOffset;

  private boolean layoutResolved;
  private  int nextOffset = -1;
  private  int valueOffset = -1;

  LinkedListReader(@NotNull ClassInfo classInfo) {
    super();
    headOffset = classInfo.indexOfAnyField("m_head", "_head");
  }

  @Override
  public int size(@NotNull HeapSnapshot snapshot, int objectId) {
    return snapshot.getMemStatistics().computeSize(snapshot, this, objectId);
  }

  @Override
  @NotNull
  public final ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, final int objectId) {
    if (HiddenObjects.isHidden(snapshot, objectId)) return EMPTY_ITERATOR;
    if (headOffset < 0) return EMPTY_ITERATOR;

    final int headRef = snapshot.getRef(objectId, 1 + headOffset);

    if (headRef == 0) return EMPTY_ITERATOR;

    if (!layoutResolved) {
      final ClassInfo classInfo = snapshot.getClassInfoOf(headRef);
      nextOffset = classInfo.indexOfAnyField("m_next", "_next");

      valueOffset = classInfo.indexOfAnyField("m_value", "_value");

      layoutResolved = true;
    }


    if (nextOffset < 0 || valueOffset < 0) return EMPTY_ITERATOR;

    return new ArrayCursor() {
      int current = -1;

      @Override
      public boolean moveNext() {
        // The -1 sentinel makes the first call land on the head; each later call follows the next
        // link, and a null link ends the walk.
        if (current == -1) current = headRef;
        else current = snapshot.getRef(current, 1 + nextOffset);

        return current != 0;
      }

      @Override
      public int current() {
         // Reads the value field of the node reached by the last successful `moveNext`.
         return snapshot.getRef(current, 1 + valueOffset);
      }
    };
  }
}
