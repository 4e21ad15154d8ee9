package com.alvero.ui.inspection.heap;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

/**
 * Finds serializable objects with a non-transient field that refers to a non-serializable object, so that field would have to be transient.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class TransientFieldsInspection extends ClassMatchInspection {
  private static final String NAME = "Fields to make transient";

  public TransientFieldsInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "transient-fields", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find serializable objects with non-transient fields referring to non-serializable objects.\n" +
      "Problem: serializing such an object fails with java.io.NotSerializableException unless the field is transient.\n" +
      "Possible solution: mark those fields transient, or make the referred classes serializable.";
  }

  /**
   * Arrays always count as serializable, so a field referring to any array is never a finding.
   */
  private boolean isSerializable(@NotNull Heap heap, int object) {
    // Arrays are serializable when their elements are; their elements are checked on their own.
    return heap.isArray(object)
      || isKind(heap, heap.getClassId(object), "java.io.Serializable");
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // The inspected object itself must be a serializable non-array, because arrays have no fields
    // to mark transient.
    if (heap.isArray(object) || !isSerializable(heap, object)) {
      return false;
    }
    ClassMetadata meta = heap.getMetadataOf(object);
    // Field n is read at reference slot 1 + n (slot 0 is the class); a field already transient is left out.
    for (int field = 0, count = meta.getInstanceFieldCount(); field < count; field++) {
      if (ClassMetadata.TRANSIENT_FLAG.accepts(meta.getInstanceFieldType(field))) {
        continue;
      }
      int target = heap.getReference(object, 1 + field);
      // Null references serialize fine, so only a non-null target that is not serializable makes a
      // finding.
      if (target != 0 && !isSerializable(heap, target)) {
        return true;
      }
    }
    return false;
  }
}
