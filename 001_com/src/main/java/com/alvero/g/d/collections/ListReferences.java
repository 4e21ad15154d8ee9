/*
 * Reads a circular singly linked list. The "head" field gives the first node, and each node's
 * "next" and "item" offsets are found once from the head's class. The cursor yields non-zero items
 * until it comes back to the head. Hidden objects, and lists without these fields, give an empty
 * cursor.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class ListReferences extends ArrayElements {

  private final int headIndex;
  private final int countIndex;

  private int nextOffset;
  private int itemOffset;
  private boolean initialized;

  ListReferences(@NotNull final ClassInfo clazz) {
    headIndex = clazz.indexOfField("head");
    countIndex = clazz.indexOfMethod("count");
  }

  @Override
  public int size(@NotNull final HeapSnapshot snapshot, int index) {
    // -1 means the class has no count member.
    return countIndex < 0 ? -1 : (int) snapshot.readField(index, countIndex);
  }

  @NotNull
  @Override
  public final ArrayCursor iterator(@NotNull final HeapSnapshot snapshot, int array) {
    if (HeapFilters.isHidden(snapshot, array)) return EMPTY_ITERATOR;
    if (headIndex < 0) return EMPTY_ITERATOR;
    final int head = snapshot.getRef(array, 1 + headIndex);
    if (head == 0) return EMPTY_ITERATOR;
    if (!initialized) {
      ClassInfo headClass = snapshot.getClassInfoOf(head);
      nextOffset = headClass.indexOfField("next");
      itemOffset = headClass.indexOfField("item");
      initialized = true;
    }
    if (nextOffset < 0 || itemOffset < 0) {
      return EMPTY_ITERATOR;
    }
    return new ArrayCursor() {
      int current = head;
      int item;

      @Override
      public boolean moveNext() {
        // Nodes with a zero item are passed over: for head A -> B -> A with items x and 0, only x
        // is returned.
        while (current != 0) {
          int node = current;
          current = snapshot.getRef(node, 1 + nextOffset);
          // the list is circular: stop on reaching the head again
          if (current == head) current = 0;
          item = snapshot.getRef(node, 1 + itemOffset);
          if (item != 0) {
            return true;
          }
        }
        return false;
      }

      @Override
      public int current() {
        return item;
      }
    };
  }

}
