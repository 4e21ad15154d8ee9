/*
 * Lists the elements of a set-like object by following its backing map field and reading that
 * map's keys. Counting and iteration both go through the layout of the backing map's class.
 * Iteration works only when that layout is a FlaggedEntryAccess; otherwise nothing is yielded.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class BackingMapWalker extends ArrayElements {
  private final int backingMapOffset;

  BackingMapWalker(@NotNull final ClassInfo classInfo) {
    this.backingMapOffset = classInfo.indexOfAnyField("map", "backingMap", "m");
  }

  @Override
  public int countEntries(@NotNull final HeapSnapshot heap, int objectId) {
    if (this.backingMapOffset < 0)
      return -1;

    final int map = heap.getRef(objectId, this.backingMapOffset + 1);
    if (map == 0)
      return -1;

    final ClassInfo classInfo = heap.getClassInfoOf(map);
    final ArrayElements layout = classInfo.getLayout();
    // The count is the map's own entry count, or -1 when the map's class has no layout.
    return layout != null ? layout.countEntries(heap, map) : -1;
  }

  @Override
  @NotNull
  public final ArrayCursor openCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    if (this.backingMapOffset < 0)
      return EMPTY_CURSOR;

    final int map = heap.getRef(objectId, this.backingMapOffset + 1);
    if (map == 0)
      return EMPTY_CURSOR;

    final ClassInfo mapInfo = heap.getClassInfoOf(map);
    final ArrayElements mapLayout = mapInfo.getLayout();
    if (mapLayout instanceof FlaggedEntryAccess) {
      final FlaggedEntryAccess flaggedEntryAccess = (FlaggedEntryAccess) mapLayout;
      final EntryCursor entries = flaggedEntryAccess.openEntryCursor(heap, map);
      // the elements are the keys of the backing map
      return new ArrayCursor() {
        @Override
        public boolean moveNext() {
          return entries.moveNext();
        }

        @Override
        public int current() {
          return entries.getKey();
        }
      };
    }
    // A backing map whose layout can't open an entry cursor gives an empty iteration rather than
    // an error.
    return EMPTY_CURSOR;
  }
}
