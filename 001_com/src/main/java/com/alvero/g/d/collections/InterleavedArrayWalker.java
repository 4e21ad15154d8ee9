/*
 * Reads map entries from one array in which keys and values alternate, with a key at each even
 * index and its value in the slot right after it. The cursor steps two slots at a time from the
 * end and skips empty keys. The value is read only when asked for, from the slot after the current
 * key.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class InterleavedArrayWalker extends FlaggedEntryAccess {
  private final int tableOffset;
  private final int sizeOffset;

  InterleavedArrayWalker(@NotNull final ClassInfo classInfo) {
    this.tableOffset = classInfo.indexOfAnyField("table", "elementData");
    this.sizeOffset = classInfo.indexOfMethod("size");
  }

  @Override
  public int countEntries(@NotNull final HeapSnapshot heap, final int objectId) {
    return this.sizeOffset < 0 ? -1 : (int) heap.readField(objectId, this.sizeOffset);
  }

  @Override
  @NotNull
  public final EntryCursor openEntryCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    if (this.tableOffset < 0 || this.sizeOffset < 0)
      return EMPTY_ENTRY_CURSOR;
    final int table = heap.getRef(objectId, this.tableOffset + 1);
    if (table == 0)
      return EMPTY_ENTRY_CURSOR;

    // keys and values alternate in the table
    final int length = heap.getArrayLength(table, 0);
    // A table that is odd in length or shorter than 2 can't hold key-value pairs, so it is treated
    // as empty.
    if (length < 2 || length % 2 != 0)
      return EMPTY_ENTRY_CURSOR;

    return new VisitTrackingCursor() {
      // With length 6, the first advance lands on index 4, then 2, then 0, and getValue then reads
      // slot 5, 3 or 1.
      int myIndex = length;
      int value;

      @Override
      public boolean advance() {
        while (true) {
          this.myIndex -= 2;
          if (this.myIndex < 0)
            return false;

          final int key = heap.getRef(table, 1 + this.myIndex);
          if (key != 0) {
            this.value = key;
            return true;
          }
        }
      }

      @Override
      public int current() {
        return this.value;
      }

      @Override
      public int getKey() {
        // The key also serves as the current element.
        return this.value;
      }

      @Override
      public int getValue() {
        return heap.getRef(table, 1 + this.myIndex + 1);
      }
    };
  }

  @Override
  @NotNull
  public ArrayCursor openCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    return openEntryCursor(heap, objectId);
  }
}
