/*
 * Collects marked arrays that pass hasNullReference into buckets keyed by class id. Each bucket
 * whose estimated waste reaches min becomes a group. Waste counts all arrays but one as redundant:
 * the first array's shallow size times (count − 1).
 */
package com.alvero.ak.httpsession;

import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntMapVisitor;
import com.alvero.support.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ZeroLengthArrayFinder implements ResultProvider {
  private final ResultGroup[] groups;

  public ZeroLengthArrayFinder(@NotNull HeapMarker marked, int min, @NotNull IconSet icons) {
    final HeapSnapshot mi = marked.getMemPart();
    // Buckets are keyed by class id and hold object ids.
    IntMap<IntBuffer> zeroLengthArrays = new IntMap<>(1000, 1.0f);
    for (ProgressModel.ProgressCounter s = ProgressModel.getCurrent().createCounter(marked); s.advance(); ) {
      int objectId = s.getCount();
      if (!mi.isArray(objectId) || !hasNullReference(mi, objectId)) continue;
      CollectionUtils.getOrCreateEntryAt(zeroLengthArrays, mi.getClassId(objectId), 2).add(objectId);
    }

    final List<ResultGroup> groups = new ArrayList<>();
    zeroLengthArrays.forEach(new IntMapVisitor<IntBuffer>() {
      @Override public boolean execute(int classId, IntBuffer list) {
        int[] objects = list.toArray();
        // Example: five arrays of 16 bytes give 16 × 4 = 64. A single array gives 0, which passes
        // only when min is 0 or less.
        long waste = mi.getShallowSize(objects[0]) * (objects.length - 1);
        if (waste >= min) {
          groups.add(new ZeroLengthArrayInspection.ZeroLengthArrayGroup(mi.getClassInfo(classId).getClassRef().toClassRef(), objects, waste, icons));
        }
        return true;
      }
    });

    this.groups = ResultGroup.toArray(groups);
  }

  /**
   * True when getArrayLength reports 0 for any k below getFirstReferenceIndex; false when that
   * index is 0 or less.
   */
  private static boolean hasNullReference(HeapSnapshot mi, int objectId) {
    int offset = mi.getFirstReferenceIndex(objectId);
    for (int k = 0; k < offset; k++)
      if (mi.getArrayLength(objectId, k) == 0)
        return true;

    return false;
  }

  @Override
  public ResultGroup[] getResults() {
    return groups;
  }
}
