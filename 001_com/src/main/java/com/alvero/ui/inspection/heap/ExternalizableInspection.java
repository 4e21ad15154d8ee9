package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

/**
 * Finds instances of classes that implement java.io.Externalizable.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class ExternalizableInspection extends ClassMatchInspection {
  private static final String NAME = "Externalizable objects";

  public ExternalizableInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "externalizable", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find objects of classes implementing java.io.Externalizable.\n" +
      "Problem: such classes write and read their state by hand, so a field added later is easily left out of writeExternal/readExternal.\n" +
      "Possible solution: review the writeExternal and readExternal methods of the classes found.";
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // Decided by the object's class alone, so either all instances of a class match or none do.
    return isKind(heap, heap.getClassId(object), "java.io.Externalizable");
  }
}
