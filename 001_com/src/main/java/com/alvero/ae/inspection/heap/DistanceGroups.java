/*
 * For each object selected by the marker, measures how many reference hops separate it from the
 * heap's starting objects, using a level-by-level breadth-first walk. It then groups the measured
 * objects by distance and class into DeepestObjectEntry rows. The constructor runs three phases,
 * reported as progress ranges 0 to 89, 90 to 95 and 96 to 99: the walk fills an index-to-distance
 * map, grouping builds per-key index lists, and the last phase turns each list into a row.
 * Selected objects the walk never reaches get no row, and those still unreached at the depth limit
 * get the limit as their distance.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntList;

import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;
import com.alvero.ae.inspection.heap.DeepestObjectsInspection.DeepestObjectEntry;
import com.alvero.ae.inspection.heap.Inspection.InspectionResult;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.support.IntToLongMap;
import com.alvero.support.Utils;

import java.util.HashMap;
import java.util.Map;

final class DistanceGroups implements FindingsProvider {
  private final InspectionResult[] objects;

  public DistanceGroups(@NotNull MemPartMarker marker, int maxCount, int limit, @NotNull IconSet settings) {
    AnalysisProgress progress = AnalysisProgress.getInstance();
    // maxCount only sets the map's initial size here.
    IntToLongMap distMap = new IntToLongMap(maxCount);
    Heap heap = marker.getMemPart();
    progress.startRange(0, 89);
    try {
      // The intersection is applied to the copy rather than to marker, and drops selected indices
      // that are not among the heap's objects.
      MemPartMarker contains = marker.copy();
      contains.intersect(heap.getAllObjects());
      // Number of target objects; found targets are counted against it.
      int cardinality = contains.getCardinality();

      int containsFoundCount = 0;
      // Visited objects are never queued again, so each object keeps the distance of the first
      // level that reaches it, which is the shortest.
      MemPartMarker visited = heap.newMarker();
      int visitedCount = 0;
      // last holds the current level and state collects the next; the two lists swap after each
      // level so their storage is reused.
      IntList last = new IntList();
      IntList state = new IntList();

      // Every index from getObjectIndices forms level 0, and selected ones among them get distance
      // 0.
      for (int index : heap.getObjectIndices()) {
        last.add(index);
        visited.mark(index);
        visitedCount++;
        if (contains.get(index)) {
          distMap.put(index, 0);
          containsFoundCount++;
        }
      }
      // If every target already sits at level 0, no walk is needed.
      if (containsFoundCount < cardinality) {
        int delta = 1;
        outer: while (true) {
          // With limit 3, levels 1 and 2 are expanded, then at delta 3 every still-unvisited
          // target gets distance 3.
          if (delta >= limit) {
            // depth limit reached: remaining objects get the limit as distance
            BitIterator iterator = contains.iterator();
            while (iterator.advance()) {
              int index = iterator.current();
              if (!visited.get(index)) {
                distMap.put(index, delta);
                visitedCount++;
                progress.update(visitedCount, visited.getCapacity());
              }
            }
            break;
          }
          state.clear();
          for (int i = 0, max = last.size(); i < max; i++) {
            int objectIndex = last.get(i);
            int count = heap.getReferenceCount(objectIndex);
            for (int j = 0; j < count; j++) {
              int index = heap.getReference(objectIndex, j);
              // A reference value of 0 is treated as no object; an already visited object was
              // reached at a smaller or equal distance.
              if (index == 0 || visited.get(index)) continue;
              state.add(index);
              visited.mark(index);
              visitedCount++;
              progress.update(visitedCount, visited.getCapacity());
              if (contains.get(index)) {
                distMap.put(index, delta);
                if (++containsFoundCount == 0) break outer; // int overflow, abandon
              }
            }
          }
          // A level that adds no new object ends the walk; targets not reached by then get no
          // entry.
          if (state.isEmpty()) break;
          IntList t = last;
          last = state;
          state = t;
          delta++;
        }
      }
    } finally {
      // endRange sits in finally so the range closes even if the walk throws.
      progress.endRange();
    }
    progress.startRange(90, 95);
    HashMap<DistanceKey, IntList> groups = new HashMap<>();
    try {
      for (IntToLongMap.Entry entry : distMap) {
        int index = entry.index;
        int classId = heap.getClassId(index);
        // Distances are int deltas stored as long, so the cast back loses nothing.
        DistanceKey key = new DistanceKey((int)entry.value, classId);
        CollectionUtils.listFor(groups, key).add(index);
      }
    } finally {
      progress.endRange();
    }

    progress.startRange(96, 99);
    try {
      InspectionResult[] resultArray = new InspectionResult[groups.size()];
      // The field and resultArray are the same array, so filling resultArray fills the results;
      // the loop's local objects shadows the field.
      objects = resultArray;
      int i = 0;
      for (Map.Entry<DistanceKey, IntList> entry : groups.entrySet()) {
        progress.update(i, groups.size());
        int[] objects = entry.getValue().toArray();
        DistanceKey key = entry.getKey();
        ClassMetadata clazz = heap.getClassById(key.classId);
        // The walk itself assigns at most limit - 1, so atLimit is true only for targets filled in
        // at the depth limit.
        resultArray[i++] = new DeepestObjectEntry(clazz.getOwner().getClassName(), objects, key.distance,
                                                  key.distance >= limit, settings);
      }
    } finally {
      progress.endRange();
    }
  }

  @Override
  public InspectionResult[] getResults() {
    return objects;
  }

  /**
   * Group key of distance and class id; equals and hashCode both use the two fields.
   */
  private static final class DistanceKey {
    final int distance;
    final int classId;

    public DistanceKey(int distance, int classId) {
      this.distance = distance;
      this.classId = classId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof DistanceKey)) return false;
      final DistanceKey that = (DistanceKey)o;
      return this.classId == that.classId && this.distance == that.distance;
    }

    @Override
    public int hashCode() {
      return Utils.combineHash(distance, classId);
    }
  }
}
