/*
 * Scans the objects selected by a marker and buckets arrays that are live, tracked and at least
 * itemCount long by class and a per-array value. Each bucket then becomes one result row with a
 * label and a byte estimate. All work happens in the constructor: one pass over the marker fills
 * the buckets, then one pass over the buckets builds the rows, so results are fixed once
 * construction ends.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntList;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.RichText;
import com.alvero.ui.TextStyle;
import com.alvero.annotations.NotNull;
import com.alvero.marker.MemPartMarker;
import com.alvero.ae.inspection.heap.Inspection.InspectionResult;
import com.alvero.roots.view.FormattedValue;
import com.alvero.support.LongHolder;
import com.alvero.support.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ArrayGroups implements FindingsProvider {
  private final InspectionResult[] results;

  public ArrayGroups(@NotNull Heap heap, @NotNull MemPartMarker marker, int itemCount, @NotNull IconSet settings) {
    // Load factor 1 lets the map hold 1000 keys before it resizes; GroupKey's equals and hashCode
    // decide which arrays share an IntList.
    Map<GroupKey, IntList> counts = new HashMap<>(1000, 1f);
    // A mutable holder is needed because the lambda below cannot assign a local variable.
    LongHolder firstItem = new LongHolder();
    AnalysisProgress.ProgressIterator iterator = AnalysisProgress.getInstance().iterate(marker);
    while (iterator.advance()) {
      int index = iterator.current();
      // With itemCount 10, an array of length 9 is skipped and one of length 10 is grouped.
      if (!heap.isLive(index) || heap.getLength(index) < itemCount || !heap.isTracked(index)) {
        continue;
      }

      int classId = heap.getClassId(index);
      GroupKey key;
      if (heap.isPrimitiveArray(index)) {
        // The holder is shared by all arrays, so this reset keeps the previous array's value out;
        // if the callback never runs, the key value stays 0.
        firstItem.set(0);
        // Visits the element range given by 0 and 1 and keeps the callback's first argument as the
        // key value.
        heap.forEachElement(index, (i, o) -> firstItem.set(i), 0, 1);
        key = new GroupKey(true, classId, firstItem.get());
      } else {
        // object arrays: group by whether reference 1 (element 0) is null
        int reference = heap.getReference(index, 1);
        // Folds the reference into 0 or 1, so object arrays of one class form at most two
        // groups.
        key = new GroupKey(false, classId, reference == 0 ? 0 : 1);
      }
      // Every qualifying array lands in exactly one list.
      counts.computeIfAbsent(key, k -> new IntList(2)).add(index);
    }

    List<InspectionResult> resultList = new ArrayList<>();
    for (Map.Entry<GroupKey, IntList> entry : counts.entrySet()) {
      GroupKey key = entry.getKey();
      IntList indices = entry.getValue();
      // Example: three int arrays of length 100 with 4-byte elements give 3 * 396 = 1188.
      long savings = 0L;
      for (int i = 0; i < indices.size(); i++) {
        savings += estimateGroupBytes(heap, indices.get(i));
      }
      ClassMetadata metadata = heap.getClassById(key.classId);
      RichText label = new RichText();
      label.render(settings.icon);
      label.addSpacer(DpiScale.SPACER);
      String className = metadata.getDescriptor();
      label.append(className);
      // Keys built with the flag true (the primitive-array branch) show the formatted key value,
      // keys with value 0 show null, and reference groups with value 1 get no suffix after the
      // class name.
      if (key.objectArray) {
        char type = metadata.getArrayElementType();
        label.addText(" with all elements = ", TextStyle.MUTED);
        label.append(FormattedValue.format(type, key.value, true));
      } else if (key.value == 0L) {
        label.addText(" with all elements = ", TextStyle.MUTED);
        label.append("null");
      }
      // Each row carries the group's array indices, the summed estimate and the owning class name.
      resultList.add(new ArraySameElementsInspection.ArrayWasteNode(label, indices.toArray(),savings, metadata.getOwner().getClassName()));
    }
    results = InspectionResult.fromList(resultList);
  }

  /**
   * Estimates the bytes taken by all but one element of an array, using the element type's size
   * for primitive arrays and the heap's reference size otherwise.
   */
  static long estimateGroupBytes(@NotNull Heap heap, int objectIndex) {
    int elementSize;
    if (heap.isPrimitiveArray(objectIndex)) {
      char type = heap.getClassOf(objectIndex).getArrayElementType();
      elementSize = heap.getPrimitiveSizes().sizeOf(type);
    } else {
      elementSize = heap.getReferenceSize();
    }
    // Subtracting 1L makes the product long, so it cannot overflow int; a reference array of
    // length 1000 with 8-byte references gives 999 * 8 = 7992.
    return (heap.getLength(objectIndex) - 1L) * elementSize;
  }

  @Override
  public InspectionResult[] getResults() {
    return results;
  }

  /**
   * Group key of array flag, class id and value; equals and hashCode use the same three fields, so
   * equal keys always hash alike.
   */
  private static final class GroupKey {
    final boolean objectArray;
    final int classId;
    final long value; // first element if objectArray is set, otherwise 0 if reference 1 is null and 1 if not

    private GroupKey(boolean objectArray, int classId, long value) {
      this.objectArray = objectArray;
      this.classId = classId;
      this.value = value;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      GroupKey groupKey = (GroupKey) o;
      if (classId != groupKey.classId) return false;
      if (objectArray != groupKey.objectArray) return false;
      return value == groupKey.value;
    }

    @Override
    public int hashCode() {
      return Utils.hashOfTriple(Boolean.hashCode(objectArray), classId, Long.hashCode(value));
    }
  }
}
