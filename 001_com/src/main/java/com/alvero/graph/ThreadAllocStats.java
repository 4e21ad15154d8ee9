/*
 * Sums each allocation info record's object count and size onto its frame and every ancestor
 * frame, both overall and per thread id. accumulate resets the totals and hands the summing to a
 * listener on the table. For each record's column, that listener reads the thread id from
 * getObjectTag and the start frame from getObjectSize.
 */
package com.alvero.graph;

import app.hash.IntMap;
import app.hash.ValueArray;
import com.alvero.util2.SparseCounter;

import org.jetbrains.annotations.NotNull;

public final class ThreadAllocStats {
  @NotNull
  public final ValueArray totalCount = new ValueArray();
  @NotNull
  public final ValueArray totalSize = new ValueArray();

  @NotNull
  public final IntMap<SparseCounter> countByThread = new IntMap<>();
  @NotNull
  public final IntMap<SparseCounter> sizeByThread = new IntMap<>();

  @NotNull
  public static SparseCounter getOrCreate(@NotNull IntMap<SparseCounter> map, int id, int id2) {
    SparseCounter value = map.get(id);
    if (value == null) {
      value = new SparseCounter(id2);
      map.put(id, value);
    }
    return value;
  }

  public void fireLoaded(@NotNull SnapshotData mem) { accumulate(mem); }

  public void accumulate(@NotNull SnapshotData mem) {
    AllocInfoTable ait = mem.getAllocInfoTable();
    // A table without records leaves the totals as they were.
    if (!ait.hasRecords()) return;
    FrameTable nodes = mem.getGraph();

    int size = mem.getNodeCount();
    totalCount.fill(0, size, 0);
    totalSize.fill(0, size, 0);

    ait.addListener((column, memorySpan) -> {
      int threadId = mem.getObjectTag(column);

      SparseCounter threadCount = getOrCreate(countByThread, threadId, size);
      SparseCounter threadSize = getOrCreate(sizeByThread, threadId, size);

      {
        int tfi = mem.getObjectSize(column);
        long count = ((MemorySpan) memorySpan).start;
        long spaceSize = ((MemorySpan) memorySpan).mySize;
        // For example, a record with count 2 and size 64 at frame 5, whose parent is 1 and whose
        // chain then ends, adds 2 and 64 to frames 5 and 1.
        for (int frame = tfi; frame != -1; frame = nodes.parentFrameOf(frame)) {
          threadCount.add(frame, count);
          threadSize.add(frame, spaceSize);

          totalCount.add(frame, count);
          totalSize.add(frame, spaceSize);
        }
      }
    });
  }
}
