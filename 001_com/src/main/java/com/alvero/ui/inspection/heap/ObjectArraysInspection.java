package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

/**
 * Finds object arrays whose elements are all boxed values of one wrapper class, such as an Integer[] or an Object[] of Longs.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class ObjectArraysInspection extends ClassMatchInspection {
  private static final String NAME = "Object arrays of boxed values";

  public ObjectArraysInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "object-arrays-of-wrappers", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find object arrays all of whose elements are boxed values of one primitive type.\n" +
      "Problem: memory waste, every element is a separate object plus a reference to it.\n" +
      "Possible solution: use an array of the primitive type instead.";
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // Only object arrays go on, since primitive arrays hold no references to wrappers.
    if (!heap.isArray(object) || heap.isPrimitiveArray(object)) {
      return false;
    }
    // 0 means "no class seen yet", so this relies on real class ids never being 0.
    int elementClass = 0;
    for (int i = 0, length = heap.getArrayLength(object); i < length; i++) {
      int element = heap.getArrayElement(object, i);
      // Null elements neither match nor break the match.
      if (element == 0) {
        continue;
      }
      if (!BoxedPrimitivesInspection.BOXED_TYPES.contains(classNameOf(heap, element))) {
        return false;
      }
      int classId = heap.getClassId(element);
      // All non-null elements must share one class. An Integer[] holding 3 and 7 matches; an
      // Object[] holding an Integer and a Long does not.
      if (elementClass != 0 && elementClass != classId) {
        return false;
      }
      elementClass = classId;
    }
    // An array with no element at all is not reported.
    return elementClass != 0;
  }
}
