package com.alvero.ae.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

import java.util.HashMap;

/**
 * Finds serializable objects with a field that refers to a non-serializable object, so that field would have to be transient.
 * GUESS: no twin of this inspection stands; its check is read from its name and its group in
 * InspectionPanel2.
 */
public final class TransientFieldsInspection extends ClassMatchInspection {
  private static final String NAME = "Fields to make transient";

  /** Whether a class is serializable, per class id, so each class is looked up once per scan. */
  private final HashMap<Integer, Boolean> serializable = new HashMap<>();

  public TransientFieldsInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "transient-fields", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find serializable objects with fields referring to non-serializable objects.\n" +
      "Problem: serializing such an object fails with java.io.NotSerializableException unless the field is transient.\n" +
      "Possible solution: mark those fields transient, or make the referred classes serializable.";
  }

  @Override
  protected void startScan(@NotNull Heap heap) {
    serializable.clear();
  }

  private boolean isSerializable(@NotNull Heap heap, int object) {
    // Arrays are serializable when their elements are; their elements are checked on their own.
    return heap.isArray(object)
      || serializable.computeIfAbsent(heap.getClassId(object), classId -> isKindOf(heap, classId, "java.io.Serializable"));
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    if (heap.isArray(object) || !isSerializable(heap, object)) {
      return false;
    }
    // Field 0 is the reference to the class, so the object's own fields start at 1.
    for (int field = 1, count = heap.getFieldCount(object); field < count; field++) {
      int target = heap.getReference(object, field);
      if (target != 0 && !isSerializable(heap, target)) {
        return true;
      }
    }
    return false;
  }
}
