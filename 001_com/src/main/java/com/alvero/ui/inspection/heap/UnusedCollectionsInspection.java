package com.alvero.ui.inspection.heap;

import com.alvero.allocation.Heap;
import com.alvero.ae.inspection.heap.ClassMatchInspection;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;

import com.alvero.g.d.collections.CollectionAdapter;

/**
 * Finds collection objects that hold no elements.
 * Its check follows its name and its group in InspectionPanel2.
 */
public final class UnusedCollectionsInspection extends ClassMatchInspection {
  private static final String NAME = "Empty collections";

  public UnusedCollectionsInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, NAME, database, marker, "unused-collections", panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find collections without elements, e.g. empty java.util.ArrayList or java.util.HashMap objects.\n" +
      "Problem: memory waste, an empty collection often keeps its internal storage.\n" +
      "Possible solution: create collections lazily, or use shared empty collections.";
  }

  @Override
  protected boolean matches(@NotNull Heap heap, int object) {
    // A null layout means the class is not a known collection, so it never matches.
    CollectionAdapter adapter = heap.getMetadataOf(object).getLayout();
    // Only a count of exactly 0 matches.
    return adapter != null && adapter.count(heap, object) == 0;
  }
}
