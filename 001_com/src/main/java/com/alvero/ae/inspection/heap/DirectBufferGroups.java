/*
 * Finds direct byte buffers that have a capacity-aware layout and no attachment among the objects
 * selected by a marker, groups them by class id and sums each group's native capacity. The
 * constructor fills the result array once: a pass over the marker builds per-class index lists,
 * then a forEach over the map writes one DirectBufferEntry per class. nativeSize is also used by
 * the inspection's table to size single rows.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.codec.value.CapacityType;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;
import com.alvero.ae.inspection.heap.DirectBuffersInspection.DirectBufferEntry;
import com.alvero.ae.inspection.heap.Inspection.InspectionResult;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.MemPartMarker;

final class DirectBufferGroups implements FindingsProvider {
  private final InspectionResult[] objects;

  public DirectBufferGroups(@NotNull MemPartMarker marker, @NotNull IconSet settings) {
    Heap heap = marker.getMemPart();
    if (heap.getDatabase().isPhd()) {
      // the inspection is not available for portable heap dumps
      objects = InspectionResult.EMPTY;
      return;
    }

    // Keyed by class id; load factor 1 lets 1000 classes fit before the map resizes.
    IntObjectMap<IntList> buffers = new IntObjectMap<IntList>(1000, 1f);
    AnalysisProgress.ProgressIterator iterator = AnalysisProgress.getInstance().iterate(marker);
    while (iterator.advance()) {
      int index = iterator.current();
      if (isDirectBuffer(heap, index)) {
        int classId = heap.getClassId(index);
        IntList indices = buffers.get(classId);
        if (indices == null) {
          indices = new IntList(2);
          buffers.put(classId, indices);
        }
        indices.add(index);
      }
    }
    // Sized to the number of classes found, so each forEach visit fills exactly one slot.
    objects = new InspectionResult[buffers.size()];
    buffers.forEach(new IntObjectProcedure<IntList>() {
      // Write position in the result array, advanced once per visited class.
      int index = 0;
      @Override
      public boolean execute(int classId, IntList indices) {
        return visit(classId, indices);
      }

      public boolean visit(int classId, IntList indices) {
        // This local shadows the result field, hence the qualified DirectBufferGroups.this.objects
        // below.
        int[] objects = indices.toArray();
        long savings = 0L;
        for (int objectIndex : objects) {
          savings += nativeSize(heap, objectIndex);
        }
        ClassMetadata clazz = heap.getClassById(classId);
        DirectBufferGroups.this.objects[index++] = new DirectBufferEntry(clazz.getOwner().getClassName(), objects,
                                                                         savings, settings);
        return true;
      }
    });
  }

  /**
   * A buffer counts only if its class layout is a CapacityType, its descriptor starts with
   * java.nio.DirectByteBuffer and it has no attachment; the prefix test also accepts longer class
   * names that begin with that text.
   */
  private static boolean isDirectBuffer(@NotNull Heap heap, int index) {
    CapacityType nativeSizeObj = getNativeHandle(heap, index);
    if (nativeSizeObj != null) {
      ClassMetadata clazz = heap.getClassOf(index);
      String className = clazz.getDescriptor();
      if (className.startsWith("java.nio.DirectByteBuffer")) {
        return !nativeSizeObj.hasAttachment(heap, index);
      }
    }
    return false;
  }

  @Nullable2
  private static CapacityType getNativeHandle(@NotNull Heap heap, int index) {
    ClassMetadata clazz = heap.getClassOf(index);
    // Only a CapacityType layout can report native capacity; any other layout yields null.
    ValueFormatter layout = clazz.getArrayLayout();
    return layout instanceof CapacityType? (CapacityType)layout : null;
  }

  static long nativeSize(Heap h, int index) {
    CapacityType nativeSizeObj = getNativeHandle(h, index);
    // Objects without a capacity layout add 0 bytes to a group total.
    if (nativeSizeObj == null) return 0;
    return nativeSizeObj.readCapacity(h, index);
  }

  @Override
  public InspectionResult[] getResults() {
    return objects;
  }
}
