/*
 * Turns a cursor over bucket heads into one flat entry cursor. Subclasses supply openBucketCursor.
 * openEntryCursor takes the first bucket and, when its class layout is an EntryAccess, opens an
 * entry cursor on each bucket in turn, moving to the next bucket when one runs out. openCursor
 * returns the same flattened cursor.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public abstract class ReferenceWalker extends FlaggedEntryAccess {

  @NotNull
  public abstract ArrayCursor openBucketCursor(@NotNull final HeapSnapshot heap, final int objectId);

  /**
   * Returns false by default; ConcurrentHashMapWalker overrides it.
   */
  public boolean isSegmented() {
    return false;
  }

  @Override
  @NotNull
  public final EntryCursor openEntryCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    final ArrayCursor outer = openBucketCursor(heap, objectId);
    // An empty bucket cursor, or a first bucket of 0, yields the empty entry cursor.
    if (!outer.moveNext())
      return ArrayElements.EMPTY_ENTRY_CURSOR;

    final int refId = outer.current();
    if (refId == 0)
      return ArrayElements.EMPTY_ENTRY_CURSOR;

    // the layout of the first bucket is used for all buckets
    final ArrayElements arrayElements = heap.getClassInfoOf(refId).getLayout();
    if (arrayElements instanceof EntryAccess) {
      final EntryAccess entry = (EntryAccess) arrayElements;
      return new VisitTrackingCursor() {
        EntryCursor cursor = entry.openEntryCursor(heap, refId);

        @Override
        public int getKey() {
          return this.cursor.getKey();
        }

        @Override
        public int getValue() {
          return this.cursor.getValue();
        }

        @Override
        public boolean advance() {
          if (this.cursor.moveNext())
            return true;
          if (outer.moveNext()) {
            final int current = outer.current();
            if (current == 0)
              Checks.checkNonZero();
            this.cursor = entry.openEntryCursor(heap, current);
            // Only the new bucket's first entry is tried here, so an empty bucket at this point
            // ends the whole walk.
            return this.cursor.moveNext();
          }
          return false;
        }

        @Override
        public int current() {
          return this.cursor.current();
        }
      };
    }

    return ArrayElements.EMPTY_ENTRY_CURSOR;
  }

  @Override
  @NotNull
  public ArrayCursor openCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    return openEntryCursor(heap, objectId);
  }
}
