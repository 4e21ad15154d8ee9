/*
 * Finds the bins of a concurrent hash map in a heap snapshot and handles two layouts. One holds an
 * array of segments, each with its own table; the other has a single table plus an optional resize
 * table. Offsets of the nested classes are looked up lazily by initOffsets on the first
 * openBucketCursor call and then cached in fields, so one walker keeps the first snapshot's class
 * layout. Each bucket cursor yields bin heads, and ReferenceWalker then walks each bin through the
 * head's layout.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

final class ConcurrentHashMapWalker extends ReferenceWalker {
  private final int segmentsOffset;
  private int segmentTableOffset = -1;

  private final int mapTableOffset;
  private final int mapNextTableOffset;

  /**
   * Class ids stay 0 and offsets stay -1 until initOffsets runs, and also when the snapshot lacks
   * those classes.
   */
  private int treeBinClassId = 0;
  private int treeBinFirstOffset = -1;
  private int forwardingClassId = 0;
  private int forwardingNextTableOffset = -1;

  /**
   * Set before the lookups, so they run at most once even when a class isn't found.
   */
  private boolean initialized;

  ConcurrentHashMapWalker(@NotNull final ClassInfo classInfo) {
    this.segmentsOffset = classInfo.indexOfField("segments");

    this.mapTableOffset = classInfo.indexOfField("table");
    this.mapNextTableOffset = classInfo.indexOfField("nextTable");
  }

  @Override
  public boolean isSegmented() {
    return true;
  }

  private void initOffsets(@NotNull final HeapSnapshot heap) {
    if (this.initialized)
      return;
    this.initialized = true;

    // Segmented layout: only the table of a segment is needed
    if (this.segmentsOffset >= 0) {
      final int segmentClassId = heap.findClassId("java.util.concurrent.ConcurrentHashMap$Segment");
      if (segmentClassId > 0) {
        this.segmentTableOffset = heap.getClassInfo(segmentClassId).indexOfField("table");
      }
      // The tree-bin and forwarding-node lookups are skipped here, since the segmented cursor
      // never consults them.
      return;
    }

    this.treeBinClassId = heap.findClassId("java.util.concurrent.ConcurrentHashMap$TreeBin");
    if (this.treeBinClassId > 0) {
      this.treeBinFirstOffset = heap.getClassInfo(this.treeBinClassId).indexOfField("first");
    }

    this.forwardingClassId = heap.findClassId("java.util.concurrent.ConcurrentHashMap$ForwardingNode");
    if (this.forwardingClassId > 0) {
      this.forwardingNextTableOffset = heap.getClassInfo(this.forwardingClassId).indexOfField("nextTable");
    }
  }

  @Override
  public int countEntries(@NotNull final HeapSnapshot heap, final int objectId) {
    // Returns -1 only when there is no segments field and either table field is missing. Otherwise
    // the count is left to the memory statistics, which walk this walker.
    return this.segmentsOffset < 0  && (this.mapTableOffset < 0 || this.mapNextTableOffset < 0) ? -1 : heap.getMemStatistics().countWith(heap, this, objectId);
  }

  @Override
  @NotNull
  public ArrayCursor openBucketCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    if (HeapFilters.isHidden(heap, objectId))
      return EMPTY_CURSOR;

    initOffsets(heap);

    // No segments field means the single-table layout.
    if (this.segmentsOffset < 0)
      return openFallbackCursor(heap, objectId);

    if (this.segmentTableOffset < 0)
      return EMPTY_CURSOR;

    final int segment = heap.getRef(objectId, this.segmentsOffset + 1);
    if (segment == 0)
      return EMPTY_CURSOR;

    final int tableLength = heap.getArrayLength(segment, 0);
    if (tableLength == 0)
      return EMPTY_CURSOR;

    return new ArrayCursor() {
      int value;
      // index starts at 0, so the first advanceSlot call fails at once and moveNext loads a
      // segment's table. Segments are visited from the last one down.
      int index = 0;
      int tableRef;
      int segmentIndex = tableLength;

      // Scans tableRef downward from index-1 and leaves index at the found slot, so the next call
      // resumes below it.
      boolean advanceSlot() {
        index--;
        while (index >= 0) {
          final int entry = heap.getRef(tableRef, 1 + index);
          if (entry != 0) {
            value = entry;
            return true;
          }
          index--;
        }

        return false;
      }

      @Override
      public boolean moveNext() {
        if (advanceSlot()) {
          return true;
        }

        segmentIndex--;
        while (segmentIndex >= 0) {
          final int segmentRef = heap.getRef(segment, 1 + segmentIndex);
          if (segmentRef != 0) {
            final int table = heap.getRef(segmentRef, ConcurrentHashMapWalker.this.segmentTableOffset + 1);
            if (table != 0) {
              tableRef = table;
              index = heap.getArrayLength(table, 0);
              // A segment whose table holds only nulls falls through to the next lower segment.
              if (advanceSlot()) {
                return true;
              }
            }
          }
          segmentIndex--;
        }
        return false;
      }

      @Override
      public int current() {
        return value;
      }
    };
  }

  @NotNull
  private ArrayCursor openFallbackCursor(@NotNull final HeapSnapshot heap, final int objectId) {
    if (HeapFilters.isHidden(heap, objectId))
      return EMPTY_CURSOR;

    if (this.mapTableOffset < 0
        || this.mapNextTableOffset < 0
        || this.forwardingNextTableOffset < 0)
      return EMPTY_CURSOR;

    int tableRef;

    // The next-table offset comes from the map class and is read on the map object itself.
    final int next = heap.getRef(objectId, this.mapNextTableOffset + 1);
    // When a resize table is present it is walked instead of the main table.
    if (next != 0) {
      tableRef = next;
    } else {
      tableRef = heap.getRef(objectId, this.mapTableOffset + 1);
    }
    if (tableRef == 0)
      return EMPTY_CURSOR;

    final int length = heap.getArrayLength(tableRef, 0);
    if (length == 0)
      return EMPTY_CURSOR;

    return new ArrayCursor() {
      int index = length;
      int value;

      @Override
      public boolean moveNext() {
        while (true) {
          index--;
          if (index < 0)
            return false;

          final int bin = heap.getRef(tableRef, 1 + index);
          if (bin != 0) {
            final int classId = heap.getClassId(bin);
            // a forwarding node ends the walk
            if (classId == forwardingClassId)
              return false;
            // For a tree bin, the entries are reached through its first-node field. A tree bin
            // whose first node is 0 is skipped, and the scan goes on to the next lower slot.
            if (classId == treeBinClassId) {
              // Without the first-node offset a tree bin can't be read, so the whole walk stops.
              if (treeBinFirstOffset < 0)
                return false;
              value = heap.getRef(bin, 1 + treeBinFirstOffset);
              if (value > 0)
                return true;
            } else {
              value = bin;
              return true;
            }
          }
        }
      }

      @Override
      public int current() {
        return value;
      }
    };
  }
}
