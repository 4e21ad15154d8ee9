/*
 * Builds an object count metric and a shallow size metric for a heap snapshot, both indexed by
 * call frame and optionally split by allocating thread. For a full snapshot or a whole part the
 * totals are taken ready-made from the snapshot's sink table. For any other selection they are
 * computed by walking the marked objects. Both metrics then read from the arrays and maps chosen
 * here.
 */
package com.alvero.alloc;

import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.graph.AllocStats;
import com.alvero.graph.Metric;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadAllocStats;
import com.alvero.graph.Database;
import com.alvero.graph.FrameTable;

import app.hash.IntMap;
import app.hash.ValueArray;
import com.alvero.util2.SparseCounter;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to object count and size metrics built on memory snapshot allocation info
 */
public final class AllocationMetrics {
  @NotNull
  public final HeapMarker snapshot;
  @NotNull
  public final ObjectCountMetric objectCounts;
  @NotNull
  public final ObjectSizeMetric objectSizes;

  public AllocationMetrics(@NotNull Database profile, @NotNull HeapMarker snapshot, boolean separateThreads) {
    this.snapshot = snapshot;

    SnapshotData snapInfo = snapshot.getMemPart().getSnapshotInfo();

    int nodeCount = snapInfo.getObjectCount();

    ValueArray objectCount = null;
    ValueArray objectSize = null;
    IntMap<SparseCounter> perThreadCount = null;
    IntMap<SparseCounter> perThreadSize = null;

    // Full snapshots use the all-object totals and whole parts use the strong-only variants; in
    // both branches the per-thread maps come from the table whatever separateThreads says.
    if (snapshot.isFull()) {
      AllocStats stats = snapInfo.getSinkTable();

      objectCount = stats.objectCount;
      objectSize = stats.totalSize;

      perThreadCount = stats.perThreadCount;
      perThreadSize = stats.perThreadSize;
    } else if (snapshot.isWholePart()) {
      AllocStats stats = snapInfo.getSinkTable();

      objectCount = stats.strongObjectCount;
      objectSize = stats.strongSize;

      perThreadCount = stats.perThreadStrongCount;
      perThreadSize = stats.perThreadStrongSize;
    } else {
      objectCount = new ValueArray(nodeCount);
      objectSize = new ValueArray(nodeCount);

      perThreadCount = new IntMap<SparseCounter>();
      perThreadSize = new IntMap<SparseCounter>();

      // Zeroed first, because fillValues only adds to slots.
      objectCount.fill(0, nodeCount, 0);
      objectSize.fill(0, nodeCount, 0);
      fillValues(separateThreads, snapshot, objectCount, objectSize, perThreadCount, perThreadSize);
    }

    this.objectCounts = new ObjectCountMetric(profile, objectCount, perThreadCount);
    this.objectSizes = new ObjectSizeMetric(profile, objectSize, perThreadSize);
  }

  private static void fillValues(boolean separateThreads, @NotNull HeapMarker snapshot, @NotNull ValueArray objects,
                                 @NotNull ValueArray size, @NotNull IntMap<SparseCounter> perThreadCount, @NotNull IntMap<SparseCounter> perThreadSize) {
    HeapSnapshot part = snapshot.getMemPart();
    SnapshotData snapInfo = part.getSnapshotInfo();
    FrameTable frames = snapInfo.getReferenceTable();
    int intCapacity = snapInfo.getObjectCount();
    BitMarkerIterator iter = snapshot.iterator();
    while (iter.next()) {
      int nodeIndex = iter.current();

      // objects without a recorded allocating thread are skipped
      int allocatorThreadIndex = part.getAllocatorThread(nodeIndex);
      if (allocatorThreadIndex == 0) {
        continue;
      }

      // Per-thread counters are looked up once per object, before the frame walk, so every frame
      // in its chain updates the same pair; when separateThreads is false they stay null and the
      // maps stay empty.
      SparseCounter perThreadObjects = null;
      if (separateThreads) {
        perThreadObjects = ThreadAllocStats.getOrCreate(perThreadCount, allocatorThreadIndex, intCapacity);
      }
      SparseCounter threadSizes = null;
      if (separateThreads) {
        threadSizes = ThreadAllocStats.getOrCreate(perThreadSize, allocatorThreadIndex, intCapacity);
      }

      long shallowSize = part.getShallowSize(nodeIndex);

      // the object is counted in its allocating frame and in every caller frame above it
      int frameIndex = part.getAllocatorFrameResolved(nodeIndex);
      // -1 ends the chain. For example, a 24-byte object allocated in frame 7, whose parent is 3
      // and whose parent is -1, adds 1 to objects[7] and objects[3] and 24 to size[7] and size[3].
      while (frameIndex != -1) {
        objects.increment(frameIndex);
        size.add(frameIndex, shallowSize);

        // Guarded by the same flag as the lookups above, so both counters are non-null here.
        if (separateThreads) {
          perThreadObjects.increment(frameIndex);
          threadSizes.add(frameIndex, shallowSize);
        }

        frameIndex = frames.parentFrameOf(frameIndex);
      }
    }
  }

  public Metric[] getMetrics() {
    return new Metric[]{objectCounts, objectSizes};
  }

  public Metric[] getReversedMetrics() {
    // Same two metrics, with size first.
    return new Metric[]{objectSizes, objectCounts};
  }

  public Metric[] getMetricsWithOwn() {
    // Appends the own-only variants after the totals; each call builds new own-metric instances.
    return new Metric[]{objectCounts, objectSizes, objectCounts.toOwnMetric(), objectSizes.toOwnMetric()};
  }
}
