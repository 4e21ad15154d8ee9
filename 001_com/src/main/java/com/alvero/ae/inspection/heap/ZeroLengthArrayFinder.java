package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;
import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds zero-length arrays with the same component type.
 *
 */
final class ZeroLengthArrayFinder implements FindingsProvider {
  private final Inspection.InspectionResult[] groups;

  public ZeroLengthArrayFinder(@NotNull MemPartMarker marker, int minWaste, @NotNull IconSet iconSet) {
    if(marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if(iconSet == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    Heap memPart = marker.getMemPart();

    // find zero-length arrays

    IntObjectMap<IntList> zero = new IntObjectMap<>(1000, 1f);

    // Iterates only over objects in the marked part of the heap.
    for(AnalysisProgress.SetBitIterator ii = AnalysisProgress.getInstance().iterate(marker); ii.hasNext(); ) {
      int array = ii.next();

      if(!memPart.isArray(array)) {
        continue;
      }

      // The empty-length check is done by hasEmptyElement; arrays with elements are skipped.
      if(!hasEmptyElement(memPart, array)) {
        continue;
      }

      // Groups arrays by their class id, so each group holds arrays of one array type.
      CollectionUtils.getOrCreateList(zero, memPart.getClassId(array), 2).add(array);
    }

    // collect groups whose waste reaches the minimum

    List<Inspection.InspectionResult> groups = new ArrayList<>();

    zero.forEachEntry((componentId, objectList) -> {
      int[] objects = objectList.toArray();

      // One copy must be kept, so waste counts all the others. Example: 5 arrays of 16 bytes give
      // 16 * 4 = 64 bytes. Uses the first array's size for all.
      final long waste = memPart.getShallowSize(objects[0]) * (objects.length - 1);
      // Groups below the minimum waste are dropped, so a single array (waste 0) shows only when
      // the minimum is 0 or less.
      if(waste >= minWaste) {
        groups.add(new ZeroLengthArrayInspection.ZeroLengthArrayGroup(memPart.getClassInfo(componentId).getType().getClassName(), objects, waste, iconSet));
      }

      // Returning true keeps the traversal going over all groups.
      return true;
    });

    this.groups = Inspection.InspectionResult.toArray(groups);
  }

  private static boolean hasEmptyElement(Heap heap, int array) {
    // A heap dump holds each array as one bucket of elements: the array is empty when that bucket's length is 0.
    return heap.getArrayLength(array, 0) == 0;
  }

  @Override
  public Inspection.InspectionResult[] getGroups() {
    return groups;
  }
}
