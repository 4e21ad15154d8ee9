/*
 * Walks a collection whose elements sit in one reference array field, and yields each non-null
 * slot from the highest index down. The count is read from a size member on the object.
 * ReferenceWalker flattens the yielded slots into entries.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class ArrayTableWalker extends ReferenceWalker {
  private final int tableOffset;
  private final int sizeOffset;

  ArrayTableWalker(@NotNull final ClassInfo classInfo) {
    this.tableOffset = classInfo.indexOfAnyField("table", "elementData");
    this.sizeOffset = classInfo.indexOfAnyMethod("size", "elementCount", "count");
  }

  @Override
  public int countEntries(@NotNull final HeapSnapshot heap, final int objectId) {
    // -1 marks a missing size member, so an unknown count is kept apart from an empty collection.
    return this.sizeOffset < 0 ? -1 : (int) heap.readField(objectId, this.sizeOffset);
  }

  @Override
  @NotNull
  public final ArrayCursor openBucketCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    if (this.tableOffset < 0)
      return EMPTY_CURSOR;
    final int table = heap.getRef(objectId, this.tableOffset + 1);
    if (table == 0)
      return EMPTY_CURSOR;

    final int length = heap.getArrayLength(table, 0);
    if (length == 0)
      return EMPTY_CURSOR;

    return new ArrayCursor() {
      // moveNext decrements before reading, so a table of length 3 yields slots 2, 1 and 0,
      // skipping the null ones.
      int index = length;
      int value;

      @Override
      public boolean moveNext() {
        while (true) {
          this.index--;
          if (this.index < 0)
            return false;

          final int element = heap.getRef(table, 1 + this.index);
          if (element != 0) {
            this.value = element;
            return true;
          }
        }
      }

      @Override
      public int current() {
        return this.value;
      }
    };
  }
}
