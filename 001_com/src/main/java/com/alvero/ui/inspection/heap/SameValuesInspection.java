package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

import app.hash.IntList;

/**
 * Finds objects of which two or more reference fields refer to one and the same object.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class SameValuesInspection extends ClassMatchInspection {
  private static final String NAME = "Same object in several fields";

  public SameValuesInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "same-values-in-fields", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find objects in which several reference fields refer to the same object.\n" +
      "Problem: possible memory waste, the fields may duplicate each other.\n" +
      "Possible solution: keep one field and derive the others, or remove the redundant fields.";
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // Arrays are skipped because their slots are elements, not fields.
    if (heap.isArray(object)) {
      return false;
    }
    // Each object gets a fresh list, searched linearly against every earlier non-null field.
    IntList targets = new IntList();
    // Slot 0 is the reference to the class, so the object's own fields are slots 1 to getRefCount - 1.
    for (int field = 1, count = heap.getRefCount(object); field < count; field++) {
      int target = heap.getReference(object, field);
      if (target == 0) {
        continue;
      }
      for (int i = 0; i < targets.size(); i++) {
        // Example: if fields a and c both refer to the same object, the match happens at c. Null
        // fields never count.
        if (targets.get(i) == target) {
          return true;
        }
      }
      targets.add(target);
    }
    return false;
  }
}
