/*
 * Measures, for each reachable object in the start marker, the number of reference steps from the
 * nearest GC root. It then groups the objects by distance and class into DeepestObjectGroup rows.
 * The first phase is a breadth-first walk: roots get distance 0, and each round expands the
 * current frontier to references not yet visited, ending when a round finds nothing new or the
 * depth limit is hit. Progress is reported in three sub-ranges (0-89 walk, 90-95 grouping, 96-99
 * row building), each closed in a finally block.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.DepthTable;
import com.alvero.util2.MathUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class DistanceGroups implements ResultProvider {
  private final BaseInspection.ResultGroup[] groups;

  public DistanceGroups(@NotNull HeapMarker startFrom, int limit, int maxDistance, @NotNull IconSet icons) {
    ProgressModel progress = ProgressModel.getCurrent();
    // Constructed with limit, the maximum object count option, and filled with object id and
    // distance pairs by the walk.
    DepthTable distances = new DepthTable(limit);
    HeapSnapshot snapshot = startFrom.getMemPart();

    progress.pushRange(0, 89);
    try {
      HeapMarker objects = startFrom.copy();
      // Unreachable objects are dropped here, since a walk from the roots could never reach them.
      objects.intersect(snapshot.getReachableSet());

      int objectCount = objects.size();
      int n = 0;
      // Marks every object already placed on a frontier, so each object is expanded at most once
      // even when many paths lead to it.
      HeapMarker visitedSet = snapshot.newMarkSet();
      int visitedCount = 0;
      IntBuffer visitMe = new IntBuffer();
      IntBuffer scratchBuffer = new IntBuffer();

      DeepCollector:
      {
        for (int id : snapshot.getSortedRootIds()) {
          visitMe.add(id);
          visitedSet.mark(id);
          ++visitedCount;

          if (objects.isMarked(id)) {
            distances.put(id, 0);
            ++n;
          }
        }

        // If every target object is itself a root, all distances are 0 and the walk is skipped.
        if (n < objectCount) {
          for (int distance = 1; ; ++distance) {
            // Worked case: with maxDistance 3, rounds 1 and 2 run normally. At distance 3, every
            // target still unvisited gets distance 3 and later shows as ">= 3". With maxDistance
            // 1, no round runs and every non-root target gets 1.
            if (distance >= maxDistance) {
              // Depth limit reached: objects not visited so far get the current distance.
              for (BitMarkerIterator it = objects.iterator(); it.next(); ) {
                int objectId = it.current();
                if (!visitedSet.isMarked(objectId)) {
                  distances.put(objectId, distance);
                  ++visitedCount;
                  progress.setProgress(visitedCount, visitedSet.getCapacity());
                }
              }
              break DeepCollector;
            }

            scratchBuffer.clear();
            for (int i = 0, limitI = visitMe.size(); i < limitI; ++i) {
              int id = visitMe.get(i);
              for (int k = 0, refCount = snapshot.getRefCount(id); k < refCount; ++k) {
                int refId = snapshot.getRef(id, k);
                // Reference 0 means no reference and is skipped. Marking here rather than on
                // expansion keeps an object from being queued twice within one round.
                if (refId != 0 && !visitedSet.isMarked(refId)) {
                  scratchBuffer.add(refId);
                  visitedSet.mark(refId);
                  ++visitedCount;
                  progress.setProgress(visitedCount, visitedSet.getCapacity());
                  if (objects.isMarked(refId)) {
                    distances.put(refId, distance);
                    if (++n == 0)
                      break DeepCollector;
                  }
                }
              }
            }
            // An empty new frontier means everything reachable has been visited.
            if (scratchBuffer.isEmpty())
              break;

            // Swapping reuses the two buffers instead of allocating new ones each round; the old
            // frontier is cleared at the start of the next round.
            IntBuffer t = visitMe;
            visitMe = scratchBuffer;
            scratchBuffer = t;
          }
        }
      }
    }
    finally {
      progress.popRange();
    }

    progress.pushRange(90, 95);
    HashMap<DistanceKey, IntBuffer> map = new HashMap<DistanceKey, IntBuffer>();
    try {
      for (DepthTable.Entry e : distances) {
        int objectId = e.index;
        // Depth is narrowed to int for the key. Objects at the same distance and of the same class
        // share one id buffer.
        CollectionUtils.getOrCreateEntryDefault(map, new DistanceKey((int) e.depth, snapshot.getClassId(objectId))).add(objectId);
      }
    }
    finally {
      progress.popRange();
    }

    progress.pushRange(96, 99);
    try {
      groups = new BaseInspection.ResultGroup[map.size()];
      int i = 0;
      for (Map.Entry<DistanceKey, IntBuffer> e: map.entrySet()) {
        progress.setProgress(i, map.size());
        int[] arroids = e.getValue().toArray();
        DistanceKey key = e.getKey();
        groups[i++] = new DeepestObjectsInspection.DeepestObjectGroup(snapshot.getClassInfo(key.classId).getClassRef().toClassRef(), arroids, key.depth,
                                                                      key.depth >= maxDistance, icons);
      }
    }
    finally {
      progress.popRange();
    }
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return groups;
  }

  /**
   * Grouping key: two keys are equal when both depth and class id match, and the hash combines the
   * same two fields.
   */
  private static final class DistanceKey {
    final int depth;
    final int classId;

    public DistanceKey(int depth, int classId) {
      this.depth = depth;
      this.classId = classId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof DistanceKey)) return false;

      DistanceKey that = (DistanceKey) o;

      if (classId != that.classId) return false;
      if (depth != that.depth) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return MathUtils.hash(depth, classId);
    }
  }
}
