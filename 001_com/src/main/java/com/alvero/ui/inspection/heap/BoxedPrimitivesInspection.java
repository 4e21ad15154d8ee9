package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

import java.util.Set;

/**
 * Finds boxed primitive values (Integer, Long and the other wrapper objects).
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class BoxedPrimitivesInspection extends ClassMatchInspection {
  private static final String NAME = "Boxed primitives";

  /** The wrapper classes of the primitive types. */
  static final Set<String> BOXED_TYPES = Set.of("java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
    "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double");

  public BoxedPrimitivesInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "boxed-primitives", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find boxed primitive values such as java.lang.Integer or java.lang.Long objects.\n" +
      "Problem: each boxed value takes an object of its own where a primitive field or array element would do.\n" +
      "Possible solution: store primitive values, or use collections of primitive types.";
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // Matches by exact class name. ObjectArraysInspection and PrimitiveWrappersInspection share
    // BOXED_TYPES, so editing it changes them too. classNameOf must not return null here, because
    // Set.of sets throw NullPointerException on contains(null).
    return BOXED_TYPES.contains(classNameOf(heap, object));
  }
}
