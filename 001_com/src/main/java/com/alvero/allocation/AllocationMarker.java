/*
 * Selects heap objects by their allocation data and totals those allocations along the frame
 * chain. markMatchingNodes scans the object ids and marks, in a MemPartMarker, the objects that
 * have a recorded thread and pass the optional class, frame and thread filters. accumulateStats
 * then walks a marker and adds each object's count and shallow size to its allocation frame and to
 * every ancestor frame. It writes the results into the arrays and per-thread tables of an
 * AllocationTotals.
 */
package com.alvero.allocation;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.config.ClassName;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.AllocationTotals;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.util.LongTable;

public final class AllocationMarker {
  public static void markMatchingNodes(
    @NotNull Heap memPart,
    @Nullable2 ClassName typeName,
    @Nullable2 ThreadInfo thread,
    @Nullable2 PooledMarker frameMarker,
    MemPartMarker output) {
    // Ids run from 1 to capacity - 1, so id 0 is never examined.
    int objCount = memPart.getObjectTable().getCapacity();
    for (int objId = 1; objId < objCount; objId++) {
      int objThread = memPart.getThreadId(objId);
      // A null filter accepts every object. Thread id 0 means no allocation was recorded, so such
      // objects are never marked.
      if (objThread != 0 && (typeName == null || typeName.equals(memPart.getObject(objId).getType().getClassName()))
          && (frameMarker == null || frameMarker.get(memPart.getFrameId(objId)))
          && (thread == null || thread.id == objThread)) {
        output.mark(objId);
      }
    }
  }


  /**
   * Sets values of {@link AllocationTotals#objectCounts} and {@link AllocationTotals#objectSizes},
   * and if {@code buildTables} is {@code true}
   * --- also of {@link AllocationTotals#countTables} and {@link AllocationTotals#sizeTables}.
   */
  public static void accumulateStats(
    @NotNull MemPartMarker marker,
    boolean buildTables,
    @NotNull AllocationTotals output) {
    Heap memPart = marker.getMemPart();
    ProfileData data = memPart.getProfileData();
    FrameTable frameTable = data.getFrameTable();

    final int frameCount = data.getFrameCount();

    LongArray objectCounts = output.objectCounts;
    LongArray objectSizes = output.objectSizes;
    IntObjectMap<LongTable> countTables = output.countTables;
    IntObjectMap<LongTable> sizeTables = output.sizeTables;

    // Only the flat arrays are reset here, for frames 0 to frameCount - 1. The per-thread tables
    // are not cleared by this method.
    objectCounts.fill(0, frameCount, 0L);
    objectSizes.fill(0, frameCount, 0L);

    for (BitIterator it = marker.iterator(); it.advance(); ) {
      int objId = it.current();

      int thread = memPart.getThreadId(objId);
      // Objects without a thread are skipped.
      if (thread == 0) {
        continue;
      }

      // Tables are fetched or created only when buildTables is set, and only for threads that own
      // marked objects; otherwise both stay null and are not touched below.
      LongTable countTable = buildTables ? AllocationTotals.getOrCreateTable(countTables, thread) : null;
      LongTable sizeTable = buildTables ? AllocationTotals.getOrCreateTable(sizeTables, thread) : null;

      long size = memPart.getShallowSize(objId);
      // Walk from the allocation frame up through its parent frames; -1 ends the chain.
      int frameId = memPart.getFrameId(objId);
      // Totals are inclusive. Take an object of 24 bytes allocated in frame 5, whose parent is
      // frame 2, whose parent is -1: frames 5 and 2 each gain 1 object and 24 bytes.
      while (frameId != -1) {
        objectCounts.increment(frameId);
        objectSizes.add(frameId, size);

        if (buildTables) {
          countTable.increment(frameId);
          sizeTable.add(frameId, size);
        }

        frameId = frameTable.parentFrame(frameId);
      }
    }
  }
}
