package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

/**
 * Finds the wrappers that java.util.Collections.synchronizedXxx() creates.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class SynchronizedWrappersInspection extends ClassMatchInspection {
  private static final String NAME = "Synchronized collection wrappers";

  public SynchronizedWrappersInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "synchronized-wrappers", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find synchronized collection wrappers made by java.util.Collections.synchronizedList(), synchronizedMap() and the like.\n" +
      "Problem: every wrapper is an extra object, and each access takes a lock.\n" +
      "Possible solution: use the collections of java.util.concurrent, or synchronize on a larger scale.";
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // The prefix catches SynchronizedList, SynchronizedMap and the other nested Collections
    // classes by name. classNameOf must not return null here.
    return classNameOf(heap, object).startsWith("java.util.Collections$Synchronized");
  }
}
