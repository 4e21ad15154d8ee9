/*
 * Makes one pass over every heap object index and keeps the objects found in the snapshot's
 * reverseRefIndexArrays set. It groups them by class id and turns each group into an ArrayEntry;
 * getResults then returns that fixed array.
 */
package com.alvero.ak.httpsession;

import app.hash.IntBuffer;
import app.hash.IntMap;
import app.hash.IntObjectProcedure;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressModel;
import com.alvero.support.CollectionUtils;

import org.jetbrains.annotations.NotNull;

final class NonZeroArrayCollector implements ResultProvider {
  private final BaseInspection.ResultGroup[] nonZeroBasedArrays;

  public NonZeroArrayCollector(@NotNull HeapMarker heapMarker, @NotNull IconSet iconSet) {
    HeapSnapshot memPart = heapMarker.getMemPart();

    IntMap<IntBuffer> nonZeroBasedArraysClassIdMap = new IntMap<>(100, 1);

    ProgressModel.ProgressCounter progress = ProgressModel.getCurrent().createCounter(heapMarker);

    while (progress.advance()) {
      int idx = progress.getCount();
      // Membership in that set is the only filter; no type or length check happens here.
      if (!memPart.reverseRefIndexArrays.contains(idx)) {
        continue;
      }

      IntBuffer ids = CollectionUtils.getOrCreateEntryAt(nonZeroBasedArraysClassIdMap, memPart.getClassId(idx), 2);
      ids.add(idx);
    }

    // One slot per class, filled in map iteration order by the position counter; an empty map
    // yields an empty array.
    nonZeroBasedArrays = new BaseInspection.ResultGroup[nonZeroBasedArraysClassIdMap.size()];
    nonZeroBasedArraysClassIdMap.forEachEntry(new IntObjectProcedure<IntBuffer>() {
      int position;

      @Override
      public boolean execute(int classId, IntBuffer value) {
        int[] references = value.toArray();
        nonZeroBasedArrays[position++] =
            new NonZeroBasedArraysInspection.ArrayEntry(
                memPart.getClassInfo(classId).getTypeInfo().toClassRef(), references, iconSet);
        return true;
      }
    });
  }

  @Override
  public BaseInspection.ResultGroup[] getResults() {
    return nonZeroBasedArrays;
  }
}
