/*
 * Builds per-frame allocation totals for a heap snapshot taken in an allocation-recording mode.
 * accumulate walks every heap object and adjusts the snapshot's allocation info table. It also
 * adds each object's count and size to its allocator frame and every ancestor frame, both globally
 * and per allocating thread, with separate totals for strongly reachable objects. It then lets
 * ThreadAllocStats rebuild its totals from the adjusted table. getTotalCountAt, getTotalSizeAt and
 * getGarbageSize read those totals, while getObjectCountAt and getAllocatedSize read this class's
 * own arrays.
 */
package com.alvero.graph;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.ReachabilityLevel;
import app.hash.IntMap;
import app.hash.ValueArray;
import com.alvero.util2.Log;
import com.alvero.util2.SparseCounter;

import org.jetbrains.annotations.NotNull;

public final class AllocStats {
  //global tree stats
  @NotNull
  public final ValueArray objectCount = new ValueArray();
  @NotNull
  public final ValueArray totalSize = new ValueArray();
  @NotNull
  public final ValueArray strongObjectCount = new ValueArray();
  @NotNull
  public final ValueArray strongSize = new ValueArray();


  @NotNull
  public final IntMap<SparseCounter> perThreadCount = new IntMap<>();
  @NotNull
  public final IntMap<SparseCounter> perThreadSize = new IntMap<>();
  @NotNull
  public final IntMap<SparseCounter> perThreadStrongCount = new IntMap<>();
  @NotNull
  public final IntMap<SparseCounter> perThreadStrongSize = new IntMap<>();

  /**
   * Frames at or past the array size read as 0. This also covers snapshots for which accumulate
   * returned early and filled nothing.
   */
  public long getObjectCountAt(int treeFrame) {
    return treeFrame < objectCount.size() ? objectCount.get(treeFrame) : 0;
  }

  public long getTotalCountAt(int treeFrame) {
    return treeFrame < threadStats.totalCount.size() ? threadStats.totalCount.get(treeFrame) : 0;
  }


  public long getTotalSizeAt(int treeFrame) {
    return treeFrame < threadStats.totalSize.size() ? threadStats.totalSize.get(treeFrame) : 0;
  }


  @NotNull
  private final ThreadAllocStats threadStats = new ThreadAllocStats();

  /**
   * The table totals are taken after live objects were subtracted, so they hold the garbage.
   */
  public long getGarbageSize(int treeFrame) {
    return getTotalSizeAt(treeFrame);
  }

  /**
   * Size of the heap's objects recorded as allocated at the frame or below it.
   */
  public long getAllocatedSize(int treeFrame) {
    return treeFrame < totalSize.size() ? totalSize.get(treeFrame) : 0;
  }


  public void attach(@NotNull HeapSnapshot mem) { accumulate(mem); }

  public void accumulate(@NotNull HeapSnapshot mem) {
    SnapshotData sd = mem.getSnapshot();
    // In non-recording modes nothing is reset or adjusted, and the arrays keep whatever they held.
    if (!AllocationModes.isRecordingMode(sd.getAllocationProfilingMode())) return;

    FrameTable nodes = sd.getGraph();
    AllocInfoTable allocInfoTable = sd.getAllocInfoTable();
    int size = sd.getNodeCount();
    // Clears the first node-count slots so that a repeated call restarts the global sums.
    objectCount.fill(0, size, 0);
    totalSize.fill(0, size, 0);
    strongObjectCount.fill(0, size, 0);
    strongSize.fill(0, size, 0);

    // Index 0 is skipped, and objects whose allocator thread is 0 are counted nowhere.
    for (int obj = 1, max = mem.getObjects().getCapacity(); obj < max; obj++) {
      int thread = mem.getAllocatorThread(obj);
      if (thread == 0) continue;
      boolean strong = mem.getReachability(obj) == ReachabilityLevel.STRONG;
      long objectSize = mem.getShallowSize(obj);
      int tni = mem.getAllocatorThreadNode(obj);
      int tfi = sd.getCounterValue(thread, tni);


      // A tfi of -1 means no table column. The object still counts in the frame sums below.
      if (tfi != -1) {
        MemorySpan mi = (MemorySpan)allocInfoTable.findRecord(tfi);
        if (mi != null) {
          // A strongly reachable object is taken out of its record's count and size, so the table
          // keeps only the unreachable part. If that would go negative, the error is logged and
          // only the size is set to 0.
          if (strong) {
            if (mi.mySize >= objectSize && mi.start > 0) {
              mi.mySize -= objectSize;
              mi.start--;
            } else {
              Log.DEFAULT.error("AllocInfoTable: negative count or size (" + mi.mySize + " - " + objectSize + ") tfi=" +
                                         tfi + " thread=" + thread + " obj=" + obj + " of " + mem.getObjectClass(obj).getName());
              mi.mySize = 0;
            }
          } else {
            // Unreachable objects add their age to the span's age sum.
            mi.end += mem.getAge(obj);
          }
        }
      }

      // Per-thread counters are created on first use, sized to the node count.
      SparseCounter threadCount = ThreadAllocStats.getOrCreate(perThreadCount, thread, size);
      SparseCounter threadSize = ThreadAllocStats.getOrCreate(perThreadSize, thread, size);
      SparseCounter threadStrongCount = ThreadAllocStats.getOrCreate(perThreadStrongCount, thread, size);
      SparseCounter threadStrongSize = ThreadAllocStats.getOrCreate(perThreadStrongSize, thread, size);

      // Walks from the resolved allocator frame up through its parents, so each frame's sum
      // includes everything allocated below it. For example, a 24-byte object at frame 7, whose
      // parent is 3 and whose parent chain then ends, adds 1 and 24 to frames 7 and 3.
      for (int frame = mem.getAllocatorFrameResolved(obj); frame != -1; frame = nodes.parentFrameOf(frame)) {
        threadCount.increment(frame);
        threadSize.add(frame, objectSize);
        if (strong) {
          threadStrongCount.increment(frame);
          threadStrongSize.add(frame, objectSize);
        }

        objectCount.increment(frame);
        totalSize.add(frame, objectSize);
        if (strong) {
          strongObjectCount.increment(frame);
          strongSize.add(frame, objectSize);
        }
      }
    }

    // Runs after the table adjustments above, so the thread totals use the reduced counts and
    // sizes.
    threadStats.accumulate(sd);
  }

  @NotNull
  public ThreadAllocStats getThreadStats() {
    return threadStats;
  }

  // The allocation views read the table totals under these names.
  @NotNull
  public ThreadAllocStats getAllocStats() { return getThreadStats(); }

  @NotNull
  public ThreadAllocStats getAllocationStats() { return getThreadStats(); }

}
