package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Finds wrapper objects (Integer, Long, ...) holding a value that an earlier wrapper of the same class already holds.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class PrimitiveWrappersInspection extends ClassMatchInspection {
  private static final String NAME = "Duplicate primitive wrappers";

  /** The values met so far, per wrapper class id. */
  private final HashMap<Integer, HashSet<Long>> seenValues = new HashMap<>();

  public PrimitiveWrappersInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "duplicate-primitive-wrappers", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find primitive wrapper objects with the same value, e.g. several java.lang.Integer objects holding 0.\n" +
      "Problem: memory waste, every copy but one is redundant.\n" +
      "Possible solution: use the valueOf() caches or a cache of your own, or store primitive values.";
  }

  @Override
  protected void startScan(@NotNull Heap heap) {
    // Clearing at each scan start stops values from an earlier scan from turning first wrappers
    // into findings.
    seenValues.clear();
  }

  /** Every wrapper but the first of each class and value is a finding. */
  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    if (!BoxedPrimitivesInspection.BOXED_TYPES.contains(classNameOf(heap, object))) {
      return false;
    }
    // The wrapped value is the object's only field.
    long value = heap.getFieldValue(object, 0);
    // add returns false for a value already seen. So the first Integer 0 is not a finding, but
    // each later Integer 0 is. Sets are kept per class, so Integer 1 and Long 1 never collide.
    // Which wrapper counts as first depends on the order of the scan.
    return !seenValues.computeIfAbsent(heap.getClassId(object), classId -> new HashSet<>()).add(value);
  }
}
